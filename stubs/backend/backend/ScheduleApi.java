/* Part of the backend stand-in (see Backend.java): the calls for availability and leaves. */
package backend;

class ScheduleApi {
    static void register(Backend backend) {
    }
}
