package helpers;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import com.syvivik.R;
import com.google.android.material.tabs.TabLayout;
import fragments.fNewsFeed;
import fragments.fUsers;
import models.ModelSetupTabsForCustomAppDocument;

public class TabHelpers {
    /**
     * Sets the archive labels. Later checks only hide views, so the approval and
     * showAddRemoveArchive rules override the archived state.
     */
    private static void setupTabsForCustomAppDocument_ArchiveInit(boolean isArchived, TextView textviewCustomAppDocument, TextView textviewCustomAppDocumentArchived, TextView textviewCustomAppDocumentArchiveAdd, ModelSetupTabsForCustomAppDocument model, boolean showAddRemoveArchive) {
        if (isArchived) {
            textviewCustomAppDocumentArchived.setVisibility(View.VISIBLE);
            textviewCustomAppDocumentArchived.setText(model.activity.getString(R.string.customapp_archived));
            textviewCustomAppDocumentArchiveAdd.setText(model.activity.getString(R.string.customapp_archive_remove));
        } else {
            textviewCustomAppDocumentArchived.setVisibility(View.GONE);
            textviewCustomAppDocumentArchiveAdd.setText(model.activity.getString(R.string.customapp_archive_add));
        }
        // When the document is in approval and the user can approve, both archive views are hidden
        // even if it is archived.
        if (model.documentApplicationApproval && model.documentCanApprove) {
            textviewCustomAppDocumentArchiveAdd.setVisibility(View.GONE);
            textviewCustomAppDocumentArchived.setVisibility(View.GONE);
        }
        // Checked last so it hides the add/remove label whatever the earlier branches set.
        if(!showAddRemoveArchive) {
            textviewCustomAppDocumentArchiveAdd.setVisibility(View.GONE);
        }
    }
    public static void setupTabsForDepartment(final Activity layoutActivity, View viewDetail, final FragmentManager fragmentManager, final Config mConfig, final int nt_departmentId, final String nt_departmentName, final String nt_tag) {
        //main layout
        RelativeLayout relativeDepartments = (RelativeLayout) viewDetail.findViewById(R.id.rl_containerDepartmentMain);
        relativeDepartments.setBackgroundColor(Color.parseColor("#8bc24a"));

        //set title
        TextView tv_header = (TextView) viewDetail.findViewById(R.id.tv_headerDepartment);
        tv_header.setText(nt_departmentName);

        //set tabs
        final TabLayout tabLayout = (TabLayout) viewDetail.findViewById(R.id.tabLayoutDepartment);
        tabLayout.setVisibility(View.VISIBLE);
        // Scrollable mode keeps tabs at their natural width instead of stretching them.
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        TabLayout.Tab tab1 = tabLayout.newTab().setText(R.string.nav_users);
        tab1.setTag("users");
        boolean tab1Selected = false;
        // nt_tag must be non-null or this throws; a value other than "users" or "notes" preselects
        // neither tab.
        if(nt_tag.equals("users")) tab1Selected =  true;
        // Tabs are added before the listener is attached on line 78, so preselecting a tab here
        // does not load a fragment.
        tabLayout.addTab(tab1, tab1Selected);
        TabLayout.Tab tab2 = tabLayout.newTab().setText(R.string.notes);
        tab2.setTag("notes");
        boolean tab2Selected = false;
        if(nt_tag.equals("notes")) tab2Selected =  true;
        tabLayout.addTab(tab2, tab2Selected);

        //callback
        final TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Log.d("TEAMGRAM", "TabHelpers - selected tab:" + tab.getTag());
                // Tabs without a tag are ignored; the equals calls below need a non-null tag.
                if(tab.getTag()==null) return;
                if(tab.getTag().equals("notes")) {
                    setupTabsForDepartment_FragmentNewsfeed(fragmentManager, mConfig, nt_departmentId, nt_departmentName);
                } else if(tab.getTag().equals("users")) {
                    setupTabsForDepartment_FragmentUsers(fragmentManager, mConfig, nt_departmentId, nt_departmentName);
                }
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {}
            @Override
            public void onTabReselected(TabLayout.Tab tab) {}
        };
        // Only changes of selection load a fragment; tapping the current tab again does nothing.
        tabLayout.addOnTabSelectedListener(tabSelectedListener);
    }
    private static void setupTabsForDepartment_FragmentNewsfeed(FragmentManager fragmentManager, Config mConfig, int nt_departmentId, String nt_departmentName) {
        //add fragment newsfeed
        fNewsFeed fragment = new fNewsFeed();

        //fragment args
        Bundle args = new Bundle();
        // These keys are the names the fragment reads its arguments by, so both helpers must keep
        // them identical.
        args.putString("selectedDomainOfId", mConfig.SelectedDomain());
        args.putInt("nt_departmentId", nt_departmentId);
        args.putString("nt_departmentName", nt_departmentName);
        fragment.setArguments(args);

        //fragment transaction
        fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commitAllowingStateLoss();
    }
    private static void setupTabsForDepartment_FragmentUsers(FragmentManager fragmentManager, Config mConfig, int nt_departmentId, String nt_departmentName) {
        //add fragment users
        fUsers fragment = new fUsers();

        //fragment args
        Bundle args = new Bundle();
        args.putString("selectedDomainOfId", mConfig.SelectedDomain());
        args.putInt("nt_departmentId", nt_departmentId);
        args.putString("nt_departmentName", nt_departmentName);
        fragment.setArguments(args);

        //fragment transaction
        fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commitAllowingStateLoss();
    }
}
