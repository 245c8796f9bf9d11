/*
 * Debug screen that points the app at a chosen API server and software-update repo, and hands a
 * test account back to the activity that started it. onCreate wires the spinners and buttons, and
 * initSpinners fills them and restores the last choices from preferences and MyApp. A server
 * change is stored at once, but an account is returned only as an Intent result. That result comes
 * either from an asynchronous GetAccountRequest or from a name built locally out of the legacy
 * spinners. Callers must start this activity for a result to read the account extras.
 */
package com.paypal.here.activities.getaccount;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.Spinner;

import com.paypal.android.base.util.SharedPreferenceUtil;
import com.paypal.android.base.util.StringUtils;
import com.paypal.here.MyApp;
import com.paypal.here.R;
import com.paypal.here.activities.fulfillment.FulfillmentDebugScreen;
import com.paypal.here.communication.debug.GetAccountRequest;
import com.paypal.here.communication.debug.GetAccountResponse;
import com.paypal.here.util.DeviceUtils;
import com.paypal.here.util.Toaster;
import com.paypal.merchant.sdk.internal.service.AllServers;
import com.paypal.merchant.sdk.internal.service.ServiceInterfaceVolleyImpl;
import com.paypal.merchant.sdkprivate.PayPalHereSDKPrivate;
import com.paypal.networking.InternalServiceCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * The screen which allows us to choose a server and get a test-account
 */
public class GetAccount extends ActionBarActivity {
	private Spinner _paypalServerSpinner;
	private Spinner _bondServerSpinner;
	private Spinner _countrySpinner;
	private Spinner _legacyNameSpinner;
	private Spinner _legacyCountrySpinner;
	private Spinner _legacyTypeSpinner;
	private Spinner _legacyValueSpinner;
	private CheckedTextView _firstTimeSetupChk;
	private Button _getAccountButton;
	private Button _getLegacyAccountButton;
	private Button _setServerButton;
	private Button _addServerButton;
	private EditText _addServerText;
	/**
	 * Swallows the first selection event of the server spinner, which the spinner fires on its own
	 * after initSpinners sets its adapter and restored position, so the API server is not
	 * rewritten on open.
	 */
	private boolean _paypalServerSpinnerInit = false;
	
