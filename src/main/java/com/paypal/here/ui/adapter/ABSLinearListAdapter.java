package com.paypal.here.ui.adapter;

import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;

/**
 * Fills a LinearLayout with one row per element, like a list adapter for lists short enough to sit
 * inside a scrolling page. A long press marks its row checked until uncheckAllViews.
 */
public abstract class ABSLinearListAdapter<T> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(int position);
    }

    private final LinearLayout _container;
    private OnItemClickListener _onItemClickListener;
    private OnItemLongClickListener _onItemLongClickListener;

    protected ABSLinearListAdapter(LinearLayout container) {
        _container = container;
    }

    public abstract int getCount();

    public abstract T getItem(int position);

    /**
     * A new row for the element at the position.
     */
    public abstract View getView(int position);

    /**
     * Builds the rows for the first time.
     */
    public void initialize() {
        notifyDataSetChanged();
    }

    /**
     * Rebuilds every row from the current elements.
     */
    public void notifyDataSetChanged() {
        _container.removeAllViews();
        for (int i = 0; i < getCount(); i++) {
            final int position = i;
            final View row = getView(position);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (_onItemClickListener != null) {
                        _onItemClickListener.onItemClick(position);
                    }
                }
            });
            row.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (_onItemLongClickListener == null) {
                        return false;
                    }
                    setChecked(row, true);
                    _onItemLongClickListener.onItemLongClick(position);
                    return true;
                }
            });
            _container.addView(row);
        }
    }

    public void uncheckAllViews() {
        for (int i = 0; i < _container.getChildCount(); i++) {
            setChecked(_container.getChildAt(i), false);
        }
    }

    private static void setChecked(View row, boolean checked) {
        if (row instanceof Checkable) {
            ((Checkable) row).setChecked(checked);
        }
        row.setSelected(checked);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        _onItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        _onItemLongClickListener = listener;
    }
}
