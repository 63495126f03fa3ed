/*
 * Row holder that caches each child view it finds by id. It offers chainable setters for text,
 * text color, visibility and click listeners on one or more ids.
 */
package com.welnoto.ischool.mvp.base.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

public class CommonRecyclerHolder extends RecyclerView.ViewHolder {

    /**
     * Maps a view id to the view found in itemView. A null result is stored too, but get returns
     * null for it, so that id is searched again on the next call.
     */
    private final SparseArray<View> mViews = new SparseArray<>();

    public CommonRecyclerHolder(View itemView) {
        super(itemView);
    }

    /**
     * The cast is unchecked, so a view of the wrong type fails with ClassCastException where the
     * caller uses the result.
     */
    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (V) view;
    }

    public CommonRecyclerHolder setTextViewText(int viewId, CharSequence text) {
        ((TextView) getView(viewId)).setText(text);
        return this;
    }

    public CommonRecyclerHolder setTextColor(int color, int... viewIds) {
        for (int id : viewIds) {
            ((TextView) getView(id)).setTextColor(color);
        }
        return this;
    }

    public CommonRecyclerHolder setViewVisible(int visibility, int... viewIds) {
        for (int id : viewIds) {
            getView(id).setVisibility(visibility);
        }
        return this;
    }

    /**
     * One ListenerWithPosition serves all the given ids, and it reads the adapter position at
     * click time, not at bind time, so clicks on recycled rows report the row they show.
     */
    public CommonRecyclerHolder setOnClickListener(ListenerWithPosition.OnClickWithPositionListener<CommonRecyclerHolder> listener, int... viewIds) {
        ListenerWithPosition clickListener = new ListenerWithPosition(this, listener);
        for (int id : viewIds) {
            getView(id).setOnClickListener(clickListener);
        }
        return this;
    }
}
