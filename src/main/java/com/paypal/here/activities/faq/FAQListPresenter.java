package com.paypal.here.activities.faq;

import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.here.activities.AbstractPresenter;

/**
 * FAQ List Presenter - presenter for a FAQ topic screen (i.e. settings) which consists of individual questions &
 * answers
 */
public class FAQListPresenter extends AbstractPresenter<FAQList.View, FAQListModel, FAQList.Controller> implements
        FAQList.Presenter {

    public FAQListPresenter(FAQListModel model, FAQList.View view, FAQList.Controller controller) {
        super(model, view, controller);
    }

    @Override
    public void initComponents() {
    }

    /**
     * Runs after the base initialization so the view is ready. The model was filled before
     * MVPFactory.hookupMVP.
     */
    @Override
    public void onViewInitialized() {
        super.onViewInitialized();
        _view.popuplateQuestions();
    }

    /**
     * Model changes are ignored; the list is filled only once, when the view is initialized.
     */
    @Override
    public void modelChanged(ModelChangeEvent event) {
    }
}
