/*
 * Base Android view for a catalog-management screen: it inflates a shared layout, shows elements
 * through an adapter the subclass builds, and manages a search bar and a multi-select mode for
 * deletion. Model changes drive it, as a new listElements value rebuilds the adapter and the
 * empty-list hints, and a new searchFilter runs the adapter's filter. Input flows back to the
 * presenter through ADD_ELEMENT and DELETE_PRESSED events, and a row tap outside selection mode
 * sets elementToEdit. Search mode is read from the search header's visibility; on phones above
 * Honeycomb the list slides up by the action bar's height while search is open.
 */
package com.paypal.here.activities.managecatalog;

import android.os.Build;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.view.ActionMode;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.commons.patterns.mvc.model.PropertyKeys;
import com.paypal.android.base.commons.patterns.mvc.view.BindingView;
import com.paypal.here.MyApp;
import com.paypal.here.R;
import com.paypal.here.ui.adapter.AbstractCatalogListAdapter;
import com.paypal.here.util.DeviceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 *
 *
 * Inflate the list and hidden the search bar
 * call the AbstractCatalogListAdapter for the list management
 */
public abstract class GenericManageCatalogView<T> extends BindingView<GenericManageCatalogModel<T>> implements GenericManageCatalog.View<T> {

    /**
     * Used to start the support selection mode and to get the action bar.
     */
    private final ActionBarActivity _parentActivity;

    //Searchbar
    private EditText _searchTxt;
    private ImageView _clearSearch;
    private LinearLayout _searchHeader;
    private LinearLayout _elementsLayout;
    private FrameLayout _searchLayout;
    /**
     * The launcher and the header are shown alternately; the header being visible is what
     * isInSearchMode reports.
     */
    private LinearLayout _searchLauncher;
    private TextView _addNewElementTip;

    //ListView
    private ListView _elementList;
    private RelativeLayout _emptyListInfo;
    private TextView _emptyListText;
    /**
     * Non-null only while a selection mode runs; onDestroyActionMode sets it back to null, and the
     * click listeners branch on it.
     */
    private ActionMode _actionMode;


    //Manager and adapter for the list
    private AbstractCatalogListAdapter _adapter;

    /**
     * Read once in the constructor; hidden and shown by the slide animations.
     */
    private ActionBar _actionBar;



    public GenericManageCatalogView(ActionBarActivity parent) {
        super(R.layout.manage_inventory);

        _parentActivity = parent;

        _actionBar = _parentActivity.getSupportActionBar();
    }

    /**
     * Initialize the layout with list, header and button
     * Set the button listener for each action
     * Init the adapter with item list
     */
    @Override
    protected void initLayout() {

        // injected view
        _elementList = findViewById(android.R.id.list, ListView.class);
        _emptyListInfo = findViewById(R.id.empty_inventory_info_container, RelativeLayout.class);
        _searchHeader = findViewById(R.id.search_header, LinearLayout.class);
        _searchLauncher = findViewById(R.id.inventory_search_launcher, LinearLayout.class);
        _searchLayout = findViewById(R.id.search_layout, FrameLayout.class);
        _clearSearch = findViewById(R.id.clear_search, ImageView.class);
        _searchTxt = findViewById(R.id.inventory_search, EditText.class);
        _elementsLayout = findViewById(R.id.inventory_layout, LinearLayout.class);
        _emptyListText = findViewById(R.id.empty, TextView.class);

        // Focus on the search field opens or hides the keyboard, typing toggles the clear button,
        // and touching the list drops search focus.
        _searchTxt.setOnEditorActionListener(new SearchEditorActionListener());
        _searchTxt.addTextChangedListener(new SearchTextChangedListener());
        _searchTxt.setOnFocusChangeListener(new SearchFocusListener());
        _elementList.setOnTouchListener(new InventoryListTouchListener());
        _elementList.setOnItemClickListener(new ListElementClickListener());
        _elementList.setOnItemLongClickListener(new ListElementLongClickListener());

        // empty list info container
        TextView emptyInfoTitle = findViewById(R.id.empty_inventory_info_container_title, TextView.class);
        TextView emptyInfoBody = findViewById(R.id.empty_inventory_info_container_body, TextView.class);

        // Hint texts come from the subclass and are set once here.
        emptyInfoTitle.setText(getEmptyListHintTitle());
        emptyInfoBody.setText(getEmptyListHintBody());

        // set up list adapter
        _adapter = buildNewListAdapter();
        _elementList.setAdapter(_adapter);

        // setup add item tip to show up when item list is empty
        _inflater.inflate(R.layout.layout_manage_items_add_new_item_tip, _emptyListInfo);
        _addNewElementTip = findViewById(R.id.add_new_item_popover, TextView.class);
        _addNewElementTip.setText(getAddTipText());
        // Runs last because it needs the adapter's list, the info container and the tip just
        // looked up.
        updateEmptyMessagesForList();

    }


