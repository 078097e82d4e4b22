package server;

/** Stand-in server's endpoints for settings, push, call-log and session endpoints. */
class SessionApi
{
    static void routes()
    {
    }
}
