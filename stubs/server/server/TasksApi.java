package server;

/** Stand-in server's endpoints for tasks and reminders. */
class TasksApi
{
    static void routes()
    {
    }
}
