/*
 * Shows the user's games in three segments, selected by three radio buttons: active (0), upcoming
 * (1) and completed (2). onAttach keeps the activity and builds the listener. onCreateView builds
 * the views and the adapter, then RunTask starts a background task that loads the games. When the
 * task completes, the listener stores the result in games, sets empty-view visibility and refills
 * the adapter with the selected segment's list. A button click changes selectedSegmentId and
 * refills from the cached result. A tap on a row opens a detail fragment with the game as JSON,
 * and the badges menu item opens a badges fragment.
 */
package fragments;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import asynctasks.TaskGamificationGames;

import com.syvivik.DividerItemDecoration;
import com.syvivik.MyApplication;
import com.syvivik.R;
import com.syvivik.RecyclerListAdapter;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mikepenz.materialdrawer.view.BezelImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import helpers.Config;
import helpers.RelDate;

import java.util.List;

import models.ModelGamificationGames;

import org.joda.time.DateTime;

/**
 * The instance is retained across configuration changes, so games and selectedSegmentId outlive
 * the views that onCreateView rebuilds each time.
 */
public class fGamificationGames extends BaseFragment {

    /**
     * Set in onAttach and used by onActivityCreated, onCreateView and the adapter, so none of them
     * may run before onAttach.
     */
    private Activity activity;
    /**
     * Creates the fragment with no arguments; nothing reads getArguments here.
     */
    public static fGamificationGames newInstance() {
        fGamificationGames fragment = new fGamificationGames();

        return fragment;
    }
    public fGamificationGames() { // Required empty public constructor
    }
    private View view;
    private SwipeRefreshLayout mSwipeRefreshWidget;
    private RecyclerView mRecyclerView;
    private String selectedDomainOfId;
    private LinearLayoutManager mLinearLayoutManager;
    private TextView empty_view;
    /**
     * The task started by the latest RunTask call; each refresh overwrites it, and onDetach
     * cancels only this one.
     */
    private TaskGamificationGames factory;
    private ArrayAdapterExtension adapterRecyclerView;
    private RadioButton segmented_button1, segmented_button2, segmented_button3;
    /**
     * 0 = active, 1 = upcoming, 2 = completed; it picks which list the listener,
     * prepareRecyclerviewState and the bind code use, so it must be set before the adapter is
     * refilled.
     */
    private int selectedSegmentId = 0;
    /**
     * The last result from the task; stays null until the first completion, which is why the
     * segment click handlers return early while it is null.
     */
    private ModelGamificationGames games;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("TEAMGRAM", "fGamificationGames onCreate fired");
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps fields such as games across rotation, but onCreateView
        // still calls RunTask, so each rotation reloads the data.
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }
    @Override
    public void onStart(){
        super.onStart();
        Log.d("TEAMGRAM", "fGamificationGames onStart fired");
    }
    @Override
    public void onResume() {
        Log.d("TEAMGRAM", "fGamificationGames onResume fired");
        super.onResume();
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d("TEAMGRAM", "fGamificationGames onActivityCreated fired");
        super.onActivityCreated(savedInstanceState);
        // Uses the activity kept by onAttach, which runs before this callback.
        activity.setTitle(R.string.nav_gamification);
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.d("TEAMGRAM", "fGamificationGames onSaveInstanceState fired");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onAttach(Activity activity) {
        Log.d("TEAMGRAM", "fGamificationGames onAttach fired");
        super.onAttach(activity);
        // The listener is rebuilt on every attach and captures this fragment's views through
        // fields, so onCreateView must have run before the task calls onComplete.
        this.activity = activity;
        asyncListenerGamificationGames= new TaskGamificationGames.AsyncListenerGamificationGames() {
            @Override
            public void onComplete(Boolean _result, ModelGamificationGames gameitems) {
                Log.d("TEAMGRAM", "fGamificationGames asyncListenerGamificationGames onComplete - _result:" + _result);
                // Invalidating the menu makes the system call onPrepareOptionsMenu again, which
                // re-applies the search and badges item visibility.
                activity.invalidateOptionsMenu();
                games = gameitems;
                // Stops the spinner started by swipe-to-refresh or by the delayed post in
                // onCreateView.
                mSwipeRefreshWidget.setRefreshing(false);
                // Visibility is settled first, from the result flag and the selected segment's
                // list; then the adapter is cleared and, on success with a non-empty list,
                // refilled.
                prepareRecyclerviewState(_result, games);
                // Re-checks the button for the current segment, because a rebuilt view after
                // rotation starts with its layout default while selectedSegmentId survives.
                if (selectedSegmentId == 0) { // Aktif Oyunlar Secili
                    segmented_button1.setChecked(true);
                    // Clearing comes before the result check, so a failed load leaves the list
                    // empty rather than showing old rows.
                    adapterRecyclerView.clear();
                    if (_result && games.Active != null && games.Active.size() > 0) {
                        adapterRecyclerView.addAll(games.Active);
                    }
                } else if(selectedSegmentId==1) { // YeniOyunlar Secili
                    segmented_button2.setChecked(true);
                    adapterRecyclerView.clear();
                    if (_result && games.Future != null && games.Future.size() > 0) {
                        adapterRecyclerView.addAll(games.Future);
                    }
                } else if(selectedSegmentId==2) { // ArsivOyunlar Secili
                    segmented_button3.setChecked(true);
                    adapterRecyclerView.clear();
                    if (_result && games.Completed != null && games.Completed.size() > 0) {
                        adapterRecyclerView.addAll(games.Completed);
                    }
                }
            }
        };
    }

    /**
     * Decides empty view versus list for the selected segment. The list is shown only when _result
     * is true and the segment's list is null or non-empty. When _result is false, games is never
     * read because && short-circuits. Example: _result true with Active of size 0 shows the empty
     * view; with Active null it shows the list.
     */
    private void prepareRecyclerviewState(boolean _result, ModelGamificationGames games){
        if(selectedSegmentId==0){ // Aktif Oyunlar Secili
            // A null list counts as showable here; only a non-null list of size 0 or a failed load
            // switches to the empty view.
            if(_result && ( games.Active==null || games.Active.size()!=0 )){
                empty_view.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);
            }else{
                empty_view.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.GONE);
            }
        }else if(selectedSegmentId==1){ // Yeni Oyunlar Secili
            if(_result && ( games.Future==null || games.Future.size()!=0 )){
                empty_view.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);
            }else{
                empty_view.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.GONE);
            }
        }else if(selectedSegmentId==2) { // Arsiv Oyunlar Secili
            if(_result && ( games.Completed==null || games.Completed.size()!=0 )){
                empty_view.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);
            }else{
                empty_view.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDetach(){
        Log.d("TEAMGRAM", "fGamificationGames onDetach fired");
        super.onDetach();
        // Only the most recent task is referenced, so tasks started by earlier refreshes are not
        // cancelled here.
        if(factory!=null){
            Log.d("TEAMGRAM", "fGamificationGames onDetach - task cancel initiated.");
            factory.cancel(true);
        }
    }

    @Override
    public void onPause() {
        Log.d("TEAMGRAM", "fGamificationGames onPause fired");
        super.onPause();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        // config and currentSelectedDomain are assigned here on each view creation; RunTask reads
        // currentSelectedDomain as the analytics action.
        SharedPreferences sharedPreferencess = PreferenceManager.getDefaultSharedPreferences(activity);
        config = new Config(sharedPreferencess);
        currentSelectedDomain = config.SelectedDomain(); // Selected domain text for GA
        Log.d("TEAMGRAM", "fGamificationGames onCreateView fired - savedInstanceState:" + savedInstanceState + " - currentSelectedDomain:"+currentSelectedDomain);
        view = inflater.inflate(R.layout.gamification_games, container, false);
        segmented_button1 = (RadioButton)view.findViewById(R.id.segmented_button1);
        segmented_button2 = (RadioButton)view.findViewById(R.id.segmented_button2);
        segmented_button3 = (RadioButton)view.findViewById(R.id.segmented_button3);
        // Each segment handler stores the new segment id first, so a task that is still running
        // fills the newly chosen segment when it completes.
        segmented_button1.setOnClickListener(new View.OnClickListener(){
            @Override public void onClick(View v) {
                selectedSegmentId=0;
                // Nothing loaded yet; the running task fills the selected segment
                if (games == null) return;
                // Refills from the cached result without a new load; prepareRecyclerviewState is
                // passed true because a cached result exists.
                adapterRecyclerView.clear();
                adapterRecyclerView.addAll(games.Active);
                prepareRecyclerviewState(true, games);
            }
        });
        segmented_button2.setOnClickListener(new View.OnClickListener(){
            @Override public void onClick(View v) {
                selectedSegmentId=1;
                if (games == null) return;
                adapterRecyclerView.clear();
                adapterRecyclerView.addAll(games.Future);
                prepareRecyclerviewState(true, games);
            }
        });
        segmented_button3.setOnClickListener(new View.OnClickListener(){
            @Override public void onClick(View v) {
                selectedSegmentId=2;
                if (games == null) return;
                adapterRecyclerView.clear();
                adapterRecyclerView.addAll(games.Completed);
                prepareRecyclerviewState(true, games);
            }
        });
        empty_view = (TextView)view.findViewById(R.id.empty_view);
        mSwipeRefreshWidget = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_widget);
        mSwipeRefreshWidget.setColorSchemeResources(R.color.color1, R.color.color2, R.color.color3, R.color.color4);
        mSwipeRefreshWidget.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Log.d("TEAMGRAM", "fGamificationGames onCreateView mSwipeRefreshWidget.setOnRefreshListener");
                RunTask();
            }
        });
