/*
 * Renders one shopping-cart row: an image or currency badge, a name field, an optional
 * description, a price field with a calculator-expression line, a quantity label and a divider.
 * Tools.createNew inflates the row and caches its children. After that, the CartItemPresenter
 * built in the field initializer switches the row to an editable entry row through
 * doInitEditableItem, or to a stored-item row through doInitItem, and then pushes text into it.
 * While the row is editable, the keyboard is hidden again on attach, on window focus and on
 * visibility changes. The presenter's invoice listener is registered on attach and removed on
 * detach.
 */
package com.paypal.here.activities.charge;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.paypal.android.base.commons.ui.components.LinearLayout;
import com.paypal.android.base.util.StringUtils;
import com.paypal.here.R;
import com.paypal.here.ui.views.CartEditText;
import com.paypal.here.util.DeviceUtils;

import java.util.HashMap;
import java.util.Map;

public class CartItemView extends LinearLayout {

    /**
     * Built during field initialization, before initLayout has looked up any child view, so the
     * presenter must not reach the child setters until Tools.createNew has returned.
     */
    private final CartItemPresenter _binder = new CartItemPresenter(this);
    CartItemPresenter getBinder() {
        return _binder;
    }

    public static final int BOUNCE_DURATION = 200;
    public static final int FIRST_ITEM = 0;

    private static final String EMPTY_EXPRESSION = "";

    /**
     * Maps the boolean given to updateItemQuantityVisibility to a visibility constant; false means
     * GONE rather than INVISIBLE, so a hidden quantity takes no space.
     */
    private static final Map<Boolean, Integer> VISIBILITY_MAP = new HashMap<Boolean, Integer>() {{
        put(true, View.VISIBLE);
        put(false, View.GONE);
    }};

    public CartItemView(Context context) {
        super(context);
    }

    public CartItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private ImageView _icon;
    private TextView _currencyIcon;
    private CartEditText _editableName;
    private TextView _description;
    private CartEditText _editablePrice;
    private TextView _calculatorExpression;
    private TextView _quantity;
    private View _divider;

    /**
     * Caches every child view by id. It runs only from Tools.createNew, so a row made through the
     * constructors alone keeps null child fields, and its other methods would throw.
     */
    private void initLayout() {
        _icon = (ImageView) findViewById(R.id.product_image);
        _currencyIcon = (TextView) findViewById(R.id.currency_icon);
        _editableName = (CartEditText) findViewById(R.id.editable_product_name);
        _description = (TextView) findViewById(R.id.product_description);
        _editablePrice = (CartEditText) findViewById(R.id.editable_total_price);
        _calculatorExpression = (TextView) findViewById(R.id.calculator_expression);
        _quantity = (TextView) findViewById(R.id.quantity);
        _divider = findViewById(R.id.divider);
    }

    void doInitEditableItem(boolean shouldFocusOnEditablePrice, TextView.OnEditorActionListener nameEditorActionListener,
                            OnFocusChangeListener nameFocusChangeListener, OnFocusChangeListener priceFocusChangeListener,
                            CartEditText.OnTouchListener priceTouchListener,
                            TextWatcher textChangedListener, CartEditText.BackKeyListener backKeyListener) {

        _editableName.setBackgroundResource(R.drawable.pph_edittext_tray);
        // Use the larger text size while the item is editable
        float textSize = getResources().getDimension(R.dimen.text_special2);
        _editableName.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        _editablePrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        _editableName.setOnEditorActionListener(nameEditorActionListener);

        _editableName.setOnFocusChangeListener(nameFocusChangeListener);

        _editablePrice.setOnFocusChangeListener(priceFocusChangeListener);

         _editablePrice.setOnTouchListener(priceTouchListener);

        _editableName.setIsItemEditable(true);
        _editableName.addTextChangedListener(textChangedListener);

        _editablePrice.setIsItemEditable(true);

        // Hide the divider
        _divider.setVisibility(View.GONE);

        _editableName.setBackKeyListener(backKeyListener);

        // Long.MAX_VALUE marks this as the editable entry row under the binding_value tag, where
        // doInitItem stores a real item id instead.
        setTag(R.id.binding_value, Long.MAX_VALUE);

        // When the price is to take focus, the calculator line is shown, the price field is
        // activated and its cursor is put after the last character before focus is requested.
        // Otherwise the price field is deactivated and the calculator line hidden.
        if (shouldFocusOnEditablePrice) {
            _calculatorExpression.setVisibility(View.VISIBLE);
            _editablePrice.setActive(true);
            _editablePrice.setSelection(_editablePrice.getText().length());
            _editablePrice.requestFocus();
        } else {
            _editablePrice.setActive(false);
            _calculatorExpression.setVisibility(View.GONE);
        }

        // Runs after the focus change above, so the keyboard is hidden once focus has moved.
        postHideKeyboard();
    }

