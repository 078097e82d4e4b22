/*
 * Builds the sheet's content in setupDialog and at once starts TaskStepsOfEntityGet, handing it
 * the entity id, the RecyclerView and the adapter. The listener hides the progress view, then
 * either shows the empty view or adds the steps to the adapter. onDetach cancels a load still
 * pending.
 */
package fragments;

import android.app.Dialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import asynctasks.TaskStepsOfEntityGet;

import com.syvivik.DividerItemDecoration;
import com.syvivik.R;
import com.syvivik.RecyclerListAdapter;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.List;

import models.ModelWhatsNextList;

/**
 * Bottom sheet listing the "what's next" steps of the entity whose id is passed as "id".
 */
public class fStepsOfEntity extends BottomSheetDialogFragment {
    private TextView empty_view;
    private View rl_progressbar;
    private RecyclerView mRecyclerView;
    /**
     * Kept so onDetach can cancel the request.
     */
    private TaskStepsOfEntityGet factory;
    private ArrayAdapterExtension adapterRecyclerView;

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);

        // Inflated with no parent; setContentView on the dialog attaches it.
        View contentView = View.inflate(getContext(), R.layout.fragment_bottom_sheet_statuslog, null);
        dialog.setContentView(contentView);

        empty_view = contentView.findViewById(R.id.empty_view);
        rl_progressbar = contentView.findViewById(R.id.rl_progressbar);
        mRecyclerView = contentView.findViewById(android.R.id.list);
        // Nested scrolling is turned off for the list inside the bottom sheet.
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Created without a list; the listener fills it through addAll.
        adapterRecyclerView = new ArrayAdapterExtension(null);
        mRecyclerView.setAdapter(adapterRecyclerView);

        TaskStepsOfEntityGet.AsyncListenerStepsOfEntity asyncListenerWhatsNextList = new TaskStepsOfEntityGet.AsyncListenerStepsOfEntity() {
            @Override
            public void onComplete(ModelWhatsNextList whatsnextlist) {
                Log.d("TEAMGRAM", "fStepsOfEntity - asyncListenerWhatsNextList");
                rl_progressbar.setVisibility(View.GONE);
                // A null result, a null item list and an empty list all end the same way: empty
                // view shown, list hidden. The progress view is hidden in every case.
                if (whatsnextlist == null || whatsnextlist.items == null || whatsnextlist.items.size() == 0) {
                    empty_view.setVisibility(View.VISIBLE);
                    mRecyclerView.setVisibility(View.GONE);
                } else {
                    adapterRecyclerView.addAll(whatsnextlist.items);
                }
            }
        };

        // A missing "id" argument reads as 0.
        factory = new TaskStepsOfEntityGet(asyncListenerWhatsNextList, getActivity(), getArguments().getInt("id"), mRecyclerView, adapterRecyclerView);
        factory.execute();
    }

    @Override
    public void onDetach() {
        Log.d("TEAMGRAM", "fStepsOfEntity onDetach fired");
        super.onDetach();
        if (factory != null) {
            // cancel(true) also asks for the running work to be interrupted.
            factory.cancel(true);
        }
    }

    public final class ArrayAdapterExtension extends RecyclerListAdapter<ModelWhatsNextList.Items> {
        private static final int TYPE_ITEM = 0;
        private static final int TYPE_NONE = -1;

        public ArrayAdapterExtension(List<ModelWhatsNextList.Items> list) {
            super(list);
        }

        // The slot one past the last step draws nothing.
        @Override
        public int getItemViewType(int position) {
            return position == getList().size() ? TYPE_NONE : TYPE_ITEM;
        }

        @Override
        protected RecyclerView.ViewHolder createNormalViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_ITEM) {
                return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.statuslog_row, parent, false));
            }
            // RecyclerView.ViewHolder is abstract, so the empty slot gets an anonymous subclass
            // around a bare View.
            return new RecyclerView.ViewHolder(new View(getActivity())) {
            };
        }

        @Override
        protected void bindNormalViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Only real rows are bound; the empty slot's holder is skipped.
            if (holder instanceof ItemViewHolder) {
                // Name goes on the first line and ListDate, as it comes, on the second.
                ModelWhatsNextList.Items item = getList().get(position);
                ((ItemViewHolder) holder).tv_firstline.setText(item.Name);
                ((ItemViewHolder) holder).tv_secondline.setText(item.ListDate);
            }
        }

        class ItemViewHolder extends RecyclerView.ViewHolder {
            TextView tv_firstline;
            TextView tv_secondline;

            public ItemViewHolder(View itemView) {
                super(itemView);
                tv_firstline = itemView.findViewById(R.id.tv_firstline);
                tv_secondline = itemView.findViewById(R.id.tv_secondline);
            }
        }
    }
}
