/*
 * Binds SetupCompleteModel to the setup_complete layout, adding no behavior beyond naming that
 * resource.
 */
package com.paypal.here.activities.onboarding.setupcomplete;

import com.paypal.android.base.commons.patterns.mvc.view.BindingView;
import com.paypal.here.R;

public class SetupCompleteView extends BindingView<SetupCompleteModel> implements SetupComplete.View {
    public SetupCompleteView() {
        super(R.layout.setup_complete);
    }
}
