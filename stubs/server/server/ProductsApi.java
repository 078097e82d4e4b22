package server;

/** Stand-in server's endpoints for products, inventory and accounting. */
class ProductsApi
{
    static void routes()
    {
    }
}
