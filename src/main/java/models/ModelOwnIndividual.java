/*
 * Holds an individual's Id, Name, Controller and two flags: Own is nullable, ShowStats defaults to
 * false.
 */
package models;

public class ModelOwnIndividual {

    public int Id;
    public String Name;
    public Boolean Own;
    public String Controller;
    public boolean ShowStats;

}
