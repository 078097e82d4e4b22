package server;

/** Stand-in server's endpoints for notes, files, tags, search, gamification, users and departments. */
class NotesApi
{
    static void routes()
    {
    }
}
