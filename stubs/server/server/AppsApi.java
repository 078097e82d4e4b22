package server;

/** Stand-in server's endpoints for custom applications and their documents. */
class AppsApi
{
    static void routes()
    {
    }
}