    /**
     * Hides the keyboard at once and again from a message posted to the main looper, so the second
     * call runs after the rest of the current main-thread pass, including any focus change made in
     * it.
     */
    private void postHideKeyboard() {
        DeviceUtils.hideKeyboardFor(this, getContext());

        //run again on the UI thread to confirm it's applied.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                DeviceUtils.hideKeyboardFor(CartItemView.this, getContext());
            }
        });
    }

    /**
     * Reverses the editable setup and stores the item id under binding_value. Only the
     * editor-action listener is cleared; the focus, touch, text-watcher and back-key listeners and
     * the tray background set by doInitEditableItem stay on the fields.
     */
    void doInitItem(Long itemId){
        final float textSize = getResources().getDimension(R.dimen.text_body);
        _editableName.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        _editablePrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        // Clear the EditorActionListener
        _editableName.setOnEditorActionListener(null);

        _editableName.setIsItemEditable(false);
        _editablePrice.setIsItemEditable(false);
        _editablePrice.setActive(false);
        // Show the divider
        _divider.setVisibility(View.VISIBLE);
        _calculatorExpression.setVisibility(View.GONE);

        setTag(R.id.binding_value, itemId);
    }

    void setProductName(String productName) {
        _editableName.setText(productName);
    }

    /**
     * A non-empty description is shown; an empty one clears the text and hides the view with GONE,
     * so the row collapses.
     */
    void setProductDescription(String description) {
        if (StringUtils.isNotEmpty(description)) {
            _description.setText(description);
            _description.setVisibility(View.VISIBLE);
        } else {
            _description.setText(EMPTY_EXPRESSION);
            _description.setVisibility(View.GONE);
        }
    }

    /**
     * A non-empty expression goes through a posted update that also reveals the line; an empty one
     * clears the text at once and leaves the visibility unchanged.
     */
    void setCalculatorExpression(String expression){
        if(StringUtils.isNotEmpty(expression)){
            updateExpression(expression);
        }else{
            _calculatorExpression.setText(EMPTY_EXPRESSION);
        }
    }

    /**
     * Posted to the expression view's queue, so the text and visibility change run on the UI
     * thread after work already queued there.
     */
    private void updateExpression(final String expression){
        final Runnable r = new Runnable() {
            @Override
            public void run() {
                if (_calculatorExpression.getVisibility() == View.GONE) {
                    _calculatorExpression.setVisibility(View.VISIBLE);
                }
                _calculatorExpression.setText(expression);
            }
        };
        _calculatorExpression.post(r);
    }

    @Override
    public void onWindowFocusChanged(final boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);

        // Each time an editable row's window regains focus, the keyboard is hidden again.
        if (_binder.isEditableItem() && hasWindowFocus) {
            postHideKeyboard();
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        if (visibility == android.view.View.VISIBLE && _binder.isEditableItem()) {
            postHideKeyboard();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // A focused price field also triggers hiding, even on a row that is not editable.
        if (_editablePrice.hasFocus() || _binder.isEditableItem()) {
            postHideKeyboard();
        }

        // Paired with the removal in onDetachedFromWindow, so the presenter hears invoice events
        // only while the row is attached.
        _binder.registerInvoiceListener();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        _binder.removeInvoiceListener();
    }

    /**
     * Hands the current name text to the presenter as the description before focus moves on to the
     * price field.
     */
    void hideKeyboard() {
        postHideKeyboard();

        _binder.updateItemDescription(this._editableName.getText().toString() );
        _editablePrice.requestFocus();
    }

    public void setImageBitmap(Bitmap bm) {
        _icon.setImageBitmap(bm);
    }

    public void setImageDrawable(int drawable) {
        _icon.setImageDrawable(getResources().getDrawable(drawable));
    }

    public void showItemImage() {
        _icon.setVisibility(View.VISIBLE);
        _currencyIcon.setVisibility(View.GONE);
    }

    /**
     * Shows the currency badge in place of the item image; showItemImage does the reverse, so
     * exactly one of the two is visible after either call.
     */
    public void showCurrencyImage(int roundBackgroundResId, String currencyIcon) {
        _currencyIcon.setBackgroundResource(roundBackgroundResId);
        _currencyIcon.setText(currencyIcon);
        _currencyIcon.setVisibility(View.VISIBLE);
        _icon.setVisibility(View.GONE);
    }

    /**
     * Posted so the check runs after focus changes already queued. The price field takes focus
     * only when hasFocus is true and the name field is not focused, so editing the name is not
     * interrupted; false does nothing.
     */
    public void updatePriceFocus(final boolean hasFocus) {
        _editablePrice.post(new Runnable() {
            @Override
            public void run() {
                if (hasFocus && !_editableName.hasFocus()) {
                    _editablePrice.requestFocus();
                }
            }
        });
    }

    public void setItemQuantity(String quantity) {
        _quantity.setText(quantity);
    }

    /**
     * Runs on the quantity view's queue and sets the quantity and price together. With
     * scaleAnimation the quantity grows from 1x to 1.5x about its center over BOUNCE_DURATION (200
     * ms); fill-after is not set, so it goes back to normal size when the animation ends.
     */
    void updateItemQuantity(final String newPrice, final String quantityForItem, final boolean scaleAnimation) {
        _quantity.post(new Runnable() {
            public void run() {
                _quantity.setText(quantityForItem);
                setUnitPrice(newPrice);
                if (scaleAnimation) {
                    Animation anim = new ScaleAnimation(
                            1f, 1.5f, // Start and end values for the X axis scaling
                            1f, 1.5f, // Start and end values for the Y axis scaling
                            Animation.RELATIVE_TO_SELF, 0.5f, // Pivot point of X scaling
                            Animation.RELATIVE_TO_SELF, 0.5f); // Pivot point of Y scaling
                    anim.setDuration(BOUNCE_DURATION);
                    _quantity.setAnimation(anim);
                    anim.start();
                }
            }
        });
    }

    void setUnitPrice(String price) {
        // EDITABLE keeps an Editable buffer behind the price field, so the later setSelection
        // calls work on it.
        _editablePrice.setText(price, TextView.BufferType.EDITABLE);
    }

    public void updateItemQuantityVisibility(boolean showQuantity) {
        _quantity.setVisibility(VISIBILITY_MAP.get(showQuantity));
    }

    public String getDescription() {
        return _editableName.getText().toString();
    }

    static public class Validator {
        static public boolean isValidCartItem(View view) {
            // False for null or for any view whose id is not the cart-item id, so a caller can
            // check a view before casting it.
            return view != null && R.id.shopping_cart_item == view.getId();
        }
    }

    static public class Tools {
        static public CartItemView createNew(LayoutInflater inflater) {
            // Inflated with no parent, so the root's layout params from the layout file are not
            // applied. initLayout must run before the presenter or any setter touches the
            // children.
            final CartItemView cartItemView = (CartItemView) inflater.inflate(R.layout.shopping_cart_list_item, null);
            cartItemView.initLayout();

            return cartItemView;
        }
    }


    /**
     * Get invoked when an item price is focused
     */
    public void onItemPriceFocused() {
        // The price field is edited without the soft keyboard; it is activated with its cursor
        // after the last character.
        DeviceUtils.hideKeyboardFor(_editablePrice, getContext());
        _editablePrice.setActive(true);
        _editablePrice.setSelection(_editablePrice.getText().length());
    }

    public void setDescriptionSelection(int position) {
        _editableName.setSelection(position);
    }

    public void disableEditablePrice() {
        _editablePrice.setActive(false);
    }
}
