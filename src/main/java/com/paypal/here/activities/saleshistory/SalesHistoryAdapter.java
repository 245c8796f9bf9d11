/*
 * Feeds a sectioned invoice list. setItems groups invoices into date sections, records each
 * header's list position in both directions, and gathers per-section invoices for the header
 * totals. List positions interleave headers and invoices, so getCount, getItem and getView turn a
 * position into an item index by subtracting the headers at or before it, as counted by
 * getSectionForPosition. It also implements SectionIndexer for fast scrolling, tracks selected
 * positions and hands each row the visibility action.
 */
package com.paypal.here.activities.saleshistory;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import com.paypal.android.base.commons.lang.Action;
import com.paypal.android.base.domain.Country;
import com.paypal.android.base.util.BigDecimalUtils;
import com.paypal.android.base.util.StringUtils;
import com.paypal.here.MyApp;
import com.paypal.here.R;
import com.paypal.here.domain.shopping.PPHInvoice;
import com.paypal.here.ui.views.SalesHistoryHeader;
import com.paypal.here.util.DateTimeUtils;
import com.paypal.merchant.sdk.domain.Invoice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SalesHistoryAdapter<T extends PPHInvoice> extends BaseAdapter implements SectionIndexer {
    private static final int TYPE_SECTION_HEADER = 0;
    private static final int TYPE_CONTENT = 1;
    private List<T> _items;
    private final LayoutInflater _inflater;
    private List<String> _sections;
    /**
     * Maps each section label to its header position, in the order labels first appear in the
     * incoming list. It is null until setItems runs, so setItems must be called before the list
     * renders.
     */
    private Map<String, Integer> _indexer;
    /**
     * Reverse of _indexer, from header position to label, used to title a header row.
     */
    private SparseArray<String> _reverseIndexer;
    private Context _context;
    /**
     * For each section label, the invoices counted toward that day's header total, keyed by
     * invoice ID so a repeated ID is stored once.
     */
    private Map<String, TotalCollector> _dailyAmountMap;
    private Country _merchantCountry;
    private boolean _hideItemIcons;
    private List<Integer> _itemsSelected = new ArrayList<Integer>();
    private String _viewContentDescription;
    private final PPHInvoice.InvoiceEventDispatcher _invoiceEventDispatcher;
    private String _tabTitle;
    private Action<Void, PPHInvoice> _onVisibleAction;

    public SalesHistoryAdapter(LayoutInflater inflater, Context context, List<T> items,
                               Country merchantCountry, PPHInvoice.InvoiceEventDispatcher invoiceEventDispatcher,
                               String tabTitle) {
        _inflater = inflater;
        _items = items;
        _invoiceEventDispatcher = invoiceEventDispatcher;
        _sections = new ArrayList<String>();
        _context = context;
        _merchantCountry = merchantCountry;
        _hideItemIcons = false;
        _viewContentDescription = this._context.getString(R.string.recent_activity_item);
        _tabTitle = tabTitle;
    }

    public void setOnVisibleAction(Action<Void, PPHInvoice> onVisibleAction) {
        _onVisibleAction = onVisibleAction;
    }

    public void hideItemIcons() {
        _hideItemIcons = true;
    }

    public void setItemSelected(boolean selected, Integer position) {
        if (selected) {
            _itemsSelected.add(position);
        } else {
            // position is an Integer, so this calls List.remove(Object) and drops that value
            // rather than the element at that index.
            _itemsSelected.remove(position);
        }
        this.notifyDataSetChanged();
    }

    public void resetSelected() {
        _itemsSelected = new ArrayList<Integer>();
        this.notifyDataSetChanged();
    }

    public void setItems(List<T> items){
        _items = items;
        _indexer = new LinkedHashMap<String, Integer>();
        _dailyAmountMap = new HashMap<String, TotalCollector>();
        _reverseIndexer = new SparseArray<String>();
        for(T invoice : items){
            String sectionLabel = DateTimeUtils.getFormattedSalesHistoryDateTime(invoice.getInvoiceDate(), _merchantCountry, _context);
            int startingIndex = items.indexOf(invoice);
            if(!_indexer.containsKey(sectionLabel)) {
                // header position accounts for the headers already placed before it
                int headerPosition = (startingIndex == 0? startingIndex : startingIndex + _indexer.size());
                // Trace: a and b fall on one day, c on the next. a gives header 0; c has index 2
                // with one header already placed, so its header lands at 3, giving rows header, a,
                // b, header, c.
                _indexer.put(sectionLabel, headerPosition);
                _reverseIndexer.put(headerPosition, sectionLabel);
            }
            Invoice.Status status = invoice.getStatus();
            // Only these statuses with a formattable grand total feed the header total; any other
            // invoice still gets a row and a section but adds nothing to the total.
            if( (status.equals(Invoice.Status.PAID) ||
                 status.equals(Invoice.Status.MARKED_AS_PAID) ||
                 status.equals(Invoice.Status.DRAFT) ||
                 status.equals(Invoice.Status.SAVED) ||
                 status.equals(Invoice.Status.PENDING) ||
                 status.equals(Invoice.Status.SENT) ||
                 status.equals(Invoice.Status.REFUNDED) ||
                 status.equals(Invoice.Status.PARTIAL_REFUNDED) ||
                 status.equals(Invoice.Status.MARKED_AS_REFUNDED) ||
                 status.equals(Invoice.Status.CANCELED))
                 && StringUtils.isNotEmpty(BigDecimalUtils.formatAsString(invoice.getGrandTotal()))){
                if( !_dailyAmountMap.containsKey(sectionLabel)){
                    final TotalCollector collector = new TotalCollector();
                    collector.getInvoiceMap().put(invoice.getInvoiceID(), invoice);
                    _dailyAmountMap.put(sectionLabel, collector);
                }
                else{
                    final TotalCollector collector = (TotalCollector)_dailyAmountMap.get(sectionLabel);
                    collector.getInvoiceMap().put(invoice.getInvoiceID(), invoice);
                    _dailyAmountMap.put(sectionLabel, collector);
                }

            }
        }

        // Sections follow _indexer's insertion order, so a section's index matches its header
        // order.
        Set<String> sectionLetters = _indexer.keySet();
        _sections = new ArrayList<String>(sectionLetters);
    }

    public int getCount() {
        // Each item plus one header row per section; for the trace above, 3 + 2 = 5.
        return _items.size() + _sections.size();
    }

    public T getItem(int position) {
        // In the trace, position 4 has two headers at or before it, so it maps to item 2, which is
        // c.
        int itemPosition = position - this.getSectionForPosition(position);
        return _items.get(itemPosition);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        SalesHistoryItemView itemView;
        int itemPosition = position - this.getSectionForPosition(position);

        // A position is a header exactly when it is one of the recorded header positions.
        if (this._indexer.containsValue(position)) {
            SalesHistoryHeader headerView;
            // On tablets only the first header is created with the flag set; on phones every
            // header gets it.
            if(position == 0 && MyApp.isTablet()){
                headerView = SalesHistoryHeader.Tools.createNew(_inflater, true);
            }
            else if(MyApp.isTablet()){
                headerView = SalesHistoryHeader.Tools.createNew(_inflater, false);
            }
            else{
                headerView = SalesHistoryHeader.Tools.createNew(_inflater, true);
            }
            if (!SalesHistoryItemView.Validator.isValidSalesHistoryItem(convertView)) {
                convertView = headerView;
            } else {
                headerView = (SalesHistoryHeader) convertView;
            }
            String invoiceSectionDescription = _reverseIndexer.get(position);
            headerView.setInvoiceDesc(invoiceSectionDescription);
            // The collector is absent for a day where no invoice qualified for the total.
            headerView.setInvoiceAmount(_dailyAmountMap.get(invoiceSectionDescription), _merchantCountry.getLocale(), _invoiceEventDispatcher);
        } else {
            itemView = SalesHistoryItemView.Tools.createNew(_inflater);
            if (!SalesHistoryItemView.Validator.isValidSalesHistoryItem(convertView)) {
                convertView = itemView;
            } else {
                itemView = (SalesHistoryItemView) convertView;
            }
            // Set before initView, since initView invokes this action for invoices not fully
            // loaded.
            itemView.setOnVisibleAction(_onVisibleAction);
            itemView.initView(_items.get(itemPosition), _merchantCountry.getLocale(), _hideItemIcons, _invoiceEventDispatcher);
            // Tab title plus position keeps each row's content description distinct across tabs.
            itemView.setContentDescription(_viewContentDescription + _tabTitle + Integer.toString(position));
        }

        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows (type 0) are not clickable.
        int type = this.getItemViewType(position);
        return (type == 0) ? false:true;
    }

    @Override
    public int getItemViewType(int position) {
        return this._indexer.containsValue(position)? 0:1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    public Object[] getSections() {
        return this._sections.toArray();
    }

    public int getPositionForSection(int section) {
        return this._indexer.get(_sections.get(section));
    }

    /**
     * Makes one linear pass over all header positions per call, counting headers at or before the
     * position, including a header at the position itself.
     */
    public int getSectionForPosition(int position) {
        int section = 0;

        for (Integer pos: _indexer.values()) {
            if(pos <= position) {
                section++;
            }
        }
        return section;
    }
}
