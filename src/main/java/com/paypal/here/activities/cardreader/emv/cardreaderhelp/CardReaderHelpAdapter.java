/*
 * Feeds the help items to a ListView, building each row from the card_reader_help_element layout
 * and filling its icon, title and message from the item at that position.
 */
package com.paypal.here.activities.cardreader.emv.cardreaderhelp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.paypal.here.R;

import java.util.List;

public class CardReaderHelpAdapter extends BaseAdapter
{
    private Context _context;
    private ListView _listView;
    private LayoutInflater _inflater;
    private List<CardReaderHelpItem> _helpList;

    public CardReaderHelpAdapter(final Context context, final ListView listView, final List<CardReaderHelpItem> helpList)
    {
        _context = context;
        _listView = listView;
        _inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The list is held by reference, so changes made to it show up after notifyDataSetChanged.
        _helpList = helpList;
    }

    public int getCount()
    {
        return _helpList.size();
    }

    public Object getItem(int position)
    {
        return _helpList.get(position);
    }

    /**
     * The position serves as the id, so ids only stay matched to items while the list order is
     * unchanged.
     */
    public long getItemId(int position)
    {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A new row is inflated on every call, using the list view as layout parent but not
        // attaching it, which leaves the ListView to add the row itself.
        View v = _inflater.inflate(R.layout.card_reader_help_element, _listView, false);

        ImageView helpIcon = (ImageView) v.findViewById(R.id.help_icon);
        TextView helpTitle = (TextView) v.findViewById(R.id.help_title);
        TextView helpMessage = (TextView) v.findViewById(R.id.help_message);

        CardReaderHelpItem item = _helpList.get(position);

        helpIcon.setImageDrawable(item.getIcon());
        helpTitle.setText(item.getTitle());
        helpMessage.setText(item.getMessage());

        return v;
    }
}
