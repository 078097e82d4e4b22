/*
 * Shows a bottom-sheet dialog that lists the status-log entries of one entity, identified by a
 * type string and an integer id. The static show method puts both values into the fragment
 * arguments. setupDialog inflates the sheet, hooks a callback that dismisses when the sheet is
 * hidden, picks a one- or two-column layout by orientation, then starts a TaskStatusLog. The
 * task's listener hides the progress view and either reveals the empty view or fills a new adapter
 * with the results, and onDetach cancels any task that was started.
 */
package fragments;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import asynctasks.TaskStatusLog;

import com.syvivik.DividerItemDecoration;
import com.syvivik.MyApplication;
import com.syvivik.R;
import com.syvivik.RecyclerListAdapter;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import helpers.Config;

import java.util.ArrayList;
import java.util.List;

import models.ModelStatusLog;

public class fSalesStatusLog extends BottomSheetDialogFragment {
    /**
     * Typed as LinearLayoutManager so it can hold the GridLayoutManager used in landscape, since
     * that class extends it; it is assigned only for portrait or landscape orientation.
     */
    private LinearLayoutManager mLinearLayoutManager;
    private TextView empty_view;
    private RelativeLayout rl_progressbar;
    private RecyclerView mRecyclerView;
    /**
     * Kept so onDetach can reach the task that RunTask started.
     */
    private TaskStatusLog factory;
    private ArrayAdapterExtension adapterRecyclerView;

    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback =
            new BottomSheetBehavior.BottomSheetCallback() {

                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) {
                    // Only the hidden state matters: dragging the sheet fully away closes the
                    // dialog fragment, and every other state change is ignored.
                    if (newState == BottomSheetBehavior.STATE_HIDDEN)
                        dismiss();
                }

                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                }
            };

    /** Shows the status log of one "Order", "Proposal" or "Purchase". */
    public static void show(FragmentManager fragmentManager, String entityType, int id) {
        fSalesStatusLog statusLog = new fSalesStatusLog();
        Bundle args = new Bundle();
        // These keys must match the ones setupDialog reads back with getInt and getString.
        args.putInt("id", id);
        args.putString("entityType", entityType);
        statusLog.setArguments(args);
        statusLog.show(fragmentManager, "statusLog");
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);

        // The content must be set on the dialog before its parent is read below, because a freshly
        // inflated view with no parent returns null from getParent.
        View contentView = View.inflate(getContext(), R.layout.fragment_bottom_sheet_statuslog, null);
        dialog.setContentView(contentView);
        // The parent is the bottom-sheet container, and its CoordinatorLayout params carry the
        // behavior that receives the callback.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();

        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(mBottomSheetBehaviorCallback);
        }

        // Arguments are expected to come from show(); a fragment built any other way has no
        // arguments here, so b is null and the next line throws.
        Bundle b = getArguments();
        int id = b.getInt("id");
        String entityType = b.getString("entityType");
        Log.d("TEAMGRAM", "fSalesStatusLog - entityType:" + entityType + " - id:" + id);


        empty_view = contentView.findViewById(R.id.empty_view);
        rl_progressbar = contentView.findViewById(R.id.rl_progressbar);

        mRecyclerView = contentView.findViewById(android.R.id.list);
        mRecyclerView.setNestedScrollingEnabled(false);
        // Draws a vertical divider between rows, in both portrait and landscape layouts.
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));

        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // Portrait gives a single-column list; landscape gives a vertical grid of two columns.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            mLinearLayoutManager = new LinearLayoutManager(getActivity());
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mLinearLayoutManager = new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false);
        }
        mRecyclerView.setLayoutManager(mLinearLayoutManager);

        RunTask(id, entityType);
    }

    private void RunTask(int id, String entityType) {
        Log.d("TEAMGRAM", "fSalesStatusLog - RunTask fired");
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The selected domain from Config becomes the analytics event action, with the class's
        // simple name as category and an empty label.
        String domain = new Config(preferences).SelectedDomain();
        MyApplication.getGaTracker().send(new HitBuilders.EventBuilder().setCategory(getClass().getSimpleName()).setAction(domain).setLabel("").build());

        TaskStatusLog.AsyncListenerStatusLog asyncListenerWhatsNextList = new TaskStatusLog.AsyncListenerStatusLog() {
            @Override
            public void onComplete(List<ModelStatusLog> result) {
                Log.d("TEAMGRAM", "fSalesStatusLog - asyncListenerWhatsNextList");
                rl_progressbar.setVisibility(View.GONE);
                // A null result and an empty list are handled the same way: the empty view is
                // shown in place of the list.
                if (result == null || result.size() == 0) {
                    // show the emptyview
                    empty_view.setVisibility(View.VISIBLE);

                    // hide the list
                    mRecyclerView.setVisibility(View.GONE);
                } else {
                    empty_view.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.VISIBLE);

                    // A new adapter is built on each completion, starting from an empty list that
                    // addAll then fills with the results.
                    adapterRecyclerView = new ArrayAdapterExtension(new ArrayList<ModelStatusLog>());
                    mRecyclerView.setAdapter(adapterRecyclerView);

                    adapterRecyclerView.addAll(result);
                }
            }
        };


        // Made visible before the task starts so it shows while loading; onComplete hides it first
        // thing.
        rl_progressbar.setVisibility(View.VISIBLE);
        factory = new TaskStatusLog(asyncListenerWhatsNextList, getActivity(), entityType, id);
        factory.execute();
        Log.d("TEAMGRAM", "fSalesStatusLog - RunTask - exiting");
    }

    @Override
    public void onDetach() {
        Log.d("TEAMGRAM", "fSalesStatusLog onDetach fired");

        super.onDetach();
        // factory is null when RunTask never ran, so the null check prevents a cancel call on
        // nothing.
        if (factory != null) {
            Log.d("TEAMGRAM", "fSalesStatusLog onDetach - task cancel initiated.");
            factory.cancel(true);
        }
    }

    public final class ArrayAdapterExtension extends RecyclerListAdapter {
        /**
         * View-type codes returned by getItemViewType; the literal 111 marks an empty list and has
         * no named constant.
         */
        private static final int TYPE_ITEM = 0;
        private static final int TYPE_FOOTER = 1;
        private static final int TYPE_NONE = -1;

        public ArrayAdapterExtension(List list) {
            super(list);
        }

        @Override
        public long getItemId(int position) {
            // Every position reports the same id, so items cannot be told apart by id.
            return -1;
        }

        /**
         * With three items, positions 0 to 2 give TYPE_ITEM and position 3 gives TYPE_NONE; an
         * empty list gives 111 at any position, and TYPE_FOOTER is not returned by this method.
         */
        public int getItemViewType(int position) {
            if (getList() == null)
                return TYPE_NONE;

            if (getList().size() == 0)
                return 111;

            if (position == getList().size())
                return TYPE_NONE;

            return TYPE_ITEM;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_ITEM) {
                // Inflating with a null parent drops the root's layout attributes, so full width
                // and wrap-content height are set by hand on the next line.
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.statuslog_row, null);
                v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return new ItemViewHolder(v);
            } else if (viewType == TYPE_FOOTER) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_footer, null);
                v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return new FooterViewHolder(v);
            } else if (viewType == TYPE_NONE) {
                // Empty and none types both get a bare View with nothing bound to it; an unknown
                // type falls through and returns null.
                View v = new View(getActivity());
                return new NoneViewHolder(v);
            } else if (viewType == 111) {
                View v = new View(getActivity());
                return new ArrayAdapterExtension.EmptyViewHolder(v);
            }
            return null;
        }

        /**
         * Routes this hook to onCreateViewHolder so both entry points build the same holders.
         */
        protected RecyclerView.ViewHolder createNormalViewHolder(ViewGroup parent, int viewType) {
            return onCreateViewHolder(parent, viewType);
        }

        /**
         * Routes this hook to onBindViewHolder so both entry points share one binding path.
         */
        protected void bindNormalViewHolder(RecyclerView.ViewHolder holder, int position) {
            onBindViewHolder(holder, position);
        }

        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Each bind first shows the list and hides the empty view; only the EmptyViewHolder
            // branch below reverses this.
            mRecyclerView.setVisibility(View.VISIBLE);
            empty_view.setVisibility(View.GONE);
            if (holder instanceof ItemViewHolder) {
                ModelStatusLog item = (ModelStatusLog) getList().get(position);
                ItemViewHolder holder1 = (ItemViewHolder) holder;

                Log.d("TEAMGRAM", "fSalesStatusLog - ArrayAdapterExtension - ItemViewHolder - Who:" + item.Who);

                SpannableStringBuilder ssb = new SpannableStringBuilder();

                // Builds a line such as "D - W (S - G)" from Indate D, Who W, Status S and Stage
                // G; with an empty Status it becomes "D - W (G)", and when Stage is also left out
                // it ends as "D - W ()".
                ssb.append(item.Indate).append(" - ").append(item.Who).append(" (");

                if (!TextUtils.isEmpty(item.Status))
                    ssb.append(item.Status);

                // Stage is left out when it equals the R.string.choose text; the " - " separator
                // is added only when a Status precedes the stage.
                if (!item.Stage.equals(getString(R.string.choose))) {
                    if (!TextUtils.isEmpty(item.Status))
                        ssb.append(" - ");
                    ssb.append(item.Stage);
                }

                ssb.append(")");

                holder1.tv_firstline.setText(ssb);

            } else if (holder instanceof NoneViewHolder) {
                ;
            } else if (holder instanceof ArrayAdapterExtension.EmptyViewHolder) {
                Log.d("TEAMGRAM", "fSalesStatusLog - ArrayAdapterExtension - EmptyViewHolder - show emptyview, hide recyclerview");

                // An empty list hands control back to the fragment's empty view, hiding the list
                // itself.
                mRecyclerView.setVisibility(View.GONE);
                empty_view.setVisibility(View.VISIBLE);

            } else if (holder instanceof FooterViewHolder) {

                FooterViewHolder holder1 = (FooterViewHolder) holder;
                // The footer's progress bar spins with no set progress value.
                holder1.progressBar.setIndeterminate(true);
                holder1.progressBar.show();
            }
        }

        class ItemViewHolder extends RecyclerView.ViewHolder {
            TextView tv_firstline;
            TextView tv_secondline;

            public ItemViewHolder(View itemView) {
                super(itemView);
                // Both text views come from statuslog_row; only tv_firstline is filled in
                // onBindViewHolder.
                tv_firstline = itemView.findViewById(R.id.tv_firstline);
                tv_secondline = itemView.findViewById(R.id.tv_secondline);
            }
        }

        class FooterViewHolder extends RecyclerView.ViewHolder {
            public ContentLoadingProgressBar progressBar;

            public FooterViewHolder(View v) {
                super(v);
                // Looks up the progress bar in the recyclerview_footer layout so the bind step can
                // start it spinning.
                progressBar = v.findViewById(R.id.progressbar);
            }
        }

        class NoneViewHolder extends RecyclerView.ViewHolder {
            /**
             * Holds the bare View made for TYPE_NONE positions; binding leaves it untouched.
             */
            public NoneViewHolder(View v) {
                super(v);
            }
        }

        class EmptyViewHolder extends RecyclerView.ViewHolder {
            /**
             * Marks an empty list; binding this holder is what switches to the empty view.
             */
            public EmptyViewHolder(View v) {
                super(v);
            }
        }
    }

}
