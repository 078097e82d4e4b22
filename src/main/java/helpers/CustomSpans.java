/*
 * Turns tagged text links into actions on Android screens. Each nested class extends URLSpan and,
 * when its span is tapped, reads its own URL string to decide what to do: download a file, fire a
 * search intent, delete an attachment, like or comment on a note, or open an entity's detail
 * fragment. Most URLs here act as keys or prefixes rather than web addresses, so whoever builds
 * the spans must use the exact strings these onClick methods compare against. Each span keeps the
 * Activity, FragmentManager and views it was constructed with, and hands network work to
 * asynctasks classes whose listeners report back. getZoomLevel is shared by the two map paths,
 * setUpMap and showLocationMap.
 */
package helpers;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import asynctasks.TaskAccountingAttachmentDelete;
import asynctasks.TaskAttachmentDelete;
import asynctasks.TaskCommentDelete;
import asynctasks.TaskCommentLike;
import asynctasks.TaskCommentWrite;
import asynctasks.TaskCustomAppAttachmentDelete;
import asynctasks.TaskDownloadFile;
import asynctasks.TaskNoteDelete;
import asynctasks.TaskNoteLike;

import com.syvivik.ExpandableHeightGridView;
import com.syvivik.GridAdapter;
import com.syvivik.R;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import fragments.fCompanyDetail;
import fragments.fContactDetail;
import fragments.fCustomAppDetail;
import fragments.fLeadDetail;
import fragments.fMapDialog;
import fragments.fNewsFeed;
import fragments.fOpportunityDetail;
import fragments.fOrderDetail;
import fragments.fProductDetail;
import fragments.fProposalDetail;
import fragments.fPurchaseDetail;
import fragments.fTaskDetail;
import fragments.fUserDetail;
import fragments.fUsers;


import java.util.ArrayList;
import java.util.List;

import models.ModelAttachmentChips;
import models.ModelCameraFile;
import models.ModelCustomFieldDataValueAttachment;
import models.ModelNoteBase;

/**
 * Acts as a namespace: every member is static, so the span classes are created as CustomSpans.Xxx
 * without an outer instance.
 */
public class CustomSpans
{
    /**
     * Draws one marker and an accuracy circle for the given location. It then steps the camera
     * zoom from 1 up to the level getZoomLevel picks for the accuracy. It does nothing when either
     * argument is null.
     */
    private static void setUpMap(ModelNoteBase.GeoLocation geolocation, GoogleMap mGoogleMap)
    {
        if(geolocation != null && mGoogleMap != null)
        {
            //setup map
            LatLng currentLatLng = new LatLng(geolocation.Latitude, geolocation.Longitude);
            // Clears earlier markers and circles so repeated calls show only the latest location
            // instead of piling up overlays.
            mGoogleMap.clear();
            mGoogleMap.addMarker(new MarkerOptions().position(currentLatLng));
            // Turns off the device's own location layer so only the stored position is shown.
            mGoogleMap.setMyLocationEnabled(false);

            //setup map circle
            CircleOptions circleOptions = new CircleOptions();
            circleOptions.center(currentLatLng);
            // A Maps circle radius is in meters, so the drawn circle matches the reported
            // accuracy; the same value drives the zoom level below.
            circleOptions.radius(geolocation.Accuracy);
            // Fill and stroke share the same RGB part and differ only in the leading alpha byte,
            // so the fill is see-through while the outline is opaque.
            circleOptions.fillColor(0x336666FF);
            circleOptions.strokeColor(0xFF6666FF);
            circleOptions.strokeWidth(3);
            mGoogleMap.addCircle(circleOptions);


            //animate mGoogleMap position and zoom level
            int zoomLevel = CustomSpans.getZoomLevel(geolocation.Accuracy);
            // Issues one animateCamera call per whole zoom step up to zoomLevel, each aimed at the
            // same point. With accuracy 500 that is 14 calls, for zoom 1 through 14.
            for (float z = 1; z <= zoomLevel; z += 1)
            {
                CameraPosition position =
                        new CameraPosition.Builder().target(currentLatLng).zoom(z).build();
                CameraUpdate update = CameraUpdateFactory.newCameraPosition(position);
                Log.d("TEAMGRAM", "setupMap animating camera to zoomlevel:"+z+"/"+zoomLevel);
                mGoogleMap.animateCamera(update);
            }

        }
    }


    /**
     * Maps an accuracy radius to an integer map zoom. It starts at 16 for a radius of 500 and
     * loses one level per doubling of the radius, then backs off two levels and caps at 16. Worked
     * values: radius 1000 gives 15, then 13; radius 4000 gives 13, then 11; radius 50 gives 19,
     * then 17, capped to 16.
     */
    public static int getZoomLevel(double radius)
    {
        // The int cast truncates toward zero, so 14.6 becomes 14 and -0.5 becomes 0. A radius of 0
        // makes the log negative infinity. The cast then gives Integer.MAX_VALUE, and the cap
        // below brings it back to 16.
        int zoomLevel = (int)(16 - (Math.log(radius/500)) / Math.log(2));
        
        // Only values above 3 are lowered, so a computed 3 or less is returned unchanged, while a
        // computed 5 becomes 3.
        if(zoomLevel>3)
        {
            Log.d("TEAMGRAM","getZoomLevel radius: "+radius+" - zoomlevel: "+zoomLevel+" decreasing level to: "+(zoomLevel-2));
            zoomLevel-=2;
        }
        // This runs after the reduction, so it only fires for computed levels of 19 or more, which
        // means radii of 62.5 or less.
        if(zoomLevel>16)
        {
            Log.d("TEAMGRAM","getZoomLevel radius: "+radius+" - zoomlevel>16 fixing level to 16. zoomlevel: "+zoomLevel);
            zoomLevel = 16;
        }
        Log.d("TEAMGRAM","getZoomLevel radius: "+radius+" - zoomlevel:" + zoomLevel);
        return zoomLevel;
    }


    /**
     * Link for a downloadable attachment. The span URL is the file location, and the name, MIME
     * type and size given to the constructor are passed on to TaskDownloadFile when the link is
     * tapped.
     */
    public static class CustomURLSpanAttachments extends URLSpan
    {
        Activity activity;
        String filename;
        String contentType;
        int contentSize;

        /**
         * Called when TaskDownloadFile finishes. It hands the file name, the isDownloaded flag and
         * the content type to CommonFunctions.showDownloadedFile together with the span's
         * activity.
         */
        TaskDownloadFile.AsyncListenerDownloadFile asyncListenerDownloadFile = new TaskDownloadFile.AsyncListenerDownloadFile()
        {
            @Override
            public void onComplete(String filename, String contentType, Boolean isDownloaded)
            {
                Log.d("TEAMGRAM", "CustomSpans CustomURLSpanAttachments asyncListenerDownloadFile onComplete" +
                        " - isDownloaded:"+isDownloaded+
                        " - contentType:"+contentType);

                CommonFunctions.showDownloadedFile(activity, filename, isDownloaded, contentType);
            }
        };

