/*
 * Hosts the support and help screen and implements its navigation. initComponents sets up the
 * action bar, creates the model and view, chooses the controller the presenter will use, and wires
 * them together. On tablets that controller is a multi-pane delegate that shows content in a
 * fragment pane and forwards learn-more and section launch back here. On phones this activity
 * opens each page as a new activity. launchToSpecificSection goes through the presenter so the
 * list highlight and the navigation stay in step.
 */
package com.paypal.here.activities.supportandhelp;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;

import com.paypal.android.base.commons.patterns.mvc.MVPFactory;
import com.paypal.here.MyApp;
import com.paypal.here.R;
import com.paypal.here.activities.DebugMenu;
import com.paypal.here.activities.DefaultController;
import com.paypal.here.activities.genericfaqwebview.GenericFaqWebViewActivity;
import com.paypal.here.activities.legalagreements.LegalAgreementsActivity;
import com.paypal.here.activities.sendfeedback.FeedbackController;
import com.paypal.here.ui.views.actionbarViews.ActionBarFactory;

public class SupportAndHelpController extends
        DefaultController<SupportAndHelpModel> implements SupportAndHelp.Controller {

    private SupportAndHelpView _view;
    private SupportAndHelpPresenter _presenter;


    @Override
    public void initComponents() {
        ActionBar actionBar = super.getSupportActionBar();
        ActionBarFactory.createBackTitleMenu(this, getString(R.string.support), actionBar);
        // The model must exist before getController runs, since the multi-pane delegate keeps the
        // model reference passed to it.
        _model = new SupportAndHelpModel();
        _view = new SupportAndHelpView();

        SupportAndHelp.Controller controller = getController();

        // _presenter must be assigned before launchToSpecificSection is reached, because that
        // method calls back into it.
        _presenter = new SupportAndHelpPresenter(_model, _view, controller,
                _domainServices.merchantService, _trackingDispatcher);

        setContentView(MVPFactory.hookupMVP(this, _model, _presenter, _view));
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // _presenter is only assigned in initComponents, so it can be null if that never ran.
        if(_presenter != null) {
           _presenter.onDestroy();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The debug entry is added only in debug builds. Its listener returns false, which leaves
        // the click unconsumed for normal menu handling.
        if (MyApp.isDebug()) {
            MenuItem item = menu.add(Menu.NONE, Menu.NONE, Menu.NONE, "Debug");

            item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    Intent goToTest = new Intent(SupportAndHelpController.this, DebugMenu.class);
                    startActivity(goToTest);
                    return false;
                }
            });
        }
        return super.onCreateOptionsMenu(menu);
    }

    public SupportAndHelp.Controller getController() {
        // Tablets get a multi-pane delegate built around this activity; phones use this activity
        // itself.
        return (getResources().getBoolean(R.bool.is_tablet)) ?
                new SupportAndHelpControllerMultiPane(this, this, _model) :
                this;
    }

    /**
     * Go to the support and help web view activity which loads the Url into a webview
     * @param url - the Url to load
     * @param title - the title of the web view activity
     */
    private void goToWebViewActivity(final String url, final String title) {
        final Intent intent = new Intent(this, GenericFaqWebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        startActivity(intent);
        // The slide-in animation must be set right after startActivity to apply to that
        // transition.
        this.overridePendingTransition(R.anim.slide_left_in, R.anim.hold);
    }

    @Override
    public void goToTopFaqs() {
        goToWebViewActivity(_model.topFaqsUrl.value(),
                _applicationServices.resourceService.getString(R.string.top_faqs));
    }

    @Override
    public void goToBusinessSetup() {
        goToWebViewActivity(_model.businessSetupUrl.value(),
                _applicationServices.resourceService.getString(R.string.business_setup));
    }

    @Override
    public void goToTakingPayments() {
        goToWebViewActivity(_model.takingPaymentsUrl.value(),
                _applicationServices.resourceService.getString(R.string.taking_payments));
    }

    @Override
    public void goToLegalAgreements() {
        final Intent intent = new Intent(this, LegalAgreementsActivity.class);
        startActivity(intent);
        this.overridePendingTransition(R.anim.slide_left_in, R.anim.hold);
    }

    @Override
    public void goToLearnMoreForCountry(final String countryCode) {
        String url;
        // The match ignores case. AU and GB get their own pages, and every other country,
        // including US, gets the default page; the URL opens through an ACTION_VIEW intent in
        // whatever app handles it.
        if(countryCode.equalsIgnoreCase("AU")) {
            url = "https://www.paypal.com/au/webapps/mpp/how-to-use-paypal-here";
        } else if (countryCode.equalsIgnoreCase("GB")) {
            url = "https://www.paypal.com/uk/webapps/mpp/how-to-use-paypal-here";
        } else {
            url = "https://www.paypal.com/us/webapps/mpp/credit-card-reader-how-to";
        }

        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    @Override
    public void launchToSpecificSection() {
        // The faqSection extra holds a Sections ordinal, so 1 selects BusinessSetup; an ordinal
        // outside 0..2 makes getBy throw IllegalArgumentException. Going through the presenter
        // keeps the highlighted entry in step.
        if (getIntent().hasExtra("faqSection")) {
            final SupportAndHelpControllerMultiPane.Sections section = SupportAndHelpControllerMultiPane.Sections.
                    getBy(getIntent().getIntExtra("faqSection", 0));

            if (section.equals(SupportAndHelpControllerMultiPane.Sections.TopFaqs)) {
                _presenter.onTopFaqsClicked();
            } else if (section.equals(SupportAndHelpControllerMultiPane.Sections.BusinessSetup)) {
                _presenter.onBusinessSetupClicked();
            } else if (section.equals(SupportAndHelpControllerMultiPane.Sections.TakingPayments)) {
                _presenter.onTakingPaymentsClicked();
            }
        } else if (MyApp.isTablet()) {
            _presenter.onTopFaqsClicked();
        }
    }

    @Override
    public void launchSendFeedback() {
        final Intent intent = new Intent(SupportAndHelpController.this, FeedbackController.class);
        startActivity(intent);
        this.overridePendingTransition(R.anim.slide_left_in, R.anim.hold);
    }
}
