/*
 * Robolectric tests for the create form of a custom document type listed in the drawer as Service
 * requests. Each test fills the form's generated fields, saves, reopens the saved document from
 * the list and looks for the values in its detail table. The static helpers form the shared path:
 * openList signs in and waits for the list, and openForm adds a tap on the add button. saveAndOpen
 * saves, waits until the list holds the subject, and opens the document through open and clickRow.
 * Fields are found by the numeric view ids the form gives them, and every server round trip is
 * followed by Device.waitFor on list or view state.
 */
package fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.syvivik.BaseActivity;
import com.syvivik.ContactsCompletionView;
import com.syvivik.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.Predicate;

import models.ModelDocumentsOfApp;
import start.Device;

@RunWith(RobolectricTestRunner.class)
public class fCustomAppCreateTest {

    @BeforeClass
    public static void server() throws Exception {
        Device.server();
    }

    /** Signs in and opens the "Service requests" documents from the drawer. */
    static BaseActivity openList(String user, String password) {
        BaseActivity main = (BaseActivity) Device.signIn(user, password, 0);
        // The drawer must list the entry before setSelection by its id can reach it.
        Device.waitFor(() -> Device.drawer().contains("Service requests"));
        main.navDrawer.setSelection(-601L, true);
        loaded(main);
        return main;
    }

    /** Waits until the content is the document list and its page has come in. */
    static void loaded(BaseActivity main) {
        Device.waitFor(() -> isLoaded(main));
    }

    /**
     * Loaded means three things at once: the screen is fCustomApplications, its list view exists,
     * and the pull-to-refresh view is not refreshing; the null check comes before the cast because
     * the view can be absent right after navigation.
     */
    static boolean isLoaded(BaseActivity main) {
        return Crm.screen(main) instanceof fCustomApplications
                && main.findViewById(R.id.lstview) != null && !((PullToRefreshListView) main.findViewById(R.id.lstview)).isRefreshing();
    }

