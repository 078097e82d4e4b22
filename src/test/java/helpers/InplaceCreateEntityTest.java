/*
 * Tests creating a company from the relation field of a new task form. A unique name with no match
 * is typed, and the suggestion with id 0 is chosen. Its dialog, with the name already filled in,
 * is confirmed. A quick search must then find the stored record with type Party and the id the
 * field kept as its tag.
 */
package helpers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;

import com.syvivik.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import controllers.cSearch;
import fragments.Crm;
import fragments.fNoteTest;
import fragments.fTaskCreate;
import models.ModelQuickSearchResultsResult;
import start.Device;

@RunWith(RobolectricTestRunner.class)
public class InplaceCreateEntityTest {

    @BeforeClass
    public static void server() throws Exception {
        Device.server();
    }

    @Test
    public void aNameWithNoMatchCanBeCreatedAsACompanyInPlace() {
        Activity main = Device.signIn("demo", "demo123", 0);
        fNoteTest.pick(fNoteTest.noteMenu(main, fNoteTest.post(main, "Plan the week")), R.string.task_newtask);
        Device.waitFor(() -> Crm.screen(main) instanceof fTaskCreate && Crm.screen(main).getView() != null);
        AutoCompleteTextView relation = Crm.screen(main).getView().findViewById(R.id.et_primaryrelation_auto);
        String name = "Nimbus Freight " + System.nanoTime();
        relation.setText(name);
        // Advances the main looper's clock by one second, so tasks posted with a delay up to that
        // long run before the adapter is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Device.waitFor(() -> relation.getAdapter().getCount() > 0);
        int create = 0;
        while (((ModelQuickSearchResultsResult) relation.getAdapter().getItem(create)).id != 0) create++;
        ListView suggestions = new ListView(main);
        // onItemClick needs an AdapterView, so a bare ListView wraps the field's own adapter and
        // is passed with the chosen position.
        suggestions.setAdapter(relation.getAdapter());
        relation.getOnItemClickListener().onItemClick(suggestions, null, create, 0);

        AlertDialog company = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(name, ((EditText) company.findViewById(R.id.et_name)).getText().toString());
        company.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Device.waitFor(() -> relation.getText().toString().equals(name) && relation.getTag() instanceof Integer);
        // Because the name is unique, the first quick-search hit is the company just created.
        ModelQuickSearchResultsResult stored = cSearch.QuickGet(main, name, false, true, false, false, false, false, false, false, false, false, false).quickSearchResults.QuickResults.get(0);
        assertEquals(relation.getTag(), stored.id);
        assertEquals("Party", stored.type);
    }
}
