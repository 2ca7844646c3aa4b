/* Part of the backend stand-in (see Backend.java): the calls for groups. */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

class GroupApi {
    static void register(Backend backend) {
        backend.route("group-details", call -> {
            JSONObject group = ownGroup(backend, call);
            JSONArray members = new JSONArray();
            JSONArray ids = group.getJSONArray("customer_ids");
            for (int i = 0; i < ids.length(); i++) members.put(CustomerApi.summary(backend.find("customers", "user_id", ids.getString(i))));
            return Backend.ok("Group details", new JSONObject().put("group_id", group.getString("group_id"))
                    .put("group_name", group.getString("group_name")).put("group_image", group.getString("group_image"))
                    .put("customers", members));
        });

        backend.route("add-group-member", call -> {
            String coachId = call.user.getString("user_id");
            String name = call.required("group_name");
            JSONArray ids = new JSONArray();
            for (String key : call.params.keySet()) {
                if (!key.startsWith("customer_id[")) continue;
                JSONObject c = backend.find("customers", "user_id", call.params.get(key));
                if (c == null || !c.getString("coach_id").equals(coachId)) throw new Backend.Refused("Unknown customer.");
                ids.put(c.getString("user_id"));
            }
            if (ids.length() == 0) throw new Backend.Refused("Select at least one customer.");
            JSONObject group;
            if (call.param("group_id").isEmpty()) {
                group = new JSONObject().put("group_id", backend.nextId()).put("coach_id", coachId).put("group_image", "");
                backend.table("groups").put(group);
            } else {
                group = ownGroup(backend, call);
            }
            group.put("group_name", name).put("customer_ids", ids);
            return Backend.ok(call.param("group_id").isEmpty() ? "Group created." : "Group updated.",
                    new JSONObject().put("group_id", group.getString("group_id")));
        });

        backend.route("delete-group", call -> {
            backend.remove("groups", "group_id", ownGroup(backend, call).getString("group_id"));
            return Backend.ok("Group deleted.", null);
        });
    }

    private static JSONObject ownGroup(Backend backend, Backend.Call call) throws Exception {
        JSONObject group = backend.find("groups", "group_id", call.required("group_id"));
        if (group == null || !group.getString("coach_id").equals(call.user.getString("user_id"))) throw new Backend.Refused("Unknown group.");
        return group;
    }
}
