package helpers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.recyclerview.widget.RecyclerView;

import com.syvivik.ContactsCompletionView;
import com.syvivik.MyApplication;
import com.syvivik.R;
import com.syvivik.RecyclerListAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.nostra13.universalimageloader.core.ImageLoader;

import controllers.cSearch;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import models.ModelBasicEntity;
import models.ModelCustomAppDocNames;
import models.ModelOwnIndividual;
import models.ModelQuickSearchResultsResult;
import models.ModelRelationChips;
import models.ModelResult;

import widgets.ClearableAutoCompleteTextView;

public class CustomFieldDataCreateHelper
{
    private static Boolean customAppDocmHaveMoreDataToLoad;
    private static TextView customappdoc_empty_view;
    private static RecyclerView customappdoc_mRecyclerView;
    private static Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();

    /**
     * Adapter for picking a custom application document in a dialog; picking one adds it as a chip
     * to the field identified by _customFieldId.
     */
    public static final class CustomApplicationDocNamesArrayAdapterExtension extends RecyclerListAdapter {
        private LinearLayout _ll_customFields;
        private Activity _activity;
        private Integer _customFieldId;
        private Dialog _alertDialogCustomAppDocs;
        private static final int TYPE_NONE = -1;
        private static final int TYPE_ITEM = 0;
        private static final int TYPE_FOOTER = 1;

        public CustomApplicationDocNamesArrayAdapterExtension(Activity context, List<ModelCustomAppDocNames.CustomAppDocNamesItem> values, LinearLayout p_ll_customFields, Integer p_customFieldId, Dialog alertDialogCustomAppDocs)
        {
            super(values);
            _activity = context;
            _ll_customFields = p_ll_customFields;
            _customFieldId = p_customFieldId;
            _alertDialogCustomAppDocs = alertDialogCustomAppDocs;

        }

       @Override
     public long getItemId(int position)
        {
            ModelCustomAppDocNames.CustomAppDocNamesItem data = null;
            // Footer and placeholder positions have no backing item, so they report id -1 instead
            // of indexing past the end of mDataList.
            if (getItemViewType(position) != TYPE_FOOTER && getItemViewType(position) != TYPE_NONE && mDataList != null && mDataList.size() > 0) {
                data = (ModelCustomAppDocNames.CustomAppDocNamesItem) mDataList.get(position);
                if (data != null) {
                    return data.id;
                }
            }
            return -1;
        }

        @Override
        public int getItemViewType(int position)
        {
            if (getList() == null)
                return TYPE_NONE;
            else if (getList().size() == 0)
                return 111;
            else if (position == getList().size() && customAppDocmHaveMoreDataToLoad)
                return TYPE_FOOTER;
            else if (position == getList().size())
                return TYPE_NONE;
            else return TYPE_ITEM;

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType)
        {
            // create a new view
            RecyclerView.ViewHolder holder;

            View itemview;
            if (viewType == TYPE_ITEM) {
                itemview = LayoutInflater.from(parent.getContext()).inflate(R.layout.customapplist_row, null);
                itemview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                holder = new ItemViewHolder(itemview);
            } else
            if (viewType == TYPE_FOOTER) {
                itemview = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_footer, null);
                itemview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                holder = new FooterViewHolder(itemview);
            } else
            if (viewType == TYPE_NONE) {
                // Placeholder and empty rows are bare views with no layout.
                itemview = new View((Activity) _activity);
                holder = new NoneViewHolder(itemview);
            } else
            if (viewType == 111) {
                itemview = new View((Activity) _activity);
                holder = new EmptyViewHolder(itemview);
            } else
                holder = null;
            return holder;

        }

        @Override
        protected RecyclerView.ViewHolder createNormalViewHolder(ViewGroup parent, int viewType)
        {
           return onCreateViewHolder(parent, viewType);
        }

