/*
 * Backs a three-group expandable checklist of security rights: group 0 is AllUsers, group 1
 * Departments and group 2 Users, all read from one shared ModelSecurityRights object. Each child
 * row shows an entity name and stores its Id as the tag. It is checked when that Id is in the
 * group's own set: SelectionAllUsersKeys, SelectionDepartmentsKeys or SelectionUsersKeys. The
 * group index drives getChild, getChildView, getChildrenCount, getGroup and getChildType, so a new
 * group must be added to each switch and to both counts. Most callbacks write a debug log line
 * naming the group and positions.
 */
package adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.syvivik.R;

import helpers.Config;

import models.ModelSecurityRights;

public class ExpListSecurityRightsAdapter extends BaseExpandableListAdapter {

    private Activity context;
    private Config config;
    /**
     * The model is held by reference; its lists and selection sets are read again on every call
     * rather than cached.
     */
    private ModelSecurityRights results;

    public ExpListSecurityRightsAdapter(Activity activityContext, ModelSecurityRights results)
    {
        this.context = activityContext;
        this.results = results;

        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        this.config = new Config(preferences);
    }


    /**
     * Indexes the group's list directly, so childPosititon must be below the size from
     * getChildrenCount; group numbers outside 0 to 2 give null.
     */
    public Object getChild(int groupPosition, int childPosititon) {

        switch (groupPosition) {
            case 0:
                Log.d("TEAMGRAM", "ExpListSecurityRightsAdapter getChild AllUsers - groupPosition:" + groupPosition + " - childPosition:" + childPosititon);
                return results.AllUsers.get(childPosititon);
            case 1:
                Log.d("TEAMGRAM", "ExpListSecurityRightsAdapter getChild Department - groupPosition:" + groupPosition + " - childPosition:" + childPosititon);
                return results.Departments.get(childPosititon);
            case 2:
                Log.d("TEAMGRAM", "ExpListSecurityRightsAdapter getChild User - groupPosition:" + groupPosition + " - childPosition:" + childPosititon);
                return results.Users.get(childPosititon);

        }
        return null;
    }

    /**
     * A child id is just the position within its group, so the same id appears in every group;
     * group ids likewise equal the group position.
     */
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        LayoutInflater inflater = this.context.getLayoutInflater();

        // Inflates only when nothing is recycled; because each group has its own child type, a
        // recycled row comes from the same group.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.notepost_securityrights_child_item, parent, false);

        final ModelSecurityRights.BasicEntity currentchild;

        final CheckedTextView item = (CheckedTextView) convertView.findViewById(R.id.tv_header);

        // All three cases fill the row the same way and differ only in which selection set they
        // consult. For example, a user with Id 12 shows checked under AllUsers when 12 is in
        // SelectionAllUsersKeys, whatever SelectionUsersKeys holds.
        switch (groupPosition) {
            case 0://AllUsers
                Log.d("TEAMGRAM", "ExpListSecurityRightsAdapter getChildView AllUsers - groupPosition:" + groupPosition + " - childPosition:" + childPosition);
                currentchild = (ModelSecurityRights.BasicEntity)getChild(groupPosition, childPosition);
                item.setText(currentchild.Name);
                item.setTag(currentchild.Id);
                // The check is set in both branches because a recycled row keeps the state of the
                // entity it showed last.
                if (results.SelectionAllUsersKeys.contains(currentchild.Id)) {
                    item.setChecked(true);
                } else {
                    item.setChecked(false);
                }
                break;
            case 1://Departments
                Log.d("TEAMGRAM", "ExpListSecurityRightsAdapter getChildView Department - groupPosition:" + groupPosition + " - childPosition:" + childPosition);
                currentchild = (ModelSecurityRights.BasicEntity)getChild(groupPosition, childPosition);
                item.setText(currentchild.Name);
                item.setTag(currentchild.Id);
                if (results.SelectionDepartmentsKeys.contains(currentchild.Id)) {
                    item.setChecked(true);
                } else {
                    item.setChecked(false);
                }
                break;
            case 2://Users
                Log.d("TEAMGRAM", "ExpListSecurityRightsAdapter getChildView User - groupPosition:" + groupPosition + " - childPosition:" + childPosition);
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

    /**
     * A null list is reported as an empty group, so the header is still drawn with no children.
     */
    public int getChildrenCount(int groupPosition) {
        switch (groupPosition) {
            case 0:
                Log.d("TEAMGRAM", "ExpListSecurityRightsAdapter getChildrenCount AllUsers - groupPosition:" + groupPosition);
                return (results.AllUsers != null) ? results.AllUsers.size() : 0;
            case 1:
                Log.d("TEAMGRAM", "ExpListSecurityRightsAdapter getChildrenCount Department - groupPosition:" + groupPosition);
                return (results.Departments != null) ? results.Departments.size() : 0;
            case 2:
                Log.d("TEAMGRAM", "ExpListSecurityRightsAdapter getChildrenCount User - groupPosition:" + groupPosition);
                return (results.Users != null) ? results.Users.size() : 0;
        }
        return 0;
    }

    public boolean hasStableIds() {
        return true;
    }

    /**
     * Returns the localised header text for the three groups; getGroupView casts the result to
     * String.
     */
    public Object getGroup(int groupPosition) {
        switch (groupPosition) {
            case 0:
                Log.d("TEAMGRAM", "ExpListSecurityRightsAdapter getGroup AllUsers - groupPosition:" + groupPosition);
                return context.getString(R.string.securityrights_allusers);
            case 1:
                Log.d("TEAMGRAM", "ExpListSecurityRightsAdapter getGroup Department - groupPosition:" + groupPosition);
                return context.getString(R.string.securityrights_department);
            case 2:
                Log.d("TEAMGRAM", "ExpListSecurityRightsAdapter getGroup User - groupPosition:" + groupPosition);
                return context.getString(R.string.securityrights_user);
        }
        return 0;
    }

    public int getGroupCount() {
        return 3;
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
        // The whole header view is tagged with its title text.
        convertView.setTag(groupText);

        TextView item = (TextView) convertView.findViewById(R.id.tv_grouptitle);
        item.setTypeface(null, Typeface.BOLD);
        item.setText(groupText);

        // This switch only logs which header was drawn and does not change the view.
        switch (groupPosition) {
            case 0:
                Log.d("TEAMGRAM", "ExpListSecurityRightsAdapter getGroupView AllUsers - groupPosition:" + groupPosition);
                break;
            case 1:
                Log.d("TEAMGRAM", "ExpListSecurityRightsAdapter getGroupView Department - groupPosition:" + groupPosition);
                break;
            case 2:
                Log.d("TEAMGRAM", "ExpListSecurityRightsAdapter getGroupView User - groupPosition:" + groupPosition);
                break;
        }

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
     * Must equal the number of values getChildType yields; since it returns the group position,
     * that is the group count, 3.
     */
    public int getChildTypeCount()
    {
        return 3;
    }



}
