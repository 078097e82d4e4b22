package helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import asynctasks.TaskNearestLocations;
import models.ModelNearestLocations;
import start.Device;

/**
 * The nearby-customers map (fCompanies menu "Map") shows no map here: without Play services the map never
 * becomes ready. What the map runs once its camera stops is the app's TaskNearestLocations for the shown
 * area; its answer becomes the markers.
 */
@RunWith(RobolectricTestRunner.class)
public class NearestLocationsTest {

    @BeforeClass
    public static void server() throws Exception {
        Device.server();
    }

    static List<String> near(Activity main, double lat, double lng, double km) {
        List<String> names = new ArrayList<>();
        boolean[] done = {false};
        new TaskNearestLocations((success, locations) -> {
            for (ModelNearestLocations.Result r : locations.Result) names.add(r.item.Name + " " + r.item.EntityId + " " + Math.round(r.LocationInfo.distance_in_km));
            done[0] = true;
        }, main, lat, lng, km, "Party", 0).execute();
        Device.waitFor(() -> done[0]);
        return names;
    }

    @Test
    public void customersWithinTheShownDistanceComeBack() {
        Activity main = Device.signIn("demo", "demo123", 0);
        assertEquals(List.of("Harbor Logistics 7301 4"), near(main, 40.75, -74.0, 10));
        assertTrue(near(main, 41.2, -74.0, 10).isEmpty());
    }
}
