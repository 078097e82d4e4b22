/*
 * Loads the current user's own-individual list off the UI thread through cOwnIndividual.Get, then
 * on the UI thread stops pull-to-refresh, handles error codes and delivers the list. Which
 * constructor is used decides the mode: the edit-screen list (fList2/adapter2), the create-screen
 * list (fList3/adapter3), or a list-less mode that only calls listenerList. In the two list modes
 * the adapter is filled and the individuals are also turned into assignment chips for listener.
 * The request time is measured from doInBackground to onPostExecute and sent to Google Analytics
 * as a timing hit.
 */
package asynctasks;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvivik.LoginActivity;
import com.syvivik.MyApplication;
import com.syvivik.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.snackbar.Snackbar;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import controllers.cOwnIndividual;

import fragments.fTaskCreate;
import fragments.fTaskEdit;

import helpers.CustomFieldDataCreateHelper;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import models.ModelAssignee;
import models.ModelAssignmentChips;
import models.ModelOwnIndividual;
import models.ModelOwnIndividualList;
import models.ModelResult;

import org.joda.time.DateTime;

/**
 * Runs once per instance, as any AsyncTask does; a refresh needs a new instance built with the
 * same list and adapter.
 */
public class TaskOwnIndividualListGet extends AsyncTask<Void, Void, ModelResult> {
    /**
     * Receives the assignment chips built in the list modes; checked for null before each call.
     */
    public TaskOwnIndividualListGet.AsyncListenerOwnInvidividual listener;
    /**
     * Receives the raw list model in any mode in which it is set, independent of fList2 and
     * fList3.
     */
    public TaskOwnIndividualListGet.AsyncListenerOwnInvidividualList listenerList;
    private Activity activity;
    private PullToRefreshListView fList2;
    private fTaskEdit.ArrayAdapterExtensionUsers adapter2;
    private ModelAssignmentChips assignmentChips;
    private CustomFieldDataCreateHelper.ArrayAdapterExtensionUsers adapter4;
    private PullToRefreshListView fList3;
    private fTaskCreate.ArrayAdapterExtensionUsers adapter3;
    /**
     * Unboxed in onPostExecute when data arrives, so the list-mode constructors must not pass null
     * here.
     */
    private Boolean clearAdapterToCompleteRefresh;

    // User list
    public TaskOwnIndividualListGet(TaskOwnIndividualListGet.AsyncListenerOwnInvidividual listener, Activity activity,
                                    PullToRefreshListView fList, fTaskEdit.ArrayAdapterExtensionUsers adapter,
                                    Boolean clearAdapterToCompleteRefresh, ModelAssignmentChips assignmentChips) {
        // Edit-screen mode: fList3 stays null, so only the fList2 branches of onPostExecute run.
        setListener(listener);
        this.activity = activity;
        this.fList2 = fList;
        this.adapter2 = adapter;
        this.clearAdapterToCompleteRefresh = clearAdapterToCompleteRefresh;
        this.assignmentChips = assignmentChips;
    }
    public TaskOwnIndividualListGet(TaskOwnIndividualListGet.AsyncListenerOwnInvidividual listener, Activity activity,
                                    PullToRefreshListView fList, fTaskCreate.ArrayAdapterExtensionUsers adapter,
                                    Boolean clearAdapterToCompleteRefresh, ModelAssignmentChips assignmentChips) {
        // Create-screen mode: fList2 stays null, so only the fList3 branches run.
        setListener(listener);
        this.activity = activity;
        this.fList3 = fList;
        this.adapter3 = adapter;
        this.clearAdapterToCompleteRefresh = clearAdapterToCompleteRefresh;
        this.assignmentChips = assignmentChips;
    }
    // Custom field self own individual task.
    public TaskOwnIndividualListGet(TaskOwnIndividualListGet.AsyncListenerOwnInvidividualList listener, Activity activity,
                                    CustomFieldDataCreateHelper.ArrayAdapterExtensionUsers adapter,
                                    boolean clearAdapterToCompleteRefresh) {
        // No list is set in this mode, so onPostExecute neither completes a refresh nor adds an
        // empty view; data reaches the caller only through listenerList.
        setListenerList(listener);
        this.activity = activity;
        this.adapter4 = adapter;
        this.clearAdapterToCompleteRefresh = clearAdapterToCompleteRefresh;
    }

