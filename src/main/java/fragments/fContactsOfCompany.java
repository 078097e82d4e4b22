/*
 * Shows a paged, pull-to-refresh list of the contacts that belong to one entity, which is given to
 * it through the fragment arguments. onAttach stores the activity and builds the task listener,
 * onCreateView reads the arguments and builds the list, adapter and floating button, and
 * onActivityCreated starts the first load through RunTask. Later loads come either from
 * pull-to-refresh, which restarts at page 1, or from the load-more listener, which continues at
 * the stored page while more data remains. The task listener writes back page, mHaveMoreDataToLoad
 * and the last model, then shows the floating button. That button opens a contact creation screen
 * with the same entity context. Each row links the contact name and company to their detail
 * screens and shows the contact's first phone and first email.
 */
package fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import asynctasks.TaskContactsOfCompanyGet;

import com.syvivik.MyApplication;
import com.syvivik.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mikepenz.materialdrawer.view.BezelImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.shamanland.fab.FloatingActionButton;

import helpers.CommonFunctions;
import helpers.Config;
import helpers.Linkifiers;
import helpers.TabHelpers;

import java.util.ArrayList;
import java.util.List;

import models.ModelContactsOfCompany;

/**
 * The fragment is its own pull-to-refresh listener, so a pull on the list always reloads from page
 * one.
 */
public class fContactsOfCompany extends BaseFragment implements PullToRefreshBase.OnRefreshListener<ListView> {

    /**
     * Set to true when the view is built and replaced by each task result; it gates load-more and
     * is returned to the list as its answer.
     */
    public boolean mHaveMoreDataToLoad;

    private PullToRefreshListView fList;
    private FloatingActionButton fab;
    /**
     * Created in onAttach and handed to every task that RunTask starts.
     */
    public TaskContactsOfCompanyGet.AsyncListenerContactsOfCompany asyncListenerContactsOfCompany;
    /**
     * Holds the model from the most recent completed load and stays null until onComplete runs;
     * the floating button reads its CustomFields.
     */
    private ModelContactsOfCompany modelContacts;
    private ArrayAdapterExtension adapter;
    /**
     * Each RunTask call replaces this, so only the most recently started task is reachable for
     * cancelling in onDetach.
     */
    private TaskContactsOfCompanyGet factory;
    /**
     * Page passed to the next task; reset to 1 on a full refresh and otherwise taken from the last
     * onComplete.
     */
    public int page;
    private String selectedDomainOfId;
    private Activity activity;

