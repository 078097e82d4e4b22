package fragments;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.syvivik.MyApplication;
import com.syvivik.R;
import com.woxthebox.draglistview.BoardView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.Device;

@RunWith(RobolectricTestRunner.class)
public class fOpportunityPipeTest {

    @BeforeClass
    public static void server() throws Exception {
        Device.server();
    }

    @Test
    public void pipelineShowsDealsInTheColumnsOfTheirStages() {
        Activity main = Device.signIn("demo", "demo123", 0);
        String name = "Pipe" + System.nanoTime();
        // Created with CustomStageId 2, the deal must land in the Proposal column.
        Crm.post(main, "Opportunities/Create", "Name", name, "Amount", "400", "CurrencyName", "USD", "Status", "0", "Stage", "0", "CustomStageId", "2", "RelatedEntityId", "7301");
        MyApplication.navDrawer.setSelection(-104, true);
        // The list has loaded the new deal before the pipeline opens.
        Crm.row(main, name);
        shadowOf(main).clickMenuItem(R.id.itemPipe);
        Device.waitFor(() -> Crm.screen(main) instanceof fOpportunityPipe);
        BoardView board = Device.find(Crm.screen(main).getView(), BoardView.class);
        Device.waitFor(() -> Device.texts(board).contains(name));
        String proposal = "";
        // Only the first four columns are checked; if none is headed Proposal, proposal stays
        // empty and the last assert fails.
        for (int column = 0; column < 4; column++) {
            String header = ((TextView) board.getHeaderView(column).findViewById(R.id.text)).getText().toString();
            if (header.equals("Proposal")) proposal = Device.texts(board.getRecyclerView(column));
            if (header.equals("Qualification")) assertTrue(Device.texts(board.getRecyclerView(column)).contains("Harbor fleet renewal"));
        }
        assertTrue(proposal, proposal.contains(name));
    }
}
