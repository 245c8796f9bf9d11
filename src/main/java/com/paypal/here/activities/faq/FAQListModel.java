/*
 * Holds the bindable state of the FAQ topic screen: the raw question objects and their question
 * strings. FAQListController fills both, and FAQListView reads them at the same indices to pair
 * each question with its answer.
 */
package com.paypal.here.activities.faq;

import com.paypal.android.base.commons.patterns.mvc.model.BindingModel;
import com.paypal.android.base.commons.patterns.mvc.model.Property;
import com.paypal.android.base.commons.patterns.mvc.model.validation.NotEmpty;

import org.json.JSONArray;

public class FAQListModel extends BindingModel {

    @NotEmpty
    public final Property<String> pageTitle = new Property<String>("PAGE_TITLE", this);

    @NotEmpty
    public final Property<JSONArray> questionArray = new Property<JSONArray>("QUESTIONS_ARRAY", this);

    @NotEmpty
    public final Property<String[]> questionTitles = new Property<String[]>("QUESTION_TITLES", this);

    public FAQListModel() {
        super(false);
        tryInitValidation();
    }


}
