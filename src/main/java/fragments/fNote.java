/*
 * Shows one note, chosen by an integer id from the fragment arguments, and keeps it current
 * through callbacks. onCreateView reads the id and switches the stored domain when the note
 * belongs to another one. onActivityCreated then calls RunTask, which builds all the listeners and
 * starts a TaskNoteGet that gets them together with the view, activity and shared camera-file
 * holder. Writing, deleting or liking a comment starts a fresh TaskNoteGet to reload the note,
 * while deleting the note or a failed load replaces the screen with the news feed. The loaded note
 * decides whether the edit menu item shows, and onActivityResult uploads a picked file or camera
 * photo into the open comment dialog.
 */
package fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import asynctasks.TaskAttachmentDelete;
import asynctasks.TaskCommentDelete;
import asynctasks.TaskCommentLike;
import asynctasks.TaskCommentWrite;
import asynctasks.TaskDownloadFile;
import asynctasks.TaskNoteDelete;
import asynctasks.TaskNoteGet;
import asynctasks.TaskNoteLike;
import asynctasks.TaskPostAttachment;

import com.syvivik.BaseActivity;
import com.syvivik.MyApplication;
import com.syvivik.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import helpers.CommonFunctions;
import helpers.Config;
import helpers.Crashlytics;
import helpers.image.AuthImageDownloader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import models.ModelAttachmentChips;
import models.ModelCameraFile;
import models.ModelLikeComment;
import models.ModelNoteBase;
import models.ModelPostAttachments;

public class fNote extends BaseFragment {
    /**
     * Inflated note layout, handed to every TaskNoteGet so the task can fill it.
     */
    private View view;
    /**
     * Note id from the arguments; it stays at the field default of 0 when no arguments are given,
     * and every load and the analytics label use it.
     */
    private int id;
    /**
     * Viewer id reported by the load callback, kept across reloads because a null value does not
     * overwrite it; the note like button is prepared with it.
     */
    private int currentIndividualId;
    /**
     * Null until the first successful load, so the edit menu item and the edit action do nothing
     * before then.
     */
    private ModelNoteBase note;
    private Activity activity;
    /**
     * Only the first load task is stored here, so onDetach cancels that one; reloads started by
     * the listeners are not kept.
     */
    private TaskNoteGet factory;

    /**
     * Holder shared with every TaskNoteGet; onActivityResult reads its CameraFile when a camera
     * result arrives.
     */
    private ModelCameraFile modelCameraFile;

    /**
     * Set through asyncListenerCommentDialog; onActivityResult writes an uploaded file name into
     * it only when it is non-null.
     */
    public Dialog mCommentdialog;
    private TaskNoteGet.AsyncListenerNoteGet asyncListenerNoteGet;
    public TaskCommentWrite.AsyncListenerCommentDialog asyncListenerCommentDialog;
    private TaskCommentWrite.AsyncListenerWriteComment asyncListenerWriteComment;
    private TaskCommentDelete.AsyncListenerDeleteComment asyncListenerDeleteComment;
    private TaskNoteDelete.AsyncListenerDeleteNote asyncListenerDeleteNote;
    private TaskNoteLike.AsyncListenerLikeNote asyncListenerLikeNote;
    private TaskCommentLike.AsyncListenerLikeComment asyncListenerLikeComment;
    private TaskDownloadFile.AsyncListenerDownloadFile asyncListenerDownloadFile;

    /**
     * Domain name the note belongs to, read from the arguments.
     */
    private String selectedDomainOfId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance keeps its fields across configuration changes, but
        // onActivityCreated still runs for the new activity, so RunTask starts the load again.
        setRetainInstance(true);
        // Needed so onPrepareOptionsMenu and onOptionsItemSelected are called for this fragment.
        setHasOptionsMenu(true);

