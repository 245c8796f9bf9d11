/*
 * Hosts the card reader list screen as an activity. initComponents reads the calling activity name
 * and the start section from the launching intent, builds the model, then the view, then the
 * presenter, and wires all three through MVPFactory. The presenter gets a navigation controller
 * chosen by form factor: on phones it is this activity, which starts a separate activity for each
 * destination; on tablets it is a multi-pane controller that swaps fragments. onResume and onPause
 * forward to the presenter after the superclass call, so they rely on initComponents having
 * assigned _presenter. The reporting methods pass straight to the tracking dispatcher.
 */
package com.paypal.here.activities.cardreader.connection;

import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.paypal.android.base.commons.patterns.mvc.MVPFactory;
import com.paypal.android.base.commons.patterns.mvc.binding.CommandContext;
import com.paypal.here.R;
import com.paypal.here.activities.DefaultController;
import com.paypal.here.activities.cardreader.devicesummary.CardReaderSummaryActivity;
import com.paypal.here.activities.cardreader.emv.notconnectedhelp.NotConnectedHelpActivity;
import com.paypal.here.activities.cardreader.emv.readerhowtoconnect.ReaderHowToConnectActivity;
import com.paypal.here.activities.cardreader.emv.tutorial.TutorialActivity;
import com.paypal.here.activities.fulfillment.FulfillmentController;
import com.paypal.here.activities.genericfaqwebview.GenericFaqWebViewActivity;
import com.paypal.here.activities.ordercardreader.OrderMultiCardReadersController;
import com.paypal.here.services.cardreader.ICardReaderService;
import com.paypal.here.services.reporting.Errors;
import com.paypal.here.services.reporting.Links;
import com.paypal.here.services.reporting.Pages;
import com.paypal.here.services.reporting.fpti.FPTIInstrumentation;
import com.paypal.here.ui.views.actionbarViews.ActionBarFactory;
import com.paypal.merchant.sdk.CardReaderListener;
import com.paypal.merchantcore.services.reporting.ReportingMetadata;

/**
 * This is the Controller that defines the Model/View/Presenter.
 * <p>
 * It is responsible for setting up the actionbar, back button behaviour, and containing the Model, View, and
 * Presenter definitions.
 */