    public void setListener(TaskOwnIndividualListGet.AsyncListenerOwnInvidividual listener) {
        Log.d("TEAMGRAM", "TaskOwnIndividualListGet - setListener fired");
        this.listener = listener;}
    public void setListenerList(TaskOwnIndividualListGet.AsyncListenerOwnInvidividualList listener) {
        Log.d("TEAMGRAM", "TaskOwnIndividualListGet - setListener fired");
        this.listenerList = listener;}
    /**
     * Written on the worker thread in doInBackground and read in onPostExecute to compute the load
     * time.
     */
    private long prestartTime;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Log.d("TEAMGRAM", "TaskOwnIndividualListGet - onPreExecute fired");
    }

    @Override
    protected ModelResult doInBackground(Void... args) {
        Log.d("TEAMGRAM", "TaskOwnIndividualListGet - doInBackground - calling controllers.cOwnIndividual.Get");
        // Timing starts just before the request, so the reported duration covers the call plus the
        // hop back to the UI thread.
        prestartTime = System.currentTimeMillis();
        return cOwnIndividual.Get(activity, 0);
    }

    @Override
    protected void onPostExecute(ModelResult result) {
        // For example, a start at 1000 ms and a post at 1350 ms gives 350, sent as the timing
        // value.
        final long duration = System.currentTimeMillis() - prestartTime;

        // Google Analytics.
        Tracker gaTracker = MyApplication.getGaTracker();
        HitBuilders.TimingBuilder builder = new HitBuilders.TimingBuilder()
                .setCategory("OwnIndividual")
                .setValue(duration)
                .setVariable("OwnIndividual")
                .setLabel(null);
        gaTracker.send(builder.build());

        Log.d("TEAMGRAM", "TaskOwnIndividualListGet - onPostExecute - result.httpCode:" + result.httpCode + " - loadTime:" + duration);

        // Pull to refresh layout
        if (fList2 != null) {
            // Runs before any result check, so the refresh spinner stops even when the request
            // failed; the label shows the local time of completion.
            fList2.onRefreshComplete();
            fList2.getLoadingLayoutProxy().setLastUpdatedLabel(DateTime.now().toString());
        }
        // Pull to refresh layout
        if (fList3 != null) {
            fList3.onRefreshComplete();
            fList3.getLoadingLayoutProxy().setLastUpdatedLabel(DateTime.now().toString());
        }


        // A 401 sends the user to LoginActivity, with a separate extra when the result marks the
        // account as locked out.
        if (result.httpCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
            Intent login = new Intent(activity, LoginActivity.class);
            if (result.isLockedout == true) login.putExtra("error401locked", true);
            else login.putExtra("error401", true);
            activity.startActivity(login);
        } else if (result.httpCode == 0) {
            Snackbar.make(activity.findViewById(android.R.id.content),
                    activity.getString(R.string.noresponse),
                    Snackbar.LENGTH_LONG)
                    .show();
        } else if (result.httpCode == 404) {
            Snackbar.make(activity.findViewById(android.R.id.content),
                    activity.getString(R.string.errorfromserver),
                    Snackbar.LENGTH_LONG)
                    .show();
        } else if (result.httpCode == 500) {
            Snackbar.make(activity.findViewById(android.R.id.content),
                    activity.getString(R.string.errorfromserver),
                    Snackbar.LENGTH_LONG)
                    .show();
        } else if (result.ownindividual == null) {
            // Empty look.
            final TextView emptyTextView = new TextView(activity.getApplicationContext());
            // Set Params
            emptyTextView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            emptyTextView.setText(R.string.empty_ownindividuallist);
            emptyTextView.setTextSize(20);
            emptyTextView.setTextColor(Color.parseColor("#bababa"));
            // The view starts hidden; once it is registered through setEmptyView, the list decides
            // when it appears.
            emptyTextView.setVisibility(View.GONE);
            emptyTextView.setGravity(Gravity.CENTER);

            // The empty view is added to the list's parent layout because it has to sit in the
            // view tree beside the list rather than inside it.
            if (fList2 != null) {
                ((ViewGroup) fList2.getParent()).addView(emptyTextView);
                fList2.setEmptyView(emptyTextView);
            }
            if (fList3 != null) {
                ((ViewGroup) fList3.getParent()).addView(emptyTextView);
                fList3.setEmptyView(emptyTextView);
            }
        } else {
            // With true the adapter is emptied first, so the response replaces the rows; with
            // false the new rows are appended after the existing ones.
            if (clearAdapterToCompleteRefresh) {
                if (fList2 != null) adapter2.clear();
                if (fList3 != null) adapter3.clear();
            }
            // Reads Individuals.size(), so a non-null ownindividual is expected to carry a
            // non-null Individuals list.
            Log.d("TEAMGRAM", "TaskOwnIndividualListGet - onPostExecute - result.ownindividual.Individuals.size():" + result.ownindividual.Individuals.size());

            // User
            if (fList2 != null) {
                // The adapter receives the model objects themselves, while the chips below hold
                // copies of three fields.
                adapter2.addAll (result.ownindividual.Individuals);

                // Convert to assignmentChips, list of models to models
                List<ModelAssignee> newlist = new ArrayList<>();
                // Each individual becomes one ModelAssignee with its Id, Name and Controller
                // copied, so three individuals yield a chip list of three.
                for(ModelOwnIndividual i : result.ownindividual.Individuals)
                {
                    ModelAssignee newchip = new ModelAssignee();
                    newchip.Id = i.Id;
                    newchip.Name = i.Name;
                    newchip.Controller = i.Controller;
                    newlist.add(newchip);
                }
                // Replaces the chips held in the field with a fresh set built from the whole
                // response.
                assignmentChips = new ModelAssignmentChips(true, "assignment", 0, null, newlist);

                if (listener != null) {
                    listener.onComplete(assignmentChips);
                }
            }

            // User
            if (fList3 != null) {
                adapter3.addAll (result.ownindividual.Individuals);

                // Convert to assignmentChips, list of models to models
                List<ModelAssignee> newlist = new ArrayList<>();
                for(ModelOwnIndividual i : result.ownindividual.Individuals)
                {
                    ModelAssignee newchip = new ModelAssignee();
                    newchip.Id = i.Id;
                    newchip.Name = i.Name;
                    newchip.Controller = i.Controller;
                    newlist.add(newchip);
                }
                assignmentChips = new ModelAssignmentChips(true, "assignment", 0, null, newlist);

                if (listener != null) {
                    listener.onComplete(assignmentChips);
                }
            }
            // Fires after any list handling and receives the whole list model, not the chips.
            if (listenerList != null) {
                listenerList.onComplete(result.ownindividual);
            }
        }
    }
    // Interface to return callback
    public interface AsyncListenerOwnInvidividual {
        /**
         * Called with the chips built from the response in either list mode.
         */
        void onComplete(ModelAssignmentChips assigneeList);
    }
    public interface AsyncListenerOwnInvidividualList {
        /**
         * Called with the list model exactly as returned by the server call.
         */
        void onComplete(ModelOwnIndividualList ownIndividualList);
    }
}
