/*
 * Robolectric test that the About screen, opened from the drawer, shows the version and the change
 * list.
 */
package com.syvivik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import start.Device;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @BeforeClass
    public static void server() throws Exception {
        Device.server();
    }

    @Test
    public void aboutShowsTheVersionAndTheChangeList() {
        // solo has a single domain, so entry 0 is the only choice.
        BaseActivity main = (BaseActivity) Device.signIn("solo", "solo123", 0);
        // Selecting drawer item -202 starts an activity, and that activity's intent is then used
        // to build About.
        main.navDrawer.setSelection(-202L, true);
        Intent intent = shadowOf(main).getNextStartedActivity();
        About about = Robolectric.buildActivity(About.class, intent).setup().get();
        assertEquals("V3.81.0.188", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        WebView changes = about.findViewById(R.id.webView1);
        // The data last passed to the web view's loadDataWithBaseURL must contain the Version 2.1
        // heading.
        assertTrue(shadowOf(changes).getLastLoadDataWithBaseURL().data.contains("<h3>Version 2.1</h3>"));
    }
}
