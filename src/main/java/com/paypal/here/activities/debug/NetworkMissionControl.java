/*
 * Debug screen that lists the canned server responses bundled in the "responses" asset folder,
 * lets a developer choose which response each request should return, and toggles request tracking
 * and response capture. onCreate inflates the layout through a model-bound inflater and seeds the
 * model from AppConfigurationContext. It then builds one spinner row per request and only
 * afterwards listens for model changes. _reqMap is filled once from asset file names and then read
 * to build the rows. Spinner selections are written straight to the configuration through
 * ResponseSpinnerItemSelectedListener, and onSendCapturedRequests emails the captured files from
 * private storage.
 */
package com.paypal.here.activities.debug;

import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.paypal.android.base.Logging;
import com.paypal.android.base.commons.patterns.mvc.binding.CommandContext;
import com.paypal.android.base.commons.patterns.mvc.model.BindingModel;
import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.commons.patterns.mvc.model.ModelEventListener;
import com.paypal.android.base.commons.patterns.mvc.model.Property;
import com.paypal.android.base.commons.ui.factories.LayoutFactory;
import com.paypal.here.MyApp;
import com.paypal.here.R;
import com.paypal.here.services.AppConfigurationContext;
import com.paypal.here.services.status.PPHStatusService;
import com.paypal.here.util.SystemUtils;
import com.paypal.here.util.Toaster;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * A view that displays network tracking options and allows the responses to be
 * customized for debugging
 */
public class NetworkMissionControl extends ActionBarActivity implements CommandContext, ModelEventListener {

    private NetworkMissionControlModel _model;
    private LayoutInflater _layoutInflater;
    private AppConfigurationContext _appConfigurationContext;
    private LinearLayout _layout;
    /**
     * Maps each request name to the response names found for it, in asset listing order; filled
     * only by loadSavedResponses.
     */
    private final Map<String, List<String>> _reqMap = new HashMap<String, List<String>>();

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        setContentView(R.layout.layout_network_mission_control);

        _model = new NetworkMissionControlModel();

        LayoutFactory factory = new LayoutFactory(_model, this);
        _layoutInflater = LayoutInflater.from(this).cloneInContext(this);
        _layoutInflater.setFactory(factory);

        // Inflated with the factory so the views in this layout bind to _model.
        ScrollView scrollView = (ScrollView) _layoutInflater.inflate(R.layout.layout_network_mission_control, null);

        // Container that receives one row per request in displaySavedResponses.
        _layout = (LinearLayout) scrollView.findViewById(R.id.network_mission_control_container);

        setContentView(scrollView);

        _appConfigurationContext = MyApp.getApplicationServices().appConfigurationContext;

        // initialize model
        boolean captureEnabled = _appConfigurationContext.getRequestCaptureStatus();
        boolean trackingRequests = _appConfigurationContext.isTrackingEnabled();
        // Stored inverted: if tracking is on in the configuration, the property is set to false.
        _model.trackingEnabled.set(!trackingRequests);
        _model.captureEnabled.set(captureEnabled);

        // load saved responses
        displaySavedResponses();

