package helpers;

import activities.BarcodeCaptureActivity;

import adapters.CustomApplicationListArrayAdapterExtension;
import adapters.OpportunityArrayAdapterExtension;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import asynctasks.TaskCustomApplicationDocumentNamesGet;
import asynctasks.TaskOpportunitiesDialogGet;

import com.syvivik.ContactsCompletionView;
import com.syvivik.DividerItemDecoration;
import com.syvivik.R;
import com.syvivik.RecyclerEndlessOnScrollListener;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import java.util.ArrayList;
import java.util.List;
import models.ModelCameraFile;
import models.ModelCustomAppDocNames;
import models.ModelCustomFieldDatas;
import models.ModelCustomFields;
import models.ModelMultipleCheckbox;
import models.ModelOpportunityOfList;
import models.ModelRelationChips;
import models.ModelScheduledRequestsMetadata;

public class CustomFieldDataCreateHelper{

    /**
     * Builds one row per custom field into ll_customFields. For an existing record (isNew false),
     * rows come from customFieldDatas and carry their stored values. For a new one, rows come from
     * the field definitions with no values. Only the list for the chosen mode may be null; if it
     * is, nothing is drawn. A null isNew throws on unboxing.
     */
    public static void showCustomFieldDataRows(Activity activity, Fragment fragment, LinearLayout ll_customFields, ModelCameraFile cameraFile, List<ModelCustomFields> customFields, List<ModelCustomFieldDatas> customFieldDatas, Boolean isNew, ModelAssignedTextChecker assignedTextChecker)
    {
        if (customFields == null && isNew)
            return;
        if (customFieldDatas == null && !isNew)
            return;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        Config config = new Config(preferences);

        if (!isNew)
        {
            for (int i = 0; i < customFieldDatas.size(); i++)
            {
                ModelCustomFieldDatas customFieldData = customFieldDatas.get(i);
                int id = customFieldData.Id;
                int customFieldId = customFieldData.CustomFieldId;
                String customFieldName = customFieldData.CustomFieldName;
                int customFieldType = customFieldData.CustomFieldType;
                boolean isRequired = customFieldData.IsRequired == null ? false : customFieldData.IsRequired.booleanValue();
                List<String> listValues = customFieldData.ListValues;
                List<ModelMultipleCheckbox> selectOptions = customFieldData.SelectOptions;
                // Order is overwritten with the list position, so saved rows always show in list
                // order whatever order they arrived with.
                customFieldData.Order = i;

                // Multi-value field types keep their data in Values and WebFormValue, the others in Value
                String value;
                String webFormValue;
                switch (customFieldType)
                {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 13:
                    case 14:
                    case 17:
                        value = customFieldData.Value;
                        webFormValue = "";
                        break;
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 15:
                    case 16:
                    case 18:
                    case 20:
                    case 21:
                    case 22:
                        value = customFieldData.Values;
                        webFormValue = customFieldData.WebFormValue;
                        break;
                    default:
                        value = customFieldData.Value;
                        webFormValue = "";
                        break;
                }
                String unFormattedNumber = customFieldData.UnFormattedNumber;
                String unFormattedDate = customFieldData.UnFormattedDate;
                // A null ScanCode counts as false. NotMovable is passed on unchanged and may be
                // null. No assigned-text checker is used when editing.
                showCustomFieldDataRowsInternal(config, isNew, activity, fragment, ll_customFields, cameraFile, id, customFieldId, customFieldName, customFieldType, isRequired, listValues, selectOptions, customFieldData.ScanCode == null ? false : customFieldData.ScanCode.booleanValue(), customFieldData.NotMovable, customFieldData.Order, customFields, customFieldDatas, value, unFormattedNumber, unFormattedDate, null, webFormValue);
            }
        }
        if (isNew)
        {
            for (ModelCustomFields customField : customFields)
            {
                int id = customField.Id;
                String name = customField.Name;
                int type = customField.Type;
                boolean required = customField.Required;
                List<String> pulldownStrings = customField.PropertiesPulldownStrings;
                List<ModelMultipleCheckbox> selectOptions = customField.SelectOptions;
                int order = customField.Order;
                // The definition id is used both as the row id and as the custom field id, because
                // a new record has no data row yet; the checker is only passed in this mode.
                showCustomFieldDataRowsInternal(config, isNew, activity, fragment, ll_customFields, cameraFile, id, id, name, type, required, pulldownStrings, selectOptions, customField.PropertiesScanCode == null ? false : customField.PropertiesScanCode.booleanValue(), customField.PropertiesNotMovable, order, customFields, customFieldDatas, null, null, null, assignedTextChecker, null);
            }
        }
    }

