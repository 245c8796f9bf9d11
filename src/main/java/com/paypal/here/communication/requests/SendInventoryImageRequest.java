/*
 * Adds a product id to SendImageRequest; the id is exposed only through getProductID and is not
 * part of the inherited payload.
 */
package com.paypal.here.communication.requests;

import android.graphics.Bitmap;

public class SendInventoryImageRequest extends SendImageRequest{
    private long _productID;

    public SendInventoryImageRequest (final Bitmap imageBitmap, long productID){
        super(imageBitmap);
        _productID = productID;
    }

    public long getProductID(){
        return _productID;
    }
}
