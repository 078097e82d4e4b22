/*
 * Holds three lists of named entities (all users, departments and users) plus six string lists for
 * selections and their keys. The string lists start empty rather than null, so callers can add to
 * them straight away. BasicEntity prints as its Name.
 */
package models;

import java.util.ArrayList;
import java.util.List;

public class ModelSecurityRights {
    public List<BasicEntity> AllUsers;
    public List<BasicEntity> Departments;
    public List<BasicEntity> Users;

    public ArrayList<String> SelectionAllUsers = new ArrayList<String>();
    public ArrayList<String> SelectionDepartments = new ArrayList<String>();
    public ArrayList<String> SelectionUsers = new ArrayList<String>();
    public ArrayList<String> SelectionAllUsersKeys = new ArrayList<String>();
    public ArrayList<String> SelectionDepartmentsKeys = new ArrayList<String>();
    public ArrayList<String> SelectionUsersKeys = new ArrayList<String>();

    public class BasicEntity {
        public String Name;
        public String Id;

        @Override
        public String toString() {
            return Name;
        }
    }

}
