/*
 * Empty binding model for the pairing tutorial, which holds no state.
 */
package com.paypal.here.activities.emvtutorial.emvpairingtutorial;

import com.paypal.android.base.commons.patterns.mvc.model.BindingModel;

public class EMVPairingTutorialModel extends BindingModel
{
}
