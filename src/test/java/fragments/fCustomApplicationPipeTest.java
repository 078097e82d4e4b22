/*
 * Checks the pipe view of user solo's custom-application list. The options menu is created and
 * prepared by hand so that the pipe item's visibility can be asserted. Clicking that item then
 * shows a BoardView whose column headers are the choices, and the "Normal" column holds the seeded
 * "Boiler service" document.
 */
package fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;

import com.syvivik.BaseActivity;
import com.syvivik.R;
import com.woxthebox.draglistview.BoardView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import models.ModelCustomApplicationPipeItem;
import start.Device;

@RunWith(RobolectricTestRunner.class)
public class fCustomApplicationPipeTest {

    @BeforeClass
    public static void server() throws Exception {
        Device.server();
    }

    @Test
    public void thePipeGroupsTheDocumentsByTheirChoice() {
        BaseActivity main = fCustomAppCreateTest.openList("solo", "solo123");
        MenuBuilder menu = new MenuBuilder(main);
        // Create and then prepare, the same order the framework uses, so that any visibility set
        // during prepare is what the assertion reads.
        main.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        main.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        assertTrue(menu.findItem(R.id.itemPipe).isVisible());
        shadowOf(main).clickMenuItem(R.id.itemPipe);
        // Waits for both the board and the "High" text, so that the columns have rendered before
        // their headers are read.
        Device.waitFor(() -> Device.find(main.findViewById(R.id.content_frame), BoardView.class) != null
                && Device.texts(main.findViewById(R.id.content_frame)).contains("High"));
        BoardView board = Device.find(main.findViewById(R.id.content_frame), BoardView.class);
        // Columns are expected in the order Low, then Normal; the items of column 1 are searched
        // below.
        assertEquals("Low", ((TextView) board.getHeaderView(0).findViewById(R.id.text)).getText().toString());
        assertEquals("Normal", ((TextView) board.getHeaderView(1).findViewById(R.id.text)).getText().toString());
        boolean found = false;
        for (Object item : board.getAdapter(1).getItemList())
            found |= ((ModelCustomApplicationPipeItem.Item) item).Name.equals("Boiler service");
        assertTrue(found);
    }
}
