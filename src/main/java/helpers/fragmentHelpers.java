package helpers;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.syvivik.R;

/**
 * Fragment navigation helpers.
 */
public class fragmentHelpers {

    /**
     * Shows fragment in the main content frame under tag without adding a back stack entry; with
     * clearBackStack the whole back stack is popped first.
     */
    public static void performNoBackStackTransaction(FragmentManager fragmentManager, String tag, Fragment fragment, boolean clearBackStack) {
        if (clearBackStack) {
            // A null name with INCLUSIVE pops every entry. The pop is queued ahead of the replace
            // below, so it runs first.
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        // Allowing state loss lets this run after onSaveInstanceState, but the change can then be
        // lost on restore.
        fragmentManager.beginTransaction().replace(R.id.content_frame, fragment, tag).commitAllowingStateLoss();
    }
}
