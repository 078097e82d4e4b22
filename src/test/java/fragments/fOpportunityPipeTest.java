/*
 * Robolectric tests of the opportunity pipeline board, with Device.server() called once before the
 * class's tests. Each test signs in, posts a deal whose name ends in System.nanoTime(), and opens
 * the board through pipeWith. pipeWith goes to the opportunity list, picks the pipe menu entry and
 * polls cardInView until that card shows. The tests then read column headers and card texts, or
 * open the card's popup with pick and confirm a dialog, and check both the board and the server's
 * stored deal. fTaskPipeTest also uses cardInView, with its own column count and name reader.
 */
package fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.TextView;

import com.syvivik.MyApplication;
import com.syvivik.R;
import com.woxthebox.draglistview.BoardView;

import controllers.cOpportunity;
import models.ModelOpportunityPipeItem;

import java.util.function.Function;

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
        // The nanoTime suffix keeps the deal's name unique, so its card can be told apart from
        // cards other tests left on the same server.
        String name = "Pipe" + System.nanoTime();
        BoardView board = pipeWith(main, name);
        String proposal = "";
        // Columns are matched by header text, not by index. proposal stays empty if no header
        // reads Proposal, and the last assertion then fails with an empty message.
        for (int column = 0; column < 4; column++) {
            String header = ((TextView) board.getHeaderView(column).findViewById(R.id.text)).getText().toString();
            if (header.equals("Proposal")) proposal = Device.texts(board.getRecyclerView(column));
            if (header.equals("Qualification")) assertTrue(Device.texts(board.getRecyclerView(column)).contains("Harbor fleet renewal"));
        }
        assertTrue(proposal, proposal.contains(name));
    }

    /** Stores a deal in the Proposal stage, opens the pipeline with its card in view and returns the board. */
    static BoardView pipeWith(Activity main, String name) {
        // The deal is posted straight to the server before the board is opened, so the board loads
        // with the deal already stored; later steps find it only by its name.
        Crm.post(main, "Opportunities/Create", "Name", name, "Amount", "250", "CurrencyName", "USD", "Status", "0", "Stage", "0", "CustomStageId", "2", "RelatedEntityId", "7301");
        MyApplication.navDrawer.setSelection(-104, true);
        Crm.row(main, name);
        shadowOf(main).clickMenuItem(R.id.itemPipe);
        // The board only exists once the pipeline fragment is the current screen, so the find
        // below has to wait for that first.
        Device.waitFor(() -> Crm.screen(main) instanceof fOpportunityPipe);
        BoardView board = Device.find(Crm.screen(main).getView(), BoardView.class);
        // 4 is the number of stage columns searched. The lambda reads each adapter item's name,
        // and on this board the items are StageItems.
        Device.waitFor(() -> cardInView(board, 4, name, card -> ((ModelOpportunityPipeItem.StageItems) card).Name));
        return board;
    }

    /**
     * Scrolls the column holding the card with that name (nameOf reads a card's name) to it, as a
     * column may hold more cards than the screen shows; true once the card shows.
     */
    static boolean cardInView(BoardView board, int columns, String name, Function<Object, String> nameOf) {
        if (Device.texts(board).isEmpty()) return false; // the columns are not built yet
        for (int column = 0; column < columns; column++)
            for (int row = 0; row < board.getAdapter(column).getItemCount(); row++)
                if (name.equals(nameOf.apply(board.getAdapter(column).getItemList().get(row)))) {
                    // The scroll asks the RecyclerView to lay out that row, which may only show
                    // after a later layout pass; that is why callers poll this method through
                    // Device.waitFor instead of calling it once.
                    board.getRecyclerView(column).scrollToPosition(row);
                    return Device.texts(board).contains(name);
                }
        // Also reached while no column holds the card yet, for example before the board's data has
        // arrived.
        return false;
    }

    /** The id of the card with that name on the board. */
    static int cardId(BoardView board, String name) {
        for (int column = 0; column < 4; column++)
            for (Object item : board.getAdapter(column).getItemList())
                if (name.equals(((ModelOpportunityPipeItem.StageItems) item).Name)) return ((ModelOpportunityPipeItem.StageItems) item).Id;
        // 0 when no card in the four columns bears that name.
        return 0;
    }

    /** Taps the card and picks the menu entry with that string. */
    static void pick(Activity main, BoardView board, String name, int entry) {
        Crm.tapText(board, name);
        // The card tap opens a popup, and the entry is found by its localized text, so entry must
        // be a string resource id.
        Crm.tapText(shadowOf(main.getApplication()).getLatestPopupWindow().getContentView(), main.getString(entry));
    }

    @Test
    public void aCardsMenuClosesTheDealAsAbandonedAndTakesItOffTheBoard() {
        Activity main = Device.signIn("demo", "demo123", 0);
        String name = "Drop" + System.nanoTime();
        BoardView board = pipeWith(main, name);
        // The id is read while the card is still on the board, since cardId only searches the
        // board.
        int id = cardId(board, name);
        pick(main, board, name, R.string.opportunity_status_closedabandoned);
        Crm.press(AlertDialog.BUTTON_POSITIVE);
        Device.waitFor(() -> !Device.texts(board).contains(name));
        // The status is read from the server's stored deal through cOpportunity.Get, not from the
        // board, so this shows that the close was saved.
        assertEquals(Integer.valueOf(4), cOpportunity.Get(main, id).opportunitydetail.Status);
    }

    @Test
    public void closingADealTheServerNoLongerHasShowsAnErrorAndKeepsTheCard() {
        Activity main = Device.signIn("demo", "demo123", 0);
        String name = "Gone" + System.nanoTime();
        BoardView board = pipeWith(main, name);
        // The deal is deleted on the server while its card stays on the loaded board, so the close
        // request that follows targets a deal the server no longer holds.
        Crm.post(main, "Opportunities/Delete", "id", String.valueOf(cardId(board, name)));
        pick(main, board, name, R.string.opportunity_status_closedlost);
        Crm.press(AlertDialog.BUTTON_POSITIVE);
        Device.waitFor(() -> Crm.snackbar(main).equals(main.getString(R.string.errorfromserver)));
        // The failed request must leave the card where it was.
        assertTrue(Device.texts(board).contains(name));
    }
}
