/*
 * Shows one gamification game: it turns a JSON game passed in the fragment arguments into a
 * GameItem with Gson, fills the header (icon, background colour, name, game master, status, start
 * and end dates), and lists the game's participants in a RecyclerView through the inner adapter. A
 * participant row with points can be tapped to expand or collapse up to five per-rule point lines,
 * with an arrow that rotates to match. The fragment and the adapter share the attached activity,
 * the game object, the list view and the empty-state view. onAttach must run before onCreateView,
 * and onCreateView sets config, which onOptionsItemSelected later uses to open the games or badges
 * screen.
 */
package fragments;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvivik.DividerItemDecoration;
import com.syvivik.MyApplication;
import com.syvivik.R;
import com.syvivik.RecyclerListAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mikepenz.materialdrawer.view.BezelImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import helpers.Config;
import helpers.RelDate;

import java.util.ArrayList;
import java.util.List;

import models.ModelGamificationGames;

import org.joda.time.DateTime;

/**
 * Fragment showing the details and participants of a gamification game
 */
public class fGamificationGameDetail extends BaseFragment {

    /**
     * Set in onAttach. onCreateView reads preferences from it, and the adapter builds its NONE and
     * EMPTY placeholder views from it, so onAttach must run before either one.
     */
    private Activity activity;
    /**
     * Empty-state label. onCreateView sets its visibility first, and the adapter's bind method
     * changes it again on every bind.
     */
    private TextView empty_view;
    /**
     * Shared with the adapter. Every bind makes it visible, and binding the empty holder hides it
     * again.
     */
    private RecyclerView mRecyclerView;
    /**
     * Declared as LinearLayoutManager so it can also hold the GridLayoutManager subclass that is
     * used in landscape.
     */
    private LinearLayoutManager mLinearLayoutManager;
    private ArrayAdapterExtension adapterRecyclerView;
    /**
     * Built in onCreateView with a date pattern that has no zone or fraction part, so date fields
     * in the argument JSON must match that form to parse.
     */
    private Gson gson;
    /**
     * Deserialized from the arguments in onCreateView. The adapter reads its Status on every row
     * bind to decide whether to show the rank number.
     */
    private ModelGamificationGames.GameItem gamificationGameDetail;

    /**
     * setRetainInstance keeps this instance, and its fields, across configuration changes.
     * setHasOptionsMenu makes the host call onPrepareOptionsMenu and onOptionsItemSelected for
     * this fragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState){
        Log.d("TEAMGRAM", "fGamificationGameDetail onCreate fired");

        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    /**
     * Only logs the lifecycle event; it has no other effect.
     */
    @Override
    public void onStart() {
        super.onStart();
        Log.d("TEAMGRAM", "fGamificationGameDetail onStart fired");
    }
    @Override
    public void onResume() {
        super.onResume();
        Log.d("TEAMGRAM", "fGamificationGameDetail onResume fired");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        Log.d("TEAMGRAM", "fGamificationGameDetail onActivityCreated fired");
        super.onActivityCreated(savedInstanceState);
    }


    /**
     * Writes nothing of its own into the bundle; the game is rebuilt from the fragment arguments
     * in onCreateView instead.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.d("TEAMGRAM", "fGamificationGameDetail onSaveInstanceState fired");
        super.onSaveInstanceState(outState);

    }

    /**
     * Fragment lifecycle method!
     * We receive the activity context from this method
     */
    @Override
    public void onAttach(Activity activity) {
        Log.d("TEAMGRAM", "fGamificationGameDetail onAttach fired");
        super.onAttach(activity);

        //get activity context for the fragment
        this.activity = activity;

    }

    /**
     * Only logs the event; the activity field is not cleared here.
     */
    @Override
    public void onDetach() {
        Log.d("TEAMGRAM", "fGamificationGameDetail onDetach fired");
        super.onDetach();

    }

    @Override
    public void onPause() {
        Log.d("TEAMGRAM", "fGamificationGameDetail onPause fired");
        super.onPause();


    }


