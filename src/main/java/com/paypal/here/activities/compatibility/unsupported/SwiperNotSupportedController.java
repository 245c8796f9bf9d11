/*
 * Activity for the swiper-not-supported screen: it builds the MVP parts, seeds the model with
 * whether a reader can be ordered online, and installs the content. Leaving by continue and
 * leaving by back both record the unsupported screen as shown through the compatibility service.
 */
package com.paypal.here.activities.compatibility.unsupported;

import android.support.v7.app.ActionBar;

import com.paypal.android.base.commons.patterns.mvc.MVPFactory;
import com.paypal.here.R;
import com.paypal.here.activities.PPHActivity;
import com.paypal.here.services.compatibility.SwiperCompatibilityService;
import com.paypal.here.ui.views.actionbarViews.ActionBarFactory;
import com.paypal.merchantcore.services.reporting.ReportingMetadata;

@ReportingMetadata(SwiperNotSupportedReportingDescriptor.class)
public class SwiperNotSupportedController extends PPHActivity<SwiperNotSupportedModel> implements SwiperNotSupported.Controller {

    private final SwiperCompatibilityService _swiperCompatibilityService;

    public SwiperNotSupportedController() {
        _isLoggedInSession = false;
        _swiperCompatibilityService = _domainServices.swiperCompatibilityService;
    }

    @Override
    protected void initComponents() {
        _model = new SwiperNotSupportedModel();

        SwiperNotSupportedView view = new SwiperNotSupportedView();
        SwiperNotSupportedPresenter presenter = new SwiperNotSupportedPresenter(_model, view, this);

        // Set before hookupMVP; SwiperNotSupportedView.initLayout unboxes it to decide which text
        // lines stay visible.
        _model.canOrderSwiperOnline.set(_swiperCompatibilityService.canOrderSwiperOnline());

        ActionBar bar = getSupportActionBar();
        ActionBarFactory.createTitle(this, getString(R.string.swiper_not_supported_header), bar);
        setContentView(MVPFactory.hookupMVP(this, _model, presenter, view));
    }

    @Override
    public void doContinue() {
        _swiperCompatibilityService.setSwiperUnsupportedScreenShownPref();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Recorded before super.onBackPressed runs; unlike doContinue, this path sets no result
        // itself.
        _swiperCompatibilityService.setSwiperUnsupportedScreenShownPref();
        super.onBackPressed();
    }

}
