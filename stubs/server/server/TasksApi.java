package server;

/** Stand-in server's endpoints for tasks, reminders and custom applications. */
class TasksApi
{
    static void routes()
    {
    }
}
