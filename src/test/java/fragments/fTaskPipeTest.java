/*
 * Robolectric tests of the task pipe board, with Device.server() called once for the class. Tests
 * open the board from the tasks screen's pipe menu entry and find cards by name with names() or
 * fOpportunityPipeTest.cardInView. They act through a card's popup menu. Outcomes are checked both
 * on the board's text and on the stored task, read back through TaskScreens.stored.
 */
package fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.syvivik.R;
import com.woxthebox.draglistview.BoardView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.stream.Collectors;

import models.ModelTaskPipeItem;
import start.Device;

@RunWith(RobolectricTestRunner.class)
public class fTaskPipeTest {

    @BeforeClass
    public static void server() throws Exception {
        Device.server();
    }

    @SuppressWarnings("unchecked")
    static String names(BoardView board, int column) {
        // Joins one column's card names with newlines so tests can search them as one string. The
        // cast assumes every item is a ModelTaskPipeItem.Item.
        return ((List<ModelTaskPipeItem.Item>) board.getAdapter(column).getItemList()).stream().map(i -> i.Name).collect(Collectors.joining("\n"));
    }

    @Test
    public void pipeShowsOpenTasksByPriorityAndACardOpensItsTask() {
        FragmentActivity main = TaskScreens.openTasks();
        shadowOf(main).clickMenuItem(R.id.itemPipe);
        // The fragment can be current before its layout holds the board, so both must hold before
        // the findViewById below.
        Device.waitFor(() -> Crm.screen(main) instanceof fTaskPipe && main.findViewById(R.id.board_view) != null);
        BoardView board = main.findViewById(R.id.board_view);
        // Column index 2 is taken as the high-priority column. The server's Tasks/Pipe builds
        // priority columns for 0, 1 and 2 in that order, and the task checked below is stored with
        // Priority 2.
        Device.waitFor(() -> names(board, 2).contains("Call the printer"));
        assertTrue(Device.texts(board).contains(main.getString(R.string.task_priority_high)));
        // All three columns are searched for the task that must not appear. Column 1 must not also
        // list the task shown in column 2.
        String all = names(board, 0) + names(board, 1) + names(board, 2);
        assertTrue(all, !all.contains("Archive old invoices") && !names(board, 1).contains("Call the printer"));

        // dragging is switched off in fTaskPipe: a long press leaves the card where it is
        board.getRecyclerView(2).getChildAt(0).performLongClick();
        assertTrue(names(board, 2).contains("Call the printer"));
        // The stored priority staying 2 shows that the long press saved no move.
        assertEquals(2, TaskScreens.stored(main, 5001).Priority);

        Crm.tapText(main, "Call the printer");
        // The show detail entry leads to the task, whose description text is then looked for on
        // screen.
        Crm.text(shadowOf(main.getApplication()).getLatestPopupWindow().getContentView(), main.getString(R.string.pipeline_showdetail)).performClick();
        Crm.see(main, "Ask for the new toner prices");
    }

    /** Stores a new open task, opens the pipe with its card in view and returns the board. */
    static BoardView pipeWith(FragmentActivity main, String name) {
        TaskScreens.openTasks(main);
        shadowOf(main).clickMenuItem(R.id.itemPipe);
        Device.waitFor(() -> Crm.screen(main) instanceof fTaskPipe && main.findViewById(R.id.board_view) != null);
        BoardView board = main.findViewById(R.id.board_view);
        // Here 3 columns are searched, against 4 on the opportunity board. The lambda reads names
        // from ModelTaskPipeItem.Item cards.
        Device.waitFor(() -> fOpportunityPipeTest.cardInView(board, 3, name, card -> ((ModelTaskPipeItem.Item) card).Name));
        return board;
    }

    /** Taps the card and picks Complete task from its menu. */
    static void complete(Activity main, BoardView board, String name) {
        Crm.tapText(board, name);
        Crm.tapText(shadowOf(main.getApplication()).getLatestPopupWindow().getContentView(), main.getString(R.string.pipeline_completetask));
    }

    @Test
    public void aCardsMenuCompletesTheTaskAndTakesItOffTheBoard() {
        FragmentActivity main = TaskScreens.signIn();
        String name = "Pipe done " + System.nanoTime();
        // post returns the new task's id, which is used afterwards to read the stored task.
        int id = TaskScreens.post(main, name, null);
        BoardView board = pipeWith(main, name);
        complete(main, board, name);
        Device.waitFor(() -> !Device.texts(board).contains(name));
        // Checked on the stored task, not only on the board, so this shows the completion was
        // saved.
        assertTrue(TaskScreens.stored(main, id).Completed);
    }

    @Test
    public void completingATaskTheServerNoLongerHasShowsAnErrorAndKeepsTheCard() {
        FragmentActivity main = TaskScreens.signIn();
        String name = "Pipe gone " + System.nanoTime();
        int id = TaskScreens.post(main, name, null);
        BoardView board = pipeWith(main, name);
        // The id goes in the query string, which is where the server's Tasks/Delete reads it. The
        // card stays on the board that was already loaded.
        Crm.post(main, "Tasks/Delete?id=" + id);
        complete(main, board, name);
        Device.waitFor(() -> Crm.snackbar(main).equals(main.getString(R.string.errorfromserver)));
        // The failed request must leave the card in place.
        assertTrue(Device.texts(board).contains(name));
    }
}
