/*
 * Builds the screen for creating or editing a category and choosing which inventory items belong
 * to it. initLayout inflates the content into the page template, lets the base class bind the
 * annotated fields, then adds one row per model item, pre-marking rows whose product already has
 * the main category or whose id matches associatedItemID and appending those items to
 * selectedItemList. Row taps, Done, Delete and the save-prompt answers are forwarded with
 * notifyViewListener as ManageCategoryDetailActions values, and row taps carry the item id stored
 * as the row tag. The title field's watcher enables Done only for non-empty text and sets
 * hasUnsavedChanges.
 */
package com.paypal.here.activities.managecategory;

import android.graphics.Bitmap;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.paypal.android.base.commons.patterns.mvc.annotations.ViewWithId;
import com.paypal.android.base.commons.patterns.mvc.view.BindingView;
import com.paypal.android.base.commons.ui.components.ViewStub;
import com.paypal.android.base.util.StringUtils;
import com.paypal.here.R;
import com.paypal.here.domain.shopping.InventoryItem;
import com.paypal.here.domain.shopping.Product;
import com.paypal.here.handlers.dialog.PPHDialog;
import com.paypal.here.services.ImageDownloadingService;
import com.paypal.here.ui.views.actionbarViews.ActionBarFactory;
import com.paypal.here.ui.views.actionbarViews.PPHActionBar;
import com.paypal.here.ui.views.actionbarViews.PopupActionBar;
import com.paypal.here.util.DeviceUtils;

import java.util.List;

public class ManageCategoryDetailView extends BindingView<ManageCategoryDetailModel> implements ManageCategoryDetail.View {

    private ActionBarActivity _parentActivity;
    /**
     * Created in setupActionBarAndTitle and later toggled by CategoryTitleWatcher, so it must
     * exist before the watcher is attached.
     */
    private PPHActionBar _actionBar;
    private ImageDownloadingService _imageDownloadingService;
    /**
     * Container that receives one inflated associate_list_item row per inventory item.
     */
    @ViewWithId(R.id.category_item_stub)
    private LinearLayout _itemStub;

    @ViewWithId(R.id.category_title)
    private EditText _categoryTitle;

    @ViewWithId(R.id.delete)
    private Button _deleteButton;

    public ManageCategoryDetailView(ActionBarActivity actionBarActivity, ImageDownloadingService imageDownloadingService) {
        // Only the outer template is given here; the category content is inflated into it later in
        // initLayout.
        super(R.layout.layout_destination_page_template);
        _parentActivity = actionBarActivity;
        _imageDownloadingService = imageDownloadingService;

    }

    @Override
    protected void initLayout() {
        // The detail layout is inflated into the stub before super.initLayout so the views named
        // by the @ViewWithId fields exist when the base class looks them up.
        ViewStub contentStub = (ViewStub) findViewById(R.id.content_stub, ViewStub.class);
        contentStub.inflate(_inflater, R.layout.manage_category_detail);

        super.initLayout();

        setupItemList();

        // This runs before the text watcher is attached, so the setText of an existing category's
        // name does not mark the model as having unsaved changes.
        setupActionBarAndTitle();

        _deleteButton.setOnClickListener(new DeleteClickedListener());

        _categoryTitle.addTextChangedListener(new CategoryTitleWatcher());
        // Caps the name at 30 characters; longer typed or pasted text is cut to fit, and
        // setFilters replaces any filters already on the field.
        InputFilter lengthFilter = new InputFilter.LengthFilter(30);
        _categoryTitle.setFilters(new InputFilter[] { lengthFilter });
    }

    @Override
    public String getCategoryName() {
        // Returns the raw field text, an empty string when nothing is typed, which
        // highlightInvalidField treats as a missing name.
        return _categoryTitle.getText().toString();
    }