        Log.d("TEAMGRAM", "fNote onCreate fired");
    }

    @Override
    public void onStart() {
        super.onStart();

        Log.d("TEAMGRAM", "fNote onStart fired");
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.d("TEAMGRAM", "fNote onResume fired - SelectedDomain:" + config.SelectedDomain());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d("TEAMGRAM", "fNote onActivityCreated fired");
        super.onActivityCreated(savedInstanceState);

        // Runs here because onAttach has stored the activity and onCreateView has built the view
        // and holder, and every task created in RunTask gets all three.
        RunTask();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        Log.d("TEAMGRAM", "fNote onSaveInstanceState fired");
        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onAttach(Activity activity) {
        Log.d("TEAMGRAM", "fNote onAttach fired");
        super.onAttach(activity);

        // The listeners read this field rather than getActivity(), so they keep using the activity
        // captured at attach time.
        this.activity = activity;
        activity.setTitle(Html.fromHtml(getString(R.string.app_name)));
    }

    @Override
    public void onDetach() {
        Log.d("TEAMGRAM", "fNote onDetach fired");
        super.onDetach();

        // Cancelling stops the first load from reporting to a fragment that is no longer attached.
        if (factory != null) {
            Log.d("TEAMGRAM", "fNote onDetach - task cancel initiated.");
            factory.cancel(true);
        }
    }

    @Override
    public void onPause() {
        Log.d("TEAMGRAM", "fNote onPause fired");
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // Config is rebuilt on each view creation from the default preferences.
        config = new Config(prefs);
        // Captured before any domain switch below, so the analytics action in RunTask reports the
        // domain that was active when the view was created, not the note's domain.
        currentSelectedDomain = config.SelectedDomain();

        Log.d("TEAMGRAM", "fNote onCreateView fired - savedInstanceState:" + savedInstanceState + " - config.SelectedDomain:" + config.SelectedDomain());
        view = inflater.inflate(R.layout.notedetail, container, false);
        view.requestFocus();

        Bundle bundle = getArguments();
        Log.d("TEAMGRAM", "fNote onCreateView - bundle:" + bundle);
        if (bundle != null) {
            // Bundle.getInt gives 0 when the key is missing.
            id = bundle.getInt("id");
            selectedDomainOfId = CommonFunctions.getBundleString(bundle, "selectedDomainOfId", "selectedDomainOfId", "");
            // The switch is saved here, before RunTask runs in onActivityCreated, so anything that
            // reads the stored domain afterwards sees the note's domain; the drawer is updated to
            // match.
            if (!selectedDomainOfId.equals(config.SelectedDomain())) { // diff domain ...
                Log.d("TEAMGRAM", "fNote onCreateView - selectedDomainOfId: " + selectedDomainOfId + " != currentDomain: " + config.SelectedDomain() + " changing domain");
                config.SaveSelectedDomain(selectedDomainOfId); // change config ...
                ((BaseActivity) getActivity()).updateNavigationDrawerMenuItems(CommonFunctions.getDomainIdFromName(activity, selectedDomainOfId));
            }
        }

        // A fresh holder per view; RunTask passes this instance to every task it builds.
        modelCameraFile = new ModelCameraFile();
        return view;
    }

    /**
     * Every TaskNoteGet takes the whole set of listeners, so all of them are built before the
     * first task. The listener bodies read the fields when they fire, not when they are built, so
     * each reload passes the same set that was assigned here.
     */
    private void RunTask() {
        Log.d("TEAMGRAM", "fNote RunTask fired");
        // Analytics event: category is this class's simple name, action the captured domain, label
        // the note id, so id 42 gives label "42".
        MyApplication.getGaTracker().send(new HitBuilders.EventBuilder()
                .setCategory(getClass().getSimpleName())
                .setAction(currentSelectedDomain)
                .setLabel(String.valueOf(id))
                .build());

        asyncListenerNoteGet = new TaskNoteGet.AsyncListenerNoteGet() {
            @Override
            public void onComplete(Boolean result, ModelNoteBase _note, Integer individualId) {
                Log.d("TEAMGRAM", "fNote onComplete fired with result:" + result);

                if (individualId != null)
                    currentIndividualId = individualId;

                // On failure nothing happens unless the fragment is still attached; then a
                // snackbar shows and the news feed replaces this screen after 1000 ms.
                if (!result) {
                    if (activity != null && isAdded()) {
                        Snackbar.make(activity.findViewById(android.R.id.content), getString(R.string.errornorecordorpermission), Snackbar.LENGTH_LONG).show();

                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                // goto newsfeed
                                Log.d("TEAMGRAM", "fNote onComplete - !result - cleared backstack - handler.postDelayed - returning newsfeed");
                                // The fragment may have been detached during the delay, so
                                // getFragmentManager can be null; the activity's manager is used
                                // instead only if the fragment is still added.
                                FragmentManager fragmentManager = getFragmentManager();
                                if (fragmentManager == null && isAdded()) {
                                    fragmentManager = getActivity().getSupportFragmentManager();
                                }
                                if (fragmentManager != null) {
                                    // commitAllowingStateLoss keeps the commit from throwing if
                                    // the activity has already saved its state.
                                    fragmentManager.beginTransaction().replace(R.id.content_frame, new fNewsFeed())
                                            .addToBackStack(null).commitAllowingStateLoss();
                                }
                            }
                        }, 1000);
                    }
                } else {
                    note = _note;
                    // Invalidating makes onPrepareOptionsMenu run again with the loaded note, so
                    // the edit item can appear.
                    activity.invalidateOptionsMenu();
                }
            }
        };

        asyncListenerDownloadFile = new TaskDownloadFile.AsyncListenerDownloadFile() {
            @Override
            public void onComplete(String fileId, String contentType, Boolean isDownloaded) {
                Log.d("TEAMGRAM", "fNote CustomURLSpanAttachments asyncListenerDownloadFile onComplete - isDownloaded:" + isDownloaded + " - contentType:" + contentType);
                if (isDownloaded) {
                    // The file is looked up in a fixed subfolder of the external cache directory,
                    // named by fileId, so the view intent only finds data if the download was
                    // written to that path.
                    File filePath = new File(AuthImageDownloader.context.getExternalCacheDir() + "/TeamGram/" + fileId);

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The FileProvider authority is the package name plus ".provider", so a
                    // package named com.example.app gives com.example.app.provider; it has to
                    // match a provider the app declares.
                    intent.setDataAndType(FileProvider.getUriForFile(AuthImageDownloader.context, AuthImageDownloader.context.getApplicationContext().getPackageName() + ".provider", filePath), contentType);

                    // NO_HISTORY keeps the viewer out of the activity stack, and the read grant
                    // lets the receiving app open the content URI.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    try {
                        activity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Snackbar.make(getView(), getString(R.string.noappfoundtohandledownload), Snackbar.LENGTH_LONG).show();
                    }
                }
            }
        };

        asyncListenerCommentDialog = new TaskCommentWrite.AsyncListenerCommentDialog() {
            @Override
            public void onComplete(Dialog dialog) {
                // Kept so an attachment picked later from this dialog can be shown in it.
                mCommentdialog = dialog;
            }
        };

        asyncListenerWriteComment = new TaskCommentWrite.AsyncListenerWriteComment() {
            @Override
            public void onComplete() {
                Log.d("TEAMGRAM", "fNote asyncListenerWriteComment onComplete");
                // A new comment reloads the whole note with the same arguments as the first load;
                // this task is not stored in factory.
                new TaskNoteGet(getFragmentManager(), asyncListenerNoteGet, asyncListenerWriteComment, asyncListenerDeleteComment, asyncListenerDeleteNote,
                        asyncListenerLikeNote, asyncListenerLikeComment, asyncListenerDownloadFile, activity, id, view, fNote.this, modelCameraFile, asyncListenerCommentDialog).execute();
            }
        };

        asyncListenerDeleteComment = new TaskCommentDelete.AsyncListenerDeleteComment() {
            @Override
            public void onComplete(Boolean result) {
                Log.d("TEAMGRAM", "fNote asyncListenerWriteComment onComplete");
                // A comment delete reloads the note whatever result reports.
                new TaskNoteGet(getFragmentManager(), asyncListenerNoteGet, asyncListenerWriteComment, asyncListenerDeleteComment, asyncListenerDeleteNote,
                        asyncListenerLikeNote, asyncListenerLikeComment, asyncListenerDownloadFile, activity, id, view, fNote.this, modelCameraFile, asyncListenerCommentDialog).execute();
            }
        };

        asyncListenerDeleteNote = new TaskNoteDelete.AsyncListenerDeleteNote() {
            @Override
            public void onComplete(Boolean result) {
                Log.d("TEAMGRAM", "fNote asyncListenerDeleteNote onComplete");
                // After a note delete the screen moves to the news feed whatever result reports,
                // and the move goes onto the back stack.
                getFragmentManager().beginTransaction().replace(R.id.content_frame, new fNewsFeed())
                        .addToBackStack(null).commitAllowingStateLoss();
            }
        };

        asyncListenerLikeNote = new TaskNoteLike.AsyncListenerLikeNote() {
            @Override
            public void onComplete(Boolean result, TextView likeTV, TextView likeCountTV, ModelNoteBase _note) {
                Log.d("TEAMGRAM", "fNote asyncListenerLikeNote onComplete");
                // update like
                CommonFunctions.prepareNoteLikeButton(activity, currentIndividualId,
                        likeCountTV, likeTV, _note, asyncListenerLikeNote, null, getFragmentManager());
                likeTV.setEnabled(true);
            }
        };

        asyncListenerLikeComment = new TaskCommentLike.AsyncListenerLikeComment() {
            @Override
            public void onComplete(Boolean result, TextView likeTV, TextView likeCountTV, int noteId, ModelLikeComment _like) {
                Log.d("TEAMGRAM", "fNote asyncListenerLikeComment onComplete");
                // update like
                new TaskNoteGet(getFragmentManager(), asyncListenerNoteGet, asyncListenerWriteComment, asyncListenerDeleteComment, asyncListenerDeleteNote,
                        asyncListenerLikeNote, asyncListenerLikeComment, asyncListenerDownloadFile, activity, id, view, fNote.this, modelCameraFile, asyncListenerCommentDialog).execute();
            }
        };

        // Stored in factory so onDetach can cancel this first load.
        factory = new TaskNoteGet(getFragmentManager(), asyncListenerNoteGet, asyncListenerWriteComment, asyncListenerDeleteComment, asyncListenerDeleteNote,
                asyncListenerLikeNote, asyncListenerLikeComment, asyncListenerDownloadFile, activity, id, view, fNote.this, modelCameraFile, asyncListenerCommentDialog);
        factory.execute();

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        Log.d("TEAMGRAM", "fNote onPrepareOptionsMenu fired");

        // Search is shown whenever the menu contains it.
        MenuItem item = menu.findItem(R.id.search);
        if (item != null)
            item.setVisible(true);
        // Edit is shown only after a load has returned a note marked editable; before that it
        // keeps whatever visibility the menu resource gives it.
        if (note != null && note.IsEditable) {
            item = menu.findItem(R.id.itemEdit);
            if (item != null)
                item.setVisible(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d("TEAMGRAM", "fNote onOptionsItemSelected fired. item.getItemId():" + item.getItemId());

        switch (item.getItemId()) {
            case R.id.itemEdit:
                Log.d("TEAMGRAM", "fNote onOptionsItemSelected itemEdit fired. itemEdit():" + item.getItemId());

                if (note != null) {
                    // Date fields inside the serialized lists are written in this pattern, with no
                    // time zone.
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();

                    fNotePost fragment = new fNotePost();
                    Bundle bundle = new Bundle();
                    // The editor gets the note's scalar fields directly and its lists as JSON
                    // strings, since Bundle cannot hold these model objects as they are.
                    bundle.putInt("id", note.Id);
                    bundle.putString("body", note.Body);
                    bundle.putInt("nType", note.nType);
                    bundle.putString("jsonRelatedEntities", gson.toJson(note.RelatedEntities));
                    bundle.putString("jsonAttachments", gson.toJson(note.Attachments));
                    bundle.putString("jsonReadersIdToString", gson.toJson(note.ReadersIdToString));
                    bundle.putString("jsonWritersIdToString", gson.toJson(note.WritersIdToString));
                    bundle.putBoolean("canEditSharingRights", note.CanEditSharingRights);
                    bundle.putInt("ownerId", note.Owner.Id);
                    fragment.setArguments(bundle);

                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    // The editor replaces this screen under the tag "notePost" and goes onto the
                    // back stack, so back returns to this note.
                    ft.replace(R.id.content_frame, fragment, "notePost");
                    ft.addToBackStack(null);
                    ft.commitAllowingStateLoss();
                }
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        Log.d("TEAMGRAM", "fNote onActivityResult fired. requestCode:" + requestCode + " - resultCode:" + resultCode);

        // Declared first because both upload paths below pass it to TaskPostAttachment.
        final TaskPostAttachment.AsyncListenerPostAttachment asyncListenerPostAttachment = new TaskPostAttachment.AsyncListenerPostAttachment() {
            @Override
            public void onComplete(ModelPostAttachments postAttachments, String exception, Integer tasktype, Integer customFieldtype) {
                // A null response is only logged.
                if (postAttachments != null) {
                    Crashlytics.log("D", "TEAMGRAM", "fNote  onActivityResultCustomFieldsCustomFieldsAndDatas onAttach asyncListenerPostAttachment onComplete - postAttachments.Result:" + postAttachments.Result);
                    if (postAttachments.Result) {
                        Crashlytics.log("D", "TEAMGRAM", "fNote  onActivityResultCustomFieldsCustomFieldsAndDatas onAttach asyncListenerPostAttachment onComplete - postAttachments.Attachments.size:" + postAttachments.Attachments.size());
                        // Each successful upload writes its name, underline and id tag into the
                        // same text view of the comment dialog, so with several successes the view
                        // ends up showing the last one.
                        for (final ModelPostAttachments.AttachmentUploadVo attch : postAttachments.Attachments) {
                            if (attch.Success) { // başarılı
                                Crashlytics.log("D", "TEAMGRAM", "fNote  onActivityResultCustomFieldsCustomFieldsAndDatas onAttach asyncListenerPostAttachment onComplete. attch.Success == true - attch.FileName: " + attch.FileName + " - customFieldDataId:" + customFieldtype);
                                if (mCommentdialog != null) {
                                    // set edit attachment chips
                                    TextView resultTextView = mCommentdialog.findViewById(R.id.keyValueDataDisplayTextViewValue);
                                    final TextView attachmentHolder = resultTextView;
                                    attachmentHolder.setText(attch.FileName);
                                    attachmentHolder.setPaintFlags(attachmentHolder.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                                    // The id stored in the tag identifies the attachment; the
                                    // delete below uses attch.Id from the closure.
                                    attachmentHolder.setTag(attch.Id);
                                    // Tapping the file name asks for confirmation, then deletes
                                    // that attachment on the server.
                                    attachmentHolder.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            TaskAttachmentDelete.AsyncListenerDeleteAttachment asyncListenerDeleteAttachment = new TaskAttachmentDelete.AsyncListenerDeleteAttachment() {
                                                @Override
                                                public void onComplete(Boolean result, ModelAttachmentChips attach) {
                                                    Log.d("TEAMGRAM", "fNote onAttach asyncListenerDeleteAttachment onComplete - result:" + result);
                                                    if (!result) {
                                                        Log.d("TEAMGRAM", "fNote onAttach asyncListenerDeleteAttachment onComplete - result:" + result);
                                                    } else {
                                                        // On a successful delete only the text is cleared;
                                                        // the underline, tag and click listener stay on the
                                                        // view.
                                                        attachmentHolder.setText(null);
                                                    }
                                                }
                                            };

                                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                                            alertDialogBuilder
                                                    .setTitle(activity.getString(R.string.notedeleteattachmenttitle))
                                                    .setMessage(activity.getString(R.string.notedeleteattachmentmessage))
                                                    .setPositiveButton(activity.getString(R.string.yes), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int id) {
                                                            // delete attachment
                                                            new TaskAttachmentDelete(asyncListenerDeleteAttachment, activity, 0, attch.Id, null).execute();
                                                        }
                                                    })
                                                    .setNegativeButton(activity.getString(R.string.no), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int id) {
                                                            dialog.cancel();
                                                        }
                                                    })
                                                    .show();

                                        }
                                    });
                                }
                            } else {
                                Log.d("TEAMGRAM", "fNote  onActivityResultCustomFieldsCustomFieldsAndDatas onAttach asyncListenerPostAttachment onComplete. attch.Success == false - attch.MessageCode: " + attch.MessageCode);
                                // Premium
                                if (attch.MessageCode == CommonFunctions.ExceptionTypes.MaxStorageExceeded.getValue()) {
                                    // Limit events use category "LimitException", the current
                                    // domain as action and the limit name as label.
                                    MyApplication.getGaTracker().send(new HitBuilders.EventBuilder()
                                            .setCategory("LimitException")
                                            .setAction(config.SelectedDomain())
                                            .setLabel("MaxStorageExceeded")
                                            .build());

                                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                                    alertDialogBuilder.setTitle(R.string.gopremium)
                                            .setMessage(R.string.note_maxstorage_exceeded)
                                            .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    try {
                                                        dialog.dismiss();
                                                    } catch (Exception e) {

                                                    }
                                                }
                                            }).show();

                                } else if (attch.MessageCode == CommonFunctions.ExceptionTypes.MaxFileSizeExceeded.getValue()) {
                                    MyApplication.getGaTracker().send(new HitBuilders.EventBuilder()
                                            .setCategory("LimitException")
                                            .setAction(config.SelectedDomain())
                                            .setLabel("MaxFileSizeExceeded")
                                            .build());

                                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                                    alertDialogBuilder.setTitle(R.string.gopremium)
                                            .setMessage(R.string.note_maxfilesize_exceeded)
                                            .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    try {
                                                        dialog.dismiss();
                                                    } catch (Exception e) {

                                                    }
                                                }
                                            }).show();
                                }
                            }
                        }
                    }
                } else {
                    Log.d("TEAMGRAM", "fNote  onActivityResultCustomFieldsCustomFieldsAndDatas onAttach asyncListenerPostAttachment onComplete - postAttachments:" + postAttachments);
                }
            }
        };

        // requestCode is boxed here; the comparisons below unbox it against int literals, so they
        // compare values.
        Integer requestCodeNew = requestCode;
        String encodedPath = "";

        // 3: file picked, 2: camera picture taken
        if (requestCodeNew == 3 && resultCode == Activity.RESULT_OK) {
            // CommonFunctions.getPath is tried first, and the raw URI path is used only when it
            // returns null.
            Uri uri = intent.getData();
            String fmpath = uri.getPath();
            String path = CommonFunctions.getPath(activity, uri);
            Log.d("TEAMGRAM", "fNote onActivityResultCustomFieldsCustomFieldsAndDatasInternal requestCode: " + requestCodeNew + " - filemanagerstring:" + fmpath + " - selectedImagePath:" + path);
            if (path != null)
                encodedPath = path;
            else
                encodedPath = fmpath;
            new TaskPostAttachment(asyncListenerPostAttachment, activity, encodedPath).execute();
        } else if (requestCodeNew == 2 && resultCode == Activity.RESULT_OK) {
            File cameraFile = modelCameraFile.CameraFile;
            if (cameraFile != null) {
                // The photo is decoded with the sizes 1000 and 700 passed in, so the file uploaded
                // is this re-encoded copy rather than the camera's original.
                Bitmap bitmap = CommonFunctions.decodeSampledBitmapFromFile(cameraFile.getAbsolutePath(), 1000, 700); // bitmap shrinkage
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // Re-encoded as JPEG at quality 90 into memory, then written back over the same
                // camera file.
                boolean isCompressed = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
                Log.d("TEAMGRAM", "fNote onActivityResultCustomFieldsCustomFieldsAndDatasInternal isCompressed: " + isCompressed + " - cameraFile.getPath:" + cameraFile.getPath());

                //write the bytes in file
                FileOutputStream fo;
                try {
                    // Opening the stream truncates the camera file, so the original bytes are
                    // replaced by the compressed ones.
                    fo = new FileOutputStream(cameraFile);
                    try {
                        fo.write(bytes.toByteArray());
                        Log.d("TEAMGRAM", "fNote onActivityResultCustomFieldsCustomFieldsAndDatasInternal requestCode: " + requestCodeNew + " - cameraFile.getPath:" + cameraFile.getPath());
                        // The upload starts only after the write succeeds; an IOException or
                        // FileNotFoundException prints a stack trace and nothing is uploaded.
                        encodedPath = cameraFile.getPath();
                        new TaskPostAttachment(asyncListenerPostAttachment, activity, encodedPath).execute();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            // The stream is closed whether or not the write succeeded.
                            fo.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (FileNotFoundException e1) {
                    e1.printStackTrace();
                }
            } else {
                // With no camera file in the holder the result is only logged.
                Log.d("TEAMGRAM", "fNote onActivityResultCustomFieldsCustomFieldsAndDatasInternal requestCode: " + requestCodeNew + " - cameraFile == null");
            }
        }
    }
}