    /**
     * Fragment lifecycle method!
     * We initialize the views here
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Uses the activity captured in onAttach, so the fragment must already be attached.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
        // Kept in a field because onOptionsItemSelected reads the selected domain from it after
        // the view is built.
        config = new Config(sharedPref);
        currentSelectedDomain = config.SelectedDomain();
        Log.d("TEAMGRAM", "fGamificationGameDetail onCreateView fired - savedInstanceState:" + savedInstanceState + " - currentSelectedDomain:" + currentSelectedDomain);

        View rootView = inflater.inflate(R.layout.gamification_gamedetail, container, false);
        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        Bundle extras = getArguments();
        // Without arguments the game field keeps whatever it held before, and the header lines
        // below read its fields, so the arguments must carry the game JSON.
        if (extras != null) {
            String jsonGamificationGameDetail = extras.getString("jsonGamificationGameDetail");
            // The string under "jsonGamificationGameDetail" must be a serialized GameItem. Gson
            // fills the model fields by name.
            gamificationGameDetail = gson.fromJson(jsonGamificationGameDetail, ModelGamificationGames.GameItem.class);
        }
        //IMAGEVIEW
        BezelImageView iv_pictureGame = (BezelImageView) rootView.findViewById(R.id.iv_pictureGame);
        // ImageLoader loads the game icon into the bezel view asynchronously, using the shared
        // circle display options.
        ImageLoader.getInstance().displayImage(gamificationGameDetail.IconName, iv_pictureGame, MyApplication.getDisplayImageOptionsWithCircle());

        //BACKGROUND COLOR
        RelativeLayout rl_containerGameDetail = (RelativeLayout) rootView.findViewById(R.id.rl_containerGameDetail);
        // Color.parseColor accepts forms such as "#3366CC" or "#FF3366CC" and throws
        // IllegalArgumentException on text it cannot parse.
        rl_containerGameDetail.setBackgroundColor(Color.parseColor(gamificationGameDetail.ColorHex));

        //NAME
        TextView tv_headerGame = (TextView) rootView.findViewById(R.id.tv_headerGame);
        tv_headerGame.setText(gamificationGameDetail.Name);

        //GAMEMASTER NAME
        TextView tv_headerGame_Master = (TextView) rootView.findViewById(R.id.tv_headerGameMaster);
        // Produces "<game master label>: <master name>". Master must not be null, because its Name
        // is read directly.
        tv_headerGame_Master.setText(String.format("%s: %s", getString(R.string.gamification_gamemaster), gamificationGameDetail.Master.Name));

        //STATUS
        TextView tv_headerGameStatus = (TextView) rootView.findViewById(R.id.tv_headerGameStatus);
        // A Status value outside 0 to 2 matches no case, so the status text stays as the layout
        // defines it.
        switch (gamificationGameDetail.Status) {
            case 0://ongoing
                tv_headerGameStatus.setText(String.format("%s: %s", getString(R.string.gamification_games_status), getString(R.string.gamification_games_ongoing)));
                break;
            case 1://upcoming
                tv_headerGameStatus.setText(String.format("%s: %s", getString(R.string.gamification_games_status), getString(R.string.gamification_games_upcoming)));
                break;
            case 2://completed
                tv_headerGameStatus.setText(String.format("%s: %s", getString(R.string.gamification_games_status), getString(R.string.gamification_games_completed)));
                break;
        }

        //DATE
        String DateStart = RelDate.DateViewer(activity, new DateTime(gamificationGameDetail.StartDate), false, true, false, false);
        String DateEnd = RelDate.DateViewer(activity, new DateTime(gamificationGameDetail.EndDate), false, true, false, false);
        //StartDate
        TextView tv_headerGameStart = (TextView) rootView.findViewById(R.id.tv_headerGameStart);
        tv_headerGameStart.setText(String.format("%s: %s", getString(R.string.gamification_games_startdate), DateStart));

        //EndDate
        TextView tv_headerGameEnd = (TextView) rootView.findViewById(R.id.tv_headerGameEnd);
        tv_headerGameEnd.setText(String.format("%s: %s", getString(R.string.gamification_games_enddate), DateEnd));

        empty_view = (TextView) rootView.findViewById(R.id.empty_view);
        //RECYCLERVIEW
        mRecyclerView = (RecyclerView) rootView.findViewById(android.R.id.list);
        // Turns off nested scrolling for the list, so it does not take part in nested scrolling
        // with a scrolling parent.
        mRecyclerView.setNestedScrollingEnabled(false);
        // onDraw is overridden with an empty body, so this decoration paints no divider lines.
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1) {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            }
        });
        // Tells RecyclerView that its own size may change when the adapter content changes.
        mRecyclerView.setHasFixedSize(false);
        //Set an item animator
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        //Set the Layout Manager
        int orientation = this.getResources().getConfiguration().orientation;
        // Portrait gives a single column. Landscape gives a vertical two-column grid, so three
        // participants fill two rows: two side by side, then one.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            mLinearLayoutManager = new LinearLayoutManager(activity);
        }else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mLinearLayoutManager = new GridLayoutManager(activity, 2, GridLayoutManager.VERTICAL, false);
        }
        // The manager must be set before data arrives so the RecyclerView can lay out the rows.
        mRecyclerView.setLayoutManager(mLinearLayoutManager);

        // -Set the data if we don't have any, set views
        if (gamificationGameDetail == null) {
            empty_view.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        } else {
            empty_view.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }

        //Setup Adapter
        adapterRecyclerView = new ArrayAdapterExtension(new ArrayList());
        mRecyclerView.setAdapter(adapterRecyclerView);

        //Set Data
        if (gamificationGameDetail.ParticipantInfos.size() > 1 && gamificationGameDetail.Status == 0){
            gamificationGameDetail.ParticipantInfos.remove(0);
        }
        // Hands the participants to the base adapter, which holds the list behind getList and
        // mDataList.
        adapterRecyclerView.addAll(gamificationGameDetail.ParticipantInfos);

        return rootView;
    }


    ///ActionBar
    @Override
    public boolean onOptionsItemSelected (final MenuItem item){
        // Handle item selection
        Log.d("TEAMGRAM", "fGamificationGameDetail onOptionsItemSelected onRefresh fired. item.getItemId():" +  item.getItemId());

        FragmentTransaction ft;
        Fragment fragment;
        Bundle extras;
        switch (item.getItemId()) {

            // Opens the badges screen under the fragment tag "badges".
            case R.id.itemGamificationBadges:
                fragment = new fGamificationBadges();
                extras = new Bundle();
                extras.putString("selectedDomainOfId", config.SelectedDomain());
                fragment.setArguments(extras);

                ft = getActivity().getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.content_frame, fragment, "badges");
                ft.addToBackStack(null);
                ft.commitAllowingStateLoss();
                break;

            // Opens the games list under the fragment tag "games".
            case R.id.itemGamificationGames:
                fragment = new fGamificationGames();
                extras = new Bundle();
                extras.putString("selectedDomainOfId", config.SelectedDomain());
                fragment.setArguments(extras);

                ft = getActivity().getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.content_frame, fragment, "games");
                ft.addToBackStack(null);
                ft.commitAllowingStateLoss();
                break;
        }


        return super.onOptionsItemSelected(item);
    }



    /**
     * Here you can get a reference to the action bar icons in order to do things with them
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        Log.d("TEAMGRAM", "fGamificationGameDetail onPrepareOptionsMenu fired");
        super.onPrepareOptionsMenu(menu);
        //HIDE
        final MenuItem itemSearch = menu.findItem(R.id.search);
        if (itemSearch != null) {
            itemSearch.setVisible(false);
        }
        //SHOW
        final MenuItem itemGamificationGames = menu.findItem(R.id.itemGamificationGames);
        if (itemGamificationGames != null) {
            itemGamificationGames.setVisible(true);
        }
        //SHOW
        final MenuItem itemGamificationBadges = menu.findItem(R.id.itemGamificationBadges);
        if (itemGamificationBadges != null) {
            itemGamificationBadges.setVisible(true);
        }

    }

    /**
     * Rotates the arrow from 0 to 180 degrees about its centre. The pivot is given in pixels from
     * half the measured size, so a 48 by 48 view pivots at 24, 24. The view must be measured
     * first, or the pivot falls at 0, 0. fillAfter keeps the turned state after 400 ms, until
     * collapseAnimation turns it back.
     */
    private static void expandAnimation(ImageView iv) {
        int mWidth = iv.getMeasuredWidth() / 2;
        int mHeight = iv.getMeasuredHeight() / 2;

        RotateAnimation anim = new RotateAnimation(0f, 180f, mWidth, mHeight);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(0);
        anim.setFillAfter(true);
        anim.setDuration(400);

        iv.startAnimation(anim);
    }