////////////////////////////////////////////////////////////////////////////////////////////////////
        mRecyclerView = (RecyclerView) view.findViewById(android.R.id.list);
        // onDraw is overridden with an empty body, so this decoration draws no divider lines.
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1) {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            }
        });
        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Starts with a null list: getItemViewType then reports TYPE_NONE until the task's data
        // arrives.
        adapterRecyclerView = new ArrayAdapterExtension(null);
        mRecyclerView.setAdapter(adapterRecyclerView);
        // Portrait uses a single column, landscape a two-column grid; GridLayoutManager extends
        // LinearLayoutManager, so both fit the same field.
        if(getResources().getConfiguration().orientation== Configuration.ORIENTATION_PORTRAIT) {
            /* portrait */
            mLinearLayoutManager = new LinearLayoutManager(activity);
        }else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            /* landscape */
            mLinearLayoutManager = new GridLayoutManager(activity, 2, GridLayoutManager.VERTICAL, false);
        }
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        // The spinner is switched on from a main-thread post 100 ms later, while the task below
        // starts at once.
        new Handler().postDelayed(new Runnable() { @Override public void run() { mSwipeRefreshWidget.setRefreshing(true);} }, 100);
        // Every creation of the view starts a fresh load, including after rotation.
        RunTask();
////////////////////////////////////////////////////////////////////////////////////////////////////
        return view;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d("TEAMGRAM", "fGamificationGames onOptionsItemSelected onRefresh fired. item.getItemId():" + item.getItemId());
        // Opens the badges screen with the selected domain as its argument and puts it on the back
        // stack; commitAllowingStateLoss lets the commit go through even after the state has been
        // saved.
        if(item.getItemId()==R.id.itemGamificationBadges){
            fGamificationBadges fGamificationBadges = new fGamificationBadges();
            Bundle bundle = new Bundle();
            bundle.putString("selectedDomainOfId", config.SelectedDomain());
            fGamificationBadges.setArguments(bundle);
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.content_frame, fGamificationBadges, "badges");
            transaction.addToBackStack(null);
            transaction.commitAllowingStateLoss();
        }
        // Every item, the badges item included, is also passed on to the superclass.
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        Log.d("TEAMGRAM", "fGamificationGames onPrepareOptionsMenu fired");
        // Each lookup is null-checked because the menu may not contain these items; search is
        // hidden and badges shown only while this fragment prepares the menu.
        final MenuItem item = menu.findItem(R.id.search);
        if (item != null) item.setVisible(false);
        final MenuItem itemGamificationBadges = menu.findItem(R.id.itemGamificationBadges);
        if (itemGamificationBadges != null) itemGamificationBadges.setVisible(true);
    }
    private void RunTask(){
        Log.d("TEAMGRAM", "fGamificationGames - RunTask fired");
        // Sends one analytics event per load, with the class simple name as category, the selected
        // domain text as action and an empty label.
        Tracker t = MyApplication.getGaTracker();
        t.send(new HitBuilders.EventBuilder().setCategory(this.getClass().getSimpleName()).setAction(currentSelectedDomain).setLabel("").build());
        // Needs the listener from onAttach and the views and adapter from onCreateView, so RunTask
        // must run only after both.
        factory=new TaskGamificationGames(asyncListenerGamificationGames, getActivity(), view, mRecyclerView, adapterRecyclerView);
        factory.execute();
        Log.d("TEAMGRAM", "fGamificationGames - RunTask - exiting");

    }

    class NoneViewHolder extends RecyclerView.ViewHolder {
        public NoneViewHolder(View view) {
            super(view);
        }
    }
    class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(View view) {
            super(view);
        }
    }
    class FooterViewHolder extends RecyclerView.ViewHolder {
        public ContentLoadingProgressBar progressBar;
        public FooterViewHolder(View view) {
            super(view);
            progressBar = (ContentLoadingProgressBar) view.findViewById(R.id.progressbar);
        }
    }

    /**
     * Adapter for the game rows. Its view type decides the holder: TYPE_ITEM for a game, TYPE_NONE
     * for a blank view, and 111 for an empty list. Binding also switches the fragment's empty view
     * and list visibility.
     */
    public final class ArrayAdapterExtension extends RecyclerListAdapter<ModelGamificationGames.GameItem> {
        private static final int TYPE_NONE = -1;
        private static final int TYPE_ITEM = 0;
        private static final int TYPE_FOOTER = 1;
        /**
         * The list may be null; getItemViewType and getItemId both handle that case.
         */
        public ArrayAdapterExtension(List data){
            super(data);
        }
        /**
         * Returns the game's Id for item rows, and -1 for TYPE_FOOTER and TYPE_NONE positions, an
         * empty list or a null item.
         */
        @Override
        public long getItemId(int position) {
            if (getItemViewType(position) != TYPE_FOOTER && getItemViewType(position) != TYPE_NONE) {
                if(mDataList !=null && mDataList.size() > 0){
                    ModelGamificationGames.GameItem item = mDataList.get(position);
                    if (item != null) return item.Id;
                }
            }
            return -1;
        }
        @Override
        public int getItemViewType(int position){
            if(getList()==null){
                return TYPE_NONE;
            }else if(getList().size()==0){
                // 111 marks a non-null, empty list; its holder's bind swaps in the empty view.
                return 111;
            }else if (position == getList().size()) {
                return TYPE_NONE;
            }
            return TYPE_ITEM;
        }
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if(viewType == TYPE_ITEM){
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.gamification_game_item, null);
                itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return new ItemViewHolder(itemView);
            }else if(viewType == TYPE_FOOTER){
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_footer, null);
                itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return new FooterViewHolder(itemView);
            }else if(viewType == TYPE_NONE){
                View view = new View(activity);
                return new NoneViewHolder(view);
            }else if(viewType == 111){
                View view = new View(activity);
                return new EmptyViewHolder(view);
            }
            return null;
        }
        @Override
        protected RecyclerView.ViewHolder createNormalViewHolder(ViewGroup parent, int viewType) {
            return onCreateViewHolder(parent, viewType);
        }
        @Override
        protected void bindNormalViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            onBindViewHolder(viewHolder, position);
        }
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            mRecyclerView.setVisibility(View.VISIBLE);
            empty_view.setVisibility(View.GONE);
            if (holder instanceof ItemViewHolder) {
                ModelGamificationGames.GameItem itemData = (ModelGamificationGames.GameItem) getList().get(position);
                ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                // Rows are recycled, so each segment first resets the leaderboard rows to GONE
                // before the participant loop turns the needed ones back on.
                if(selectedSegmentId==0){ // Aktif Oyunlar Secili
                    itemViewHolder.ll_leaderboard_upcominggamers.setVisibility(View.GONE);
                    itemViewHolder.ll_leaderboard1.setVisibility(View.GONE);
                    itemViewHolder.ll_leaderboard2.setVisibility(View.GONE);
                    itemViewHolder.ll_leaderboard3.setVisibility(View.GONE);
                    // ColorHex must be a string that Color.parseColor accepts, or that call throws
                    // IllegalArgumentException during binding.
                    itemViewHolder.tv_gameinfofooter.setBackgroundColor(Color.parseColor(itemData.ColorHex));
                    itemViewHolder.tv_gameinfofooter.setText(itemData.TimeLeft);
                    itemViewHolder.tv_gameinfofooter.setTextColor(Color.parseColor("#ffffff"));
                }else if(selectedSegmentId==1){ // Yeni Oyunlar Secili
                    itemViewHolder.ll_leaderboard_upcominggamers.setVisibility(View.VISIBLE);
                    itemViewHolder.ll_leaderboard1.setVisibility(View.GONE);
                    itemViewHolder.ll_leaderboard2.setVisibility(View.GONE);
                    itemViewHolder.ll_leaderboard3.setVisibility(View.GONE);
                    itemViewHolder.tv_gameinfofooter.setBackgroundColor(Color.parseColor("#eaeaea"));
                    String startDate = RelDate.DateViewer(activity, new DateTime(itemData.StartDate), false, false, false, false);
                    String endDate = RelDate.DateViewer(activity, new DateTime(itemData.EndDate), false, false, false, false);
                    itemViewHolder.tv_gameinfofooter.setMaxLines(2);
                    // Builds "<start label>: <start date>\n<end label>:<end date>" from string
                    // resources and the formatted dates.
                    itemViewHolder.tv_gameinfofooter.setText(getString(R.string.gamification_games_startdate)+": "+startDate+"\n"+getString(R.string.gamification_games_enddate)+":"+endDate);
                    itemViewHolder.tv_gameinfofooter.setTextColor(Color.parseColor("#000000"));
                }
                else if(selectedSegmentId==2) { // ArsivOyunlar Secili
                    itemViewHolder.ll_leaderboard_upcominggamers.setVisibility(View.GONE);
                    itemViewHolder.ll_leaderboard1.setVisibility(View.GONE);
                    itemViewHolder.ll_leaderboard2.setVisibility(View.GONE);
                    itemViewHolder.ll_leaderboard3.setVisibility(View.GONE);
                    itemViewHolder.tv_gameinfofooter.setBackgroundColor(Color.parseColor("#eaeaea"));
                    String endDate = RelDate.DateViewer(activity, new DateTime(itemData.EndDate), false, false, false, false);
                    itemViewHolder.tv_gameinfofooter.setText(getString(R.string.gamification_games_enddate)+":"+endDate);
                    itemViewHolder.tv_gameinfofooter.setTextColor(Color.parseColor("#000000"));
                }
                // Common to all segments: the game icon is loaded through the shared ImageLoader
                // with circle display options, and the name is set.
                ImageLoader.getInstance().displayImage(itemData.IconName, itemViewHolder.iv_picture, MyApplication.getDisplayImageOptionsWithCircle());
                itemViewHolder.tv_gamename.setText(itemData.Name);
                // The game master fills the first upcoming picture, so participants 0 to 2 go to
                // upcoming pictures 2 to 4.
                if(selectedSegmentId==1 && itemData.Master!=null){ //Yeni Oyunlar ekraninda gamemastername
                    ImageLoader.getInstance().displayImage(itemData.Master.ProfilePictureFileKey, itemViewHolder.iv_pictureUpcomingPP1, MyApplication.getDisplayImageOptionsWithCircle());
                    itemViewHolder.tv_upcoming_gamername.setText(itemData.Master.Name);
                }
                // Walks at most the first participants. Indices 0 to 2 fill a slot, index 3
                // matches no case and does nothing, and reaching index 4 returns. Example: with
                // five active-segment participants, rows 1 to 3 get rank, name and points, and the
                // loop ends at index 4.
                if(itemData.ParticipantInfos!=null){
                    for(int i=0; i<itemData.ParticipantInfos.size(); i++){
                        // Returning here also ends onBindViewHolder; nothing follows the loop for
                        // item rows, so no later work is skipped.
                        if(i==4) return;
                        ModelGamificationGames.ParticipantInfo userdata = itemData.ParticipantInfos.get(i);
                        // A null entry hides every leaderboard row and the separator and stops
                        // binding, even if earlier entries have already filled rows.
                        if(userdata==null){
                            itemViewHolder.ll_leaderboard_upcominggamers.setVisibility(View.GONE);
                            itemViewHolder.v_separator1.setVisibility(View.GONE);
                            itemViewHolder.ll_leaderboard1.setVisibility(View.GONE);
                            itemViewHolder.ll_leaderboard2.setVisibility(View.GONE);
                            itemViewHolder.ll_leaderboard3.setVisibility(View.GONE);
                            return;
                        }
                        switch (i){
                            case 0:
                                // In the upcoming segment only the participant's picture is shown.
                                // Elsewhere the ranked row and, for the first entry, the separator
                                // are made visible and filled with Order, name and TotalPoints.
                                if(selectedSegmentId==1){
                                    ImageLoader.getInstance().displayImage(userdata.Participant.ProfilePictureFileKey, itemViewHolder.iv_pictureUpcomingPP2, MyApplication.getDisplayImageOptionsWithCircle());
                                }else{
                                    itemViewHolder.ll_leaderboard1.setVisibility(View.VISIBLE);
                                    itemViewHolder.v_separator1.setVisibility(View.VISIBLE);
                                    ImageLoader.getInstance().displayImage(userdata.Participant.ProfilePictureFileKey, itemViewHolder.iv_picturePP1, MyApplication.getDisplayImageOptionsWithCircle());
                                    itemViewHolder.tv_rank1.setText(userdata.Order+".");
                                    itemViewHolder.tv_gamername1.setText(userdata.Participant.Name);
                                    itemViewHolder.tv_gamerpoint1.setText(userdata.TotalPoints+" "+getString(R.string.gamification_games_point));
                                }
                                break;
                            case 1:
                                if(selectedSegmentId==1){
                                    ImageLoader.getInstance().displayImage(userdata.Participant.ProfilePictureFileKey, itemViewHolder.iv_pictureUpcomingPP3, MyApplication.getDisplayImageOptionsWithCircle());
                                }else{
                                    itemViewHolder.ll_leaderboard2.setVisibility(View.VISIBLE);
                                    ImageLoader.getInstance().displayImage(userdata.Participant.ProfilePictureFileKey, itemViewHolder.iv_picturePP2, MyApplication.getDisplayImageOptionsWithCircle());
                                    itemViewHolder.tv_rank2.setText(userdata.Order+".");
                                    itemViewHolder.tv_gamername2.setText(userdata.Participant.Name);
                                    itemViewHolder.tv_gamerpoint2.setText(userdata.TotalPoints+" "+getString(R.string.gamification_games_point));
                                }
                                break;
                            case 2:
                                if(selectedSegmentId==1){
                                    ImageLoader.getInstance().displayImage(userdata.Participant.ProfilePictureFileKey, itemViewHolder.iv_pictureUpcomingPP4, MyApplication.getDisplayImageOptionsWithCircle());
                                }else{
                                    itemViewHolder.ll_leaderboard3.setVisibility(View.VISIBLE);
                                    ImageLoader.getInstance().displayImage(userdata.Participant.ProfilePictureFileKey, itemViewHolder.iv_picturePP3, MyApplication.getDisplayImageOptionsWithCircle());
                                    itemViewHolder.tv_rank3.setText(userdata.Order + ".");
                                    itemViewHolder.tv_gamername3.setText(userdata.Participant.Name);
                                    itemViewHolder.tv_gamerpoint3.setText(userdata.TotalPoints+" "+getString(R.string.gamification_games_point));
                                }
                                break;
                        }
                    }
                }else{
                    // With no participant list, all leaderboard rows and the separator stay
                    // hidden.
                    itemViewHolder.ll_leaderboard_upcominggamers.setVisibility(View.GONE);
                    itemViewHolder.v_separator1.setVisibility(View.GONE);
                    itemViewHolder.ll_leaderboard1.setVisibility(View.GONE);
                    itemViewHolder.ll_leaderboard2.setVisibility(View.GONE);
                    itemViewHolder.ll_leaderboard3.setVisibility(View.GONE);
                }
            }else if(holder instanceof NoneViewHolder){
                // nothing to bind
            }else if(holder instanceof EmptyViewHolder){
                // Reached only for the 111 type, that is, a non-null but empty list.
                Log.d("TEAMGRAM", "fGamificationGames - ArrayAdapterExtension - EmptyViewHolder - show emptyview, hide recyclerview");
                mRecyclerView.setVisibility(View.GONE);
                empty_view.setVisibility(View.VISIBLE);
            }else if(holder instanceof FooterViewHolder) {
                // Uses an indeterminate ContentLoadingProgressBar for the loading footer.
                FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
                footerViewHolder.progressBar.setIndeterminate(true);
                footerViewHolder.progressBar.show();
            }
        }
        /**
         * Holds every view of one game row; the upcoming and ranked leaderboard views share a
         * holder and are shown or hidden per segment in onBindViewHolder.
         */
        class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            ImageView iv_picture;
            TextView tv_gamename,tv_gameinfofooter,tv_upcoming_gamername;
            LinearLayout ll_leaderboard1,ll_leaderboard2,ll_leaderboard3,ll_leaderboard_upcominggamers;
            View v_separator1;
            TextView tv_rank1,tv_rank2,tv_rank3,tv_gamername1,tv_gamername2,tv_gamername3,tv_gamerpoint1,tv_gamerpoint2,tv_gamerpoint3;
            BezelImageView iv_picturePP1,iv_picturePP2,iv_picturePP3,iv_pictureUpcomingPP1,iv_pictureUpcomingPP2,iv_pictureUpcomingPP3,iv_pictureUpcomingPP4;
            public ItemViewHolder(View view) {
                super(view);
                iv_picture = view.findViewById(R.id.iv_picture);
                tv_gamename = view.findViewById(R.id.tv_gamename);
                tv_gameinfofooter = view.findViewById(R.id.tv_gameinfofooter);

                v_separator1 = view.findViewById(R.id.v_separator1);
                ll_leaderboard1 = view.findViewById(R.id.ll_leaderboard1);
                tv_rank1 = view.findViewById(R.id.tv_rank1);
                iv_picturePP1 = view.findViewById(R.id.iv_picturePP1);
                tv_gamername1 = view.findViewById(R.id.tv_gamername1);
                tv_gamerpoint1 = view.findViewById(R.id.tv_gamerpoint1);

                ll_leaderboard2 = view.findViewById(R.id.ll_leaderboard2);
                tv_rank2 = view.findViewById(R.id.tv_rank2);
                iv_picturePP2 = view.findViewById(R.id.iv_picturePP2);
                tv_gamername2 = view.findViewById(R.id.tv_gamername2);
                tv_gamerpoint2 = view.findViewById(R.id.tv_gamerpoint2);

                ll_leaderboard3 = view.findViewById(R.id.ll_leaderboard3);
                tv_rank3 = view.findViewById(R.id.tv_rank3);
                iv_picturePP3 = view.findViewById(R.id.iv_picturePP3);
                tv_gamername3 = view.findViewById(R.id.tv_gamername3);
                tv_gamerpoint3 = view.findViewById(R.id.tv_gamerpoint3);

                ll_leaderboard_upcominggamers = view.findViewById(R.id.ll_leaderboard_upcominggamers);
                tv_upcoming_gamername = view.findViewById(R.id.tv_upcoming_gamername);
                iv_pictureUpcomingPP1 = view.findViewById(R.id.iv_pictureUpcomingPP1);
                iv_pictureUpcomingPP2 = view.findViewById(R.id.iv_pictureUpcomingPP2);
                iv_pictureUpcomingPP3 = view.findViewById(R.id.iv_pictureUpcomingPP3);
                iv_pictureUpcomingPP4 = view.findViewById(R.id.iv_pictureUpcomingPP4);
                // The holder itself handles taps on the whole row.
                itemView.setOnClickListener(this);
            }
            @Override
            public void onClick(View view) {
                // The layout position is used as an index into the adapter's current list, so it
                // assumes the list has not changed since the last layout.
                int position = getLayoutPosition();
                ModelGamificationGames.GameItem itemData = (ModelGamificationGames.GameItem) getList().get(position);
                Log.d("TEAMGRAM", "fGamificationGames RecyclerView.ViewHolder onCreateViewHolder onClick - :" + itemData.Name + " - itemData.Id:" + itemData.Id);

                // Prepare detail fragment data
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
                // Date fields of the game are written in the pattern "yyyy-MM-dd'T'HH:mm:ss" set
                // on the builder above, and the detail fragment receives the whole game as this
                // JSON string.
                String jsonGamificationGameDetail = gson.toJson(itemData);

                fGamificationGameDetail fGamificationGameDetail = new fGamificationGameDetail();
                Bundle bundle = new Bundle();
                bundle.putString("jsonGamificationGameDetail", jsonGamificationGameDetail);
                fGamificationGameDetail.setArguments(bundle);
                // Replaces the content frame and adds to the back stack, so Back returns to this
                // list; the retained instance keeps games and the segment choice.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fGamificationGameDetail).addToBackStack(null).commitAllowingStateLoss();

            }
        }
    }
    /**
     * Created in onAttach and handed to each task by RunTask; it stays null until the fragment is
     * attached.
     */
    public TaskGamificationGames.AsyncListenerGamificationGames asyncListenerGamificationGames;
}
