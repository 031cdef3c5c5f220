package com.eltetia.kanhuo.littleArticle;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * Base of the text list's adapter: RecyclerView asks it for the count, the rows and their
 * contents, and it hands each question to the subclass.
 */
public abstract class SwipeRecyclerViewAdapter extends
		RecyclerView.Adapter<RecyclerView.ViewHolder> {

	public abstract int GetItemCount();

	public abstract RecyclerView.ViewHolder onCreateItemViewHolder(
			ViewGroup parent, int viewType);

	public abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder,
			int position);

	@Override
	public int getItemCount() {
		return GetItemCount();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		return onCreateItemViewHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		onBindItemViewHolder(holder, position);
	}
}
