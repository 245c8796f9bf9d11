/*
 * Shows a map of printers keyed by address as ListView rows. Each row has name and address text
 * and a default marker, visible only on the row whose printer equals the main printer. Row order
 * is the iteration order of the map's entry set, which the adapter caches and re-reads after add
 * or updateMap before calling notifyDataSetChanged. setMainPrinter does not notify, so the marker
 * moves only when the rows are next redrawn.
 */
package com.paypal.here.activities.printersettings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.paypal.android.base.commons.patterns.mvc.view.IView;
import com.paypal.here.R;
import com.paypal.here.domain.Printer;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class PrinterSettingListAdapter extends BaseAdapter {

    private ListView _parent;
    private LayoutInflater _inflater;
    private Map<String, Printer> _printerMap;
    private Set<Map.Entry<String, Printer>> _printerEntrySet;
    private Printer _mainPrinter;

    public PrinterSettingListAdapter(ListView parent, IView view, Map<String, Printer> printerMap, Printer mainPrinter) {
        _parent = parent;
        _inflater = (LayoutInflater) view.getView().getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        _printerMap = printerMap;
        _mainPrinter = mainPrinter;
        _printerEntrySet = printerMap.entrySet();
    }

    @Override
    public int getCount() {
        return _printerMap.size();
    }

    @Override
    public Object getItem(int i) {
        // Walks the cached entry set from the start on every call, so a lookup costs time linear
        // in i. For i = 2, the first next() yields entry 0 and the loop advances twice to entry 2.
        // An index at or past the size makes next() throw NoSuchElementException.
        Iterator<Map.Entry<String, Printer>> iter = _printerEntrySet.iterator();
        Map.Entry<String, Printer> entry = iter.next();
        for (int x = 1; x <= i; x++) {
            entry = iter.next();
        }

        return entry.getValue();
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public void add(Printer printer) {
        // Printers are keyed by address, so adding a printer whose address is already present
        // replaces that entry and getCount stays the same.
        _printerMap.put(printer.getAddress(), printer);
        _printerEntrySet = _printerMap.entrySet();
        notifyDataSetChanged();
    }

    public void updateMap(Map<String, Printer> printerMap) {
        _printerMap = printerMap;
        _printerEntrySet = printerMap.entrySet();
        notifyDataSetChanged();
    }

    public void setMainPrinter(Printer printer) {
        _mainPrinter = printer;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View convView = view;
        if (convView == null) {
            convView = _inflater.inflate(R.layout.printer_list_item, _parent, false);
        }

        TextView nameTextView = (TextView) convView.findViewById(R.id.printer_name);
        ImageView defaultView = (ImageView) convView.findViewById(R.id.default_printer);

        Printer p = (Printer) getItem(i);

        nameTextView.setText(p.getName() + "  " + p.getAddress());

        if (_mainPrinter != null && p.equals(_mainPrinter)) {
            defaultView.setVisibility(View.VISIBLE);
        } else {
            defaultView.setVisibility(View.INVISIBLE);
        }

        return convView;
    }
}
