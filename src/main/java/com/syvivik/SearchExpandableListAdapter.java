/*
 * Turns one ModelSearchResults into an expandable list. Its twelve result lists and twelve found
 * totals go into parallel arrays indexed by group position, alongside GROUP_TITLES and
 * ENTITY_TYPES, and all four arrays must keep the same order. Group headers combine the title and
 * the total, and child rows take their text from fSearchLoadMore.rowText. Row clicks replace the
 * fragment in content_frame through the supplied FragmentManager and add it to the back stack, so
 * Back returns to these results.
 */
package com.syvivik;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import fragments.fCompanyDetail;
import fragments.fContactDetail;
import fragments.fSearchLoadMore;

import helpers.Config;

import java.util.List;

import models.ModelSearchResults;

/**
 * Search results in twelve fixed groups, in the order fSearchResults' click handling expects:
 * companies, contacts, notes, opportunities, products, tasks, orders, proposals, accounting
 * items, purchases, documents, leads. Each header shows the number found. Company and contact
 * rows open their detail screens here; the other rows are opened by fSearchResults. A group whose
 * number found exceeds its rows ends in a row that opens all of them in fSearchLoadMore.
 */
public class SearchExpandableListAdapter extends BaseExpandableListAdapter {

    private static final int[] GROUP_TITLES = {R.string.nav_companies, R.string.nav_contacts, R.string.notes, R.string.nav_opportunities,
            R.string.nav_products, R.string.nav_tasks, R.string.nav_orders, R.string.nav_proposals, R.string.nav_accounting,
            R.string.nav_purchases, R.string.customapp_documents, R.string.nav_leads};

    private final Context context;
    private final FragmentManager fragmentManager;
    /**
     * Entity type names passed to fSearchLoadMore and to rowText; index i belongs to group i.
     */
    private static final String[] ENTITY_TYPES = {"Companies", "Contacts", "Notes", "Opportunities", "Products",
            "Tasks", "Orders", "Proposals", "AccountingItems", "Purchases", "CustomApplicationForm", "Leads"};
    /**
     * A group's list may be null; getChildrenCount treats it as empty, and getChildView then shows
     * only the show-all row.
     */
    private final List<?>[] groups;
    /**
     * Totals from the results, which may exceed the rows in the matching list; they drive the
     * header counts, isEmpty and the extra show-all row.
     */
    private final int[] found;
    /**
     * query and scheme are only passed on to fSearchLoadMore from the show-all row.
     */
    private final String query, scheme;

    public SearchExpandableListAdapter(Context context, String scheme, ModelSearchResults results, FragmentManager fragmentManager) {
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.query = results.Query;
        this.scheme = scheme;
        groups = new List<?>[]{results.Companies, results.Contacts, results.Notes, results.Opportunities, results.Products,
                results.Tasks, results.Orders, results.Proposals, results.AccountingItems, results.Purchases,
                results.CustomAppDocuments, results.Leads};
        found = new int[]{results.CompaniesFound, results.ContactsFound, results.NotesFound, results.OpportunitiesFound,
                results.ProductsFound, results.TasksFound, results.OrdersFound, results.ProposalsFound,
                results.AccountingItemsFound, results.PurchasesFound, results.CustomAppDocumentsFound, results.LeadsFound};
    }

    @Override
    public int getGroupCount() {
        return groups.length;
    }

    /** Nothing found in any group: the list shows its empty view. */
    @Override
    public boolean isEmpty() {
        // Decides from the found totals, not from the list sizes.
        for (int n : found)
            if (n > 0)
                return false;
        return true;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Example: 5 rows sent and 12 found gives 6 children, the sixth being the show-all row; 5
        // sent and 5 found gives 5.
        int size = groups[groupPosition] == null ? 0 : groups[groupPosition].size();
        // A last row opens every result of the group when more were found than sent.
        return found[groupPosition] > size ? size + 1 : size;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return context.getString(GROUP_TITLES[groupPosition]);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Valid only for positions below the list size; getChildView handles the show-all position
        // before it calls this.
        return groups[groupPosition].get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // simple_expandable_list_item_1 is a single TextView, so the view is cast directly;
            // with a found total of 12, the header reads the title followed by " (12)".
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        }
        ((TextView) convertView).setText(getGroup(groupPosition) + " (" + found[groupPosition] + ")");
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        // The show-all row is the position one past the list, or position 0 when the list is null;
        // getChildrenCount only offers that position when found exceeds the rows.
        if (groups[groupPosition] == null || childPosition == groups[groupPosition].size()) {
            ((TextView) convertView).setText(context.getString(R.string.search_showall, found[groupPosition]));
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle args = new Bundle();
                    args.putString("query", query);
                    args.putString("scheme", scheme);
                    // The entity type at the same index tells fSearchLoadMore which kind of result
                    // to load.
                    args.putString("entityType", ENTITY_TYPES[groupPosition]);
                    Fragment fragment = new fSearchLoadMore();
                    fragment.setArguments(args);
                    // Replaces the results in content_frame and adds the change to the back stack,
                    // so Back returns to this list.
                    fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
                }
            });
            return convertView;
        }
        Object child = getChild(groupPosition, childPosition);
        ((TextView) convertView).setText(fSearchLoadMore.rowText(ENTITY_TYPES[groupPosition], child));

        // Rows are recycled across groups, so the click is set or removed on every bind.
        if (groupPosition < 2) {
            // Group 0 holds ModelSearchResults.Companies and group 1 holds
            // ModelSearchResults.Contacts; these casts depend on groups keeping that order.
            final int id = groupPosition == 0 ? ((ModelSearchResults.Companies) child).Id : ((ModelSearchResults.Contacts) child).Id;
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Fragment fragment = groupPosition == 0 ? new fCompanyDetail() : new fContactDetail();
                    Bundle args = new Bundle();
                    args.putInt("id", id);
                    // The detail fragment receives the domain that is selected at the moment the
                    // row is clicked.
                    args.putString("selectedDomainOfId", new Config(PreferenceManager.getDefaultSharedPreferences(context)).SelectedDomain());
                    fragment.setArguments(args);
                    fragmentManager.beginTransaction()
                            .replace(R.id.content_frame, fragment, groupPosition == 0 ? "companyDetail" : "contactDetail")
                            .addToBackStack(null)
                            .commit();
                }
            });
        } else {
            // Clearing the listener leaves the view clickable, so clickable is reset afterwards;
            // other groups' rows then pass their clicks to the list, where fSearchResults handles
            // them.
            convertView.setOnClickListener(null);
            convertView.setClickable(false);
        }
        return convertView;
    }
}