    /**
     * Copied from the arguments in onCreateView and forwarded unchanged to the tab helper and to
     * the contact creation fragment.
     */
    private Integer nt_entityId;
    private String nt_entityType;
    private String nt_Name;
    private String nt_ProfilePictureFileKey;
    private Boolean nt_company_notavaliable = false;
    private Boolean nt_company_isFavorite = false;
    private String nt_company_tradingName;
    private String nt_jsonReadersIdToString;
    private String nt_jsonWritersIdToString;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("TEAMGRAM", "fContactsOfCompany onCreate fired");
        super.onCreate(savedInstanceState);
        // The fragment instance is kept across configuration changes, but onCreateView still
        // rebuilds the adapter and resets page to 1 whenever the view is recreated.
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("TEAMGRAM", "fContactsOfCompany onStart fired");
    }

    @Override
    public void onResume() {
        Log.d("TEAMGRAM", "fContactsOfCompany onResume fired");
        super.onResume();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d("TEAMGRAM", "fContactsOfCompany onActivityCreated fired");
        super.onActivityCreated(savedInstanceState);
        // fList is assigned in onCreateView, which runs before this callback, so it is already set
        // here.
        fList.getLoadingLayoutProxy().setRefreshingLabel(getString(R.string.pull_to_refresh_from_bottom_refreshing_label));
        fList.getLoadingLayoutProxy().setReleaseLabel(getString(R.string.pull_to_refresh_from_bottom_release_label));
        fList.getLoadingLayoutProxy().setPullLabel(getString(R.string.pull_to_refresh_from_bottom_pull_label));
        fList.setShowIndicator(false);
        // Marking the list as refreshing before the first load makes onLoadMore, which checks
        // isRefreshing, skip starting a second task in parallel.
        fList.setRefreshing(true);
        RunTask(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.d("TEAMGRAM", "fContactsOfCompany onSaveInstanceState fired");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onAttach(Activity pActivity) {
        Log.d("TEAMGRAM", "fContactsOfCompany onAttach fired");
        super.onAttach(pActivity);

        // Kept because onCreateView and the row adapter need a context before getActivity is
        // relied on elsewhere.
        activity = pActivity;
        // Runs when a task reports back; it records the returned page and flag, keeps the model
        // for the floating button, and makes the button visible once a load has completed.
        asyncListenerContactsOfCompany = new TaskContactsOfCompanyGet.AsyncListenerContactsOfCompany() {
            @Override
            public void onComplete(int _page, Boolean _mHaveMoreDataToLoad, int _contactsOfCompanyCountTotalCount,ModelContactsOfCompany contactsOfCompany) {
                Log.d("TEAMGRAM", "fContactsOfCompany asyncListenerContactsOfCompany onComplete - _page:" + _page
                        + " - _mHaveMoreDataToLoad:" + _mHaveMoreDataToLoad
                        + " - _contactsOfCompanyCountTotalCount:" + _contactsOfCompanyCountTotalCount);

                page = _page;
                mHaveMoreDataToLoad = _mHaveMoreDataToLoad;
                modelContacts = contactsOfCompany;
                fab.setVisibility(View.VISIBLE);
            }
        };
    }

    @Override
    public void onDetach() {
        Log.d("TEAMGRAM", "fContactsOfCompany onDetach fired");
        super.onDetach();
        // Nothing is cancelled when no task was ever started, because factory is then still null.
        if (factory != null) {
            Log.d("TEAMGRAM", "fContactsOfCompany onDetach - task cancel initiated.");
            factory.cancel(true);
        }
    }

    @Override
    public void onPause() {
        Log.d("TEAMGRAM", "fContactsOfCompany onPause fired");
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // config and currentSelectedDomain live in BaseFragment; config is rebuilt from the
        // default preferences each time the view is created.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        config = new Config(preferences);
        currentSelectedDomain = config.SelectedDomain();

        Log.d("TEAMGRAM", "fContactsOfCompany onCreateView fired - savedInstanceState:" + savedInstanceState + " - config.SelectedDomain:" + config.SelectedDomain());
        View view = inflater.inflate(R.layout.contacts_of_company, container, false);

        Bundle b = getArguments();

        // Defaults used when there are no arguments: an id of 0 skips the header and tab setup,
        // and 0 is passed to the task.
        nt_entityId = 0;
        nt_entityType = "";
        nt_Name = "";
        nt_ProfilePictureFileKey = "";

        if (b != null)
        {
            // If the arguments carry another domain, it is saved so later config.SelectedDomain
            // calls use it. currentSelectedDomain was read earlier, so with a stored domain "a"
            // and an argument "b" the analytics action stays "a" while the links pass "b".
            selectedDomainOfId = CommonFunctions.getBundleString(b, "selectedDomainOfId", "selectedDomainOfId", "");
            if (!selectedDomainOfId.equals(config.SelectedDomain())) {
                Log.d("TEAMGRAM", "fContactsOfCompany onCreateView - selectedDomainOfId: "+ selectedDomainOfId + " != currentDomain: "+ config.SelectedDomain() + " changing domain");
                config.SaveSelectedDomain(selectedDomainOfId);
            }
            nt_entityId = b.getInt("nt_entityId", 0);
            // These reads have no default, so a missing key leaves the field null, unlike the
            // trading name and id strings below, which fall back to "".
            nt_Name = b.getString("nt_Name");
            nt_entityType = b.getString("nt_entityType");
            nt_ProfilePictureFileKey = b.getString("nt_ProfilePictureFileKey");
            nt_company_notavaliable = b.getBoolean("nt_company_notavaliable", false);
            nt_company_isFavorite = b.getBoolean("nt_company_isFavorite", false);
            nt_company_tradingName = b.getString("nt_company_tradingName", "");
            nt_jsonReadersIdToString = b.getString("nt_jsonReadersIdToString", "");
            nt_jsonWritersIdToString = b.getString("nt_jsonWritersIdToString", "");

            // The name is parsed as HTML so any markup or entities in it are rendered in the
            // title.
            activity.setTitle(Html.fromHtml(nt_Name));

            Log.d("TEAMGRAM", "fContactsOfCompany onCreateView bundle: entityId:" + nt_entityId);
        }

        // Each new view starts again at page 1 with more data assumed available.
        page = 1;
        fList = (PullToRefreshListView) view.findViewById(R.id.lstview);
        mHaveMoreDataToLoad = true;

        // The adapter starts over an empty list; the task receives this adapter and the list so it
        // can fill them.
        adapter = new ArrayAdapterExtension(getActivity().getApplicationContext(), new ArrayList<ModelContactsOfCompany.Contacts>());
        fList.setAdapter(adapter);
        fList.setOnLoadMoreListener(loadMoreListener);
        fList.setOnRefreshListener(this);

        //Set up Icons / Tabs
        if(nt_entityId > 0) {

            RelativeLayout includeCompanyHeader = (RelativeLayout) view.findViewById(R.id.include_company_header);
            RelativeLayout includeOpportunityHeader = (RelativeLayout) view.findViewById(R.id.include_opportunity_header);

            // Only the "Company" entity type shows the company header and sets up tabs, with
            // "contacts" as the last argument; other types leave both headers as the layout
            // defines them.
            if (nt_entityType.equals("Company")) {

                includeCompanyHeader.setVisibility(View.VISIBLE);
                includeOpportunityHeader.setVisibility(View.GONE);

                TabHelpers.setupTabsForCompany(activity, view, getFragmentManager(), config, nt_ProfilePictureFileKey, nt_entityId, nt_Name, nt_company_tradingName, nt_company_notavaliable, nt_company_isFavorite, nt_jsonReadersIdToString, nt_jsonWritersIdToString, "contacts");
            }
        }

        fab = (FloatingActionButton) view.findViewById(R.id.fab);
        fab.setSize(0);
        fab.setColor(Color.parseColor("#8bc24a"));
        fab.initBackground();
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Log.d("TEAMGRAM", "fContacts fab onClick fired.");

                // Dates inside the custom fields are written with this pattern, which has no time
                // zone part.
                Gson gson = new GsonBuilder()
                        .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                        .create();

                fContactCreate newFragment = new fContactCreate();
                Bundle b = new Bundle();

                // The custom fields key is added only when a load has completed and returned
                // non-null CustomFields; otherwise the new screen receives no such key.
                if(modelContacts != null) {
                    if(modelContacts.CustomFields != null) {
                        String _jsonContactCustomFields = gson.toJson(modelContacts.CustomFields);
                        b.putString("jsonContactCustomFields", _jsonContactCustomFields);
                    }
                }

                // The same entity values are forwarded so the creation screen can rebuild the
                // header and tabs for this entity.
                b.putInt("nt_entityId", nt_entityId);
                b.putString("nt_Name", nt_Name);
                b.putString("nt_entityType", nt_entityType);
                b.putString("nt_ProfilePictureFileKey", nt_ProfilePictureFileKey);
                b.putBoolean("nt_company_notavaliable", nt_company_notavaliable);
                b.putBoolean("nt_company_isFavorite", nt_company_isFavorite);
                b.putString("nt_company_tradingName", nt_company_tradingName);
                b.putString("nt_jsonReadersIdToString", nt_jsonReadersIdToString);
                b.putString("nt_jsonWritersIdToString", nt_jsonWritersIdToString);

                newFragment.setArguments(b);
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                // The screen is replaced inside content_frame and the transaction is put on the
                // back stack, so Back returns to this list.
                transaction.replace(R.id.content_frame, newFragment, "contactAdd");
                transaction.addToBackStack(null);
                transaction.commit();

            }
        });

        return view;
    }

    /**
     * Logs the item id and keeps the default handling; no menu item is handled here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d("TEAMGRAM", "fContactsOfCompany onOptionsItemSelected onRefresh fired. item.getItemId():" + item.getItemId());
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        Log.d("TEAMGRAM", "fContactsOfCompany onPrepareOptionsMenu fired");
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        Log.d("TEAMGRAM", "fContactsOfCompany onRefresh fired");
        RunTask(true);
    }

    /**
     * Sends an analytics event whose category is this class's simple name and whose action is the
     * domain read in onCreateView, then starts a task. With true the page is reset to 1; with
     * false it uses whatever page the last onComplete stored. The flag itself is passed on to the
     * task.
     */
    private void RunTask(Boolean clearAdapterToCompleteRefresh) {

        Log.d("TEAMGRAM", "fContactsOfCompany - RunTask fired - clearAdapterToCompleteRefresh:" + clearAdapterToCompleteRefresh + " - page:" + page + " - adapter.getCount():" + adapter.getCount());

        MyApplication.getGaTracker().send(new HitBuilders.EventBuilder()
                .setCategory(getClass().getSimpleName())
                .setAction(currentSelectedDomain)
                .setLabel("")
                .build());

        if(clearAdapterToCompleteRefresh){
            page = 1;
        }

        factory = new TaskContactsOfCompanyGet(asyncListenerContactsOfCompany, getActivity(), page, config.PageSize(), fList, adapter, nt_entityId, null, clearAdapterToCompleteRefresh);
        factory.execute();
        Log.d("TEAMGRAM", "fContactsOfCompany - RunTask - exiting");
    }

    /**
     * A link span that carries an entity id and an own flag; its url text is not a web address but
     * a key that onClick uses to choose the screen to open.
     */
    public class CustomURLSpanRelations  extends URLSpan {

        int id;
        Boolean own;

        public CustomURLSpanRelations(String url, int id, Boolean own) {
            super(url);
            this.id = id;
            this.own = own;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // URL styles
            super.updateDrawState(ds);
            // Drawn without an underline and in a fixed blue instead of the default link style.
            ds.setUnderlineText(false);
            ds.setColor(Color.parseColor("#0b578f"));
        }

        @Override
        public void onClick(View widget) {
            String url = getURL();

            Log.d("TEAMGRAM", "fContactsOfCompany - CustomURLSpanRelations url:"+ url + " - id: "+ id);

            // "Contact" and "Individuals" open the user screen when own is true and the contact
            // screen otherwise; own must be non-null here because it is unboxed. Any url that
            // matches none of the branches does nothing.
            if (url.equals("Contact") || url.equals("Individuals")) {

                if(own) {
                    fUserDetail newFragment = new fUserDetail();
                    Bundle b = new Bundle();
                    b.putInt("id", id);
                    // The current domain is passed so the detail screen opens in the same domain
                    // as this list.
                    b.putString("selectedDomainOfId", config.SelectedDomain());
                    newFragment.setArguments(b);
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.replace(R.id.content_frame, newFragment, "user");
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
                else
                {
                    fContactDetail newFragment = new fContactDetail();
                    Bundle b = new Bundle();
                    b.putInt("id", id);
                    b.putString("selectedDomainOfId", config.SelectedDomain());
                    newFragment.setArguments(b);
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.replace(R.id.content_frame, newFragment, "contact");
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
            }
            else if (url.equals("Company") || url.equals("Parties")) {

                fCompanyDetail newFragment = new fCompanyDetail();
                Bundle b = new Bundle();
                b.putInt("id", id);
                b.putString("selectedDomainOfId", config.SelectedDomain());
                newFragment.setArguments(b);
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.content_frame, newFragment, "company");
                transaction.addToBackStack(null);
                transaction.commit();
            }
            else if (url.equals("Opportunity") || url.equals("Opportunities"))
            {
                fOpportunityDetail newFragment = new fOpportunityDetail();
                Bundle b = new Bundle();
                b.putInt("id", id);
                b.putString("selectedDomainOfId", config.SelectedDomain());
                newFragment.setArguments(b);
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.content_frame, newFragment, "opportunity");
                transaction.addToBackStack(null);
                transaction.commit();
            }
        }
    }

    /**
     * Starts the next page only when no refresh is running and more data is expected. It returns
     * the flag in every case, even when no task was started because a refresh was in progress.
     */
    private PullToRefreshListView.OnLoadMoreListener loadMoreListener = new PullToRefreshListView.OnLoadMoreListener() {
        @Override
        public boolean onLoadMore() {

            if (!fList.isRefreshing()) {
                if (true == mHaveMoreDataToLoad) {
                    Log.d("TEAMGRAM", "fContactsOfCompany - onLoadMore - Calling RunTask");
                    RunTask(false);
                } else {
                    Log.d("TEAMGRAM", "fContactsOfCompany - onLoadMore - nomoredatatoload");
                }
            } else {
                Log.d("TEAMGRAM", "fContactsOfCompany - onLoadMore - Already in refreshing mode.");
            }
            return mHaveMoreDataToLoad;
        }
    };

    /**
     * Row adapter over the rows list it was built with, using a single row layout for every item.
     */
    public final class ArrayAdapterExtension extends ArrayAdapter<ModelContactsOfCompany.Contacts> {

        final List<ModelContactsOfCompany.Contacts> rows;

        private ArrayAdapterExtension(Context context, List<ModelContactsOfCompany.Contacts> rows) {
            super(context, 0, rows);
            this.rows = rows;
        }

        @Override
        public int getViewTypeCount() {
            // Only one row layout is used, so position % 1 below is 0 for every position.
            return 1;
        }

        @Override
        public int getItemViewType(int position) {
            return position % 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View rowView = convertView;
            // A recycled convertView is reused as it is, so the texts and the picture below are
            // assigned on every call, so that a reused row does not keep another contact's values.
            LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (rowView == null) {
                // Initialize from template
                rowView = layoutInflater.inflate(R.layout.searchresults_child_item_contact, parent, false);
                Log.d("TEAMGRAM", "fContactsOfCompany - getView - convertView == null");
            }

            TextView tvHeader = (TextView) rowView.findViewById(R.id.tv_header);
            ModelContactsOfCompany.Contacts item = (ModelContactsOfCompany.Contacts) getItem(position);

            TextView tvMobilePhoneTitle = (TextView) rowView.findViewById(R.id.tv_mobilePhoneTitle);
            TextView tvBusinessEmailTitle = (TextView) rowView.findViewById(R.id.tv_businessEmailTitle);


            TextView tvPosition = (TextView) rowView.findViewById(R.id.tv_position);
            TextView tvCompanyName = (TextView) rowView.findViewById(R.id.tv_companyName);
            TextView tvMobilePhone = (TextView) rowView.findViewById(R.id.tv_mobilePhone);
            TextView tvBusinessEmail = (TextView) rowView.findViewById(R.id.tv_businessEmail);
            BezelImageView ivPicture = (BezelImageView) rowView.findViewById(R.id.iv_picture);

            ImageView ivPicturePhone = (ImageView) rowView.findViewById(R.id.iv_picturePhone);

            tvPosition.setText(item.Position);
            tvCompanyName.setText(item.CompanyName);
            // The ids are stored as view tags and read back in the click handlers; the (int) cast
            // unboxes them, so a null CompanyId or Id would fail on click.
            tvCompanyName.setTag(item.CompanyId);
            tvCompanyName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int _companyId = (int) v.getTag();

                    fCompanyDetail newFragment = new fCompanyDetail();
                    Bundle b = new Bundle();
                    b.putInt("id", _companyId);
                    b.putString("selectedDomainOfId", config.SelectedDomain());
                    newFragment.setArguments(b);
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.replace(R.id.content_frame, newFragment, "company");
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
            });

            tvHeader.setText(item.Name);
            tvHeader.setTag(item.Id);
            tvHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int _contactId = (int) v.getTag();

                    fContactDetail newFragment = new fContactDetail();
                    Bundle b = new Bundle();
                    b.putInt("id", _contactId);
                    b.putString("selectedDomainOfId", config.SelectedDomain());
                    newFragment.setArguments(b);
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.replace(R.id.content_frame, newFragment, "contactDetail");
                    transaction.addToBackStack(null);
                    // Unlike the other transactions, this one uses commitAllowingStateLoss, which
                    // does not throw if the activity state has already been saved, at the cost
                    // that the change may be lost if that state is restored.
                    transaction.commitAllowingStateLoss();
                }
            });


            // Empty defaults so a row with no matching contact info shows blank labels and values.
            String _mobilePhoneTitleTitle = "";
            String _businessEmailTitleTitle = "";

            String _mobilePhone = "";
            String _businessEmail = "";
            List<ModelContactsOfCompany.Contactinfos> contactInfos = item.Contactinfos;
            if(contactInfos != null){

                // The phone icon is the default, and it is switched to the mobile icon only when
                // the chosen phone entry is of subtype Mobile.
                ivPicturePhone.setBackgroundResource(R.drawable.contactinfo_blue_phone);

                List<ModelContactsOfCompany.Contactinfos> _List;
                _List = contactInfos;
                // First phone entry that is not a fax
                for(ModelContactsOfCompany.Contactinfos _Item:_List){
                    if(_Item.ContactinfoType.Name.contains("Phone") && !_Item.ContactinfoType.SubType.contains("Fax") && !_Item.ContactinfoType.SubType.contains("HomeFax")) {
                        if (_Item.ContactinfoType.SubType.equals("Work")) {
                            _mobilePhoneTitleTitle = activity.getString(R.string.contacttype_phoneWork);
                        } else if (_Item.ContactinfoType.SubType.equals("Direct")) {
                            _mobilePhoneTitleTitle = activity.getString(R.string.contacttype_phoneWorkDirect);
                        } else if (_Item.ContactinfoType.SubType.equals("Mobile")) {
                            _mobilePhoneTitleTitle = activity.getString(R.string.contacttype_phoneMobile);
                            ivPicturePhone.setBackgroundResource(R.drawable.contactinfo_blue_mobile);
                        } else if (_Item.ContactinfoType.SubType.equals("Home")) {
                            _mobilePhoneTitleTitle = activity.getString(R.string.contacttype_phoneHome);
                        } else if (_Item.ContactinfoType.SubType.equals("Other")) {
                            _mobilePhoneTitleTitle = activity.getString(R.string.contacttype_phoneOther);
                        }
                        _mobilePhone = _Item.Value;
                        break;
                    }
                }

                // First email entry
                for(ModelContactsOfCompany.Contactinfos _Item:_List){
                    if(_Item.ContactinfoType.Name.contains("Email")){
                        if(_Item.ContactinfoType.SubType.equals("Business")){
                            _businessEmailTitleTitle = activity.getString(R.string.contacttype_emailWork);
                        }
                        else if(_Item.ContactinfoType.SubType.equals("Personal")){
                            _businessEmailTitleTitle = activity.getString(R.string.contacttype_emailPersonal);
                        }
                        else if(_Item.ContactinfoType.SubType.equals("Other")){
                            _businessEmailTitleTitle = activity.getString(R.string.contacttype_emailOther);
                        }
                        _businessEmail = _Item.Value;
                        break;
                    }
                }
            }

            tvMobilePhoneTitle.setText(_mobilePhoneTitleTitle);
            tvBusinessEmailTitle.setText(_businessEmailTitleTitle);

            tvMobilePhone.setText(_mobilePhone);
            tvBusinessEmail.setText(_businessEmail);

            // Turns the shown phone and email into tappable text of the given link type, after the
            // plain text has been set; the values may be empty strings.
            Linkifiers.createSpannableText(activity, _mobilePhone, tvMobilePhone, Linkifiers.UrlType.PHONE);
            Linkifiers.createSpannableText(activity, _businessEmail, tvBusinessEmail, Linkifiers.UrlType.EMAIL);

            // The file key is turned into a picture URL for the "contact" kind, and ImageLoader
            // loads it into the row's image view.
            String _imageUrl = CommonFunctions.normalizePictureUrl(item.ProfilePictureFileKey, "contact");
            ImageLoader.getInstance().displayImage(_imageUrl, ivPicture);

            return rowView;
        }
    }
}
