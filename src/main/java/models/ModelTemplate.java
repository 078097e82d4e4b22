/*
 * Names a template by a boxed id and a name, both null until set.
 */
package models;

public class ModelTemplate {
    public Integer Id;
    public String Name;
}
