/*
 * Renders each row of the inventory-item association list with the product's image, its name and a
 * check mark for rows currently associated. Rows reuse views through a ViewHolder kept as the
 * view's tag. The image comes from the product's cached temporary bitmap if there is one. Failing
 * that, it is a default drawable when there is no picture URL, or an asynchronous download through
 * ImageDownloadingService. The ImageView is tagged with its row position, so a late download is
 * drawn only if the view still shows that row.
 */
package com.paypal.here.activities.managecatalog.associations.options;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.paypal.here.R;
import com.paypal.here.activities.managecatalog.associations.GenericManageAssociationsListAdapter;
import com.paypal.here.activities.managecatalog.associations.GenericManageAssociationsModel;
import com.paypal.here.activities.managecatalog.associations.GenericManageAssociationsPresenter;
import com.paypal.here.domain.shopping.InventoryItem;
import com.paypal.here.domain.shopping.Product;
import com.paypal.here.services.ImageDownloadingService;

public class AssociateOptionsListAdapter extends GenericManageAssociationsListAdapter {

    /**
     * Supplied by the view; used only when a product has a picture URL but no cached bitmap.
     */
    private ImageDownloadingService _imageDownloadingService;

    public AssociateOptionsListAdapter(Context context, GenericManageAssociationsModel model,
                                       LayoutInflater inflater, ImageDownloadingService idService) {
        super(context, model, inflater);

        _imageDownloadingService = idService;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if(convertView == null){
            viewHolder = new ViewHolder();
            convertView = _layoutInflater.inflate(R.layout.associate_list_item, parent, false);
            viewHolder.image = (ImageView) convertView.findViewById(R.id.product_image);
            viewHolder.name = (TextView) convertView.findViewById(R.id.item_name);
            viewHolder.check = (ImageView) convertView.findViewById(R.id.item_selected);

            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }


        GenericManageAssociationsPresenter.AssociatedElements<InventoryItem> assocElements =
                (GenericManageAssociationsPresenter.AssociatedElements<InventoryItem>) getItem(position);

        InventoryItem inventoryItem = (InventoryItem)assocElements.getElement();
        Product product = inventoryItem.getProduct();
        // Called on every bind, for new and recycled rows alike, so the image and its position tag
        // always match the current row.
        initProductImage(viewHolder.image, product, position);

        if(assocElements.isAssociated()){
            viewHolder.check.setVisibility(View.VISIBLE);
        }
        else{
            viewHolder.check.setVisibility(View.INVISIBLE);
        }

        viewHolder.name.setText(product.getName());

        return convertView;
    }

    private void initProductImage(ImageView productImage, Product product, int position) {
        // The tag is the row position. When the view is recycled for another row the tag changes,
        // and ItemImageListener checks it before drawing.
        productImage.setTag(position);
        String imageUrl = product.getPictureUrl();
        Bitmap sessionBitmap = product.getTempPicture();

        // A bitmap stored on the product by an earlier download is reused, which avoids a second
        // request for the same product.
        if(sessionBitmap != null) {
            productImage.setImageBitmap(sessionBitmap);
        } else {
            // Null and empty URLs both fall back to the default image.
            if(imageUrl == null || "".equals(imageUrl)) {
                productImage.setImageDrawable(_context.getResources().getDrawable(R.drawable.image_default_48));
            } else {
                // The request is sized to the ImageView's current width and height.
                _imageDownloadingService.get(imageUrl, new ItemImageListener(product, productImage, position), productImage.getWidth(), productImage.getHeight());
            }
        }
    }

    class ItemImageListener implements ImageLoader.ImageListener {
        private ImageView _imageView;
        private Product _product;
        /**
         * Row position captured when the request was made.
         */
        int _position;

        public ItemImageListener(Product product, ImageView imageView, int ofCount) {
            _product = product;
            _imageView = imageView;
            _position = ofCount;
        }

        @Override
        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
            Bitmap bm = response.getBitmap();
            // Compares the captured position with the view's current tag. For example, a request
            // made for row 3 may arrive after the view was rebound to row 10. Then current is
            // false and the bitmap is not drawn, though it is still cached on the product.
            boolean current = Integer.valueOf(_position).equals(_imageView.getTag());
            if(bm != null) {
                if(current) {
                    _imageView.setImageBitmap(bm);
                }
                // Cached whether or not it was drawn, so the next bind of this product uses it
                // without downloading.
                _product.setTempPicture(bm);
            } else if(current) {
                _imageView.setImageDrawable(_context.getResources().getDrawable(R.drawable.image_default_48));
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {}
    }

    static class ViewHolder{
        ImageView image;
        TextView name;
        ImageView check;
    }
}
