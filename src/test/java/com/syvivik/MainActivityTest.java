/*
 * Robolectric tests of MainActivity. The home screen shows the news feed. Without a network, both
 * MainActivity and NoInternetActivity show the main fragment with a no-connection alert, and that
 * screen's try-again button leads to login once the network returns.
 */
package com.syvivik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import activities.NoInternetActivity;
import controllers.cNewsFeed;
import fragments.fMainFragment;
import fragments.fNewsFeed;
import start.Device;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        Device.server();
    }

    @Test
    public void homeShowsTheNewsFeed() {
        Activity main = Device.signIn("solo", "solo123", 0);
        // Fetches the newest note's body straight from the controller, so the test knows which
        // text the feed must show.
        String newest = cNewsFeed.Get(main, 1, 1, 0, null, null, false, null, null, 0).newsfeed.Notes.get(0).Body;
        Device.waitFor(() -> Device.texts(main.findViewById(R.id.content_frame)).contains(newest));
        assertTrue(((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof fNewsFeed);
    }

    @Test
    public void offlineStartShowsTheMainFragmentAndTheAlert() {
        Device.signIn("solo", "solo123", 0);
        // A null active network makes the app see itself as offline from here on.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        // With credentials saved by the sign-in, login passes straight on to MainActivity even
        // while offline.
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        for (Activity offline : new Activity[] {Robolectric.buildActivity(MainActivity.class, next).setup().get(), Robolectric.setupActivity(NoInternetActivity.class)}) {
            assertTrue(((FragmentActivity) offline).getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof fMainFragment);
            assertTrue(Device.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(offline.getString(R.string.nointernetconnection)));
            // Each activity's alert is checked as the latest dialog and dismissed before the next
            // activity is built.
            ShadowDialog.getLatestDialog().dismiss();
        }
    }

    @Test
    public void tryAgainOnTheOfflineScreenAlertsWhileOfflineAndOpensLoginOnceOnline() {
        Device.signIn("solo", "solo123", 0);
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The online network info is kept so it can be restored later.
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        Activity main = Robolectric.setupActivity(MainActivity.class);
        ShadowDialog.getLatestDialog().dismiss();
        // The Button found in the content frame must read try again.
        Button tryAgain = Device.find(main.findViewById(R.id.content_frame), Button.class);
        assertEquals(main.getString(R.string.tryagain), tryAgain.getText().toString());
        tryAgain.performClick();
        // Tapping it while offline brings the no-connection alert back.
        Device.waitFor(() -> ShadowDialog.getLatestDialog().isShowing());
        assertTrue(Device.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(main.getString(R.string.nointernetconnection)));

        shadowOf(network).setActiveNetworkInfo(online);
        // With the network restored, the button is looked up again and tapped, and this must start
        // LoginActivity.
        Device.find(main.findViewById(R.id.content_frame), Button.class).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
