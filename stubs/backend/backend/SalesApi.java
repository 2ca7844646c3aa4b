/* Part of the backend stand-in (see Backend.java): the calls for services, products, payment methods and booking a product's sessions. */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

class SalesApi {
    static void register(Backend backend) {
        backend.route("get-services", call -> {
            JSONArray data = new JSONArray();
            JSONArray services = backend.table("services");
            for (int i = 0; i < services.length(); i++) data.put(service(services.getJSONObject(i)));
            return Backend.ok("Services", data);
        });

        backend.route("get-products", call -> {
            String serviceId = call.required("service_id");
            JSONArray data = new JSONArray();
            JSONArray products = backend.table("products");
            for (int i = 0; i < products.length(); i++) {
                JSONObject product = products.getJSONObject(i);
                if (!contains(product.getJSONArray("service_ids"), serviceId)) continue;
                data.put(new JSONObject().put("product_id", product.getString("product_id"))
                        .put("product_name", product.getString("product_name"))
                        .put("product_image", product.getString("product_image"))
                        .put("type_of_product", product.getString("type_of_product"))
                        .put("sell_price", product.getString("sell_price"))
                        .put("available_payment_methods", product.getString("available_payment_methods")));
            }
            return Backend.ok("Products", data);
        });

        backend.route("product-services", call -> {
            JSONObject product = backend.find("products", "product_id", call.required("product_id"));
            if (product == null) throw new Backend.Refused("Product not found.");
            JSONArray services = new JSONArray();
            JSONArray ids = product.getJSONArray("service_ids");
            for (int i = 0; i < ids.length(); i++) services.put(service(backend.find("services", "service_id", ids.getString(i))));
            return Backend.ok("Services", new JSONObject().put("services", services));
        });

        backend.route("get-payment-methods", call -> {
            String customerId = customer(backend, call, call.param("customer_id")).getString("user_id");
            JSONArray cards = new JSONArray();
            for (JSONObject card : backend.rows("cards", "customer_id", customerId)) {
                cards.put(new JSONObject().put("id", card.getString("card_id")).put("last4", card.getString("last4"))
                        .put("exp_month", card.getString("exp_month")).put("exp_year", card.getString("exp_year")));
            }
            JSONArray banks = new JSONArray();
            for (JSONObject bank : backend.rows("bank_accounts", "user_id", customerId)) {
                banks.put(new JSONObject().put("holder_name", bank.getString("holder_name")).put("iban_no", bank.getString("iban_no"))
                        .put("ifsc_code", bank.getString("ifsc_code")).put("user_id", customerId)
                        .put("user_bank_account_id", bank.getString("user_bank_account_id")));
            }
            return Backend.ok("Payment methods", null).put("card", new JSONObject().put("data", cards)).put("bank_accounts", banks);
        });

        backend.route("add-bank-account", call -> {
            JSONObject customer = customer(backend, call, call.param("customer_id"));
            for (String field : new String[]{"holder_name", "iban_no", "ifsc_code"}) {
                if (call.param(field).trim().isEmpty()) {
                    throw new Backend.Refused(new JSONObject().put(field, "The " + field.replace('_', ' ') + " field is required."));
                }
            }
            String id = backend.nextId();
            backend.table("bank_accounts").put(new JSONObject().put("user_bank_account_id", id)
                    .put("user_id", customer.getString("user_id")).put("holder_name", call.param("holder_name").trim())
                    .put("iban_no", call.param("iban_no").replace(" ", "")).put("ifsc_code", call.param("ifsc_code").trim()));
            return Backend.ok("Bank account added", new JSONObject().put("user_bank_account_id", id));
        });

        backend.route("stripe-add-card", call -> {
            JSONObject customer = customer(backend, call, call.param("customer_id"));
            String token = call.required("stripe_token");
            if (backend.find("cards", "stripe_token", token) != null) throw new Backend.Refused("This card token was already used.");
            String id = backend.nextId();
            backend.table("cards").put(new JSONObject().put("card_id", id).put("customer_id", customer.getString("user_id"))
                    .put("card_name", customer.getString("user_name")).put("brand", "")
                    .put("last4", token.substring(Math.max(0, token.length() - 4))).put("exp_month", "").put("exp_year", "")
                    .put("stripe_token", token));
            return Backend.ok("Card added", new JSONObject().put("card_id", id));
        });

        backend.route("sign-to-customer", call -> {
            JSONObject product = backend.find("products", "product_id", call.required("product_id"));
            if (product == null) throw new Backend.Refused("Product not found.");
            JSONObject customer = customer(backend, call, call.param("customer_id"));
            String customerId = customer.getString("user_id");
            String method = call.required("payment_method");
            if (!product.getString("available_payment_methods").contains(method)) {
                throw new Backend.Refused("This product can not be paid by " + method.replace('_', ' ') + ".");
            }
            String cardId = "", bankId = "";
            if (method.equals("card")) {
                JSONObject card = backend.find("cards", "card_id", call.param("card_id"));
                if (card == null || !card.getString("customer_id").equals(customerId)) throw new Backend.Refused("Card not found.");
                cardId = card.getString("card_id");
            } else if (method.equals("bank_transfer")) {
                JSONObject bank = backend.find("bank_accounts", "user_bank_account_id", call.param("bank_account_id"));
                if (bank == null || !bank.getString("user_id").equals(customerId)) throw new Backend.Refused("Bank account not found.");
                bankId = bank.getString("user_bank_account_id");
            }
            LocalDate today = LocalDate.now();
            String couponId = "";
            double discount = 0;
            if (!call.param("coupon_code").trim().isEmpty()) {
                JSONObject coupon = backend.find("coupons", "coupon_code", call.param("coupon_code").trim());
                if (coupon == null || LocalDate.parse(coupon.getString("expiry_date")).isBefore(today)) {
                    throw new Backend.Refused("The coupon code is not valid.");
                }
                couponId = coupon.getString("coupon_id");
                discount = Double.parseDouble(coupon.getString("discount"));
            }
            double amount = Double.parseDouble(product.getString("sell_price"));
            String id = backend.nextId();
            backend.table("active_products").put(new JSONObject().put("active_product_id", id)
                    .put("product_id", product.getString("product_id")).put("customer_id", customerId)
                    .put("group_id", call.param("group_id")).put("coach_id", call.user.getString("user_id"))
                    .put("payment_method", method).put("card_id", cardId).put("user_bank_account_id", bankId)
                    .put("payment_status", "pending").put("coupon_id", couponId)
                    .put("amount", money(amount)).put("discount", money(discount)).put("total_amount", money(Math.max(0, amount - discount)))
                    .put("start_date", today.toString()).put("expiry_date", today.plusDays(product.getLong("days")).toString())
                    .put("status", "active"));
            return Backend.ok(product.getString("product_name") + " assigned to " + customer.getString("user_name"), null)
                    .put("active_product_id", id);
        });

        backend.route("is-recurrent-booking-open", call -> {
            int openDay = backend.table("settings").getJSONObject(0).getInt("recurrent_booking_open_day");
            boolean open = LocalDate.now().getDayOfMonth() >= openDay;
            return Backend.ok(open ? "Recurrent booking is open" : "Recurrent booking for next month opens on day " + openDay,
                    new JSONObject().put("is_open", open ? "1" : "0"));
        });

        backend.route("get-recurrent-product-booking", call -> {
            try {
                JSONObject active = recurrent(backend, call, call.param("active_product_id"));
                JSONObject product = backend.find("products", "product_id", active.getString("product_id"));
                String serviceId = product.getJSONArray("service_ids").getString(0);
                JSONArray timeslots = new JSONArray();
                for (JSONObject slot : slots(backend)) {
                    if (!slot.getString("service_id").isEmpty() && !slot.getString("service_id").equals(serviceId)) continue;
                    timeslots.put(new JSONObject().put("session_timeslot_id", slot.getString("session_timeslot_id")).put("timeslot", BookingApi.label(slot)));
                }
                YearMonth next = YearMonth.now().plusMonths(1);
                return Backend.ok("Recurrent booking", new JSONObject().put("next_month", next.toString())
                        .put("service_id", serviceId).put("session", product.getInt("session"))
                        .put("services", CustomerApi.services(backend, product)).put("product_name", product.getString("product_name"))
                        .put("sell_price", product.getString("sell_price"))
                        .put("customer_name", backend.find("customers", "user_id", active.getString("customer_id")).getString("user_name"))
                        .put("next_month_name", next.format(DateTimeFormatter.ofPattern("MMMM yyyy", new Locale(call.user.optString("language", "en")))))
                        .put("product_image", product.getString("product_image")).put("timeslots", timeslots));
            } catch (Backend.Refused refused) {
                return new JSONObject().put("ResponseCode", "422").put("ResponseMsg", refused.detail).put("data", new JSONObject());
            }
        });

        backend.route("active-recurrent-booked-product", call -> {
            JSONObject active = recurrent(backend, call, call.param("active_product_id"));
            JSONObject product = backend.find("products", "product_id", active.getString("product_id"));
            String serviceId = call.required("service_id");
            if (!contains(product.getJSONArray("service_ids"), serviceId)) throw new Backend.Refused("The service is not part of this product.");
            JSONObject slot = backend.find("session_timeslots", "session_timeslot_id", call.required("session_timeslot_id"));
            if (slot == null || (!slot.getString("service_id").isEmpty() && !slot.getString("service_id").equals(serviceId))) {
                throw new Backend.Refused("This time slot can not be booked for this service.");
            }
            YearMonth month;
            try {
                month = YearMonth.parse(call.required("next_month"));
            } catch (java.time.format.DateTimeParseException e) {
                throw new Backend.Refused("The next month is not valid.");
            }
            List<DayOfWeek> days = new ArrayList<>();
            for (String key : call.params.keySet()) {
                if (!key.startsWith("days[")) continue;
                DayOfWeek day = null;
                for (DayOfWeek d : DayOfWeek.values()) {
                    if (d.getDisplayName(TextStyle.SHORT, Locale.ENGLISH).equalsIgnoreCase(call.param(key))) day = d;
                }
                if (day == null) throw new Backend.Refused("Unknown week day " + call.param(key) + ".");
                if (!days.contains(day)) days.add(day);
            }
            if (days.size() != product.getInt("session")) {
                throw new Backend.Refused("Select exactly " + product.getInt("session") + " week days.");
            }
            for (DayOfWeek day : days) {
                String name = day.getDisplayName(TextStyle.FULL, Locale.ENGLISH);
                if (!BookingApi.works(backend, slot, day)) throw new Backend.Refused("The slot " + BookingApi.label(slot) + " is not available on " + name + ".");
            }
            JSONArray bookings = backend.table("bookings");
            for (int i = 0; i < bookings.length(); i++) {
                JSONObject booking = bookings.getJSONObject(i);
                if (booking.getString("active_product_id").equals(active.getString("active_product_id"))
                        && booking.getString("status").equals("active") && booking.getString("date").startsWith(month.toString())) {
                    throw new Backend.Refused("The sessions of " + month + " are already booked.");
                }
            }
            List<LocalDate> dates = new ArrayList<>();
            for (LocalDate date = month.atDay(1); !date.isAfter(month.atEndOfMonth()); date = date.plusDays(1)) {
                if (!days.contains(date.getDayOfWeek()) || BookingApi.onLeave(backend, call.user.getString("user_id"), date, slot)) continue;
                int taken = 0;
                for (int i = 0; i < bookings.length(); i++) {
                    JSONObject booking = bookings.getJSONObject(i);
                    if (booking.getString("session_timeslot_id").equals(slot.getString("session_timeslot_id"))
                            && booking.getString("date").equals(date.toString()) && booking.getString("status").equals("active")) taken++;
                }
                if (taken >= slot.getInt("capacity")) throw new Backend.Refused("The slot " + BookingApi.label(slot) + " is full on " + date + ".");
                dates.add(date);
            }
            for (LocalDate date : dates) {
                bookings.put(new JSONObject().put("booking_id", backend.nextId()).put("active_product_id", active.getString("active_product_id"))
                        .put("customer_id", active.getString("customer_id")).put("service_id", serviceId)
                        .put("session_timeslot_id", slot.getString("session_timeslot_id")).put("date", date.toString())
                        .put("status", "active").put("is_absent", "0").put("is_late", "0")
                        .put("payment_status", active.getString("payment_status")));
            }
            return Backend.ok(dates.size() + " sessions booked for " + month, null);
        });
    }