    /**
     * Mirror of expandAnimation: it rotates from 180 back to 0 degrees with the same centre pivot,
     * linear timing and 400 ms duration, and keeps the end state.
     */
    private static void collapseAnimation(ImageView iv) {
        int mWidth = iv.getMeasuredWidth() / 2;
        int mHeight = iv.getMeasuredHeight() / 2;
        RotateAnimation anim = new RotateAnimation(180f, 0f, mWidth, mHeight);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(0);
        anim.setFillAfter(true);
        anim.setDuration(400);

        iv.startAnimation(anim);

    }

    /**
     * Adapter for the participants of the game
     */
    public final  class ArrayAdapterExtension extends RecyclerListAdapter {
        /**
         * Row type for a participant, created with the gamification_gamedetail_row layout.
         */
        private static final int TYPE_ITEM = 0;
        /**
         * Footer type with a progress bar. onCreateViewHolder handles it, but getItemViewType here
         * never returns it.
         */
        private static final int TYPE_FOOTER = 1;
        /**
         * Placeholder type backed by an empty View. It is also used as the sentinel that makes
         * getItemId return -1.
         */
        private static final int TYPE_NONE = -1;

        /**
         * A null list and the slot at position == size both map to TYPE_NONE. An empty list maps
         * to 111, which onCreateViewHolder turns into an EmptyViewHolder. Every other position is
         * a participant row. For example, with three participants, positions 0 to 2 are ITEM and
         * position 3 would be NONE.
         */
        @Override
        public int getItemViewType(int position) {
            if (getList() == null) {
                return TYPE_NONE;
            } else if (getList().size() == 0) {
                return 111;
            } else if (position == getList().size()) {
                return TYPE_NONE;
            }
            return TYPE_ITEM;
        }

