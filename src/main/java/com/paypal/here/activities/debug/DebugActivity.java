/*
 * Main debug screen built from a model-bound layout, whose public methods each open another debug
 * activity, flip a setting, send a broadcast, or run a customer check-in. FAQ debug options live
 * in shared preferences under faqdebugurl and faqdebug; onCreate loads them and onBackPressed
 * saves them again. The printer type spinner and the printer simulator toggle read and write the
 * application configuration context. Check-in takes two steps: onCheckinCustomerTapped stores
 * location and payer ID in the DebugModel and shows a dialog, and that dialog's OK button calls
 * doCheckin, which sends the request and reports back through CheckinHandler.
 */
package com.paypal.here.activities.debug;

import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.paypal.android.base.commons.patterns.mvc.binding.CommandContext;
import com.paypal.android.base.commons.patterns.mvc.model.BindingModel;
import com.paypal.android.base.commons.patterns.mvc.model.Property;
import com.paypal.android.base.commons.ui.factories.LayoutFactory;
import com.paypal.android.base.util.SharedPreferenceUtil;
import com.paypal.android.base.util.StringUtils;
import com.paypal.here.MyApp;
import com.paypal.here.R;
import com.paypal.here.activities.PPHActivity;
import com.paypal.here.activities.debug.product.ProductDebugController;
import com.paypal.here.activities.videoplayer.VideoPlayerController;
import com.paypal.here.communication.requests.checkin.debug.CustomerCheckinMetaRequest;
import com.paypal.here.domain.merchant.IMerchant;
import com.paypal.here.handlers.dialog.PPHDialog;
import com.paypal.here.services.AppConfigurationContext;
import com.paypal.here.services.ApplicationServices;
import com.paypal.here.services.merchant.IMerchantService;
import com.paypal.here.services.printing.PrintingService.PrinterType;
import com.paypal.here.ui.views.actionbarViews.ActionBarFactory;
import com.paypal.here.ui.views.actionbarViews.PopupActionBar;
import com.paypal.here.util.Toaster;
import com.paypal.merchant.sdk.internal.service.ServiceCallback;

import java.util.ArrayList;
import java.util.List;

public class DebugActivity extends PPHActivity<DebugActivity.DebugModel> implements CommandContext {

    private DebugModel _model;
    private LayoutInflater _layoutInflater;
    private EditText _debugUrl;
    private CheckBox _faqDebugCheckbox;
    private AppConfigurationContext _appConfigurationContext;
    private Button _togglePrinterSimulatorButton;
    private IMerchantService _merchantService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched first because populatePrinterSim, called later in onCreate, reads the printer
        // type from it.
        _appConfigurationContext = MyApp.getApplicationServices().appConfigurationContext;
        _model = new DebugModel();
        LayoutFactory layoutFactory = new LayoutFactory(_model, this);
        // Kept in a field because onCheckinCustomerTapped inflates its dialog with this same
        // factory-equipped inflater, so the dialog's views are also built against _model.
        _layoutInflater = LayoutInflater.from(this).cloneInContext(this);
        _layoutInflater.setFactory(layoutFactory);
        View view = _layoutInflater.inflate(R.layout.debug_activity, null);
        _debugUrl = (EditText)view.findViewById(R.id.faqDebugUrl);
        String fAQDebugLink = SharedPreferenceUtil.getStringPreference(this, "faqdebugurl", "");
        // An empty stored URL, which is also the default when the key was never written, leaves
        // the field as the layout defines it.
        if (!fAQDebugLink.isEmpty()) {
            _debugUrl.setText(fAQDebugLink);
        }

        _faqDebugCheckbox = (CheckBox)view.findViewById(R.id.enableFAQDebug);
        boolean fAQDebugOption = SharedPreferenceUtil.getBooleanPreference(this, "faqdebug", false);
        _faqDebugCheckbox.setChecked(fAQDebugOption);
        _togglePrinterSimulatorButton = (Button) view.findViewById(R.id.toggle_printer_simulator);
        populatePrinterSim(view);

        setContentView(view);
        // When getSupportActionBar returns null, a PopupActionBar built on the same root view
        // stands in for it.
        setupActionBar(view);