    /** The list position of the document of that name, or -1. */
    static int position(BaseActivity main, String name) {
        ListView list = list(main);
        // Starts after the header rows because getItemAtPosition counts them, so the cast to a
        // form meets only document rows; with one header and two forms, positions 1 and 2 are
        // checked, and a miss returns -1.
        for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++)
            if (((ModelDocumentsOfApp.Form) list.getItemAtPosition(i)).name.equals(name)) return i;
        return -1;
    }

    static boolean listed(BaseActivity main, String name) {
        return position(main, name) >= 0;
    }

    static BaseActivity openForm(String user, String password) {
        BaseActivity main = openList(user, password);
        // The add button opens the empty form, which is ready once the info container exists.
        main.findViewById(R.id.fab).performClick();
        Device.waitFor(() -> main.findViewById(R.id.ll_Infos) != null);
        return main;
    }

    /** Taps the listed document of that name and waits for its detail. */
    static void open(BaseActivity main, String name) {
        loaded(main);
        clickRow(list(main), item -> ((ModelDocumentsOfApp.Form) item).name.equals(name));
        // The detail counts as shown once its info table exists and has at least one child row.
        Device.waitFor(() -> main.findViewById(R.id.tl_documentinfos) != null && ((ViewGroup) main.findViewById(R.id.tl_documentinfos)).getChildCount() > 0);
    }

    /** Saves the form, waits for the list and opens the document named subject. */
    static void saveAndOpen(BaseActivity main, String subject) {
        shadowOf(main).clickMenuItem(R.id.itemSave);
        // Waiting for isLoaded alone could pass on the list as it was before the save; also
        // requiring the subject to be listed waits for the refreshed page.
        Device.waitFor(() -> isLoaded(main) && listed(main, subject));
        open(main, subject);
    }

    static ListView list(Activity main) {
        return ((PullToRefreshListView) main.findViewById(R.id.lstview)).getRefreshableView();
    }

    /** Taps the first row of the list (header rows count in positions) whose item matches. */
    static void clickRow(ListView list, Predicate<Object> match) {
        for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
            // Null items are skipped before the predicate, so a match that casts its item never
            // sees null; the row id passed on comes from the adapter.
            if (list.getItemAtPosition(i) != null && match.test(list.getItemAtPosition(i))) {
                list.performItemClick(null, i, list.getItemIdAtPosition(i));
                return;
            }
        }
        // Fails at once when no row matches, rather than leaving a later wait to time out.
        throw new AssertionError("no such row");
    }

    @Test
    public void theEditorsValuesReachTheServer() {
        BaseActivity main = openForm("solo", "solo123");
        String subject = "Pump repair " + System.nanoTime();
        ((EditText) main.findViewById(3)).setText(subject);
        ((EditText) main.findViewById(101)).setText("Leaks at the valve");
        ((EditText) main.findViewById(102)).setText("12.5");
        // View 103 opens a date picker; DatePickerDialog months count from 0, so updateDate(2024,
        // 2, 5) is March 5, and the detail shows 2024-03-05.
        main.findViewById(103).performClick();
        ((DatePickerDialog) Crm.dialog()).updateDate(2024, 2, 5);
        Crm.press(DialogInterface.BUTTON_POSITIVE);
        // View 104 asks for a date and then a time: March 6 followed by updateTime(9, 5) gives
        // 2024-03-06 09:05 in the detail.
        main.findViewById(104).performClick();
        ((DatePickerDialog) Crm.dialog()).updateDate(2024, 2, 6);
        Crm.press(DialogInterface.BUTTON_POSITIVE);
        ((TimePickerDialog) Crm.dialog()).updateTime(9, 5);
        Crm.press(DialogInterface.BUTTON_POSITIVE);
        ((Spinner) main.findViewById(105)).setSelection(3);
        main.findViewById(122).performClick();
        // In the list dialog opened by view 122, item 1 is clicked and then confirmed with the
        // positive button.
        Crm.dialog().getListView().performItemClick(null, 1, 1);
        Crm.press(DialogInterface.BUTTON_POSITIVE);
        Crm.tapText(main, main.getString(R.string.customapp_browse_and_adddocuments));
        // Tapping the first row of the browse dialog's list fills a RecyclerView with documents;
        // that can take a server round trip, so the item count is waited for.
        clickRow(Device.find(Crm.dialog().getWindow().getDecorView(), ListView.class), item -> true);
        RecyclerView documents = Device.find(Crm.dialog().getWindow().getDecorView(), RecyclerView.class);
        Device.waitFor(() -> documents.getAdapter().getItemCount() > 1);
        // RecyclerView binds only rows near the visible range, so scrolling to the last item is
        // what lets the wanted title be found and tapped.
        documents.scrollToPosition(documents.getAdapter().getItemCount() - 1);
        Device.waitFor(() -> Crm.text(Crm.dialog().getWindow().getDecorView(), "Roof inspection") != null);
        Crm.tapText(Crm.dialog().getWindow().getDecorView(), "Roof inspection");

        saveAndOpen(main, subject);
        String shown = Device.texts(main.findViewById(R.id.tl_documentinfos));
        // Each expected value is searched for in the joined texts of the detail table, and the
        // failure message carries the whole text so it shows what was there.
        for (String value : new String[]{"Leaks at the valve", "12.5", "2024-03-05", "2024-03-06 09:05", "High", "Plumbing", "Roof inspection"})
            assertTrue(value + " in " + shown, shown.contains(value));
    }

    @Test
    public void aPhotoAndAScannedCodeReachTheServer() throws Exception {
        BaseActivity main = openForm("solo", "solo123");
        String subject = "Meter swap " + System.nanoTime();
        ((EditText) main.findViewById(3)).setText(subject);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The camera icon has no id of its own here; it is the second child of the first child of
        // the parent of field 106.
        View cameraIcon = ((ViewGroup) ((ViewGroup) main.findViewById(106).getParent()).getChildAt(0)).getChildAt(1);
        cameraIcon.performClick();
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        // The form hands the target file in EXTRA_OUTPUT; the test writes an 8 by 8 JPEG under
        // that last path segment in the cache subfolder, and it returns RESULT_OK with no data
        // because the photo is already in the file.
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File taken = new File(main.getExternalCacheDir(), "TeamGram/" + photo.getLastPathSegment());
        try (FileOutputStream out = new FileOutputStream(taken)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // A tag on field 106 is the sign that the photo was taken in; the scan starts only after
        // that.
        Device.waitFor(() -> main.findViewById(106).getTag() != null);
        // The scan button is found by its text within the field's grandparent; the result carries
        // the code under Barcode and the field id 113 under customFieldId.
        Crm.tapText((View) main.findViewById(113).getParent().getParent(), main.getString(R.string.scancode));
        Barcode code = new Barcode();
        code.displayValue = "SN-4711";
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), CommonStatusCodes.SUCCESS, new Intent().putExtra("Barcode", code).putExtra("customFieldId", 113));

        saveAndOpen(main, subject);
        String shown = Device.texts(main.findViewById(R.id.tl_documentinfos));
        // The detail must show both the photo's file name and the scanned value.
        assertTrue(shown, shown.contains(taken.getName()));
        assertTrue(shown, shown.contains("SN-4711"));
    }

    @Test
    public void aCodeSharedByTwoProductsPutsOneProductInTheField() {
        BaseActivity main = openForm("solo", "solo123");
        // Both products share one nanoTime-based SKU, so the scanned code matches two products.
        String sku = "TWIN-" + System.nanoTime();
        for (String model : new String[]{"Twin A", "Twin B"})
            Crm.post(main, "Products/Create", "Brand", "", "ProdModel", model, "Description", "", "Sku", sku, "Unit", "pc", "TagList", "");
        Crm.tapText((View) main.findViewById(110).getParent().getParent(), main.getString(R.string.scancode));
        Barcode code = new Barcode();
        code.displayValue = sku;
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), CommonStatusCodes.SUCCESS, new Intent().putExtra("Barcode", code).putExtra("customFieldId", 110));
        ContactsCompletionView products = main.findViewById(110);
        // Waits for the first token, then requires exactly one: a scan that matches two products
        // must still put a single product in the field.
        Device.waitFor(() -> !products.getObjects().isEmpty());
        assertEquals(1, products.getObjects().size());
    }

    @Test
    public void anEmptyRequiredFieldIsRefusedByTheForm() {
        BaseActivity main = openForm("solo", "solo123");
        ((EditText) main.findViewById(101)).setText("No subject given");
        // Field 3 is left empty before the save; idling the main looper runs any work posted to
        // the main thread before the error is read.
        shadowOf(main).clickMenuItem(R.id.itemSave);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.customapp_requiredfield), ((EditText) main.findViewById(3)).getError().toString());
        // The info container is still shown because the save was refused.
        assertTrue(main.findViewById(R.id.ll_Infos).isShown());
    }
}
