/* Part of the backend stand-in (see Backend.java): the calls for the Home tab: the day's bookings, cancel, absent/late, modify. */
package backend;

class BookingApi {
    static void register(Backend backend) {
    }
}
