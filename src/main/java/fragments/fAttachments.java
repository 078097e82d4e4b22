/*
 * Shows a paged, pull-to-refresh list of note attachments for the selected domain. onAttach stores
 * the activity and builds the completion listener, onCreateView reads the config and creates the
 * list with an empty adapter, and onActivityCreated starts the first load, so these callbacks must
 * run in that order before RunTask is used. Pull-to-refresh and the load-more callback both go
 * through RunTask, which passes the page, page size, list and adapter to TaskAttachmentsGet. The
 * listener writes the reported page and more-data flag back into fields that the next load reads.
 * The row adapter renders each attachment with an icon or image preview, a clickable filename, its
 * size, a note body that opens the note, and related-entity links.
 */
package fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import asynctasks.TaskAttachmentsGet;

import com.syvivik.MyApplication;
import com.syvivik.R;
import com.google.android.gms.analytics.HitBuilders;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import helpers.CommonFunctions;
import helpers.Config;
import helpers.CustomSpans;

import java.util.ArrayList;
import java.util.List;

import models.ModelNoteAttachmentList;
import models.ModelRelatedEntities;

/**
 * Implementing the refresh listener lets a pull on the list reach onRefresh, which reloads from
 * page 1.
 */
public class fAttachments extends BaseFragment implements PullToRefreshBase.OnRefreshListener<ListView> {

    /**
     * Passed to every task so that the task can report back the page and whether more data
     * remains.
     */
    public TaskAttachmentsGet.AsyncListenerNoteAttachments asyncListenerNoteAttachments;

    private PullToRefreshListView fList;
    private ArrayAdapterExtension adapter;
    /**
     * Page handed to the next task; it is reset to 1 in onCreateView and on each full refresh,
     * then replaced by the value the task reports.
     */
    public int page;
    private Activity activity;
    /**
     * Starts true in onCreateView and is overwritten on each task completion; it gates further
     * load-more requests.
     */
    public boolean mHaveMoreDataToLoad;
    /**
     * Only the most recently started task is kept, so onDetach can cancel that one.
     */
    private TaskAttachmentsGet factory;