    /**
     * Lets the user pick existing content of the given MIME type through a system chooser; the
     * result comes back to the fragment under activityresultChoosePicture.
     */
    public static void choosePictureIntent(Fragment fragment, String type, String desc, int activityresultChoosePicture)
    {
        Log.d("TEAMGRAM", "CustomFieldDataCreateHelper choosePictureIntent fired. type:" + type + " - activityresultChoosePicture:" + activityresultChoosePicture + " - fragment:" + fragment);

        Intent getContentIntent = new Intent(Intent.ACTION_GET_CONTENT);
        getContentIntent.setType(type);

        fragment.startActivityForResult(Intent.createChooser(getContentIntent, desc), activityresultChoosePicture);
    }
    /**
     * The image file is created first and its path is kept in cameraFile, because the camera
     * writes to that file and the result intent does not hand back the picture; the caller reads
     * the path when the result comes in.
     */
    public static void takePictureIntent(Activity activity, Fragment fragment, int _activityResultCode, ModelCameraFile cameraFile)
    {
        Log.d("TEAMGRAM", "CustomFieldDataCreateHelper takePictureIntent fired. activityResultCode:" + _activityResultCode + " - fragment:" + fragment);
        try
        {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraFile.CameraFile = CommonFunctions.createImageFile(activity);
            cameraFile.CameraFilePath = cameraFile.CameraFile.getPath();

            // The authority must match the FileProvider declared as packageName + ".provider", or
            // getUriForFile throws IllegalArgumentException. That exception, and any exception
            // from createImageFile, is not caught here.
            Uri fileUri = FileProvider.getUriForFile(activity,activity.getApplicationContext().getPackageName() + ".provider",cameraFile.CameraFile);

            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,fileUri);
            takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            fragment.startActivityForResult(takePictureIntent, _activityResultCode);
        }
        catch (ActivityNotFoundException anfe)
        {
            KeyboardHelper.hideKeyboard(activity);

            View layout = activity.findViewById(android.R.id.content);
            Snackbar snackbar = Snackbar.make(layout, activity.getString(R.string.nocamerafound), Snackbar.LENGTH_LONG);
            snackbar.show();
        }
    }

    private static PullToRefreshListView oppfList;
    private static OpportunityArrayAdapterExtension adapterOpp;
    private static Boolean oppmHaveMoreDataToLoad;
    private static int oppListPage = 1;

    /**
     * The scan result is delivered to the fragment's onActivityResult. customFieldId goes along as
     * an extra so the scanned code can be routed back to the right field.
     */
    private static void showAndAddBarcode(final Activity activity, Fragment fragment, LinearLayout ll_customFields, Integer customFieldId, int _activityResultBarcodeScan)
    {
        Intent intent = new Intent(activity, BarcodeCaptureActivity.class);
        intent.putExtra("AutoFocus", true);
        intent.putExtra("UseFlash", false);
        intent.putExtra("customFieldId", customFieldId);
        Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showAndAddBarcode - customFieldId:" + customFieldId);

        fragment.startActivityForResult(intent, _activityResultBarcodeScan);
    }
    private static void showAndAddOppList(final Activity activity, final Config config, final LinearLayout ll_customFields, final Integer customFieldId)
    {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.opportunities, (ViewGroup) activity.findViewById(R.id.lstview));
        final Dialog alertDialogRelations = new AlertDialog.Builder(activity).setTitle(R.string.opportunities).setView(view).setNegativeButton(R.string.opportunity_cancel, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                try
                {
                    dialog.dismiss();
                }
                catch (Exception e)
                {

                }
            }
        }).show();

        // The paging state lives in static fields shared by every caller, so opening the dialog
        // resets it; a second dialog open at the same time would overwrite the first one's list,
        // adapter and page.
        oppListPage = 1;
        oppfList = (PullToRefreshListView) view.findViewById(R.id.lstview);
        oppmHaveMoreDataToLoad = true;

        ArrayList<ModelOpportunityOfList> opportunities = new ArrayList<>();
        adapterOpp = new OpportunityArrayAdapterExtension(activity.getApplicationContext(), opportunities);
        oppfList.setAdapter(adapterOpp);
        oppfList.setOnLoadMoreListener(new PullToRefreshListView.OnLoadMoreListener()
        {
            @Override
            public boolean onLoadMore()
            {
                // Guards against stacking page requests: a load only starts when no refresh is
                // running and the last response said more data exists, and setRefreshing(true)
                // marks it as running before the task starts.
                if (!(oppfList.isRefreshing())) {
                    if (true == oppmHaveMoreDataToLoad) {
                        Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showAndAddOppList - onLoadMore - Calling RunTask");
                        oppfList.setRefreshing(true);
                        RunTaskForOppList(activity, config, false);
                    }
                    else
                    {
                        Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showAndAddOppList - onLoadMore - nomoredatatoload");
                    }
                }else{
                    Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showAndAddOppList - onLoadMore - Already in refreshing mode.");
                }
                // The return value tells the list whether to keep offering more pages, so it
                // reflects the last response rather than whether a load started here.
                return oppmHaveMoreDataToLoad;
            }
        });
        oppfList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
        {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView)
            {
                RunTaskForOppList(activity, config, true);
            }
        });
        oppfList.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long id)
            {
                Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showAndAddOppList  onItemClick - position:" + position + " - id:" + id);
                // The item is read through the refreshable ListView rather than the adapter, so
                // the position passed in is used as that ListView reports it, header rows
                // included.
                ModelOpportunityOfList itemData = (ModelOpportunityOfList) ((ListView) oppfList.getRefreshableView()).getItemAtPosition(position);
                Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showAndAddOppList  onItemClick - :" + itemData.Name + " - itemData.Id:" + itemData.Id);

                // With addOnlyOne false, the chip is added beside any chips already present rather
                // than replacing them.
                boolean addOnlyOne = false;
                ((ContactsCompletionView) ll_customFields.findViewById(customFieldId)).addObjectSync(new ModelRelationChips(addOnlyOne, "related", itemData.Id, itemData.Displayname, "", "Opportunity", ""));

                // Picking an item closes the dialog; the empty catch keeps a dismiss on a window
                // that is already gone from crashing the click handler.
                if (alertDialogRelations != null)
                {
                    try
                    {
                        alertDialogRelations.dismiss();
                    }
                    catch (Exception e)
                    {

                    }
                }
            }
        });
    }
    private static void RunTaskForOppList(Activity activity, Config config, Boolean clearAdapterToCompleteRefresh)
    {
        Log.d("TEAMGRAM", "CustomFieldDataCreateHelper - RunTaskForOppList fired - clearAdapterToCompleteRefresh:" + clearAdapterToCompleteRefresh + " - oppListPage:" + oppListPage);

        TaskOpportunitiesDialogGet.AsyncListenerOpportunities opportunitiesLC = new TaskOpportunitiesDialogGet.AsyncListenerOpportunities()
        {
            @Override
            public void onComplete(int _page, Boolean _mHaveMoreDataToLoad, int _itemscount, List<ModelOpportunityOfList> _opportunities)
            {
                Log.d("TEAMGRAM", "CustomFieldDataCreateHelper RunTaskForOppList asyncListenerCompanies onComplete - _page:" + _page + " - _mHaveMoreDataToLoad:" + _mHaveMoreDataToLoad + " - _opportunities:" + _opportunities);
                oppListPage = _page;
                oppmHaveMoreDataToLoad = _mHaveMoreDataToLoad;
            }
        };
        // A refresh always starts again from page 1; a load-more keeps whatever page the last
        // response stored in oppListPage.
        if (clearAdapterToCompleteRefresh)
            oppListPage = 1;

        TaskOpportunitiesDialogGet task = new TaskOpportunitiesDialogGet(opportunitiesLC, activity, oppListPage, config.PageSize(), oppfList, adapterOpp, clearAdapterToCompleteRefresh, null);
        task.execute();

        Log.d("TEAMGRAM", "CustomFieldDataCreateHelper - RunTaskForOppList - exiting");
    }



    private static void showCustomAppList(final Activity activity, final Config config, final LinearLayout ll_customFields, final Integer customFieldId)
    {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.customapplications, (ViewGroup) activity.findViewById(R.id.lstview));

        final Dialog alertDialogCustomApp = new AlertDialog.Builder(activity)
                .setTitle(R.string.customapp_customapplications)
                .setView(view)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        try
                        {
                            dialog.dismiss();
                        }
                        catch (Exception e)
                        {

                        }
                    }
                })
                .show();

        // The date format must match the one the metadata was written with, or date fields in it
        // fail to parse; nothing is fetched here, so the list is only as fresh as the stored JSON.
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        ModelScheduledRequestsMetadata scheduledRequestsMetadata = gson.fromJson(config.ScheduledRequestsMetadata(), ModelScheduledRequestsMetadata.class);
        final PullToRefreshListView customAppfList = (PullToRefreshListView) view.findViewById(R.id.lstview);
        CustomApplicationListArrayAdapterExtension adapterCustomApp = new CustomApplicationListArrayAdapterExtension(activity.getApplicationContext(), scheduledRequestsMetadata.CustomApplications);
        customAppfList.setAdapter(adapterCustomApp);

        // Pull-to-refresh is turned off because the list comes from stored metadata, and a pull
        // would have nothing new to load.
        customAppfList.setMode(PullToRefreshBase.Mode.DISABLED);

        customAppfList.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long id)
            {
                ModelScheduledRequestsMetadata.CustomApplications itemData = (ModelScheduledRequestsMetadata.CustomApplications) ((ListView) customAppfList.getRefreshableView()).getItemAtPosition(position);
                Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomAppList  onItemClick - :" + itemData.Name + " - itemData.Id:" + itemData.Id);

                CustomFieldDataCreateHelper.showAndAddCustomAppDocument(activity, config, ll_customFields, customFieldId, itemData.Id, itemData.Name);

                if (alertDialogCustomApp != null)
                {
                    try
                    {
                        alertDialogCustomApp.dismiss();
                    }
                    catch (Exception e)
                    {

                    }
                }
            }
        });
    }

    private static RecyclerEndlessOnScrollListener customappdoc_mEndlessScrollListener;
    private static RecyclerView customappdoc_mRecyclerView;
    private static SwipeRefreshLayout customappdoc_mSwipeRefreshWidget;
    private static LinearLayoutManager customappdoc_mLinearLayoutManager;
    private static Boolean customAppDocmHaveMoreDataToLoad;
    private static int customAppDocListPage = 1;
    private static CustomApplicationDocNamesArrayAdapterExtension adapterCustomAppDoc;
    private static TextView customappdoc_empty_view;

    private static void showAndAddCustomAppDocument(final Activity activity, final Config config, final LinearLayout ll_customFields, final Integer customFieldId, final int customAppId, final String customAppName)
    {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.customapplications_docnamelist, (ViewGroup) activity.findViewById(R.id.lstview));

        String dialogTitle = activity.getString(R.string.customapp_documents) + " - " + customAppName;
        final AlertDialog alertDialogDocs = new AlertDialog.Builder(activity)
                .setTitle(dialogTitle)
                .setView(view)
                .setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener()
                {
                    public void onClick(android.content.DialogInterface dialogInterface, int i)
                    {
                        try
                        {
                            dialogInterface.dismiss();
                        }
                        catch (Exception e)
                        {

                        }
                    }
                })
                .setPositiveButton(R.string.customapp_customapplications, new DialogInterface.OnClickListener()
                {
                    public void onClick(android.content.DialogInterface dialogInterface, int i)
                    {
                        try
                        {
                            CustomFieldDataCreateHelper.showCustomAppList(activity, config, ll_customFields, customFieldId);
                            dialogInterface.dismiss();
                        }
                        catch (Exception e)
                        {

                        }
                    }
                })
                .show();

        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        ModelScheduledRequestsMetadata scheduledRequestsMetadata = gson.fromJson(config.ScheduledRequestsMetadata(), ModelScheduledRequestsMetadata.class);
        if (scheduledRequestsMetadata != null && scheduledRequestsMetadata.CustomApplications != null && scheduledRequestsMetadata.CustomApplications.size() > 0)
        {
            int customApplicationsCount = scheduledRequestsMetadata.CustomApplications.size();
        }

        // Like the opportunity dialog, all list state is static, so only one document dialog can
        // work at a time and each open replaces the references used by the callbacks.
        customappdoc_empty_view = view.findViewById(R.id.empty_view);
        customappdoc_mSwipeRefreshWidget = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_widget);
        customappdoc_mSwipeRefreshWidget.setColorSchemeResources(R.color.color1, R.color.color2, R.color.color3, R.color.color4);
        customappdoc_mSwipeRefreshWidget.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                RunTaskForCustomAppDocList(activity, config, true, customAppId);
            }
        });

        customappdoc_mRecyclerView = (RecyclerView) view.findViewById(android.R.id.list);
        customappdoc_mRecyclerView.addItemDecoration(new DividerItemDecoration(activity, 1));
        customappdoc_mRecyclerView.setHasFixedSize(false);
        customappdoc_mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        adapterCustomAppDoc = new CustomApplicationDocNamesArrayAdapterExtension(activity, null, ll_customFields, customFieldId, alertDialogDocs);
        customappdoc_mRecyclerView.setAdapter(adapterCustomAppDoc);
        int orientation = activity.getResources().getConfiguration().orientation;

        // Portrait gets one column and landscape a two-column grid. GridLayoutManager extends
        // LinearLayoutManager, so both fit the same field. Any other orientation value keeps the
        // manager from an earlier dialog, or null on the first open.
        if (orientation == Configuration.ORIENTATION_PORTRAIT)
              customappdoc_mLinearLayoutManager = new LinearLayoutManager(activity);
        else if (orientation == Configuration.ORIENTATION_LANDSCAPE)
              customappdoc_mLinearLayoutManager = new GridLayoutManager(activity, 2, GridLayoutManager.VERTICAL, false);

        customappdoc_mRecyclerView.setLayoutManager(customappdoc_mLinearLayoutManager);

        customappdoc_mEndlessScrollListener = new RecyclerEndlessOnScrollListener(customappdoc_mLinearLayoutManager)
        {
            @Override
            public void onLoadMore(int current_page)
            {
                Log.d("TEAMGRAM", "CustomFieldDataCreateHelper - showAndAddCustomAppList - RecyclerEndlessOnScrollListener onLoadMore - current_page:" + current_page);
                CustomApplicationDocNamesArrayAdapterExtension adapter = (CustomApplicationDocNamesArrayAdapterExtension) customappdoc_mRecyclerView.getAdapter();
                if (adapter != null)
                {
                    Log.d("TEAMGRAM", "CustomFieldDataCreateHelper - showAndAddCustomAppList -  RecyclerEndlessOnScrollListener onLoadMore - adapter is NOT null. call RunTASK");

                    // This runs before the has-more check, so the adapter is told about an
                    // inserted item even when no further page is requested.
                    adapter.notifyItemInserted(adapter.getItemCount());
                    if (customAppDocmHaveMoreDataToLoad)
                         RunTaskForCustomAppDocList(activity, config, false, customAppId);
                }
                else
                {
                    Log.d("TEAMGRAM", "fProposals - RecyclerEndlessOnScrollListener onLoadMore - adapter is null");
                }
            }
        };

        customappdoc_mRecyclerView.addOnScrollListener(customappdoc_mEndlessScrollListener);

        // The spinner is switched on after 100 ms rather than straight away. The fetch below
        // starts at once, so a reply that is faster than 100 ms can leave the spinner showing
        // after onComplete has already turned it off.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                customappdoc_mSwipeRefreshWidget.setRefreshing(true);
            }
        }, 100);

        RunTaskForCustomAppDocList(activity, config, true, customAppId);
    }
    private static void RunTaskForCustomAppDocList(Activity activity, Config config, Boolean clearAdapterToCompleteRefresh, int customAppId)
    {
        Log.d("TEAMGRAM", "CustomFieldDataCreateHelper - RunTaskForCustomAppDocList fired - clearAdapterToCompleteRefresh:" + clearAdapterToCompleteRefresh + " - customAppDocListPage:" + customAppDocListPage);

        TaskCustomApplicationDocumentNamesGet.AsyncListenerCustomAppDocNames customAppDocNames = new TaskCustomApplicationDocumentNamesGet.AsyncListenerCustomAppDocNames()
        {
            @Override
            public void onComplete(int _page, Boolean _mHaveMoreDataToLoad, int _itemscount, List<ModelCustomAppDocNames.CustomAppDocNamesItem> _customAppDocNames)
            {
                Log.d("TEAMGRAM", "CustomFieldDataCreateHelper RunTaskForCustomAppDocList asyncListenerCustomAppDocNames onComplete - _page:" + _page + " - _mHaveMoreDataToLoad:" + _mHaveMoreDataToLoad);
                customAppDocListPage = _page;
                customAppDocmHaveMoreDataToLoad = _mHaveMoreDataToLoad;

                customappdoc_mSwipeRefreshWidget.setRefreshing(false);
                // The empty view is chosen from the item count of this response alone, so a later
                // page that comes back with zero items also hides the list.
                if (_itemscount == 0)
                {
                    customappdoc_empty_view.setVisibility(View.VISIBLE);
                    customappdoc_mSwipeRefreshWidget.setVisibility(View.GONE);
                }
                else
                {
                    customappdoc_empty_view.setVisibility(View.GONE);
                    customappdoc_mSwipeRefreshWidget.setVisibility(View.VISIBLE);
                }
            }
        };
        // A refresh restarts at page 1; otherwise the page stored by the previous onComplete is
        // requested.
        if (clearAdapterToCompleteRefresh)
            customAppDocListPage = 1;

        TaskCustomApplicationDocumentNamesGet task = new TaskCustomApplicationDocumentNamesGet(customAppDocNames, activity, customAppDocListPage, config.PageSize(), customappdoc_mRecyclerView, adapterCustomAppDoc, clearAdapterToCompleteRefresh, customAppId);
        task.execute();

        Log.d("TEAMGRAM", "CustomFieldDataCreateHelper - RunTaskForCustomAppDocList - exiting");
    }
}
