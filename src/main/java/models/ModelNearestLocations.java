/*
 * Wraps a list of Result entries, each pairing a LocationInfo (distance in km, coordinates, zoom
 * and a date string) with an Item that names an entity. All three nested classes are inner, not
 * static, so each needs an enclosing ModelNearestLocations instance to be constructed.
 */
package models;

import java.util.List;

public class ModelNearestLocations {

        public List<Result> Result;

        public class LocationInfo {
            public Double distance_in_km;
            public Double Latitude,
                    Longitude;
            public Integer Zoom;
            /**
             * Kept as raw text rather than a Date, so any caller must parse it itself.
             */
            public String InDate;
        }

        public class Result {
            public LocationInfo LocationInfo;

            public Item item;
        }

        public class Item {
               public Integer EntityId;
               public String Name,
                       ClassName;
            public Boolean Own;
        }
}
