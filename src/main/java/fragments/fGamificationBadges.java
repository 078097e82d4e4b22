/*
 * Shows the user's gamification badges in a two-column grid, switching between active and earned
 * badges with two radio buttons. onCreateView builds the views and starts a TaskGamificationBadges
 * run, which reports back through asyncListenerGamificationBadges. The listener stores the result
 * in badges and fills the adapter from the list matching selectedSegmentId. The segment buttons
 * then refill the adapter from that stored result without a new request. Pull-to-refresh starts a
 * new task, and onDetach cancels the latest one. ArrayAdapterExtension picks a view type per
 * position and binds badge rows differently for each segment.
 */
package fragments;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Canvas;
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
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import asynctasks.TaskGamificationBadges;

import com.syvivik.DividerItemDecoration;
import com.syvivik.MyApplication;
import com.syvivik.R;
import com.syvivik.RecyclerListAdapter;
import com.google.android.gms.analytics.HitBuilders;
import com.nostra13.universalimageloader.core.ImageLoader;

import helpers.Config;

import java.util.List;

import models.ModelGamificationBadges;

public class fGamificationBadges extends BaseFragment {

	/**
	 * Created anew in each onAttach. It is handed to every task RunTask starts, so results always
	 * land in this fragment's current fields.
	 */
	public TaskGamificationBadges.AsyncListenerGamificationBadges asyncListenerGamificationBadges;

	private ArrayAdapterExtension adapterRecyclerView;
	private RecyclerView mRecyclerView;
	private SwipeRefreshLayout mSwipeRefreshWidget;

	private LinearLayoutManager mLinearLayoutManager;

	/**
	 * Only the most recent task started by RunTask; onDetach cancels just this one.
	 */
	private TaskGamificationBadges factory;
	private Activity activity;
	private View view;

	private RadioButton segmented_button1, segmented_button2;
	private TextView empty_view;

	/**
	 * Last result from the task. The segment buttons reuse it, so switching tabs never triggers a
	 * new request.
	 */
	private ModelGamificationBadges badges;

	private String selectedDomainOfId;
	private int selectedSegmentId = 0; // 0: active badges, 1: earned badges

	public static fGamificationBadges newInstance() {
		fGamificationBadges f = new fGamificationBadges();
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d("TEAMGRAM", "fGamificationBadges onCreate fired");
		super.onCreate(savedInstanceState);

		// The fragment instance survives configuration changes, so badges and selectedSegmentId
		// keep their values while onCreateView rebuilds the views.
		setRetainInstance(true);
		setHasOptionsMenu(true);
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.d("TEAMGRAM", "fGamificationBadges onStart fired");
	}

