/*
 * Loads one page of companies on a background thread through cCompanies.Get, filtered by fid and
 * letter, and merges it into a pull-to-refresh list. onPostExecute ends the refresh animation and
 * stamps the last-updated label. On a good response it then clears or appends to the adapter,
 * stores the returned filters as JSON in Config, and works out whether another page exists. The
 * page counter moves on only when more records remain. The listener receives the new page, the
 * hasMore flag, the total and the raw companies model. The context must be a BaseActivity, and a
 * 401 opens the login screen without calling the listener.
 */
package asynctasks;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvivik.BaseActivity;
import com.syvivik.LoginActivity;
import com.syvivik.MyApplication;
import com.syvivik.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import controllers.cCompanies;

import fragments.fCompanies;

import helpers.Config;

import models.ModelCompanies;
import models.ModelResult;

import org.joda.time.DateTime;

public class TaskCompaniesGet extends AsyncTask<Void, Void, ModelResult> {
    public AsyncListenerCompanies listener;
    private Context ctx;
    /**
     * Page to request. It is incremented in onPostExecute when more records remain, and the
     * listener receives the updated value.
     */
    private int page;
    private int pageSize;
    private PullToRefreshListView fList;
    private fCompanies.ArrayAdapterExtension adapter;
    /**
     * When true, the adapter is cleared before the page is added, so the page replaces the list
     * instead of extending it.
     */
    private Boolean clearAdapterToCompleteRefresh;
    private String letter;
    private Integer fid;
    private long startTime;

    public TaskCompaniesGet(AsyncListenerCompanies context, Context ctxx, Integer pagex, Integer pageSizex, PullToRefreshListView lst, fCompanies.ArrayAdapterExtension adapterx, Integer fidx, String letterx, Boolean clearAdapterToCompleteRefreshx) {
        setListener(context);
        ctx = ctxx;
        page = pagex;
        pageSize = pageSizex;
        fList = lst;
        adapter = adapterx;
        clearAdapterToCompleteRefresh = clearAdapterToCompleteRefreshx;
        letter = letterx;
        fid = fidx;
    }

    public void setListener(AsyncListenerCompanies listener) {
        Log.d("TEAMGRAM", "TaskCompaniesGet - setListener fired");
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        Log.d("TEAMGRAM", "TaskCompaniesGet - onPreExecute fired");
    }

    @Override
    protected ModelResult doInBackground(Void... voids) {
        Log.d("TEAMGRAM", "TaskCompaniesGet - doInBackground - calling controllers.cCompanies.Get");
        startTime = System.currentTimeMillis();
        return cCompanies.Get(ctx, page, pageSize, fid, letter);
    }

    @Override
    protected void onPostExecute(ModelResult result) {
        long loadTime = System.currentTimeMillis() - startTime;
        MyApplication.getGaTracker().send(new HitBuilders.TimingBuilder().setCategory("Companies").setValue(loadTime).setVariable("Companies").setLabel(null).build());

        Log.d("TEAMGRAM", "TaskCompaniesGet - onPostExecute - result.httpCode:" + result.httpCode + " - loadTime:" + loadTime);

        final BaseActivity activity = (BaseActivity) ctx;

        // Called before any branch, so the refresh indicator also stops on errors and before the
        // 401 redirect.
        fList.onRefreshComplete();

        //listenin ne zaman refresh yapıldığını gösteriyor.
        fList.getLoadingLayoutProxy().setLastUpdatedLabel(DateTime.now().toString());

        // These defaults are kept on error statuses: hasMore stays true, the total stays 0 and
        // page is unchanged, so the same page number goes back to the listener.
        Boolean hasMore = true;
        Integer totalRecordCount = 0;

        if (result.httpCode == 401) {
            //401 yetkisiz erişim.
            Intent loginIntent = new Intent(ctx, LoginActivity.class);

            if (result.isLockedout) {
                loginIntent.putExtra("error401locked", true);
            } else {
                loginIntent.putExtra("error401", true);
            }

            activity.startActivity(loginIntent);
            return;
        } else if (result.httpCode == 0) {
            //server response yanıtı gelmedi.
            Snackbar snackbar = Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.noresponse), Snackbar.LENGTH_SHORT);
            snackbar.show();
        } else if (result.httpCode == 404) {
            //404 ile error verdi request, bunu da sunucu hatası olarak algılıyoruz
            Snackbar snackbar = Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_SHORT);
            snackbar.show();
        } else if (result.httpCode == 500) {
            //500 ile error verdi request, bunu da sunucu hatası olarak algılıyoruz
            Snackbar snackbar = Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_SHORT);
            snackbar.show();
        } else {
            // An empty page ends paging, even when the size check below would allow another page.
            if (result.companiesCount == 0) {
                hasMore = false;
            }

            // A zero total clears the list and adds a text view as the list's empty view. The view
            // starts GONE, so it stays hidden until the list shows it as its empty view.
            if (result.companiesTotalCount == 0) {
                adapter.clear();

                //hiç şirket yoksa boş liste görünümü gösteriliyor.
                TextView emptyView = new TextView(ctx.getApplicationContext());
                emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                emptyView.setText(R.string.empty_companylist);
                emptyView.setTextSize(20);
                emptyView.setTextColor(Color.parseColor("#bababa"));
                emptyView.setVisibility(View.GONE);
                emptyView.setGravity(Gravity.CENTER);
                ((ViewGroup) fList.getParent()).addView(emptyView);
                fList.setEmptyView(emptyView);
            } else {
                if (clearAdapterToCompleteRefresh) {
                    adapter.clear();
                }

                adapter.addAll(result.companies.Companies);
            }

            // Any date fields in the filters are written in this pattern when serialized.
            Gson gson = new GsonBuilder()
                    .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                    .create();

            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
            Config config = new Config(sharedPref);

            //filters bilgileri JSON olarak config a kaydediliyor.
            if (result.companies != null)
                config.SaveCompanyFilterList(gson.toJson(result.companies.Filters));

            totalRecordCount = result.companiesTotalCount;

            // Example with pageSize 20 and total 50: after page 2, 40 > 50 is false, so page
            // becomes 3; after page 3, 60 > 50 ends paging. With a total of 40, page 2 gives 40 >
            // 40, which is false, so one more request is made and its empty page ends paging
            // through companiesCount.
            if (page * pageSize > totalRecordCount) {
                hasMore = false;
            } else {
                page++;
            }
        }

        // Runs for every status except 401, so the load-more footer is reset even on errors.
        fList.loadMoreComplete();

        Log.d("TEAMGRAM", "TaskCompaniesGet - calling Listener.onComplete");
        // On error statuses, result.companies is passed on as the controller returned it, along
        // with hasMore true and a total of 0.
        listener.onComplete(page, hasMore, totalRecordCount, result.companies);
    }

    public interface AsyncListenerCompanies {
        /**
         * page is the next page to request; it has already been advanced when more records remain.
         */
        void onComplete(int page, Boolean hasMore, int totalRecordCount, ModelCompanies companies);
    }
}