    private void setupItemList() {

        for (int i = 0; i < _model.itemList.value().size(); ++i) {

            // Each row is inflated without a parent and attached only at the end of the iteration
            // through addView.
            View listItemView = _inflater.inflate(R.layout.associate_list_item, null);
            TextView nameView = (TextView)listItemView.findViewById(R.id.item_name);
            nameView.setText(_model.itemList.value().get(i).getProduct().getName());

            // The item id stored here is the payload later sent with ITEM_ADD_PRESSED or
            // ITEM_REMOVE_PRESSED.
            listItemView.setTag(_model.itemList.value().get(i).getId());
            ImageView isSelected = (ImageView)listItemView.findViewById(R.id.item_selected);
            ImageView productImage = (ImageView)listItemView.findViewById(R.id.product_image);
            initProductImage(productImage, _model.itemList.value().get(i).getProduct());

            boolean associatedWithMainCategory = false;
            // With no main category the screen is creating a new one, so no row can be preselected
            // by category membership.
            if (_model.mainCategory.value() != null) {
                associatedWithMainCategory = _model.itemList.value().get(i).getProduct().getCategories().contains(_model.mainCategory.value());
            }
            // A row also starts selected when its id equals associatedItemID, even while creating
            // a new category.
            boolean justAdded = _model.itemList.value().get(i).getId() == _model.associatedItemID.value();

            if (associatedWithMainCategory || justAdded) {
                isSelected.setVisibility(View.VISIBLE);
                // The list is read, appended to and set back so the model property records the
                // change; each row adds its item at most once per call.
                List<InventoryItem> selectedItems = _model.selectedItemList.value();
                selectedItems.add(_model.itemList.value().get(i));
                _model.selectedItemList.set(selectedItems);
            }

            listItemView.setOnClickListener(new ItemClickedListener());
            _itemStub.addView(listItemView);
        }
    }

    public void setupActionBarAndTitle() {
        ActionBar supportActionBar = _parentActivity.getSupportActionBar();
        // Falls back to a PopupActionBar built on the layout delegate when the activity has no
        // support action bar.
        if (supportActionBar == null) {
            supportActionBar = new PopupActionBar(_layoutDelegate);
        }

        // A new category shows the add-category string as the bar title and leaves the name field
        // empty; an existing one shows its name in both.
        String title = null;
        if (_model.mainCategory.value() == null) {
            title = _parentActivity.getString(R.string.category_detail_add);
        }
        else {
            title = _model.mainCategory.value().getName();
            _categoryTitle.setText(title);
        }

        _actionBar = ActionBarFactory.createBackTitleButton(
                _parentActivity,
                title,
                getContext().getString(R.string.Done),
                supportActionBar,
                new SaveClickedListener());

        // Checks the bar title rather than the field; after this the watcher keeps Done in step
        // with the field text.
        _actionBar.toggleRightButton(StringUtils.isNotEmpty(title));
    }

    @Override
    public void hideDeleteButton() {
        // GONE, not INVISIBLE, so the button no longer takes space in the layout.
        _deleteButton.setVisibility(View.GONE);
    }

