package helpers;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import asynctasks.TaskNearestLocations;
import models.ModelNearestLocations;
import start.Device;

/**
 * The nearby-customers map (fCompanies menu "Map") shows no map here: without Play services the map never
 * becomes ready, so no marker can be placed. What the map runs once its camera stops is the app's
 * TaskNearestLocations for the shown area, as fCompanies asks it ("Party"); each answer becomes a marker
 * at its location, titled with its name and tagged with its id.
 */
@RunWith(RobolectricTestRunner.class)
public class NearestLocationsTest {

    @BeforeClass
    public static void server() throws Exception {
        Device.server();
    }

    @Test
    public void theShownAreasCustomersComeBackWithWhatTheirMarkersShow() {
        Activity main = Device.signIn("demo", "demo123", 0);
        ModelNearestLocations[] answer = {null};
        new TaskNearestLocations((success, locations) -> answer[0] = locations, main, 40.75, -74.0, 10.0, "Party", 0).execute();
        Device.waitFor(() -> answer[0] != null);
        ModelNearestLocations.Result marker = answer[0].Result.get(0);
        assertEquals("Harbor Logistics 7301 40.7128 -74.006", marker.item.Name + " " + marker.item.EntityId + " " + marker.LocationInfo.Latitude + " " + marker.LocationInfo.Longitude);
    }
}
