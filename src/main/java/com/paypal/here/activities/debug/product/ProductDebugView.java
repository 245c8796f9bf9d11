package com.paypal.here.activities.debug.product;

import android.widget.TextView;

import com.paypal.android.base.commons.patterns.mvc.annotations.ViewWithId;
import com.paypal.android.base.commons.patterns.mvc.view.BindingView;
import com.paypal.here.R;

/**
 * Barcode lookup screen of the debug menu. The layout binds the barcode field to the model and the
 * search button to the presenter's onSearchProduct; the presenter writes the result back here.
 */
public class ProductDebugView extends BindingView<ProductDebugModel> implements ProductDebug.View {

    @ViewWithId(R.id.product_name)
    private TextView _itemName;
    @ViewWithId(R.id.product_url)
    private TextView _itemUrl;

    public ProductDebugView() {
        super(R.layout.layout_product_debug);
    }

    @Override
    public void setItemName(String name) {
        _itemName.setText(name);
    }

    @Override
    public void setItemURL(String url) {
        _itemUrl.setText(url);
    }
}
