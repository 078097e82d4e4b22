/*
 * Drives the app end to end to check that a document created from a contact's applications tab
 * appears in that tab's list. The test opens the contact list from the drawer, picks a seeded
 * contact and switches to the tab tagged applications. It creates a document through the floating
 * button and an entry of the picker dialog, fills in the subject and saves. Finally it scans the
 * list items, skipping header views, for a form whose name is the new subject.
 */
package fragments;

import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import com.google.android.material.tabs.TabLayout;
import com.syvivik.BaseActivity;
import com.syvivik.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import models.ModelApplicationsOfEntity;
import start.Device;

@RunWith(RobolectricTestRunner.class)
public class fApplicationsOfEntityTest {

    @BeforeClass
    public static void server() throws Exception {
        Device.server();
    }

    @Test
    public void aDocumentCreatedFromAContactIsListedUnderIt() {
        BaseActivity main = (BaseActivity) Device.signIn("solo", "solo123", 0);
        main.navDrawer.setSelection(-102L, true);
        Device.waitFor(() -> Device.texts(main.findViewById(R.id.content_frame)).contains("Olivia Stone"));
        ListView contacts = Device.find(main.findViewById(R.id.content_frame), ListView.class);
        // Each item is serialised to JSON and matched on its text, so the match works without
        // knowing the item's model class.
        fCustomAppCreateTest.clickRow(contacts, item -> new com.google.gson.Gson().toJson(item).contains("Olivia Stone"));
        Device.waitFor(() -> Device.texts(main.findViewById(R.id.content_frame)).contains("Applications"));
        TabLayout tabs = Device.find(main.findViewById(R.id.content_frame), TabLayout.class);
        // Tabs are found by their tag rather than by position. If no tab has that tag, nothing is
        // selected and the next wait cannot succeed.
        for (int i = 0; i < tabs.getTabCount(); i++)
            if ("applications".equals(tabs.getTabAt(i).getTag())) tabs.getTabAt(i).select();
        Device.waitFor(() -> main.findViewById(R.id.fab) != null && main.findViewById(R.id.fab).isShown());

        main.findViewById(R.id.fab).performClick();
        // The predicate accepts any item, so any entry of the picker is acceptable here.
        fCustomAppCreateTest.clickRow(Device.find(Crm.dialog().getWindow().getDecorView(), ListView.class), item -> true);
        // The form counts as ready once its info container exists and view 108 carries a tag. The
        // subject is then typed into view 3.
        Device.waitFor(() -> main.findViewById(R.id.ll_Infos) != null && main.findViewById(108).getTag() != null);
        String subject = "Site visit " + System.nanoTime();
        ((EditText) main.findViewById(3)).setText(subject);
        org.robolectric.Shadows.shadowOf(main).clickMenuItem(R.id.itemSave);
        Device.waitFor(() -> main.findViewById(R.id.lstview) != null && Crm.text(main.findViewById(R.id.lstview), subject) != null);
        ListView documents = fCustomAppCreateTest.list(main);
        boolean found = false;
        // Starts after the header views, because getItemAtPosition counts headers as positions and
        // the cast needs a data row.
        for (int i = documents.getHeaderViewsCount(); i < documents.getCount(); i++)
            found |= ((ModelApplicationsOfEntity.Form) documents.getItemAtPosition(i)).name.equals(subject);
        assertTrue(found);
    }
}
