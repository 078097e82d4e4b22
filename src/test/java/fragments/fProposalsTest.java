/*
 * Builds proposals through the new-order form and through the controller, then checks the detail
 * header, the grand total, the list and the stage pipeline board. proposal() is the shared helper,
 * also used by the detail tests: it saves a single-line draft for the account code 7301 and
 * returns the new id. Names carry System.nanoTime so each run finds only its own rows.
 */
package fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import com.syvivik.MyApplication;
import com.syvivik.R;

import controllers.cProposals;

import java.util.ArrayList;
import java.util.List;

import models.MeasurementVariable;
import models.ModelOrderAddProduct;
import models.ModelSecurityRights;
import models.ModelSecurityRightsOwner;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.Device;

@RunWith(RobolectricTestRunner.class)
public class fProposalsTest {

    @BeforeClass
    public static void server() throws Exception {
        Device.server();
    }

    /** A draft proposal for Harbor Logistics of quantity x 149 (VAT exclusive), related to the given records; returns its id. */
    static int proposal(Context context, String name, double quantity, String relatedIds) {
        List<ModelOrderAddProduct> lines = new ArrayList<>();
        // The line's VAT rate is passed as the string "18.0" and its price excludes VAT, so the
        // totals shown depend on that rate.
        lines.add(new ModelOrderAddProduct("3101", "Acme Drill X200", quantity, "pcs", 149.0, "USD", "", "18.0", 0.0, 0, null, false, null, null, null, 1, 2, new ArrayList<MeasurementVariable>()));
        // Each call saves a new proposal. relatedIds is passed through unchanged, so an
        // opportunity id links the proposal to that opportunity and an empty string links nothing.
        return cProposals.EditPost(context, 0, 0, 0, "7301", "", name, null, "", "", "", "", null, relatedIds, "", lines, false, 0.0, 0, "USD", 1,
                new ModelSecurityRights(), new ModelSecurityRights(), false, new ModelSecurityRightsOwner(), 0, null, 0).proposalEdit.Id;
    }

    @Test
    public void newProposalFromTheListTotalsItsLinesOpensAsADraftAndIsListed() {
        Activity main = fOrderEditTest.newForHarbor(-111);
        String name = "Offer " + System.nanoTime();
        ((EditText) main.findViewById(R.id.et_order_subject)).setText(name);
        // Two drills at 149 and one saw at 99 make 397 net; with 18 % VAT that is 468.46, the
        // grand total checked below.
        fOrderEditTest.line(main, "Drill X200", "2");
        fOrderEditTest.line(main, "Saw S10", "1");
        shadowOf(main).clickMenuItem(R.id.itemSave);
        Device.waitFor(() -> main.findViewById(R.id.tv_headerProposalName) != null && fOrderEditTest.text(main, R.id.tv_headerProposalName).equals(name));
        assertEquals("Harbor Logistics", fOrderEditTest.text(main, R.id.tv_headerProposalRelatedEntity));
        // A new proposal starts in the draft stage.
        assertEquals(main.getString(R.string.proposal_stage_draft), fOrderEditTest.text(main, R.id.tv_headerProposalStage));
        Device.waitFor(() -> Crm.seen(main).contains("Grand total:"));
        assertTrue(Crm.seen(main), Crm.seen(main).contains("Grand total:\n$ 468.46"));

        // Back in the list, the new proposal must appear by name together with its related
        // account.
        MyApplication.navDrawer.setSelection(-111, true);
        Device.waitFor(() -> main.findViewById(R.id.tv_totalbar) != null && Device.texts(main.findViewById(android.R.id.content)).contains(name));
        assertTrue(Device.texts(main.findViewById(android.R.id.content)).contains("Harbor Logistics"));
    }

    @Test
    public void pipelineShowsOpenProposalsUnderTheirStage() {
        Activity main = Device.signIn("demo", "demo123", 0);
        String name = "Piped " + System.nanoTime();
        // Three drills at 149 give 447.00, the amount shown on the card, which excludes VAT.
        proposal(main, name, 3, "");
        MyApplication.navDrawer.setSelection(-111, true);
        Device.waitFor(() -> main.findViewById(R.id.tv_totalbar) != null && fOrderEditTest.text(main, R.id.tv_totalbar).length() > 0);
        // The pipe menu item replaces the list with a board grouped by stage.
        shadowOf(main).clickMenuItem(R.id.itemPipe);
        Device.waitFor(() -> main.findViewById(R.id.board_view) != null && Device.texts(main.findViewById(R.id.board_view)).contains(name));
        String board = Device.texts(main.findViewById(R.id.board_view));
        // The board text must start with the draft heading, and the name must come before the
        // submitted heading, which places the card under draft.
        assertTrue(board, board.startsWith(main.getString(R.string.proposal_stage_draft)) && board.indexOf(name) < board.indexOf(main.getString(R.string.proposal_stage_submitted)));
        assertTrue(board, board.contains(name + "\nHarbor Logistics\n$ 447.00"));
    }
}