        @Override
        protected void bindNormalViewHolder(RecyclerView.ViewHolder holder, final int position)
        {
            onBindViewHolder(holder, position);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            ItemViewHolder itemView;
            FooterViewHolder footerView;

            // Every bind first shows the list and hides the empty view; only the empty row
            // reverses this, so the empty state holds only while that row is bound.
            customappdoc_mRecyclerView.setVisibility(View.VISIBLE);
            customappdoc_empty_view.setVisibility(View.GONE);

            if (holder instanceof ItemViewHolder) {
                ModelCustomAppDocNames.CustomAppDocNamesItem itemData = (ModelCustomAppDocNames.CustomAppDocNamesItem) getList().get(position);
                itemView = (ItemViewHolder) holder;
                itemView.tv_header.setText(itemData.name);
                itemView.tv_header.setTag(itemData);
                ImageLoader.getInstance().displayImage("drawable://2131231110", itemView.iv_picture, MyApplication.getDisplayImageOptionsBigTimelineImage());


            }
            else if (holder instanceof NoneViewHolder) {
            } else if (holder instanceof EmptyViewHolder) {
                Log.d("TEAMGRAM", "fProposals - ArrayAdapterExtension - EmptyViewHolder - show emptyview, hide recyclerview");
                customappdoc_mRecyclerView.setVisibility(View.GONE);
                customappdoc_empty_view.setVisibility(View.VISIBLE);
            } else if (holder instanceof FooterViewHolder) {
                footerView = (FooterViewHolder) holder;
                footerView.progressBar.setIndeterminate(true);
                footerView.progressBar.show();
            }
        }

        class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
        {
            TextView tv_header;
            ImageView iv_picture;

            public ItemViewHolder(View itemView)
            {
                super(itemView);
                tv_header = (TextView) itemView.findViewById(R.id.tv_header);
                iv_picture = (ImageView) itemView.findViewById(R.id.iv_picture);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(final View v)
            {
                // The layout position is used to index getList() directly, so it assumes the list
                // has not changed since the last layout pass.
                int position = getLayoutPosition(); // gets item position
                ModelCustomAppDocNames.CustomAppDocNamesItem itemData = (ModelCustomAppDocNames.CustomAppDocNamesItem) getList().get(position);
                Log.d("TEAMGRAM", "fProposals RecyclerView.ViewHolder onCreateViewHolder onClick - :" + itemData.name + " - itemData.Id:" + itemData.id);
                ContactsCompletionView ev_ContactsCompletionView = (ContactsCompletionView) _ll_customFields.findViewById(_customFieldId);
                // The chosen document is added as a "related" chip to the view whose id is
                // _customFieldId inside _ll_customFields, then the picker dialog closes.
                ev_ContactsCompletionView.addObjectSync(new ModelRelationChips(false, "related", itemData.id, itemData.name, "", "CustomApplicationForm", ""));
                _alertDialogCustomAppDocs.dismiss();

            }
        }


        class FooterViewHolder extends RecyclerView.ViewHolder {
            public ContentLoadingProgressBar progressBar;

            public FooterViewHolder(View itemView) {
                super(itemView);
                progressBar = (ContentLoadingProgressBar) itemView.findViewById(R.id.progressbar);
            }
        }


        class EmptyViewHolder extends RecyclerView.ViewHolder {
            public EmptyViewHolder(View itemView) {
                super(itemView);
            }
        }

        class NoneViewHolder extends RecyclerView.ViewHolder {
            public NoneViewHolder(View itemView) {
                super(itemView);
            }
        }

    }


    /**
     * List adapter of users with a checkbox per row; the selection is kept as a JSON array of
     * ModelBasicEntity in the tag of tv_values, not in the adapter.
     */
    public final static class ArrayAdapterExtensionUsers extends ArrayAdapter<ModelOwnIndividual>
{
    private Context context;
    private TextView tv_values;

    private ArrayAdapterExtensionUsers(Context context, List<ModelOwnIndividual> values, TextView p_tv_values)
    {
        super(context, 0, values);
        this.context = context;
        tv_values = p_tv_values;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null)
            convertView = inflater.inflate(R.layout.userlist_row, parent, false);

        ModelOwnIndividual dataItem = getItem(position);