        /**
         * The activity is used for the permission check, the snackbar and the download task. The
         * url goes to URLSpan and is read back with getURL in onClick.
         */
        public CustomURLSpanAttachments(Activity activity,  String url, String filename, String contentType, int contentSize ) {
            super(url);
            this.filename = filename;
            this.contentType = contentType;
            this.contentSize = contentSize;
            this.activity = activity;
        }
        /**
         * Downloads only when WRITE_EXTERNAL_STORAGE is already granted. Otherwise it asks for the
         * permission and returns, and nothing in this method restarts the download after the
         * grant, so the user taps the link again.
         */
        @Override
        public void onClick(View widget)
        {
            String url = getURL();
            Log.d("TEAMGRAM", "CustomSpans - CustomURLSpanAttachments onClick - url: "+url);

            // Check if we have write permission
            Boolean hasWRITE_EXTERNAL_STORAGE = ContextCompat.checkSelfPermission(this.activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED;
            // Checked on every tap, since a grant can be revoked between taps.
            if (!hasWRITE_EXTERNAL_STORAGE)
            {
                Log.d("TEAMGRAM", "CustomSpans - CustomURLSpanAttachments onClick - hasWRITE_EXTERNAL_STORAGE: Denied");

                // True when the user denied before without choosing not to be asked again. In that
                // case a persistent snackbar explains the reason, and only its OK action sends the
                // request.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this.activity, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                {
                    Log.d("TEAMGRAM", "CustomSpans - CustomURLSpanAttachments onClick - shouldShowRequestPermissionRationale: True");

                    Snackbar snackbar = Snackbar
                            .make(this.activity.findViewById(android.R.id.content), R.string.requestpermission_externalstorage_downloadfile, Snackbar.LENGTH_INDEFINITE)
                            .setAction(R.string.ok, new View.OnClickListener() {
                                @Override
                                public void onClick(View viewT) {
                                    ActivityCompat.requestPermissions(activity,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Constants.REQUEST_CODE_ASK_PERMISSIONS_WRITE_EXTERNAL_STORAGE);
                                }
                            });
                    View sbView = snackbar.getView();
                    TextView textView =  sbView.findViewById(R.id.snackbar_text);
                    // Lifts the snackbar text above its usual line limit so a long rationale
                    // string is not cut off.
                    textView.setMaxLines(4);  // show multiple line
                    snackbar.show();
                    return;
                }
                else
                {
                    Log.d("TEAMGRAM", "CustomSpans - CustomURLSpanAttachments onClick - shouldShowRequestPermissionRationale: False");
                    // No rationale is needed (a first request, or the user chose not to be asked
                    // again), so the system dialog is requested straight away. Its result comes
                    // back with the Constants request code through the activity's permission
                    // result callback.
                    ActivityCompat.requestPermissions(this.activity,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Constants.REQUEST_CODE_ASK_PERMISSIONS_WRITE_EXTERNAL_STORAGE);
                    return;
                }
            }
            else
            {
                Log.d("TEAMGRAM", "CustomSpans - CustomURLSpanAttachments onClick - hasWRITE_EXTERNAL_STORAGE: Granted");
                // The task gets the listener above, so the result path is onClick, then
                // TaskDownloadFile, then showDownloadedFile.
                TaskDownloadFile ta = new TaskDownloadFile(this.asyncListenerDownloadFile, this.activity, url, this.filename, this.contentType, this.contentSize);

                ta.execute();
            }
        }
    }


    /**
     * Hashtag link. It is drawn in a fixed link color without underline, and tapping it sends a
     * view intent whose data is the URL text behind a search scheme.
     */
    public static class CustomURLSpanSearchHashTags extends  URLSpan
    {
        Activity activity;

        public CustomURLSpanSearchHashTags(Activity activity,  String url)
        {
            super(url);
            this.activity = activity;
        }

        /**
         * Drops the underline and uses the fixed color, whatever color the text had.
         */
        @Override
        public void updateDrawState(TextPaint textPaint)
        {
            super.updateDrawState(textPaint);
            textPaint.setUnderlineText(false);
            textPaint.setColor(Color.parseColor("#0b7bc0"));
        }
        @Override
        public void onClick(View widget)
        {
            String url = getURL();
            Log.d("TEAMGRAM", "CustomSpans - CustomURLSpanSearchHashTags url:" + url);

            Intent searchIntent = new android.content.Intent(android.content.Intent.ACTION_VIEW);
            searchIntent.setData(Uri.parse("search://"+url));
            this.activity.startActivity(searchIntent);

        }
    }

    /**
     * Same as the hashtag span except for the scheme, so the two kinds of tap can be told apart by
     * scheme alone.
     */
    public static class CustomURLSpanSearchTags extends URLSpan {

        Activity activity;
        public CustomURLSpanSearchTags(Activity activity, String url) {
            super(url);
            this.activity = activity;
        }

        @Override
        public void updateDrawState(TextPaint textPaint) {

            super.updateDrawState(textPaint);
            textPaint.setUnderlineText(false);

            textPaint.setColor(Color.parseColor("#0b7bc0"));
        }
        @Override
        public void onClick(View widget)
        {
            String url = getURL();
            Log.d("TEAMGRAM", "CustomSpans - CustomURLSpanSearchTags url:" + url);
            Intent searchIntent = new android.content.Intent(android.content.Intent.ACTION_VIEW);
            searchIntent.setData(Uri.parse("searchtag://"+url));
            this.activity.startActivity(searchIntent);

        }
    }



    /**
     * Delete link shown beside one attachment of a custom field or accounting record. After the
     * user confirms and the server reports success, it removes that entry from its array and
     * rebuilds whichever of the text view and grid it was given. The rebuilt spans receive the
     * shortened array, so later deletes start from the current list.
     */
    public static class CustomURLSpanAttachmentDelete extends URLSpan
    {
        Activity activity;
        int customFieldDataId;
        int attachmentid;
        TextView tv_values;
        ExpandableHeightGridView gridViewAtt;
        ModelCustomFieldDataValueAttachment[] attachments;
        /**
         * Compared with Constants.GridForCustomApplication and Constants.GridForAccounting. Any
         * other value makes the confirm button in onClick do nothing.
         */
        int gridForType;

        /**
         * Three delete tasks with different listener interfaces can run. Each of the three
         * listeners here forwards only the Boolean result to one shared handler, so the UI update
         * is the same whichever task ran.
         */
        TaskCustomAppAttachmentDelete.AsyncListenerDeleteAttachment asyncListenerCustomAppDeleteAttachment = new TaskCustomAppAttachmentDelete.AsyncListenerDeleteAttachment()
        {
            @Override
            public void onComplete(Boolean result)
            {
                asyncListenerDeleteAttachmnetOnComplete(result);
            }
        };

