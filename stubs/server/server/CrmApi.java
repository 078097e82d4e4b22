package server;

/** Stand-in server's endpoints for contacts, companies, leads and opportunities. */
class CrmApi
{
    static void routes()
    {
    }
}