        _model.addListener(this);
    }

    /**
     * Displays all the requests and the responses that can be set for their associated request
     */
    private void displaySavedResponses() {
        loadSavedResponses();

        // Rows are sorted ignoring case, and request names that differ only in case collapse into
        // a single row, keeping the first one added.
        TreeSet<String> keySet = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
        keySet.addAll(_reqMap.keySet());

        for (String req : keySet) {
            View v = _layoutInflater.inflate(R.layout.layout_network_mission_control_response_item, null);

            // The response currently stored for this request, used to preselect the spinner.
            String type = _appConfigurationContext.getResponseType(req);
            TextView tv = (TextView) v.findViewById(R.id.response_name);

            Spinner spinnerResponses = (Spinner) v.findViewById(R.id.response_spinner);
            List<String> responses = _reqMap.get(req);
            ResponsesAdapter spinnerAdapter = new ResponsesAdapter(this,
                    R.layout.element_spinner_selected_item_right, responses);
            spinnerResponses.setAdapter(spinnerAdapter);
            spinnerAdapter.setDropDownViewResource(R.layout.element_spinner_dropdown_item);

            // Linear search for the stored type; if nothing matches, for example because none was
            // stored yet, the spinner keeps its default first item.
            for (int i = 0; i < responses.size(); i++) {
                if (responses.get(i).equals(type)) {
                    spinnerResponses.setSelection(i);
                    break;
                }
            }

            // The listener is attached after preselection, and each listener carries the request
            // name for its row.
            spinnerResponses.setOnItemSelectedListener(new ResponseSpinnerItemSelectedListener(req));
            spinnerAdapter.notifyDataSetChanged();

            tv.setText(req);
            _layout.addView(v);
        }
    }


    /**
     * Load the saved server responses that can be used for debugging
     */
    private void loadSavedResponses() {
        AssetManager assetManager = getAssets();
        try {
            // Names come back relative to the folder. For example, "login_ok.json" becomes request
            // "login" with response "ok.json".
            String[] fileNames = assetManager.list("responses"); // names of all responses
            for (String fileName : fileNames) {
                if (fileName.contains("_")) {
                    // Only the first two pieces are used, so "a_b_c" maps to request "a" with
                    // response "b", and "c" is dropped.
                    String[] splitFileNames = fileName.split("_");
                    String request = splitFileNames[0];
                    if (_reqMap.containsKey(request)) { // request already exists in map
                        List<String> responses = _reqMap.get(request);
                        responses.add(splitFileNames[1]);
                    } else { // request was not already in the map
                        addNewResponse(request, splitFileNames[1]);
                    }
                } else {
                    // A name with no underscore becomes both its own request and its only
                    // response. For example, "status.json" maps to ["status.json"].
                    addNewResponse(fileName);
                }
            }
        } catch (IOException e) {
            // Only the listing call throws here, so a failure leaves the map empty and no rows are
            // shown.
            Logging.e(Logging.LOG_PREFIX, e.getMessage());
        }
    }

    /**
     * Generates a new responses list for the request
     */
    private void addNewResponse(String request, String responseFile) {
        List<String> responses = new ArrayList<String>();
        responses.add(responseFile);
        _reqMap.put(request, responses);
    }

    // When the responses just have the request as the name
    private void addNewResponse(String request) {
        List<String> responses = new ArrayList<String>();
        responses.add(request);
        _reqMap.put(request, responses);
    }

    @Override
    public void modelChanged(ModelChangeEvent modelChangeEvent) {
        if (modelChangeEvent.propertyKey == _model.captureEnabled) {
            boolean captureStatus = _model.captureEnabled.value();
            // The capture flag is saved before the interceptor is switched.
            _appConfigurationContext.setScreenCaptureStatus(captureStatus);

            PPHStatusService statusService = MyApp.getApplicationServices().appStatusService;

            // Turning capture on always enables the fake-server interceptor. Turning it off
            // removes the interceptor only when MyApp.isFakeServer() is false; otherwise the
            // interceptor stays on.
            if (captureStatus) {
                statusService.enableFakeServerRequestInterceptor();
            } else if (!MyApp.isFakeServer()) {
                statusService.disableFakeServerRequestInterceptor();
            }


        } else if (modelChangeEvent.propertyKey == _model.trackingEnabled) {
            boolean notTracking = _model.trackingEnabled.value();
            // The property is the inverse of tracking. For example, a checked value of true stores
            // tracking as false.
            _appConfigurationContext.setTrackingRequestsStatus(!notTracking);

        }
    }

    /**
     * Sends responses that were tracked in the request capture mode
     */
    public void onSendCapturedRequests() {
        // Lists every file in the app's private files directory.
        String[] fileNames = fileList();
        // The check counts every file, including CONFIG_ files that are filtered out below, so an
        // email can be composed with an empty attachment list.
        if (fileNames.length > 0) {
            ArrayList<Uri> uris = new ArrayList<Uri>();
            for (String fileName : fileNames) {
                if(isResponseFile(fileName)) {
                    File file = new File(getFilesDir(), fileName);
                    // The authority must match a FileProvider declared for the app, with the files
                    // directory among its paths; otherwise getUriForFile throws
                    // IllegalArgumentException.
                    Uri contentUri = FileProvider.getUriForFile
                            (getApplicationContext(), "com.paypal.here.fileprovider", file);
                    uris.add(contentUri);
                }
            }
            SystemUtils.sendEmailWithAttachment(
                    getString(R.string.debug_network_mission_control_send_reqs),
                    getString(R.string.debug_network_mission_control_captured_reqs),
                    null, new String[0], this,
                    "*/*", uris);
        } else {
            Toaster.shortToast(getString(R.string.debug_network_mission_control_no_reqs), this);
        }
    }


    private boolean isResponseFile(String filename) {
        // Any name containing "CONFIG_" anywhere is excluded; every other file counts as a
        // captured response.
        return !filename.contains("CONFIG_");
    }

    /**
     * One instance per row, so each selection is saved under the request that row was built for.
     */
    class ResponseSpinnerItemSelectedListener implements AdapterView.OnItemSelectedListener {
        private final String _req;
        public ResponseSpinnerItemSelectedListener(String request) {
            _req = request;
        }


        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            Adapter adapter = parent.getAdapter();
            // The selected response name is saved as this request's response type, which
            // displaySavedResponses reads back through getResponseType to preselect the row.
            String response = (String)adapter.getItem(position);
            _appConfigurationContext.setResponseType(_req, response);
        }

        /**
         * Clearing the selection leaves the stored response type unchanged.
         */
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * Model that contains the context for all the UI in the NetworkMissionControl view
     */
    public class NetworkMissionControlModel extends BindingModel {

        /**
         * Inverse of the request tracking status: when set, request tracking is turned off
         */
        public final Property<Boolean> trackingEnabled = new Property<>("TRACKING_REQUEST", this);

        /**
         * If the capture is enabled then we should be saving all the network request responses that
         * we are making for ultimately debugging
         */
        public final Property<Boolean> captureEnabled = new Property<>("REQUEST_CAPTURE", this);

        public NetworkMissionControlModel() {
            super(false);
            tryInitValidation();
        }
    }
}
