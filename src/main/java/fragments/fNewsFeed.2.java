package fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import asynctasks.TaskCommentDelete;
import asynctasks.TaskCommentLike;
import asynctasks.TaskCommentWrite;
import asynctasks.TaskDownloadFile;
import asynctasks.TaskLikeCommentWhoGet;
import asynctasks.TaskNewsFeedGet;
import asynctasks.TaskNoteDelete;
import asynctasks.TaskNoteLike;
import com.syvivik.R;
import com.google.android.material.snackbar.Snackbar;
import com.shamanland.fab.FloatingActionButton;

import helpers.CommonFunctions;
import helpers.CustomSpans;
import helpers.RelDate;
import java.io.File;
import java.util.Iterator;
import java.util.List;
import models.ModelFilters;
import models.ModelFiltersNTypes;
import models.ModelLikeComment;
import models.ModelLikers;
import models.ModelNoteBase;
import models.ModelResult;

import org.joda.time.DateTime;

/**
 * Feed screen: wires the listeners that the feed, comment, like, delete and download tasks call
 * back on, and keeps paging and filter state between those calls.
 */
public class fNewsFeed extends BaseFragment {

	private Activity activity;

	private TextView empty_view;

	private FloatingActionButton fab;

	private TaskNewsFeedGet factory;

	public boolean mHaveMoreDataToLoad;


	private SwipeRefreshLayout mSwipeRefreshWidget;

	private RecyclerView mRecyclerView;

	private int currentIndividualId;

	private Integer notificationDomainId;
	private Integer notificationNoteId;
	private Integer nt_entityId;

	public Integer fid;
	public Integer filter_nType;
	public boolean filter_withoutRelations;

	public int writtenbyId;
	public String writtenbyName;
	private boolean hasFilterApplied;

	public int page;
	private ArrayAdapterExtension adapterRecyclerView;

	private int noteTotalCount;
	private TextView tv_filtername;


    private String filter_startdateValue;
    private String filter_enddateValue;

	public Dialog mCommentdialog;

	public List<ModelFilters> filters;

	public List<ModelFiltersNTypes> filtersNTypes;



	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		// activity stays null if the context is not an Activity, and the setTitle call below would
		// then throw.
		if (context instanceof Activity)
			activity = (Activity) context;

		Log.d("TEAMGRAM", "fNewsFeed onAttach fired");

		// Set title
		activity.setTitle(Html.fromHtml(getString(R.string.app_name)));


