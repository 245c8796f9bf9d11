/*
 * Debug screen for loading FAQs from a local host. Its model holds a use-local-host flag and an IP
 * string, and modelChanged copies each change into the merchant context and confirms it with a
 * toast. onCreate registers the listener before setting both properties, so the default values are
 * pushed into the merchant context as soon as the screen opens.
 */
package com.paypal.here.activities.debug;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.paypal.android.base.commons.patterns.mvc.binding.CommandContext;
import com.paypal.android.base.commons.patterns.mvc.model.BindingModel;
import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.commons.patterns.mvc.model.ModelEventListener;
import com.paypal.android.base.commons.patterns.mvc.model.Property;
import com.paypal.android.base.commons.patterns.mvc.model.validation.NotEmpty;
import com.paypal.android.base.commons.ui.factories.LayoutFactory;
import com.paypal.here.MyApp;
import com.paypal.here.R;
import com.paypal.here.domain.merchant.MerchantContext;
import com.paypal.here.services.merchant.IMerchantService;
import com.paypal.here.util.Toaster;

public class FaqDebug extends ActionBarActivity implements CommandContext, ModelEventListener {

    private FaqDebugModel _model;
    private LayoutInflater _layoutInflater;
    private LinearLayout _layout;
    private MerchantContext _merchantContext;
    private IMerchantService _merchantService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _model = new FaqDebugModel();
        LayoutFactory layoutFactory = new LayoutFactory(_model, this);
        _layoutInflater = LayoutInflater.from(this).cloneInContext(this);
        _layoutInflater.setFactory(layoutFactory);
        _layout = (LinearLayout) _layoutInflater.inflate(R.layout.faq_debug, null);
        // The listener is registered and _merchantContext is assigned before the two sets below.
        // Both steps must come first, because those sets fire modelChanged, which writes through
        // _merchantContext.
        _model.addListener(this);
        _merchantService = MyApp.getDomainServices().merchantService;
        _merchantContext = _merchantService.getMerchantContext();
        _model.localHostIP.set("10.0.2.2");
        _model.useLocalHost.set(true);
        setContentView(_layout);
    }

    @Override
    public void modelChanged(ModelChangeEvent propertyChanged) {
        // Properties are matched by reference against the model's fields. The toast text is chosen
        // from what the merchant context reports after the write, not from the value just set.
        if(propertyChanged.propertyKey == _model.useLocalHost) {
            _merchantContext.setUseLocalhostForFaqs(_model.useLocalHost.value());
            if(_merchantContext.useLocalhostForFaqs()) {
                Toaster.shortToast("FAQs using localhost", this);
            } else {
                Toaster.shortToast("FAQs not using localhost", this);
            }
        } else if (propertyChanged.propertyKey == _model.localHostIP) {
            _merchantContext.setFaqLocalHostIp(_model.localHostIP.value());
            // The new IP itself becomes the toast text.
            Toaster.shortToast(_model.localHostIP.value(), this);
        }
    }

    public class FaqDebugModel extends BindingModel {
        @NotEmpty
        public final Property<Boolean> useLocalHost =  new Property<Boolean>("USE_LOCAL_HOST", this);
        @NotEmpty
        public final Property<String> localHostIP = new Property<String>("LOCAL_HOST_IP", this);

        public FaqDebugModel() {
            super(false);
            tryInitValidation();
        }
    }

}
