/*
 * Navigation controller for the side menu, built on a context that must be an Activity.
 * initComponents builds the menu's model, view and presenter, connects them, and starts the
 * presenter, and later lifecycle calls are forwarded to that presenter. Each navigation action
 * first toggles the menu slide through the charge controller and then acts after a short delay.
 * Most actions start a screen with a slide-up animation, logout sends a broadcast instead, and the
 * third-party action opens a URL and finishes the activity.
 */
package com.paypal.here.activities.navmenu;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.view.View;

import com.paypal.android.base.commons.patterns.mvc.MVPFactory;
import com.paypal.here.R;
import com.paypal.here.activities.businessinfo.BusinessInfoController;
import com.paypal.here.activities.cardreader.connection.CardReaderListController;
import com.paypal.here.activities.catalog.CatalogController;
import com.paypal.here.activities.charge.Charge;
import com.paypal.here.activities.legalagreements.LegalAgreementsController;
import com.paypal.here.activities.merchantreports.salessummary.MerchantSalesSummaryController;
import com.paypal.here.activities.salesactivity.SalesActivityController;
import com.paypal.here.activities.settings.SettingsController;
import com.paypal.here.activities.supportandhelp.SupportAndHelpController;
import com.paypal.here.services.DomainServices;

/**
 * Extending ContextWrapper lets startActivity, sendBroadcast and getPackageManager run against the
 * base context without holding a separate context field.
 */
public class NavMenuController extends ContextWrapper implements NavMenu.Controller{

	/**
	 * Delay in milliseconds for Handler.postDelayed. Each action waits this long after toggling
	 * the menu.
	 */
	private static final int DELAY = 200;
	private NavMenuPresenter _presenter;
    private final Activity _activity;
    /**
     * Owns the slide state; each navigation action toggles the menu through it.
     */
    private Charge.Controller _chargeController;

    private final DomainServices _domainServices;

    public NavMenuController(Context base, final Charge.Controller controller, final DomainServices domainServices) {
        super(base);
        // The cast throws ClassCastException unless the context passed in is an Activity, which is
        // needed for overridePendingTransition and finish.
        this._activity = (Activity) base;
        this._chargeController = controller;
        this._domainServices = domainServices;
    }

    /**
     * Must run before any lifecycle method, because _presenter stays null until it is assigned
     * here.
     */
    @Override
    public View initComponents() {
        NavMenuModel model = new NavMenuModel(_domainServices.merchantService.getActiveUser());
        NavMenuView view = new NavMenuView();
		_presenter = new NavMenuPresenter(model, view, this, _domainServices);
		android.view.View hookedView =  MVPFactory.hookupMVP(this, model, _presenter, view);
		// Starts the presenter right after hookup, so a later onStart from the host starts it a
		// second time.
		_presenter.onStart();
		return hookedView;
	}

    @Override
	public void onResume() {
	    _presenter.onResume();
	}
    
    @Override
    public void onStart() {
        _presenter.onStart();
    }
    
    @Override
	public void onPause() {
	    _presenter.onPause();
	}

    @Override
    public void onStop() {
        _presenter.onStop();
    }

    @Override
	public void goToBusinessInfo() {
        toggleNavSlide();
		// A Handler created with no argument binds to the calling thread's Looper, so these
		// actions must be called on a thread that has one, normally the main thread.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
			    Intent intent = new Intent(NavMenuController.this, BusinessInfoController.class);
                startActivity(intent);
                // Runs on the Activity because this wrapper is not one. It must come straight
                // after startActivity for the slide-up and hold animation to apply.
                _activity.overridePendingTransition(R.anim.slide_up, R.anim.hold);
			}
		}, DELAY);
	}

	@Override
	public void goToSalesActivity() {
	    toggleNavSlide();
	    Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(NavMenuController.this, SalesActivityController.class);
                startActivity(intent);
                _activity.overridePendingTransition(R.anim.slide_up, R.anim.hold);
            }
        }, DELAY);
	}
	
	@Override
	public void goToManageItems() {
	    toggleNavSlide();
	    Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(NavMenuController.this, CatalogController.class);
                startActivity(intent);
                _activity.overridePendingTransition(R.anim.slide_up, R.anim.hold);
            }
        }, DELAY);
	}

	@Override
	public void goToSettings() {
	    toggleNavSlide();
	    Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(NavMenuController.this, SettingsController.class);
                startActivity(intent);
                _activity.overridePendingTransition(R.anim.slide_up, R.anim.hold);
            }
        }, DELAY);
	}

	@Override
	public void goToSupportAndHelp() {
	    toggleNavSlide();
	    Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(NavMenuController.this, SupportAndHelpController.class);
                startActivity(intent);
                _activity.overridePendingTransition(R.anim.slide_up, R.anim.hold);
            }
        }, DELAY);
	}

    @Override
    public void gotoSalesReports() {
        toggleNavSlide();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(NavMenuController.this, MerchantSalesSummaryController.class);
                startActivity(intent);
                _activity.overridePendingTransition(R.anim.slide_up, R.anim.hold);
            }
        }, DELAY);
    }

	@Override
	public void logout() {
	    toggleNavSlide();
	    Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // An intent with only an action and no target component, sent to any receiver
                // registered for this action.
                Intent intent = new Intent();
                intent.setAction("com.paypal.here.logout");
                sendBroadcast(intent);
            }
        }, DELAY);
        
	}
	
	@Override
	public void goToLegalAgreements(){
	    toggleNavSlide();
	    Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(NavMenuController.this, LegalAgreementsController.class);
                startActivity(intent);
                _activity.overridePendingTransition(R.anim.slide_up, R.anim.hold);
            }
        }, DELAY);
    }
	@Override
	public void goToCardReaders(){
	    toggleNavSlide();
	    Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(NavMenuController.this, CardReaderListController.class);
                startActivity(intent);
                _activity.overridePendingTransition(R.anim.slide_up, R.anim.hold);
            }
        }, DELAY);
	}
	
	@Override
	public void goToThirdPartyApp(final String returnUrl){
	    toggleNavSlide();
	    Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(returnUrl));
                // NEW_TASK allows the external app to start outside this task, and SINGLE_TOP
                // reuses an existing top instance.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                
                // only launch when some application can handle the return url
                if (getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                    startActivity(intent);
                }
                // The activity is finished even when no app can handle the URL, so the user leaves
                // this screen either way.
                _activity.finish();
            }
        }, DELAY);
	}
	

	@Override
	public void toggleNavSlide(){
	    // Every navigation action goes through here first, so the slide state always changes
	    // before the delayed action runs.
	    _chargeController.toggleNavSlide();
	}
}
