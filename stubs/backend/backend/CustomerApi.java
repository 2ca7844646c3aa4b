/* Part of the backend stand-in (see Backend.java): the calls for customers and their details. */
package backend;

class CustomerApi {
    static void register(Backend backend) {
    }
}
