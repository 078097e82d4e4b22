package com.syvivik;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Base of the paged list adapters: holds the rows in mDataList and shows one slot past them (the
 * footer, or the empty row while the list is empty); a null list shows nothing.
 */
public abstract class RecyclerListAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected List<T> mDataList;

    public RecyclerListAdapter(List<T> dataList) {
        this.mDataList = dataList;
    }

    public List<T> getList() {
        return mDataList;
    }

    public void addAll(Collection<? extends T> items) {
        // A null list is replaced by a new one. Null items only trigger a refresh.
        if (mDataList == null) mDataList = new ArrayList<>();
        if (items != null) mDataList.addAll(items);
        notifyDataSetChanged();
    }

    public void clear() {
        // Leaves an empty list rather than null, so the empty row still shows.
        if (mDataList == null) mDataList = new ArrayList<>();
        mDataList.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The +1 is the footer or empty-row slot, so position mDataList.size() is not a data row
        // and subclasses must bind it themselves. Null gives 0 rows, an empty list 1.
        return mDataList == null ? 0 : mDataList.size() + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createNormalViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindNormalViewHolder(holder, position);
    }

    protected abstract RecyclerView.ViewHolder createNormalViewHolder(ViewGroup parent, int viewType);

    protected abstract void bindNormalViewHolder(RecyclerView.ViewHolder holder, int position);
}