        final CheckBox chkbox = (CheckBox) convertView.findViewById(R.id.chkbox);
        final TextView tv_header = (TextView) convertView.findViewById(R.id.tv_header);
        tv_header.setText(dataItem.Name);
        tv_header.setTag(dataItem.Id);

       // A row is checked only when its Id appears in the JSON selection, so the checkbox state is
       // rebuilt on every getView and survives view recycling.
       Boolean found = false;
        ModelBasicEntity[] GroupsOfMember = null;
        if (tv_values.getTag() !=null)
        {

                GroupsOfMember = gson.fromJson(tv_values.getTag().toString(), ModelBasicEntity[].class);

        }

        if (GroupsOfMember !=null && GroupsOfMember.length > 0)
        {
            for (ModelBasicEntity g : GroupsOfMember)
            {
                // Ids are compared with ==; for boxed Integer ids this compares references, not
                // values.
                if (g.Id == dataItem.Id)
                {
                    found = true;
                    break;
                }
            }
        }
        tv_header.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the name toggles the box and then runs its click listener by hand,
                // because toggle() alone does not fire onClick.
                chkbox.toggle(); // toggle check box
                chkbox.callOnClick();

            }
        });
        chkbox.setChecked(found);
        chkbox.setTag(dataItem);

        chkbox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                ModelOwnIndividual data = (ModelOwnIndividual) v.getTag();
                CompoundButton buttonView = (CompoundButton) v;
                Log.d("TEAMGRAM", "CustomFieldDataCreateHelper - buttonView.isChecked:" + buttonView.isChecked() + " - data.Id:" + data.Id);
                // The selection is rebuilt from the tag on each click, so two adapters sharing
                // tv_values see each other's changes.
                List<ModelBasicEntity> list = new ArrayList<ModelBasicEntity>();
               ModelBasicEntity[] GroupsOfMember = null;
                if (tv_values.getTag() !=null)
                {
                    GroupsOfMember = gson.fromJson(tv_values.getTag().toString(), ModelBasicEntity[].class);
                }

                // Checking appends this user to the existing selection without checking for an
                // existing entry, so a repeat check can add a duplicate.
                if (buttonView.isChecked())
                {
                    if (GroupsOfMember !=null && GroupsOfMember.length > 0)
                    {
                        for (ModelBasicEntity g : GroupsOfMember)
                        {
                            list.add(g);
                            Log.d("TEAMGRAM", "CustomFieldDataCreateHelper - added to list - buttonView.isChecked:" + buttonView.isChecked() + " - data.Id:" + data.Id);
                        }
                    }

                    ModelBasicEntity g = new ModelBasicEntity();
                    g.Id = data.Id;
                    g.Name = data.Name;
                    g.Own = data.Own;
                    g.Controller = data.Controller;
                    list.add(g);
                }
                else {
                    if (GroupsOfMember !=null && GroupsOfMember.length > 0)
                    {
                        for (ModelBasicEntity g : GroupsOfMember)
                        {
                            if (g.Id != data.Id) {
                                list.add(g);
                                Log.d("TEAMGRAM", "CustomFieldDataCreateHelper - added to list - buttonView.isChecked:" +  buttonView.isChecked() + " - data.Id:" + data.Id);
                            }
                        }
                    }
                }
                Log.d("TEAMGRAM", "CustomFieldDataCreateHelper - buttonView.isChecked:" +  buttonView.isChecked() + " - data.Id:" + data.Id + " - listcontent:" + gson.toJson(list));
                // The tag always ends up holding a JSON array string, "[]" when nothing is
                // selected.
                tv_values.setTag(gson.toJson(list));
            }

        });

        return convertView;
    }

    /**
     * A single view type keeps recycled rows interchangeable, so every convertView can be reused
     * for any position.
     */
    @Override
    public int getViewTypeCount()
    {
        return 1;
    }

    @Override
    public int getItemViewType(int position)
    {
        return 0;
    }
}

/**
 * Background quick search for a single-value autocomplete field; the search filters passed to
 * cSearch.QuickGet depend on customFieldType.
 */
