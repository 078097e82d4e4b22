package helpers;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import com.syvivik.R;
import com.google.android.material.tabs.TabLayout;
import fragments.fAttachmentsOfEntity;
import fragments.fNewsFeed;
import fragments.fTaskDetail;

public class TabHelpers {

    /**
     * Builds the header and tab strip for a task screen: colours and fills the priority and title views,
     * wires the picture and title to open the task detail, and sets up the info, notes and attachments tabs.
     */
    public static void setupTabsForTask(Activity thisactivity, View viewOfInflatedLayout, FragmentManager fm, Config config, String picturekeyid, int taskGetId, String taskGetName, int taskGetPriority, int taskActivityType, String jsonRelatedEntities, String jsonReadersIdToString, String jsonWritersIdToString, String selectedTabTag){
        RelativeLayout taskContainer = (RelativeLayout) viewOfInflatedLayout.findViewById(R.id.rl_containerTaskMain);
        taskContainer.setBackgroundColor(Color.parseColor("#2196f3"));

        // The activity type text gets a " - " suffix so the priority can follow it, for example
        // "Call - High".
        String sActivityType = CommonFunctions.getTaskActivityTypeText(thisactivity,taskActivityType) + " - ";
        TextView headerPriorityView = (TextView) viewOfInflatedLayout.findViewById(R.id.tv_headerPriority);
        // priority: 0 = low, 1 = medium, 2 = high
        if (taskGetPriority == 2) {
            headerPriorityView.setBackgroundColor(Color.parseColor("#c10000"));
            headerPriorityView.setText(sActivityType + thisactivity.getString(R.string.task_priority_high));
        } else if (taskGetPriority == 0) {
            headerPriorityView.setBackgroundColor(Color.parseColor("#b8b8b8"));
            headerPriorityView.setText(sActivityType + thisactivity.getString(R.string.task_priority_low));
        } else if (taskGetPriority == 1) {
            headerPriorityView.setBackgroundColor(Color.parseColor("#004aa9"));
            headerPriorityView.setText(sActivityType + thisactivity.getString(R.string.task_priority_medium));
        }

        TextView headerTaskView = (TextView) viewOfInflatedLayout.findViewById(R.id.tv_headerTask);
        headerTaskView.setText(taskGetName);
        // The view tag carries the task id for the click handler. The cast in onClick unboxes it
        // back to an int, so the tag must stay an Integer.
        headerTaskView.setTag(taskGetId);
        headerTaskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = (int) v.getTag();

                fTaskDetail fragment = new fTaskDetail();
                Bundle bundle = new Bundle();
                bundle.putInt("id", id);
                bundle.putString("selectedDomainOfId", config.SelectedDomain());
                fragment.setArguments(bundle);

                FragmentTransaction trans = fm.beginTransaction();
                // Only the header clicks register the fragment under the tag "task"; the info tab
                // at the bottom replaces it without a tag.
                trans.replace(R.id.content_frame, fragment,"task");
                // Each navigation goes on the back stack, so back returns to the screen that was
                // showing before.
                trans.addToBackStack(null);
                // The transaction commits even after the activity state is saved, so a click
                // landing at that point still navigates, but the change may be lost if the
                // activity is restored.
                trans.commitAllowingStateLoss();
            }
        });

        ImageView headerTaskPicture = (ImageView) viewOfInflatedLayout.findViewById(R.id.iv_pictureTask);
        headerTaskPicture.setTag(taskGetId);

        // go to task detail fragment
        headerTaskPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = (int) v.getTag();

                fTaskDetail fragment = new fTaskDetail();
                Bundle bundle = new Bundle();
                bundle.putInt("id", id);
                bundle.putString("selectedDomainOfId", config.SelectedDomain());
                fragment.setArguments(bundle);

                FragmentTransaction trans = fm.beginTransaction();
                trans.replace(R.id.content_frame, fragment,"task");
                trans.addToBackStack(null);
                trans.commitAllowingStateLoss();
            }
        });

        // picturekeyid must hold a decimal integer, which is used directly as a drawable resource
        // id. Any other text throws NumberFormatException here. The same string is passed on
        // unchanged to the notes and attachments fragments.
        headerTaskPicture.setBackgroundResource((int) Integer.valueOf(picturekeyid));

        final TabLayout tabLayoutTask = (TabLayout) viewOfInflatedLayout.findViewById(R.id.tabLayoutTask);
        tabLayoutTask.setVisibility(View.VISIBLE);
        tabLayoutTask.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayoutTask.setTabMode(TabLayout.MODE_FIXED);

        TabLayout.Tab tabInfo = tabLayoutTask.newTab();
        tabInfo.setText(R.string.info);
        tabInfo.setTag("info");
        // selectedTabTag must not be null, because equals is called on it. Only the tab whose tag
        // matches it is added as selected.
        tabLayoutTask.addTab(tabInfo, selectedTabTag.equals("info"));

        TabLayout.Tab tabNotes = tabLayoutTask.newTab();
        tabNotes.setText(R.string.notes);
        tabNotes.setTag("notes");
        tabLayoutTask.addTab(tabNotes, selectedTabTag.equals("notes"));

        // The attachments tab exists only with the "Files" visibility right. Without that right
        // only two tabs are shown, and a selectedTabTag of "attachments" selects nothing.
        if (CommonFunctions.hasSectionVisibilityRight(thisactivity, "Files")) {
            TabLayout.Tab tabAttachments = tabLayoutTask.newTab();
            tabAttachments.setText(R.string.nav_attachments);
            tabAttachments.setTag("attachments");
            tabLayoutTask.addTab(tabAttachments, selectedTabTag.equals("attachments"));
        }

        Handler handler = new Handler();
        Runnable r = new Runnable() {
            public void run() {
                int pos = tabLayoutTask.getSelectedTabPosition();
                tabLayoutTask.getTabAt(pos).select();
            }
        };
        // The runnable runs 100 ms later, after the listener below has been attached, so tab
        // selection can reach a listener that did not exist when the tabs were added. It reads the
        // current position rather than the tag, so it acts on whatever tab is selected at that
        // moment.
        handler.postDelayed(r, 100);

        // Attach this listener only after all tabs are added, so that adding a tab with
        // setSelected true opens no fragment during setup.
        tabLayoutTask.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(final TabLayout.Tab tab) {
                Log.d("TEAMGRAM", "TabHelpers - selected tab:" + tab.getTag());
                // These tags must match the ones set when the tabs were created ("info", "notes",
                // "attachments"). A tab with any other tag opens nothing.
                if (tab.getTag().equals("info")) {
                    fTaskDetail fragment = new fTaskDetail();
                    Bundle bundle = new Bundle();
                    bundle.putInt("id", taskGetId);
                    bundle.putString("selectedDomainOfId", config.SelectedDomain());
                    fragment.setArguments(bundle);
                    FragmentTransaction trans = fm.beginTransaction();
                    trans.replace(R.id.content_frame, fragment);
                    trans.addToBackStack(null);
                    trans.commitAllowingStateLoss();

                } else if (tab.getTag().equals("notes")) {
                    fNewsFeed fragment = new fNewsFeed();
                    Bundle bundle = new Bundle();
                    bundle.putString("selectedDomainOfId", config.SelectedDomain());
                    // The notes and attachments fragments get the same "nt_" keys describing the
                    // task, so they can rebuild this header themselves.
                    bundle.putInt("nt_entityId", taskGetId);
                    bundle.putString("nt_entityType", "Task");
                    bundle.putString("nt_Name", taskGetName);
                    bundle.putString("nt_ProfilePictureFileKey", picturekeyid);
                    bundle.putInt("nt_task_priority", taskGetPriority);
                    bundle.putInt("nt_task_activitytype", taskActivityType);
                    bundle.putString("nt_task_jsonRelatedEntities", jsonRelatedEntities);
                    bundle.putString("nt_jsonReadersIdToString", jsonReadersIdToString);
                    bundle.putString("nt_jsonWritersIdToString", jsonWritersIdToString);
                    fragment.setArguments(bundle);
                    FragmentTransaction trans = fm.beginTransaction();
                    trans.replace(R.id.content_frame, fragment);
                    trans.addToBackStack(null);
                    trans.commitAllowingStateLoss();
                } else if (tab.getTag().equals("attachments")) {
                    fAttachmentsOfEntity fragment = new fAttachmentsOfEntity();
                    Bundle bundle = new Bundle();
                    bundle.putString("selectedDomainOfId", config.SelectedDomain());
                    bundle.putInt("nt_entityId", taskGetId);
                    bundle.putString("nt_entityType", "Task");
                    bundle.putString("nt_Name", taskGetName);
                    bundle.putString("nt_ProfilePictureFileKey", picturekeyid);
                    bundle.putInt("nt_task_priority", taskGetPriority);
                    bundle.putInt("nt_task_activitytype", taskActivityType);
                    bundle.putString("nt_task_jsonRelatedEntities", jsonRelatedEntities);
                    bundle.putString("nt_jsonReadersIdToString", jsonReadersIdToString);
                    bundle.putString("nt_jsonWritersIdToString", jsonWritersIdToString);
                    fragment.setArguments(bundle);
                    FragmentTransaction trans = fm.beginTransaction();
                    trans.replace(R.id.content_frame, fragment);
                    trans.addToBackStack(null);
                    trans.commitAllowingStateLoss();
                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

}
