/*
 * Holds the video url and title as bound string properties; the view plays the url, and the title
 * supplies the action bar text and the tracking page name.
 */
package com.paypal.here.activities.videoplayer;

import com.paypal.android.base.commons.patterns.mvc.model.BindingModel;
import com.paypal.android.base.commons.patterns.mvc.model.Property;

public class VideoPlayerModel extends BindingModel
{
    public final Property<String> url = new Property<String>("URL", this);
    public final Property<String> title = new Property<String>("TITLE", this);

    public VideoPlayerModel()
    {
        super(false);
        tryInitValidation();
    }
}
