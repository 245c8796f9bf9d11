/*
 * Binds inventory item rows for a catalog list. A row shows the name, a price text (the
 * variable-price label, the inventory service's price range, or the default price), and a picture.
 * The picture is the product's unsaved local one when there is one. Otherwise the placeholder is
 * shown until the downloading service returns a bitmap for the product's URL.
 */
package com.paypal.here.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.paypal.android.base.util.Money;
import com.paypal.android.base.util.StringUtils;
import com.paypal.here.R;
import com.paypal.here.domain.shopping.InventoryItem;
import com.paypal.here.domain.shopping.Product;
import com.paypal.here.services.ImageDownloadingService;
import com.paypal.here.services.inventory.IInventoryService;

import java.util.List;
import java.util.Locale;

/**
 * Rows of inventory items: picture, name and price (or price range over the item's variations).
 * Row ids: R.id.product_image, R.id.item_name, R.id.price and, optionally, R.id.item_selected.
 */
public class InventoryItemListAdapter extends AbstractCatalogListAdapter<InventoryItem> {

    private final ImageDownloadingService _imageDownloadingService;
    private final IInventoryService _inventoryService;

    public InventoryItemListAdapter(Context context, ImageDownloadingService imageDownloadingService,
                                    IInventoryService inventoryService, Locale locale,
                                    List<InventoryItem> items, int layoutId) {
        super(context, locale, items, layoutId);
        _imageDownloadingService = imageDownloadingService;
        _inventoryService = inventoryService;
    }

    @Override
    protected String getElementName(InventoryItem element) {
        return element.getProduct().getName();
    }

    @Override
    protected void bindView(View row, InventoryItem element) {
        Product product = element.getProduct();
        ((TextView) row.findViewById(R.id.item_name)).setText(product.getName());
        ((TextView) row.findViewById(R.id.price)).setText(getPriceText(element));
        bindImage((ImageView) row.findViewById(R.id.product_image), product);
    }

    private String getPriceText(InventoryItem element) {
        Product product = element.getProduct();
        // Variable-priced items are priced at sale time, so they show the label and no amount.
        if (Product.PriceType.VARIABLE.equals(product.getPriceType())) {
            return _context.getString(R.string.inventory_item_variable_price_label);
        }
        // Items the inventory service knows get its price range for the item's variations; others
        // fall back to the product's default price.
        if (_inventoryService.getInventoryItem(element.getId()) != null) {
            return _inventoryService.getPriceRangeForItem(element.getId(), _locale);
        }
        return Money.toFormattedCurrency(product.getDefaultPrice().doubleValue(), _locale);
    }

    private void bindImage(final ImageView imageView, Product product) {
        if (imageView == null) {
            return;
        }
        final String url = product.getPictureUrl();
        // The URL tag marks which image this view is waiting for, and the download callback checks
        // it before it sets a bitmap.
        imageView.setTag(url);
        // A local picture not yet uploaded takes precedence over the remote URL.
        if (product.getTempPicture() != null) {
            imageView.setImageBitmap(product.getTempPicture());
        } else if (StringUtils.isNotEmpty(url)) {
            // The placeholder clears the picture left by a recycled row while the download is
            // pending.
            imageView.setImageResource(R.drawable.image_default_48);
            _imageDownloadingService.get(url, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    // The listener can be called without a bitmap; the placeholder then stays.
                    Bitmap bitmap = response.getBitmap();
                    // A recycled row may show another item by now.
                    if (bitmap != null && url.equals(imageView.getTag())) {
                        imageView.setImageBitmap(bitmap);
                    }
                }

                // A failed download leaves the placeholder in place.
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
        } else {
            imageView.setImageResource(R.drawable.image_default_48);
        }
    }
}
