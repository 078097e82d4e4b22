/*
 * Fetches one note by id off the UI thread through cNote.Get and then fills an already inflated
 * note detail view with it. The constructor stores the root view, activity, fragment manager and a
 * set of action listeners. doInBackground does only the fetch, and onPostExecute times the
 * request, branches on the HTTP status and, on the render path, fills the header, related
 * entities, body, action links, picture, comments, attachments and metadata before reporting to
 * the listener. Action links are clickable spans that carry pseudo-URLs plus the stored listeners,
 * so the stored listeners are handed on to every span. As with any AsyncTask, each instance can be
 * executed only once.
 */
package asynctasks;

import adapters.LikeCommentWhoArrayAdapterExtension;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.syvivik.LoginActivity;
import com.syvivik.MyApplication;
import com.syvivik.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.material.snackbar.Snackbar;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.viewpagerindicator.CirclePageIndicator;

import controllers.cNote;

import fragments.GalleryViewPagerAdapter;

import helpers.CommonFunctions;
import helpers.Config;
import helpers.CustomSpans;
import helpers.KeyValueDataDisplayHelper;
import helpers.RelDate;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import models.ModelAttachment;
import models.ModelCameraFile;
import models.ModelNewsFeedComment;
import models.ModelNoteBase;
import models.ModelRelatedEntities;
import models.ModelResult;

import org.joda.time.DateTime;

/**
 * AsyncTask with no input or progress type whose background result is the ModelResult from
 * cNote.Get; all view work happens in onPostExecute on the UI thread.
 */
public class TaskNoteGet extends AsyncTask<Void, Void, ModelResult> {

    /**
     * Activity used as context for the fetch, resources, strings, dialogs, snackbars and starting
     * the login screen.
     */
    private Activity act;
    /**
     * Note id passed to cNote.Get; it stays 0 only if the constructor is handed 0.
     */
    private int id = 0;
    /**
     * Root view of the note screen; every findViewById in onPostExecute searches under it, so it
     * must contain all the ids used there.
     */
    private View v;
    /**
     * Fragment manager handed to every clickable span and to the metadata helper.
     */
    private FragmentManager fm;
    /**
     * Receives the outcome in onPostExecute; it is read when that method runs, so setListener can
     * still swap it while the fetch is in progress.
     */
    public AsyncListenerNoteGet listener;
    /**
     * Config built from the default shared preferences; supplies the delete permission check, the
     * selected domain for profile image URLs, and is passed to every span.
     */
    private Config cf;
    /**
     * Set at the start of doInBackground and subtracted in onPostExecute to get the load time sent
     * to analytics.
     */
    private long startTime;
    private TextView tv_secondline;

    /**
     * The listeners below are not called here; they are forwarded into the CustomURLSpan objects
     * built for the comment, delete, location and comment-like links.
     */
    private TaskCommentWrite.AsyncListenerWriteComment asyncListenerWriteComment;
    private TaskCommentWrite.AsyncListenerCommentDialog asyncListenerCommentDialog;
    private TaskCommentDelete.AsyncListenerDeleteComment asyncListenerDeleteComment;
    private TaskNoteDelete.AsyncListenerDeleteNote asyncListenerDeleteNote;
    private TaskNoteLike.AsyncListenerLikeNote asyncListenerLikeNote;
    private TaskCommentLike.AsyncListenerLikeComment asyncListenerLikeComment;
    private TaskDownloadFile.AsyncListenerDownloadFile asyncListenerDownloadFile;

    /**
     * Fragment and camera file model are only forwarded to CustomURLSpan along with the listeners.
     */
    private Fragment frag;
    private ModelCameraFile modelCameraFile;

    /**
     * Stores every argument as is and builds the Config from the activity's default shared
     * preferences, so preference values are read at construction time, not when the task runs.
     */
    public TaskNoteGet(FragmentManager fm, AsyncListenerNoteGet asyncListener, TaskCommentWrite.AsyncListenerWriteComment asyncListenerWriteComment,
                       TaskCommentDelete.AsyncListenerDeleteComment asyncListenerDeleteComment, TaskNoteDelete.AsyncListenerDeleteNote asyncListenerDeleteNote, TaskNoteLike.AsyncListenerLikeNote asyncListenerLikeNote,
                       TaskCommentLike.AsyncListenerLikeComment asyncListenerLikeComment, TaskDownloadFile.AsyncListenerDownloadFile asyncListenerDownloadFile,
                       Activity act, int id, View v, Fragment frag, ModelCameraFile modelCameraFile, TaskCommentWrite.AsyncListenerCommentDialog asyncListenerCommentDialog) {

        this.act = act;
        this.id = id;
        this.v = v;
        setListener(asyncListener);
        this.fm = fm;
        this.asyncListenerWriteComment = asyncListenerWriteComment;
        this.asyncListenerCommentDialog = asyncListenerCommentDialog;
        this.asyncListenerDeleteComment = asyncListenerDeleteComment;
        this.asyncListenerDeleteNote = asyncListenerDeleteNote;
        this.asyncListenerLikeNote = asyncListenerLikeNote;
        this.asyncListenerLikeComment = asyncListenerLikeComment;
        this.asyncListenerDownloadFile = asyncListenerDownloadFile;
        this.frag = frag;
        this.modelCameraFile = modelCameraFile;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(act);
        cf = new Config(sp);

    }

