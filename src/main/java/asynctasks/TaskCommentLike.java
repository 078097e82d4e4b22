/*
 * Sends a like for one comment on a background thread through cComment.Like. It then hands the
 * server's like result back to the caller together with the two TextViews to update. There is no
 * progress dialog, so the screen stays usable while the request runs. The context must be an
 * Activity, because onPostExecute casts it to find the content view and to start the login screen.
 * Error statuses show a Snackbar or open the login screen and never reach the listener.
 */
package asynctasks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.TextView;

import com.syvivik.LoginActivity;
import com.syvivik.MyApplication;
import com.syvivik.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.material.snackbar.Snackbar;

import controllers.cComment;

import fragments.fNewsFeed;

import helpers.Config;

import models.ModelLikeComment;
import models.ModelResult;

public class TaskCommentLike extends AsyncTask<Void, Void, ModelResult> {
    public AsyncListenerLikeComment listener;
    private Context ctx;
    private int commentId;
    private fNewsFeed.ArrayAdapterExtension adapter;
    /**
     * Not used by this class itself. It is passed through to the listener, together with
     * childtv_likeThumb, so the caller can update the exact views that started the like.
     */
    private TextView childtv_like;
    private TextView childtv_likeThumb;
    /**
     * Domain sent with the request. The usage event in onPostExecute reads the domain from Config
     * instead.
     */
    private String selectedDomain;
    private long startTime;

    public TaskCommentLike(Context context, AsyncListenerLikeComment listener, Integer commentIdx, String selectedDomainx, fNewsFeed.ArrayAdapterExtension adapter, TextView childtv_like, TextView childtv_likeThumb) {
        setListener(listener);
        this.ctx = context;
        commentId = commentIdx;
        selectedDomain = selectedDomainx;
        this.adapter = adapter;
        this.childtv_like = childtv_like;
        this.childtv_likeThumb = childtv_likeThumb;
    }

    public void setListener(AsyncListenerLikeComment listener) {
        Log.d("TEAMGRAM", "TaskCommentLike - setListener fired");
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected ModelResult doInBackground(Void... voids) {
        Log.d("TEAMGRAM", "TaskCommentLike - doInBackground - calling controllers.cComment.Like");
        // Start of the interval reported as the commentLike timing hit.
        startTime = System.currentTimeMillis();
        return cComment.Like(ctx, selectedDomain, commentId);
    }

    @Override
    protected void onPostExecute(ModelResult result) {
        long loadTime = System.currentTimeMillis() - startTime;
        MyApplication.getGaTracker().send(new HitBuilders.TimingBuilder().setCategory("Comment").setValue(loadTime).setVariable("commentLike").setLabel(null).build());

        Log.d("TEAMGRAM", "TaskCommentLike - onPostExecute - result.httpCode:" + result.httpCode + " - loadTime:" + loadTime);

        final Activity activity = (Activity) ctx;
        Snackbar snackbar;

        if (result.httpCode == 401) {
            //401 yetkisiz erişim.
            Intent loginIntent = new Intent(ctx, LoginActivity.class);

            if (result.isLockedout) {
                loginIntent.putExtra("error401locked", true);
            } else {
                loginIntent.putExtra("error401", true);
            }

            activity.startActivity(loginIntent);
        } else if (result.httpCode == 0) {
            //server response yanıtı gelmedi.
            snackbar = Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.noresponse), Snackbar.LENGTH_SHORT);
            snackbar.show();
        } else if (result.httpCode == 404) {
            //404 ile error verdi request, bunu da sunucu hatası olarak algılıyoruz
            snackbar = Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_SHORT);
            snackbar.show();
        } else if (result.httpCode == 500) {
            //500 ile error verdi request, bunu da sunucu hatası olarak algılıyoruz
            snackbar = Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_SHORT);
            snackbar.show();
        } else {
            // Every status outside 0, 401, 404 and 500 is passed on as success, along with
            // whatever likeCommentResult the controller filled in.
            listener.onComplete(true, childtv_like, childtv_likeThumb, commentId, result.likeCommentResult);

            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
            Config config = new Config(sharedPref);

            // Sent only on this success path, after the listener has run. Its label is the comment
            // id.
            MyApplication.getGaTracker().send(new HitBuilders.EventBuilder().setCategory("CommentLike").setAction(config.SelectedDomain()).setLabel(String.valueOf(commentId)).build());
        }
    }

    public interface AsyncListenerLikeComment {
        /**
         * When called from this task, success is always true, because the error paths skip the
         * callback.
         */
        void onComplete(Boolean success, TextView LikeComment, TextView LikeCommentThumbComment, int commentId, ModelLikeComment likeResult);
    }
}