private static class AdapterUpdaterTask_single extends AsyncTask<Void, Void, ModelResult>
{
    private String tv_valuesText;
    private Integer customFieldType;
    private ArrayAdapter<ModelQuickSearchResultsResult> adapter;
    private ClearableAutoCompleteTextView tv_values;
    private WeakReference<Context> weakContext;
    private Context context;

    public AdapterUpdaterTask_single(Context context, ClearableAutoCompleteTextView p_tv_values, int p_customFieldType, ArrayAdapter<ModelQuickSearchResultsResult> p_adapter, String p_tv_valuesText)

    {
        this.tv_values = p_tv_values;
        this.tv_valuesText = p_tv_valuesText;
        this.customFieldType = p_customFieldType;
        this.adapter = p_adapter;
        this.context = context;

        // The strong context is used for the network call; the weak copy is checked after the call
        // so results are not applied once the context has been collected.
        weakContext = new WeakReference<Context>(context);
    }

    @Override

    protected ModelResult doInBackground(Void... params)
    {
        ModelResult result = null;
        if (customFieldType == 7) {
            result = cSearch.QuickGet(context, tv_valuesText, false, true, false, false, false, false, false, false, false, false, false);
        } else if (customFieldType == 8) {
            result = cSearch.QuickGet(context, tv_valuesText, true, false, false, false, false, false, false, false, false, false, false);
        } else if (customFieldType == 10) {
            result = cSearch.QuickGet(context, tv_valuesText, false, false, false, false, false, true, false, false, false, false, false);
        } else if (customFieldType == 11) {
            result = cSearch.QuickGet(context, tv_valuesText, false, false, false, true, false, false, false, false, false, false, false);
        } else if (customFieldType == 12) {
            result = cSearch.QuickGet(context, tv_valuesText, true, true, false, false, false, false, false, false, false, false, false);
        } else if (customFieldType == 15) {
            result = cSearch.QuickGet(context, tv_valuesText, false, false, false, false, false, false, true, false, false, false, false);
        }

        return result;

    }

