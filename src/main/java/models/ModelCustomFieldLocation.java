/*
 * A map location: boxed latitude, longitude and zoom plus a Joda-Time timestamp.
 */
package models;

import org.joda.time.DateTime;

public class ModelCustomFieldLocation {
    public DateTime GeoDateTime;
    public Double Latitude;
    public Double Longitude;
    public Float ZoomLevel;
}