    @Override
    public void modelChanged(ModelChangeEvent event) {
        PropertyKeys propertyKey = event.propertyKey;
        // Keys are compared by identity with the model's own property objects.
        if (propertyKey == _model.listElements) {
            resetInventoryListAdapter();
        } else if (propertyKey == _model.searchFilter) {
            // The filter applies to the current adapter; a later listElements change builds a new
            // adapter without it.
            filterList(event.newValue.toString());
        }
    }

    private void resetInventoryListAdapter() {
        // A new adapter replaces the old one, and the empty or non-empty layout is chosen from the
        // model's list before the adapter is attached.
        _adapter = buildNewListAdapter();
        updateEmptyMessagesForList();
        _elementList.setAdapter(_adapter);
    }

    private void filterList(final String filterWord) {
        _adapter.getFilter().filter(filterWord);
    }

    /**
     * Linear scan of the adapter's current rows for an equal element; element must be non-null.
     * With 5 rows and a match at row 2 it returns 2, and with no match it returns fallback.
     */
    private int positionOf(Object element, int fallback) {
        for (int i = 0; i < _adapter.getCount(); i++) {
            if (element.equals(_adapter.getItem(i))) {
                return i;
            }
        }
        return fallback;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_manage_inventory, menu);
    }

    @Override
    public void onOptionItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.add:
                // Only the add item is handled; the presenter turns ADD_ELEMENT into goToAdd on
                // the controller.
                notifyViewListener(this, ManageCatalogActions.ADD_ELEMENT);
                break;

            default:
                break;
        }
    }

    @Override
        public  void startActionMode(final int position){
        // The callback's onCreateActionMode switches the adapter to multi mode; the pressed row is
        // then checked and named in the title.
        _actionMode = _parentActivity.startSupportActionMode(new ManageCatalogActionMode());

        _adapter.toggleCheck(position);

        _actionMode.setTitle(String.format(_parent.getString(R.string.Item_Selected), _adapter.getItemName(position)));

    }

    @Override
    public List<T> getSelectedElements() {
        // The adapter's selection is copied into a new list for the caller.
        Set selectedItems = _adapter.getSelectedItems();
        return new ArrayList<T>(selectedItems);
    }


    public void showSearchLayout() {
        if (_searchLayout.getVisibility() != View.VISIBLE) {
            _searchLayout.setVisibility(View.VISIBLE);
        }
    }

    public void hideSearchLayout() {
        if (_searchLayout.getVisibility() != View.GONE) {
            _searchLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void closeSearchBar() {
        // Captured first, because hiding the header below would make isInSearchMode report false.
        final boolean inSearch = isInSearchMode();
        DeviceUtils.hideKeyboardFor(_searchTxt, getContext());
        // Clearing the text also hides the clear button through SearchTextChangedListener.
        clearSearchCriteria();

        _searchHeader.setVisibility(View.GONE);
        _searchLauncher.setVisibility(View.VISIBLE);

        if (!shouldAnimate()) {
            return;
        }

        // The action bar comes back only if search was open, matching the hide in openSearchBar,
        // so closing a closed bar starts no animation.
        if (inSearch) {
            animateActionbarShow();
        }
    }

    @Override
    public void openSearchBar() {
        // The action bar slides away before the header appears; requestFocus then fires
        // SearchFocusListener, which shows the keyboard.
        if (shouldAnimate()) {
            animateActionBarHide();
        }
        _searchLauncher.setVisibility(View.GONE);
        _searchHeader.setVisibility(View.VISIBLE);
        _searchTxt.requestFocus();
    }

    private boolean shouldAnimate() {
        // True only above Honeycomb on phones; elsewhere search opens and closes without moving
        // the action bar.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && MyApp.isPhone();
    }

    @Override
    public void clearSearchCriteria() {
        _searchTxt.setText("");
    }

    private void clearSearchFocus() {
        _searchTxt.clearFocus();
    }

    @Override
    public boolean isInSearchMode() {
        return _searchHeader.getVisibility() == View.VISIBLE;
    }

    private void hideClearButton() {
        _clearSearch.setVisibility(View.INVISIBLE);
        _clearSearch.setClickable(false);
    }

    private void showClearButton() {
        _clearSearch.setVisibility(View.VISIBLE);
        _clearSearch.setClickable(true);
    }

    /**
     * Update empty message if the inventory list has no item
     */

    private void updateEmptyMessagesForList() {
        // A null or empty list closes search if it is open, shows the add tip and hides the search
        // area; otherwise the hints go away and the search area is shown.
        List<T> list = _model.listElements.value();
        if(list == null || list.size() < 1){
            if (isInSearchMode()) {
                closeSearchBar();
            }
            updateEmptyMessagesForEmptyList();
            hideSearchLayout();
        }else{
            updateEmptyMessagesForNonEmptyList();
            showSearchLayout();
        }
    }

    private void updateEmptyMessagesForEmptyList() {
        _emptyListInfo.setVisibility(View.VISIBLE);
        _addNewElementTip.setVisibility(View.VISIBLE);
        // The info container is shown directly here, so the list gets no empty view of its own.
        _elementList.setEmptyView(null);
    }

    private void updateEmptyMessagesForNonEmptyList() {
        _emptyListInfo.setVisibility(View.GONE);
        _addNewElementTip.setVisibility(View.GONE);
        // With a non-empty model list, the plain empty text becomes the list's empty view and
        // shows only when filtering leaves no rows.
        _elementList.setEmptyView(_emptyListText);
    }

    @Override
    public void cancelActionMode() {
        // Does nothing when no selection mode runs; finishing one calls onDestroyActionMode, which
        // leaves multi mode and clears the field.
        if (_actionMode != null) {
            _actionMode.finish();
        }
    }

    /*
    * Animation for the action bar
     */
    private void animateActionBarHide() {
        float destFrom = 0;
        // Slides the list layout up by the action bar's height, e.g. from 0 to -56 for a 56-pixel
        // dimension, hiding the action bar as the slide starts.
        float destTo = -getContext().getResources().getDimension(R.dimen.action_bar_default_height);

        ObjectAnimator actionbarAnimation = ObjectAnimator.ofFloat(_elementsLayout, "translationY",
                destFrom, destTo);

        actionbarAnimation.setInterpolator(new LinearInterpolator());
        actionbarAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                _actionBar.hide();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        actionbarAnimation.start();
    }

    private void animateActionbarShow() {

        // Reverse of the hide: starts one action-bar height up, ends at 0 and shows the action bar
        // only when the slide ends.
        float destFrom = -getContext().getResources().getDimension(R.dimen.action_bar_default_height);
        float destTo = 0;

        ObjectAnimator actionbarAnimation = ObjectAnimator.ofFloat(_elementsLayout, "translationY",
                destFrom, destTo);


        actionbarAnimation.setInterpolator(new LinearInterpolator());
        actionbarAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                _actionBar.show();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        actionbarAnimation.start();
    }




    /* Listener section build with different lister for each component */


    class SearchEditorActionListener implements EditText.OnEditorActionListener {

        @Override
        public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
            // keyEvent is null for soft-keyboard actions, so only the search key drops focus,
            // which hides the keyboard; returning false keeps the default handling.
            if (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
                clearSearchFocus();
            }

            return false;
        }
    }

    /**
     * Hide or show keyboard depending the search field focus state
     */
    class SearchFocusListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View view, boolean b) {
            if (b) {
                DeviceUtils.showKeyboardFor(_searchTxt, getContext());
            } else {
                DeviceUtils.hideKeyboardFor(_searchTxt, getContext());
            }
        }
    }

    /**
     * TextChanged listener just for the clear button
     */
    class SearchTextChangedListener implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // The clear button is shown only while the field holds text.
            if (charSequence.length() > 0) {
                showClearButton();
            } else {
                hideClearButton();
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    }

    /**
     * Remove the focus to the edit text of the search field
     */
    class InventoryListTouchListener implements View.OnTouchListener{
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Returning false leaves the touch to the list, so scrolling and clicks still work.
            clearSearchFocus();
            return false;
        }
    }

    /**
     * Open the edit item page if the item is clicked,
     * toggle its selection while in action mode
     */

    class ListElementClickListener implements AdapterView.OnItemClickListener{
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            // Outside selection mode a tap sets elementToEdit, which the presenter turns into
            // goToEdit.
            if (_actionMode == null) {
                T element = (T) _adapter.getItem(position);
                _model.elementToEdit.set(element);
            } else {
                _adapter.toggleCheck(position);
                final Set<T> selectedItems = _adapter.getSelectedItems();
                // The title follows the count after the toggle. With 0 the title is None_Selected,
                // with 1 it holds the selected row's name, and with 3 MultiItems_Selected is
                // formatted with 3.
                if(selectedItems.size() <= 0){
                    _actionMode.setTitle(String.format(_parent.getString(R.string.None_Selected)));
                }else if(selectedItems.size() == 1){
                    // The one element left may not be the tapped row, so its row is looked up,
                    // with the tapped position as fallback.
                    int remaining = positionOf(selectedItems.iterator().next(), position);
                    _actionMode.setTitle(String.format(_parent.getString(R.string.Item_Selected), _adapter.getItemName(remaining)));
                }else{
                    _actionMode.setTitle(String.format(_parent.getString(R.string.MultiItems_Selected), selectedItems.size()));
                }
            }
        }
    }

    /**
     * A long click in the view will lead to multi selection for delete
     * The search field loses focus
     */
    class ListElementLongClickListener implements AdapterView.OnItemLongClickListener{
        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
            // A long press during a running mode starts nothing new; returning true consumes the
            // press so the click listener does not also fire.
            if (_actionMode == null) {
                if (isInSearchMode()) {
                    clearSearchFocus();
                }
                startActionMode(position);
            }
            return true;
        }
    }

    /**
     * The action mode provides the multiselection delete menu
     *
     */
    class ManageCatalogActionMode implements ActionMode.Callback{
        @Override
        public boolean onCreateActionMode(final ActionMode actionMode, final Menu menu) {
            // Multi mode on the adapter lasts until onDestroyActionMode calls exitMultiMode.
            _adapter.enterMultiMode();
            final MenuInflater menuInflater = actionMode.getMenuInflater();
            menuInflater.inflate(R.menu.delete_menu, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(final ActionMode actionMode, final Menu menu) {
            // Returning false tells the mode that the menu needs no update after creation.
            return false;
        }

        @Override
        public boolean onActionItemClicked(final ActionMode actionMode, final MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                case R.id.delete:
                    // The search text is cleared and DELETE_PRESSED is sent before the mode
                    // finishes and the adapter leaves multi mode.
                    clearSearchCriteria();
                    notifyViewListener(GenericManageCatalogView.this, ManageCatalogActions.DELETE_PRESSED);
                    actionMode.finish();
                    break;
            }

            return false;
        }

        @Override
        public void onDestroyActionMode(final ActionMode actionMode) {
            _adapter.exitMultiMode();
            // With the field null again, taps open the edit screen and a long press can start a
            // new mode.
            _actionMode = null;
        }
    }

    /**
     * Called in initLayout and again on every listElements change.
     */
    protected abstract <T extends AbstractCatalogListAdapter> T buildNewListAdapter();

    protected abstract String getEmptyListHintTitle();

    protected abstract String getEmptyListHintBody();

    protected abstract String getAddTipText();


}
