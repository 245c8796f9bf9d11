/*
 * Fills the nav menu model from the active merchant, the stored login preferences and the active
 * invoice when the menu starts. Once the view is initialized, it decides whether the business
 * section and the sales-activity entry are shown. Each view event becomes a tracking call plus a
 * controller navigation. The model's imageURL, businessName, login, currentSaleAmount and
 * uploadedLogo properties are state shared with the view, which redraws when they change. A
 * settings listener is registered in onResume and removed in onPause, so logo upload events are
 * handled only between those two calls.
 */
package com.paypal.here.activities.navmenu;

import android.graphics.Bitmap;

import com.paypal.android.base.Logging;
import com.paypal.android.base.commons.lang.Optional;
import com.paypal.android.base.commons.patterns.events.EventType;
import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.commons.patterns.mvc.view.ViewEvent;
import com.paypal.here.activities.AbstractPresenter;
import com.paypal.here.domain.helpers.DataStatus;
import com.paypal.here.domain.merchant.AvailableFeatures;
import com.paypal.here.domain.merchant.IMerchant;
import com.paypal.here.domain.merchant.PreviousLoginInfo;
import com.paypal.here.domain.shopping.PPHInvoice;
import com.paypal.here.services.DomainServices;
import com.paypal.here.services.invoicing.InvoiceManagementService;
import com.paypal.here.services.invoicing.PaymentService;
import com.paypal.here.services.merchant.IMerchantService;
import com.paypal.here.services.reporting.Errors;
import com.paypal.here.services.reporting.Links;
import com.paypal.here.services.reporting.Pages;
import com.paypal.here.services.reporting.TrackingServiceDispatcher;
import com.paypal.here.services.reporting.fpti.FPTIInstrumentation;
import com.paypal.here.util.BitmapUtils;