	/**
	 * Inclusive upper bound for the legacy number spinner, which therefore lists 0 through 13,
	 * fourteen entries.
	 */
	private static final int        MAX_ACCOUNT_NUMBER          = 13;
	private static final String     DEFAULT_COUNTRY             = "US";
	private static final String[]   ACCOUNT_TYPES               = {"b","pre","p"};
	private static final String[]   LEGACY_ACCOUNT_NAMES        = {"tester01","tester02","tester03","tester04","tester05","re","tester06","op","tester07","tester08","tester09","tester10","tester11","dev"};
	private static final String[]   LEGACY_COUNTRIES            = {"us", "uk", "au", "jp", "hg", "cn", "ca", "fr", "de", "it", "nl", "es", "my", "sg", "mx", "br", "al"};
	private static final String     EMAIL_SUFFIX                = "@paypal.com";


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false from the click leaves the item unconsumed, so normal menu handling still
        // runs after the debug screen is launched.
        menu.add(0, 0, 0, "Fulfillment debug").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                Intent intent = new Intent(GetAccount.this, FulfillmentDebugScreen.class);
                startActivity(intent);
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.getaccount);

		_bondServerSpinner      = (Spinner) findViewById(R.id.bond_server);
		_paypalServerSpinner    = (Spinner)findViewById(R.id.paypal_server);
		_countrySpinner         = (Spinner)findViewById(R.id.account_country);
		_legacyNameSpinner      = (Spinner)findViewById(R.id.legacy_name);
		_legacyCountrySpinner   = (Spinner)findViewById(R.id.legacy_country);
		_legacyTypeSpinner      = (Spinner)findViewById(R.id.legacy_type);
		_legacyValueSpinner     = (Spinner)findViewById(R.id.legacy_value);
				
		_addServerButton = (Button)findViewById(R.id.add_server);
		_setServerButton = (Button)findViewById(R.id.set_server);
		_getLegacyAccountButton = (Button)findViewById(R.id.get_legacy);
		_getAccountButton = (Button)findViewById(R.id.get_account);
		_addServerText = (EditText)findViewById(R.id.add_server_edittext);
		
		// The spinners get their adapters and restored positions before any listener is attached,
		// so setSelection here does not reach the listeners directly.
		initSpinners();

        // The bond listener is not guarded like the server one, so its first automatic callback
        // writes the restored repo back to MyApp unchanged.
        _bondServerSpinner.setOnItemSelectedListener(new BondServerSelectedListener());
		_paypalServerSpinner.setOnItemSelectedListener(new PayPalServerSelectionListener());		
		_setServerButton.setOnClickListener(new SetServerClickListener());
		_getLegacyAccountButton.setOnClickListener(new GetLegacyClickListener());
		_getAccountButton.setOnClickListener(new GetAccountClickListener());		
		_addServerButton.setOnClickListener(new AddServerClickListener());
		
	}
	
	/**
	 * Fills all seven spinners and selects the saved values; entries not found fall back to
	 * position 0 through getItemPosition.
	 */
	private void initSpinners() {
		
		String[] swrepo;

		// The repo list follows the current API server: the production repos only when it equals
		// Live ignoring case, the stage repos for any other server.
		if (getApiServer().equalsIgnoreCase(PayPalHereSDKPrivate.Live)) {
			swrepo = getResources().getStringArray(R.array.production_sw_repos);
		}
		else {
			swrepo = getResources().getStringArray(R.array.stage_sw_repos);
		}

        //set the inital values of the bond server spinner
        ArrayAdapter<String> bondAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, swrepo);
        bondAdapter.setDropDownViewResource(R.layout.pph_spinner_listitem);

        HashMap<String, String> serversMap = AllServers.getAllConfiguredServersMap();

        List<String> listTheStagings = new ArrayList<String>();

        // The configured server names are copied out of the map's key set and sorted, so the
        // spinner order does not depend on HashMap iteration order.
        Iterator<String> stagingsOnly = serversMap.keySet().iterator();

        while (stagingsOnly.hasNext()) {
            listTheStagings.add(stagingsOnly.next());
        }

        String[] stagingServers = listTheStagings.toArray(new String[0]);

        Arrays.sort(stagingServers);

        ArrayAdapter<String> stagingsAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, stagingServers);
        stagingsAdapter.setDropDownViewResource(R.layout.pph_spinner_listitem);

		//set the inital values of the test account country spinner
		ArrayAdapter<CharSequence> accountAdapter = ArrayAdapter.createFromResource(this, R.array.test_accounts, android.R.layout.simple_spinner_item);
		accountAdapter.setDropDownViewResource(R.layout.pph_spinner_listitem);

		//set the inital values of the legacy account spinners
		ArrayAdapter<String> legacyNameAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, LEGACY_ACCOUNT_NAMES);
		legacyNameAdapter.setDropDownViewResource(R.layout.pph_spinner_listitem);
		
		ArrayAdapter<String> legacyCountryAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, LEGACY_COUNTRIES);
		legacyCountryAdapter.setDropDownViewResource(R.layout.pph_spinner_listitem);
		
		ArrayAdapter<String> accountTypeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, ACCOUNT_TYPES);
		accountTypeAdapter.setDropDownViewResource(R.layout.pph_spinner_listitem);
		
		List<String> list = new ArrayList<String>();
		
		for (int i = 0; i <= MAX_ACCOUNT_NUMBER; i++) {
			list.add(Integer.toString(i));
		}
		
		String[] array = new String[list.size()];
		list.toArray(array);		
		ArrayAdapter<String> legacyValueAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, array);
		legacyValueAdapter.setDropDownViewResource(R.layout.pph_spinner_listitem);
		
		_bondServerSpinner.setAdapter(bondAdapter);
		_paypalServerSpinner.setAdapter(stagingsAdapter);
		_countrySpinner.setAdapter(accountAdapter);
		_legacyNameSpinner.setAdapter(legacyNameAdapter);
		_legacyCountrySpinner.setAdapter(legacyCountryAdapter);
		_legacyTypeSpinner.setAdapter(accountTypeAdapter);
		_legacyValueSpinner.setAdapter(legacyValueAdapter);
		
		String lastSelectedBondServer = MyApp.getLastUserSelectedEmvSoftwareUpdateRepo();
		// Defaults to MyApp.getServer() when no server was ever saved under "stagingname".
		String pyralisServer = SharedPreferenceUtil.getStringPreference(this, "stagingname",(MyApp.getServer()));
		String defaultAccountCountry = SharedPreferenceUtil.getStringPreference(this, "createdCountry",
				DEFAULT_COUNTRY);

		//Get a list of test accounts
		String[] listAccounts = getResources().getStringArray(R.array.test_accounts);
		
		//use the local saved data to set the spinner to the same value the last time the user typed in
		_paypalServerSpinner.setSelection(getItemPosition(pyralisServer, stagingServers));
		_bondServerSpinner.setSelection(getItemPosition(lastSelectedBondServer,swrepo));		
		_countrySpinner.setSelection(getItemPosition(defaultAccountCountry,listAccounts));
	}

    private String getApiServer() {
        return MyApp.getApplicationServices().appStatusService.getAPIServer();
    }
    
    /**
     * Rebuilds the server spinner after a server is added. Unlike initSpinners, it selects the
     * current API server rather than the saved preference.
     */
    private void refreshServerList() {
		
		HashMap<String, String> serversMap = AllServers.getAllConfiguredServersMap();

		List<String> listTheStagings = new ArrayList<String>();

		Iterator<String> stagingsOnly = serversMap.keySet().iterator();

		while (stagingsOnly.hasNext()) {
			listTheStagings.add(stagingsOnly.next());
		}

		String[] stagingServers = listTheStagings.toArray(new String[0]);

		Arrays.sort(stagingServers);
		
		ArrayAdapter<String> stagingsAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, stagingServers);
		stagingsAdapter.setDropDownViewResource(R.layout.pph_spinner_listitem);
		
		_paypalServerSpinner.setAdapter(stagingsAdapter);
		// Setting a new adapter and selection can fire PayPalServerSelectionListener again; with
		// the init flag already set, that call stores the selection and sets the API server.
		_paypalServerSpinner.setSelection(getItemPosition(getApiServer(), stagingServers));
	}

    /**
     * Case-insensitive linear search returning the first match or 0 when none matches. For
     * example, "b" in {"a","B","c"} gives 1, and "z" gives 0, the same as a real match on the
     * first item.
     */
    private int getItemPosition(String stringToMatch, String[] list){
		int itemPosition = 0;

		for (int i = 0; i < list.length; i++) {
			if(list[i].equalsIgnoreCase(stringToMatch)){
				itemPosition = i;
				break;
			}
		}
		return itemPosition;
	}
	
	/**
	 * Packs the account name, a fixed debug password and the server into the result Intent, then
	 * closes the screen. Only a caller using startActivityForResult receives these extras.
	 */
	private void handleGotAccount(String accountName, String server) {
		Intent res = new Intent();		
		res.putExtra("accountname", accountName);
		res.putExtra("debugpassword", "11111111");
		res.putExtra("stagingname", server);
		
		setResult(RESULT_OK, res);
		finish();
	}
	
	/**
	 * Sends the request asynchronously with the device ID. The callback later either returns the
	 * account through handleGotAccount or shows a toast, leaving the screen open.
	 */
	private void getPyralisAccount(final String server, final String country) {
		GetAccountRequest req = new GetAccountRequest(server, country, DeviceUtils.getDeviceID(this));
		// Created up front because getResponse hands this same instance to the service interface
		// for the callback.
		final GetAccountResponse resp = new GetAccountResponse();

		
		InternalServiceCallback<GetAccountResponse> callback = new InternalServiceCallback<GetAccountResponse>() {		
			@Override
			public void invoke(GetAccountResponse response) {
				if (response.isSuccess()) {							
					// The account is returned together with the server captured when the request
					// was sent, not with whatever the spinner shows when the reply arrives.
					handleGotAccount(response.getAccountInfo() , server);
				}
				else {
					Toaster.shortToast("There are no available accounts that meet your criteria.", GetAccount.this);
				}
			}

			@Override
			public GetAccountResponse getResponse() {
				return resp;
			}
		};
		
		ServiceInterfaceVolleyImpl.getInstance().submit(req, callback);		
	}

	/**
	 * Only for the server named "Fake" (any case): the selected country item becomes the response
	 * type used for "MerchantInitialize". Any other server leaves the configuration untouched.
	 */
	private void updateMerchantInitializeForFakeServer() {
		if (getApiServer().equalsIgnoreCase("Fake")) {
									
			MyApp.getApplicationServices().appConfigurationContext.setResponseType
							    ("MerchantInitialize",
								 _countrySpinner.getSelectedItem().toString());
			
		}
	}

	/**
	 * Not cancelable, so the dialog stays until Yes or No stores true or false under the
	 * order-reader preference key.
	 */
	private void confirmOrderCardReader() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setMessage(R.string.force_first_time_setup_show_order_reader);
		dialogBuilder.setCancelable(false);
		dialogBuilder.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				SharedPreferenceUtil.setPreference(GetAccount.this, "DEBUG_FORCE_FIRST_TIME_SETUP_SHOW_ORDER_READER", true);
			}
		});
		dialogBuilder.setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				SharedPreferenceUtil.setPreference(GetAccount.this, "DEBUG_FORCE_FIRST_TIME_SETUP_SHOW_ORDER_READER", false);
			}
		});

		AlertDialog dialog = dialogBuilder.create();
		dialog.show();
	}

	//LISTENERS
	class BondServerSelectedListener implements AdapterView.OnItemSelectedListener {
		private BondServerSelectedListener() {}

		@Override
		public void onItemSelected(AdapterView<?> adapterView, View view, int arg, long arg1) {
			// Reads the spinner field rather than the adapter argument; both refer to the same
			// bond spinner.
			String selectedBondServer = (String) _bondServerSpinner.getSelectedItem();
			MyApp.setLastUserSelectedEmvSoftwareUpdateRepo(selectedBondServer);
		}

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    }
	
	class PayPalServerSelectionListener implements AdapterView.OnItemSelectedListener {
		private PayPalServerSelectionListener() {}

		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			if (!_paypalServerSpinnerInit) {
				_paypalServerSpinnerInit = true;
				return;
			}
			
			String selectedSpinnerItem = (String)_paypalServerSpinner.getSelectedItem();
			SharedPreferenceUtil.setPreference(GetAccount.this, "stagingname",
					selectedSpinnerItem);
            // Read before setAPIServer at the end, so the branches compare the new choice against
            // the previous server.
            String apiServer = getApiServer();
			// Switching to Live from a non-Live server loads the production repos. When the
			// previous server was Live, the next branch loads the stage repos instead, even if
			// Live is chosen again. In all other cases the repo spinner is left as it is.
			if (selectedSpinnerItem.equalsIgnoreCase(PayPalHereSDKPrivate.Live) &&
                    !apiServer.equalsIgnoreCase(PayPalHereSDKPrivate.Live)) {
				ArrayAdapter<CharSequence> swrepoProdAdapter = ArrayAdapter.createFromResource(GetAccount.this,
						R.array.production_sw_repos, android.R.layout.simple_spinner_item);
				swrepoProdAdapter.setDropDownViewResource(R.layout.pph_spinner_listitem);
				_bondServerSpinner.setAdapter(swrepoProdAdapter);

			}
			else if (apiServer.equalsIgnoreCase(PayPalHereSDKPrivate.Live)) {
				ArrayAdapter<CharSequence> swrepoStageAdapter = ArrayAdapter.createFromResource(GetAccount.this,
						R.array.stage_sw_repos, android.R.layout.simple_spinner_item);
				swrepoStageAdapter.setDropDownViewResource(R.layout.pph_spinner_listitem);
				_bondServerSpinner.setAdapter(swrepoStageAdapter);
			}
			
			// Done last so the repo decisions above still see the old server.
			MyApp.getApplicationServices().appStatusService.setAPIServer(selectedSpinnerItem);
		}		
			
		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}			
	}
	
	class FirstTimeSetupListener implements View.OnClickListener {
		private FirstTimeSetupListener() {}

		@Override
		public void onClick(View v) {
			// Toggles the check by hand. Turning it on also resets the done flag and asks about
			// the order-reader step, while turning it off clears only the force flag.
			if (_firstTimeSetupChk.isChecked()) {
				_firstTimeSetupChk.setChecked(false);
				SharedPreferenceUtil.setPreference(GetAccount.this, "DEBUG_FORCE_FIRST_TIME_SETUP", false);
			}
			else {
				_firstTimeSetupChk.setChecked(true);
				SharedPreferenceUtil.setPreference(GetAccount.this, "DEBUG_FORCE_FIRST_TIME_SETUP", true);
				SharedPreferenceUtil.setPreference(GetAccount.this, "DEBUG_FORCE_FIRST_TIME_SETUP_DONE", false);

				confirmOrderCardReader();
			}
		}	
	}
	
	class SetServerClickListener implements View.OnClickListener {
		private SetServerClickListener() {}

		@Override
		public void onClick(View v) {
			// Applies the fake-server response type before closing. No result is set, so the
			// caller gets no account extras.
			updateMerchantInitializeForFakeServer();
			finish();
		}			
	}
	
	class GetLegacyClickListener implements View.OnClickListener {
		private GetLegacyClickListener() {}

		@Override
		public void onClick(View v) {
			String selectedLegacy = (String)_legacyNameSpinner.getSelectedItem();
			String selectedCountry = (String) _legacyCountrySpinner.getSelectedItem();
		    String selectedType = (String)_legacyTypeSpinner.getSelectedItem();
			String selectedValue = (String)_legacyValueSpinner.getSelectedItem();
			// Builds the name as name-country-type plus the number and EMAIL_SUFFIX. For example,
			// tester01, us, b and 3 give "tester01-us-b3" followed by the suffix, and the account
			// is returned for the current API server.
			handleGotAccount(selectedLegacy + "-" + selectedCountry + "-"+ selectedType + selectedValue + EMAIL_SUFFIX,getApiServer());
			// Still runs after handleGotAccount, because finish() only schedules the activity to
			// close and does not end this method.
			updateMerchantInitializeForFakeServer();
			
		}
		
	}
	
	class GetAccountClickListener implements View.OnClickListener {
		private GetAccountClickListener() {}

		@Override
		public void onClick(View v) {
			// Saved under "createdCountry" before the request so initSpinners restores it next
			// time, whether or not an account is found.
			String selectedCountry = (String)_countrySpinner.getSelectedItem();
			SharedPreferenceUtil.setPreference(GetAccount.this, "createdCountry",
					selectedCountry);
			
			getPyralisAccount(getApiServer(), selectedCountry);
			
		}
		
	}
	
	class AddServerClickListener implements View.OnClickListener {
		private AddServerClickListener() {}

		@Override
		public void onClick(View v) {
						
			// An empty field only triggers a toast. Otherwise a one-server JSON list is registered
			// whose name is the text and whose URL embeds the same text as a subdomain; the field
			// is then cleared and the spinner rebuilt.
			String stageName = _addServerText.getText().toString();
			if(StringUtils.isNotEmpty(stageName)) {
				AllServers.setOptionalServerList("{" + "servers" +":[{" +
                        "name" + ":\"" + stageName + "\"," +
                        "url" + ":" + "\"https://www."
                        + stageName + ".stage.paypal.com\"}]}");
                Toaster.longToast("Your stage: " + stageName + " has been added to the stage list above",
						getApplicationContext());
				_addServerText.setText("");
                refreshServerList();
			}
			
			else
				Toaster.shortToast("Type the server name before trying to add", GetAccount.this);	
				
		}
		
	}
	
	

}