	@Override
	public void onResume() {
		Log.d("TEAMGRAM", "fGamificationBadges onResume fired");
		super.onResume();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.d("TEAMGRAM", "fGamificationBadges onActivityCreated fired");
		super.onActivityCreated(savedInstanceState);
		// Relies on activity already set in onAttach, which runs before this callback.
		this.activity.setTitle(R.string.nav_gamification);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		Log.d("TEAMGRAM", "fGamificationBadges onSaveInstanceState fired");
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onAttach(Activity activity) {
		Log.d("TEAMGRAM", "fGamificationBadges onAttach fired");
		super.onAttach(activity);
		this.activity = activity;

		// Runs when the task finishes. It turns off the spinner, stores the result, sets
		// visibility and refills the adapter for whichever segment is currently selected.
		asyncListenerGamificationBadges = new TaskGamificationBadges.AsyncListenerGamificationBadges() {

			@Override
			public void onComplete(Boolean _result, ModelGamificationBadges _badges) {
				Log.d("TEAMGRAM", "fGamificationBadges asyncListenerGamificationBadges onComplete - _result:" + _result);
				// Asks the activity to rebuild its menu, which calls onPrepareOptionsMenu again.
				activity.invalidateOptionsMenu();
				badges = _badges;
				mSwipeRefreshWidget.setRefreshing(false);

				// With _result false the lists are never read, so a null _badges passes through
				// here without being dereferenced.
				prepareRecyclerviewState(_result, badges);

				if (fGamificationBadges.this.selectedSegmentId == 0) {

					segmented_button1.setChecked(true);

					// Clears first so a failed or empty result leaves no rows from an earlier
					// load.
					fGamificationBadges.this.adapterRecyclerView.clear();
					if (_result && badges.ActiveList != null && badges.ActiveList.size() > 0) {

						fGamificationBadges.this.adapterRecyclerView.addAll(badges.ActiveList);

					}

				} else {

					segmented_button2.setChecked(true);

					fGamificationBadges.this.adapterRecyclerView.clear();
					if (_result && badges.EarnedList != null && badges.EarnedList.size() > 0) {

						fGamificationBadges.this.adapterRecyclerView.addAll(badges.EarnedList);
					}

				}

			}
		};
	}

	/**
	 * Shows the recycler and hides empty_view when the result succeeded and the current segment's
	 * list is null or non-empty. Otherwise it does the reverse. For example, _result true with
	 * ActiveList of size 0 and segment 0 shows empty_view.
	 */
	private void prepareRecyclerviewState(boolean _result, ModelGamificationBadges badges) {

		if (selectedSegmentId == 0) {

			if (_result && (badges.ActiveList == null || badges.ActiveList.size() != 0)) {

				empty_view.setVisibility(View.GONE);
				mRecyclerView.setVisibility(View.VISIBLE);

			} else {

				empty_view.setVisibility(View.VISIBLE);
				mRecyclerView.setVisibility(View.GONE);

			}

		} else {

			if (_result && (badges.EarnedList == null || badges.EarnedList.size() != 0)) {

				empty_view.setVisibility(View.GONE);
				mRecyclerView.setVisibility(View.VISIBLE);

			} else {

				empty_view.setVisibility(View.VISIBLE);
				mRecyclerView.setVisibility(View.GONE);

			}

		}

	}

	public void onDetach() {
		Log.d("TEAMGRAM", "fGamificationBadges onDetach fired");
		super.onDetach();

		if (factory != null) {

			Log.d("TEAMGRAM", "fGamificationBadges onDetach - task cancel initiated.");
			// Cancels with interruption allowed, so a task still running after detach is stopped
			// before it reports back.
			factory.cancel(true);
		}
	}

	public void onPause() {
		Log.d("TEAMGRAM", "fGamificationBadges onPause fired");
		super.onPause();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);

		// Sets config and currentSelectedDomain here, before RunTask reads currentSelectedDomain
		// for the analytics event.
		config = new Config(prefs);
		currentSelectedDomain = config.SelectedDomain();

		Log.d("TEAMGRAM", "fGamificationBadges onCreateView fired - savedInstanceState:" + savedInstanceState + " - currentSelectedDomain:" + currentSelectedDomain);

		view = inflater.inflate(R.layout.gamification_badges, container, false);
		segmented_button1 = (RadioButton) view.findViewById(R.id.segmented_button1);
		segmented_button2 = (RadioButton) view.findViewById(R.id.segmented_button2);

		// Switches to active badges. If no result has arrived yet, it only records the choice, and
		// onComplete later shows that segment.
		segmented_button1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				mSwipeRefreshWidget.setRefreshing(false);
				if (badges == null) {
					selectedSegmentId = 0;
					return;
				}
				// This call still sees the old selectedSegmentId. The call at the end, made after
				// the switch, is the one that settles visibility.
				prepareRecyclerviewState(true, badges);
				selectedSegmentId = 0;

				adapterRecyclerView.clear();

				// badges is null until the first task result; the check above returns before this.
				if (badges.ActiveList != null && badges.ActiveList.size() > 0) {

					adapterRecyclerView.addAll(badges.ActiveList);
				}

				Log.d("TEAMGRAM", "fGamificationBadges onCreateView - segmented_button1.setOnClickListener- badges.ActiveList.size(): " + (badges.ActiveList != null ? badges.ActiveList.size() : 0));

				// Decides visibility from the newly selected ActiveList. For example, an empty
				// list shows empty_view.
				prepareRecyclerviewState(true, badges);

			}
		});

		segmented_button2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				mSwipeRefreshWidget.setRefreshing(false);
				if (badges == null) {
					selectedSegmentId = 1;
					return;
				}

				prepareRecyclerviewState(true, badges);
				// The segment is switched before the adapter is refilled. onBindViewHolder reads
				// selectedSegmentId to lay out each row.
				selectedSegmentId = 1;

				adapterRecyclerView.clear();

				if (badges.EarnedList != null && badges.EarnedList.size() > 0) {

					adapterRecyclerView.addAll(badges.EarnedList);
				}

				prepareRecyclerviewState(true, badges);

			}
		});

		empty_view = (TextView) view.findViewById(R.id.empty_view);

		mSwipeRefreshWidget = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_widget);
		mSwipeRefreshWidget.setColorSchemeResources(R.color.color1, R.color.color2, R.color.color3, R.color.color4);
		// Each pull starts a fresh task. The listener turns the spinner off when it completes.
		mSwipeRefreshWidget.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {

				Log.d("TEAMGRAM", "fGamificationBadges onCreateView mSwipeRefreshWidget.setOnRefreshListener");
				RunTask();

			}
		});

		mRecyclerView = (RecyclerView) view.findViewById(android.R.id.list);

		// onDraw is replaced with an empty body, so the decoration paints no divider lines.
		mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1) {
			@Override
			public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
				// DO NOTHING
			}
		});

		mRecyclerView.setHasFixedSize(false);
		mRecyclerView.setItemAnimator(new DefaultItemAnimator());

		// Starts with a null list. getItemViewType reports TYPE_NONE until the task result has
		// filled the adapter.
		adapterRecyclerView = new ArrayAdapterExtension(null);
		mRecyclerView.setAdapter(adapterRecyclerView);

		// Both orientations get a vertical grid of 2 columns per row.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

			mLinearLayoutManager = new GridLayoutManager(activity, 2, LinearLayoutManager.VERTICAL, false);

		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

			mLinearLayoutManager = new GridLayoutManager(activity, 2, LinearLayoutManager.VERTICAL, false);
		}

		mRecyclerView.setLayoutManager(mLinearLayoutManager);

		// Turns the refresh spinner on 100 ms after the view is returned. onComplete turns it off.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mSwipeRefreshWidget.setRefreshing(true);
			}
		}, 100);

		// Every view creation loads fresh data, including recreation after a configuration change.
		RunTask();

		return view;
	}

	public boolean onOptionsItemSelected(MenuItem item) {

		Log.d("TEAMGRAM", "fGamificationBadges onOptionsItemSelected onRefresh fired. item.getItemId():" + item.getItemId());

		// Opens the games screen and passes the configured domain under "selectedDomainOfId".
		if (item.getItemId() == R.id.itemGamificationGames) {

			fGamificationGames fragment = new fGamificationGames();
			Bundle bundle = new Bundle();
			bundle.putString("selectedDomainOfId", config.SelectedDomain());

			fragment.setArguments(bundle);

			FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.content_frame, fragment, "games");
			ft.addToBackStack(null);
			// Adding to the back stack lets Back return here. Allowing state loss lets the commit
			// go through even after the activity has saved its state.
			ft.commitAllowingStateLoss();
		}

		// The super result is returned even when the games item was handled above.
		return super.onOptionsItemSelected(item);
	}

	public void onPrepareOptionsMenu(Menu menu) {

		super.onPrepareOptionsMenu(menu);
		Log.d("TEAMGRAM", "fGamificationBadges onPrepareOptionsMenu fired");

		// Each item is null-checked because the inflated menu may not contain it.
		MenuItem item_search = menu.findItem(R.id.search);
		if (item_search != null) {
			item_search.setVisible(false);
		}

		MenuItem item_games = menu.findItem(R.id.itemGamificationGames);
		if (item_games != null) {
			item_games.setVisible(true);
		}

	}

	/**
	 * Logs an analytics event, then starts a new task that gets the listener, activity, root view,
	 * recycler and adapter.
	 */
	private void RunTask() {

		Log.d("TEAMGRAM", "fGamificationBadges - RunTask fired");

		// Category is this class's simple name, action is the selected domain, and the label is
		// empty.
		MyApplication.getGaTracker().send(new HitBuilders.EventBuilder().setCategory(getClass().getSimpleName()).setAction(currentSelectedDomain).setLabel("").build());

		// Replaces factory with the new task, so an earlier task still running is no longer the
		// one onDetach cancels.
		factory = new TaskGamificationBadges(asyncListenerGamificationBadges, getActivity(), view, mRecyclerView, adapterRecyclerView);
		factory.execute();

		Log.d("TEAMGRAM", "fGamificationBadges - RunTask - exiting");

	}

	// RecyclerView ArrayAdapter
	///////////////////////////////////////////////////////////////////////////////////////

	public final class ArrayAdapterExtension extends RecyclerListAdapter<ModelGamificationBadges.BadgeItem> {

		/**
		 * TYPE_FOOTER is handled in creation and binding, but getItemViewType only returns
		 * TYPE_NONE, 111 or TYPE_ITEM.
		 */
		private static final int TYPE_ITEM = 0;
		private static final int TYPE_FOOTER = 1;
		private static final int TYPE_NONE = -1;

		public ArrayAdapterExtension(List<ModelGamificationBadges.BadgeItem> dataList) {
			super(dataList);
		}

		@Override
		public long getItemId(int position) {
			// Returns the badge Id only for real item positions with a non-empty list and a
			// non-null item. Every other case gets NO_ID.
			if (getItemViewType(position) != TYPE_FOOTER && getItemViewType(position) != TYPE_NONE) {

				if (mDataList != null && mDataList.size() > 0) {
					ModelGamificationBadges.BadgeItem item = mDataList.get(position);
					if (item != null)
						return item.Id;
				}
			}

			return RecyclerView.NO_ID;
		}

		@Override
		public int getItemViewType(int position) {
			// A null list, meaning before any data arrives, maps every position to TYPE_NONE.
			if (getList() == null) {
				return TYPE_NONE;
			}

			if (getList().size() == 0) {
				// An empty list maps to 111, which onCreateViewHolder turns into an
				// EmptyViewHolder.
				return 111;
			}

			// With 3 items, positions 0 to 2 are TYPE_ITEM and position 3 is TYPE_NONE.
			return position == getList().size() ? TYPE_NONE : TYPE_ITEM;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

			if (viewType == TYPE_ITEM) {

				// Inflated without a parent, then given layout params so the row fills its grid
				// cell's width and wraps its height.
				View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gamification_badge_item, null);
				view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

				return new ItemViewHolder(view);

			} else if (viewType == TYPE_FOOTER) {

				View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_footer, null);
				view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

				return new FooterViewHolder(view);

			} else if (viewType == TYPE_NONE) {

				// TYPE_NONE and 111 both get a bare View, so they take up no visible content.
				View view = new View(activity);
				return new NoneViewHolder(view);

			} else if (viewType == 111) {

				View view = new View(activity);
				return new EmptyViewHolder(view);

			}

			// Any view type other than the four handled above gets no holder.
			return null;
		}

		@Override
		protected RecyclerView.ViewHolder createNormalViewHolder(ViewGroup parent, int viewType) {
			// Routes the base class's creation hook to the same code RecyclerView calls directly.
			// bindNormalViewHolder below does the same for binding.
			return onCreateViewHolder(parent, viewType);
		}

		@Override
		protected void bindNormalViewHolder(RecyclerView.ViewHolder holder, int position) {
			onBindViewHolder(holder, position);
		}

		/**
		 * Caches the badge row's image and text views so binding doesn't look them up again.
		 */
		class ItemViewHolder extends RecyclerView.ViewHolder {

			ImageView iv_picture;
			TextView tv_badgename, tv_badgeinfofooter;
			TextView tv_goal_state;
			TextView tv_action;

			public ItemViewHolder(View itemView) {
				super(itemView);
				iv_picture = (ImageView) itemView.findViewById(R.id.iv_picture);
				tv_badgename = (TextView) itemView.findViewById(R.id.tv_badgename);
				tv_goal_state = (TextView) itemView.findViewById(R.id.tv_goal_state);
				tv_action = (TextView) itemView.findViewById(R.id.tv_action);
				tv_badgeinfofooter = (TextView) itemView.findViewById(R.id.tv_badgeinfofooter);
			}
		}

		class FooterViewHolder extends RecyclerView.ViewHolder {

			public ContentLoadingProgressBar progressBar;

			public FooterViewHolder(View itemView) {
				super(itemView);
				progressBar = (ContentLoadingProgressBar) itemView.findViewById(R.id.progressbar);
			}
		}

		class EmptyViewHolder extends RecyclerView.ViewHolder {

			public EmptyViewHolder(View itemView) {
				super(itemView);
			}
		}

		class NoneViewHolder extends RecyclerView.ViewHolder {

			public NoneViewHolder(View itemView) {
				super(itemView);
			}
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

			// Every bind first shows the list. Only the EmptyViewHolder branch below switches back
			// to empty_view.
			mRecyclerView.setVisibility(View.VISIBLE);
			empty_view.setVisibility(View.GONE);

			if (holder instanceof ItemViewHolder) {

				ModelGamificationBadges.BadgeItem item = getList().get(position);
				ItemViewHolder h = (ItemViewHolder) holder;

				// Active badges show progress and action plus the ending date. Earned badges hide
				// those and show the earned quantity instead.
				if (selectedSegmentId == 0) {

					h.tv_goal_state.setVisibility(View.VISIBLE);
					h.tv_action.setVisibility(View.VISIBLE);

					h.tv_badgeinfofooter.setText(item.EndingDate);

				} else {

					h.tv_goal_state.setVisibility(View.GONE);
					h.tv_action.setVisibility(View.GONE);

					h.tv_badgeinfofooter.setText(getString(R.string.gamification_badges_earned) + " " + item.EarnedQuantity);

				}

				ImageLoader imageLoader = ImageLoader.getInstance();
				// ImageLoader loads the icon from IconName into the ImageView using the app's
				// shared non-circular display options.
				imageLoader.displayImage(item.IconName, h.iv_picture, MyApplication.getDisplayImageOptionsWithoutCircle());

				h.tv_badgename.setText(item.Name);
				// Progress text: CompletedQuantity 3 and Quantity 5 give "3/5".
				h.tv_goal_state.setText(item.CompletedQuantity + "/" + item.Quantity);
				h.tv_action.setText(item.ModuleType + " " + item.ActionType);

			} else if (holder instanceof NoneViewHolder) {
				// nothing to bind
			} else if (holder instanceof EmptyViewHolder) {

				Log.d("TEAMGRAM", "fGamificationBadges - ArrayAdapterExtension - EmptyViewHolder - show emptyview, hide recyclerview");

				// Reached only when the list is empty, since that is when type 111 is produced.
				mRecyclerView.setVisibility(View.GONE);
				empty_view.setVisibility(View.VISIBLE);

			} else if (holder instanceof FooterViewHolder) {

				FooterViewHolder h = (FooterViewHolder) holder;

				// The progress bar spins indeterminately because no progress amount is tracked.
				h.progressBar.setIndeterminate(true);
				h.progressBar.show();
			}
		}

	}

}
