/*
 * Shows the military-address notice. It loads the notification layout, puts the message string
 * into its text field, and turns phone numbers in that text into tappable links.
 */
package com.paypal.here.activities.onboarding.militaryaddress;

import android.text.util.Linkify;
import android.widget.TextView;

import com.paypal.android.base.commons.patterns.mvc.view.BindingView;
import com.paypal.here.R;

public class MilitaryAddressView extends BindingView<MilitaryAddressModel> {

    public MilitaryAddressView() {
        super( R.layout.military_address_notification );
    }

    @Override
    protected void initLayout() {
        super.initLayout();
        TextView textBody = (TextView) getView().findViewById( R.id.military_address_text );
        // Set before setText so that link detection runs on the text as it is assigned.
        textBody.setAutoLinkMask( Linkify.PHONE_NUMBERS );
        String moreDetailsText = getContext().getResources().getString
                (R.string.Military_Address_Message );
        textBody.setText( moreDetailsText );

    }
}
