/* Part of the backend stand-in (see Backend.java): the calls for notifications. */
package backend;

class NotificationApi {
    static void register(Backend backend) {
    }
}
