package fragments;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.syvivik.MyApplication;
import com.syvivik.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.Device;

@RunWith(RobolectricTestRunner.class)
public class fContactEditTest {

    @BeforeClass
    public static void server() throws Exception {
        Device.server();
    }

    @Test
    public void editedPositionShowsInTheList() {
        Activity main = Device.signIn("demo", "demo123", 0);
        String name = "Edit" + System.nanoTime();
        Crm.post(main, "Contacts/Create", "name", name, "lastname", "Me", "position", "Clerk");
        MyApplication.navDrawer.setSelection(-102, true);
        Crm.longPress(main, name);
        Crm.choose(main.getString(R.string.change));
        Device.waitFor(() -> Crm.screen(main) instanceof fContactEdit && ((EditText) main.findViewById(R.id.et_name)).getText().toString().equals(name)
                && ((EditText) main.findViewById(R.id.et_position)).getText().toString().equals("Clerk"));
        ((EditText) main.findViewById(R.id.et_position)).setText("Head clerk");
        shadowOf(main).clickMenuItem(R.id.itemSave);
        Device.waitFor(() -> Crm.screen(main) instanceof fContacts);
        Crm.row(main, "Head clerk");
    }
}
