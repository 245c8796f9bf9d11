package com.paypal.here.activities.legalagreements;

import com.paypal.android.base.commons.patterns.mvc.model.BindingModel;
import com.paypal.android.base.commons.patterns.mvc.model.Property;
import com.paypal.android.base.commons.patterns.mvc.model.validation.NotEmpty;
import com.paypal.here.domain.LegalAgreementPair;

import java.util.List;

public class LegalAgreementsModel extends BindingModel {

	//A list of the legal agreements that will be be presented the user
	@NotEmpty
	public final Property<List<LegalAgreementPair>> legalAgreementList = new Property<List<LegalAgreementPair>>("LEGAL_AGREEMENT_LIST", this);
	@NotEmpty
	public final Property<String> legalAgreementURL = new Property<String>("URL", this);
	@NotEmpty
	public final Property<String> legalAgreementTitle = new Property<String>("TITLE", this);


	//The phone's language as a locale and java.util.Locale
	@NotEmpty
	public final Property<LegalAgreementsLanguage> userLanguage = new Property<LegalAgreementsLanguage>("USER_LANGUAGE", this);

	//The phone's region as a two letter country code
	@NotEmpty
	public final Property<String> countryCode = new Property<String>("COUNTRY_CODE", this);

	//The file name that legal agreements will reside in. i.e. us_legal_agreements.json
	public static final String US_FILE_NAME = "us_legal_agreements.json";
	/**
	 * GB users get the UK file; any country without its own file gets the US file.
	 */
	public static final String CA_FILE_NAME = "ca_legal_agreements.json";
	public static final String AU_FILE_NAME = "au_legal_agreements.json";
	public static final String HK_FILE_NAME = "hk_legal_agreements.json";
	public static final String JP_FILE_NAME = "jp_legal_agreements.json";
	public static final String UK_FILE_NAME = "uk_legal_agreements.json";

	/**
	 * Bundle key shared by the reading thread and the handler that receives the file text.
	 */
	public static final String LEGAL_BUNDLE_ID = "legalAgreements";
	/**
	 * Top-level array key in each agreements file.
	 */
	public static final String JSON_LANGUAGE_ID = "language";

	/**
	 * Constant names are used as JSON keys through name(), so renaming one breaks the lookup in
	 * the agreements files.
	 */
	enum LegalAgreementsLanguage{EN_US, FR_CA, EN_GB, ZH_HK, JA_JP, NONE};


	public LegalAgreementsModel(){
		super(false);
		this.tryInitValidation();
	}
}