    /**
     * Completion callback: success is false with null note and id after a 0, 500 or 404 status,
     * and true otherwise; it is not called at all on a 401.
     */
    public interface AsyncListenerNoteGet {
        void onComplete(Boolean success,ModelNoteBase note, Integer CurrentIndividualId);
    }

    /**
     * Replaces the completion listener; logging aside, it only assigns the field.
     */
    public void setListener(AsyncListenerNoteGet asyncListener) {
        Log.d("APPLOG", "TaskNoteGet - setListener fired");
        listener = asyncListener;
    }

    /**
     * Only logs; no view is changed before the fetch starts.
     */
    protected void onPreExecute() {
        super.onPreExecute();

        Log.d("APPLOG", "TaskNoteGet - onPreExecute fired");

    }

    /**
     * Runs on a background thread, so it touches no views; the timer starts here, and the load
     * time also includes the wait until onPostExecute runs on the UI thread.
     */
    protected ModelResult doInBackground(final Void... unused) {

        Log.d("APPLOG", "TaskNoteGet - doInBackground - calling controllers.cNote.Get");
        startTime = System.currentTimeMillis();
        return cNote.Get(act, id);

    }

    /**
     * Handles every outcome on the UI thread: common view setup first, then one branch per status
     * code, with every status other than 401, 0, 500 and 404 taken as success and rendered.
     */
    protected void onPostExecute(final ModelResult result) {

        long loadTime =  System.currentTimeMillis() - startTime;
        // The timing hit is sent before any status check, so failed, unauthorized and empty
        // responses are timed too.
        MyApplication.getGaTracker().send(new HitBuilders.TimingBuilder().setCategory("Note").setValue(loadTime).setVariable("NoteGet").setLabel(null).build());

        Log.d("APPLOG", "TaskNoteGet - onPostExecute - result.httpCode:" + String.valueOf(result.httpCode) + " - loadTime:" + String.valueOf(loadTime));

        // The page progress bar is hidden and both fixed headers are shown on every outcome,
        // including the error branches.
        ProgressBar progressbar_page = (ProgressBar) v.findViewById(R.id.progressbar_page);
        progressbar_page.setVisibility(View.GONE);

        RelativeLayout rl_fixheader1 = (RelativeLayout) v.findViewById(R.id.rl_fixheader1);
        rl_fixheader1.setVisibility(View.VISIBLE);

        RelativeLayout rl_fixheader1b = (RelativeLayout) v.findViewById(R.id.rl_fixheader1b);
        rl_fixheader1b.setVisibility(View.VISIBLE);

        // 401 sends the user to LoginActivity with an extra telling a locked-out account from a
        // plain unauthorized one; the listener is not told.
        if (result.httpCode == 401) {

            Intent i = new Intent(act, LoginActivity.class);
            if (result.isLockedout) {
                i.putExtra("error401locked", true);
            } else {
                i.putExtra("error401", true);
            }

            act.startActivity(i);

        } else if (result.httpCode == 0) {

            Snackbar snackbar = Snackbar.make(act.findViewById(android.R.id.content), act.getString(R.string.noresponse), Snackbar.LENGTH_LONG);
            snackbar.show();
            if (listener != null) {
                listener.onComplete(false, null, null);
            }

        } else if (result.httpCode == 500) {

            Snackbar snackbar = Snackbar.make(act.findViewById(android.R.id.content), act.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG);
            snackbar.show();

            if (listener != null) {
                listener.onComplete(false, null, null);
            }

        } else if (result.httpCode == 404) {
            if (listener != null) {
                listener.onComplete(false, null, null);
            }
        } else {

            TextView tv_header = (TextView) v.findViewById(R.id.tv_header);
            TextView tv_connections = (TextView) v.findViewById(R.id.tv_connections);
            TextView tv_body = (TextView) v.findViewById(R.id.tv_body);
            TextView tv_date = (TextView) v.findViewById(R.id.tv_date);
            TextView tv_likes = (TextView) v.findViewById(R.id.tv_likes);
            TextView tv_attachments = (TextView) v.findViewById(R.id.tv_attachments);
            TextView tv_actionbuttons1 = (TextView) v.findViewById(R.id.tv_actionbuttons1);
            TextView tv_actionbuttons2 = (TextView) v.findViewById(R.id.tv_actionbuttons2);
            TextView tv_actionbuttons3 = (TextView) v.findViewById(R.id.tv_actionbuttons3);
            TextView tv_actionbuttons4 = (TextView) v.findViewById(R.id.tv_actionbuttons4);

            // LinkMovementMethod is what makes the URL spans set into these four action text views
            // respond to taps.
            tv_actionbuttons1.setLinksClickable(true);
            tv_actionbuttons1.setMovementMethod(LinkMovementMethod.getInstance());
            tv_actionbuttons2.setLinksClickable(true);
            tv_actionbuttons2.setMovementMethod(LinkMovementMethod.getInstance());
            tv_actionbuttons3.setLinksClickable(true);
            tv_actionbuttons3.setMovementMethod(LinkMovementMethod.getInstance());
            tv_actionbuttons4.setLinksClickable(true);
            tv_actionbuttons4.setMovementMethod(LinkMovementMethod.getInstance());

            ImageView iv_picture = (ImageView) v.findViewById(R.id.iv_picture);
            ImageView iv_nottype = (ImageView) v.findViewById(R.id.iv_nottype);
            RelativeLayout rl_container = (RelativeLayout) v.findViewById(R.id.rl_container);

            LinearLayout ll_gallery_viewpager = (LinearLayout) v.findViewById(R.id.ll_gallery_viewpager);
            ViewPager gallery_viewpager = (ViewPager) v.findViewById(R.id.gallery_viewpager);

            // n stays null when the response carries no note wrapper, in which case all rendering
            // is skipped and the listener still receives success with a null note.
            ModelNoteBase n = null;
            if(result.note != null){
                n = result.note.Note;
            }


            if (n != null) {

                // Clearing the icon first keeps a previous type's icon from staying visible; note
                // types other than 1, 3 and 12 end up with no icon.
                iv_nottype.setImageResource(0);
                switch (n.nType) {

                    case 1:
                        iv_nottype.setImageResource(R.drawable.ntype_pin);
                        break;
                    case 3:
                        iv_nottype.setImageResource(R.drawable.ntype_mail);
                        break;
                    case 12:
                        iv_nottype.setImageResource(R.drawable.ntype_zopim);
                        break;

                }

                // When the entering individual's name is missing, tv_header is left untouched.
                if (n.EnteredByIndividualName != null) {

                    tv_header.setLinksClickable(true);
                    tv_header.setMovementMethod(LinkMovementMethod.getInstance());

                    SpannableStringBuilder builder = new SpannableStringBuilder();

                    builder.append(n.EnteredByIndividualName);
                    // The span runs over the last EnteredBy.Name.length() characters of the
                    // builder; when EnteredByIndividualName and EnteredBy.Name are the same string
                    // it covers the whole header text.
                    builder.setSpan(new CustomSpans.CustomURLSpanRelations(fm, cf, n.EnteredBy.Controller, n.EnteredBy.Id, n.EnteredBy.Name, n.EnteredBy.Own, false, "#0b578f")
                            , builder.length() - n.EnteredBy.Name.length(), builder.length(), 0);

                    tv_header.setText(builder, TextView.BufferType.SPANNABLE);

                }

                if (n.RelatedEntities.size() > 0) {

                    SpannableStringBuilder builder = new SpannableStringBuilder();
                    // The first flag puts ", " before every entity except the first, so entities A
                    // and B produce "A, B".
                    Boolean first = true;
                    for (ModelRelatedEntities re : n.RelatedEntities) {
                        String str = "";
                        if (!first) {
                            str += ", ";
                        } else {
                            first = false;
                        }

                        tv_header.setLinksClickable(true);
                        tv_header.setMovementMethod(LinkMovementMethod.getInstance());

                        str += re.Name;
                        builder.append(str);
                        // Each span covers the whole appended piece, separator included: for A
                        // then B, A's span is [0,1) and B's span is [1,4), covering ", B".
                        builder.setSpan(new CustomSpans.CustomURLSpanRelations(fm, cf, re.Controller, re.Id, re.Name, re.Own, false, "#0b578f"),
                                builder.length() - str.length(), builder.length() - 0, 0);

                    }

                    tv_connections.setLinksClickable(true);
                    tv_connections.setMovementMethod(LinkMovementMethod.getInstance());
                    tv_connections.setVisibility(View.VISIBLE);
                    tv_connections.setText(builder, TextView.BufferType.SPANNABLE);

                } else {
                    tv_connections.setVisibility(View.GONE);
                }

                // A null body leaves tv_body with whatever text it already had and adds no links.
                if (n.Body != null) {
                    try {

                        // Every ampersand directly followed by a carriage return gets a space
                        // inserted after it before the HTML is parsed; the body is also trimmed
                        // and written back into the model.
                        if (n.Body.trim().contains("&\r")) {
                            n.Body = n.Body.trim().replace("&\r", "& \r");
                        }

                        tv_body.setText(Html.fromHtml(n.Body));

                    } catch (RuntimeException e) {
                        // Parsing failed on I/O: show only the first half of the body
                        if (e.getCause() instanceof IOException) {
                            Log.d("APPLOG", "TaskNoteGet - ArrayAdapterExtension - e.getCause() instanceof IOException");
                            // Integer division rounds down, so a body of 9 characters is cut to
                            // its first 4; any other RuntimeException is caught and ignored,
                            // leaving tv_body with its earlier text.
                            String s = n.Body.substring(0, n.Body.length() / 2);
                            tv_body.setText(Html.fromHtml(s));
                        }
                    }
                    // Plain web addresses in the displayed text become tappable links after HTML
                    // parsing.
                    Linkify.addLinks(tv_body, Linkify.WEB_URLS);

                    // Matches a hash followed by ASCII letters, digits or the listed Turkish
                    // letters, only at the start of text or after a non-word character; the
                    // lookbehind keeps "a#tag" unmatched while " #tag" matches.
                    Pattern pattern = Pattern.compile("(?<=(?:^|\\W))#([A-Za-z\\dçğışöüÇĞİŞÖÜ]+)");
                    Linkify.addLinks(tv_body, pattern, "search://", null, null);
                }



                tv_date.setText(RelDate.DateViewer(act, new DateTime(n.EnteredDate), true, false, false, false));

                // inSampleSize 2 decodes the menu icons at half width and half height, a quarter
                // of the pixels.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 2;

                // The helper gets the like views, the note and the note like listener; the flag it
                // returns is passed into every action span built below.
                Boolean LikedThis = CommonFunctions.prepareNoteLikeButton(act, result.note.CurrentIndividualId, tv_likes, tv_actionbuttons1, n, asyncListenerLikeNote, null, fm);

                String commentUrl = "http://commentClick/" + n.Id;
                String commentText = act.getString(R.string.nw_comment);

                String deleteUrl = "http://noteDelete/" + n.Id;
                String deleteText = act.getString(R.string.notedelete);

                String locationUrl = "http://location/" + n.Id;
                String locationText = act.getString(R.string.note_location);

                SpannableStringBuilder commentTextSS = new SpannableStringBuilder();
                SpannableStringBuilder deleteTextSS = new SpannableStringBuilder();
                SpannableStringBuilder locationTextSS = new SpannableStringBuilder();

                Bitmap icon = BitmapFactory.decodeResource(act.getResources(), R.drawable.ic_menu_comment, options);

                // The asterisk is a placeholder character that the ImageSpan draws over with the
                // icon, and the space separates the icon from the label.
                String prefix = "* ";
                String sourceString = prefix + commentText;

                commentTextSS.append(sourceString);
                // On a fresh builder the start works out to 0 and the end to 1, so the image
                // replaces exactly the leading asterisk.
                commentTextSS.setSpan(new ImageSpan(act, icon),
                        commentTextSS.length() - sourceString.length(), commentTextSS.length() - sourceString.length() + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

                // The URL span covers the whole "* text" string, icon included, so tapping either
                // the icon or the label triggers it.
                commentTextSS.setSpan(new CustomSpans.CustomURLSpan(fm, cf, act, asyncListenerWriteComment, asyncListenerDeleteComment, asyncListenerDeleteNote, asyncListenerLikeNote, asyncListenerLikeComment, null, commentUrl, LikedThis, null, result.note.CurrentIndividualId, "#acaeb1", frag, modelCameraFile, asyncListenerCommentDialog)
                        , (commentTextSS.length() - sourceString.length()), commentTextSS.length(), 0);

                tv_actionbuttons2.setText(commentTextSS, TextView.BufferType.SPANNABLE);

                // The delete link appears only when the note says it is deletable and the Config
                // does not forbid deleting "Note" records; otherwise the view is cleared so a
                // delete link from an earlier render does not remain.
                if (n.IsDeletable && !cf.GetCantDeleteRecord("Note")) {

                    icon = BitmapFactory.decodeResource(act.getResources(), R.drawable.ic_menu_delete, options);

                    prefix = "* ";
                    sourceString = prefix + deleteText;
                    deleteTextSS.append(sourceString);
                    deleteTextSS.setSpan(new ImageSpan(act, icon),
                            deleteTextSS.length() - sourceString.length(), deleteTextSS.length() - sourceString.length() + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

                    deleteTextSS.setSpan(new CustomSpans.CustomURLSpan(fm, cf, act, asyncListenerWriteComment, asyncListenerDeleteComment, asyncListenerDeleteNote, asyncListenerLikeNote, asyncListenerLikeComment, null, deleteUrl, LikedThis, null, result.note.CurrentIndividualId, "#acaeb1", frag, modelCameraFile, asyncListenerCommentDialog)
                            , (deleteTextSS.length() - sourceString.length()), deleteTextSS.length(), 0);

                    tv_actionbuttons3.setText(deleteTextSS, TextView.BufferType.SPANNABLE);

                } else {
                    tv_actionbuttons3.setText("");
                }

                // The location link is built only when the note has a geolocation, which is also
                // passed into its span; tv_actionbuttons4 is not cleared when there is none.
                if (n.GeoLocation != null) {

                    icon = BitmapFactory.decodeResource(act.getResources(), R.drawable.ic_menu_location, options);

                    prefix = "* ";
                    sourceString = prefix + locationText;
                    locationTextSS.append(sourceString);
                    locationTextSS.setSpan(new ImageSpan(act, icon),
                            locationTextSS.length() - sourceString.length(), (locationTextSS.length() - sourceString.length()) + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

                    locationTextSS.setSpan(new CustomSpans.CustomURLSpan(fm, cf, act, asyncListenerWriteComment, asyncListenerDeleteComment, asyncListenerDeleteNote, asyncListenerLikeNote, asyncListenerLikeComment, null, locationUrl, LikedThis, n.GeoLocation, result.note.CurrentIndividualId, "#acaeb1", frag, modelCameraFile, asyncListenerCommentDialog)
                            , (locationTextSS.length() - sourceString.length()), locationTextSS.length(), 0);

                    tv_actionbuttons4.setText(locationTextSS, TextView.BufferType.SPANNABLE);

                }


                // Profile picture URL is prepared up front but only used by the default branch of
                // the type switch below.
                String picturePath = CommonFunctions.normalizePictureUrl(n.ProfilePictureFileKey, "contact");

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rl_container.getLayoutParams();
                switch (n.nType) {
                    case 2:
                        params.width = CommonFunctions.convertDip2Px(act, 25);
                        params.height = CommonFunctions.convertDip2Px(act, 25);
                        rl_container.setLayoutParams(params);
                        // This case uses the drawable id from the resource class, while the later
                        // cases use numeric ids written into the URI.
                        ImageLoader.getInstance().displayImage("drawable://" + R.drawable.documents, iv_picture, MyApplication.getDisplayImageOptionsBigTimelineImage());
                        break;
                    case 5:
                        params.width = CommonFunctions.convertDip2Px(act, 25);
                        params.height = CommonFunctions.convertDip2Px(act, 25);
                        rl_container.setLayoutParams(params);
                        ImageLoader.getInstance().displayImage("drawable://2131231115", iv_picture, MyApplication.getDisplayImageOptionsBigTimelineImage());
                        break;
                    case 6:
                        params.width = CommonFunctions.convertDip2Px(act, 25);
                        params.height = CommonFunctions.convertDip2Px(act, 25);
                        rl_container.setLayoutParams(params);
                        ImageLoader.getInstance().displayImage("drawable://2131231114", iv_picture, MyApplication.getDisplayImageOptionsBigTimelineImage());
                        break;
                    case 7:
                        params.width = CommonFunctions.convertDip2Px(act, 25);
                        params.height = CommonFunctions.convertDip2Px(act, 25);
                        rl_container.setLayoutParams(params);
                        ImageLoader.getInstance().displayImage("drawable://2131231119", iv_picture, MyApplication.getDisplayImageOptionsBigTimelineImage());
                        break;
                    case 8:
                        params.width = CommonFunctions.convertDip2Px(act, 25);
                        params.height = CommonFunctions.convertDip2Px(act, 25);
                        rl_container.setLayoutParams(params);
                        ImageLoader.getInstance().displayImage("drawable://2131231107", iv_picture, MyApplication.getDisplayImageOptionsBigTimelineImage());
                        break;
                    case 9:
                        params.width = CommonFunctions.convertDip2Px(act, 25);
                        params.height = CommonFunctions.convertDip2Px(act, 25);
                        rl_container.setLayoutParams(params);
                        ImageLoader.getInstance().displayImage("drawable://2131231108", iv_picture, MyApplication.getDisplayImageOptionsBigTimelineImage());
                        break;
                    case 10:
                        params.width = CommonFunctions.convertDip2Px(act, 25);
                        params.height = CommonFunctions.convertDip2Px(act, 25);
                        rl_container.setLayoutParams(params);
                        ImageLoader.getInstance().displayImage("drawable://2131231116", iv_picture, MyApplication.getDisplayImageOptionsBigTimelineImage());
                        break;
                    case 11:
                        params.width = CommonFunctions.convertDip2Px(act, 25);
                        params.height = CommonFunctions.convertDip2Px(act, 25);
                        rl_container.setLayoutParams(params);
                        ImageLoader.getInstance().displayImage("drawable://2131231115", iv_picture, MyApplication.getDisplayImageOptionsBigTimelineImage());
                        break;
                    case 13:
                        params.width = CommonFunctions.convertDip2Px(act, 25);
                        params.height = CommonFunctions.convertDip2Px(act, 25);
                        rl_container.setLayoutParams(params);
                        ImageLoader.getInstance().displayImage("drawable://2131231112", iv_picture, MyApplication.getDisplayImageOptionsBigTimelineImage());
                        break;
                    case 14:
                        params.width = CommonFunctions.convertDip2Px(act, 25);
                        params.height = CommonFunctions.convertDip2Px(act, 25);
                        rl_container.setLayoutParams(params);
                        ImageLoader.getInstance().displayImage("drawable://2131231109", iv_picture, MyApplication.getDisplayImageOptionsBigTimelineImage());
                        break;
                    case 15:
                        params.width = CommonFunctions.convertDip2Px(act, 25);
                        params.height = CommonFunctions.convertDip2Px(act, 25);
                        rl_container.setLayoutParams(params);
                        ImageLoader.getInstance().displayImage("drawable://2131231111", iv_picture, MyApplication.getDisplayImageOptionsBigTimelineImage());
                        break;
                    case 17:
                        params.width = CommonFunctions.convertDip2Px(act, 25);
                        params.height = CommonFunctions.convertDip2Px(act, 25);
                        rl_container.setLayoutParams(params);
                        ImageLoader.getInstance().displayImage("drawable://2131231113", iv_picture, MyApplication.getDisplayImageOptionsBigTimelineImage());
                        break;
                    default:
                        params.width = CommonFunctions.convertDip2Px(act, 50);
                        params.height = CommonFunctions.convertDip2Px(act, 50);
                        rl_container.setLayoutParams(params);
                        ImageLoader.getInstance().displayImage(picturePath, iv_picture);

                        // The author id is carried on the view tag and read back at click time and
                        // cast to Integer inside the listener.
                        iv_picture.setTag(n.EnteredByIndividualId);
                        iv_picture.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                int individualId = (Integer) view.getTag();

                                // Full-screen translucent dialog; with setCancelable false the
                                // back key does not close it, only a tap on the image or the close
                                // button does.
                                final Dialog nagDialog = new Dialog(act, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                                nagDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                nagDialog.setCancelable(false);
                                nagDialog.setContentView(R.layout.preview_image);

                                Button btnClose = (Button) nagDialog.findViewById(R.id.btnIvClose);
                                ImageView ivPreview = (ImageView) nagDialog.findViewById(R.id.iv_preview_image);

                                // The large profile image URL is formatted from the configured
                                // domain, the tapped individual's id and the size "large".
                                String getProfileImageWithIdUrl = String.format("https://api.notesvc.example/%s/Attachment/GetProfileImageWithId?id=%s&size=%s", cf.SelectedDomain(),individualId,"large");

                                Log.d("APPLOG", "TaskNoteGet - getProfileImageWithIdUrl"+getProfileImageWithIdUrl);

                                ImageLoader.getInstance().displayImage(getProfileImageWithIdUrl, ivPreview);

                                ivPreview.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View arg0) {

                                        nagDialog.dismiss();
                                    }
                                });

                                btnClose.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View arg0) {

                                        nagDialog.dismiss();
                                    }
                                });

                                nagDialog.show();
                            }
                        });

                        break;
                }

                // When Comments is null the container is not touched at all, so rows from an
                // earlier render stay on screen.
                if (n.Comments != null) {
                    // Rows of an earlier render go even when no comment is left.
                    ((LinearLayout) v.findViewById(R.id.ll_container)).removeAllViews();
                    if (n.Comments.size() > 0) {
                        // Counts rows added so far; compared with the list size to decide whether
                        // a divider follows the current row.
                        int commentCount = 0;
                        LinearLayout ll_newsfeedcommentlist = (LinearLayout) v.findViewById(R.id.ll_container);
                        ll_newsfeedcommentlist.removeAllViews();

                        LayoutInflater inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                        for (final ModelNewsFeedComment c : n.Comments) {
                            commentCount++;
                            View commentrow;

                            // Each comment gets a freshly inflated row, so views in it that are
                            // not set below keep their layout defaults.
                            commentrow = inflater.inflate(R.layout.newsfeed_commentrow, null);

                            final ImageView childiv_picture = (ImageView) commentrow.findViewById(R.id.childiv_picture);
                            final TextView childtv_body = (TextView) commentrow.findViewById(R.id.childtv_body);
                            final TextView childtv_date = (TextView) commentrow.findViewById(R.id.childtv_date);
                            final TextView childtv_ownerName = (TextView) commentrow.findViewById(R.id.childtv_ownerName);
                            final TextView childtv_like = (TextView) commentrow.findViewById(R.id.childtv_like);
                            final TextView childtv_likeThumb = (TextView) commentrow.findViewById(R.id.childtv_likeThumb);
                            final TextView childtv_buttons = (TextView) commentrow.findViewById(R.id.childtv_buttons);

                            LinearLayout ll_gallery_viewpager_comment = (LinearLayout) commentrow.findViewById(R.id.ll_gallery_viewpager_comment);
                            ViewPager gallery_viewpager_comment = (ViewPager) commentrow.findViewById(R.id.gallery_viewpager_comment);

                            // Without an entered date the date view keeps its layout default.
                            if(c.EnteredDate != null)
                                childtv_date.setText(RelDate.DateViewer(act, new DateTime(c.EnteredDate), true, false, true, false));

                            childtv_like.setLinksClickable(true);
                            childtv_like.setMovementMethod(LinkMovementMethod.getInstance());
                            childtv_likeThumb.setLinksClickable(true);
                            childtv_likeThumb.setMovementMethod(LinkMovementMethod.getInstance());
                            childtv_buttons.setLinksClickable(true);
                            childtv_buttons.setMovementMethod(LinkMovementMethod.getInstance());

                            SpannableStringBuilder fb = new SpannableStringBuilder();
                            String commentLike = "http://commentLike/" + c.Id;
                            String likeText = act.getString(R.string.like_like);
                            if (c.LikedThis) {
                                likeText = act.getString(R.string.like_liked);
                            }
                            // The like link is added only for comments with a positive id; the
                            // span covers just the label, so with a 4-letter label fb is " · "
                            // plus 4 chars, length 7, and the link spans [3,7).
                            if (c.Id > 0) {
                                fb.append(" · " + likeText);
                                // This shorter CustomURLSpan form takes both the like text view
                                // and the thumb view, alongside the comment like listener.
                                fb.setSpan(new CustomSpans.CustomURLSpan(fm, cf, act, asyncListenerLikeComment, null, commentLike, childtv_like, childtv_likeThumb, "#acaeb1")
                                        , (fb.length() - likeText.length()), fb.length(), 0);
                                childtv_like.setText(fb, TextView.BufferType.SPANNABLE);
                            }


                            // The thumb with the count and its click handler appear only when at
                            // least one like exists; a count of 5 gives "* 5" with the icon over
                            // the asterisk.
                            if (c.LikeCount > 0) {
                                SpannableStringBuilder fb2 = new SpannableStringBuilder();
                                BitmapFactory.Options options2 = new BitmapFactory.Options();
                                // inSampleSize 3 decodes the liked icon at a third of its width
                                // and height, smaller than the note action icons.
                                options2.inSampleSize = 3;
                                sourceString = "* " + c.LikeCount;
                                fb2.append(sourceString);
                                Bitmap icon2 = BitmapFactory.decodeResource(act.getResources(), R.drawable.ic_menu_liked, options2);
                                fb2.setSpan(new ImageSpan(act, icon2, ImageSpan.ALIGN_BASELINE),
                                        fb2.length() - sourceString.length(), (fb2.length() - sourceString.length()) + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                                childtv_likeThumb.setText(fb2, TextView.BufferType.SPANNABLE);

                                childtv_likeThumb.setOnClickListener(new OnClickListener() {

                                    @Override
                                    public void onClick(View view) {

                                        // Opens the dialog listing who liked this comment, using
                                        // the comment id captured by the anonymous listener.
                                        showLikedList(c.Id);

                                    }
                                });
                            }


                            // The delete-comment link is added only for deletable comments; like
                            // the like link, its span skips the " · " separator and covers the
                            // label only.
                            if (c.IsDeletable) {
                                SpannableStringBuilder tv_deletecomment = new SpannableStringBuilder();
                                String deletecomment = "http://commentDelete/" + c.Id;
                                String deleteCommentText = act.getString(R.string.nw_deletecomment);

                                tv_deletecomment.append(" · " + deleteCommentText);
                                tv_deletecomment.setSpan(new CustomSpans.CustomURLSpan(fm, cf, act, asyncListenerWriteComment, asyncListenerDeleteComment, asyncListenerDeleteNote, asyncListenerLikeNote, asyncListenerLikeComment, null, deletecomment, LikedThis, null, result.note.CurrentIndividualId, "#acaeb1", frag, modelCameraFile, asyncListenerCommentDialog)
                                        , (tv_deletecomment.length() - deleteCommentText.length()), tv_deletecomment.length(), 0);
                                childtv_buttons.setText(tv_deletecomment, TextView.BufferType.SPANNABLE);

                            }

                            // picturePath is reused for the commenter's picture; the note picture
                            // was already requested above.
                            picturePath = CommonFunctions.normalizePictureUrl(c.ProfilePictureFileKey, "contact");
                            ImageLoader.getInstance().displayImage(picturePath, childiv_picture);

                            childiv_picture.setTag(c.OwnerId);
                            childiv_picture.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                    // Same preview dialog as for the note author, but the id comes
                                    // from the commenter's OwnerId stored on the row's picture
                                    // tag.
                                    int individualId = (Integer) view.getTag();

                                    final Dialog nagDialog = new Dialog(act, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                                    nagDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    nagDialog.setCancelable(false);
                                    nagDialog.setContentView(R.layout.preview_image);

                                    Button btnClose = (Button) nagDialog.findViewById(R.id.btnIvClose);
                                    ImageView ivPreview = (ImageView) nagDialog.findViewById(R.id.iv_preview_image);

                                    String getProfileImageWithIdUrl = String.format("https://api.notesvc.example/%s/Attachment/GetProfileImageWithId?id=%s&size=%s", cf.SelectedDomain(),individualId,"large");

                                    Log.d("APPLOG", "TaskNoteGet - getProfileImageWithIdUrl"+getProfileImageWithIdUrl);

                                    ImageLoader.getInstance().displayImage(getProfileImageWithIdUrl, ivPreview);

                                    ivPreview.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View arg0) {

                                            nagDialog.dismiss();
                                        }
                                    });

                                    btnClose.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View arg0) {

                                            nagDialog.dismiss();
                                        }
                                    });

                                    nagDialog.show();
                                }
                            });


                            if (c.OwnerName != null) {

                                childtv_ownerName.setLinksClickable(true);
                                childtv_ownerName.setMovementMethod(LinkMovementMethod.getInstance());

                                SpannableStringBuilder builder = new SpannableStringBuilder();

                                builder.append(c.OwnerName);
                                // Commenter names always link with the "Individuals" controller
                                // and the own flag set true.
                                builder.setSpan(new CustomSpans.CustomURLSpanRelations(fm, cf, "Individuals", c.OwnerId, c.OwnerName, true, false, "#0b578f")
                                        , builder.length() - c.OwnerName.length(), builder.length(), 0);

                                childtv_ownerName.setText(builder, TextView.BufferType.SPANNABLE);
                            }

                            if (c.Body != null) {
                                childtv_body.setText(Html.fromHtml(c.Body.trim()));
                                Linkify.addLinks(childtv_body, Linkify.WEB_URLS);
                            }

                            if (c.Attachment != null) {

                                // The single attachment is wrapped in a one-element list because
                                // the gallery adapter works on lists.
                                List<ModelAttachment> myList = new ArrayList<ModelAttachment>();
                                myList.add(c.Attachment);

                                GalleryViewPagerAdapter galleryViewPagerAdapter = new GalleryViewPagerAdapter(act, null, myList, true, true);

                                // The gallery stays hidden when the adapter reports zero pages
                                // even though an attachment exists.
                                if (galleryViewPagerAdapter.getCount() == 0) {
                                    ll_gallery_viewpager_comment.setVisibility(View.GONE);
                                } else {
                                    ll_gallery_viewpager_comment.setVisibility(View.VISIBLE);
                                }

                                gallery_viewpager_comment.setAdapter(galleryViewPagerAdapter);

                            } else {
                                ll_gallery_viewpager_comment.setVisibility(View.GONE);
                            }

                            // Rows are appended in the list's order.
                            ll_newsfeedcommentlist.addView(commentrow);

                            // A divider follows every row except the last: with 3 comments,
                            // commentCount 1 and 2 add a divider and 3 does not.
                            if (commentCount < n.Comments.size()) {

                                View topBorder = new View(act);

                                int heightInDp = 1;
                                Resources r = act.getResources();
                                // Converts 1 dp to pixels for the current density; at density 2.0
                                // this gives 2 px, and the int cast drops any fraction.
                                final int heightInPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, heightInDp, r.getDisplayMetrics());

                                topBorder.setLayoutParams(new LinearLayout.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                        heightInPx));
                                int borderColor = Color.parseColor("#e3e3e3");
                                topBorder.setBackgroundColor(borderColor);

                                ll_newsfeedcommentlist.addView(topBorder);

                            }
                        }
                    }
                }

                // The attachment text starts hidden and is shown only when the note has
                // attachments; fb collects every attachment label.
                tv_attachments.setVisibility(View.GONE);
                SpannableStringBuilder fb = new SpannableStringBuilder("");
                if (n.Attachments.size() > 0) {
                    tv_attachments.setVisibility(View.VISIBLE);
                    Boolean first = true;

                    tv_attachments.setLinksClickable(true);
                    tv_attachments.setMovementMethod(LinkMovementMethod.getInstance());

                    // The last flag differs from the comment gallery above; this adapter gets the
                    // note's full attachment list.
                    GalleryViewPagerAdapter galleryViewPagerAdapter = new GalleryViewPagerAdapter(act, null, n.Attachments, true, false);

                    if (galleryViewPagerAdapter.getCount() == 0) {
                        ll_gallery_viewpager.setVisibility(View.GONE);
                    } else {
                        ll_gallery_viewpager.setVisibility(View.VISIBLE);
                    }

                    gallery_viewpager.setAdapter(galleryViewPagerAdapter);

                    // The page indicator is bound to the pager after its adapter is set.
                    CirclePageIndicator circlePageIndicator = (CirclePageIndicator) v.findViewById(R.id.gallery_viewpagerindicator);
                    circlePageIndicator.setViewPager(gallery_viewpager);

                    for (ModelAttachment a : n.Attachments) {

                        String attachmentPrefix = "";
                        String attachmentLabel = "";

                        // A newline before every label except the first puts each attachment on
                        // its own line.
                        if (!first) {
                            attachmentPrefix += "\n";
                        } else {
                            first = false;
                        }

                        // Each label is an asterisk placeholder for the file-type icon, then the
                        // file name and its size as formatted by Byte2KB.
                        attachmentLabel = "* " + a.FileName + " (" + CommonFunctions.Byte2KB(a.ContentSize) + ")";

                        fb.append(attachmentPrefix + attachmentLabel);

                        int attachmentIcon = CommonFunctions.getAttachmentIcon(CommonFunctions.getFileNameExtension(a.FileName));

                        // The icon span covers only the asterisk of the label just appended,
                        // skipping the newline prefix.
                        fb.setSpan(new ImageSpan(act, attachmentIcon),
                                fb.length() - attachmentLabel.length(), (fb.length() - attachmentLabel.length()) + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

                        // The link starts two characters into the label, past "* ": for a first
                        // label of length 14 the icon spans [0,1) and the link [2,14); a second
                        // one after the newline gives icon [15,16) and link [17,29).
                        fb.setSpan(new CustomSpans.CustomURLSpanAttachments(act, a.Url, a.FileName, a.ContentType, a.ContentSize)
                                , (fb.length() - (attachmentLabel.length() - 2)), fb.length(), 0);

                    }

                    tv_attachments.setText(fb, TextView.BufferType.SPANNABLE);

                } else {
                    // Both the text list and the gallery are hidden when the note has no
                    // attachments.
                    tv_attachments.setVisibility(View.GONE);
                    ll_gallery_viewpager.setVisibility(View.GONE);
                }


                RelativeLayout expandable_view_clickable_content = (RelativeLayout) v.findViewById(R.id.expandable_view_clickable_content);
                ImageView expandable_view_right_icon = (ImageView) v.findViewById(R.id.expandable_view_right_icon);

                TableLayout tl_metadata = (TableLayout) v.findViewById(R.id.tl_metadata);
                // The table is emptied before showEntityMetadata is given it, along with the
                // expandable header views.
                tl_metadata.removeAllViews();

                KeyValueDataDisplayHelper.showEntityMetadata(act, fm, tl_metadata, result.note.Note.EnteredDate, result.note.Note.EnteredBy, result.note.Note.ModifiedDate,
                        result.note.Note.ModifiedBy, result.note.Note.LastActivityDate, result.note.Note.Owner, result.note.Note.WritersIdToString,
                        result.note.Note.ReadersIdToString, false, expandable_view_clickable_content, expandable_view_right_icon);

            }

            // CurrentIndividualId is available only when the response carried a note wrapper; the
            // success flag is true either way.
            if (result.note != null) {
                listener.onComplete(true, n, result.note.CurrentIndividualId);
            } else {
                listener.onComplete(true, n, null);
            }
        }
    }


    /**
     * Shows a dialog listing who liked the given comment: an empty list is set up first and
     * TaskLikeCommentWhoGet is started with the list, its adapter and the comment id.
     */
    private void showLikedList(int id) {

        LayoutInflater inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View promptView = inflater.inflate(R.layout.users, null);

        PullToRefreshListView lstView = (PullToRefreshListView) promptView.findViewById(R.id.lstview);

        // The adapter starts with an empty list and is built on the application context rather
        // than the activity.
        LikeCommentWhoArrayAdapterExtension likeWhoArrayAdapter = new LikeCommentWhoArrayAdapterExtension(act.getApplicationContext(), new ArrayList<>());
        // The list is put into its refreshing state before loading starts, and pull-to-refresh is
        // disabled so the user cannot trigger another load.
        lstView.setRefreshing();
        lstView.setAdapter(likeWhoArrayAdapter);
        lstView.setMode(PullToRefreshBase.Mode.DISABLED);

        // The task is started before the dialog is built, so loading proceeds while the dialog
        // opens; its first argument is null.
        TaskLikeCommentWhoGet taskLikeCommentWhoGet = new TaskLikeCommentWhoGet(null, act, lstView, likeWhoArrayAdapter, id);
        taskLikeCommentWhoGet.execute();

        AlertDialog.Builder alert = new AlertDialog.Builder(act);
        alert.setTitle(R.string.note_wholikedcomment)
                .setView(promptView)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                    // The cancel button dismisses the dialog and ignores any exception thrown by
                    // the dismiss.
                    public void onClick(DialogInterface dialog, int whichButton) {
                        try {
                        dialog.dismiss();
                        } catch (Exception ex) {

                        }

                    }

                });

        // The builder creates and shows the dialog in one call.
        alert.show();

    }

}