        /**
         * The list is passed to RecyclerListAdapter, which holds it behind getList and mDataList.
         */
        public ArrayAdapterExtension(List mList) {
            super(mList);
        }

        /**
         * Caches the row's child views once per holder. It has five fixed rule label and value
         * pairs, so a row can show at most five point entries.
         */
        class ItemViewHolder extends RecyclerView.ViewHolder {

            ImageView expandable_view_right_icon;
            RelativeLayout rl_gamer;
            RelativeLayout rl_gamerPoints;
            TextView tv_gamer1_order;
            TextView tv_gamer1_name;
            TextView tv_gamer1_point;
            BezelImageView iv_pictureGamer1;
            TextView tv_rule1;
            TextView tv_rule1Val;
            TextView tv_rule2;
            TextView tv_rule2Val;
            TextView tv_rule3;
            TextView tv_rule3Val;
            TextView tv_rule4;
            TextView tv_rule4Val;
            TextView tv_rule5;
            TextView tv_rule5Val;


            /**
             * Each findViewById result must exist in gamification_gamedetail_row. The bind code
             * calls methods on all of these views except rl_gamer and rl_gamerPoints, whose uses
             * happen only inside a null check or a click listener.
             */
            public ItemViewHolder(final View view) {
                super(view);

                // Find the child views
                expandable_view_right_icon = (ImageView) view.findViewById(R.id.expandable_view_right_icon);
                rl_gamer = (RelativeLayout) view.findViewById(R.id.rl_gamer);
                rl_gamerPoints = (RelativeLayout) view.findViewById(R.id.rl_gamerPoints);
                tv_gamer1_order = (TextView) view.findViewById(R.id.tv_gamer1_order);
                tv_gamer1_name = (TextView) view.findViewById(R.id.tv_gamer1_name);
                tv_gamer1_point = (TextView) view.findViewById(R.id.tv_gamer1_point);
                iv_pictureGamer1 = (BezelImageView) view.findViewById(R.id.iv_pictureGamer1);
                tv_rule1 = (TextView) view.findViewById(R.id.tv_rule1);
                tv_rule1Val = (TextView) view.findViewById(R.id.tv_rule1Val);
                tv_rule2 = (TextView) view.findViewById(R.id.tv_rule2);
                tv_rule2Val = (TextView) view.findViewById(R.id.tv_rule2Val);
                tv_rule3 = (TextView) view.findViewById(R.id.tv_rule3);
                tv_rule3Val = (TextView) view.findViewById(R.id.tv_rule3Val);
                tv_rule4 = (TextView) view.findViewById(R.id.tv_rule4);
                tv_rule4Val = (TextView) view.findViewById(R.id.tv_rule4Val);
                tv_rule5 = (TextView) view.findViewById(R.id.tv_rule5);
                tv_rule5Val = (TextView) view.findViewById(R.id.tv_rule5Val);

            }

        }