public class NavMenuPresenter extends AbstractPresenter<NavMenu.View, NavMenuModel, NavMenu.Controller>
        implements NavMenu.Presenter, FPTIInstrumentation {


    /**
     * _merchant is read once here from getActiveUser and kept for the presenter's lifetime, so
     * every later logo URL, business name and feature check uses this same merchant object.
     */
    public NavMenuPresenter(NavMenuModel model, NavMenu.View view, NavMenu.Controller controller, DomainServices domainServices) {
        super(model, view, controller);
        _merchantService = domainServices.merchantService;
        _trackingDispatcher = domainServices.trackingDispatcher;
        _merchant = _merchantService.getActiveUser();
        _invoiceManagementService = domainServices.invoiceManagementService;
        _merchantSettingsListener = new MerchantSettingsListener();
        _paymentService = domainServices.paymentService;
    }


	private final IMerchant _merchant;
	protected final IMerchantService _merchantService;
    private final PaymentService _paymentService;
    protected final TrackingServiceDispatcher _trackingDispatcher;
    protected final InvoiceManagementService _invoiceManagementService;

    /**
     * One instance is created in the constructor so that the same object is passed to
     * addSettingsListener in onResume and to removeSettingsListener in onPause.
     */
    private MerchantSettingsListener _merchantSettingsListener;
    private static final String LOG_TAG = NavMenuPresenter.class.getName();

    @Override
	public void onStart() {
		super.onStart();
		final String imageURL = _merchant.getLogoUrl();
        final String businessName = _merchant.getUserDetails().getBusinessName();
        _model.imageURL.set(imageURL);
        _model.businessName.set(businessName);

        // Login preferences are optional; when none are stored, the login property is left unset
        // and the view's footer label is not filled.
        Optional<PreviousLoginInfo> previousLoginInfoOptional = _merchantService.getLoginPreferences();
        if(previousLoginInfoOptional.hasValue()){
            final PreviousLoginInfo info = previousLoginInfoOptional.getValue();
            _model.login.set(info.getUsername());
        }

        //LoadImage default image from merchant object
        _model.imageURL.set(_merchant.getLogoUrl());

        // With no active invoice, currentSaleAmount stays unset. For example, an invoice whose
        // grand total is 12.50 leads to setCurrentSaleAmount(12.5), and the view then shows it as
        // the current sale.
        PPHInvoice pphInvoice = _paymentService.getActiveInvoice();
        if(pphInvoice != null){
            setCurrentSaleAmount(pphInvoice.getGrandTotal().doubleValue());
        }
    }

    @Override
    public void onViewInitialized() {
        super.onViewInitialized();
        checkMerchantPriviliges();
    }

    /**
     * The two checks are independent. For example, a merchant who can view the profile but not
     * sales activity gets showBusinessInfo followed by initNavMenuWithoutSalesActivity, which
     * loads the shorter row list.
     */
    public void checkMerchantPriviliges(){
        AvailableFeatures features = _merchant.getAvailableFeatures();
        if (features.canViewProfile()) {
            _view.showBusinessInfo();
        } else {
            _view.hideBusinessInfo();
        }

        if(features.canViewSalesActivity()){
            _view.initNavMenu();
        } else {
            _view.initNavMenuWithoutSalesActivity();
        }
    }

    @Override
	public void initComponents() {
	}

	@Override
	public void modelChanged(final ModelChangeEvent event) {
	}


    /**
     * Every branch except SALES_REPORTS_PRESSED and SIGNOUT_PRESSED logs a link before acting.
     * LOGOUT_PRESSED only opens the confirmation dialog; the actual logout runs on
     * SIGNOUT_PRESSED, which that dialog's positive button sends. A type that matches no branch
     * gets only the superclass handling.
     */
    @Override
    public void processViewEvent(ViewEvent event) {
        super.processViewEvent(event);
        final EventType type = event.type;
        if (type == NavMenu.View.NavMenuActions.BUSINESS_INFO_PRESSED) {
            reportLinkClick(Links.SettingsBizInfo);
            _controller.goToBusinessInfo();

        } else if (type == NavMenu.View.NavMenuActions.SALES_ACTIVITY_PRESSED) {
            reportLinkClick(Links.SettingsSalesActivity);
            _controller.goToSalesActivity();
            
        } else if (type == NavMenu.View.NavMenuActions.MANAGE_ITEM_PRESSED) {
            reportLinkClick(Links.SettingsManageItems);
            _controller.goToManageItems();
            
        } else if (type == NavMenu.View.NavMenuActions.SETTINGS_PRESSED) {
            reportLinkClick(Links.SettingsUserSettings);
            _controller.goToSettings();
            
        } else if (type == NavMenu.View.NavMenuActions.SUPPORT_HELP_PRESSED) {
            reportLinkClick(Links.SettingsSupportHelp);
            _controller.goToSupportAndHelp();
            
        } else if (type == NavMenu.View.NavMenuActions.LOGOUT_PRESSED) {
            reportLinkClick(Links.SettingsLogout);
            _view.launchLogoutDialog();
            
        } else if (type == NavMenu.View.NavMenuActions.LEGAL_AGREEMENTS_PRESSED) {
            reportLinkClick(Links.SettingsLegalAgreement);
            _controller.goToLegalAgreements();
            
        } else if (type == NavMenu.View.NavMenuActions.CARD_READERS_PRESSED) {
            reportLinkClick(Links.SettingsCardReaders);
            _controller.goToCardReaders();

        } else if (type == NavMenu.View.NavMenuActions.CURRENT_SALE_PRESSED) {
            reportLinkClick(Links.SettingsCurrentSale);
            // The current sale is already the screen behind the menu, so this entry just toggles
            // the slide closed instead of navigating.
            closeNavMenu();

        } else if (type == NavMenu.View.NavMenuActions.SALES_REPORTS_PRESSED) {
            _controller.gotoSalesReports();
        } else if (type == NavMenu.View.NavMenuActions.SIGNOUT_PRESSED) {
            handleLogoutEvent();
            
        }
    }
	
	@Override
	public void closeNavMenu() {
        _controller.toggleNavSlide();
	}




    @Override
    public void setCurrentSaleAmount(Double amount) {
        // The amount is stored as given, including null. The view shows nothing for a null amount
        // because its label update requires a non-null value.
        if(_model != null) {
            _model.currentSaleAmount.set(amount);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        _merchantService.addSettingsListener(_merchantSettingsListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        _merchantService.removeSettingsListener(_merchantSettingsListener);

    }

    private void handleLogoutEvent() {
        _controller.logout();
    }


    @Override
    public void reportLinkClick(Links link) {
        _trackingDispatcher.logLink(link);
    }

    @Override
    public void reportPageView(Pages page) {
        _trackingDispatcher.logPageView(page);
    }

    @Override
    public void reportErrorPageView(Errors errorPage) {
        _trackingDispatcher.logErrorPageView(errorPage);
    }


    /**
     * Events that are null or not successful are ignored. On SENDING_LOGO_IMAGE, the locally
     * stored file is loaded into uploadedLogo. On SENT_LOGO_IMAGE, imageURL is set to the
     * merchant's logo URL. The view shows uploadedLogo whenever it is non-null, so that bitmap
     * keeps taking precedence over the URL until it is cleared.
     */
    class MerchantSettingsListener implements IMerchantService.SettingsListener {
        @Override
        public void onSettingsChanged(IMerchantService.SettingsEvent event) {
            // only care about these events
            if (event != null && event.status == DataStatus.SUCCESS) {
                if (event.type == IMerchantService.SettingsEventType.SENDING_LOGO_IMAGE) {
                    // cleanup current image
                    cleanupCachedLogo();
                    setRecentlyUploadedLogo();
                } else if (event.type == IMerchantService.SettingsEventType.SENT_LOGO_IMAGE) {
                    // display the final image from the network
                    _model.imageURL.set(_merchant.getLogoUrl());
                }
            }
        }
    }

    /**
     * The bitmap is recycled before the reference is dropped, then uploadedLogo is nulled before
     * imageURL is set. The view reacts to imageURL but not to uploadedLogo, so when it redraws it
     * finds no bitmap and loads from the URL. Any exception is logged and swallowed, so the caller
     * goes on to setRecentlyUploadedLogo regardless.
     */
    private void cleanupCachedLogo(){
        try {
            //Recycling temporary bitmap from cached logo
            final Bitmap bitmap = _model.uploadedLogo.value();
            if(bitmap != null) {
                bitmap.recycle();
            }
            _model.uploadedLogo.set(null); //Causes the image in view fetched over network
            _model.imageURL.set(_merchant.getLogoUrl());
        } catch(Exception ex){
            Logging.e(LOG_TAG, "Exception clearing temporary bitmap: " + ex.getMessage());
        }
    }


    /**
     * Returns true only when login preferences exist and hold a non-null path to the uploaded
     * logo. Otherwise it returns false and leaves uploadedLogo unchanged, which after
     * cleanupCachedLogo means null.
     */
    private boolean setRecentlyUploadedLogo(){
        Optional<PreviousLoginInfo> previousLoginInfoOptional = _merchantService.getLoginPreferences();
        if(previousLoginInfoOptional.hasValue()){
            final PreviousLoginInfo info = previousLoginInfoOptional.getValue();
            if(info.getPathToRecentlyUploadedLogo() != null){
                Bitmap bitmap = BitmapUtils.getBitmap(info.getPathToRecentlyUploadedLogo());
                _model.uploadedLogo.set(bitmap);
                return true;
            }
        }
        return false;
    }

}
