/*
 * Builds one row per invoice item for a linear list: each getView call inflates a fresh row and
 * fills name, optional quantity, description, locale-formatted price and image. Images come from a
 * bitmap cached on the item, or are downloaded and then cached on the item by ItemImageCallback,
 * which falls back to decoding a default drawable when the download yields no bitmap.
 */
package com.paypal.here.activities.salesdetails;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.paypal.android.base.util.Money;
import com.paypal.android.base.util.StringUtils;
import com.paypal.here.R;
import com.paypal.here.commons.dto.InvoiceDTO;
import com.paypal.here.commons.dto.InvoiceItemDTO;
import com.paypal.here.domain.shopping.PPHInvoice;
import com.paypal.here.ui.adapter.ABSLinearListAdapter;
import com.paypal.here.util.BitmapUtils;
import com.paypal.here.util.ImageDownloader;

import java.util.List;
import java.util.Locale;

/**
 * ListAdapter for the items on the Invoice
 */
public class SalesDetailsItemListAdapter extends ABSLinearListAdapter<InvoiceItemDTO> {

    private LayoutInflater _layoutInflater;
    /**
     * Taken from the invoice and swappable with setItemList; getCount and getItem read it
     * directly, so it must not be null.
     */
    private List<InvoiceItemDTO> _itemList;
    private Context _context;
    private Locale _locale;

    /**
     * @param context     - context of the activity
     * @param locale      - locale
     * @param invoice     - invoice whose items are listed
     * @param listAdapterFooter - linear layout handed to the base adapter
     */
    public SalesDetailsItemListAdapter(final Context context, final Locale locale, final InvoiceDTO invoice, final LinearLayout listAdapterFooter) {
        super(listAdapterFooter);
        _context = context;
        _locale = locale;
        _itemList = invoice.getItems();
        _layoutInflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        return _itemList.size();
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public InvoiceItemDTO getItem(final int location) {
        return _itemList.get(location);
    }

    /* (non-Javadoc)
     * @see com.paypal.here.ui.adapter.ABSLinearListAdapter#getView(int)
     */
    @Override
    public View getView(int location) {
        // No view recycling: each call inflates a new row, so rows share no state.
        final View row = _layoutInflater.inflate(R.layout.sales_details_list_item, null);

        final ImageView productImage = (ImageView) row.findViewById(R.id.product_image);
        final TextView productName = (TextView) row.findViewById(R.id.product_name);
        final TextView productDescription = (TextView) row.findViewById(R.id.product_description);
        final TextView totalPrice = (TextView) row.findViewById(R.id.total_price);
        final View divider = row.findViewById(R.id.divider);

        final InvoiceItemDTO cartItem = getItem(location);

        //Hide quantity field if the quantity is the default item quantity
        if (cartItem.getQuantity().compareTo(PPHInvoice.DEFAULT_ITEM_QUANTITY) == 0) {
            productName.setText(cartItem.getName());
        } else {
            // For example, a quantity of 3 shows as "Coffee x 3".
            productName.setText(cartItem.getName() + " x " + Money.formatStripTrailingZeros(cartItem.getQuantity()));
        }

        if (StringUtils.isNotEmpty(cartItem.getDescription())) {
            productDescription.setText(cartItem.getDescription());
            productDescription.setVisibility(View.VISIBLE);
        } else {
            // Cleared and GONE so an empty description leaves no gap in the row.
            productDescription.setText("");
            productDescription.setVisibility(View.GONE);
        }

        // The price goes through double for Money.toFormattedCurrency with the adapter's locale.
        totalPrice.setText(Money.toFormattedCurrency(cartItem.getPrice().doubleValue(), _locale));

        initProductImage(productImage, cartItem);

        // last item do not show divider
        if(location == getCount() - 1) {
            // With 3 items, only row 2 hides it; other rows keep the layout's visibility since
            // each row is new.
            divider.setVisibility(View.GONE);
        }

        return row;
    }

    /**
     * Replaces the list read by getCount and getItem; it does not rebuild rows itself.
     */
    public void setItemList(final List<InvoiceItemDTO> itemList) {
        _itemList = itemList;
    }


    private void initProductImage(final ImageView productImage, final InvoiceItemDTO item) {
        final String url = item.getImageUrl();
        final Bitmap bitmap = item.getImage();

        // A cached bitmap wins and skips downloading; with neither bitmap nor url the image view
        // keeps its layout default.
        if (bitmap != null) {
            productImage.setImageBitmap(bitmap);
        } else if (StringUtils.isNotEmpty(url)) {
            // The callback holds the item so the downloaded bitmap can be stored on it.
            ImageDownloader.getInstance().download(url, productImage, R.drawable.image_default_48, new ItemImageCallback(item));
        }
    }

    /**
     * Once the image is downloaded it is cached on the item and displayed;
     * otherwise the default image is used
     */
    class ItemImageCallback implements ImageDownloader.Callback {
        private InvoiceItemDTO _cartItem;

        public ItemImageCallback(final InvoiceItemDTO item) {
            _cartItem = item;
        }

        class OnDecodeBitmapComplete implements BitmapUtils.BitmapUtilsClosure {
            private InvoiceItemDTO _cartItem;
            private ImageView _imageView;

            public OnDecodeBitmapComplete(final InvoiceItemDTO item, final ImageView imageView) {
                _cartItem = item;
                _imageView = imageView;
            }

            @Override
            public void onGetBitmapComplete(final Bitmap bitmap) {
                // The default bitmap is cached on the item too, so later rows skip both download
                // and decode.
                _cartItem.setImage(bitmap);
                _imageView.setImageBitmap(bitmap);
            }
        }

        @Override
        public void invoke(ImageView imageView, Bitmap bitmap) {
            // With a null bitmap the default drawable is decoded through BitmapUtils.getBitmap
            // with the adapter's context, and OnDecodeBitmapComplete stores and shows it.
            if (bitmap != null) {
                // Caching on the item lets rebuilt rows for it skip the download.
                _cartItem.setImage(bitmap);
                imageView.setImageBitmap(bitmap);
            } else {
                //Fallback to default image if problem decoding
                BitmapUtils.getBitmap(_context, R.drawable.image_default_48, new OnDecodeBitmapComplete(_cartItem, imageView));
            }
        }
    }

}
