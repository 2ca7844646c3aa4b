/* Part of the backend stand-in (see Backend.java): the calls for customers and their details. */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

class CustomerApi {
    static void register(Backend backend) {
        backend.route("get-customers", call -> {
            JSONArray data = new JSONArray();
            for (JSONObject c : backend.rows("customers", "coach_id", call.user.getString("user_id"))) data.put(summary(c));
            return Backend.ok("Customers", data);
        });

        backend.route("get-groups", call -> {
            JSONArray data = new JSONArray();
            for (JSONObject g : backend.rows("groups", "coach_id", call.user.getString("user_id"))) {
                data.put(new JSONObject().put("group_id", g.getString("group_id")).put("group_name", g.getString("group_name"))
                        .put("group_image", g.getString("group_image")));
            }
            return Backend.ok("Groups", data);
        });

        backend.route("get-customer-active-services", call -> {
            JSONArray data = new JSONArray();
            for (JSONObject active : actives(backend, customer(backend, call))) {
                if (!active.getString("status").equals("active")) continue;
                JSONObject product = backend.find("products", "product_id", active.getString("product_id"));
                data.put(new JSONObject().put("active_product_id", active.getString("active_product_id"))
                        .put("product_id", product.getString("product_id")).put("type_of_product", product.getString("type_of_product"))
                        .put("services", services(backend, product)).put("product_name", product.getString("product_name"))
                        .put("product_image", product.getString("product_image")).put("start_date", active.getString("start_date"))
                        .put("expiry_date", active.getString("expiry_date")).put("payment_status", active.getString("payment_status")));
            }
            return Backend.ok("Active products", data);
        });

        backend.route("get-customer-booked-services", call -> {
            List<JSONObject> upcoming = new ArrayList<>();
            for (JSONObject b : bookings(backend, customer(backend, call))) {
                if (b.getString("status").equals("active") && !LocalDate.parse(b.getString("date")).isBefore(LocalDate.now())) upcoming.add(b);
            }
            upcoming.sort((a, b) -> start(backend, a).compareTo(start(backend, b)));
            JSONArray data = new JSONArray();
            for (JSONObject b : upcoming) {
                JSONObject active = backend.find("active_products", "active_product_id", b.getString("active_product_id"));
                JSONObject product = backend.find("products", "product_id", active.getString("product_id"));
                JSONObject slot = backend.find("session_timeslots", "session_timeslot_id", b.getString("session_timeslot_id"));
                data.put(new JSONObject().put("booking_id", b.getString("booking_id"))
                        .put("active_product_id", active.getString("active_product_id")).put("product_id", product.getString("product_id"))
                        .put("service_id", b.getString("service_id")).put("session_timeslot_id", b.getString("session_timeslot_id"))
                        .put("services", serviceName(backend, b.getString("service_id"))).put("product_name", product.getString("product_name"))
                        .put("product_image", product.getString("product_image")).put("price", product.getString("price"))
                        .put("start_date", b.getString("date")).put("time", BookingApi.label(slot)));
            }
            return Backend.ok("Upcoming bookings", data);
        });

        backend.route("active-services-make-paid", call -> {
            JSONArray data = new JSONArray();
            for (JSONObject active : actives(backend, customer(backend, call))) {
                JSONObject product = backend.find("products", "product_id", active.getString("product_id"));
                data.put(payment(active, services(backend, product), product)
                        .put("active_product_id", active.getString("active_product_id")).put("payment_status", active.getString("payment_status")));
            }
            return Backend.ok("Payments of products", data);
        });

        backend.route("booked-services-make-paid", call -> {
            JSONArray data = new JSONArray();
            for (JSONObject b : bookings(backend, customer(backend, call))) {
                if (b.getString("status").equals("cancelled")) continue;
                JSONObject active = backend.find("active_products", "active_product_id", b.getString("active_product_id"));
                JSONObject product = backend.find("products", "product_id", active.getString("product_id"));
                data.put(payment(active, serviceName(backend, b.getString("service_id")), product)
                        .put("booking_id", b.getString("booking_id")).put("payment_status", b.getString("payment_status")));
            }
            return Backend.ok("Payments of sessions", data);
        });

        backend.route("check-cancel-or-modify-limitation", call -> {
            JSONObject booking = BookingApi.ownBooking(backend, call);
            if (!booking.getString("status").equals("active")) throw new Backend.Refused("This booking can no longer be changed.");
            int hours = backend.table("settings").getJSONObject(0).getInt("cancel_limit_hours");
            if (start(backend, booking).isBefore(LocalDateTime.now().plusHours(hours))) {
                throw new Backend.Refused("A booking can only be changed or cancelled up to " + hours + " hours before it starts.");
            }
            return Backend.ok("This booking can be changed.", null);
        });

        backend.route("modify-postpone-booking", call -> {
            JSONObject booking = BookingApi.ownBooking(backend, call);
            if (!booking.getString("status").equals("active")) throw new Backend.Refused("This booking can no longer be changed.");
            LocalDate day = BookingApi.date(call.required("start_date"));
            JSONObject slot = BookingApi.known(backend, "session_timeslots", "session_timeslot_id", call.required("session_timeslot_id"), "time slot");
            JSONObject active = backend.find("active_products", "active_product_id", booking.getString("active_product_id"));
            BookingApi.bookable(active, day);
            String refusal = BookingApi.refusal(backend, call.user.getString("user_id"), slot, day,
                    booking.getString("service_id"), booking.getString("booking_id"));
            if (refusal != null) throw new Backend.Refused(refusal);
            booking.put("date", day.toString()).put("session_timeslot_id", slot.getString("session_timeslot_id"));
            return Backend.ok("Booking modified.", null);
        });

        backend.route("get-documents-from-dropbox", call -> {
            JSONObject customer = customer(backend, call);
            List<JSONObject> documents = backend.rows("documents", "customer_id", customer.getString("user_id"));
            if (documents.isEmpty()) throw new Backend.Refused("This customer has no documents yet.");
            StringBuilder list = new StringBuilder();
            for (JSONObject d : documents) {
                backend.page(d.getString("path"), "<html><head><title>" + d.getString("name") + "</title></head><body><h1>"
                        + d.getString("name") + "</h1><p>" + customer.getString("user_name") + ", " + d.getString("uploaded_date") + "</p></body></html>");
                list.append("<li><a href=\"").append(d.getString("path")).append("\">").append(d.getString("name")).append("</a> ")
                        .append(d.getString("uploaded_date")).append("</li>");
            }
            String path = "/files/documents/" + customer.getString("user_id") + "/";
            backend.page(path, "<html><head><title>" + customer.getString("user_name") + "</title></head><body><h1>"
                    + customer.getString("user_name") + "</h1><ul>" + list + "</ul></body></html>");
            return Backend.ok("Documents", new JSONObject().put("url", backend.pageUrl(path)));
        });

        backend.route("active-product-details", call -> {
            JSONObject active = BookingApi.ownActive(backend, call);
            JSONObject product = backend.find("products", "product_id", active.getString("product_id"));
            LocalDate first = LocalDate.now().withDayOfMonth(1);
            JSONArray weeks = new JSONArray();
            for (int w = 0; w * 7 < first.lengthOfMonth(); w++) {
                LocalDate from = first.plusDays(w * 7L);
                LocalDate to = from.plusDays(6);
                int count = 0;
                for (JSONObject b : backend.rows("bookings", "active_product_id", active.getString("active_product_id"))) {
                    LocalDate day = LocalDate.parse(b.getString("date"));
                    if (!b.getString("status").equals("cancelled") && !day.isBefore(from) && !day.isAfter(to)) count++;
                }
                weeks.put(new JSONObject().put("title", "Week " + (w + 1)).put("session", String.valueOf(count)));
            }
            return Backend.ok("Product details", new JSONObject().put("product_image", product.getString("product_image"))
                    .put("discount", active.getString("discount")).put("services", services(backend, product))
                    .put("product_name", product.getString("product_name")).put("price", product.getString("price"))
                    .put("start_from_date", active.getString("start_date"))
                    .put("expiry_date", active.getString("expiry_date").isEmpty() ? JSONObject.NULL : active.getString("expiry_date"))
                    .put("sell_price", active.getString("total_amount")).put("payment_status", active.getString("payment_status"))
                    .put("type_of_product", product.getString("type_of_product")).put("product_id", product.getString("product_id"))
                    .put("month_name", first.getMonth().getDisplayName(TextStyle.FULL, Locale.ENGLISH) + " " + first.getYear())
                    .put("weeks", weeks));
        });

        backend.route("cancel-subscription", call -> {
            JSONObject active = BookingApi.ownActive(backend, call);
            if (!active.getString("status").equals("active")) throw new Backend.Refused("This subscription is already cancelled.");
            active.put("status", "cancelled");
            for (JSONObject b : backend.rows("bookings", "active_product_id", active.getString("active_product_id"))) {
                if (b.getString("status").equals("active") && !LocalDate.parse(b.getString("date")).isBefore(LocalDate.now())) b.put("status", "cancelled");
            }
            return Backend.ok("Subscription cancelled.", null);
        });
    }

