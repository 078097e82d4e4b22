/*
 * Builds the app's shared navigation shell: a drawer whose account header lists one profile per
 * domain, a toolbar with search, and a content frame that drawer clicks fill with fragments.
 * onCreate reads Config from the default shared preferences and parses the domain list from the
 * stored scheduled-requests metadata JSON, or from the legacy domain list when that has none. It
 * turns those domains into header profiles before it builds the drawer. The config, navDrawer and
 * navDrawerAccountHeader fields are set in onCreate and read by the later callbacks, so those
 * callbacks rely on onCreate having run. Choosing another profile saves the domain, schedules the
 * metadata job and sends the user back to LoginActivity.
 */
package com.syvivik;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.ProfileDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IProfile;
import com.mikepenz.materialdrawer.util.AbstractDrawerImageLoader;
import com.mikepenz.materialdrawer.util.DrawerImageLoader;
import com.mikepenz.materialdrawer.util.KeyboardUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import fragments.fAccounts;
import fragments.fAttachments;
import fragments.fCompanies;
import fragments.fContacts;
import fragments.fCustomApplications;
import fragments.fDepartments;
import fragments.fGamificationTabs;
import fragments.fLeads;
import fragments.fMainFragment;
import fragments.fNewsFeed;
import fragments.fOpportunities;
import fragments.fOrders;
import fragments.fProducts;
import fragments.fProposals;
import fragments.fPurchases;
import fragments.fTagTabs;
import fragments.fTasks;
import fragments.fUsers;

import helpers.CommonFunctions;
import helpers.Config;
import helpers.Crashlytics;

import models.ModelDomain;
import models.ModelScheduledRequestsMetadata;

import services.JobServiceGetScheduledRequestsMetadata;

/**
 * Drawer routing lives in the protected onNavItemSelected, so a subclass can override it and still
 * get the drawer, header, menu and back handling built here.
 */
public class BaseActivity extends AppCompatActivity {
    //region MEMBERS
    public Config config;

    /**
     * Assigned in onCreate and also stored in MyApplication.navDrawer. onKeyDown,
     * onOptionsItemSelected and updateNavigationDrawerMenuItems use it without a null check, while
     * onBackPressed checks it first.
     */
    public Drawer navDrawer;
    /**
     * Holds one profile per domain. Its state is written to the bundle in onSaveInstanceState and
     * restored through withSavedInstance when onCreate runs again.
     */
    public AccountHeader navDrawerAccountHeader;
    //endregion

