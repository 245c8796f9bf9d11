/*
 * Binding model holding the three tutorial video arrays, one per screen section; the controller
 * sets them and the view reads them while building its grids.
 */
package com.paypal.here.activities.cardreader.emv.tutorial;

import com.paypal.android.base.commons.patterns.mvc.model.BindingModel;
import com.paypal.android.base.commons.patterns.mvc.model.Property;
import com.paypal.here.domain.tutorial.TutorialVideo;

public class TutorialModel extends BindingModel {
    public final Property<TutorialVideo[]> v1ChipTutorialVideos = new Property<TutorialVideo[]>("V1", this);
    public final Property<TutorialVideo[]> v2ChipTutorialVideos = new Property<TutorialVideo[]>("V2", this);
    public final Property<TutorialVideo[]> mobileTutorialVideos = new Property<TutorialVideo[]>("MOBILE", this);

    public TutorialModel() {
        super(false);
        tryInitValidation();
    }
}