        /**
         * Returns the participant's Order as the id for participant rows. Footer, placeholder,
         * empty-list and null-entry cases return -1, which is the same value as
         * RecyclerView.NO_ID. With an empty list the type is 111, so the size guard inside is what
         * returns -1.
         */
        @Override
        public long getItemId(int position) {
            // only item rows have an id

            if (getItemViewType(position) != TYPE_FOOTER && getItemViewType(position) != TYPE_NONE) {
                if (mDataList == null || mDataList.size() <= 0) {
                    return -1;
                } else {
                    // The list is raw, so each entry is cast to ParticipantInfo. An entry of any
                    // other type throws ClassCastException.
                    ModelGamificationGames.ParticipantInfo dataItem = (ModelGamificationGames.ParticipantInfo) mDataList.get(position);
                    if (dataItem != null) {
                        return dataItem.Order;
                    } else {
                        return -1;
                    }
                }
            }
            return -1;
        }

        /**
         * Maps each view type to its holder, and returns null for any type not listed. Item and
         * footer rows are inflated without a parent, which drops the root's layout params, so full
         * width and wrap-content height are set explicitly after inflation.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;

            if (viewType == TYPE_ITEM) {//ITEM

                LayoutInflater li = LayoutInflater.from(parent.getContext());
                View viewItem = li.inflate(R.layout.gamification_gamedetail_row, null);
                viewItem.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                viewHolder = new ItemViewHolder(viewItem);

            } else if (viewType == TYPE_FOOTER) {//FOOTER

                LayoutInflater li = LayoutInflater.from(parent.getContext());
                View viewIetm = li.inflate(R.layout.recyclerview_footer, null);
                viewIetm.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                viewHolder = new FooterViewHolder(viewIetm);

            } else if (viewType == TYPE_NONE) {//NONE

                // NONE and EMPTY both use a bare View with no content, so they take up no visible
                // room.
                View viewIetm = new View(activity);
                viewHolder = new NoneViewHolder(viewIetm);

            } else if (viewType == 111) {//EMPTY

                View viewIetm = new View(activity);
                viewHolder = new EmptyViewHolder(viewIetm);

            }
            return viewHolder;
        }

        /**
         * The base class's creation hook is routed to onCreateViewHolder, so both paths share one
         * type-to-holder mapping.
         */
        @Override
        protected RecyclerView.ViewHolder createNormalViewHolder(ViewGroup parent, int viewType) {
            return onCreateViewHolder(parent, viewType);
        }

        /**
         * The base class's bind hook is routed to onBindViewHolder, so both paths fill rows the
         * same way.
         */
        @Override
        protected void bindNormalViewHolder(RecyclerView.ViewHolder holder, int position) {
            onBindViewHolder(holder, position);
        }

