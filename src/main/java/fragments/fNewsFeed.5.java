package fragments;
import adapters.LikeCommentWhoArrayAdapterExtension;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import asynctasks.TaskAttachmentDelete;
import asynctasks.TaskLikeCommentWhoGet;
import asynctasks.TaskNewsFeedGet;
import asynctasks.TaskPostAttachment;
import com.syvivik.MyApplication;
import com.syvivik.R;
import com.syvivik.RecyclerEndlessOnScrollListener;
import com.syvivik.RecyclerListAdapter;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import helpers.CommonFunctions;
import helpers.Crashlytics;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import models.ModelAttachmentChips;
import models.ModelCameraFile;
import models.ModelNoteBase;
import models.ModelPostAttachments;

public class fNewsFeed extends BaseFragment {

    private Activity activity;
    private TaskNewsFeedGet factory;
    private RecyclerView mRecyclerView;
    private RecyclerEndlessOnScrollListener mEndlessScrollListener;
    private ArrayAdapterExtension adapterRecyclerView;

    private Integer notificationNoteId;
    private int nt_departmentId;
    private Integer nt_entityId;
    public boolean mHaveMoreDataToLoad;
    public Dialog mCommentdialog;
    public int page;
    public Integer fid;
    public int writtenbyId;
    public Integer filter_nType;
    public boolean filter_withoutRelations;
    private String filter_startdateValue;
    private String filter_enddateValue;
    private ModelCameraFile modelCameraFile;

    public TaskLikeCommentWhoGet.AsyncListenerLikeCommentWho asyncListenerLikeCommentWho;
    public TaskNewsFeedGet.AsyncListenerNewsFeed asyncListenerNewsFeed;

    /**
     * Sends an analytics hit, then starts an async page load for the current filters; refresh
     * resets paging to the first page.
     */
    private void RunTask(Boolean refresh) {

        MyApplication.getGaTracker().send(new HitBuilders.EventBuilder()
                .setCategory(this.getClass().getSimpleName())
                .setAction(currentSelectedDomain)
                .build());

        // A refresh restarts at page 1 and resets the endless-scroll state so loading more fetches
        // page 2 again.
        if (refresh)
        {
            page = 1;
            mEndlessScrollListener.reset();
        }

        // The adapter is created once with a null list and reused; later loads fill it through the
        // task rather than replacing it.
        if (adapterRecyclerView == null)
        {
            adapterRecyclerView = new ArrayAdapterExtension(null);
            mRecyclerView.setAdapter(adapterRecyclerView);
        }

        factory =  new TaskNewsFeedGet(
                asyncListenerNewsFeed,
                getActivity(),
                page,
                config.PageSize(),
                mRecyclerView,
                adapterRecyclerView,
                notificationNoteId,
                writtenbyId > 0 ? writtenbyId : nt_entityId,
                fid,
                filter_nType,
                filter_withoutRelations,
                filter_startdateValue,
                filter_enddateValue,
                nt_departmentId,
                refresh);

        // The thread-pool executor lets this load run alongside other tasks instead of waiting on
        // the serial default executor.
        factory.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        Log.d("TEAMGRAM", "fNewsFeed - RunTask - exiting");
    }

       public final class ArrayAdapterExtension extends RecyclerListAdapter {

        private static final int TYPE_NONE = -1;
        private static final int TYPE_FOOTER = 1;
        private static final int TYPE_ITEM_WITHCOMMENT = 2;
        private static final int TYPE_ITEM_WITHOUTCOMMENT = 3;
        private static final int TYPE_ITEM_GENERATED = 4;

        /**
         * Set from outside before a context menu opens; onContextItemSelected reads it instead of
         * the menu info, which is null for RecyclerView rows.
         */
        private int position;

        public ArrayAdapterExtension(List list) {
            super(list);
        }

        @Override
        public long getItemId(int position) {
            int result = -1;
            // Footer and empty rows have no backing note, so they report -1 instead of indexing
            // past the list.
            if (getItemViewType(position) == TYPE_FOOTER ||
                    getItemViewType(position) == TYPE_NONE) return result;

            if (mDataList == null || mDataList.size() <= 0)
                return result;

            ModelNoteBase item = mDataList.get(position);
            if (item == null)
                return result;

            // Ids come from the note itself, so they stay stable when the list is refreshed or
            // paged.
            return item.Id;
        }

