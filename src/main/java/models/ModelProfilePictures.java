/*
 * Holds five picture strings; none is checked against or derived from another.
 */
package models;

public class ModelProfilePictures {

    public String Small;
    public String Medium;
    public String Large;
    public String Original;
    public String SocialPicture;
}
