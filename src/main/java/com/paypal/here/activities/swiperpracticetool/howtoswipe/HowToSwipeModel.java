/*
 * Holds the tutorial's current step as its single bindable property; setting it fires the model
 * change that HowToSwipePresenter turns into a page report and a view render.
 */
package com.paypal.here.activities.swiperpracticetool.howtoswipe;

import com.paypal.android.base.commons.patterns.mvc.model.BindingModel;
import com.paypal.android.base.commons.patterns.mvc.model.Property;
import com.paypal.android.base.commons.patterns.mvc.model.validation.NotEmpty;

/**
 * Tutorial data model
 *
 */
public class HowToSwipeModel extends BindingModel {

    // tutorial steps
    @NotEmpty public final Property<HowToSwipe.Presenter.TutorialStep> tutorialStep = new Property<HowToSwipe.Presenter.TutorialStep>("TUTORIAL_STEP", this);

    public HowToSwipeModel() {
        super(false);
        tryInitValidation();
    }

}
