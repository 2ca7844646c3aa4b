/* Part of the backend stand-in (see Backend.java): the calls for the Home tab: the day's bookings, cancel, absent/late, modify. */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.time.format.TextStyle;
import java.util.List;
import java.util.Locale;

class BookingApi {
    static void register(Backend backend) {
        backend.route("get-service-timeslot", call -> {
            String coachId = call.user.getString("user_id");
            if (call.param("product_id").isEmpty()) {
                // ActiveServicesTimeSlot / UpdateActiveServicesTimeSlot: no product, data is the sessions array.
                LocalDate day = date(call.param("date"));
                return Backend.ok("Time slots", freeSlots(backend, coachId, day, call.param("service_id"), ""));
            }
            LocalDate day = date(call.param("date"));
            JSONObject product = known(backend, "products", "product_id", call.param("product_id"), "product");
            JSONObject service = known(backend, "services", "service_id", call.param("service_id"), "service");
            JSONObject customer = known(backend, "customers", "user_id", call.param("customer_id"), "customer");
            return Backend.ok("Time slots", new JSONObject()
                    .put("product", new JSONObject().put("price", product.getString("price"))
                            .put("product_name", product.getString("product_name")).put("product_image", product.getString("product_image")))
                    .put("service", new JSONObject().put("service_name", service.getString("service_name")))
                    .put("customer", new JSONObject().put("user_name", customer.getString("user_name")))
                    .put("slot", freeSlots(backend, coachId, day, call.param("service_id"), call.param("booking_id"))));
        });

        backend.route("active-booked-product", call -> {
            boolean edit = call.param("is_edit_booking").equals("1");
            JSONObject booking = null;
            if (edit) {
                booking = known(backend, "bookings", "booking_id", call.required("booking_id"), "booking");
                if (booking.getString("status").equals("cancelled")) throw new Backend.Refused("This booking was cancelled.");
            }
            JSONObject active = ownActive(backend, call);
            LocalDate day = date(call.required("start_date"));
            String serviceId = call.required("service_id");
            String slotId = call.required("session_timeslot_id");
            JSONObject product = backend.find("products", "product_id", active.getString("product_id"));
            bookable(active, day);
            if (!product.getJSONArray("service_ids").toString().contains("\"" + serviceId + "\"")) throw new Backend.Refused("This service is not part of the product.");
            String exceptId = edit ? booking.getString("booking_id") : "";
            if (product.getInt("session_count") > 0 && !edit
                    && activeBookings(backend, "active_product_id", active.getString("active_product_id"), null, "") >= product.getInt("session_count")) {
                throw new Backend.Refused("All the sessions of this product are booked.");
            }
            JSONObject slot = known(backend, "session_timeslots", "session_timeslot_id", slotId, "time slot");
            String refusal = refusal(backend, call.user.getString("user_id"), slot, day, serviceId, exceptId);
            if (refusal != null) throw new Backend.Refused(refusal);
            if (!edit) {
                booking = new JSONObject().put("booking_id", backend.nextId()).put("active_product_id", active.getString("active_product_id"))
                        .put("customer_id", active.getString("customer_id")).put("status", "active").put("is_absent", "0").put("is_late", "0")
                        .put("payment_status", active.getString("payment_status"));
                backend.table("bookings").put(booking);
            }
            booking.put("service_id", serviceId).put("session_timeslot_id", slotId).put("date", day.toString());
            return Backend.ok(edit ? "Booking modified." : "Booking confirmed.", new JSONObject().put("booking_id", booking.getString("booking_id")));
        });

        backend.route("get-bookings", call -> {
            String date = date(call.param("date")).toString();
            JSONArray data = new JSONArray();
            for (JSONObject session : sessions(backend, call.user.getString("user_id"))) {
                JSONArray slots = new JSONArray();
                for (JSONObject slot : slotsOf(backend, session.getString("session_id"))) {
                    JSONArray people = new JSONArray();
                    JSONArray bookings = backend.table("bookings");
                    for (int i = 0; i < bookings.length(); i++) {
                        JSONObject b = bookings.getJSONObject(i);
                        if (b.getString("date").equals(date) && b.getString("session_timeslot_id").equals(slot.getString("session_timeslot_id"))
                                && !b.getString("status").equals("cancelled")) {
                            people.put(person(backend, b));
                        }
                    }
                    slots.put(new JSONObject().put("session_timeslot_id", slot.getString("session_timeslot_id")).put("timeslot", label(slot))
                            .put("session_id", slot.getString("session_id")).put("service_id", slot.getString("service_id"))
                            .put("count", String.valueOf(people.length())).put("bookings", people));
                }
                data.put(new JSONObject().put("session", new JSONObject().put("session_name", session.getString("session_name"))
                        .put("start_time", session.getString("start_time")).put("end_time", session.getString("end_time"))
                        .put("session_timeslot", slots)));
            }
            return Backend.ok("Bookings", data);
        });

        backend.route("cancel-booking", call -> {
            JSONObject booking = ownBooking(backend, call);
            if (booking.getString("status").equals("cancelled")) throw new Backend.Refused("This booking is already cancelled.");
            booking.put("status", "cancelled");
            return Backend.ok("Booking cancelled.", null);
        });

        backend.route("mark-as-absent-late", call -> {
            JSONObject booking = ownBooking(backend, call);
            String flag = call.required("flag");
            if (!flag.equals("absent") && !flag.equals("late")) throw new Backend.Refused("The flag must be absent or late.");
            String key = "is_" + flag;
            boolean on = !booking.optString(key).equals("1");
            booking.put(key, on ? "1" : "0");
            return Backend.ok(on ? "Marked as " + flag + "." : "No longer marked as " + flag + ".", null);
        });
    }

