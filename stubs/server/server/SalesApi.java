package server;

/** Stand-in server's endpoints for proposals, orders and purchases. */
class SalesApi
{
    static void routes()
    {
    }
}
