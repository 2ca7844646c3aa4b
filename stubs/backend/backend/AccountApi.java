/* Part of the backend stand-in (see Backend.java): the calls for log in, registration, passwords. */
package backend;

class AccountApi {
    static void register(Backend backend) {
    }
}
