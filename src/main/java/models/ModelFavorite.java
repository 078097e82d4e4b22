/*
 * A single boxed Success flag that may be null as well as true or false.
 */
package models;

public class ModelFavorite {
    public Boolean Success;
}
