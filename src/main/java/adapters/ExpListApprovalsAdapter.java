/*
 * Backs a two-group expandable checklist: group 0 lists departments and group 1 lists users, both
 * taken from one ModelSecurityRights object. A child row is checked when its Id is in the matching
 * selection set, SelectionDepartmentsKeys or SelectionUsersKeys, and its tag holds that Id. Group
 * numbers, child view types and child ids all come straight from the positions, so the group
 * numbering must match across getChild, getChildView, getChildrenCount and getGroup.
 */
package adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.syvivik.R;

import helpers.Config;

import models.ModelSecurityRights;

public class ExpListApprovalsAdapter extends BaseExpandableListAdapter {

    private Activity context;
    private Config config;
    /**
     * The model is held by reference. Its lists and selection sets are read again each time a row
     * is drawn rather than copied.
     */
    private ModelSecurityRights results;

    public ExpListApprovalsAdapter(Activity activityContext, ModelSecurityRights results)
    {
        this.context = activityContext;
        this.results = results;

        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        this.config = new Config(preferences);
    }


    /**
     * Indexes the group's list directly, so childPosititon must be below the size reported by
     * getChildrenCount; any group other than 0 or 1 gives null.
     */
    public Object getChild(int groupPosition, int childPosititon) {

        switch (groupPosition) {
            case 0:
                return results.Departments.get(childPosititon);
            case 1:
                return results.Users.get(childPosititon);
        }
        return null;
    }

    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        LayoutInflater inflater = this.context.getLayoutInflater();

        if (convertView == null)
            convertView = inflater.inflate(R.layout.notepost_securityrights_child_item, parent, false);

        final ModelSecurityRights.BasicEntity currentchild;

        final CheckedTextView item = (CheckedTextView) convertView.findViewById(R.id.tv_header);

        switch (groupPosition) {
            case 0://Departments
                currentchild = (ModelSecurityRights.BasicEntity)getChild(groupPosition, childPosition);
                item.setText(currentchild.Name);
                item.setTag(currentchild.Id);

                // Both branches set the check because a recycled row still carries the state of
                // the entity it showed before. For example, department Id 7 in
                // SelectionDepartmentsKeys shows checked, and a reused row for Id 9, which is not
                // in the set, is cleared.
                if (results.SelectionDepartmentsKeys.contains(currentchild.Id)) {
                    item.setChecked(true);
                } else {
                    item.setChecked(false);
                }
                break;
            case 1://Users
                currentchild = (ModelSecurityRights.BasicEntity)getChild(groupPosition, childPosition);
                item.setText(currentchild.Name);
                item.setTag(currentchild.Id);
                if (results.SelectionUsersKeys.contains(currentchild.Id)) {
                    item.setChecked(true);
                } else {
                    item.setChecked(false);
                }
                break;
        }
        return convertView;
    }

    public int getChildrenCount(int groupPosition) {
        switch (groupPosition) {
            case 0:
                // A null list counts as an empty group, so its header is still drawn with nothing
                // beneath it.
                return (results.Departments != null) ? results.Departments.size() : 0;
            case 1:
                return (results.Users != null) ? results.Users.size() : 0;
        }
        return 0;
    }

    public boolean hasStableIds() {
        return true;
    }

    /**
     * Returns the localised header text for groups 0 and 1; getGroupView casts this result to
     * String.
     */
    public Object getGroup(int groupPosition) {
        switch (groupPosition) {
            case 0: return context.getString(R.string.securityrights_department);
            case 1: return context.getString(R.string.securityrights_user);
        }
        return 0;
    }

    public int getGroupCount() {
        return 2;
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        final String groupText = (String) getGroup(groupPosition);

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            //inflate the group layout
            convertView = inflater.inflate(R.layout.notepost_securityrights_group_item, null);
        }
        convertView.setTag(groupText);

        TextView item = (TextView) convertView.findViewById(R.id.tv_grouptitle);
        item.setTypeface(null, Typeface.BOLD);
        item.setText(groupText);

        return convertView;
    }

    public boolean isChildSelectable(int arg0, int arg1)
    {
        return true;
    }

    // one child view type per group
    public int getChildType(int groupPosition, int childPosition)
    {
        return groupPosition;
    }
    /**
     * Must cover every value getChildType can return; since that is the group position, here 0 and
     * 1, this equals the group count.
     */
    public int getChildTypeCount()
    {
        return 2;
    }



}
