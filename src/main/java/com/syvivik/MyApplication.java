/*
 * Process-wide setup that runs once before any activity. It wraps the default uncaught-exception
 * handler, keeps the application context in a static field, and builds one set of image display
 * options per picture kind. It then starts the shared ImageLoader, creates the analytics tracker
 * and registers the background job creator. If stored credentials and a domain exist and the
 * scheduled-request metadata is more than 15 minutes old, it schedules the metadata job three
 * seconds later. All other code reaches this state through static getters, which return null until
 * onCreate has run.
 */
package com.syvivik;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;

import androidx.multidex.MultiDexApplication;

import com.evernote.android.job.JobManager;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.mikepenz.materialdrawer.Drawer;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;

import helpers.CommonFunctions;
import helpers.Config;
import helpers.image.AuthImageDownloader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

import java.io.File;

import services.JobCreator;
import services.JobServiceGetScheduledRequestsMetadata;

public class MyApplication extends MultiDexApplication
{
    /**
     * Shared static slots for the navigation drawer and options menu; nothing in this class
     * assigns them.
     */
    public static Drawer navDrawer;
    public static Menu optionsMenu;

    /**
     * Built once in onCreate and handed out by the static getters below; each sets
     * cacheInMemory(false) and cacheOnDisk(true), so images are reused from disk.
     */
    private static DisplayImageOptions displayImageOptionsWithoutCircle;
    private static DisplayImageOptions displayImageOptionsWithCircle;
    private static DisplayImageOptions displayImageOptionsCompany;
    private static DisplayImageOptions displayImageOptionsProduct;
    private static DisplayImageOptions displayImageOptionsBigTimelineImage;
    private static DisplayImageOptions displayImageOptionsStubFile;
    private static DisplayImageOptions displayImageOptionsStubCustomApp;

    private static Tracker mTracker;

    //this is required to keep last Default UEH. Not to cause cyclic process
    private Thread.UncaughtExceptionHandler defaultUEH;
    private static Context context;
    private static final int GA_LOG_VERBOSITY = Logger.LogLevel.INFO;
    private static final int GA_DISPATCH_PERIOD = 30;
    private static final boolean GA_IS_DRY_RUN = false;

    private Thread.UncaughtExceptionHandler _unCaughtExceptionHandler = new Thread.UncaughtExceptionHandler()
    {
        public void uncaughtException(Thread thread, Throwable ex)
        {
            //We only do Logcat, then pass on to the default handler
            Log.e("TEAMGRAM", "_unCaughtExceptionHandler", ex);

            // Delegating keeps the platform's normal crash behaviour after the stack trace has
            // been logged.
            defaultUEH.uncaughtException(thread, ex);
        }
    };

    @Override
    public void onCreate()
    {
        super.onCreate();

        Log.d("TEAMGRAM", "MyApplication - onCreate fired");

        //Setup custom exception handler to intercept runtime errors
        defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(_unCaughtExceptionHandler);

        // Static so that code without its own Context can call getAppContext; before this line
        // runs, that getter returns null.
        MyApplication.context = getApplicationContext();

        File cacheDir = StorageUtils.getCacheDirectory(getApplicationContext());
        Log.d("TEAMGRAM", "MyApplication - onCreate  - cacheDir:" + cacheDir);

        // Used by ImageLoader calls that pass no options of their own: a round image with the
        // silhouette drawable while loading, for an empty URI and on failure.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.silhouette)
                .showImageForEmptyUri(R.drawable.silhouette)
                .showImageOnFail(R.drawable.silhouette)
                .displayer(new CircleBitmapDisplayer())
                .build();

        displayImageOptionsWithoutCircle = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .build();

        displayImageOptionsWithCircle = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .displayer(new CircleBitmapDisplayer())
                .build();

        displayImageOptionsCompany = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.silhouette_company)
                .showImageForEmptyUri(R.drawable.silhouette_company)
                .showImageOnFail(R.drawable.silhouette_company)
                .displayer(new CircleBitmapDisplayer())
                .build();

