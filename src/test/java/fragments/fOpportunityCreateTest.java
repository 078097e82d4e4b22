/*
 * Robolectric tests for the deal create form opened from a list's add button. They cover a deal
 * made from a company's tab, a save refused for a missing stage, and editors carried over from the
 * company. formFromCompanyTab posts a company with a given writer string, opens its detail and the
 * chosen tab, and taps the add button. It returns once the form class passed by the caller is
 * shown, so it works for any tab and form pair.
 */
package fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.syvivik.MyApplication;
import com.syvivik.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import controllers.cOpportunity;
import start.Device;

@RunWith(RobolectricTestRunner.class)
public class fOpportunityCreateTest {

    @BeforeClass
    public static void server() throws Exception {
        Device.server();
    }

    @Test
    public void dealMadeFromTheCompanysTabIsListedThere() {
        Activity main = Device.signIn("demo", "demo123", 0);
        MyApplication.navDrawer.setSelection(-103, true);
        Crm.tap(main, "Harbor Logistics");
        // Waits for the company's e-mail on the detail, so the tab below belongs to a loaded
        // company.
        Device.waitFor(() -> Crm.screen(main) instanceof fCompanyDetail && Crm.seen(main).contains("info@harbor.example"));
        Crm.tab(main, "opportunities");
        Device.waitFor(() -> Crm.screen(main) instanceof fOpportunitiesOfEntity);
        // Finding an existing deal's row confirms the tab's list has loaded before the add button
        // is tapped.
        Crm.row(main, "Harbor fleet renewal");
        main.findViewById(R.id.fab).performClick();
        Device.waitFor(() -> Crm.screen(main) instanceof fOpportunityCreate);
        String name = "Cranes" + System.nanoTime();
        ((EditText) main.findViewById(R.id.et_opportunityname)).setText(name);
        ((EditText) main.findViewById(R.id.et_amount)).setText("900");
        ((Spinner) main.findViewById(R.id.sp_stage)).setSelection(2);
        shadowOf(main).clickMenuItem(R.id.itemSave);
        Device.waitFor(() -> Crm.screen(main) instanceof fOpportunitiesOfEntity);
        // The new deal's row must show the company whose tab it was made from.
        assertTrue(Device.texts(Crm.row(main, name)).contains("Harbor Logistics"));
    }

    @Test
    public void stageLeftEmptyIsRefusedByTheForm() {
        Activity main = Device.signIn("demo", "demo123", 0);
        MyApplication.navDrawer.setSelection(-104, true);
        Crm.row(main, "Harbor fleet renewal");
        main.findViewById(R.id.fab).performClick();
        Device.waitFor(() -> Crm.screen(main) instanceof fOpportunityCreate);
        ((EditText) main.findViewById(R.id.et_opportunityname)).setText("No stage");
        shadowOf(main).clickMenuItem(R.id.itemSave);
        // Saving without a stage must set the required-stage error on the stage label and leave
        // the form as the current screen.
        assertEquals(main.getString(R.string.opportunity_stage_isrequired), ((TextView) main.findViewById(R.id.tv_stage)).getError().toString());
        assertTrue(Crm.screen(main) instanceof fOpportunityCreate);
    }

    /** Stores a company with that writer and opens the create form from the company's tab. */
    static void formFromCompanyTab(Activity main, String writer, String tab, Class<?> list, Class<?> form) {
        String company = "Pine" + System.nanoTime();
        Crm.post(main, "Companies/Create", "name", company, "WritersIdToString", writer);
        MyApplication.navDrawer.setSelection(-103, true);
        Crm.tap(main, company);
        Device.waitFor(() -> Crm.screen(main) instanceof fCompanyDetail && Crm.seen(main).contains(company));
        Crm.tab(main, tab);
        // Class.isInstance lets the caller choose which list and form classes to wait for.
        Device.waitFor(() -> list.isInstance(Crm.screen(main)));
        main.findViewById(R.id.fab).performClick();
        Device.waitFor(() -> form.isInstance(Crm.screen(main)));
    }

    @Test
    public void dealMadeFromACompanyKeepsTheCompanysEditorsAsItsEditors() {
        Activity main = Device.signIn("demo", "demo123", 0);
        formFromCompanyTab(main, "12|Individual", "opportunities", fOpportunitiesOfEntity.class, fOpportunityCreate.class);
        String name = "Sheds" + System.nanoTime();
        ((EditText) main.findViewById(R.id.et_opportunityname)).setText(name);
        ((Spinner) main.findViewById(R.id.sp_stage)).setSelection(2);
        shadowOf(main).clickMenuItem(R.id.itemSave);
        Device.waitFor(() -> Crm.screen(main) instanceof fOpportunitiesOfEntity);
        Crm.tap(main, name);
        Device.waitFor(() -> Crm.screen(main) instanceof fOpportunityDetail);
        // The deal id comes from the detail fragment's arguments; cOpportunity.Get fetches the
        // deal, whose writers must equal the company's single writer string.
        int id = Crm.screen(main).getArguments().getInt("id");
        assertEquals(Collections.singletonList("12|Individual"), cOpportunity.Get(main, id).opportunitydetail.WritersIdToString);
    }
}