        TaskAccountingAttachmentDelete.AsyncListenerDeleteAttachment asyncListenerAccountingDeleteAttachment = new TaskAccountingAttachmentDelete.AsyncListenerDeleteAttachment()
        {
            @Override
            public void onComplete(Boolean result)
            {
                asyncListenerDeleteAttachmnetOnComplete(result);
            }
        };

        //asyncListenerDeleteAttachment
        TaskAttachmentDelete.AsyncListenerDeleteAttachment asyncListenerDeleteAttachment = new TaskAttachmentDelete.AsyncListenerDeleteAttachment()
        {
            // This listener also receives an attachment chip, which is ignored; only the result is
            // forwarded.
            @Override
            public void onComplete(Boolean result, ModelAttachmentChips attachmentChip)
            {
                asyncListenerDeleteAttachmnetOnComplete(result);
            }
        };

        /**
         * On failure nothing changes and the entry stays visible. On success the array is rebuilt
         * without attachmentid and stored in the field. It is also serialized into the views'
         * tags, so anything reading those tags sees the new list.
         */
        private void asyncListenerDeleteAttachmnetOnComplete(Boolean result)
        {
            Log.d("TEAMGRAM", "asyncListenerDeleteAttachment onComplete - result:"+result);
            if(!result)
            {
                Log.d("TEAMGRAM", "asyncListenerDeleteAttachment onComplete - result:"+result);
                return;
            }
            // The new array is exactly one slot shorter, so this relies on exactly one entry
            // carrying attachmentid. Example: ids 4, 7 and 9 with attachmentid 7 give a two-slot
            // array holding 4 and 9 in their old order.
            ModelCustomFieldDataValueAttachment[] tempAttachments = new ModelCustomFieldDataValueAttachment[attachments.length-1];
            int i1 = 0;
            for (int i = 0;i<attachments.length;i++)
            {
                if(!attachments[i].Id.equals(attachmentid))
                {
                    tempAttachments[i1] = attachments[i];
                    i1++;
                }
            }
            // Replacing the field matters because the spans rebuilt below are given this shortened
            // array as their own starting list.
            attachments = tempAttachments;

            //rebuild widgets with new data
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();

            //content text view
            if(tv_values != null)
            {
                // The tag holds the JSON of the remaining attachments, written with the date
                // format of the Gson built above.
                tv_values.setTag(gson.toJson(attachments));

                BitmapFactory.Options o = new BitmapFactory.Options();
                // inSampleSize 2 decodes the delete icon at half width and height, while the
                // attach icon decoded next keeps full size.
                o.inSampleSize = 2;
                Bitmap bld = BitmapFactory.decodeResource(activity.getResources(), R.drawable.icon_attach);
                Bitmap oImageCheck = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_menu_delete, o);
                SpannableStringBuilder customFieldTypeValueAttachments = new SpannableStringBuilder("");
                boolean hasAttach = false;
                String formattedAttachmentName = "";
                String attachmentText;
                for (ModelCustomFieldDataValueAttachment ca : attachments)
                {
                    // The first entry gets no leading newline and later ones start with one, so
                    // entries sit on separate lines with no trailing blank line.
                    if(hasAttach)
                    {
                        attachmentText = "\n";
                    }
                    else
                    {
                        attachmentText = "";
                    }

                    hasAttach = true;
                    // The asterisks are placeholders: the ImageSpans below draw the attach icon
                    // over the first one and the delete icon over the last.
                    formattedAttachmentName = "*" + ca.FileName + "*";
                    customFieldTypeValueAttachments.append(attachmentText + formattedAttachmentName);

                    // Offsets are counted back from the end of the builder. Example with files
                    // a.pdf and b.png: the text is *a.pdf*, a newline, then *b.png*, of length 15.
                    // For b.png the attach icon covers 8 to 9, the delete icon 14 to 15 and the
                    // click span 8 to 15.
                    customFieldTypeValueAttachments.setSpan(new ImageSpan(activity, bld), customFieldTypeValueAttachments.length() - formattedAttachmentName.length(), customFieldTypeValueAttachments.length() - formattedAttachmentName.length() + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    customFieldTypeValueAttachments.setSpan(new ImageSpan(activity, oImageCheck), customFieldTypeValueAttachments.length() - 1, customFieldTypeValueAttachments.length(), 0);

                    /*** URL SPAN FOR CLICKING ***/
                    if(ca.Url != null)
                    {
                        // Each new span gets the shortened array and a null grid, so a later tap
                        // in the text view only refreshes the text view. Entries without a Url
                        // still show their icons but are not clickable.
                        CustomSpans.CustomURLSpanAttachmentDelete cuAttachment = new CustomSpans.CustomURLSpanAttachmentDelete(activity, ca.Url, customFieldDataId, ca.Id, attachments, tv_values, null, gridForType);
                        customFieldTypeValueAttachments.setSpan(cuAttachment, customFieldTypeValueAttachments.length() - formattedAttachmentName.length(), customFieldTypeValueAttachments.length(), 0);
                    }
                }
                // SPANNABLE keeps the spans attached. Taps reach them only if the TextView uses a
                // movement method such as LinkMovementMethod.
                tv_values.setText(customFieldTypeValueAttachments, TextView.BufferType.SPANNABLE);
            }

            //grid view
            if(gridViewAtt != null)
            {
                gridViewAtt.setTag(gson.toJson(attachments));
                // A fresh adapter is built on the shortened array, with customFieldDataId and
                // gridForType passed through unchanged.
                GridAdapter gv = new GridAdapter(activity, true, customFieldDataId, attachments, gridViewAtt, gridForType);
                gv.setListItems(attachments);


                gridViewAtt.setAdapter(gv);

            }
        }

        /**
         * tv_values and gridViewAtt may each be null; the success handler refreshes only the ones
         * that are set.
         */
        public CustomURLSpanAttachmentDelete(Activity activity, String url, int customFieldDataId, int attachmentid, ModelCustomFieldDataValueAttachment[] attachments, TextView tv_values, ExpandableHeightGridView gridViewAtt, int gridForType)
        {
            super(url);
            this.customFieldDataId = customFieldDataId;
            this.attachmentid = attachmentid;
            this.activity = activity;
            this.attachments = attachments;
            this.tv_values = tv_values;
            this.gridViewAtt = gridViewAtt;
            this.gridForType = gridForType;


            Log.d("TEAMGRAM", "CustomSpans - CustomURLSpanAttachmentDelete - assigning gridForType: " + gridForType + " - attachmentid: " + attachmentid );
        }