        displayImageOptionsProduct = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.silhouette_product)
                .showImageForEmptyUri(R.drawable.silhouette_product)
                .showImageOnFail(R.drawable.silhouette_product)
                .build();

        // Placeholders are a one-pixel spacer, and considerExifParams lets the loader apply the
        // photo's EXIF orientation.
        displayImageOptionsBigTimelineImage = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.one_pixel_spacer)
                .showImageForEmptyUri(R.drawable.one_pixel_spacer)
                .showImageOnFail(R.drawable.one_pixel_spacer)
                .considerExifParams(true)
                .build();

        displayImageOptionsStubFile = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.stubfile)
                .showImageForEmptyUri(R.drawable.stubfile)
                .showImageOnFail(R.drawable.stubfile)
                .build();

        displayImageOptionsStubCustomApp = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.silhouette_custom)
                .showImageForEmptyUri(R.drawable.silhouette_custom)
                .showImageOnFail(R.drawable.silhouette_custom)
                .build();

        // The memory cache is capped at 2 * 1024 * 1024 = 2,097,152 bytes, and the disk cache in
        // cacheDir has no size limit.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .imageDownloader(new AuthImageDownloader(getApplicationContext(), 10 * 1000, 10 * 1000))
                .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
                .diskCache(new UnlimitedDiskCache(cacheDir))
                .defaultDisplayImageOptions(defaultOptions)
                .build();

        // Must run before any view asks ImageLoader for an image.
        ImageLoader.getInstance().init(config);

        // Enable GA
        initializeGa();

        //Register the job creator with the evernote job scheduler
        JobManager.create(this).addJobCreator(new JobCreator());

        //Check if previous run we have required credentials (for JobServiceGetScheduledRequestsMetadata)
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        Config config1 = new Config(preferences);

        // All three stored values must be non-empty and the last update more than 15 minutes old:
        // 16 minutes schedules the job, 15 does not.
        if (!config1.Username().isEmpty() && !config1.Password().isEmpty() && !config1.SelectedDomain().isEmpty() &&
                config1.ScheduledRequestsMetadataMinutesPassedFromLastUpdate() > 15)
        {
            //Schedule the metadata job
            new Handler().postDelayed(new Runnable()
            {
                public void run()
                {
                    FirebaseCrashlytics.getInstance().log("MyApplication - onCreate - starting ServiceGetScheduledRequestsMetadata service");

                    JobServiceGetScheduledRequestsMetadata.scheduleJob();
                }
            }, 3000);
        }

        Log.d("TEAMGRAM", "MyApplication - onCreate exiting");
    }

    public static Context getAppContext()
    {
        return MyApplication.context;
    }

    public static DisplayImageOptions getDisplayImageOptionsCompany()
    {
        return displayImageOptionsCompany;
    }

    public static DisplayImageOptions getDisplayImageOptionsProduct()
    {
        return displayImageOptionsProduct;
    }

    public static DisplayImageOptions getDisplayImageOptionsBigTimelineImage()
    {
        return displayImageOptionsBigTimelineImage;
    }

    public static DisplayImageOptions getDisplayImageOptionsStubFile()
    {
        return displayImageOptionsStubFile;
    }

    public static DisplayImageOptions getDisplayImageOptionsCustomApp()
    {
        return displayImageOptionsStubCustomApp;
    }

    public static DisplayImageOptions getDisplayImageOptionsWithoutCircle()
    {
        return displayImageOptionsWithoutCircle;
    }

    public static DisplayImageOptions getDisplayImageOptionsWithCircle()
    {
        return displayImageOptionsWithCircle;
    }

    /***
     * Enabling Google Analytics.
     */
    private void initializeGa()
    {
        // Create tracker.
        GoogleAnalytics ga = GoogleAnalytics.getInstance(this);
        // The tracker is kept in a static field so getGaTracker can share it; MainActivity uses it
        // for its screen name and view hits.
        mTracker = ga.newTracker("UA-XXXXXXXX-X");

        // Queued hits are sent every 30 seconds.
        ga.setLocalDispatchPeriod(GA_DISPATCH_PERIOD); // 30 dispatch period in seconds

        // With dry run off, hits are actually sent rather than only logged.
        ga.setDryRun(GA_IS_DRY_RUN);

        ga.getLogger().setLogLevel(GA_LOG_VERBOSITY);

        mTracker.setAppVersion(CommonFunctions.getVersion(this));
        // Version and advertising-id settings are set on the tracker here, so later hits from it
        // carry them.
        mTracker.enableAdvertisingIdCollection(true);
    }

    /***
     * Getting the Google Analytics Tracker to track Screens.
     */
    public static Tracker getGaTracker()
    {
        // Null until initializeGa has run in onCreate.
        return mTracker;
    }
}