    private static JSONObject service(JSONObject row) throws org.json.JSONException {
        return new JSONObject().put("service_id", row.getString("service_id")).put("service_name", row.getString("service_name"))
                .put("service_image", row.getString("service_image"));
    }

    private static boolean contains(JSONArray values, String value) throws org.json.JSONException {
        for (int i = 0; i < values.length(); i++) if (values.getString(i).equals(value)) return true;
        return false;
    }

    private static String money(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }

    /** A customer of the signed-in coach, else 422. */
    private static JSONObject customer(Backend backend, Backend.Call call, String id) throws Exception {
        JSONObject customer = backend.find("customers", "user_id", id);
        if (customer == null || !customer.getString("coach_id").equals(call.user.getString("user_id"))) {
            throw new Backend.Refused("Customer not found.");
        }
        return customer;
    }

    /** An active recurrent product of the signed-in coach, else 422. */
    private static JSONObject recurrent(Backend backend, Backend.Call call, String id) throws Exception {
        JSONObject active = backend.find("active_products", "active_product_id", id);
        if (active == null || !active.getString("coach_id").equals(call.user.getString("user_id"))) {
            throw new Backend.Refused("Product not found.");
        }
        if (!active.getString("status").equals("active")) throw new Backend.Refused("This product is not active.");
        if (!backend.find("products", "product_id", active.getString("product_id")).getString("type_of_product").equals("recurrent")) {
            throw new Backend.Refused("This product is not recurrent.");
        }
        return active;
    }

    /** Every time slot, morning first, by start time. */
    private static List<JSONObject> slots(Backend backend) throws org.json.JSONException {
        List<JSONObject> slots = new ArrayList<>();
        JSONArray rows = backend.table("session_timeslots");
        for (int i = 0; i < rows.length(); i++) slots.add(rows.getJSONObject(i));
        slots.sort((a, b) -> a.optString("start_time").compareTo(b.optString("start_time")));
        return slots;
    }
}
