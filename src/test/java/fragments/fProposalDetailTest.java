package fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvivik.MyApplication;
import com.syvivik.R;

import controllers.cOpportunity;

import models.ModelOpportunity;
import models.ModelSecurityRights;
import models.ModelSecurityRightsOwner;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import start.Device;

@RunWith(RobolectricTestRunner.class)
public class fProposalDetailTest {

    @BeforeClass
    public static void server() throws Exception {
        Device.server();
    }

    static AlertDialog changeStage(Activity main, int position) {
        main.findViewById(R.id.tv_headerProposalStageChange).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.sp_stage)).setSelection(position);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    @Test
    public void acceptedProposalOffersToBringItsOpportunityToTheAcceptedTotal() {
        Activity main = Device.signIn("demo", "demo123", 0);
        String deal = "Deal " + System.nanoTime(), name = "Quote " + System.nanoTime();
        int opportunity = cOpportunity.EditPost(main, 0, "7301", "", deal, "", "", 1000.0, "USD", null, null, null, null, 0, 0, null, null, "", false,
                "", "", 0, "", "", new ModelSecurityRights(), new ModelSecurityRights(), false, new ModelSecurityRightsOwner(), null, null).opportunityEdit.Id;
        fProposalsTest.proposal(main, name, 2, String.valueOf(opportunity));

        MyApplication.navDrawer.setSelection(-111, true);
        Device.waitFor(() -> main.findViewById(R.id.tv_totalbar) != null && Device.texts(main.findViewById(android.R.id.content)).contains(name));
        RecyclerView list = Device.find(main.findViewById(android.R.id.content), RecyclerView.class);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Device.texts(list.getChildAt(i)).contains(name)) list.getChildAt(i).performClick();
        }
        Device.waitFor(() -> main.findViewById(R.id.tv_headerProposalName) != null && fOrderEditTest.text(main, R.id.tv_headerProposalName).equals(name));

        changeStage(main, 1);
        Device.waitFor(() -> fOrderEditTest.text(main, R.id.tv_headerProposalStage).startsWith(main.getString(R.string.proposal_stage_submitted)));
        AlertDialog stage = changeStage(main, 4);
        Device.waitFor(() -> ShadowDialog.getLatestDialog() != stage && fOrderEditTest.text(main, R.id.tv_headerProposalStage).startsWith(main.getString(R.string.proposal_stage_accepted))
                && Device.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).startsWith(main.getString(R.string.update) + ": " + deal + "\n"));
        AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(Device.texts(update.getWindow().getDecorView()), Device.texts(update.getWindow().getDecorView())
                .contains(main.getString(R.string.proposal_openproposal_updateconfirmation, "298.0 USD", "1000.0 USD")));

        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // with the opportunity still open, the next question is whether to close it
        Device.waitFor(() -> Device.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .startsWith(main.getString(R.string.close) + ": " + deal + "\n" + main.getString(R.string.proposal_openproposal_closeconfirmation)));
        ModelOpportunity stored = cOpportunity.Get(main, opportunity).opportunitydetail;
        assertEquals("298.0 USD, status 0", stored.Amount + " " + stored.CurrencyName + ", status " + stored.Status);
    }
}
