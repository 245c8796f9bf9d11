/*
 * Looks up a product by the model's barcode and shows the result on the view. onSearchProduct
 * passes the current barcode and a new MiloRequestHandler to the inventory service. That handler
 * then writes to the presenter's view on success or on error. The inventory service is taken from
 * the domain services once, at construction.
 */
package com.paypal.here.activities.debug.product;

import com.paypal.android.base.commons.patterns.events.EventType;
import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.here.activities.AbstractPresenter;
import com.paypal.here.communication.response.barcode.MiloProductDTO;
import com.paypal.here.handlers.error.GenericCallBack;
import com.paypal.here.services.DomainServices;
import com.paypal.here.services.inventory.IInventoryService;
import com.paypal.merchant.sdk.domain.DefaultResponseHandler;
import com.paypal.merchant.sdk.domain.PPError;

public class ProductDebugPresenter extends AbstractPresenter<ProductDebug.View, ProductDebugModel, ProductDebug.Controller>
	implements ProductDebug.Presenter {

    private final IInventoryService _inventoryService;

	protected ProductDebugPresenter(ProductDebugModel model,
            ProductDebug.View view, ProductDebug.Controller controller,
            DomainServices services) {
        super(model, view, controller);
        _inventoryService = services.inventoryService;
    }

    @Override
    public void initComponents() {
        
    }

   
    /**
     * This is an inner, non-static class so that its callbacks can reach the enclosing presenter's
     * _view.
     */
    class MiloRequestHandler implements GenericCallBack, DefaultResponseHandler<MiloProductDTO, PPError<PPError.BasicErrors>> {

        @Override
        public void onCallBack(EventType evt) {
            
        }

        @Override
        public void onSuccess(MiloProductDTO data) {
            // The name line shows the image URL in parentheses, so name "Apple" with URL "x" gives
            // "Apple (x)". The URL is also set on its own.
            _view.setItemName(data.getName().getValue() + " (" + data.getImageUrl().getValue() + ")");
            _view.setItemURL(data.getImageUrl().getValue());
            
        }

        @Override
        public void onError(PPError<PPError.BasicErrors> error) {
            // On error, only the name text is replaced.
            _view.setItemName("NO ITEM FOUND FOR BARCODE");
        }
        
    }

    @Override
    public void modelChanged(ModelChangeEvent evt) {
    }

    public void onSearchProduct() {
        // The barcode value is read at call time, so the latest bound input is what gets searched.
        _inventoryService.getMiloData(_model.barcode.value(), new MiloRequestHandler());
    }

}