    @Override
    protected void onPostExecute(ModelResult result)
    {
        if (result == null) {
            Log.e("TEAMGRAM", "CustomFieldDataCreateHelper AdapterUpdaterTask onPostExecute - result is null!!!!!");
            return;
        }

        Log.d("TEAMGRAM", "CustomFieldDataCreateHelper AdapterUpdaterTask onPostExecute - result.httpCode: " + result.httpCode);
        // Only HTTP 200 updates the dropdown; any other code leaves the adapter and listeners as
        // they were.
        if (result.httpCode == 200) {

            int size = result.quickSearchResults.QuickResults.size();
            Crashlytics.log("D", "TEAMGRAM", "CustomFieldDataCreateHelper AdapterUpdaterTask onPostExecute - size: " + size);

            Context context = weakContext.get();
            if (context == null)
            {
                Crashlytics.log("E", "TEAMGRAM", "CustomFieldDataCreateHelper AdapterUpdaterTask onPostExecute - context == null, do nothing, return");
                return;
            }
            // When matches exist, the adapter is replaced with them and an "add new" entry for the
            // typed text is appended.
            if (size > 0) {
                adapter.clear();
                for (ModelQuickSearchResultsResult res : result.quickSearchResults.QuickResults) {
                    adapter.add(res);
                    Log.d("TEAMGRAM", "CustomFieldDataCreateHelper AdapterUpdaterTask onPostExecute - res.name: " + res.name);
                }
                if (customFieldType == 7) {
                    ModelQuickSearchResultsResult data = new ModelQuickSearchResultsResult();
                    // An "add new" entry carries the typed text in _inputtext. Its id marks which
                    // kind of record to create: 0 is used for company, contact or product, -1 for
                    // the contact entry of type 12, and -2 for opportunity.
                    data.id = 0;
                    data.name = context.getString(R.string.company_addnew) + " " + tv_valuesText;
                    data._inputtext = tv_valuesText;
                    adapter.add(data);
                } else if (customFieldType == 8) {
                    ModelQuickSearchResultsResult data = new ModelQuickSearchResultsResult();
                    data.id = 0;
                    data.name = context.getString(R.string.contact_addnew) + " " + tv_valuesText;
                    data._inputtext = tv_valuesText;
                    adapter.add(data);
                } else if (customFieldType == 10) {
                    ModelQuickSearchResultsResult data = new ModelQuickSearchResultsResult();
                    data.id = 0;
                    data.name = context.getString(R.string.product_addnew) + " " + tv_valuesText;
                    data._inputtext = tv_valuesText;
                    adapter.add(data);
                } else if (customFieldType == 12) {
                    ModelQuickSearchResultsResult data = new ModelQuickSearchResultsResult();
                    data.id = -1;
                    data.name = context.getString(R.string.contact_addnew) + " " + tv_valuesText;
                    data._inputtext = tv_valuesText;
                    adapter.add(data);
                    ModelQuickSearchResultsResult data2 = new ModelQuickSearchResultsResult();
                    data2.id = 0;
                    data2.name = context.getString(R.string.company_addnew) + " " + tv_valuesText;
                    data2._inputtext = tv_valuesText;
                    adapter.add(data2);
                } else if (customFieldType == 11) {
                    ModelQuickSearchResultsResult data = new ModelQuickSearchResultsResult();
                    data.id = -2;
                    data.name = context.getString(R.string.opportunity_addnew) + " " + tv_valuesText;
                    data._inputtext = tv_valuesText;
                    adapter.add(data);
                }

            } else {
                // With no matches the tag is cleared so no earlier selection remains attached to
                // the text.
                tv_values.setTag("");
                // Type 15 has no create entry: with no matches its adapter is left unchanged,
                // still holding the previous results.
                if (customFieldType == 7) {
                    adapter.clear();
                    ModelQuickSearchResultsResult data = new ModelQuickSearchResultsResult();
                    data.id = 0;
                    data.name = context.getString(R.string.company_addnew) + " " + tv_valuesText;
                    data._inputtext = tv_valuesText;
                    adapter.add(data);
                } else if (customFieldType == 8) {
                    adapter.clear();
                    ModelQuickSearchResultsResult data = new ModelQuickSearchResultsResult();
                    data.id = 0;
                    data.name = context.getString(R.string.contact_addnew) + " " + tv_valuesText;
                    data._inputtext = tv_valuesText;
                    adapter.add(data);
                } else if (customFieldType == 10) {
                    adapter.clear();
                    ModelQuickSearchResultsResult data = new ModelQuickSearchResultsResult();
                    data.id = 0;
                    data.name = context.getString(R.string.product_addnew) + " " + tv_valuesText;
                    data._inputtext = tv_valuesText;
                    adapter.add(data);
                } else if (customFieldType == 11) {
                    adapter.clear();
                    ModelQuickSearchResultsResult data = new ModelQuickSearchResultsResult();
                    data.id = -2;
                    data.name = context.getString(R.string.opportunity_addnew) + " " + tv_valuesText;
                    data._inputtext = tv_valuesText;
                    adapter.add(data);
                } else if (customFieldType == 12) {
                    adapter.clear();
                    ModelQuickSearchResultsResult data = new ModelQuickSearchResultsResult();
                    data.id = -1;
                    data.name = context.getString(R.string.contact_addnew) + " " + tv_valuesText;
                    data._inputtext = tv_valuesText;
                    adapter.add(data);
                    ModelQuickSearchResultsResult data2 = new ModelQuickSearchResultsResult();
                    data2.id = 0;
                    data2.name = context.getString(R.string.company_addnew) + " " + tv_valuesText;
                    data2._inputtext = tv_valuesText;
                    adapter.add(data2);
                }

            }
            // The focus listener is installed after the results arrive, so refocusing the field
            // reopens the dropdown with the latest list.
            adapter.notifyDataSetChanged();
            tv_values.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        tv_values.showDropDown();
                    }
                }
            });
        }

    }

}
}
