/*
 * Contract for the signature settings screen: the view, presenter and navigation controller types,
 * plus the single event the view emits when the signature-requirement switch flips, which the
 * presenter handles.
 */
package com.paypal.here.activities.signaturesettings;

import android.view.MenuItem;

import com.paypal.android.base.commons.patterns.events.EventType;
import com.paypal.android.base.commons.patterns.mvc.presenter.IPresenter;
import com.paypal.android.base.commons.patterns.mvc.presenter.NavigationController;
import com.paypal.android.base.commons.patterns.mvc.view.IView;

public interface SignatureSettings {

    interface View extends IView {

        void onMenuItemSelected(MenuItem item);
    }

    public interface Presenter extends IPresenter<View> {

    }

    public interface Controller extends NavigationController {

    }

    /**
     * Emitted by the view only after it has written the new value into signatureOn.
     */
    public enum SignatureSettingsActions implements EventType {
        SIGNATURE_REQUIREMENT_SWITCHED
    }
}