    static LocalDate date(String text) throws Backend.Refused {
        try {
            return LocalDate.parse(text);
        } catch (DateTimeParseException e) {
            throw new Backend.Refused("The date is not valid.");
        }
    }

    static JSONObject known(Backend backend, String table, String key, String id, String what) throws Exception {
        JSONObject row = backend.find(table, key, id);
        if (row == null) throw new Backend.Refused("Unknown " + what + ".");
        return row;
    }

    /** One of this coach's active products, named by active_product_id. */
    static JSONObject ownActive(Backend backend, Backend.Call call) throws Exception {
        JSONObject active = known(backend, "active_products", "active_product_id", call.required("active_product_id"), "product");
        if (!active.getString("coach_id").equals(call.user.getString("user_id"))) throw new Backend.Refused("Unknown product.");
        return active;
    }

    /** A booking of one of this coach's active products. */
    static JSONObject ownBooking(Backend backend, Backend.Call call) throws Exception {
        JSONObject booking = known(backend, "bookings", "booking_id", call.required("booking_id"), "booking");
        JSONObject active = backend.find("active_products", "active_product_id", booking.getString("active_product_id"));
        if (active == null || !active.getString("coach_id").equals(call.user.getString("user_id"))) throw new Backend.Refused("Unknown booking.");
        return booking;
    }

    /** The coach's sessions, morning first. */
    static List<JSONObject> sessions(Backend backend, String coachId) throws JSONException {
        List<JSONObject> list = backend.rows("sessions", "coach_id", coachId);
        list.sort((a, b) -> a.optString("start_time").compareTo(b.optString("start_time")));
        return list;
    }

    private static List<JSONObject> slotsOf(Backend backend, String sessionId) throws JSONException {
        List<JSONObject> list = backend.rows("session_timeslots", "session_id", sessionId);
        list.sort((a, b) -> a.optString("start_time").compareTo(b.optString("start_time")));
        return list;
    }

    static String label(JSONObject slot) throws JSONException {
        return slot.getString("start_time") + " - " + slot.getString("end_time");
    }

    /** Bookings not cancelled whose key holds this value, on this date when one is given, leaving one booking out. */
    private static int activeBookings(Backend backend, String key, String value, LocalDate day, String exceptId) throws JSONException {
        int count = 0;
        for (JSONObject b : backend.rows("bookings", key, value)) {
            if (!b.getString("status").equals("cancelled") && !b.getString("booking_id").equals(exceptId)
                    && (day == null || b.getString("date").equals(day.toString()))) count++;
        }
        return count;
    }

    /** Refuses a booking of this product on this day: the product is cancelled, the day past or after its expiry. */
    static void bookable(JSONObject active, LocalDate day) throws Exception {
        if (!active.getString("status").equals("active")) throw new Backend.Refused("This product is cancelled.");
        if (day.isBefore(LocalDate.now())) throw new Backend.Refused("You cannot book a past date.");
        if (day.isAfter(LocalDate.parse(active.getString("expiry_date")))) throw new Backend.Refused("This product expires before that date.");
    }

