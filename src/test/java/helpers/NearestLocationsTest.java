package helpers;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.widget.Spinner;

import com.syvivik.MyApplication;
import com.syvivik.R;

import fragments.Crm;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import start.Device;

/**
 * The nearby-customers map (fCompanies menu "Map"). Without Play services the map never becomes
 * ready here, so no request for the shown area is made and no marker placed: the test opens the
 * map as the user does, its map-type picker set before the map is there.
 */
@RunWith(RobolectricTestRunner.class)
public class NearestLocationsTest {

    @BeforeClass
    public static void server() throws Exception {
        Device.server();
    }

    @Test
    public void mapOpensFromTheCompanyListWithItsMapTypes() {
        Activity main = Device.signIn("demo", "demo123", 0);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A company row is opened before the Map menu item is used.
        MyApplication.navDrawer.setSelection(-103, true);
        Crm.row(main, "Harbor Logistics");
        shadowOf(main).clickMenuItem(R.id.itemMap);
        // Waits for both the dialog and its spinner, since the map dialog may be built after the
        // menu click returns.
        Device.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.sp_maptype) != null);
        Dialog map = ShadowDialog.getLatestDialog();
        Spinner mapTypes = map.findViewById(R.id.sp_maptype);
        Device.waitFor(() -> true);
        // The dialog stays shown with all four map types, even though the map itself never becomes
        // ready.
        assertTrue(map.isShowing() && mapTypes.getCount() == 4);
    }
}