        public int getPosition() {
            return position;}

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public int getItemViewType(int position) {
            if (getList() == null)
                return TYPE_NONE;

            // An empty list returns 111, which matches none of the named types, so the bound view
            // holder must cope with a type outside TYPE_NONE..TYPE_ITEM_GENERATED.
            if (getList().size() == 0)
                return 111;

            // The footer row sits one past the last item, so an adapter count of size + 1 is
            // assumed; it only appears while more pages may load.
            if (position == getList().size() &&
                    mHaveMoreDataToLoad)
                return TYPE_FOOTER;

            // Position equal to size without more data gives an empty row type; every position
            // below size is an item and is safe to index.
            if (position == getList().size())
                return TYPE_NONE;

            // for generated body
            if (getList().get(position).nType == 5)
                return TYPE_ITEM_GENERATED;
            if (getList().get(position).nType == 2)
                return TYPE_ITEM_GENERATED;
            if (getList().get(position).nType == 6)
                return TYPE_ITEM_GENERATED;
            if (getList().get(position).nType == 7)
                return TYPE_ITEM_GENERATED;
            if (getList().get(position).nType == 8)
                return TYPE_ITEM_GENERATED;
            if (getList().get(position).nType == 9)
                return TYPE_ITEM_GENERATED;
            if (getList().get(position).nType == 10)
                return TYPE_ITEM_GENERATED;
            if (getList().get(position).nType == 11)
                return TYPE_ITEM_GENERATED;
            if (getList().get(position).nType == 13)
                return TYPE_ITEM_GENERATED;
            if (getList().get(position).nType == 14)
                return TYPE_ITEM_GENERATED;
            if (getList().get(position).nType == 15)
                return TYPE_ITEM_GENERATED;
            if (getList().get(position).nType == 17)
                return TYPE_ITEM_GENERATED;


            // for collapsed comments
            if (getList().get(position).Comments != null &&
                    getList().get(position).Comments.size() > 0)
                return TYPE_ITEM_WITHCOMMENT;
            else {
                return TYPE_ITEM_WITHOUTCOMMENT;
            }
        }

    }

    /**
     * Shows a dialog listing who liked the given comment; the list starts in refreshing state and
     * pull-to-refresh is disabled, so the task is the only thing that fills it.
     */
    private void showLikedList(int commentId) {

        LayoutInflater li = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = li.inflate(R.layout.users, null);
        final PullToRefreshListView mRefreshListView = (PullToRefreshListView)view.findViewById(R.id.lstview);
        LikeCommentWhoArrayAdapterExtension adapterListView = new LikeCommentWhoArrayAdapterExtension(activity.getApplicationContext(), new ArrayList<>());
        mRefreshListView.setRefreshing();
        mRefreshListView.setAdapter(adapterListView);
        mRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);

        TaskLikeCommentWhoGet factory = new TaskLikeCommentWhoGet(
                asyncListenerLikeCommentWho,
                activity,
                mRefreshListView,
                adapterListView,
                commentId);

        factory.execute();

