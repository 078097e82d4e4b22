package server;

/** Stand-in server's endpoints for proposals, orders, purchases, products, inventory and accounting. */
class SalesApi
{
    static void routes()
    {
    }
}
