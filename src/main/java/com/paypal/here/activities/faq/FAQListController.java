/*
 * Builds the FAQ topic screen from a JSON argument. On the first onCreateView it creates the
 * model, view and presenter, then reads "title", "fpti" and "questions" from the "faq" argument.
 * It stores the question objects and their question strings in the model and wires the three
 * objects together with MVPFactory. The title feeds the action bar, and the "fpti" value picks the
 * reporting page through getPageForReporting. A subclass for multi-pane layouts keeps the same
 * parsing but shows the support title instead.
 */
package com.paypal.here.activities.faq;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.paypal.android.base.Logging;
import com.paypal.android.base.commons.patterns.mvc.MVPFactory;
import com.paypal.here.R;
import com.paypal.here.activities.AbstractSettingsBaseFragment;
import com.paypal.merchantcore.reporting.Page;
import com.paypal.here.services.reporting.Pages;
import com.paypal.merchantcore.services.reporting.ReportingDescriptor;
import com.paypal.merchantcore.services.reporting.ReportingMetadata;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * FAQ List Controller - controller for a FAQ topic screen (i.e. settings) which consists of individual questions &
 * answers
 */
public class FAQListController extends AbstractSettingsBaseFragment implements FAQList.Controller {

    /**
     * Created together with the model and presenter on the first onCreateView; later calls reuse
     * all three.
     */
    private FAQListView _view;
    private FAQListModel _model;
    private FAQList.Presenter _presenter;
    /**
     * Static, so it holds the title most recently parsed by any instance; setActionBar reads it
     * from here.
     */
    private static String _pageTitle;

    /**
     * JSON key whose value chooses the reporting page; the constants below are the recognised
     * values, compared ignoring case.
     */
    private static final String REPORTING_STRING = "fpti";
    private static final String PAYPAL_HERE_BASICS = "paypalherebasics";
    private static final String TAKING_A_PAYMENT = "takingapayment";
    private static final String PRICING_AND_FEES = "pricingandfees";
    private static final String SETTINGS = "settings";
    private static final String FRAUD_PREVENTION = "fraudprevention";
    private static final String SUPPORT = "support";
    private static final String SETTING_UP = "settingup";
    private static final String CHECKOUT = "checkout";

    @ReportingMetadata(value = FAQReportingDescriptor.class, useCache = false)
    public ReportingDescriptor _reportingDescriptor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The null check builds the MVP objects once per fragment instance, so recreating the view
        // only returns the existing one.
        if (_view == null) {
            _model = new FAQListModel();
            _view = new FAQListView(getActivity());
            _presenter = new FAQListPresenter(_model, _view, this);

            // parse the FAQ json string and store it in the model
            try {
                Bundle argBundle = getArguments();
                String faqJson = (String) argBundle.get("faq");
                JSONObject faqObject = new JSONObject(faqJson);

                // The title is stored before setActionBar so that the override in use can read it.
                _pageTitle = faqObject.getString("title");
                setActionBar();
                _reportingDescriptor = new FAQReportingDescriptor(getPageForReporting(faqObject));
                // If "questions" is missing, the title and reporting descriptor are already set
                // but both question properties stay unset.
                JSONArray questionArray = faqObject.getJSONArray("questions");
                _model.questionArray.set(questionArray);

                // Copies each object's "question" string by index; for example, three objects give
                // a three-element array whose slot 1 holds the second question. Titles and objects
                // stay aligned so the view can pair them by position.
                int jsonArraySize = questionArray.length();
                String[] titleArray = new String[jsonArraySize];
                for (int j = 0; j < jsonArraySize; j++) {
                    JSONObject faqObj = questionArray.getJSONObject(j);
                    titleArray[j] = faqObj.getString("question");
                }
                _model.questionTitles.set(titleArray);
            } catch (Exception e) {
                Logging.e("APPH", e.getMessage());
            }
            MVPFactory.hookupMVP(getActivity(), _model, _presenter, _view);
        }
        setHasOptionsMenu(false);
        return _view.getView();
    }

    public void initComponents() {

    }

    /**
     * The same screen for a multi-pane layout; because onCreateView calls setActionBar, this
     * override shows the support string instead of the parsed title.
     */
    public static class MultiPaneFAQListController extends FAQListController {
        @Override
        public void setActionBar() {
            setupActionBarWithTitle(getString(R.string.support));
        }
    }

    /**
     * Maps the "fpti" value to a reporting page. For example, "PricingAndFees" matches
     * pricingandfees and gives Pages.FAQPricingAndFees, while a null object, a missing key or an
     * unrecognised value gives Pages.FAQUnknown.
     */
    private Page getPageForReporting(JSONObject faqObject) {
        if (faqObject != null) {
            try {
                String reportingString = faqObject.getString(REPORTING_STRING);
                if (reportingString.equalsIgnoreCase(PAYPAL_HERE_BASICS)) {
                    return Pages.FAQPayPalHereBasics;
                } else if (reportingString.equalsIgnoreCase(TAKING_A_PAYMENT)) {
                    return Pages.FAQTakingAPayment;
                } else if (reportingString.equalsIgnoreCase(PRICING_AND_FEES)) {
                    return Pages.FAQPricingAndFees;
                } else if (reportingString.equalsIgnoreCase(SETTINGS)) {
                    return Pages.FAQSettings;
                } else if (reportingString.equalsIgnoreCase(FRAUD_PREVENTION)) {
                    return Pages.FAQFraudPrevention;
                } else if (reportingString.equalsIgnoreCase(SUPPORT)) {
                    return Pages.FAQSupport;
                } else if (reportingString.equalsIgnoreCase(SETTING_UP)) {
                    return Pages.FAQSettingUp;
                } else if (reportingString.equalsIgnoreCase(CHECKOUT)) {
                    return Pages.FAQCheckout;
                } else {
                    return Pages.FAQUnknown;
                }
            } catch (JSONException e) {
                return Pages.FAQUnknown;
            }
        }
        return Pages.FAQUnknown;
    }

    @Override
    public void setActionBar() {
        setupActionBarWithTitle(_pageTitle);
    }
}
