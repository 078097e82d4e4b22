package server;

/** Stand-in server's endpoints for settings, push, call-log and session endpoints. */
class SessionApi
{
    static void routes()
    {
        // The debug log file (part "bin") and the user's message.
        ApiServer.on("Shared/PostDeveloperLogs", c -> {
            c.add("DeveloperLogs", Call.obj("Username", c.user.get("Username"), "FileName", c.f("bin"), "Size", c.files.get("bin").length, "Message", c.f("message"), "EnteredDate", Call.now()));
            return Call.obj("Result", true);
        });
    }
}
