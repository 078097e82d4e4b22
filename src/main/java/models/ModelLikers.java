/*
 * Holds a boxed Result flag and a list of inner Likers, each with an own flag, id, name, picture
 * key and controller.
 */
package models;

import java.util.List;

public class ModelLikers {

    public Boolean Result;
    public List<Likers> Likers;

    public class Likers {
        public Boolean Own;
        public int Id;
        public String Name,
                ProfilePictureFileKey,
                Controller;
    }
}