        new AlertDialog.Builder(activity)
                .setTitle(R.string.note_wholikedcomment)
                .setView(view)
                .setNegativeButton(R.string.cancel
                        , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            dialog.dismiss();
                        } catch (Exception ee) {}

                    }
                }).show();

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        Log.d("TEAMGRAM", "fNewsFeed onContextItemSelected - info:" + info);

        int position;
        try {
            // The stored adapter position is used because RecyclerView supplies no
            // AdapterContextMenuInfo; if it is stale, the get below can read the wrong note or go
            // out of range.
            position = adapterRecyclerView.getPosition();

        } catch (Exception ex) {
            Log.d("TEAMGRAM", ex.getLocalizedMessage(), ex);
            return super.onContextItemSelected(item);
        }

        final ModelNoteBase modelNote = adapterRecyclerView.getList().get(position);

        if (modelNote == null)
            return super.onContextItemSelected(item);

        // The date format must match what fNotePost expects when it parses these JSON strings
        // back.
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        switch (item.getItemId()) {
            case R.id.itemDelete:
                Log.d("TEAMGRAM", "fNewsFeed onContextItemSelected - itemDelete - noteID:" + modelNote.Id);
                deleteNote(modelNote.Id);
                return true;

            case R.id.itemEdit:
                Log.d("TEAMGRAM", "fNewsFeed onContextItemSelected - itemEdit - noteID:" + modelNote.Id);
                fNotePost fp = new fNotePost();
                Bundle b = new Bundle();

                b.putInt("id", modelNote.Id);
                b.putString("body", modelNote.Body);
                b.putInt("nType", modelNote.nType);
                b.putString("jsonRelatedEntities", gson.toJson(modelNote.RelatedEntities));
                b.putString("jsonAttachments", gson.toJson(modelNote.Attachments));
                b.putString("jsonReadersIdToString", gson.toJson(modelNote.ReadersIdToString));
                b.putString("jsonWritersIdToString", gson.toJson(modelNote.WritersIdToString));
                b.putBoolean("canEditSharingRights", modelNote.CanEditSharingRights);
                // Owner must be non-null here, otherwise editing throws before the fragment opens.
                b.putInt("ownerId", modelNote.Owner.Id);
                fp.setArguments(b);

                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.content_frame, fp, "notePost");
                transaction.addToBackStack(null);
                transaction.commit();
                return true;

            case R.id.itemDetail:
                Log.d("TEAMGRAM", "fNewsFeed onContextItemSelected - itemDetail - noteID:" + modelNote.Id);
                fNote fr = new fNote();
                Bundle args = new Bundle();

                args.putInt("id", modelNote.Id);
                args.putString("selectedDomainOfId", config.SelectedDomain());
                fr.setArguments(args);

                FragmentTransaction transactionDetail = getFragmentManager().beginTransaction();
                transactionDetail.replace(R.id.content_frame, fr, "note");
                transactionDetail.addToBackStack(null);
                transactionDetail.commit();
                return true;

            case R.id.itemCopy:
                Log.d("TEAMGRAM", "fNewsFeed onContextItemSelected - itemCopy - noteID:" + modelNote.Id);

                ClipboardManager clipboard = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
                // Note bodies store line breaks as <br/>; they become newlines for plain-text
                // copying.
                clipboard.setText(modelNote.Body.replace("<br/>", "\n"));
                return true;

            default:
                return super.onContextItemSelected(item);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.d("TEAMGRAM", "fNewsFeed onActivityResult fired. requestCode:" + requestCode + " - resultCode:" + resultCode);

        // Handles the upload result: each successful file is shown in the comment dialog as a
        // tappable, underlined name; failed files report storage or size limits.
        TaskPostAttachment.AsyncListenerPostAttachment asyncListenerPostAttachment = new TaskPostAttachment.AsyncListenerPostAttachment() {
            @Override
            public void onComplete(ModelPostAttachments postAttachments, String MessageTitle, Integer MessageCode, Integer customFieldDataId) {
                if (postAttachments == null)
                {
                    Log.d("TEAMGRAM", "fNewsFeed  onActivityResultCustomFieldsCustomFieldsAndDatas onAttach asyncListenerPostAttachment onComplete - postAttachments:" + postAttachments);
                }
                else
                {
                    Crashlytics.log("D", "TEAMGRAM", "fNewsFeed  onActivityResultCustomFieldsCustomFieldsAndDatas onAttach asyncListenerPostAttachment onComplete - postAttachments.Result:" + postAttachments.Result);

                    if (postAttachments.Result == true)
                    {
                        Crashlytics.log("D", "TEAMGRAM", "fNewsFeed  onActivityResultCustomFieldsCustomFieldsAndDatas onAttach asyncListenerPostAttachment onComplete - postAttachments.Attachments.size:" + postAttachments.Attachments.size());

                        for (final ModelPostAttachments.AttachmentUploadVo attch: postAttachments.Attachments) {
                            if (attch.Success == true) {
                                Crashlytics.log("D", "TEAMGRAM", "fNewsFeed  onActivityResultCustomFieldsCustomFieldsAndDatas onAttach asyncListenerPostAttachment onComplete. attch.Success == true - attch.FileName: " + attch.FileName + " - customFieldDataId:" + customFieldDataId);

                                if (mCommentdialog != null) {


                                    // Only the last successful attachment stays visible, since
                                    // each one overwrites the same text view.
                                    final TextView attachmentHolder = (TextView)mCommentdialog.findViewById(R.id.keyValueDataDisplayTextViewValue);
                                    attachmentHolder.setText(attch.FileName);
                                    attachmentHolder.setPaintFlags(attachmentHolder.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                                    // The attachment id is kept on the view, and the click handler
                                    // deletes the attachment by that id.
                                    attachmentHolder.setTag(attch.Id);

                                    attachmentHolder .setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            TaskAttachmentDelete.AsyncListenerDeleteAttachment asyncListenerDeleteAttachment = new TaskAttachmentDelete.AsyncListenerDeleteAttachment() {
                                                @Override
                                                public void onComplete(Boolean deleteResult, ModelAttachmentChips deletedChip) {
                                                    Log.d("TEAMGRAM", "fNewsFeed onAttach asyncListenerDeleteAttachment onComplete - result:" + deleteResult);

                                                    if (deleteResult == false) {
                                                        Log.d("TEAMGRAM", "fNewsFeed onAttach asyncListenerDeleteAttachment onComplete - result:" + deleteResult);

                                                    }
                                                    else
                                                    {
                                                        // Clearing the text leaves the click listener in
                                                        // place, so tapping the empty holder still offers to
                                                        // delete the same id.
                                                        attachmentHolder.setText(null);
                                                    }

                                                }
                                            };

                                            new AlertDialog.Builder(activity)

                                                    .setTitle(activity.getString(R.string.notedeleteattachmenttitle))
                                                    .setMessage(activity.getString(R.string.notedeleteattachmentmessage))
                                                    .setPositiveButton(activity.getString(R.string.yes), new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            TaskAttachmentDelete factory = new TaskAttachmentDelete(asyncListenerDeleteAttachment, activity, 0, attch.Id,  null);
                                                            factory.execute();}
                                                    }).setNegativeButton(activity.getString(R.string.no), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.cancel();
                                                }
                                            }).show();


                                        }
                                    });

                                }
                            }
                            else {
                                Log.d("TEAMGRAM", "fNewsFeed  onActivityResultCustomFieldsCustomFieldsAndDatas onAttach asyncListenerPostAttachment onComplete. attch.Success == false - attch.MessageCode: " + attch.MessageCode);

                                if (attch.MessageCode == CommonFunctions.ExceptionTypes.MaxStorageExceeded.getValue()) {

                                    MyApplication.getGaTracker().send(new HitBuilders.EventBuilder()
                                            .setCategory("LimitException")
                                            .setAction(config.SelectedDomain())
                                            .setLabel("MaxStorageExceeded")
                                            .build());
                                    new AlertDialog.Builder(activity)
                                            .setTitle(R.string.gopremium)
                                            .setMessage(R.string.note_maxstorage_exceeded)
                                            .setNegativeButton(R.string.ok
                                                    , new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    try {
                                                        dialog.dismiss();
                                                    } catch (Exception ee) {}

                                                }
                                            }).show();
                                }
                                else if (attch.MessageCode == CommonFunctions.ExceptionTypes.MaxFileSizeExceeded.getValue()) {


                                    MyApplication.getGaTracker().send(new HitBuilders.EventBuilder()
                                            .setCategory("LimitException")
                                            .setAction(config.SelectedDomain())
                                            .setLabel("MaxFileSizeExceeded")
                                            .build());

                                    new AlertDialog.Builder(activity)
                                            .setTitle(R.string.gopremium)
                                            .setMessage(R.string.note_maxfilesize_exceeded)
                                            .setNegativeButton(R.string.ok
                                                    , new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    try {
                                                        dialog.dismiss();
                                                    } catch (Exception ee) {}

                                                }
                                            }).show();
                                }
                            }
                        }
                    }


                }
            }};
        // Request 3 is the file picker; a resolved local path is preferred, falling back to the
        // raw URI path.
        if (requestCode == 3 && resultCode == Activity.RESULT_OK) { // get selected file's path
            Uri filePath = data.getData();
            String fileManagerPath = filePath.getPath();
            String selectedImagePath = CommonFunctions.getPath(activity, filePath);
            Log.d("TEAMGRAM", "fNewsFeed onActivityResultCustomFieldsCustomFieldsAndDatasInternal requestCode: " + requestCode + " - filemanagerstring:" + fileManagerPath + " - selectedImagePath:" + selectedImagePath);

            String finalPath;
            if (selectedImagePath != null)
                finalPath = selectedImagePath;
            else
                finalPath = fileManagerPath;

            TaskPostAttachment factory = new TaskPostAttachment(asyncListenerPostAttachment, activity, finalPath);
            factory.execute();
        } else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            // getting image's path
            File cameraFile = modelCameraFile.CameraFile;
            if(cameraFile != null) {
                String filePath = cameraFile.getAbsolutePath();
                // The photo is downsampled to about 1000x700 and re-encoded as JPEG at quality 90,
                // overwriting the original file so the smaller image is uploaded.
                Bitmap bitmap = CommonFunctions.decodeSampledBitmapFromFile(filePath, 1000, 700);

                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                Boolean isCompressed = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
                Log.d("TEAMGRAM", "fNewsFeed onActivity isCompressed: " + isCompressed + " - cameraFile.getPath:" + cameraFile.getPath());

                try {
                    FileOutputStream fo = new FileOutputStream(cameraFile);
                    try {
                        fo.write(bytes.toByteArray());
                        Log.d("TEAMGRAM", "fNewsFeed onActivity requestCode: " + requestCode + " - cameraFile.getPath:" + cameraFile.getPath());
                        // The upload starts only after the write succeeds; if writing fails,
                        // nothing is uploaded.
                        TaskPostAttachment factory = new TaskPostAttachment(asyncListenerPostAttachment, activity, cameraFile.getPath());
                        factory.execute();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            // Closed in finally so the file handle is released even when the write
                            // throws.
                            fo.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
            else
            {
                Log.d("TEAMGRAM", "fNewsFeed onActivity requestCode: " + requestCode + " - cameraFile == null");
            }
        }
    }




}