    /** Why this slot cannot take a booking of this service on this day, or null when it can. */
    static String refusal(Backend backend, String coachId, JSONObject slot, LocalDate day, String serviceId, String exceptId) throws JSONException {
        if (!slot.getString("service_id").isEmpty() && !slot.getString("service_id").equals(serviceId)) return "This time slot is not for this service.";
        if (!works(backend, slot, day.getDayOfWeek())) return "The coach does not work at this time.";
        if (onLeave(backend, coachId, day, slot)) return "The coach is on leave at this time.";
        if (activeBookings(backend, "session_timeslot_id", slot.getString("session_timeslot_id"), day, exceptId) >= slot.getInt("capacity")) {
            return "This time slot is full.";
        }
        return null;
    }

    /** True when the slot's session is open on this week day for the whole slot. */
    static boolean works(Backend backend, JSONObject slot, DayOfWeek weekday) throws JSONException {
        String name = weekday.getDisplayName(TextStyle.FULL, Locale.ENGLISH);
        for (JSONObject a : backend.rows("availability", "session_id", slot.getString("session_id"))) {
            if (a.getString("day").equals(name) && a.getString("start").compareTo(slot.getString("start_time")) <= 0
                    && a.getString("end").compareTo(slot.getString("end_time")) >= 0) return true;
        }
        return false;
    }

    /** True when a leave of this coach or of the centre covers the slot on that date. */
    static boolean onLeave(Backend backend, String coachId, LocalDate day, JSONObject slot) throws JSONException {
        JSONArray leaves = backend.table("leaves");
        for (int i = 0; i < leaves.length(); i++) {
            JSONObject leave = leaves.getJSONObject(i);
            if (!leave.getString("coach_id").isEmpty() && !leave.getString("coach_id").equals(coachId)) continue;
            if (day.isBefore(LocalDate.parse(leave.getString("start_date"))) || day.isAfter(LocalDate.parse(leave.getString("end_date")))) continue;
            if (leave.getString("not_available_this_day").equals("1")
                    || (leave.getString("start_time").compareTo(slot.getString("end_time")) < 0
                    && leave.getString("end_time").compareTo(slot.getString("start_time")) > 0)) return true;
        }
        return false;
    }

    /** Both sessions (morning first), each with the slots that can take this service on this day. */
    private static JSONArray freeSlots(Backend backend, String coachId, LocalDate day, String serviceId, String exceptId) throws JSONException {
        JSONArray sessions = new JSONArray();
        for (JSONObject session : sessions(backend, coachId)) {
            JSONArray slots = new JSONArray();
            for (JSONObject slot : slotsOf(backend, session.getString("session_id"))) {
                if (refusal(backend, coachId, slot, day, serviceId, exceptId) == null) {
                    slots.put(new JSONObject().put("slot", label(slot)).put("session_timeslot_id", slot.getString("session_timeslot_id")));
                }
            }
            sessions.put(new JSONObject().put("session", new JSONObject().put("session_id", session.getString("session_id"))
                    .put("session_name", session.getString("session_name")).put("timeslots", slots)));
        }
        return sessions;
    }

    /** One booked person as Plan reads it. */
    private static JSONObject person(Backend backend, JSONObject b) throws JSONException {
        JSONObject customer = backend.find("customers", "user_id", b.getString("customer_id"));
        JSONObject active = backend.find("active_products", "active_product_id", b.getString("active_product_id"));
        JSONObject product = backend.find("products", "product_id", active.getString("product_id"));
        return new JSONObject().put("booking_id", b.getString("booking_id")).put("session_timeslot_id", b.getString("session_timeslot_id"))
                .put("user_name", customer.getString("user_name")).put("services", CustomerApi.services(backend, product))
                .put("email", customer.getString("email")).put("phone", customer.getString("phone"))
                .put("active_product_id", active.getString("active_product_id")).put("service_id", b.getString("service_id"))
                .put("customer_id", b.getString("customer_id")).put("group_id", active.getString("group_id"))
                .put("coach_id", active.getString("coach_id")).put("product_id", product.getString("product_id"))
                .put("start_date", b.getString("date")).put("amount", active.getString("amount"))
                .put("discount", active.getString("discount")).put("total_amount", active.getString("total_amount"))
                .put("coupon_id", active.getString("coupon_id")).put("status", b.getString("status"))
                .put("payment_status", b.getString("payment_status")).put("payment_method", active.getString("payment_method"))
                .put("product_name", product.getString("product_name")).put("days", product.getString("days"))
                .put("price", product.getString("price")).put("sell_price", product.getString("sell_price"))
                .put("description", customer.getString("description")).put("profile_pic", customer.getString("profile_pic"))
                .put("product_image", product.getString("product_image"));
    }
}