		// NewsFeedGet
		asyncListenerNewsFeed = new TaskNewsFeedGet.AsyncListenerNewsFeed() {
			@Override
			public void onComplete(int _page, Boolean _mHaveMoreDataToLoad, int _noteTotalCount, int _currentIndividualId, final int _notificationNoteIndex, final ModelResult data) {
				Log.d("TEAMGRAM", "fNewsFeed asyncListenerNewsFeed onComplete - _page:" + _page + " - _mHaveMoreDataToLoad:" + _mHaveMoreDataToLoad + " - _noteTotalCount:" + _noteTotalCount + " - _currentIndividualId:" + _currentIndividualId + " - _notificationNoteIndex:" + _notificationNoteIndex);

				page = _page;
				mHaveMoreDataToLoad = _mHaveMoreDataToLoad;
				currentIndividualId = _currentIndividualId;
				noteTotalCount = _noteTotalCount;

                // Create button
                showCreateButton(fab);

                mSwipeRefreshWidget.setRefreshing(false);

				// Empty view
				if (page == 1 && data.newsfeed != null && data.newsfeed.Notes != null && data.newsfeed.Notes.size() == 0) {
					empty_view.setVisibility(View.VISIBLE);
					mRecyclerView.setVisibility(View.GONE);
				} else {
					empty_view.setVisibility(View.GONE);
					mRecyclerView.setVisibility(View.VISIBLE);
				}



				// 1 -- SCROLL TO CLICKED MESSAGE (from outside app like from notification) --
				if (_notificationNoteIndex > 0) {
					// reset value
					notificationNoteId = 0;
					notificationDomainId = 0;

					// SCROLL TO CLICKED MESSAGE (from outside app like from notification)
					mRecyclerView.post(new Runnable() {

						@Override
						public void run() {
							Log.d("TEAMGRAM", "fNewsFeed onAttach - scroll to clicked notification message post. smoothScrollToPosition:" + _notificationNoteIndex);

							mRecyclerView.smoothScrollToPosition(_notificationNoteIndex);
						}
					});
				}


				// data is only null-checked here, but the empty-view check above already reads
				// data.newsfeed, so a null result fails earlier.
				if (data != null && data.newsfeed != null) {
					filters = data.newsfeed.Filters;
					filtersNTypes = data.newsfeed.FiltersNTypes;


					// filters
					if ((nt_entityId != null && nt_entityId > 0 && fid != null) || (filter_withoutRelations == true) || (filter_nType != null)
							|| (writtenbyId > 0) || (!TextUtils.isEmpty(filter_startdateValue)) || (!TextUtils.isEmpty(filter_enddateValue))
							) {
						// if any filter is okey, then show the filter name
						tv_filtername.setVisibility(View.VISIBLE);

						// Has any filter applied
						hasFilterApplied = true;
					} else {
						// no filter so hide filter name
						tv_filtername.setVisibility(View.GONE);

						hasFilterApplied = false;
					}

					// Call onPrepareOptionsMenu again
					activity.invalidateOptionsMenu();

					// Init
					tv_filtername.setText(null);

					// Tracks whether a ", " separator is needed before the next filter label.
					Boolean _atLeastOneFilterSet = false;

					// 1) Filter name
					if (nt_entityId != null && nt_entityId > 0 && fid != null) {
						for (ModelFilters filterInfo : filters) {
							// fid is an Integer, so == matches only if Id is a primitive int. If
							// both are boxed, it compares references and can fail for values
							// outside the small-integer cache.
							if (filterInfo.Id == fid) {
								// add filter name
								tv_filtername.setText(filterInfo.Name);

								_atLeastOneFilterSet = true;
								break;
							}
						}
					}

					// 2) Filter type
					if (filter_nType != null && filter_nType >= 0) {
						for (ModelFiltersNTypes filterNtypeInfo : filtersNTypes) {
							if (filterNtypeInfo.Id != null && filterNtypeInfo.Id.intValue() == filter_nType.intValue()) {
								if (_atLeastOneFilterSet == true) {
									tv_filtername.setText(tv_filtername.getText() + ", " + filterNtypeInfo.Name);
								} else {
									tv_filtername.setText(filterNtypeInfo.Name);
								}
								_atLeastOneFilterSet = true;
								break;
							}
						}
					}

					// 3) Filter writtenby
					if (writtenbyId > 0) {
						if (_atLeastOneFilterSet == true) {
							tv_filtername.setText(tv_filtername.getText() + ", " + writtenbyName);
						} else {
							tv_filtername.setText(writtenbyName);
						}
						_atLeastOneFilterSet = true;
					}


                    // 4) Filter start date
                    if (!TextUtils.isEmpty(filter_startdateValue)) {
                        // The date strings must be in a format Joda's DateTime constructor can
                        // parse, or it throws here.
                        String filterDate = RelDate.DateViewer(activity, new DateTime(filter_startdateValue), false, true, false, true);

                        if (_atLeastOneFilterSet == true) {
                            tv_filtername.setText(tv_filtername.getText() + ", " + filterDate);
                        } else {
                            tv_filtername.setText(filterDate);
                        }
                        _atLeastOneFilterSet = true;
                    }


                    // 5) Filter end date
                    if (!TextUtils.isEmpty(filter_enddateValue)) {
                        String filterDate = RelDate.DateViewer(activity, new DateTime(filter_enddateValue), false, true, false, true);

                        if (_atLeastOneFilterSet == true) {
                            tv_filtername.setText(tv_filtername.getText() + ", " + filterDate);
                        } else {
                            tv_filtername.setText(filterDate);
                        }
                        _atLeastOneFilterSet = true;
                    }


                    // 6) Filter without relations
					if (filter_withoutRelations == true) {
						if (_atLeastOneFilterSet == true) {
							tv_filtername.setText(tv_filtername.getText() + ", " + getString(R.string.notewithoutrelation));
						} else {
							tv_filtername.setText(getString(R.string.notewithoutrelation));
						}
						_atLeastOneFilterSet = true;
					}




				}



			}
		};


