/*
 * Builds the product debug screen. It creates the view and a fresh model, hands both to the
 * presenter along with itself and the domain services, then lets MVPFactory wire the three
 * together and sets the result as the content.
 */
package com.paypal.here.activities.debug.product;

import com.paypal.android.base.commons.patterns.mvc.MVPFactory;
import com.paypal.here.activities.DefaultController;

public class ProductDebugController extends DefaultController<ProductDebugModel> implements ProductDebug.Controller {

    @Override
    public void initComponents() {
        ProductDebugView view = new ProductDebugView();
        _model = new ProductDebugModel();
        
        ProductDebugPresenter presenter = new ProductDebugPresenter(_model, view, this, _domainServices);
        setContentView(MVPFactory.hookupMVP(this, _model, presenter, view));
    }

}