        /**
         * Asks for confirmation first. The Yes button picks a delete task by gridForType and
         * customFieldDataId, and each task it can start reports to a listener that ends in
         * asyncListenerDeleteAttachmnetOnComplete.
         */
        @Override
        public void onClick(View widget)
        {
            Log.d("TEAMGRAM", "CustomSpans - CustomURLSpanAttachmentDelete - url: " +getURL() + " - gridForType: " + gridForType + " - attachmentid:" + attachmentid + " - customFieldDataId:" + customFieldDataId);
            new AlertDialog.Builder(activity)
                    .setTitle(activity.getString(R.string.notedeleteattachmenttitle))
                    .setMessage(activity.getString(R.string.notedeleteattachmentmessage))
                    .setPositiveButton(activity.getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            if(gridForType == Constants.GridForCustomApplication)
                            {

                                // A customFieldDataId of 0 sends the request through the general
                                // attachment task, with id 0 and a null chip, instead of the
                                // custom application task.
                                if(customFieldDataId == 0)
                                {
                                    Log.d("TEAMGRAM", "CustomSpans - CustomURLSpanAttachmentDelete - gridForType == Constants.GridForCustomApplication - customFieldDataId == 0, calling TaskAttachmentDelete");
                                    TaskAttachmentDelete ta = new TaskAttachmentDelete(asyncListenerDeleteAttachment, activity,0,attachmentid,null);
                                    ta.execute();
                                }
                                else
                                {
                                    Log.d("TEAMGRAM", "CustomSpans - CustomURLSpanAttachmentDelete - gridForType == Constants.GridForCustomApplication - customFieldDataId != 0, calling TaskCustomAppAttachmentDelete");
                                    TaskCustomAppAttachmentDelete ta = new TaskCustomAppAttachmentDelete(asyncListenerCustomAppDeleteAttachment, activity, customFieldDataId, attachmentid);
                                    ta.execute();
                                }

                            }
                            else if(gridForType == Constants.GridForAccounting)
                            {
                                Log.d("TEAMGRAM", "CustomSpans - CustomURLSpanAttachmentDelete - gridForType == Constants.GridForAccounting, calling TaskAccountingAttachmentDelete");
                                // The argument order differs from the custom application task:
                                // attachmentid comes before customFieldDataId here.
                                TaskAccountingAttachmentDelete ta = new TaskAccountingAttachmentDelete(asyncListenerAccountingDeleteAttachment, activity, attachmentid, customFieldDataId);
                                ta.execute();
                            }
                        }})
                    .setNegativeButton(activity.getString(R.string.no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            dialog.cancel();
                        }
                    }).show();
        }
    }

    /**
     * One span class for several note-feed links: note like, comment like, comment entry, note
     * delete, comment delete and location. The constructor used decides which fields are set, and
     * onClick picks a branch from the URL prefix, so the URL must match the constructor that built
     * the span. For example, the location branch reads geolocation, which only the comment-show
     * constructor sets.
     */
    public static class CustomURLSpan extends URLSpan
    {
        Activity activity;
        FragmentManager fragmentManager;
        Config config;
        /**
         * Whether the current user had liked the note when the span was built. The note-like
         * branch uses it to choose between removing and adding the like.
         */
        Boolean liked;
        TaskCommentLike.AsyncListenerLikeComment asyncListenerLikeComment;
        TaskCommentWrite.AsyncListenerWriteComment asyncListenerWriteComment;
        TaskCommentDelete.AsyncListenerDeleteComment asyncListenerDeleteComment;
        TaskNoteDelete.AsyncListenerDeleteNote asyncListenerDeleteNote;
        TaskNoteLike.AsyncListenerLikeNote asyncListenerLikeNote;
        fNewsFeed.ArrayAdapterExtension adapter;
        AlertDialog.Builder commentDialogBuilder;
        AlertDialog commentDialog;
        ModelNoteBase.GeoLocation geolocation;
        /**
         * Compared with each existing like so that the current user's entry can be taken out.
         */
        int currentIndividualId;
        /**
         * Color string for Color.parseColor. The constructors may overwrite it, and
         * updateDrawState falls back to the same value when it is null or empty.
         */
        String color = "#0b7bc0";


        TextView childtv_like;
        TextView childtv_likeThumb;
        TextView tv_likes;
        TextView tv_actionbuttons1;
        ModelNoteBase noteData;
        Fragment fragment;
        ModelCameraFile modelCameraFile;
        TaskCommentWrite.AsyncListenerCommentDialog asyncListenerCommentDialog;


        //for commentlike
        public CustomURLSpan(FragmentManager fragmentManager, Config config, Activity activity,  TaskCommentLike.AsyncListenerLikeComment asyncListenerLikeComment, fNewsFeed.ArrayAdapterExtension adapter, String url, TextView childtv_like, TextView childtv_likeThumb, String color)
        {
            // Comment-like constructor. It sets only what the commentLike branch needs: the two
            // like views and the comment like listener.
            super(url);
            this.fragmentManager = fragmentManager;
            this.config = config;
            this.activity = activity;
            this.asyncListenerLikeComment = asyncListenerLikeComment;
            this.adapter = adapter;
            this.childtv_like = childtv_like;
            this.childtv_likeThumb = childtv_likeThumb;
            this.color = color;
        }

        //for commentshow
        public CustomURLSpan(FragmentManager fragmentManager, Config config, Activity activity, TaskCommentWrite.AsyncListenerWriteComment asyncListenerWriteComment, TaskCommentDelete.AsyncListenerDeleteComment asyncListenerDeleteComment, TaskNoteDelete.AsyncListenerDeleteNote asyncListenerDeleteNote, TaskNoteLike.AsyncListenerLikeNote asyncListenerLikeNote, TaskCommentLike.AsyncListenerLikeComment asyncListenerLikeComment, fNewsFeed.ArrayAdapterExtension adapter, String url, Boolean liked, ModelNoteBase.GeoLocation geolocation, int currentIndividualId, String color, Fragment fragment, ModelCameraFile modelCameraFile, TaskCommentWrite.AsyncListenerCommentDialog asyncListenerCommentDialog)
        {
            // Comment-show constructor. It is the only one that sets geolocation, fragment,
            // modelCameraFile and the comment write, comment delete and note delete listeners. The
            // comment entry, delete and location branches therefore need spans built here.
            super(url);
            this.liked = liked;
            this.fragmentManager = fragmentManager;
            this.config = config;
            this.activity = activity;
            this.asyncListenerWriteComment = asyncListenerWriteComment;
            this.asyncListenerDeleteComment = asyncListenerDeleteComment;
            this.asyncListenerDeleteNote = asyncListenerDeleteNote;
            this.asyncListenerLikeNote = asyncListenerLikeNote;
            this.asyncListenerLikeComment = asyncListenerLikeComment;
            this.adapter = adapter;
            this.geolocation = geolocation;
            this.currentIndividualId = currentIndividualId;
            this.color = color;
            this.fragment = fragment;
            this.modelCameraFile = modelCameraFile;
            this.asyncListenerCommentDialog = asyncListenerCommentDialog;
        }


        //for notelike
        public CustomURLSpan(FragmentManager fragmentManager, Config config, Activity activity, TaskNoteLike.AsyncListenerLikeNote asyncListenerLikeNote, fNewsFeed.ArrayAdapterExtension adapter, String url, Boolean liked, int currentIndividualId, TextView tv_likes, TextView tv_actionbuttons1, ModelNoteBase nd, String color)
        {
            // Note-like constructor. It is the only one that sets noteData, tv_likes and
            // tv_actionbuttons1, all of which the likeClick branch reads.
            super(url);
            this.fragmentManager = fragmentManager;
            this.config = config;
            this.activity = activity;
            this.asyncListenerLikeNote = asyncListenerLikeNote;
            this.adapter = adapter;
            this.liked = liked;
            this.currentIndividualId = currentIndividualId;
            this.tv_likes = tv_likes;
            this.tv_actionbuttons1 = tv_actionbuttons1;
            this.noteData = nd;
            this.color = color;
        }



        /**
         * Removes the URLSpan underline and sets the text color. Color.parseColor throws
         * IllegalArgumentException for a string it cannot parse.
         */
        @Override
        public void updateDrawState(TextPaint textPaint)
        {
            super.updateDrawState(textPaint);
            textPaint.setUnderlineText(false);
            if(color!= null && !color.isEmpty())
                textPaint.setColor(Color.parseColor(this.color));
            else
                textPaint.setColor(Color.parseColor("#0b7bc0"));
        }

        @Override
        public void onClick(View widget) {
            String url = getURL();

            //NOTE LIKE
            if (url.startsWith("http://likeClick/"))
            {

                // replace removes every occurrence of the prefix, not only the leading one; what
                // remains must be a plain integer.
                String sNoteId = url.replace("http://likeClick/","");

                List<ModelNoteBase.Like> tempLikes = new ArrayList<ModelNoteBase.Like>();
                ModelNoteBase.Like tempLike;

                //build the likes from our existing ones
                for (ModelNoteBase.Like like: noteData.Likes)
                {
                    // Copies every like except the current user's, so the toggle below can never
                    // list that user twice.
                    if(like.Id != currentIndividualId)
                    {
                        tempLike = new ModelNoteBase.Like();
                        tempLike.Id = like.Id;
                        tempLike.Name = like.Name;
                        tempLikes.add(tempLike);
                    }
                }

                // Toggle example: with likes from ids 3 and 5, current user 5 and liked true, the
                // list becomes just 3. With liked false it becomes 3 then 5. The added like uses
                // config.CurrentIndividual, not currentIndividualId, and is added only when that
                // id is positive.
                if(!liked)
                {
                    if(config.CurrentIndividual().Id > 0)
                    {
                        tempLike = new ModelNoteBase.Like();
                        tempLike.Id = config.CurrentIndividual().Id;
                        tempLike.Name = config.CurrentIndividual().Name;
                        tempLikes.add(tempLike);
                    }
                }

                //build the real model of likes
                noteData.Likes.removeAll(noteData.Likes);
                // The old list is emptied and refilled rather than replaced, so any other holder
                // of this same Likes list sees the change.
                noteData.Likes.addAll(tempLikes);

                CommonFunctions.prepareNoteLikeButton(activity, currentIndividualId, tv_likes, tv_actionbuttons1, noteData, asyncListenerLikeNote, adapter, fragmentManager);
                // The like button is redrawn from the updated list and disabled before the request
                // starts. The screen shows the new state at once, and taps are ignored while the
                // button is disabled; TaskNoteLike receives the button and both views.
                tv_actionbuttons1.setEnabled(false);
                new TaskNoteLike(activity,asyncListenerLikeNote, Integer.valueOf(sNoteId), config.SelectedDomain(),adapter, tv_actionbuttons1, tv_likes, noteData).execute();
            }
            else if (url.startsWith("http://commentLike/"))
            {
                // Comment likes get no local list update here; the task receives the two like
                // views instead.
                String sCommentId = url.replace("http://commentLike/","");
                new TaskCommentLike(activity,asyncListenerLikeComment, Integer.valueOf(sCommentId), config.SelectedDomain(), adapter, childtv_like, childtv_likeThumb).execute();
            }

            else if (url.startsWith("http://commentClick/"))
            {
                // Builds the comment dialog by hand: a text field, a text view for attachments and
                // an icon row for camera and gallery, stacked vertically.
                final String sNoteId = url.replace("http://commentClick/","");
                final EditText txtComment = new EditText(activity);
                LinearLayout.LayoutParams commentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                commentParams.leftMargin =  CommonFunctions.convertDip2Px(activity,20);
                commentParams.rightMargin = CommonFunctions.convertDip2Px(activity,20);
                txtComment.setLayoutParams(commentParams);

                final TextView tv_comment_attachments = new TextView(activity);
                LinearLayout.LayoutParams commentAttachmentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                commentAttachmentParams.leftMargin =  CommonFunctions.convertDip2Px(activity,20);
                commentAttachmentParams.rightMargin = CommonFunctions.convertDip2Px(activity,20);
                tv_comment_attachments.setLayoutParams(commentAttachmentParams);
                // The fixed id lets code holding the dialog find this view. On send, its tag, if
                // set, is passed to TaskCommentWrite as the attachment string.
                tv_comment_attachments.setId(R.id.keyValueDataDisplayTextViewValue);

                LinearLayout commentcontainer = new LinearLayout(activity);
                commentcontainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
                commentcontainer.setOrientation(LinearLayout.VERTICAL);
                commentcontainer.addView(txtComment);
                commentcontainer.addView(tv_comment_attachments);


                //CUSTOM FIELD GENERATE GRID OF PHOTOCAMERA ETC
                LinearLayout ll_icons = new LinearLayout(activity);
                LinearLayout.LayoutParams showCustomFieldDataLinearLayoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                showCustomFieldDataLinearLayoutParams.setMargins(5, 5, 5, 5);
                ll_icons.setLayoutParams(showCustomFieldDataLinearLayoutParams);
                ll_icons.setOrientation(LinearLayout.HORIZONTAL);
                ll_icons.setBackgroundColor(Color.parseColor("#ffffff"));

                int horizontalPadding = 8;
                int verticalPadding = 0;
                int margins = 5;
                int buttonWidth = 0;

                //spacer
                View spacer = new View(activity);
                spacer.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
                LinearLayout.LayoutParams buttonParamsSpacer= new LinearLayout.LayoutParams(buttonWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
                buttonParamsSpacer.setMargins(margins, 0, margins, 0);
                // Widths are 0, so the weights split the row: 52 for the spacer and 16 for each
                // icon. That is about 62, 19 and 19 percent of the width left after margins.
                buttonParamsSpacer.weight = 52;
                spacer.setLayoutParams(buttonParamsSpacer);
                ll_icons.addView(spacer);

                ImageView camera = new ImageView(activity);
                camera.setImageResource(R.drawable.ic_action_camera);
                camera.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);

                LinearLayout.LayoutParams buttonParamsCamera = new LinearLayout.LayoutParams(buttonWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
                buttonParamsCamera.setMargins(margins, 0, margins, 0);
                buttonParamsCamera.weight = 16;
                camera.setLayoutParams(buttonParamsCamera);
                ll_icons.addView(camera);

                ImageView addPhoto = new ImageView(activity);
                addPhoto.setImageResource(R.drawable.ic_action_new_picture);
                addPhoto.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);

                LinearLayout.LayoutParams buttonParamsPhoto = new LinearLayout.LayoutParams(buttonWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
                buttonParamsPhoto.setMargins(margins, 0, margins, 0);
                buttonParamsPhoto.weight= 16;
                addPhoto.setLayoutParams(buttonParamsPhoto);
                ll_icons.addView(addPhoto);

                commentcontainer.addView(ll_icons);
                //END CUSTOM FIELD GENERATE GRID OF PHOTOCAMERA ETC


                //CLICK LISTENER addPhoto
                addPhoto.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Check if we have write permission
                        Boolean hasReadPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
                        // Picking from the gallery needs WRITE_EXTERNAL_STORAGE. Without it, the
                        // helper requests the permission with code 3 and returns, so the picker
                        // does not open on this tap.
                        if (!hasReadPermission)
                        {
                            Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal  hasWRITE_EXTERNAL_STORAGE: Denied");
                            CustomFieldDataCreateHelper.requestPermission_WRITE_EXTERNAL_STORAGE(activity, fragment, 3);
                            return;
                        }
                        Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal  hasWRITE_EXTERNAL_STORAGE: Granted");
                        // Uses request code 3, the same code passed for the permission request
                        // above.
                        CustomFieldDataCreateHelper.choosePictureIntent(fragment, "image/*", activity.getString(R.string.note_choosepicture), 3);
                    }

                });

                //CLICK LISTENER camera
                camera.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // permissionsList collects the permissions to request. permissionsNeeded
                        // collects the short names of those for which addPermission returns false.
                        List<String> permissionsNeeded = new ArrayList<String>();
                        List<String> permissionsList = new ArrayList<String>();
                        if(!CustomFieldDataCreateHelper.addPermission(activity,fragment, permissionsList, Manifest.permission.CAMERA))
                            permissionsNeeded.add("CAMERA");
                        if(!CustomFieldDataCreateHelper.addPermission(activity,fragment, permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                            permissionsNeeded.add("WRITE_EXTERNAL_STORAGE");

                        Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal " + " permissionsList.size(): "+permissionsList.size());
                        Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal " +  " permissionsNeeded.size(): "+permissionsNeeded.size());

                        // The camera starts only when nothing is left to request. Otherwise the
                        // request goes out with code 2, through a snackbar when permissionsNeeded
                        // is not empty and directly when it is.
                        if (permissionsList.size() > 0)
                        {
                            if (permissionsNeeded.size() > 0)
                            {
                                // The joined text, for example "You need to grant access to
                                // CAMERA, WRITE_EXTERNAL_STORAGE", is only logged; the snackbar
                                // shows the requestpermission_camera string instead.
                                String message = "You need to grant access to " + permissionsNeeded.get(0);
                                for (int i = 1; i < permissionsNeeded.size(); i++)
                                {
                                    message = message + ", " + permissionsNeeded.get(i);
                                }
                                Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showCustomFieldDataRowsInternal " + " message: "+message);

                                KeyboardHelper.hideKeyboard(activity);

                                Snackbar.make(activity.findViewById(android.R.id.content), R.string.requestpermission_camera, Snackbar.LENGTH_INDEFINITE).setAction(R.string.ok, new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        fragment.requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), 2);
                                    }

                                }).show();
                                return;

                            }
                            fragment.requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), 2);
                            return;

                        }

                        // Hands the fragment, request code 2 (the code used for the permission
                        // request) and modelCameraFile to the helper.
                        CustomFieldDataCreateHelper.takePictureIntent(activity, fragment, 2, modelCameraFile);
                        return;
                    }
                });


                txtComment.setHint(activity.getString(R.string.nw_addacomment));


                // commentDialog is assigned only further down. This works because focus changes
                // happen after the dialog is shown; gaining focus then forces the soft keyboard
                // open.
                txtComment.setOnFocusChangeListener(new View.OnFocusChangeListener()
                {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus)
                    {
                        if (hasFocus)
                        {
                            commentDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                        }
                    }
                });



                // The empty positive listener only makes the button appear. Its real handler is
                // set after show() through getButton, which stops AlertDialog from closing on
                // every press, so an empty comment leaves the dialog open.
                commentDialogBuilder = new AlertDialog.Builder(activity)
                        .setTitle(activity.getString(R.string.nw_comment))
                        .setView(commentcontainer)
                        .setPositiveButton(activity.getString(R.string.nw_add), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton)
                            {

                            }
                        })
                        .setNegativeButton(activity.getString(R.string.nw_cancel), null);
                        // Not cancelable, so touching outside or pressing Back does not close it;
                        // only Cancel or a sent comment does.
                        commentDialogBuilder.setCancelable(false);//so when touchin outside dialog it's not dismissed
                        commentDialogBuilder.create();
                        commentDialog = commentDialogBuilder.show();

                        // getButton returns the buttons only once the dialog has been shown, which
                        // is why this comes after show().
                        Button positive = commentDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                        positive.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view)
                            {
                                String commentValue = txtComment.getText().toString();
                                if(!commentValue.isEmpty())
                                {
                                    // Without a tag the attachment string is empty. The note id
                                    // from the URL and the text go to TaskCommentWrite, and the
                                    // dialog closes once the task has started.
                                    String gsonComment =  tv_comment_attachments.getTag() != null ? tv_comment_attachments.getTag().toString(): "";
                                    new TaskCommentWrite(asyncListenerWriteComment,asyncListenerCommentDialog,activity,Integer.valueOf(sNoteId), commentValue, gsonComment, null).execute();
                                    commentDialog.dismiss();
                                }
                            }
                        });
            // Cancel is rebound the same way and only dismisses.
            Button negative = commentDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    commentDialog.dismiss();
                }
            });


            // ADJUST_RESIZE shrinks the dialog when the keyboard opens, so the buttons are not
            // covered.
            commentDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

                commentDialog.show();

                // Hands the shown dialog to the caller's listener. asyncListenerCommentDialog must
                // be non-null, and only the comment-show constructor can set it.
                asyncListenerCommentDialog.onComplete(commentDialog);


            }

            //NOTE DELETE
            if (url.startsWith("http://noteDelete/"))
            {
                // These later checks are plain ifs rather than else-ifs, but the prefixes all
                // differ, so at most one branch runs per tap.
                final String sNoteId = url.replace("http://noteDelete/","");
                deleteNote(activity, Integer.valueOf(sNoteId));
            }

            //COMMENT DELETE
            if (url.startsWith("http://commentDelete/"))
            {

                String sCommentId = url.replace("http://commentDelete/","");
                Log.d("TEAMGRAM", "CustomURLSpan sCommentId:"+sCommentId);
                // A suffix of the literal text null becomes id 0, so Integer.valueOf gets a number
                // and the delete task is called with 0.
                if(sCommentId.equals("null"))
                    sCommentId = "0";
                Log.d("TEAMGRAM", "CustomURLSpan sCommentId:"+sCommentId);
                final Integer commentIdfinal = Integer.valueOf(sCommentId);
                // Asks for confirmation first. The id is held in a final variable so the anonymous
                // listener can use it.
                new android.app.AlertDialog.Builder(activity)
                        .setTitle(activity.getString(R.string.nw_commentdeletetitle))
                        .setMessage(activity.getString(R.string.nw_commentdeletemessage))
                        .setPositiveButton(activity.getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton)
                            {
                                new TaskCommentDelete(asyncListenerDeleteComment,activity,commentIdfinal).execute();
                            }
                        })
                        .setNegativeButton(activity.getString(R.string.no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton)
                            {
                                dialog.cancel();
                            }
                        }).show();


            }

            if (url.startsWith("http://location/"))
            {

                // Needs geolocation and fragmentManager, and only the comment-show constructor
                // sets geolocation.
                showLocationMap();

            }



        }
        /**
         * Passes the location, its accuracy and a zoom level from getZoomLevel to fMapDialog
         * through the arguments bundle. It then shows the dialog under the tag fMapDialog. The int
         * zoom is stored as a float, so accuracy 1000 gives ZoomLevel 13.0.
         */
        private void showLocationMap()
        {

            Bundle args = new Bundle();
            args.putDouble("Latitude", this.geolocation.Latitude);
            args.putDouble("Longitude", this.geolocation.Longitude);
            args.putFloat("ZoomLevel", CustomSpans.getZoomLevel(this.geolocation.Accuracy));
            args.putBoolean("HasCircle", true);
            args.putDouble("Accuracy", this.geolocation.Accuracy);

            fMapDialog mapDialog = new fMapDialog();
            mapDialog.setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme);
            mapDialog.setArguments(args);
            mapDialog.show(this.fragmentManager, "fMapDialog");

        }
        /**
         * Shows a Yes/No dialog and starts TaskNoteDelete only on Yes. The activity parameter
         * hides the field of the same name.
         */
        private void deleteNote(Activity activity, int noteId)
        {
            new android.app.AlertDialog.Builder(activity)
                    .setTitle(activity.getString(R.string.notedeletetitle))
                    .setMessage(activity.getString(R.string.notedeletemessage))
                    .setPositiveButton(activity.getString(R.string.yes), new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            new TaskNoteDelete(asyncListenerDeleteNote,activity,noteId).execute();
                        }})
                    .setNegativeButton(activity.getString(R.string.no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.cancel();
                        }
                    }).show();
        }

    }

    /**
     * Link to a related record. The URL is an entity type name such as Contact, Company or Task,
     * not an address, and onClick opens the matching detail or list fragment for id. A URL not
     * matched in onClick does nothing.
     */
    public static class CustomURLSpanRelations extends URLSpan {
        FragmentManager fragmentManager;
        Config config;
        Boolean own;
        Boolean useUnderline;
        String textColor;
        int id;
        String name;


        /**
         * This constructor has no name parameter, so name stays null. The custom application and
         * department branches pass that null on.
         */
        public CustomURLSpanRelations(FragmentManager fragmentManager, Config config, String url, int id,  Boolean own, Boolean useUnderline, String textColor) {
            super(url);
            this.id = id;
            this.fragmentManager = fragmentManager;
            this.config = config;
            this.own=own;
            this.useUnderline=useUnderline;
            this.textColor=textColor;
        }
        public CustomURLSpanRelations(FragmentManager fragmentManager, Config config, String url, int id, String name, Boolean own, Boolean useUnderline, String textColor) {
            super(url);
            this.id = id;
            this.fragmentManager = fragmentManager;
            this.config = config;
            this.name = name;
            this.own=own;
            this.useUnderline=useUnderline;
            this.textColor=textColor;
        }

        /**
         * Underline follows useUnderline, and an empty textColor keeps the color set by URLSpan's
         * own updateDrawState. Both fields must be non-null, since they are unboxed and
         * dereferenced here.
         */
        @Override
        public void updateDrawState(TextPaint textPaint)
        {
            super.updateDrawState(textPaint);
            textPaint.setUnderlineText(useUnderline);
            if(!textColor.isEmpty())
                textPaint.setColor(Color.parseColor(textColor));
        }

        @Override
        public void onClick(View widget)
        {
            String url = getURL();
            Log.d("TEAMGRAM", "CustomSpans - CustomURLSpanRelations url:" + url+" - id: "+this.id);

            // A destroyed FragmentManager cannot begin transactions, so taps after the owning
            // screen is gone are only logged.
            if (this.fragmentManager.isDestroyed())
            {
                Log.w("TEAMGRAM", "CustomSpans - CustomURLSpanRelations url:" + url+" - id: "+this.id + " - fragmentManager.isDestroyed=true, returning..");
                return;
            }

            // Matches are exact and case-sensitive; singular and plural forms open the same
            // screen.
            if (url.equals("Contact") || url.equals("Individuals")  || url.equals("Individual"))
            {
                // own opens the user detail screen; otherwise the same id opens the contact detail
                // screen.
                if(own)
                {
                    fUserDetail fUserDetailFragment = new fUserDetail();
                    Bundle arguments = new Bundle();
                    arguments.putInt("id", this.id);
                    arguments.putString("selectedDomainOfId", this.config.SelectedDomain());
                    fUserDetailFragment.setArguments(arguments);
                    // Every branch replaces whatever is in content_frame and adds to the back
                    // stack, so Back returns to the screen that was tapped.
                    // commitAllowingStateLoss avoids an exception when the tap comes after state
                    // saving, but that change can be lost if the state is restored.
                    FragmentTransaction concatcDetailTransaction = this.fragmentManager.beginTransaction();
                    concatcDetailTransaction.replace(R.id.content_frame, fUserDetailFragment, "user");
                    concatcDetailTransaction.addToBackStack(null);
                    concatcDetailTransaction.commitAllowingStateLoss();
                }
                else
                {

                    fContactDetail fContactDetailFragment = new fContactDetail();
                    Bundle arguments = new Bundle();
                    arguments.putInt("id", this.id);
                    arguments.putString("selectedDomainOfId", this.config.SelectedDomain());
                    fContactDetailFragment.setArguments(arguments);
                    FragmentTransaction concatcDetailTransaction = this.fragmentManager.beginTransaction();
                    concatcDetailTransaction.replace(R.id.content_frame, fContactDetailFragment, "contact");
                    concatcDetailTransaction.addToBackStack(null);
                    concatcDetailTransaction.commitAllowingStateLoss();
                }
            }
            else if (url.equals("Company")  || url.equals("Parties")  || url.equals("Party"))
            {
                fCompanyDetail fCompanyDetailFragment = new fCompanyDetail();
                Bundle arguments = new Bundle();
                arguments.putInt("id", this.id);
                arguments.putString("selectedDomainOfId", this.config.SelectedDomain());
                fCompanyDetailFragment.setArguments(arguments);
                FragmentTransaction concatcDetailTransaction = this.fragmentManager.beginTransaction();
                concatcDetailTransaction.replace(R.id.content_frame, fCompanyDetailFragment, "company");
                concatcDetailTransaction.addToBackStack(null);
                concatcDetailTransaction.commitAllowingStateLoss();
            }
            else if (url.equals("Opportunity")  || url.equals("Opportunities"))
            {

                fOpportunityDetail fOpportunityDetailFragment = new fOpportunityDetail();
                Bundle arguments = new Bundle();
                arguments.putInt("id", this.id);
                arguments.putString("selectedDomainOfId", this.config.SelectedDomain());
                fOpportunityDetailFragment.setArguments(arguments);
                FragmentTransaction concatcDetailTransaction = this.fragmentManager.beginTransaction();
                concatcDetailTransaction.replace(R.id.content_frame, fOpportunityDetailFragment, "opportunity");
                concatcDetailTransaction.addToBackStack(null);
                concatcDetailTransaction.commitAllowingStateLoss();
            }
            else if (url.equals("CustomApplications")  || url.equals("CustomApplicationForm"))
            {

                // Also passes name as appname, which is null when the span was built with the
                // constructor without name.
                fCustomAppDetail fCustomappdetailFragment = new fCustomAppDetail();
                Bundle arguments = new Bundle();
                arguments.putInt("id", this.id);
                arguments.putString("appname", this.name);
                arguments.putString("selectedDomainOfId", this.config.SelectedDomain());
                fCustomappdetailFragment.setArguments(arguments);
                FragmentTransaction concatcDetailTransaction = this.fragmentManager.beginTransaction();
                concatcDetailTransaction.replace(R.id.content_frame, fCustomappdetailFragment, "customapplication");
                concatcDetailTransaction.addToBackStack(null);
                concatcDetailTransaction.commitAllowingStateLoss();
            }

            else if (url.equals("Product")  || url.equals("Products"))
            {

                fProductDetail fProductdetailFragment = new fProductDetail();
                Bundle arguments = new Bundle();
                arguments.putInt("id", this.id);
                arguments.putString("selectedDomainOfId", this.config.SelectedDomain());
                fProductdetailFragment.setArguments(arguments);
                FragmentTransaction concatcDetailTransaction = this.fragmentManager.beginTransaction();
                concatcDetailTransaction.replace(R.id.content_frame, fProductdetailFragment, "product");
                concatcDetailTransaction.addToBackStack(null);
                concatcDetailTransaction.commitAllowingStateLoss();
            }
            else if (url.equals("Task")  || url.equals("Tasks"))
            {

                fTaskDetail fTaskdetailFragment = new fTaskDetail();
                Bundle arguments = new Bundle();
                arguments.putInt("id", this.id);
                arguments.putString("selectedDomainOfId", this.config.SelectedDomain());
                fTaskdetailFragment.setArguments(arguments);
                FragmentTransaction concatcDetailTransaction = this.fragmentManager.beginTransaction();
                concatcDetailTransaction.replace(R.id.content_frame, fTaskdetailFragment, "task");
                concatcDetailTransaction.addToBackStack(null);
                concatcDetailTransaction.commitAllowingStateLoss();
            }
            else if (url.equals("Order")  || url.equals("Orders"))
            {

                fOrderDetail fOrderfragment = new fOrderDetail();
                Bundle arguments = new Bundle();
                arguments.putInt("id", this.id);
                arguments.putString("selectedDomainOfId", this.config.SelectedDomain());
                fOrderfragment.setArguments(arguments);
                FragmentTransaction concatcDetailTransaction = this.fragmentManager.beginTransaction();
                concatcDetailTransaction.replace(R.id.content_frame, fOrderfragment, "orderDetail");
                concatcDetailTransaction.addToBackStack(null);
                concatcDetailTransaction.commitAllowingStateLoss();
            }
            else if (url.equals("Purchase")  || url.equals("Purchases"))
            {

                fPurchaseDetail fOrderfragment = new fPurchaseDetail();
                Bundle arguments = new Bundle();
                arguments.putInt("id", this.id);
                arguments.putString("selectedDomainOfId", this.config.SelectedDomain());
                fOrderfragment.setArguments(arguments);
                FragmentTransaction concatcDetailTransaction = this.fragmentManager.beginTransaction();
                concatcDetailTransaction.replace(R.id.content_frame, fOrderfragment, "purchaseDetail");
                concatcDetailTransaction.addToBackStack(null);
                concatcDetailTransaction.commitAllowingStateLoss();
            }
            else if (url.equals("Proposal")  || url.equals("Proposals"))
            {

                fProposalDetail fProposalDetail = new fProposalDetail();
                Bundle arguments = new Bundle();
                arguments.putInt("id", this.id);
                arguments.putString("selectedDomainOfId", this.config.SelectedDomain());
                fProposalDetail.setArguments(arguments);
                FragmentTransaction concatcDetailTransaction = this.fragmentManager.beginTransaction();
                concatcDetailTransaction.replace(R.id.content_frame, fProposalDetail, "proposalDetail");
                concatcDetailTransaction.addToBackStack(null);
                concatcDetailTransaction.commitAllowingStateLoss();
            }
            else if (url.equals("Lead")  || url.equals("Leads"))
            {

                fLeadDetail fLeadDetail = new fLeadDetail();
                Bundle arguments = new Bundle();
                arguments.putInt("id", this.id);
                arguments.putString("selectedDomainOfId", this.config.SelectedDomain());
                fLeadDetail.setArguments(arguments);
                FragmentTransaction concatcDetailTransaction = this.fragmentManager.beginTransaction();
                concatcDetailTransaction.replace(R.id.content_frame, fLeadDetail, "leadDetail");
                concatcDetailTransaction.addToBackStack(null);
                concatcDetailTransaction.commitAllowingStateLoss();
            }
            else if (url.equals("Department"))
            {

                // Department opens the users list filtered by department instead of a detail
                // screen, so id is sent as nt_departmentId together with the name.
                fUsers fUserListsFragment = new fUsers();
                Bundle arguments = new Bundle();
                arguments.putString("selectedDomainOfId", this.config.SelectedDomain());
                arguments.putInt("nt_departmentId", this.id);
                arguments.putString("nt_departmentName", this.name);
                fUserListsFragment.setArguments(arguments);
                FragmentTransaction concatcTransaction = this.fragmentManager.beginTransaction();
                concatcTransaction.replace(R.id.content_frame, fUserListsFragment, "users");
                concatcTransaction.addToBackStack(null);
                concatcTransaction.commitAllowingStateLoss();
            }

        }

    }

}