    /** The customer_id of the call, one of this coach's customers. */
    private static JSONObject customer(Backend backend, Backend.Call call) throws Exception {
        JSONObject customer = backend.find("customers", "user_id", call.required("customer_id"));
        if (customer == null || !customer.getString("coach_id").equals(call.user.getString("user_id"))) throw new Backend.Refused("Unknown customer.");
        return customer;
    }

    /** A customer as the lists show one: id, name, picture. */
    static JSONObject summary(JSONObject customer) throws JSONException {
        return new JSONObject().put("user_id", customer.getString("user_id")).put("user_name", customer.getString("user_name"))
                .put("profile_pic", customer.getString("profile_pic"));
    }

    private static List<JSONObject> actives(Backend backend, JSONObject customer) throws JSONException {
        return backend.rows("active_products", "customer_id", customer.getString("user_id"));
    }

    private static List<JSONObject> bookings(Backend backend, JSONObject customer) throws JSONException {
        return backend.rows("bookings", "customer_id", customer.getString("user_id"));
    }

    static String serviceName(Backend backend, String serviceId) throws JSONException {
        JSONObject service = backend.find("services", "service_id", serviceId);
        return service == null ? "" : service.getString("service_name");
    }

    /** The product's service names, comma-joined. */
    static String services(Backend backend, JSONObject product) throws JSONException {
        List<String> names = new ArrayList<>();
        JSONArray ids = product.getJSONArray("service_ids");
        for (int i = 0; i < ids.length(); i++) names.add(serviceName(backend, ids.getString(i)));
        return String.join(",", names);
    }

    private static JSONObject payment(JSONObject active, String services, JSONObject product) throws JSONException {
        return new JSONObject().put("services", services).put("product_name", product.getString("product_name"))
                .put("payment_method", active.getString("payment_method")).put("price", active.getString("total_amount"));
    }

    /** When a booking starts: its date at its slot's start time. */
    private static LocalDateTime start(Backend backend, JSONObject booking) {
        try {
            JSONObject slot = backend.find("session_timeslots", "session_timeslot_id", booking.getString("session_timeslot_id"));
            return LocalDate.parse(booking.getString("date")).atTime(LocalTime.parse(slot.getString("start_time")));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
