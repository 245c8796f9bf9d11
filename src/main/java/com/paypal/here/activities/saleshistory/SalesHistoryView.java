/*
 * Shows sales history as four swipeable invoice lists (all, saved, pending, paid), each in a
 * ViewPager page with a matching action bar tab, and turns list events into presenter actions
 * through notifyViewListener. initLayout builds one SalesHistoryAdapter per page and stores it in
 * _adapterMap before the lists are inflated, because the list setup reads adapters back from that
 * map. Model changes reach an adapter only when the model's displayed invoice type matches that
 * list. Scrolling to the end of a list asks for more invoices, and on the saved page a long press
 * starts an action mode that collects invoices in the model's deleteList for deletion.
 */
package com.paypal.here.activities.saleshistory;

import android.content.res.Resources;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.paypal.android.base.commons.lang.Action;
import com.paypal.android.base.commons.patterns.mvc.annotations.ViewWithId;
import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.commons.patterns.mvc.model.PropertyKeys;
import com.paypal.android.base.commons.patterns.mvc.view.BindingView;
import com.paypal.here.R;
import com.paypal.here.domain.OnPageSwipeListener;
import com.paypal.here.domain.shopping.PPHInvoice;
import com.paypal.here.handlers.dialog.PPHDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SalesHistoryView extends BindingView<SalesHistoryModel> implements SalesHistory.View {
    @ViewWithId(R.id.sales_history_pager)
    private ViewPager _viewPager;
    private SalesHistoryTabsAdapter _viewPagerAdapter;
    private SalesHistoryAdapter<PPHInvoice> _allAdapter;
    private SalesHistoryAdapter<PPHInvoice> _savedAdapter;
    private SalesHistoryAdapter<PPHInvoice> _pendingAdapter;
    private SalesHistoryAdapter<PPHInvoice> _paidAdapter;
    /**
     * Keyed by page and filled in setupAdapters; setupSalesHistoryLists and updateSalesHistoryList
     * read from it, so every SalesHistoryPages value needs an entry or those lookups return null.
     */
    private final Map<SalesHistoryPages, SalesHistoryAdapter<PPHInvoice>> _adapterMap =
            new HashMap<SalesHistoryPages, SalesHistoryAdapter<PPHInvoice>>();
    private ActionBar _actionBar;
    /**
     * Per-type item totals at which a list last reached its end; they live in the view rather than
     * the listener so each type keeps its own value, whichever list's listener records it.
     */
    private int _lastTotalItemCountAll = 0;
    private int _lastTotalItemCountSaved = 0;
    private int _lastTotalItemCountPending = 0;
    private int _lastTotalItemCountPaid = 0;
    /**
     * Shared across all pages; when the model has no history for the displayed type, the value
     * from the last check is reused.
     */
    private boolean hasNextPage = false;
    private List<PPHInvoice> _deleteList;
    private final ActionBarActivity _actionBarActivity;
    /**
     * Non-null only while the delete selection mode is showing; onDestroyActionMode sets it back
     * to null.
     */
    private ActionMode mActionMode;
    private ActionMode.Callback mActionModeCallback = new ActionModeCallback();
    private final PPHInvoice.InvoiceEventDispatcher _eventDispatcher;

    public SalesHistoryView(ActionBarActivity actionBarActivity, ActionBar actionBar,
                            PPHInvoice.InvoiceEventDispatcher eventDispatcher) {
        super(R.layout.sales_history);
        _actionBarActivity = actionBarActivity;
        _actionBar = actionBar;
        _eventDispatcher = eventDispatcher;
    }

    @Override
    public void showFetchHistoryDialog() {
        PPHDialog.AlertDialogBuilder builder = new PPHDialog.AlertDialogBuilder(_parent);
        builder.setTitle(_parent.getString(R.string.Loading));
        builder.setShowProgressBar(true);
        builder.show();
    }

    @Override
    public void hideLoadingDialog() {
        PPHDialog.dismiss();
    }


    @Override
    public void resetActionMode() {
        // Finishing the mode runs onDestroyActionMode, which clears the selection highlight and,
        // unless invoices are reloading, the delete list.
        if (mActionMode != null) {
            mActionMode.finish();
        }
    }

    @Override
    public void showErrorDialog(String errorMsg) {
        PPHDialog.AlertDialogBuilder builder = new PPHDialog.AlertDialogBuilder(_parent);
        builder.setTitle(_parent.getString(R.string.Error));
        builder.setMessage(_parent.getString(R.string.generic_delete_invoice_error));
        builder.setPositiveButton(_parent.getString(R.string.OK), null);
        builder.show();
    }

    @Override
    public void showProgressDialog(int titleRid) {
        PPHDialog.AlertDialogBuilder builder = new PPHDialog.AlertDialogBuilder(_parent);
        builder.setTitle(_parent.getResources().getString(titleRid));
        builder.setShowProgressBar(true);
        builder.setCancelable(false);
        builder.show();
    }

    @Override
    public void setOnPageChangeListener(OnPageSwipeListener valueListener) {
        // Needs initLayout to have run first, since _viewPagerAdapter is created in setupAdapters.
        _viewPagerAdapter.registerOnPageSwipeListener(valueListener);
    }

    @Override
    public void showPage(SalesHistoryPages page) {
        // A page's position is the pager index, the same index its tab was added at.
        _viewPager.setCurrentItem(page.getPosition());
    }

    public SalesHistoryAdapter<PPHInvoice> getSavedAdapter() {
        return _savedAdapter;
    }

    /**
     * Toggles the invoice at this position in the model's delete list: adds it if absent, removes
     * it if present.
     */
    private void addOrRemoveDeleteItemList(int position, SalesHistoryAdapter<PPHInvoice> adapter) {
        PPHInvoice invoiceToDelete = adapter.getItem(position);
        _deleteList = _model.deleteList.value();
        if (!_deleteList.contains(invoiceToDelete)) {
            _deleteList.add(invoiceToDelete);
            // Selection only starts from the saved page (click toggling and long click both
            // require it), so the highlight always goes to the saved adapter.
            _savedAdapter.setItemSelected(true, position);
        } else {
            _deleteList.remove(invoiceToDelete);
            _savedAdapter.setItemSelected(false, position);
        }
        // The edited list is written back to the model property rather than only changed in place.
        _model.deleteList.set(_deleteList);
    }

    @Override
    public void updateSalesHistoryList() {
        // The page comes from the pager's current item, not from the model's displayed type.
        SalesHistoryPages page = SalesHistoryPages.getPageBy(_viewPager.getCurrentItem());
        SalesHistoryAdapter<PPHInvoice> adapter = _adapterMap.get(page);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void modelChanged(final ModelChangeEvent modelChangeEvent) {
        final PropertyKeys key = modelChangeEvent.propertyKey;
        SalesHistory.Model.InvoiceTypeDisplayed typeCurrentlyDisplayed = _model.invoiceTypeCurrentlyDisplayed.value();

        // Keys are matched by identity against the model's property objects; a list update for a
        // type that is not currently displayed is dropped.
        if (key == _model.invoiceSummaryList) {
            if (typeCurrentlyDisplayed.equals(SalesHistory.Model.InvoiceTypeDisplayed.ALL)) {
                _allAdapter.setItems(_model.invoiceSummaryList.value());
            }
        } else if (key == _model.paidInvoiceList) {
            if (typeCurrentlyDisplayed.equals(SalesHistory.Model.InvoiceTypeDisplayed.PAID)) {
                _paidAdapter.setItems(_model.paidInvoiceList.value());
            }
        } else if (key == _model.pendingInvoiceList) {
            if (typeCurrentlyDisplayed.equals(SalesHistory.Model.InvoiceTypeDisplayed.PENDING)) {
                _pendingAdapter.setItems(_model.pendingInvoiceList.value());
            }
        } else if (key == _model.savedInvoiceList) {
            if (typeCurrentlyDisplayed.equals(SalesHistory.Model.InvoiceTypeDisplayed.SAVED)) {
                _savedAdapter.setItems(_model.savedInvoiceList.value());
                _savedAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void initLayout() {
        // Adapters must exist before the lists are built, since setupSalesHistoryLists attaches
        // them from _adapterMap.
        super.initLayout();
        setupAdapters();
        setupSalesHistoryLists();
    }

    private void setupAdapters() {
        // The tabs adapter holds the pager; each page's list layout is added to it later in
        // setupSalesHistoryLists.
        _viewPagerAdapter = new SalesHistoryTabsAdapter(getContext(), _viewPager);

        _allAdapter = new SalesHistoryAdapter<PPHInvoice>(_inflater, getContext(), new ArrayList<PPHInvoice>(),
                _model.merchantCountry.value(), _eventDispatcher,
                getContext().getResources().getString(SalesHistoryPages.ALL.getTitle()));

        _savedAdapter = new SalesHistoryAdapter<PPHInvoice>(_inflater, getContext(), new ArrayList<PPHInvoice>(),
                _model.merchantCountry.value(), _eventDispatcher,
                getContext().getResources().getString(SalesHistoryPages.SAVED.getTitle()));
        // Saved and pending rows hide their item icons; all and paid keep them.
        _savedAdapter.hideItemIcons();

        _pendingAdapter = new SalesHistoryAdapter<PPHInvoice>(_inflater, getContext(), new ArrayList<PPHInvoice>(),
                _model.merchantCountry.value(), _eventDispatcher,
                getContext().getResources().getString(SalesHistoryPages.PENDING.getTitle()));
        _pendingAdapter.hideItemIcons();

        _paidAdapter = new SalesHistoryAdapter<PPHInvoice>(_inflater, getContext(), new ArrayList<PPHInvoice>(),
                _model.merchantCountry.value(), _eventDispatcher,
                getContext().getResources().getString(SalesHistoryPages.PAID.getTitle()));

        // a row whose invoice is not fully loaded asks the presenter for its details
        Action<Void, PPHInvoice> onVisible = new Action<Void, PPHInvoice>() {
            @Override
            public Void invoke(PPHInvoice invoice) {
                notifyViewListener(SalesHistoryView.this, SalesHistory.Model.SalesHistoryActions.GET_INVOICE_DETAILS, invoice);
                return null;
            }
        };
        // One action instance is shared by all four adapters, and the invoice is passed along as
        // the payload of GET_INVOICE_DETAILS.
        _allAdapter.setOnVisibleAction(onVisible);
        _savedAdapter.setOnVisibleAction(onVisible);
        _pendingAdapter.setOnVisibleAction(onVisible);
        _paidAdapter.setOnVisibleAction(onVisible);

        _adapterMap.put(SalesHistoryPages.ALL, _allAdapter);
        _adapterMap.put(SalesHistoryPages.SAVED, _savedAdapter);
        _adapterMap.put(SalesHistoryPages.PENDING, _pendingAdapter);
        _adapterMap.put(SalesHistoryPages.PAID, _paidAdapter);
    }

    private void setupSalesHistoryLists() {
        Resources res = getContext().getResources();
        for (SalesHistoryPages page : SalesHistoryPages.values()) {
            // A fresh layout is inflated for every page, so each page gets its own ListView and
            // empty view.
            LinearLayout view = (LinearLayout) _inflater.inflate(R.layout.sales_history_list, null);
            ListView listView = (ListView) view.findViewById(R.id.sales_history_list);
            SalesHistoryAdapter<PPHInvoice> adapter = _adapterMap.get(page);

            TextView emptyView = (TextView) view.findViewById(R.id.empty_list_item);
            emptyView.setText(page.getEmptyMessageResId());
            // The list shows the page-specific empty message when its adapter has no items.
            listView.setEmptyView(emptyView);

            listView.setAdapter(adapter);
            listView.setDivider(null);
            // Each list gets its own scroll listener, but paging state lives in the view's
            // per-type counters.
            listView.setOnScrollListener(new SalesHistoryScrollListener());
            listView.setOnItemClickListener(new SalesHistoryItemClickListener(adapter));
            // Only the saved list supports long press, which is the only way to start delete
            // selection.
            if (page == SalesHistoryPages.SAVED) {
                listView.setOnItemLongClickListener(new SalesHistoryItemLongClickListener(adapter));
            }
            // The same page position is used for the pager page and the action bar tab, so
            // onTabSelected can use the tab position directly as a pager index.
            _viewPagerAdapter.addTab(view, page.getPosition());

            ActionBar.Tab tab = _actionBar.newTab();
            tab.setTabListener(new ActionBar.TabListener() {
                @Override
                public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
                    _viewPager.setCurrentItem(tab.getPosition());
                }

                @Override
                public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
                }

                @Override
                public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
                }
            });
            _actionBar.addTab(tab.setText(res.getString(page.getTitle())), page.getPosition());
        }
    }

    /**
     * Paging trigger: onScroll caches the latest positions, and onScrollStateChanged decides
     * whether the end of the list was reached with a total not yet handled.
     */
    public class SalesHistoryScrollListener implements AbsListView.OnScrollListener {
        int _totalItemCount;
        int _firstVisibleItem;
        int _visibleItemCount;

        int _lastTotalItemCount = 0;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            SalesHistory.Model.InvoiceTypeDisplayed typeCurrentlyDisplayed = _model.invoiceTypeCurrentlyDisplayed.value();
            // For example, with first visible 10, visible 10 and total 20, and 0 recorded: 10+10
            // equals 20, so 20 is recorded and one request is made; later scrolls stay silent
            // until more rows arrive and the total changes.
            if (_totalItemCount != _lastTotalItemCount) {
                if (_firstVisibleItem + _visibleItemCount == _totalItemCount) {
                    if (typeCurrentlyDisplayed.equals(SalesHistory.Model.InvoiceTypeDisplayed.ALL)) {
                        _lastTotalItemCountAll = _totalItemCount;
                    } else if (typeCurrentlyDisplayed.equals(SalesHistory.Model.InvoiceTypeDisplayed.SAVED)) {
                        _lastTotalItemCountSaved = _totalItemCount;
                    } else if (typeCurrentlyDisplayed.equals(SalesHistory.Model.InvoiceTypeDisplayed.PENDING)) {
                        _lastTotalItemCountPending = _totalItemCount;
                    } else if (typeCurrentlyDisplayed.equals(SalesHistory.Model.InvoiceTypeDisplayed.PAID)) {
                        _lastTotalItemCountPaid = _totalItemCount;
                    }

                    // A load is only requested when none is in progress.
                    boolean loadMore = !_model.updatingHistory.value();

                    if (_model.getSalesHistory(typeCurrentlyDisplayed) != null) {
                        hasNextPage = _model.getSalesHistory(typeCurrentlyDisplayed).hasNextPage();
                    }

                    if (loadMore && hasNextPage) {
                        // The flag is set before the presenter is notified, so scroll events that
                        // arrive meanwhile do not send the request again.
                        _model.updatingHistory.set(true);
                        notifyViewListener(SalesHistoryView.this, SalesHistory.Model.SalesHistoryActions.SHOW_MORE_INVOICES);
                    }
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            _firstVisibleItem = firstVisibleItem;
            _visibleItemCount = visibleItemCount;
            _totalItemCount = totalItemCount;

            SalesHistory.Model.InvoiceTypeDisplayed typeCurrentlyDisplayed = _model.invoiceTypeCurrentlyDisplayed.value();
            // Picks the recorded total for the displayed type, which onScrollStateChanged compares
            // against the current total.
            if (typeCurrentlyDisplayed.equals(SalesHistory.Model.InvoiceTypeDisplayed.ALL)) {
                _lastTotalItemCount = _lastTotalItemCountAll;
            } else if (typeCurrentlyDisplayed.equals(SalesHistory.Model.InvoiceTypeDisplayed.SAVED)) {
                _lastTotalItemCount = _lastTotalItemCountSaved;
            } else if (typeCurrentlyDisplayed.equals(SalesHistory.Model.InvoiceTypeDisplayed.PENDING)) {
                _lastTotalItemCount = _lastTotalItemCountPending;
            } else if (typeCurrentlyDisplayed.equals(SalesHistory.Model.InvoiceTypeDisplayed.PAID)) {
                _lastTotalItemCount = _lastTotalItemCountPaid;
            }
        }
    }

    public class SalesHistoryItemClickListener implements AdapterView.OnItemClickListener {
        SalesHistoryAdapter<PPHInvoice> _adapter;

        SalesHistoryItemClickListener(SalesHistoryAdapter<PPHInvoice> adapter) {
            _adapter = adapter;
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            // On the saved page, once a selection exists, a tap toggles the row instead of opening
            // the invoice.
            if (_model.invoiceTypeCurrentlyDisplayed.value().equals(SalesHistory.Model.InvoiceTypeDisplayed.SAVED)
                    && !_model.deleteList.value().isEmpty()) {
                addOrRemoveDeleteItemList(position, _adapter);
                if (_model.deleteList.value().isEmpty()) {
                    // mActionMode was started by the long press that created the first selection;
                    // removing the last item closes the mode.
                    mActionMode.finish();
                } else {
                    // Invalidating calls onPrepareActionMode, which refreshes the selected count
                    // in the title.
                    mActionMode.invalidate();
                    view.setSelected(true);
                }
            } else {
                PPHInvoice invoice = _adapter.getItem(position);
                _model.selectedInvoice.set(invoice);
                notifyViewListener(SalesHistoryView.this, SalesHistory.Model.SalesHistoryActions.SHOW_INVOICE_DETAILS);
            }
        }
    }

    public class SalesHistoryItemLongClickListener implements AdapterView.OnItemLongClickListener {
        SalesHistoryAdapter<PPHInvoice> _adapter;

        SalesHistoryItemLongClickListener(SalesHistoryAdapter<PPHInvoice> adapter) {
            _adapter = adapter;
        }

        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
            // A long press only starts selection when nothing is selected; while a selection
            // exists it is consumed and ignored.
            if (_model.deleteList.value().isEmpty()) {
                addOrRemoveDeleteItemList(position, _adapter);
                mActionMode = _actionBarActivity.startSupportActionMode(mActionModeCallback);
                view.setSelected(true);
            }
            // Returning true marks the long press as consumed.
            return true;
        }
    }

    class ActionModeCallback implements ActionMode.Callback {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.setTitle(getTitleSelected());
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.delete_menu, menu);
            return true;
        }

        private String getTitleSelected() {
            // With three invoices in the delete list, the title is "3 " followed by the localized
            // Selected string.
            String itemsSelected = getNumberSelected() + " " +
                    getContext().getResources().getString(R.string.Selected);
            return itemsSelected;
        }

        private int getNumberSelected() {
            return _model.deleteList.value().size();
        }

        @Override
        public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
            actionMode.setTitle(getTitleSelected());
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
            boolean resetActionMode = false;
            // Only the delete item is handled; any other item returns false.
            switch (menuItem.getItemId()) {
                case R.id.delete:
                    notifyViewListener(SalesHistoryView.this, SalesHistory.Model.SalesHistoryActions.DELETE_ITEMS);
                    // The presenter is notified before the mode is finished, because finishing
                    // clears the delete list unless invoices are reloading.
                    actionMode.finish();
                    resetActionMode = true;
                    break;
            }
            return resetActionMode;
        }

        @Override
        public void onDestroyActionMode(ActionMode actionMode) {
            mActionMode = null;
            // The delete list is kept while the model reports a reload in progress and is cleared
            // otherwise.
            if (!_model.reloadingInvoices.value()) {
                _model.deleteList.set(new ArrayList<PPHInvoice>());
            }
            // The highlight is reset on the saved adapter in every case, even when the delete list
            // is kept.
            _savedAdapter.resetSelected();
        }
    }
}