    private PullToRefreshListView.OnLoadMoreListener loadMoreListener = new PullToRefreshListView.OnLoadMoreListener() {
        @Override
        public boolean onLoadMore() {
            // While a pull refresh is already reloading the list, no append request is started.
            if (!fList.isRefreshing()) {
                if (true == mHaveMoreDataToLoad) {
                    Log.d("TEAMGRAM", "fAttachments - onLoadMore - Calling RunTask");
                    // FALSE keeps the existing rows and the current page, so the task fetches the
                    // page last reported by the listener.
                    RunTask(Boolean.FALSE);
                } else {
                    Log.d("TEAMGRAM", "fAttachments - onLoadMore - nomoredatatoload");
                }
            } else {
                Log.d("TEAMGRAM", "fAttachments - onLoadMore - Already in refreshing mode.");
            }
            // Returns the flag as it stands, whichever branch ran, even when a running refresh
            // blocked the load.
            return mHaveMoreDataToLoad;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("TEAMGRAM", "fAttachments onCreate fired");
        super.onCreate(savedInstanceState);

        //prevent fragment destruction
        setRetainInstance(true);

        // Needed so the framework calls onPrepareOptionsMenu and onOptionsItemSelected for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("TEAMGRAM", "fAttachments onStart fired");
    }

    public void onResume() {
        Log.d("TEAMGRAM", "fAttachments onResume fired");
        super.onResume();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d("TEAMGRAM", "fAttachments onActivityCreated fired");
        // This runs after onCreateView, so fList exists by the time the labels are set.
        super.onActivityCreated(savedInstanceState);

        //actionbar title
        this.activity.setTitle( Html.fromHtml(getString(R.string.nav_attachments)) );

        //pulltorefresh options
        fList.getLoadingLayoutProxy().setRefreshingLabel(getString(R.string.pull_to_refresh_from_bottom_refreshing_label));
        fList.getLoadingLayoutProxy().setReleaseLabel(getString(R.string.pull_to_refresh_from_bottom_release_label));
        fList.getLoadingLayoutProxy().setPullLabel(getString(R.string.pull_to_refresh_from_bottom_pull_label));
        fList.setShowIndicator(false);

        //put progress icon.
        fList.setRefreshing(true);

        //run task
        RunTask(Boolean.TRUE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.d("TEAMGRAM", "fAttachments onSaveInstanceState fired");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onAttach(Activity activity) {
        Log.d("TEAMGRAM", "fAttachments onAttach fired");
        super.onAttach(activity);

        // Kept for the title, the preferences lookup in onCreateView, the menu invalidation, and
        // the filename spans.
        this.activity = activity;

        //actionbar title
        this.activity.setTitle( Html.fromHtml(getString(R.string.nav_attachments)) );

        //receives paging state when the attachments task completes
        asyncListenerNoteAttachments = new TaskAttachmentsGet.AsyncListenerNoteAttachments() {
            // Invalidating the options menu makes the activity rebuild it, which calls
            // onPrepareOptionsMenu again.
            public void onComplete(int _page, Boolean _mHaveMoreDataToLoad, int _attachmentsTotalCount) {
                Log.d("TEAMGRAM", "fAttachments asyncListenerProducts onComplete - _page:" + _page + " - _mHaveMoreDataToLoad:" + _mHaveMoreDataToLoad + " - _attachmentsTotalCount:" + _attachmentsTotalCount);
                activity.invalidateOptionsMenu();
                page = _page;
                mHaveMoreDataToLoad = _mHaveMoreDataToLoad;
            }
        };
    }

    @Override
    public void onDetach() {
        Log.d("TEAMGRAM", "fAttachments onDetach fired");
        super.onDetach();

        // factory is still null if no task was ever started.
        if (factory!=null) {
            Log.d("TEAMGRAM", "fAttachments onDetach - task cancel initiated.");
            // Asks the last started task to cancel when the fragment leaves its activity; tasks
            // started before it are not tracked.
            factory.cancel(true);
        }
    }

    public void onPause() {
        Log.d("TEAMGRAM", "fAttachments onPause fired");
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The config is rebuilt from the default preferences on each view creation, and the domain
        // captured here becomes the analytics action.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        config = new Config(prefs);
        currentSelectedDomain = config.SelectedDomain();

        Log.d("TEAMGRAM", "fAttachments onCreateView fired - savedInstanceState:" + savedInstanceState + " - config.SelectedDomain:" + config.SelectedDomain());

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        View view = inflater.inflate(R.layout.attachments, container, false);

        //initialize list
        page = 1;
        fList = (PullToRefreshListView)view.findViewById(R.id.lstview);
        mHaveMoreDataToLoad = true;
        // The adapter gets the application context, while getView takes its inflater from
        // getActivity().
        adapter = new ArrayAdapterExtension(getActivity().getApplicationContext(), new ArrayList<ModelNoteAttachmentList.AttachmentList>());
        fList.setAdapter(adapter);
        fList.setOnLoadMoreListener(loadMoreListener);
        fList.setOnRefreshListener(this);

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d("TEAMGRAM", "fAttachments onOptionsItemSelected onRefresh fired. item.getItemId():" + item.getItemId() );
        return super.onOptionsItemSelected(item);
    }

    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        Log.d("TEAMGRAM", "fAttachments onPrepareOptionsMenu fired");
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> listView) {
        Log.d("TEAMGRAM", "fAttachments onRefresh fired");
        RunTask(Boolean.TRUE);
    }

    /**
     * TRUE means a full reload from page 1 with the adapter cleared; FALSE appends the current
     * page to the existing rows.
     */
    private void RunTask(Boolean clearAdapterToCompleteRefresh) {

        Log.d("TEAMGRAM", "fAttachments - RunTask fired - clearAdapterToCompleteRefresh:" + clearAdapterToCompleteRefresh + " - page:" + page + " - adapter.getCount():" + adapter.getCount());

        // One analytics event is sent per load, load-more included, with the class name as
        // category and the domain as action.
        MyApplication.getGaTracker().send(new HitBuilders.EventBuilder()
                        .setCategory(this.getClass().getSimpleName()).setAction(currentSelectedDomain).setLabel("").build()
        );

        //init page to be retrieve for first load
        if (clearAdapterToCompleteRefresh) {
            page = 1;
        }

        //run task
        factory = new TaskAttachmentsGet(asyncListenerNoteAttachments, getActivity(), page, config.PageSize(), fList, adapter, clearAdapterToCompleteRefresh);
        factory.execute();

        Log.d("TEAMGRAM", "fAttachments - RunTask - exiting");
    }

    public final class ArrayAdapterExtension extends ArrayAdapter<ModelNoteAttachmentList.AttachmentList> {

        /**
         * Resource id 0 is fine because getView inflates its own row layout and never relies on
         * ArrayAdapter's default view.
         */
        private ArrayAdapterExtension(Context context, List<ModelNoteAttachmentList.AttachmentList> entries) {
            super(context, 0, entries);
        }

        @Override
        public int getViewTypeCount() {
            // With a single view type, any recycled row can be reused at any position.
            return 1;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View rowView;
            // Recycled rows are reused, so every field below has to be set on every call to clear
            // the previous entry's values.
            if (convertView == null) {
                rowView = inflater.inflate(R.layout.attachments_of_entity_row, parent, false);
            }
            else {
                rowView = convertView;
            }

            final ModelNoteAttachmentList.AttachmentList entry = getItem(position);

            TextView tvFilename = (TextView)rowView.findViewById(R.id.tv_filename);
            TextView tvFilesize = (TextView)rowView.findViewById(R.id.tv_filesize);
            TextView tvNote =  (TextView)rowView.findViewById(R.id.tv_note);
            TextView tvRelations =  (TextView)rowView.findViewById(R.id.tv_relations);

            ImageView iv_picture = (ImageView)rowView.findViewById(R.id.iv_picture);
            // The icon comes from the filename's extension; non-image files keep it, and image
            // rows start with it.
            int fileExt = CommonFunctions.getAttachmentIcon(CommonFunctions.getFileNameExtension(entry.Attachment.FileName));
            iv_picture.setImageResource(fileExt);

            //image download if filetype jpg or png
            if (entry.Attachment!=null && entry.Attachment.ContentType!=null && (entry.Attachment.ContentType.equals("image/jpeg") || entry.Attachment.ContentType.equals("image/jpg") || entry.Attachment.ContentType.equals("image/png")) ) {
                ImageLoader.getInstance().displayImage(entry.Attachment.Url, iv_picture, MyApplication.getDisplayImageOptionsStubFile() );
            }

            //clickable filename field
            tvFilename.setLinksClickable(true);
            tvFilename.setMovementMethod(LinkMovementMethod.getInstance());
            SpannableStringBuilder filename = new SpannableStringBuilder( entry.Attachment.FileName );
            CustomSpans.CustomURLSpanAttachments span_filename = new CustomSpans.CustomURLSpanAttachments(activity, entry.Attachment.Url, entry.Attachment.FileName, entry.Attachment.ContentType, entry.Attachment.ContentSize);
            // The builder holds only the filename, so the span covers all of it: for "a.pdf" the
            // range is 5 - 5 = 0 to 5.
            filename.setSpan(span_filename, filename.length() - entry.Attachment.FileName.length(), filename.length(), 0);
            tvFilename.setText(filename, TextView.BufferType.SPANNABLE);

            //filesize field
            tvFilesize.setText( CommonFunctions.Byte2KB(entry.Attachment.ContentSize.intValue()) );

            tvNote.setText( Html.fromHtml(entry.Note.Body) );
            // The note id is stored as the tag, and the click handler reads it back as an Integer.
            tvNote.setTag( entry.Note.Id );
            tvNote.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int _id = (Integer)view.getTag();
                    Log.d("TEAMGRAM", "fAttachmentsOfEntity tv_note.setOnClickListener - id:" + _id);
                    // Opens fNote with the note id and the current domain in content_frame; the
                    // back stack entry lets Back return to this list.
                    Fragment detail_fragment = new fNote();
                    Bundle args = new Bundle();
                    args.putInt("id", _id);
                    args.putString("selectedDomainOfId", config.SelectedDomain());
                    detail_fragment.setArguments(args);
                    FragmentManager fragmentmanager = getFragmentManager();
                    FragmentTransaction fragmenttransaction = fragmentmanager.beginTransaction();
                    fragmenttransaction.replace(R.id.content_frame, detail_fragment, "note");
                    fragmenttransaction.addToBackStack(null);
                    fragmenttransaction.commit();
                }
            });

            //clickable relations field
            SpannableStringBuilder builder = new SpannableStringBuilder("");

            // entryIndex is 0 only for the first relation, so no leading delimiter is added:
            // "Acme" then "Bob" gives "Acme, Bob", with spans 4 - 4 = 0 to 4 and 9 - 3 = 6 to 9,
            // so the delimiter stays unlinked.
            int entryIndex = 0;
            if (entry.Note.RelatedEntities.size() > 0) {
                for (ModelRelatedEntities m : entry.Note.RelatedEntities) {
                    String delimiter = (entryIndex != 0) ? ", " : "";
                    entryIndex = 1;
                    tvRelations.setLinksClickable(true);
                    tvRelations.setMovementMethod(LinkMovementMethod.getInstance());
                    builder.append(delimiter + m.Name);
                    // Each relation's span gets the controller, id and ownership flag of its
                    // entity, with the link colour passed as a hex string.
                    CustomSpans.CustomURLSpanRelations span = new CustomSpans.CustomURLSpanRelations( getFragmentManager(), config, m.Controller, m.Id, m.Own, false, "#0b578f" );
                    builder.setSpan(span, builder.length() - m.Name.length(), (builder.length() - 0), 0);
                }
                tvRelations.setText(builder, TextView.BufferType.SPANNABLE);
            }
            else {
                // Clears the text a recycled row may still show from the relations of an earlier
                // entry.
                tvRelations.setText("");
            }

            return rowView;
        }
    }
}
