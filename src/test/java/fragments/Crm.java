package fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.syvivik.R;

import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import helpers.Config;
import helpers.http.NameValuePair;
import helpers.http.WebRequest;
import start.Device;

/** The tests' shared helpers: records set up through the server's API, what the screen shows, taps on it and its dialogs. */
public final class Crm {

    /** Posts the fields to the signed-in user's domain (path after the domain). */
    public static void post(Activity activity, String path, String... fields) {
        Config config = new Config(PreferenceManager.getDefaultSharedPreferences(activity));
        List<NameValuePair> pairs = new ArrayList<>();
        // Fields come as name, value pairs; an odd count throws ArrayIndexOutOfBoundsException on
        // the last name.
        for (int i = 0; i < fields.length; i += 2) pairs.add(new NameValuePair(fields[i], fields[i + 1]));
        // Domain and credentials come from the app's stored preferences, so the request acts as
        // whoever is signed in on this activity.
        new WebRequest("https://api.crmhub.example/" + config.SelectedDomain() + "/" + path, WebRequest.PostType.POST, config.Username(), config.Password(), pairs).Get2();
    }

    public static Fragment screen(Activity activity) {
        // The current screen is whatever fragment sits in content_frame, or null if none does.
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    public static String seen(Activity activity) {
        return Device.texts(activity.findViewById(android.R.id.content));
    }

    /** The list row that shows the text, scrolled into view (waits until it is listed). */
    public static View row(Activity activity, String text) {
        // One-element array, because a local captured by the lambda must be effectively final, and
        // the found row still has to come back out.
        View[] row = {null};
        Device.waitFor(() -> (row[0] = find(activity, text)) != null);
        return row[0];
    }

    /** True if the screen's list has no row that shows the text. */
    public static boolean unlisted(Activity activity, String text) {
        return find(activity, text) == null;
    }

    /**
     * Looks for a ListView first and falls back to a RecyclerView; with neither, the count line
     * throws NullPointerException.
     */
    static View find(Activity activity, String text) {
        ViewGroup list = Device.find(screen(activity).getView(), ListView.class);
        if (list == null) list = Device.find(screen(activity).getView(), RecyclerView.class);
        int count = list instanceof ListView ? ((ListView) list).getCount() : ((RecyclerView) list).getAdapter().getItemCount();
        for (int position = 0; position < count; position++) {
            // Each position is scrolled to first, because only rows on screen exist as child
            // views; a row far down is found only after scrolling to it.
            if (list instanceof ListView) ((ListView) list).setSelection(position);
            else ((RecyclerView) list).scrollToPosition(position);
            Device.waitFor(() -> true);
            // Every visible child is checked, not only the one at position, since the text may sit
            // in any row now shown.
            for (int i = 0; i < list.getChildCount(); i++)
                if (Device.texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        return null;
    }

    /** Taps the list row that shows the text. */
    public static void tap(Activity activity, String text) {
        View row = row(activity, text);
        // ListView rows go through performItemClick so the list's item listener fires; any other
        // row is clicked directly.
        if (row.getParent() instanceof ListView) {
            ListView list = (ListView) row.getParent();
            int position = list.getPositionForView(row);
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        } else {
            row.performClick();
        }
    }

    /** Selects the tab with that tag on the screen. */
    public static void tab(Activity activity, String tag) {
        TabLayout tabs = Device.find(screen(activity).getView(), TabLayout.class);
        // Every tab whose tag matches is selected; with no match nothing changes and no error is
        // raised.
        for (int i = 0; i < tabs.getTabCount(); i++)
            if (tag.equals(tabs.getTabAt(i).getTag())) tabs.getTabAt(i).select();
        Device.waitFor(() -> true);
    }

    /** Sends a mail from the detail screen's send-mail link. */
    public static void sendMail(Activity activity, String subject) {
        Device.waitFor(() -> activity.findViewById(R.id.tv_sendmail).isShown());
        activity.findViewById(R.id.tv_sendmail).performClick();
        // The mail form is taken from the latest dialog, so the click above must already have
        // opened it.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((TextView) dialog.findViewById(R.id.et_tomail)).setText("someone@mail.example");
        ((TextView) dialog.findViewById(R.id.et_subject)).setText(subject);
        ((TextView) dialog.findViewById(R.id.et_body)).setText("Hello");
        press(AlertDialog.BUTTON_POSITIVE);
    }

    /** Picks the filter (by its id) from the Filter menu of the screen. */
    public static void filter(Activity activity, int id) {
        shadowOf(activity).clickMenuItem(R.id.itemFilter);
        shadowOf(activity).clickMenuItem(id);
    }

    /** Long-presses the list row that shows the text (its context menu opens). */
    public static void longPress(Activity activity, String text) {
        row(activity, text).performLongClick();
    }

    /** Picks the entry with that title in the list dialog or context menu now showing. */
    public static void choose(String title) {
        ListView list = dialog().getListView();
        // Entries match on the toString() text of each adapter item.
        for (int i = 0; i < list.getCount(); i++)
            if (String.valueOf(list.getAdapter().getItem(i)).equals(title)) list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
    }

    /** Presses the button (DialogInterface.BUTTON_...) of the dialog now showing. */
    public static void press(int button) {
        dialog().getButton(button).performClick();
        Device.waitFor(() -> true);
    }

    /** The text of the snackbar now shown, or "". */
    public static String snackbar(Activity activity) {
        // The snackbar text view exists only while a snackbar is shown; "" stands for none.
        TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? "" : text.getText().toString();
    }

    /** Waits until the screen shows the text. */
    public static void see(Activity activity, String text) {
        Device.waitFor(() -> seen(activity).contains(text));
    }

    /** The shown text view under view whose text holds text, or null. */
    public static TextView text(View view, String text) {
        // Views that are not visible are skipped together with everything under them, so hidden
        // text is never returned.
        if (view.getVisibility() != View.VISIBLE) return null;
        // Matching is by substring and the walk is depth-first, so the first match in child order
        // wins.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return (TextView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = text(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Taps what shows the text anywhere on the screen (the row or button holding it); tap taps a list row. */
    public static void tapText(Activity activity, String text) {
        tapText(activity.findViewById(android.R.id.content), text);
    }

    /** Taps what shows the text under root, such as a dialog's window (the row or button holding it). */
    public static void tapText(View root, String text) {
        // Climbs from the text to its first clickable ancestor, so a label inside a row or button
        // taps that row or button; no match throws NullPointerException.
        View view = text(root, text);
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
        Device.waitFor(() -> true);
    }

    /** The dialog now showing. */
    public static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps the detail screen's PDF row (storage permission granted) and returns the text of the PDF the viewer opens. */
    public static String pdf(Activity activity) throws IOException {
        // Granted before the tap; the file is later read from the external cache directory.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.tv_getpdf).performClick();
        return viewed(activity, "application/pdf");
    }

    /** Waits for the viewer the app opens, checks the type it is given and returns the text of the downloaded file it shows. */
    public static String viewed(Activity activity, String type) throws IOException {
        // peek leaves the intent queued, and the next line takes it, so only one started activity
        // is checked.
        Device.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(type, viewer.getType());
        // The file is found by the last path segment of the viewer's URI and decoded as US-ASCII,
        // so only ASCII text compares equal; other bytes become replacement characters.
        return new String(Files.readAllBytes(new File(activity.getExternalCacheDir(), "TeamGram/" + viewer.getData().getLastPathSegment()).toPath()), StandardCharsets.US_ASCII);
    }
}