@ReportingMetadata(CardReaderListReportingDescriptor.class)
public class CardReaderListController extends DefaultController<CardReaderListModel> implements CommandContext,
        CardReaderList.Controller, FPTIInstrumentation {

    // Maintain a reference to the ICardReaderService.
    private final ICardReaderService _cardReaderService = _domainServices.cardReaderService;

    // The manager uses the presenter for lifecycle methods.
    private CardReaderList.Presenter _presenter;

    // reference to view
    private CardReaderListView _view;

    /**
     * Name of the launching activity from the intent; set to an empty string when the extra is
     * absent, so the presenter never receives null.
     */
    private String _callingActivityName;

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Assigned exactly once in each branch of the switch, which is what lets it be final.
        final boolean retVal;

        switch (item.getItemId()) {
            // The action bar's up button behaves like the back key, including the slide-down exit
            // animation from onBackPressed; all other items go to the superclass.
            case android.R.id.home:
                onBackPressed();
                retVal = true;
                break;
            default:
                retVal = super.onOptionsItemSelected(item);
        }

        return retVal;
    }

    @Override
    public void initComponents() {
        _callingActivityName = getIntent().getStringExtra("callingactivityname");
        if (_callingActivityName == null) {
            _callingActivityName = "";
        }

        // Set up the action bar details
        final ActionBar actionBar = this.getSupportActionBar();
        // Shows the up arrow, so taps on it arrive in onOptionsItemSelected as android.R.id.home.
        actionBar.setDisplayHomeAsUpEnabled(true);

        ActionBarFactory.createBackTitle(CardReaderListController.this
                , getString(R.string.card_reader_list_title)
                , getSupportActionBar());

        // inflate the model
        _model = getModel(CardReaderListModel.class);

        // The "helpsectionindex" extra is an ordinal of Sections and defaults to 0 (List) when
        // absent. For example, 7 selects Tutorial, while 11 or more, or a negative value, makes
        // getBy throw IllegalArgumentException and initialisation stops.
        _model.startSection.set(CardReaderListMultiPaneController.Sections.getBy(getIntent().getIntExtra("helpsectionindex", 0)));

        // The view is built before the presenter because the presenter takes it as a constructor
        // argument.
        _view = new CardReaderListView(this);

        // _model must already be assigned here, because getController hands it to the multi-pane
        // controller.
        _presenter = new CardReaderListPresenter(
                _model
                , _view
                , getController()
                , this
                , getDomainServices()
                , _callingActivityName);

        // rather than using the constructor, we use this utility method to setup the other MVC components
        setContentView(MVPFactory.hookupMVP(this, _model, _presenter, _view));
    }

    /**
     * Chooses navigation by the is_tablet boolean resource. Each call on a tablet creates a new
     * multi-pane controller that wraps this activity as both context and delegate.
     */
    public CardReaderList.Controller getController() {
        if (getResources().getBoolean(R.bool.is_tablet)) {
            return new CardReaderListMultiPaneController(this, this, _model);
        } else {
            return this;
        }
    }

    @Override
    public void onBackPressed() {
        // The transition override comes after super.onBackPressed so the slide-down animation
        // applies to this activity's exit.
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_down, R.anim.hold);
    }

    /**
     * When we resume, let the presenter resume as well.
     */
    @Override
    public void onResume() {
        // Call the super class first.
        super.onResume();

        // Call the presenters onResume method
        _presenter.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Call the presenters onPause method
        _presenter.onPause();
    }

    @Override
    public void goToCardReaderSummary(CardReaderListener.ReaderTypes readerType) {
        final Intent cardReaderSummaryIntent = new Intent(this, CardReaderSummaryActivity.class);
        // Only ChipAndPinReader maps to "emv"; every other reader type, null included, maps to
        // "audio".
        cardReaderSummaryIntent.putExtra("cardreadertype",
                readerType == CardReaderListener.ReaderTypes.ChipAndPinReader ? "emv" : "audio");

        startActivity(cardReaderSummaryIntent);
    }

    @Override
    public void goToTutorial() {
        final Intent tutorialIntent = new Intent(this, TutorialActivity.class);

        startActivity(tutorialIntent);
    }

    @Override
    public void goToReaderHowToConnect() {
        final Intent connectIntent = new Intent(this, ReaderHowToConnectActivity.class);

        startActivity(connectIntent);
    }

    @Override
    public void goToOrderCardReader() {
        final Intent fulfillmentIntent = new Intent(this, FulfillmentController.class);
        startActivity(fulfillmentIntent);
        // Called right after startActivity so the slide-left animation applies to this transition;
        // the tutorial and how-to-connect routes keep the default animation.
        overridePendingTransition(R.anim.slide_left_in, R.anim.hold);
    }

    @Override
    public void goToMultiOrderCardReader() {
        final Intent orderMultiCardReaderIntent = new Intent(this, OrderMultiCardReadersController.class);
        startActivity(orderMultiCardReaderIntent);
        overridePendingTransition(R.anim.slide_left_in, R.anim.hold);
    }

    @Override
    public void goToCardReaderFAQ() {
        final Intent faqIntent = new Intent(this, GenericFaqWebViewActivity.class);
        // The FAQ URL is read from the model at click time, so it reflects whatever the presenter
        // has stored by then.
        faqIntent.putExtra("url", _model.cardReaderFaqURL.value());
        faqIntent.putExtra("title", getString(R.string.card_reader_faq_title));
        faqIntent.putExtra("showCustomerService", true);

        startActivity(faqIntent);
        overridePendingTransition(R.anim.slide_left_in, R.anim.hold);
    }

    @Override
    public void goToAudioHowToConnect() {
        final Intent notConnectedIntent = new Intent(this, NotConnectedHelpActivity.class);
        // Both how-to-connect routes open the same help activity and differ only in the extras:
        // here the reader name is the fixed mobile card reader string and the type is "audio".
        notConnectedIntent.putExtra("cardreadername", getString(R.string.mobile_card_reader));
        notConnectedIntent.putExtra("cardreadertype", "audio");
        startActivity(notConnectedIntent);
        overridePendingTransition(R.anim.slide_left_in, R.anim.hold);
    }

    @Override
    public void goToEMVHowToConnect(String emvReaderName) {
        final Intent notConnectedIntent = new Intent(this, NotConnectedHelpActivity.class);
        // The EMV route passes the caller's reader name unchanged, with type "emv".
        notConnectedIntent.putExtra("cardreadername", emvReaderName);
        notConnectedIntent.putExtra("cardreadertype", "emv");
        startActivity(notConnectedIntent);
        overridePendingTransition(R.anim.slide_left_in, R.anim.hold);
    }

    @Override
    public void reportPageView(Pages page) {
        _trackingDispatcher.logPageView(page);
    }

    @Override
    public void reportErrorPageView(Errors error) {
        _trackingDispatcher.logErrorPageView(error);
    }

    @Override
    public void reportLinkClick(Links link) {
        _trackingDispatcher.logLink(link);
    }
}
