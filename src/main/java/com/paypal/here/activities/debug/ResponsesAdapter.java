/*
 * Spinner adapter that shows each response name in the text1 TextView of the layout it is given,
 * reusing recycled rows through a ViewHolder kept in the view's tag. Count, item and row text all
 * read _responses rather than the list held by ArrayAdapter. Drop-down rows are built by
 * ArrayAdapter from the resource set through setDropDownViewResource, and they also go through the
 * overridden getItem.
 */
package com.paypal.here.activities.debug;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Adapter that holds the Responses for a specific request
 *
 */
public class ResponsesAdapter extends ArrayAdapter<String> {
    private Context _context;
    private List<String> _responses;
    private LayoutInflater _layoutInflater;
    private int _layoutId;

    /**
     * Caches the text1 lookup so a recycled row skips findViewById.
     */
    static class ViewHolder {
        TextView _textView;
    }


    public ResponsesAdapter(Context context, int layoutId, List<String> responses) {
        super(context, layoutId, responses);

        _context = context;
        _layoutInflater = (LayoutInflater) _context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        _layoutId = layoutId;
        _responses = responses;
    }

    /**
     * Replaces only this adapter's list and sends no change notification, so the caller must call
     * notifyDataSetChanged for the spinner to refresh.
     */
    public void setResponses(List<String> responses) {
        this._responses = responses;
    }

    @Override
    public int getCount() {
        return _responses.size();
    }

    @Override
    public String getItem(int position) {
        return _responses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are simply positions, so they are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        if (convertView == null) {
            // Passing parent with attachToRoot false lets the layout params resolve against the
            // spinner without adding the view; the layout must contain android.R.id.text1, or
            // setText below fails on a null view.
            convertView = _layoutInflater.inflate(_layoutId, parent, false);
            holder = new ViewHolder();
            holder._textView = (TextView) convertView
                    .findViewById(android.R.id.text1);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder._textView.setText(_responses.get(position));

        return convertView;
    }
}
