/*
 * Chooses the add or edit presenter for the variation details screen from the Intent extras that
 * the controller passes in.
 */
package com.paypal.here.activities.managevariations.variationdetails;

import android.content.Intent;

import com.paypal.here.services.ApplicationServices;
import com.paypal.here.services.DomainServices;

public class VariationDetailsPresenterFactory {

    public static VariationDetails.Presenter createVariationDetailsPresenter(
            VariationDetailsModel model,
            VariationDetails.View view,
            VariationDetails.Controller controller,
            DomainServices domainServices,
            ApplicationServices applicationServices,
            Intent intent) {
        // A missing "variationid" extra reads as -1. For example, no extra gives -1 and the add
        // presenter, while an id of 42 gives the edit presenter for that variation.
        long variationId = intent.getLongExtra("variationid", -1L);
        // Also -1 when absent; it is unboxed to a long when passed to either constructor.
        Long parentItemId = intent.getLongExtra("inventoryitemid", -1L);

        return variationId < 0 ?
                new VariationDetailsAddPresenter(model, view, controller, parentItemId,
                        domainServices, applicationServices)
                :
                new VariationDetailsEditPresenter(model, view, controller, variationId,
                        parentItemId, domainServices, applicationServices);
    }
}