    //region ANDROID LIFECYCLE AND BASE METHODS
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The drawer and the header write into the same bundle one after the other, and the bundle
        // the header returns is the one handed to the superclass. That is why onCreate can pass
        // the same savedInstanceState to both builders.
        Log.d("TEAMGRAM", "BaseActivity onSaveInstanceState fired");
        //add the values which need to be saved from the navDrawer to the bundle
        Bundle outS = navDrawer.saveInstanceState(outState);
        //add the values which need to be saved from the accountHeader to the bundle
        outS = navDrawerAccountHeader.saveInstanceState(outS);
        //
        super.onSaveInstanceState(outS);
    }

    /**
     * The order here matters. Config must exist before the domain lists are read, the content view
     * must be set before the toolbar is looked up, and the account header must be built before the
     * DrawerBuilder, which receives it through withAccountHeader.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Crashlytics.log("D", "TEAMGRAM", "BaseActivity onCreate fired");

        //Read prefs
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Every setting read below comes from this Config over the default shared preferences: the
        // metadata JSON, the legacy domain list and the selected domain name.
        config = new Config(prefs);

        //show layout
        setContentView(R.layout.drawer_layout);

        // Removes the window's own background drawable, so only the backgrounds of the inflated
        // layout are drawn.
        this.getWindow().setBackgroundDrawable(null);

        //Build Account header
        //region create the AccountHeader
        //initialize and create the image loader logic
        DrawerImageLoader.init(new AbstractDrawerImageLoader() {
            // Drawer images are loaded from the URI string after
            // CommonFunctions.normalizePictureUrl rewrites it with an empty second argument. The
            // placeholder and tag passed in are not used.
            @Override
            public void set(ImageView imageView, Uri uri, Drawable placeholder, String tag) {
                String avatarUrl = CommonFunctions.normalizePictureUrl(uri.toString(), "");

                // The false argument is ImageViewAware's checkActualViewSize flag, so the loader
                // does not measure the view's real size when it decodes.
                ImageViewAware imageAware = new ImageViewAware(imageView,false);
                // ImageLoader.getInstance() is the Universal Image Loader singleton. It has to be
                // initialised with a configuration before any drawer image is displayed, or
                // displayImage throws.
                ImageLoader.getInstance().displayImage(avatarUrl, imageAware);
            }

            // Cancel is a no-op; this loader keeps no per-view record of pending requests.
            @Override
            public void cancel(ImageView imageView) {
            }
        });

        //setprofiles - User Domains
        ProfileDrawerItem[] accountProfiles = null;
        // Stays null unless some domain's Name equals the saved selected domain. In that case no
        // active profile is set and the header keeps its own default.
        ProfileDrawerItem selectedProfile = null;

        // Records which source filled domainCount, so the loop below reads from the matching list
        // and the legacy array is never indexed when the metadata won.
        Boolean hasResultsFromNewJobService =false;

        //NEW JOB SERVICE - Get the ScheduledRequestsMetadata results saved on prefs
        String scheduledRequestsMetadataJson = config.ScheduledRequestsMetadata();
        // Dates in the stored metadata JSON must match this pattern: year-month-day, a literal T,
        // then hours, minutes and seconds, with no fractional seconds or zone.
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                .create();
        // Gson returns null for a null or empty JSON string, which the checks below treat as
        // having no metadata.
        ModelScheduledRequestsMetadata scheduledRequestsMetadata = gson.fromJson(scheduledRequestsMetadataJson, ModelScheduledRequestsMetadata.class);

        //legacy domain list saved from taskgetdomainrefresh results
        String lsAccounts = config.DomainsList();
        // Parsed even when the metadata has domains, but it is only used when domainCount is still
        // zero after the metadata check.
        ModelDomain.Domain[] doms = gson.fromJson(lsAccounts, ModelDomain.Domain[].class);

        Integer domainCount = 0;
        // The metadata counts only when it parsed and holds at least one domain. A Domains list
        // that is present but empty goes on to the legacy source.
        if (scheduledRequestsMetadata!= null && scheduledRequestsMetadata.Domains != null && scheduledRequestsMetadata.Domains.size() > 0 )
        {
            hasResultsFromNewJobService = true;
            // Example: metadata with 2 domains sets domainCount to 2 and the flag to true, so the
            // legacy list is ignored even if it holds 5 domains.
            domainCount = scheduledRequestsMetadata.Domains.size();
        }

        //fall back to the legacy domain list when the scheduled requests have no domains
        if (domainCount == 0)
        {
            // This point is reached both when there is no metadata at all and when its domain list
            // is empty.
            Crashlytics.log("D", "TEAMGRAM", "BaseActivity onCreate - no domain found on scheduledrequests, getting from legacy taskdomainrefresh results." );
            //legacy mode
            if(!lsAccounts.isEmpty()){
                // A legacy string that parses to null leaves domainCount at 0. Then no profiles
                // are created and the header is built empty.
                if (doms != null)
                {
                    domainCount = doms.length;
                    Crashlytics.log("D", "TEAMGRAM", "BaseActivity onCreate - got domains from DomainsList, size is " + domainCount);
                }
            }
        }

        //Read available accounts to set a ProfileDrawerItem
        if (domainCount > 0)
        {
            ModelScheduledRequestsMetadata.Domain domain;
            ModelDomain.Domain domain_OLD;
            // One profile slot per domain. Example: with 3 metadata domains where the second Name
            // equals the saved selection, 3 profiles are built and selectedProfile points at index
            // 1.
            accountProfiles = new ProfileDrawerItem[domainCount];

            // Each domain's Name is compared with this value using equals, so the match is case
            // sensitive. If several domains share the name, the last match in the loop wins.
            String selectedDomainName=config.SelectedDomain();

            for (int index=0; index <domainCount; index++)
            {
                //NEW JOB SERVICE
                if (hasResultsFromNewJobService)
                {

                    domain = scheduledRequestsMetadata.Domains.get(index);
                    Crashlytics.log("D", "TEAMGRAM", "BaseActivity - accountProfiles - domain.Name:" + domain.Name + " - SelectedDomain():" + selectedDomainName + " - equal:" + domain.Name.equals(selectedDomainName) );
                    // The Name becomes the profile name that onProfileChanged later saves.
                    // DisplayName fills the email line under it, and Id becomes the profile
                    // identifier.
                    accountProfiles[index] = new ProfileDrawerItem()
                            .withName(domain.Name)
                            .withNameShown(true)
                            .withIcon(R.drawable.silhouette_domain)
                            .withEmail(domain.DisplayName)
                            .withIdentifier(domain.Id);

                    if (domain.Name.equals(selectedDomainName))
                    {
                        selectedProfile = accountProfiles[index];
                    }
                }
                else
                {
                    //LEGACY
                    domain_OLD = doms[index];
                    Crashlytics.log("D", "TEAMGRAM", "BaseActivity - accountProfiles - domain.Name:" + domain_OLD.Name + " - SelectedDomain():" + selectedDomainName + " - equal:" + domain_OLD.Name.equals(selectedDomainName) );
                    // The legacy entries are mapped the same way as the metadata ones; their Id is
                    // converted with intValue() before it is used as the identifier.
                    accountProfiles[index] = new ProfileDrawerItem()
                            .withName(domain_OLD.Name)
                            .withNameShown(true)
                            .withIcon(R.drawable.silhouette_domain)
                            .withEmail(domain_OLD.DisplayName)
                            .withIdentifier(domain_OLD.Id.intValue());
                    if (domain_OLD.Name.equals(selectedDomainName))
                    {
                        selectedProfile = accountProfiles[index];
                    }
                }
            }
        }

        // Compact style with profile images hidden. withSavedInstance lets the header restore its
        // own selection after the activity is recreated.
        navDrawerAccountHeader = new AccountHeaderBuilder()
                .withActivity(this)
                .withHeaderBackground(R.drawable.nav_header_bg)
                .withCompactStyle(true)
                .withProfileImagesVisible(false)
                .withSavedInstance(savedInstanceState)
                .withOnAccountHeaderListener(new AccountHeader.OnAccountHeaderListener() {
                    // A domain switch is handled by a restart. The new name is saved, the metadata
                    // job is scheduled, and LoginActivity is started with FLAG_ACTIVITY_CLEAR_TOP,
                    // which finishes activities above an existing LoginActivity in the task.
                    // Returning false lets the header go on with its default handling.
                    @Override
                    public boolean onProfileChanged(View view, IProfile profile, boolean currentProfile) {
                        //save the newly selected domain when profile changes
                        Crashlytics.log("D", "TEAMGRAM", "BaseActivity - accountHeaderOnProfileChanged - profile.getName()" + profile.getName() + " - currentProfile:" +currentProfile );
                        // The saved text is what onCreate later compares with each domain's Name,
                        // so the profile name and the stored value have to be the same string.
                        config.SaveSelectedDomain(profile.getName().getText().toString());

                        //restart the service to get fresh results for the proper domain
                        Crashlytics.log("D", "TEAMGRAM", "BaseActivity accountHeaderOnProfileChanged starting ServiceGetScheduledRequestsMetadata service");
                        JobServiceGetScheduledRequestsMetadata.scheduleJob();

                        //redirect to the login activity
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);

                        return false;
                    }
                }).build();


        // When no domain was found, addProfiles is skipped and the header has no profiles.
        if ( accountProfiles !=null )
        {
            navDrawerAccountHeader.addProfiles(accountProfiles);
        }

        if (selectedProfile !=null)
        {
            Crashlytics.log("D", "TEAMGRAM", "BaseActivity - setting activeprofile - selectedProfile:" + selectedProfile.getName());
            navDrawerAccountHeader.setActiveProfile(selectedProfile);
        }
        //endregion

        //region Create the drawer from drawer layout
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        // The toolbar becomes the support action bar before the drawer is built with it, so the
        // drawer's toggle and the home button below act on this toolbar.
        setSupportActionBar(toolbar);

        // onNavItemSelected dispatches on the identifier of each item built here.
        IDrawerItem[] iDrawerItems = CommonFunctions.getMenuArrayasDrawerItem(this);

        //create the drawer and remember the `Drawer` result object
        MyApplication.navDrawer = navDrawer = new DrawerBuilder()
                .withActivity(this)
                .withToolbar(toolbar)
                .withAccountHeader(navDrawerAccountHeader)
                .addDrawerItems(iDrawerItems)
                .withSavedInstance(savedInstanceState)
                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    // Routing is passed to onNavItemSelected. Returning false lets the drawer do
                    // its default handling after the click.
                    @Override
                    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                        Crashlytics.log("D", "TEAMGRAM", "BaseActivity - withOnDrawerItemClickListener.onItemClick - drawerItem.getIdentifier()" + drawerItem.getIdentifier() + " - drawerItem.getType():" + drawerItem.getType());
                        onNavItemSelected(drawerItem);
                        return false;
                    }
                })
                .withOnDrawerListener(new Drawer.OnDrawerListener()
                {
                    // Hides the soft keyboard and invalidates the options menu so that
                    // onCreateOptionsMenu runs again while the drawer is open.
                    @Override
                    public void onDrawerOpened(View drawerView)
                    {
                        Log.d("TEAMGRAM", "BaseActivity onDrawerOpened ");
                        KeyboardUtil.hideKeyboard(BaseActivity.this);
                        BaseActivity.this.invalidateOptionsMenu();

                        //On drawer open, refresh the ScheduledRequestsMetadata results if they are older than 15 minutes
                        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        // A fresh Config is built from the preferences here, so the age check sees
                        // any update written after onCreate.
                        final Config config = new Config(prefs);

                        // The age must be strictly greater than 15 minutes. At exactly 15 nothing
                        // is scheduled; at 16 the job is scheduled.
                        if (config.ScheduledRequestsMetadataMinutesPassedFromLastUpdate()>15)
                        {
                            // new Handler() binds to the Looper of the calling thread, which is
                            // the UI thread for drawer callbacks. The job is scheduled from there
                            // 100 ms later.
                            new Handler().postDelayed(
                                    new Runnable() {
                                        public void run() {
                                            //restart the service to get fresh results for the proper domain
                                            Crashlytics.log("D", "TEAMGRAM", "BaseActivity onDrawerOpened starting ServiceGetScheduledRequestsMetadata service - ScheduledRequestsMetadataMinutesPassedFromLastUpdate:" + config.ScheduledRequestsMetadataMinutesPassedFromLastUpdate());
                                            JobServiceGetScheduledRequestsMetadata.scheduleJob();
                                        }
                                    },
                                    100 ); //wait a very small (100 millis) period of time so the services gets started after the drawer gets loaded

                        }

                    }
                    // The menu is invalidated again on close so it is rebuilt for the closed
                    // state.
                    @Override
                    public void onDrawerClosed(View drawerView) {
                        Log.d("TEAMGRAM", "BaseActivity onDrawerClosed");
                        BaseActivity.this.invalidateOptionsMenu();
                    }
                    // Required by the listener interface; slide progress is not used.
                    @Override
                    public void onDrawerSlide(View drawerView, float slideOffset) {
                    }
                })
                .build();

        // Enable the home button on the action bar
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar can be null, so the home button is only enabled when an action bar
        // exists.
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
        }

    }

    //Handle open drawer - onKeyDown
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware MENU key toggles the left drawer and is consumed by returning true. Every
        // other key goes to the superclass.
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                if (navDrawer.getDrawerLayout().isDrawerOpen(Gravity.LEFT)) {
                    navDrawer.getDrawerLayout().closeDrawer(Gravity.LEFT);
                } else {
                    navDrawer.getDrawerLayout().openDrawer(Gravity.LEFT);
                }
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @SuppressWarnings("deprecation")
    protected void onNavItemSelected(IDrawerItem drawerItem) {
        // The identifier is a long but is narrowed to int for the switch. The drawer codes are
        // small negative numbers, so they fit.
        long id = drawerItem.getIdentifier();
        Crashlytics.log("D", "TEAMGRAM", "BaseActivity onNavItemSelected id:" + id );

        // Each online case replaces the content frame with a new fragment and adds the transaction
        // to the back stack, so Back returns to the previous screen. Offline, fMainFragment
        // replaces the frame without a back-stack entry and a no-connection alert is shown.
        switch ((int) id) {
            // Only this case also tags its fragment and sets an open transition.
            case -101: //NEWSFEED - BodruNewsFeed fragment
                if(CommonFunctions.isOnline(getApplicationContext())) {
                    Log.d("TEAMGRAM", "BaseActivity - onNavItemSelected . case -101. calling BodruNewsFeed:");
                    // commitAllowingStateLoss lets the transaction run even after
                    // onSaveInstanceState. The change can be lost if the activity is later
                    // restored from saved state.
                    getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new fNewsFeed(), "fNewsFeed")
                            .addToBackStack(null)
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                            .commitAllowingStateLoss();
                }
                else
                {
                    // The main fragment is tagged with its class name, so it can be found later by
                    // that tag.
                    getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new fMainFragment(), fMainFragment.class.getName() ).commitAllowingStateLoss();
                    showErrorAlert("", getString(R.string.nointernetconnection),false);
                }
                break;
            case -102: //CONTACT LIST - fContacts fragment
                if(CommonFunctions.isOnline(getApplicationContext())) {
                    Log.d("TEAMGRAM", "BaseActivity - onNavItemSelected . case -102. calling fContacts:");
                    getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new fContacts()).addToBackStack(null).commitAllowingStateLoss();
                }
                else
                {
                    getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new fMainFragment(), fMainFragment.class.getName() ).commitAllowingStateLoss();
                    showErrorAlert("", getString(R.string.nointernetconnection),false);
                }
                break;
            case -103: //Company List
                if(CommonFunctions.isOnline(getApplicationContext())) {
                    Log.d("TEAMGRAM", "BaseActivity - onNavItemSelected . case -103. calling fCompanies:");
                    getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new fCompanies()).addToBackStack(null).commitAllowingStateLoss();
                }
                else
                {
                    getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new fMainFragment(), fMainFragment.class.getName() ).commitAllowingStateLoss();
                    showErrorAlert("", getString(R.string.nointernetconnection),false);
                }
                break;
            case -104: //Opportunity List
                if(CommonFunctions.isOnline(getApplicationContext())) {
                    Log.d("TEAMGRAM", "BaseActivity - onNavItemSelected . case -104. calling fOpportunities:");
                    getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new fOpportunities()).addToBackStack(null).commitAllowingStateLoss();
                }
                else
                {
                    getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new fMainFragment(), fMainFragment.class.getName() ).commitAllowingStateLoss();
                    showErrorAlert("", getString(R.string.nointernetconnection),false);
                }
                break;
            case -106: //TAGS
                if(CommonFunctions.isOnline(getApplicationContext())) {
                    Log.d("TEAMGRAM", "BaseActivity - onNavItemSelected . case -106. calling fTags:");
                    getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new fTagTabs()).addToBackStack(null).commitAllowingStateLoss();
                }
                else
                {
                    getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new fMainFragment(), fMainFragment.class.getName() ).commitAllowingStateLoss();
                    showErrorAlert("", getString(R.string.nointernetconnection),false);
                }
                break;
            case -107: //PRODUCTS
                if(CommonFunctions.isOnline(getApplicationContext())) {
                    Log.d("TEAMGRAM", "BaseActivity - onNavItemSelected . case -107. calling fProducts:");
                    getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new fProducts()).addToBackStack(null).commitAllowingStateLoss();
                }
                else
                {
                    // commit() needs the activity state not to be saved yet; if called after
                    // onSaveInstanceState it throws IllegalStateException.
                    getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new fMainFragment(), fMainFragment.class.getName() ).commit();
                    showErrorAlert("", getString(R.string.nointernetconnection),false);
                }
                break;
            case -108: //USERS
                if(CommonFunctions.isOnline(getApplicationContext())) {
                    Log.d("TEAMGRAM", "BaseActivity - onNavItemSelected . case -108. calling fUsers:");
                    getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new fUsers()).addToBackStack(null).commitAllowingStateLoss();
                }
                else
                {
                    getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new fMainFragment(), fMainFragment.class.getName() ).commit();
                    showErrorAlert("", getString(R.string.nointernetconnection),false);
                }
                break;
            case -109: //TASKS
                if(CommonFunctions.isOnline(getApplicationContext())) {
                    Log.d("TEAMGRAM", "BaseActivity - onNavItemSelected . case -109. calling fTasks:");
                    getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new fTasks()).addToBackStack(null).commitAllowingStateLoss();
                }
                else
                {
                    getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new fMainFragment(), fMainFragment.class.getName() ).commit();
                    showErrorAlert("", getString(R.string.nointernetconnection),false);
                }
                break;
            case -110: //ORDERS
                if(CommonFunctions.isOnline(getApplicationContext())) {
                    Log.d("TEAMGRAM", "BaseActivity - onNavItemSelected . case -110. calling fOrders:");
                    getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new fOrders()).addToBackStack(null).commitAllowingStateLoss();
                }
                else
                {
                    getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new fMainFragment(), fMainFragment.class.getName() ).commit();
                    showErrorAlert("", getString(R.string.nointernetconnection),false);
                }
                break;
            case -111: //PROPOSALS
                if(CommonFunctions.isOnline(getApplicationContext())) {
                    Log.d("TEAMGRAM", "BaseActivity - onNavItemSelected . case -111. calling fProposals:");
                    getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new fProposals()).addToBackStack(null).commitAllowingStateLoss();
                }
                else
                {
                    getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new fMainFragment(), fMainFragment.class.getName() ).commit();
                    showErrorAlert("", getString(R.string.nointernetconnection),false);
                }
                break;
            case -112: //File Explorer
                if(CommonFunctions.isOnline(getApplicationContext())) {
                    Log.d("TEAMGRAM", "BaseActivity - onNavItemSelected . case -112. calling fAttachments:");
                    getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new fAttachments()).addToBackStack(null).commitAllowingStateLoss();
                }
                else
                {
                    getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new fMainFragment(), fMainFragment.class.getName() ).commit();
                    showErrorAlert("", getString(R.string.nointernetconnection),false);
                }
                break;
            case -113: //ACCOUNTS
                if(CommonFunctions.isOnline(getApplicationContext())) {
                    Log.d("TEAMGRAM", "BaseActivity - onNavItemSelected . case -113. calling fAccounts:");
                    getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new fAccounts()).addToBackStack(null).commitAllowingStateLoss();
                }
                else
                {
                    getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new fMainFragment(), fMainFragment.class.getName() ).commit();
                    showErrorAlert("", getString(R.string.nointernetconnection),false);
                }
                break;
            case -114: //PURCHASES
                if(CommonFunctions.isOnline(getApplicationContext())) {
                    Log.d("TEAMGRAM", "BaseActivity - onNavItemSelected . case -114. calling fPurchases:");
                    getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new fPurchases()).addToBackStack(null).commitAllowingStateLoss();
                }
                else
                {
                    getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new fMainFragment(), fMainFragment.class.getName() ).commit();
                    showErrorAlert("", getString(R.string.nointernetconnection),false);
                }
                break;
            case -115: //LEADS
                if(CommonFunctions.isOnline(getApplicationContext())) {
                    Log.d("TEAMGRAM", "BaseActivity - onNavItemSelected . case -115. calling fLeads:");
                    getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new fLeads()).addToBackStack(null).commitAllowingStateLoss();
                }
                else
                {
                    getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new fMainFragment(), fMainFragment.class.getName() ).commit();
                    showErrorAlert("", getString(R.string.nointernetconnection),false);
                }
                break;
            case -116: //DEPARTMENTS
                if(CommonFunctions.isOnline(getApplicationContext())) {
                    Log.d("TEAMGRAM", "BaseActivity - onNavItemSelected . case -116. calling fDepartments:");
                    getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new fDepartments()).addToBackStack(null).commitAllowingStateLoss();
                }
                else
                {
                    getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new fMainFragment(), fMainFragment.class.getName() ).commit();
                    showErrorAlert("", getString(R.string.nointernetconnection),false);
                }
                break;
            case -117: //GAMIFICATION
                if(CommonFunctions.isOnline(getApplicationContext())) {
                    Log.d("TEAMGRAM", "BaseActivity - onNavItemSelected . case -117. calling fGamificationTabs:");
                    getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new fGamificationTabs()).addToBackStack(null).commitAllowingStateLoss();
                }
                else
                {
                    getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new fMainFragment(), fMainFragment.class.getName() ).commit();
                    showErrorAlert("", getString(R.string.nointernetconnection),false);
                }
                break;
            case -201: //Settings
                Intent intent = new Intent(getBaseContext(), Preferences.class);
                // Preferences is started for a result with request code 0.
                startActivityForResult(intent, 0);
                break;
            case -202: //About / Licenses
                Intent intent2 = new Intent(getBaseContext(), About.class);
                // FLAG_ACTIVITY_NO_HISTORY keeps About out of the back stack, so once the user
                // leaves it, it cannot be returned to with Back.
                intent2.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(intent2);
                break;
            default: //Custom application fragments
                // Only identifiers strictly between -700 and -600 are custom applications; for
                // example, -650 qualifies. -600, -700 and any other unmatched identifier do
                // nothing.
                if (id<-600 && id>-700)
                {
                    //Invoke fCustomApplications for the clicked item
                    if(CommonFunctions.isOnline(getApplicationContext())) {

                        Crashlytics.log("D", "TEAMGRAM", "BaseActivity - onNavItemSelected . case " + id + " calling fCustomApplications.");

                        //check if the tag object of the clicked item is null
                        if (drawerItem.getTag() != null) {
                            // The item's tag must be a
                            // ModelScheduledRequestsMetadata.CustomApplications; any other type
                            // throws ClassCastException here. An item in range without a tag does
                            // nothing, even when online.
                            ModelScheduledRequestsMetadata.CustomApplications customApplication2 = (ModelScheduledRequestsMetadata.CustomApplications) drawerItem.getTag();

                            fCustomApplications customApplicationFragment = new fCustomApplications();

                            //SEND INSTANCE ID AND NAME AND ICON AS FRAGMENT ARGUMENTS
                            Bundle arg = new Bundle();
                            arg.putInt("id", customApplication2.Id);
                            arg.putString("icon", customApplication2.Icon);
                            arg.putString("name", customApplication2.Name);
                            arg.putString("selectedDomainOfId", config.SelectedDomain());

                            // Values passed through setArguments survive fragment recreation,
                            // unlike constructor parameters. The selected domain name is read now
                            // from config, at click time.
                            customApplicationFragment.setArguments(arg);

                            Crashlytics.log("D", "TEAMGRAM", "BaseActivity - onNavItemSelected . customApplications args " + arg.toString());

                            //call the custom application selected
                            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, customApplicationFragment).addToBackStack(null).commitAllowingStateLoss();

                        }

                    } else  {
                        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new fMainFragment(), fMainFragment.class.getName() ).commit();
                        showErrorAlert("", getString(R.string.nointernetconnection),false);
                    }
                    // Both branches return, which ends the method just as break does, since
                    // nothing follows the switch.
                    return;
                }
                else
                {
                    return;
                }
        }
    }

    /**
     * Shows a modal alert with a single OK button that only dismisses it. Because of
     * setCancelable(false), Back or a touch outside does not close it. Any exception thrown while
     * building or showing the dialog, such as after the activity's window is gone, is logged
     * instead of propagated.
     */
    public void showErrorAlert(String title, String message, Boolean exitApp) {

        try
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
            // ALERT MESSAGE
            builder.setTitle(title);
            builder.setCancelable(false);
            builder.setMessage(message);

            exitApp.booleanValue();
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {
                }
            });

            AlertDialog alert = builder.create();
            alert.show();
        }
        catch(Exception e)
        {
            Log.e(getClass().getSimpleName(), "Problem showing error dialog.", e);
        }

    }

    /**
     * Returns the stored username when both the username and the password are non-empty. Otherwise
     * it starts LoginActivity and returns an empty string, so callers can test isEmpty() to stop
     * their own work. This activity itself keeps running.
     */
    public String checkUserCredentials() {
        final String loggedInUserUsername = config.Username();
        final String loggedInUserPassword = config.Password();
        if (!loggedInUserUsername.isEmpty() && !loggedInUserPassword.isEmpty())
        {
            return loggedInUserUsername;
        }
        else{
            //no stored credentials, go to login
            Intent loginintent = new Intent(this.getBaseContext(), LoginActivity.class);
            startActivity(loginintent);
            return "";
        }
    }

    /**
     * Inflates the options menu, publishes it in MyApplication.optionsMenu, and binds the search
     * action view to this activity's searchable configuration. getSearchableInfo returns null when
     * the activity declares none.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.options_menu, menu);

        MyApplication.optionsMenu = menu;
        Log.d("TEAMGRAM", "BaseActivity - onCreateOptionsMenu fired. VERSION.SDK_INT: " + Build.VERSION.SDK_INT);
        // Get the SearchView and set the searchable configuration
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // The search item's action view must be the AppCompat SearchView, or this cast throws.
        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();

        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setQueryHint(getString(R.string.search_hint));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d("TEAMGRAM", "BaseActivity - onOptionsItemSelected fired");
        switch (item.getItemId()) {
            case android.R.id.home:
                // Let the drawer toggle handle the home button
                Log.d("TEAMGRAM", "BaseActivity - onOptionsItemSelected - android.R.id.home.");
                // The drawer's toggle handles the home tap and returns true when it acted.
                // Otherwise the superclass decides.
                if (navDrawer.getActionBarDrawerToggle().onOptionsItemSelected(item))
                {
                    return true;
                }
                return super.onOptionsItemSelected(item);
            case R.id.search:
                //Before HONEYCOMB, open the search dialog manually
                if (!CommonFunctions.hasHoneycomb()) {
                    // The system search dialog is opened with no initial query, the text not
                    // selected, empty app data and a local search.
                    startSearch(null, false, Bundle.EMPTY, false);
                    return true;
                }

            // On Honeycomb and later the search case does not return and falls through to here.
            // The item then goes to the superclass, while the action view handles the search
            // itself.
            default:
                return super.onOptionsItemSelected(item);
        }
    };

    /**
     * Has the public, single-View signature used for an onClick handler. Online, it returns to
     * LoginActivity with FLAG_ACTIVITY_CLEAR_TOP; offline, it shows the main fragment and the
     * no-connection alert.
     */
    public void onClick_tryagain(View v) {
        Crashlytics.log("D", "TEAMGRAM", "BaseActivity - onClick_tryagain");

        //Check to see if we have network access
        if (CommonFunctions.isOnline(BaseActivity.this)) {
            Intent intent = new Intent(BaseActivity.this, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new fMainFragment(), fMainFragment.class.getName() ).commit();
            showErrorAlert("", getString(R.string.nointernetconnection),false);
        }
    }

    /**
     * Sets the header's active profile from domainSelectedIndex, then replaces every drawer item
     * with a freshly built list from CommonFunctions. It scrolls the list back to the first
     * position, since the old scroll offset may point past the new items.
     */
    public void updateNavigationDrawerMenuItems(int domainSelectedIndex)
    {
        //change the domain selected in the AccountHeader
        navDrawerAccountHeader.setActiveProfile(domainSelectedIndex);

        //Get the menu items to add to the drawer
        IDrawerItem[] iDrawerItems = CommonFunctions.getMenuArrayasDrawerItem(this);
        //remove all iDrawerItems
        navDrawer.removeAllItems();
        //add iDrawerItems to the drawer
        navDrawer.addItems(iDrawerItems);
        //scroll to start of drawer in case drawer was scrolled
        navDrawer.getRecyclerView().scrollToPosition(0);
    }

    /**
     * Back first closes an open left drawer. Only when the drawer is closed, or navDrawer is null,
     * does the default behaviour run, which pops the fragment back stack or finishes the activity.
     */
    @Override
    public void onBackPressed() {
        if (navDrawer != null && navDrawer.getDrawerLayout().isDrawerOpen(Gravity.LEFT))
            navDrawer.getDrawerLayout().closeDrawer(Gravity.LEFT);
        else
            super.onBackPressed();
    }
    //endregion
}