    @Override
    public void showDuplicateCategoryExists() {
        PPHDialog.AlertDialogBuilder dialog = new PPHDialog.AlertDialogBuilder(_parent);
        dialog.setTitle(R.string.Error);
        dialog.setMessage(R.string.duplicate_category_exists);
        // OK only closes the dialog; no action reaches the listener, so the screen stays open for
        // a new name.
        dialog.setPositiveButton(R.string.OK, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PPHDialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Chooses the image in order: the product's cached temp bitmap, then the default drawable for
     * a null or empty URL, else a download.
     */
    private void initProductImage(ImageView productImage, Product product) {
        String imageURL = product.getPictureUrl();
        Bitmap tempImage = product.getTempPicture();

        if (tempImage != null) {
            productImage.setImageBitmap(tempImage);
        }
       else if (imageURL == null || "".equals(imageURL)) {
            productImage.setImageDrawable(getContext().getResources().getDrawable(R.drawable.image_default_48));
        } else {
            // Called from setupItemList before the row is laid out, so the width and height passed
            // are those of an unmeasured view, normally 0.
            _imageDownloadingService.get(imageURL,
                    new ItemImageListener(product, productImage),
                    productImage.getWidth(),
                    productImage.getHeight());
        }
    }

    @Override
    public void showSavePrompt() {
        // Yes sends SAVE_PRESSED and No sends IGNORE_PRESSED, each after closing the dialog.
        PPHDialog.showModalDialog(
                false,
                R.string.Confirm,
                R.string.save_items_prompt,
                false,
                   new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        PPHDialog.dismiss();
                        notifyViewListener(ManageCategoryDetailView.this, ManageCategoryDetailActions.SAVE_PRESSED);
                    }
                },
                new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        PPHDialog.dismiss();
                        notifyViewListener(ManageCategoryDetailView.this, ManageCategoryDetailActions.IGNORE_PRESSED);
                    }
                },
                R.string.Yes, R.string.No);
    }

    @Override
    public void showMissingName() {
        PPHDialog.AlertDialogBuilder dialog = new PPHDialog.AlertDialogBuilder(_parent);
        dialog.setTitle(R.string.missing_category_name);
        dialog.setPositiveButton(R.string.OK, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PPHDialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void highlightInvalidField() {
        // A red hint flags an empty name; otherwise the hint returns to grey, undoing an earlier
        // red highlight.
        int redColor = _parent.getResources().getColor(R.color.red);
        int greyColor = _parent.getResources().getColor(R.color.grey);
        if (StringUtils.isEmpty(getCategoryName())) {
            _categoryTitle.setHintTextColor(redColor);
        }
        else {
            _categoryTitle.setHintTextColor(greyColor);
        }
    }

    class CategoryTitleWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            // Do nothing
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            // Do nothing
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Runs after every edit made once the watcher is attached, so any change, even one
            // back to the original name, sets hasUnsavedChanges.
            _actionBar.toggleRightButton(StringUtils.isNotEmpty(editable.toString()));
            _model.hasUnsavedChanges.set(true);
        }
    }

    class ItemClickedListener implements View.OnClickListener {

        @Override
        public void onClick(View item) {
            // The checkmark's visibility is the row's only selection state here; selectedItemList
            // is not changed in this class, the listener of the action gets the item id.
            ImageView isSelected = (ImageView)item.findViewById(R.id.item_selected);
            if (isSelected.getVisibility() == View.VISIBLE) {
                isSelected.setVisibility(View.INVISIBLE);
                notifyViewListener(ManageCategoryDetailView.this, ManageCategoryDetailActions.ITEM_REMOVE_PRESSED, item.getTag());
            }
            else {
                isSelected.setVisibility(View.VISIBLE);
                notifyViewListener(ManageCategoryDetailView.this, ManageCategoryDetailActions.ITEM_ADD_PRESSED, item.getTag());
            }
        }
    }

    class SaveClickedListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Closes the soft keyboard for the name field before the save action is handled.
            DeviceUtils.hideKeyboardFor(_categoryTitle, getContext());
            notifyViewListener(ManageCategoryDetailView.this,  ManageCategoryDetailActions.SAVE_PRESSED);
        }
    }

    class DeleteClickedListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            notifyViewListener(ManageCategoryDetailView.this, ManageCategoryDetailActions.DELETE_PRESSED);
        }
    }

    /**
     * Fills one row's image from the downloader; a bitmap is also stored as the product's temp
     * picture, so a later initProductImage for that product skips the download.
     */
    class ItemImageListener implements ImageLoader.ImageListener {

        private Product _product;
        private ImageView _imageView;

        public ItemImageListener(Product product, ImageView productImage) {
            this._product = product;
            this._imageView = productImage;
        }
        @Override
        public void onResponse(ImageLoader.ImageContainer imageContainer, boolean b) {
            Bitmap bitmap = imageContainer.getBitmap();
            if (bitmap != null) {
                _imageView.setImageBitmap(bitmap);
                _product.setTempPicture(bitmap);
            } else {
                // Volley's ImageLoader can call onResponse with a null bitmap right away when the
                // image is not cached yet, so the placeholder fills the view until the real bitmap
                // arrives.
                _imageView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.image_default_48));
            }
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            // no op
        }
    }
}