		// CommentDialog
		asyncListenerCommentDialog = new TaskCommentWrite.AsyncListenerCommentDialog() {
			@Override
			public void onComplete(Dialog _mCommentdialog) {
				mCommentdialog = _mCommentdialog;
			}
		};

		// WriteComment
		asyncListenerWriteComment = new TaskCommentWrite.AsyncListenerWriteComment() {
			@Override
			public void onComplete() {
				Log.d("TEAMGRAM", "fNewsFeed asyncListenerWriteComment onComplete");

				// Each change reloads the feed with RunTask(true) and then scrolls to the top, so
				// the user sees the updated list from its start.
				RunTask(true);

				mRecyclerView.post(new Runnable() {
					@Override
					public void run() {
						// go to top
						mRecyclerView.smoothScrollToPosition(0);
					}
				});


			}
		};

		// DeleteComment
		asyncListenerDeleteComment = new TaskCommentDelete.AsyncListenerDeleteComment() {
			@Override
			public void onComplete(Boolean succ) {
				Log.d("TEAMGRAM", "fNewsFeed asyncListenerDeleteComment onComplete");

				RunTask(true);

				mRecyclerView.post(new Runnable() {
					@Override
					public void run() {
						// go to top
						mRecyclerView.smoothScrollToPosition(0);
					}
				});

			}
		};

		// DeleteNote
		asyncListenerDeleteNote = new TaskNoteDelete.AsyncListenerDeleteNote() {
			@Override
			public void onComplete(Boolean succ) {
				Log.d("TEAMGRAM", "fNewsFeed asyncListenerDeleteNote onComplete");

				RunTask(true);

				mRecyclerView.post(new Runnable() {
					@Override
					public void run() {
						// go to top
						mRecyclerView.smoothScrollToPosition(0);
					}
				});


			}
		};

		// LikeNote
		asyncListenerLikeNote = new TaskNoteLike.AsyncListenerLikeNote() {
			@Override
			public void onComplete(Boolean like, TextView textViewLike, TextView textViewCount, ModelNoteBase modelNote) {
				Log.d("TEAMGRAM", "fNewsFeed asyncListenerLikeNote onComplete");

				// The like button is rebuilt from the updated note; it was disabled while the
				// request ran and is enabled again below.
				CommonFunctions.prepareNoteLikeButton(activity, currentIndividualId, textViewCount, textViewLike, modelNote, asyncListenerLikeNote, adapterRecyclerView, getFragmentManager());

				// enable buton
				textViewLike.setEnabled(true);
			}
		};


		// LikeComment
		asyncListenerLikeComment = new TaskCommentLike.AsyncListenerLikeComment() {
			@Override
			public void onComplete(Boolean isLiked, TextView textViewLike, TextView textViewCount, int commentId, final ModelLikeComment data) {
				Log.d("TEAMGRAM", "fNewsFeed asyncListenerLikeComment onComplete" + textViewLike.getText());

				String url = "http://commentLike/" + commentId;

				// Toggle the action text between like and liked
				String _actionText = "";
				// The label text is compared with the exact " · " prefix that line 372 writes
				// back, so both places must use the same separator or the toggle stops matching.
				if (textViewLike.getText().toString().equals(" · " + activity.getString(R.string.like_like)))
					_actionText = activity.getString(R.string.like_liked);
				else if (textViewLike.getText().toString().equals(" · " + activity.getString(R.string.like_liked)))
					_actionText = activity.getString(R.string.like_like);


				SpannableStringBuilder ssb_like = new SpannableStringBuilder();
				ssb_like.append(" · " + _actionText);
				// The link span covers only the action word, not the " · " prefix. For example,
				// with "Like" the text is " · Like", length 7, so the span runs from 3 to 7.
				ssb_like.setSpan(new CustomSpans.CustomURLSpan(getFragmentManager(), config, activity, asyncListenerLikeComment, adapterRecyclerView, url, textViewLike, textViewCount, "#acaeb1"), ssb_like.length() - (_actionText).length(), ssb_like.length(), 0);
				textViewLike.setText(ssb_like, TextView.BufferType.SPANNABLE);



				// 2) Count
				if (data.Count > 0 && isAdded()) {
					// show count

					SpannableStringBuilder ssb_count = new SpannableStringBuilder();
					String cnt = "* " + data.Count;
					ssb_count.append(cnt);
					BitmapFactory.Options options = new BitmapFactory.Options();
					// Decodes the icon at one third of its width and height so it fits the text
					// line.
					options.inSampleSize = 3;
					Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.ic_menu_liked, options);
					ImageSpan is = new ImageSpan(activity, b, DynamicDrawableSpan.ALIGN_BASELINE);
					// The image span replaces only the leading "*" of "* N". For example, with
					// Count 12 the text is "* 12" and the span runs from 0 to 1.
					ssb_count.setSpan(is, ssb_count.length() - (cnt.length()), ssb_count.length() - (cnt.length()) + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					textViewCount.setText(ssb_count, TextView.BufferType.SPANNABLE);

				} else {
					// hide count
					textViewCount.setText(null);
				}

			}
		};