        // Every method that uses _merchantService relies on onCreate having reached this line.
        _merchantService = MyApp.getDomainServices().merchantService;

    }

    private void setupActionBar(View root) {

        ActionBar actionBar = getSupportActionBar();
        actionBar = actionBar == null ? new PopupActionBar(root) : actionBar;
        ActionBarFactory.createBackTitle(this, getString(R.string.debug_screen_title), actionBar);
    }

    private void populatePrinterSim(View view) {
        final Spinner printerTypeSpinner = (Spinner) view.findViewById(R.id.printer_type_spinner);
        // The entries are enum constant names, so the PrinterType.valueOf in
        // PrinterTypeItemSelectedListener can map any selected item back to its constant.
        List<String> printerTypes =  new ArrayList<String>() {{
            add(PrinterType.NONE.name());
            add(PrinterType.INCROSS.name());
            add(PrinterType.STARBM.name());
        }};
        ResponsesAdapter printerTypeAdapter =
                new ResponsesAdapter(this, R.layout.element_spinner_selected_item_right, printerTypes);
        printerTypeSpinner.setAdapter(printerTypeAdapter);
        printerTypeAdapter.setDropDownViewResource(R.layout.element_spinner_dropdown_item);

        final PrinterType printerType = _appConfigurationContext.getPrinterType();
        // Selects the stored printer type by matching names. If the stored type is not one of the
        // three listed, no setSelection call is made and the spinner keeps its current item.
        for(int i = 0; i < printerTypes.size(); i++) {
            if(printerTypes.get(i).equals(printerType.name())) {
                printerTypeSpinner.setSelection(i);
                break;
            }
        }

        // The listener is attached after the initial setSelection. Each later selection writes the
        // chosen type back to the configuration context.
        printerTypeSpinner.setOnItemSelectedListener(new PrinterTypeItemSelectedListener());
        printerTypeAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // The URL text is saved on leaving, and the checkbox state is written again as well, so
        // both preferences match the screen when it closes.
        SharedPreferenceUtil.setPreference(this, "faqdebugurl", _debugUrl.getText().toString());
        faqDebugCheckTapped(); // make sure we've syncronized the state
        super.onBackPressed();
    }

    public class DebugModel extends BindingModel {

        public final Property<String> username = new Property<String>("CUSTOMER_USERNAME", this);
        public final Property<Location> checkinLocation =  new Property<Location>("LOCATION", this);
        public final Property<String> payerID = new Property<String>("PAYER_ID", this);

        public DebugModel() {
            super(false);
            tryInitValidation();
        }
    }

    public void faqDebugCheckTapped() {
        // Stores the checkbox state under faqdebug. onBackPressed also calls this, so the last
        // state is persisted even if no tap handler ran.
        SharedPreferenceUtil.setPreference(this, "faqdebug", _faqDebugCheckbox.isChecked());
    }

    public void onCheckinCustomerTapped() {
        PPHDialog.AlertDialogBuilder builder = new PPHDialog.AlertDialogBuilder(this);

        View layout = _layoutInflater.inflate(R.layout.debug_checkin_username_dialog, null);
        TextView title = (TextView) layout.findViewById(R.id.title);
        Button positiveBtn = (Button) layout.findViewById(R.id.positiveBtn);
        Button negativeBtn = (Button) layout.findViewById(R.id.negativeBtn);

        positiveBtn.setText(R.string.OK);
        positiveBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                PPHDialog.dismiss();
                doCheckin();
            }
        });

        negativeBtn.setText(R.string.Cancel);
        negativeBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                PPHDialog.dismiss();
            }
        });

        title.setText("Enter Customer email address");

        builder.setView(layout);
        ApplicationServices appSvcs = MyApp.getApplicationServices();
        IMerchant merchant = _merchantService.getActiveUser();
        // The merchant is fetched before the checks, but short-circuit evaluation means its
        // settings are read only after isMerchantLoggedIn passes. Location and payer ID are
        // captured here, before the dialog shows, and doCheckin later reads them back from _model.
        if(appSvcs.locationService.isLocationFound() && _merchantService.isMerchantLoggedIn() &&
                merchant.getMerchantSettings().isCheckinEnabled()) {
            Location location = appSvcs.locationService.getCurrentLocation();
            _model.checkinLocation.set(location);
            _model.payerID.set(merchant.getUserDetails().getPayerId());
            builder.show();
        } else {
            Toaster.shortToast("Unable to checking customer, location is not available or " +
                    "merchant checkin is disabled", this);
        }
    }

    public void reportDefect() {
        // finish is requested before the broadcast is sent. simulateSwipe and simulateBadSwipe
        // follow the same pattern, each with its own action string, and any receiver registered
        // for that action handles it.
        finish();
        Intent intent = new Intent();
        intent.setAction("com.paypal.here.reportDefect");
        sendBroadcast(intent);
    }

    public void simulateSwipe() {
        finish();
        Intent intent = new Intent();
        intent.setAction("com.paypal.here.simulateswipe");
        sendBroadcast(intent);
    }

    public void simulateBadSwipe(){
        finish();
        Intent intent = new Intent();
        intent.setAction("com.paypal.here.simulatebadswipe");
        sendBroadcast(intent);
    }

    public void onClearMerchantDataTapped() {
        // Clears the merchant context's data and confirms with a toast that reuses the
        // CardSwipe_Success string.
        _merchantService.getMerchantContext().clearMerchantData();
        Toaster.longToast(getResources().getString(R.string.CardSwipe_Success), this);
    }

    public void onToggleFPTIHud() {
        Intent intent = new Intent(this, HudDebug.class);
        startActivity(intent);
    }

    public void onToggleUseLocalhostForFaqs() {
        Intent intent = new Intent(this, FaqDebug.class);
        startActivity(intent);
    }

    private void doCheckin() {
        Location location = _model.checkinLocation.value();
        String username = _model.username.value();
        String payerid = _model.payerID.value();
        IMerchant merchant = _merchantService.getActiveUser();
        // Check-in requires an active merchant with a checked-in merchant record, whose location
        // ID is sent with the request. An empty username is rejected next.
        if (merchant != null && merchant.getCheckedInMerchant() != null) {

            if (StringUtils.isEmpty(username)){
                Toaster.shortToast("Unable to checking customer, username is invalid", this);
            } else {
                // The progress dialog shown here is dismissed by CheckinHandler.invoke when the
                // request reports back. The location used below is the one stored in _model by
                // onCheckinCustomerTapped.
                PPHDialog.ProgressDialogBuilder builder = new PPHDialog.ProgressDialogBuilder(this);
                builder.setMessage(R.string.PleaseWait).show();
                new CustomerCheckinMetaRequest(username, "11111111",
                        location.getLatitude(), location.getLongitude(), payerid,
                        merchant.getCheckedInMerchant().getLocationId(), new CheckinHandler()).start();
            }
        } else {
            Toaster.shortToast("Unable to checking customer, user is invalid", this);
        }
    }

    /**
     * Callback for the check-in request that closes the progress dialog and toasts the outcome,
     * using DebugActivity.this as the context.
     */
    class CheckinHandler extends ServiceCallback<Boolean> {

        private CheckinHandler() {
        }

        @Override
        public void invoke(Boolean success) {
            PPHDialog.dismiss();
            if (success) {
                Toaster.shortToast("Checkin success!", DebugActivity.this);
            } else {
                Toaster.shortToast("Failed to checkin customer", DebugActivity.this);
            }
        }
    }

    public void onNetworkMissionControl() {
        Intent intent = new Intent(this, NetworkMissionControl.class);
        startActivity(intent);
    }

    public void openVideoPlayer() {
        Intent videoPlayer = new Intent(this, VideoPlayerController.class);
        // The player receives its source and title through the url and title extras.
        videoPlayer.putExtra("url", "https://videos.example/debug/sample_transaction.mp4");
        videoPlayer.putExtra("title", "Debug Video Player");
        startActivity(videoPlayer);
    }

    public void onShowCardReaderDebug() {
        Intent cardReaderDebug = new Intent(this, CardReaderDebug.class);
        startActivity(cardReaderDebug);
    }

    public void onPrinterSimulator() {
        // Flips the simulator flag and relabels the button to show the new state.
        if(_appConfigurationContext.isPrinterSimulatorEnabled()) {
            _appConfigurationContext.setPrinterSimulatorStatus(false);
            _togglePrinterSimulatorButton.setText("Printer SIM is Disabled");
        } else {
            _appConfigurationContext.setPrinterSimulatorStatus(true);
            _togglePrinterSimulatorButton.setText("Printer SIM is Enabled");
        }
    }

    public void onShowReportingDebug() {
        final Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // Opens reporting through an ACTION_VIEW intent on an app URI, so whichever activity
        // handles that URI is started rather than a named class.
        intent.setData(Uri.parse("paypalhere://reporting"));
        startActivity(intent);
    }

    class PrinterTypeItemSelectedListener implements AdapterView.OnItemSelectedListener {
        public PrinterTypeItemSelectedListener() {
        }

        public void onItemSelected(AdapterView<?> parent, View view,
                                   int pos, long id) {
            // The adapter returns the name string at pos, and valueOf turns it back into the
            // PrinterType that the configuration context stores.
            final String printerTypeName = (String) parent.getAdapter().getItem(pos);
            final PrinterType printerType = PrinterType.valueOf(printerTypeName);
            _appConfigurationContext.setPrinterSimulator(printerType);
        }

        public void onNothingSelected(AdapterView<?> parent) {
            // Do nothing.
        }
    }

    public void toggleCategories() {
        // This method and toggleTutorials both read the current flag from the merchant context and
        // write its negation, so each call flips that setting.
        boolean areItemCategoriesEnabled = _merchantService.getMerchantContext().areItemCategoriesEnabled();
        _merchantService.getMerchantContext().setItemCategoriesEnabled(!areItemCategoriesEnabled);
    }

    public void toggleTutorials() {
        boolean isTutorialsEnabled = _merchantService.getMerchantContext().isTutorialsEnabled();
        _merchantService.getMerchantContext().setTutorialsEnabled(!isTutorialsEnabled);
    }

    public void testProductSearch() {
        Intent intent = new Intent(this, ProductDebugController.class);
        startActivity(intent);
    }

}
