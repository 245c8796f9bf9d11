/*
 * Fills a payment-info section that shows only a payment type label and a downloaded map image.
 * The constructor hands its layout resource to the base class. initLayout binds the two views and
 * fetches the shared image service, and the render methods use those fields, so they throw on a
 * null reference if called before initLayout. Payment details and transaction ID are accepted but
 * dropped.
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
 * "Other" Payment Info View displays the payment type and the map of a Sale.
 *
 */
public class SalesDetailsOtherPaymentInfoView extends ABSSalesDetailsPaymentInfoView
{
    private ImageDownloadingService _imageDownloadingService;

    private TextView _paymentTypeView;
    private ImageView _mapView;

    public SalesDetailsOtherPaymentInfoView(Context context, SalesDetails.View.ActionButtonsListener actionListener,
                                            LayoutInflater layoutInflater)
    {
        super(context, R.layout.section_sales_details_payment_type_other, actionListener, layoutInflater);
    }

    @Override
    public void renderPaymentType(String paymentType)
    {
        _paymentTypeView.setText(paymentType);
    }

    /**
     * Left empty because initLayout binds no view for details or transaction ID in this section.
     */
    @Override
    public void renderPaymentDetails(String paymentDetails)
    {
        // No use
    }

    @Override
    public void renderTransactionID(String transactionID)
    {
        // No use
    }

    @Override
    public void renderMapView(String mapImageUrl)
    {
        _imageDownloadingService.get(mapImageUrl, new ImageLoader.ImageListener()
        {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate)
            {
                // Volley may first call back with a null bitmap before the download completes; the
                // map becomes visible only once a real bitmap arrives.
                if (response.getBitmap() != null)
                {
                    _mapView.setImageBitmap(response.getBitmap());
                    _mapView.setVisibility(View.VISIBLE);
                }
            }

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
        _mapView = (ImageView) layout.findViewById(R.id.map);
        _imageDownloadingService = ImageDownloadingService.getInstance();
    }
}