        /**
         * Each bind first shows the list and hides the empty label. Only binding an
         * EmptyViewHolder reverses this, so the list stays visible whenever any participant row
         * binds.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            mRecyclerView.setVisibility(View.VISIBLE);
            empty_view.setVisibility(View.GONE);

            //ITEM
            if (holder instanceof ItemViewHolder) {
                // Reads the entry straight from the adapter list by position, cast from the raw
                // list.
                final ModelGamificationGames.ParticipantInfo participantInfoItem = (ModelGamificationGames.ParticipantInfo) getList().get(position);

                //ROW
                final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;

                // The expand or collapse listener is attached only when the participant has
                // points; rows with zero points get no listener here.
                if (participantInfoItem.TotalPoints > 0){
                    itemViewHolder.rl_gamer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //Animation
                            if (itemViewHolder.rl_gamerPoints != null && itemViewHolder.rl_gamerPoints.getVisibility() == View.GONE) {
                                expandAnimation(itemViewHolder.expandable_view_right_icon);
                            } else {
                                collapseAnimation(itemViewHolder.expandable_view_right_icon);
                            }

                            // Flips the points panel between GONE and VISIBLE. If the panel is
                            // null, or in any other state, nothing changes.
                            if (itemViewHolder.rl_gamerPoints != null && itemViewHolder.rl_gamerPoints.getVisibility() == View.GONE) {
                                itemViewHolder.rl_gamerPoints.setVisibility(View.VISIBLE);
                            }else if (itemViewHolder.rl_gamerPoints != null && itemViewHolder.rl_gamerPoints.getVisibility() == View.VISIBLE){
                                itemViewHolder.rl_gamerPoints.setVisibility(View.GONE);
                            }
                        }
                    });
                }


                //<!--ORDER-->
                if (gamificationGameDetail.Status == 0 || gamificationGameDetail.Status == 2){//ONGOING or COMPLETED
                    // Shows the rank with a trailing dot; for example, Order 3 shows as "3.".
                    itemViewHolder.tv_gamer1_order.setVisibility(View.VISIBLE);
                    itemViewHolder.tv_gamer1_order.setText(String.format("%s.",String.valueOf(participantInfoItem.Order)));
                }else {
                    itemViewHolder.tv_gamer1_order.setVisibility(View.GONE);
                }

                //<!--PICTURE-->
                ImageLoader.getInstance().displayImage(participantInfoItem.Participant.ProfilePictureFileKey, itemViewHolder.iv_pictureGamer1, MyApplication.getDisplayImageOptionsWithCircle());

                //<!--NAME-->
                itemViewHolder.tv_gamer1_name.setText(participantInfoItem.Participant.Name);

                //<!--POINT-->
                if (participantInfoItem.TotalPoints == 0){
                    // With zero points, both the total and the expand arrow are hidden, which
                    // matches the missing click listener.
                    itemViewHolder.tv_gamer1_point.setVisibility(View.GONE);
                    itemViewHolder.expandable_view_right_icon.setVisibility(View.GONE);
                }else {
                    itemViewHolder.expandable_view_right_icon.setVisibility(View.VISIBLE);
                    itemViewHolder.tv_gamer1_point.setVisibility(View.VISIBLE);
                    // Shows the total followed by the points label; for example, 12 points shows
                    // as "12 <points label>".
                    itemViewHolder.tv_gamer1_point.setText(String.format("%s %s",String.valueOf(participantInfoItem.TotalPoints),getString(R.string.gamification_games_point)));
                }


                //POINTS
                List<ModelGamificationGames.Point> points = participantInfoItem.Points;
                // show one rule row per point entry
                switch (points.size()) {
                    case 0:
                        itemViewHolder.tv_rule1.setVisibility(View.GONE);
                        itemViewHolder.tv_rule1Val.setVisibility(View.GONE);
                        itemViewHolder.tv_rule2.setVisibility(View.GONE);
                        itemViewHolder.tv_rule2Val.setVisibility(View.GONE);
                        itemViewHolder.tv_rule3.setVisibility(View.GONE);
                        itemViewHolder.tv_rule3Val.setVisibility(View.GONE);
                        itemViewHolder.tv_rule4.setVisibility(View.GONE);
                        itemViewHolder.tv_rule4Val.setVisibility(View.GONE);
                        itemViewHolder.tv_rule5.setVisibility(View.GONE);
                        itemViewHolder.tv_rule5Val.setVisibility(View.GONE);
                        break;
                    case 1:
                        itemViewHolder.tv_rule1.setVisibility(View.VISIBLE);
                        itemViewHolder.tv_rule1Val.setVisibility(View.VISIBLE);
                        itemViewHolder.tv_rule2.setVisibility(View.GONE);
                        itemViewHolder.tv_rule2Val.setVisibility(View.GONE);
                        itemViewHolder.tv_rule3.setVisibility(View.GONE);
                        itemViewHolder.tv_rule3Val.setVisibility(View.GONE);
                        itemViewHolder.tv_rule4.setVisibility(View.GONE);
                        itemViewHolder.tv_rule4Val.setVisibility(View.GONE);
                        itemViewHolder.tv_rule5.setVisibility(View.GONE);
                        itemViewHolder.tv_rule5Val.setVisibility(View.GONE);
                        break;
                    case 2:
                        itemViewHolder.tv_rule1.setVisibility(View.VISIBLE);
                        itemViewHolder.tv_rule1Val.setVisibility(View.VISIBLE);
                        itemViewHolder.tv_rule2.setVisibility(View.VISIBLE);
                        itemViewHolder.tv_rule2Val.setVisibility(View.VISIBLE);
                        itemViewHolder.tv_rule3.setVisibility(View.GONE);
                        itemViewHolder.tv_rule3Val.setVisibility(View.GONE);
                        itemViewHolder.tv_rule4.setVisibility(View.GONE);
                        itemViewHolder.tv_rule4Val.setVisibility(View.GONE);
                        itemViewHolder.tv_rule5.setVisibility(View.GONE);
                        itemViewHolder.tv_rule5Val.setVisibility(View.GONE);
                        break;
                    case 3:
                        itemViewHolder.tv_rule1.setVisibility(View.VISIBLE);
                        itemViewHolder.tv_rule1Val.setVisibility(View.VISIBLE);
                        itemViewHolder.tv_rule2.setVisibility(View.VISIBLE);
                        itemViewHolder.tv_rule2Val.setVisibility(View.VISIBLE);
                        itemViewHolder.tv_rule3.setVisibility(View.VISIBLE);
                        itemViewHolder.tv_rule3Val.setVisibility(View.VISIBLE);
                        itemViewHolder.tv_rule4.setVisibility(View.GONE);
                        itemViewHolder.tv_rule4Val.setVisibility(View.GONE);
                        itemViewHolder.tv_rule5.setVisibility(View.GONE);
                        itemViewHolder.tv_rule5Val.setVisibility(View.GONE);
                        break;
                    case 4:
                        itemViewHolder.tv_rule1.setVisibility(View.VISIBLE);
                        itemViewHolder.tv_rule1Val.setVisibility(View.VISIBLE);
                        itemViewHolder.tv_rule2.setVisibility(View.VISIBLE);
                        itemViewHolder.tv_rule2Val.setVisibility(View.VISIBLE);
                        itemViewHolder.tv_rule3.setVisibility(View.VISIBLE);
                        itemViewHolder.tv_rule3Val.setVisibility(View.VISIBLE);
                        itemViewHolder.tv_rule4.setVisibility(View.VISIBLE);
                        itemViewHolder.tv_rule4Val.setVisibility(View.VISIBLE);
                        itemViewHolder.tv_rule5.setVisibility(View.GONE);
                        itemViewHolder.tv_rule5Val.setVisibility(View.GONE);
                        break;
                    case 5:
                        itemViewHolder.tv_rule1.setVisibility(View.VISIBLE);
                        itemViewHolder.tv_rule1Val.setVisibility(View.VISIBLE);
                        itemViewHolder.tv_rule2.setVisibility(View.VISIBLE);
                        itemViewHolder.tv_rule2Val.setVisibility(View.VISIBLE);
                        itemViewHolder.tv_rule3.setVisibility(View.VISIBLE);
                        itemViewHolder.tv_rule3Val.setVisibility(View.VISIBLE);
                        itemViewHolder.tv_rule4.setVisibility(View.VISIBLE);
                        itemViewHolder.tv_rule4Val.setVisibility(View.VISIBLE);
                        itemViewHolder.tv_rule5.setVisibility(View.VISIBLE);
                        itemViewHolder.tv_rule5Val.setVisibility(View.VISIBLE);
                        break;
                }
                // Fills the label and value for each index that has a case. For example, with
                // points [A: 5, B: 2], rule1 shows "A" and "5 <points label>", and rule2 shows "B"
                // and "2 <points label>". Indices of 5 and above match no case, so they write
                // nothing.
                for (int i = 0; i < points.size(); i++) {
                    ModelGamificationGames.Point point = points.get(i);
                    switch (i) {
                        case 0:
                            itemViewHolder.tv_rule1.setText(point.RuleName);
                            itemViewHolder.tv_rule1Val.setText(String.valueOf(point.Total) + " " + getString(R.string.gamification_games_point));
                            break;
                        case 1:
                            itemViewHolder.tv_rule2.setText(point.RuleName);
                            itemViewHolder.tv_rule2Val.setText(String.valueOf(point.Total) + " " + getString(R.string.gamification_games_point));
                            break;
                        case 2:
                            itemViewHolder.tv_rule3.setText(point.RuleName);
                            itemViewHolder.tv_rule3Val.setText(String.valueOf(point.Total) + " " + getString(R.string.gamification_games_point));
                            break;
                        case 3:
                            itemViewHolder.tv_rule4.setText(point.RuleName);
                            itemViewHolder.tv_rule4Val.setText(String.valueOf(point.Total) + " " + getString(R.string.gamification_games_point));
                            break;
                        case 4:
                            itemViewHolder.tv_rule5.setText(point.RuleName);
                            itemViewHolder.tv_rule5Val.setText(String.valueOf(point.Total) + " " + getString(R.string.gamification_games_point));
                            break;
                    }
                }

            //NONE: nothing to bind
            } else if (holder instanceof NoneViewHolder) {

            //EMPTY
            } else if (holder instanceof EmptyViewHolder) {
                // This holder is created only when the list is empty. It undoes the visibility set
                // at the top of this method, so the empty label replaces the list.
                Log.d("TEAMGRAM", "fGamificationGameDetail - ArrayAdapterExtension - EmptyViewHolder - show emptyview, hide recyclerview");
                mRecyclerView.setVisibility(View.GONE);
                empty_view.setVisibility(View.VISIBLE);

            //FOOTER
            } else if (holder instanceof FooterViewHolder) {
                // Starts an indeterminate progress spinner in the footer row.
                final FooterViewHolder footerHolder = (FooterViewHolder) holder;
                footerHolder.progressBar.setIndeterminate(true);
                footerHolder.progressBar.show();
            }
        }

        /**
         * Holder for the footer progressbar
         */
        class FooterViewHolder extends RecyclerView.ViewHolder {

            /**
             * Found by R.id.progressbar in recyclerview_footer. The bind method calls it directly,
             * so that layout must contain the id.
             */
            public ContentLoadingProgressBar progressBar;

            public FooterViewHolder(final View view) {
                super(view);

                // Find the child views
                progressBar = (ContentLoadingProgressBar) view.findViewById(R.id.progressbar);

            }

        }

        /**
         * Holder if no items in viewholder
         */
        class EmptyViewHolder extends RecyclerView.ViewHolder {
            /**
             * Wraps the bare View created for the empty-list type. It has no child views, and
             * binding it switches the fragment to its empty state.
             */
            public EmptyViewHolder (final View view) {
                super(view);

            }


        }

        /**
         * Wraps the bare View created for TYPE_NONE. Binding it does nothing, so the slot stays
         * blank.
         */
        class NoneViewHolder extends RecyclerView.ViewHolder {
            public NoneViewHolder (final View view) {
                super(view);

            }


        }

    }

}
