/*
 * Backs a catalog tab's list: it copies the given elements once, shows either all of them or the
 * latest filter result, and binds each row through the subclass's getElementName and bindView
 * hooks. The Filter from getFilter builds a new shown list and refreshes the rows. In multi mode,
 * rows whose element is in the selected set show a check mark; toggleCheck flips that membership
 * and exitMultiMode empties the set. Subclasses supply the row layout id along with the two hooks.
 */
package com.paypal.here.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.paypal.here.R;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The list of a catalog tab (items, categories or option sets). It filters by name, and in multi
 * mode it keeps a set of checked elements, shown by the row's check mark (R.id.item_selected).
 */
public abstract class AbstractCatalogListAdapter<T> extends BaseAdapter implements Filterable {

    protected final Context _context;
    protected final LayoutInflater _inflater;
    protected final Locale _locale;
    private final int _layoutId;
    /**
     * Holds every element and is never changed after construction; each filter pass starts from
     * it.
     */
    private final List<T> _allElements;
    /**
     * Holds the elements the list shows right now: at first this is the same list as _allElements,
     * and after any filter pass it is that pass's result.
     */
    private List<T> _shownElements;
    /**
     * Membership uses the elements' equals and hashCode; the linked set keeps elements in the
     * order they were checked.
     */
    private final Set<T> _selectedElements = new LinkedHashSet<T>();
    private boolean _isMultiMode;

    protected AbstractCatalogListAdapter(Context context, Locale locale, List<T> elements, int layoutId) {
        _context = context;
        _inflater = LayoutInflater.from(context);
        _locale = locale;
        _layoutId = layoutId;
        _allElements = elements == null ? new ArrayList<T>() : new ArrayList<T>(elements);
        _shownElements = _allElements;
    }

    /**
     * The name that is shown and searched.
     */
    protected abstract String getElementName(T element);

    /**
     * Fills a row, new or reused, with the element.
     */
    protected abstract void bindView(View row, T element);

    @Override
    public int getCount() {
        return _shownElements.size();
    }

    @Override
    public T getItem(int position) {
        return _shownElements.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions in the shown list, so the same element gets a different id after
        // filtering.
        return position;
    }

    public String getItemName(int position) {
        return getElementName(getItem(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is bound again, so bindView must set every field it uses.
        View row = convertView != null ? convertView : _inflater.inflate(_layoutId, parent, false);
        T element = getItem(position);
        bindView(row, element);
        View check = row.findViewById(R.id.item_selected);
        if (check != null) {
            // INVISIBLE keeps the check's space, so rows stay the same width whether or not they
            // are checked.
            check.setVisibility(_isMultiMode && _selectedElements.contains(element) ? View.VISIBLE : View.INVISIBLE);
        }
        return row;
    }

    public void enterMultiMode() {
        _isMultiMode = true;
        notifyDataSetChanged();
    }

    public void exitMultiMode() {
        _isMultiMode = false;
        _selectedElements.clear();
        notifyDataSetChanged();
    }

    public void toggleCheck(int position) {
        T element = getItem(position);
        // remove returns false when the element was not checked, so one call either checks or
        // unchecks it.
        if (!_selectedElements.remove(element)) {
            _selectedElements.add(element);
        }
        notifyDataSetChanged();
    }

    public Set<T> getSelectedItems() {
        // Returns a copy, so callers can keep or change it without touching the adapter's
        // selection.
        return new LinkedHashSet<T>(_selectedElements);
    }

    /**
     * Keeps the elements whose name contains the text, ignoring case; an empty text shows all.
     */
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                List<T> matches = new ArrayList<T>();
                // Filter runs this off the UI thread; it only reads _allElements. Example: " Tea "
                // becomes "tea", which matches "Iced Tea".
                String text = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.getDefault());
                for (T element : _allElements) {
                    String name = getElementName(element);
                    if (text.isEmpty() || (name != null && name.toLowerCase(Locale.getDefault()).contains(text))) {
                        matches.add(element);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = matches;
                results.count = matches.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread and swaps in the new list before the refresh, so getCount
                // and getItem read the new list.
                _shownElements = (List<T>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
