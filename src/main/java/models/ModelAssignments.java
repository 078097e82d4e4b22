/*
 * Count and list of assignments, each with a body, completion flag, due date and assignees; the
 * nested classes are inner ones needing an enclosing instance.
 */
package models;

import java.util.Date;
import java.util.List;

public class ModelAssignments {

    public class Assignees {
        public Integer Id;
        public String Name;
        public String Controller;
        public Boolean Own;
    }

    public class Assignments {
        public Integer Id;
        public String Body;
        public Boolean Completed;
        public Date DueDate;
        public List<Assignees> Assignees;
    }

    public Integer Count;
    public List<Assignments> Assignments;
}