		// LikeCommentWho
		asyncListenerLikeCommentWho = new TaskLikeCommentWhoGet.AsyncListenerLikeCommentWho() {
			@Override
			public void onComplete(final ModelLikers data) {
			}
		};


        // DownloadFile
        asyncListenerDownloadFile = new TaskDownloadFile.AsyncListenerDownloadFile() {
            @Override
            public void onComplete(String url, String contentType, Boolean succ) {
                Log.d("TEAMGRAM", "fNewsFeed CustomURLSpanAttachments asyncListenerDownloadFile onComplete - isDownloaded:" + succ + " - contentType:" + contentType);

                // A failed download returns before building the intent, so no viewer is started
                // for a missing file.
                if (!succ)
                    return;

                // Assumes the download task saved the file under the external cache "TeamGram"
                // folder, named by the url it reports back; a different save path here would open
                // a missing file.
                File filetoOpen = new File(context.getExternalCacheDir() + "/TeamGram/" + url);
                Intent attachmentIntent = new Intent(android.content.Intent.ACTION_VIEW);

                // Share the file through a content URI from the FileProvider
                Uri photoURI = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", filetoOpen);

                // open intent
                attachmentIntent.setDataAndType(photoURI, contentType);

                // add addtitional intent
                attachmentIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                // The viewer app gets read access only to this content URI, and only through this
                // flag; without it the target app cannot open the file.
                attachmentIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                try {
                    activity.startActivity(attachmentIntent);

                } catch (ActivityNotFoundException e) {
                    // getView() is null once the view is destroyed, so this Snackbar needs the
                    // fragment to still have a view when the download finishes.
                    Snackbar.make(getView(), getString(R.string.noappfoundtohandledownload), Snackbar.LENGTH_LONG).show();
                }

            }
        };



	}

	@Override
	public void onDetach() {
		super.onDetach();
		Log.d("TEAMGRAM", "fNewsFeed onDetach fired");

		// if task is working, then stop it
		if (factory != null) {
			Log.d("TEAMGRAM", "fNewsFeed onDetach - task cancel initiated.");
			// The feed task is cancelled when the fragment detaches, so its callback is less
			// likely to touch views and an activity that are gone.
			factory.cancel(true);
		}

	}




	// asyncListeners
    public TaskNewsFeedGet.AsyncListenerNewsFeed asyncListenerNewsFeed;
    public TaskCommentWrite.AsyncListenerCommentDialog asyncListenerCommentDialog;
	public TaskCommentWrite.AsyncListenerWriteComment asyncListenerWriteComment;
	public TaskCommentDelete.AsyncListenerDeleteComment asyncListenerDeleteComment;
	public TaskNoteDelete.AsyncListenerDeleteNote asyncListenerDeleteNote;
    public TaskNoteLike.AsyncListenerLikeNote asyncListenerLikeNote;
	public TaskCommentLike.AsyncListenerLikeComment asyncListenerLikeComment;
	public TaskLikeCommentWhoGet.AsyncListenerLikeCommentWho asyncListenerLikeCommentWho;
	public TaskDownloadFile.AsyncListenerDownloadFile asyncListenerDownloadFile;


}
