/* Part of the backend stand-in (see Backend.java): the calls for availability and leaves. */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class ScheduleApi {
    static void register(Backend backend) {
        backend.route("availability-schedule", call -> {
            JSONArray out = new JSONArray();
            for (JSONObject session : BookingApi.sessions(backend, call.user.getString("user_id"))) {
                JSONArray days = new JSONArray();
                for (JSONObject day : backend.rows("availability", "session_id", session.getString("session_id"))) {
                    days.put(new JSONObject().put("day", day.getString("day")).put("start", day.getString("start")).put("end", day.getString("end")));
                }
                out.put(new JSONObject().put("session_id", session.getString("session_id"))
                        .put("session_name", session.getString("session_name")).put("weekly_availability", days));
            }
            return Backend.ok("Availability", new JSONObject().put("sessions", out));
        });

        backend.route("weekly-yearly-leave-report", call -> {
            LocalDate from;
            LocalDate to;
            if (call.param("date_filter").equals("yearly")) {
                try {
                    from = LocalDate.of(Integer.parseInt(call.param("year")), Integer.parseInt(call.param("month")), 1);
                } catch (RuntimeException e) {
                    throw new Backend.Refused("The month and year must be valid.");
                }
                to = from.plusMonths(1).minusDays(1);
            } else {
                from = LocalDate.now().with(DayOfWeek.MONDAY);
                to = from.plusDays(6);
            }
            List<JSONObject> leaves = new ArrayList<>();
            JSONArray all = backend.table("leaves");
            for (int i = 0; i < all.length(); i++) {
                JSONObject leave = all.getJSONObject(i);
                String coach = leave.getString("coach_id");
                if ((coach.isEmpty() || coach.equals(call.user.getString("user_id")))
                        && !LocalDate.parse(leave.getString("end_date")).isBefore(from)
                        && !LocalDate.parse(leave.getString("start_date")).isAfter(to)) {
                    leaves.add(leave);
                }
            }
            leaves.sort(Comparator.comparing(l -> l.optString("start_date")));
            JSONArray days = new JSONArray();
            JSONArray data = new JSONArray();
            for (JSONObject leave : leaves) {
                LocalDate start = LocalDate.parse(leave.getString("start_date"));
                LocalDate end = LocalDate.parse(leave.getString("end_date"));
                for (LocalDate day = start.isBefore(from) ? from : start; !day.isAfter(end) && !day.isAfter(to); day = day.plusDays(1)) {
                    days.put(new JSONObject().put("date", day.toString()).put("type", leave.getString("type")));
                }
                data.put(new JSONObject()
                        .put("leave_id", leave.getString("coach_id").isEmpty() ? "" : leave.getString("leave_id"))
                        .put("title", leave.getString("title")).put("start_date", leave.getString("start_date"))
                        .put("end_date", leave.getString("end_date")).put("type", leave.getString("type")));
            }
            return Backend.ok("Leave report", new JSONObject().put("leaves", days).put("leave_data", data));
        });

        backend.route("add-leave", call -> {
            JSONObject leave = new JSONObject().put("leave_id", backend.nextId())
                    .put("coach_id", call.user.getString("user_id")).put("type", "leave");
            backend.table("leaves").put(fill(leave, call));
            return Backend.ok("Leave added successfully.", leave);
        });

        backend.route("update-leave", call -> {
            JSONObject leave = own(backend, call);
            fill(leave, call);
            return Backend.ok("Leave updated successfully.", leave);
        });

        backend.route("get-leave", call -> Backend.ok("Leave details", own(backend, call)));

        backend.route("delete-leave", call -> {
            backend.remove("leaves", "leave_id", own(backend, call).getString("leave_id"));
            return Backend.ok("Leave deleted successfully.", null);
        });
    }

    /** The caller's own leave named by leave_id; holidays of the centre and other coaches' leaves are refused. */
    private static JSONObject own(Backend backend, Backend.Call call) throws Exception {
        JSONObject leave = backend.find("leaves", "leave_id", call.required("leave_id"));
        if (leave == null || !leave.getString("coach_id").equals(call.user.getString("user_id"))) {
            throw new Backend.Refused("This leave cannot be changed.");
        }
        return leave;
    }

    /** Checks the form and writes it into the row; a whole-day leave keeps no times. */
    private static JSONObject fill(JSONObject leave, Backend.Call call) throws Exception {
        String title = call.required("title");
        LocalDate start = date(call, "start_date");
        LocalDate end = date(call, "end_date");
        if (end.isBefore(start)) throw new Backend.Refused("The end date must be a date after or equal to the start date.");
        boolean wholeDay = call.param("not_available_this_day").equals("1");
        String startTime = wholeDay ? "" : call.required("start_time");
        String endTime = wholeDay ? "" : call.required("end_time");
        return leave.put("title", title).put("start_date", start.toString()).put("end_date", end.toString())
                .put("not_available_this_day", wholeDay ? "1" : "0").put("start_time", startTime).put("end_time", endTime);
    }

    private static LocalDate date(Backend.Call call, String name) throws Backend.Refused {
        try {
            return LocalDate.parse(call.required(name));
        } catch (DateTimeParseException e) {
            throw new Backend.Refused("The " + name.replace('_', ' ') + " must be a date in the form yyyy-MM-dd.");
        }
    }
}
