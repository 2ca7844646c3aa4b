/* Part of the backend stand-in (see Backend.java): the calls for services, products, payment methods and booking a product's sessions. */
package backend;

class SalesApi {
    static void register(Backend backend) {
    }
}
