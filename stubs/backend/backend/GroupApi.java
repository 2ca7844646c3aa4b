/* Part of the backend stand-in (see Backend.java): the calls for groups. */
package backend;

class GroupApi {
    static void register(Backend backend) {
    }
}
