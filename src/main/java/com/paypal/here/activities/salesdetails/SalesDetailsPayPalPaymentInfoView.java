/*
 * Fills the payment-info section for PayPal sales with a payment type, payment details, a
 * transaction ID and a downloaded map image. initLayout binds the four views from the layout
 * passed to the base class and fetches the shared image service. Each render method writes to one
 * of those fields, so none may run before initLayout. The map is shown only after its bitmap
 * loads.
 */
package com.paypal.here.activities.salesdetails;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.paypal.here.R;
import com.paypal.here.services.ImageDownloadingService;

/**
 * PayPal Payment Info View displays all the details around a Sale where a customer pays using PayPal
 *
 */
public class SalesDetailsPayPalPaymentInfoView extends ABSSalesDetailsPaymentInfoView
{
    private ImageDownloadingService _imageDownloadingService;

    private TextView _paymentTypeView;
    private TextView _paymentDetailsView;
    private TextView _transactionIDView;
    private ImageView _mapView;

    public SalesDetailsPayPalPaymentInfoView(Context context, SalesDetails.View.ActionButtonsListener actionListener,
                                             LayoutInflater layoutInflater)
    {
        // This layout must contain views with ids type, details, txn_id and map, or initLayout
        // stores null and the matching render call throws.
        super(context, R.layout.section_sales_details_payment_type_paypal, actionListener, layoutInflater);
    }

    @Override
    public void renderPaymentType(String paymentType)
    {
        _paymentTypeView.setText(paymentType);
    }

    @Override
    public void renderPaymentDetails(String paymentDetails)
    {
        _paymentDetailsView .setText(paymentDetails);
    }

    @Override
    public void renderTransactionID(String transactionID)
    {
        _transactionIDView.setText(transactionID);
    }

    @Override
    public void renderMapView(String mapImageUrl)
    {
        _imageDownloadingService.get(mapImageUrl, new ImageLoader.ImageListener()
        {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate)
            {
                // A first, immediate callback can carry a null bitmap when the image is not
                // cached; skipping it keeps the map in its earlier visibility until the real image
                // arrives.
                if (response.getBitmap() != null)
                {
                    _mapView.setImageBitmap(response.getBitmap());
                    _mapView.setVisibility(View.VISIBLE);
                }
            }

            // Failures are ignored, so a failed download leaves the map as it was.
            @Override
            public void onErrorResponse(VolleyError error)
            {
            }
        });
    }

    @Override
    protected void initLayout(View layout)
    {
        _paymentTypeView = (TextView) layout.findViewById(R.id.type);
        _paymentDetailsView = (TextView) layout.findViewById(R.id.details);
        _transactionIDView = (TextView) layout.findViewById(R.id.txn_id);
        _imageDownloadingService = ImageDownloadingService.getInstance();
        _mapView = (ImageView) layout.findViewById(R.id.map);
    }
}
