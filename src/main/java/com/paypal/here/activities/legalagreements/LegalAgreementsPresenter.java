package com.paypal.here.activities.legalagreements;

import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.paypal.android.base.Logging;
import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.commons.patterns.mvc.view.ViewEvent;
import com.paypal.android.base.util.PlatformUtil;
import com.paypal.here.MyApp;
import com.paypal.here.activities.AbstractPresenter;
import com.paypal.here.domain.LegalAgreementPair;
import com.paypal.here.services.merchant.IMerchantService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LegalAgreementsPresenter extends AbstractPresenter<LegalAgreements.View, LegalAgreementsModel, LegalAgreements.Controller> implements LegalAgreements.Presenter  {
	protected final IMerchantService _merchantService;
	protected final AssetManager _assetManager;

	public LegalAgreementsPresenter(LegalAgreementsModel model, LegalAgreements.View view, LegalAgreements.Controller controller, IMerchantService merchantService, AssetManager assetManager) {
		super(model, view, controller);
		this._merchantService = merchantService;
		this._assetManager = assetManager;
	}

	/**
	 * Initializes legal agreements required by a user.
	 * 1) Determine user locale and match with proper legal agreements.
	 * 2) Matches country code with proper legal agreements
	 * 3) Reads in local json file containing legal agreement text and urls.
	 * 4) Create the list of legal agreements to be shown.
	 */
	@Override
	public void initComponents() {
		// Loads only when the model is still empty, so a reused model keeps its list.
		if(_model.isEmpty()) {
			// Order matters: the fallback may rewrite the country to US before the file name is
			// chosen from it.
			setLanguageAndCountry(Locale.getDefault());
			matchLegalAgreementToLocale();
			getLegalAgreements(getLegalAgreementFileName());
		}
	}

	/**
	 * Model changes need no handling here.
	 */
	@Override
	public void modelChanged(ModelChangeEvent e) {

	}

	/**
	 * Observes events fired from the view to react to user
	 * actions (Ex. button click)
	 */
	@Override
	public void processViewEvent(ViewEvent e) {
		super.processViewEvent(e);
		if(e.type == LegalAgreements.View.LegalAgreementsActions.LEGAL_AGREEMENT_CLICK){
			_controller.goToLegalAgreementWebView();
		}
	}

	/**
	 * Returns the name of the asset file that holds the legal agreements for the user's country
	 */
	public String getLegalAgreementFileName(){
		// Example: "gb" gives uk_legal_agreements.json and "DE" falls through to
		// us_legal_agreements.json.
		String userCountryCode = _model.countryCode.value();

		if(userCountryCode.equalsIgnoreCase("US")){
			return LegalAgreementsModel.US_FILE_NAME;
		}
		else if(userCountryCode.equalsIgnoreCase("CA")){
			return LegalAgreementsModel.CA_FILE_NAME;
		}
		else if(userCountryCode.equalsIgnoreCase("AU")){
			return LegalAgreementsModel.AU_FILE_NAME;
		}
		else if(userCountryCode.equalsIgnoreCase("HK")){
			return LegalAgreementsModel.HK_FILE_NAME;
		}
		else if(userCountryCode.equalsIgnoreCase("JP")){
			return LegalAgreementsModel.JP_FILE_NAME;
		}
		else if(userCountryCode.equalsIgnoreCase("GB")){
			return LegalAgreementsModel.UK_FILE_NAME;
		}
		else{
			return LegalAgreementsModel.US_FILE_NAME;
		}
	}

	/**
	 * Finds supported legal agreements for a locale by it's country code and language.
	 */
	public void matchLegalAgreementToLocale(){
		String userCountry = _model.countryCode.value();
		LegalAgreementsModel.LegalAgreementsLanguage userLang = _model.userLanguage.value();

		// Any unsupported country and language pair, such as US with Spanish, resets both to US
		// and EN_US.
		if((userCountry == null) || userLang.equals(LegalAgreementsModel.LegalAgreementsLanguage.NONE)){
			_model.countryCode.set("US");
			_model.userLanguage.set(LegalAgreementsModel.LegalAgreementsLanguage.EN_US);
		}
		else{
			_model.countryCode.set(userCountry);
			_model.userLanguage.set(userLang);
		}
	}

	/**
	 * Determines if a supported country and language code is being used on this user's phone.
	 *
	 * @param languageLocale
	 * 						Used to determine what language the phone is using
	 */

	private void setLanguageAndCountry(Locale languageLocale){
		LegalAgreementsModel.LegalAgreementsLanguage lang = LegalAgreementsModel.LegalAgreementsLanguage.NONE;
		String countryCode;

		//determine country code
		if(MyApp.getLastGoodLoginCountry() != null) {
			// The last successful login country takes precedence over the device locale's country.
			countryCode = MyApp.getLastGoodLoginCountry().getLocale().getCountry();
		}
		else {
			countryCode = PlatformUtil.getDeviceLocaleCountry().getLocale().getCountry();
		}

		// Country and language must both match a listed pair; otherwise the language stays NONE.
		if(countryCode.equalsIgnoreCase("US") && languageLocale.getLanguage().equalsIgnoreCase("EN")){
			lang = LegalAgreementsModel.LegalAgreementsLanguage.EN_US;
		}
		else if(countryCode.equalsIgnoreCase("AU") && languageLocale.getLanguage().equalsIgnoreCase("EN")){
			// Australian English uses the EN_US key, and Hong Kong English below uses EN_GB.
			lang = LegalAgreementsModel.LegalAgreementsLanguage.EN_US;
		}
		else if(countryCode.equalsIgnoreCase("GB") && languageLocale.getLanguage().equalsIgnoreCase("EN")){
			lang = LegalAgreementsModel.LegalAgreementsLanguage.EN_GB;
		}
		else if(countryCode.equalsIgnoreCase("CA")){
			if(languageLocale.getLanguage().equalsIgnoreCase("EN")){
				lang = LegalAgreementsModel.LegalAgreementsLanguage.EN_US;
			}
			else if(languageLocale.getLanguage().equalsIgnoreCase("FR")){
				lang = LegalAgreementsModel.LegalAgreementsLanguage.FR_CA;
			}
		}
		else if(countryCode.equalsIgnoreCase("HK")){
			if(languageLocale.getLanguage().equalsIgnoreCase("EN")){
				lang = LegalAgreementsModel.LegalAgreementsLanguage.EN_GB;
			}
			else if(languageLocale.getLanguage().equalsIgnoreCase("ZH")){
				lang = LegalAgreementsModel.LegalAgreementsLanguage.ZH_HK;
			}
		}
		else if(countryCode.equalsIgnoreCase("JP")){
			if(languageLocale.getLanguage().equalsIgnoreCase("EN")){
				lang = LegalAgreementsModel.LegalAgreementsLanguage.EN_US;
			}
			else if(languageLocale.getLanguage().equalsIgnoreCase("JA")){
				lang = LegalAgreementsModel.LegalAgreementsLanguage.JA_JP;
			}
		}

		_model.countryCode.set(countryCode);
		_model.userLanguage.set(lang);
	}

	/**
	 * Find a user's list of legal agreements based on
	 * their language using the information retrieved from the json file.
	 *
	 * @param inputJSONString
	 * 					a detailed list of legal agreements and the langauges
	 * 					supported by those agreements. Parsed by LegalAgreementsPresenter
	 * 					to match legal agreements to the user's langauge.
	 */

	private JSONArray buldLegalAgreementsJSON(String inputJSONString) throws JSONException {
		// Convert jsonString to a JSONObject to determine what language the agreements
		// are in
		JSONObject legalAgreements = new JSONObject(inputJSONString);

		//parse the JSON array of JSON objects for supported languages. i.e. EN_US, FR_CA
		JSONArray languages = legalAgreements.getJSONArray(LegalAgreementsModel.JSON_LANGUAGE_ID);

		//returned array will have the language determined in setLanguageAndCountry
		return getLanguageFromArray(languages);
	}

	/**
	 * Returns the array of legal agreements in the same language as this phone's language.
	 *
	 * @param languages
	 * 				The json array that will contain the two or more legal agreeent languages
	 * 				for a given country code.
	 * @return
	 * 				The avaaible legal agreements that match the language of this phone
	 * @throws JSONException
	 */
	private JSONArray getLanguageFromArray(JSONArray languages) throws JSONException {
		// The language key is the enum name, e.g. FR_CA.
		LegalAgreementsModel.LegalAgreementsLanguage targetLanguage = _model.userLanguage.value();
		String language = targetLanguage.name();
		JSONArray returnedArray = null;

		// Every entry is checked, so if several carry the key the last one wins; if none does,
		// null is returned.
		for(int index=0; index < languages.length(); index++){
			JSONObject singleLang = languages.getJSONObject(index);
			if(singleLang.has(language)){
				returnedArray = singleLang.getJSONArray(language);
			}
		}

		return returnedArray;
	}

	/**
	 * Entry method to retriving JSON file
	 * sends text to the retriever's handler
	 * that then calls buildLegalAgreements to process
	 * the text.
	 */

	private void getLegalAgreements(String fileName){
		// The file is read on a background thread, and the handler receives the text and builds
		// the list.
		IRetriever retriever = new LegalAgreementsRetriever();
		retriever.setFileName(fileName);
		retriever.retrieve();
	}

	/**
	 * Builds list of legal agreements as <LegalAgreementPair>.
	 *
	 * @param inputJsonString
	 * 				contains the file that is read in by Buffered Reader
	 * 				in the retriever.
	 *
	 * @throws JSONException
	 */
	private List<LegalAgreementPair> buildLegalAgreements(String inputJsonString) throws JSONException {
		JSONArray agreementsArray = buldLegalAgreementsJSON(inputJsonString);

		List<LegalAgreementPair> legalAgreementsList = new ArrayList<LegalAgreementPair>();
		// build LegalAgreementPair objects with each agreeent retrieved from the json
		// file.
		for (int index = 0; index < agreementsArray.length(); index++) {
			JSONObject json = agreementsArray.getJSONObject(index);
			// Each agreement object must have "name" and "url" strings, or getString throws.
			legalAgreementsList.add(new LegalAgreementPair(json.getString("name"), json.getString("url")));
		}

		return legalAgreementsList;
	}


	/**
	 * An interface used to set the file name to read and retrieve the parsed data.
	 */
	interface IRetriever {
		void setFileName(String fileName);
		void retrieve();
	}

	/**
	 * This class is used to:
	 * 	1) Read in the legal agreements json file and store it as a string.
	 * 	2) Retrieve IRetriever's data and store it in a JSON object.
	 * 	3) Build the list of Legal Agreemnts.
	 *
	 * The file read depends on the user's country.
	 */
	final class LegalAgreementsRetriever implements IRetriever{
		private String _fileName;

		/**
		 * The no-argument Handler is bound to the thread that builds the retriever, so the model
		 * is set on that thread, which must have a Looper.
		 */
		private final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg){
				String output = msg.getData().getString(LegalAgreementsModel.LEGAL_BUNDLE_ID);

				// Any parse failure is only logged and the list is left as it was.
				try {
					_model.legalAgreementList.set(buildLegalAgreements(output));
				}
				catch (JSONException e){
					Logging.e(Logging.LOG_PREFIX, e.getMessage());
				}
				catch (Exception e) {
					Logging.e(Logging.LOG_PREFIX, e.getMessage());
				}
			}
		};

		private Runnable _runnable = new Runnable(){
			@Override
			public void run(){
				StringBuilder fileText = new StringBuilder();
				Message msg = handler.obtainMessage();
				Bundle b = new Bundle();

				BufferedReader in = null;
				try {
					InputStream stream = _assetManager.open(_fileName);
					in = new BufferedReader(new InputStreamReader(stream));
					String inputLine;
					// Lines are joined without separators, which is enough for JSON.
					while((inputLine = in.readLine()) != null){
						fileText.append(inputLine);
					}
				}
				catch (IOException e){
					Logging.e(Logging.LOG_PREFIX, e.getMessage());
				}
				catch (Exception e){
					Logging.e(Logging.LOG_PREFIX, e.getMessage());
				}
				finally {
					if(in != null){
						try {
							in.close();
						}
						catch (IOException e){
							Logging.e(Logging.LOG_PREFIX, e.getMessage());
						}
					}
				}

				b.putString(LegalAgreementsModel.LEGAL_BUNDLE_ID, fileText.toString());
				msg.setData(b);
				handler.sendMessage(msg);
			}
		};

		private LegalAgreementsRetriever(){}

		@Override
		public void setFileName(String fileName){
			_fileName = fileName;
		}

		@Override
		public void retrieve(){
			// A new thread is started on every call.
			new Thread(_runnable).start();
		}


	}
}
