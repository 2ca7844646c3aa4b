/* Part of the backend stand-in (see Backend.java): the calls for notifications. */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

class NotificationApi {
    static void register(Backend backend) {
        backend.route("get-notifications", call -> {
            String userId = call.user.getString("user_id");
            List<JSONObject> rows = backend.rows("notifications", "user_id", userId);
            rows.sort((a, b) -> datetime(b).compareTo(datetime(a)));
            JSONArray data = new JSONArray();
            for (JSONObject row : rows) {
                data.put(new JSONObject()
                        .put("notification_id", row.getString("notification_id"))
                        .put("title", row.getString("title"))
                        .put("datetime", datetime(row))
                        .put("profile_pic", row.optString("profile_pic")));
            }
            return Backend.ok("Notifications", data);
        });

        backend.route("delete-notification", call -> {
            String id = call.required("notification_id");
            JSONObject row = backend.find("notifications", "notification_id", id);
            if (row == null || !row.optString("user_id").equals(call.user.getString("user_id"))) {
                throw new Backend.Refused("The notification was not found.");
            }
            backend.remove("notifications", "notification_id", id);
            return Backend.ok("Notification deleted", null);
        });
    }

    private static String datetime(JSONObject row) {
        return row.optString("date") + " " + row.optString("time");
    }
}
