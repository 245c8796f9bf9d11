/*
 * Navigation for tablets. It wraps the host activity and swaps section fragments into the
 * R.id.settings_container pane instead of starting activities. setup opens Tax first. Tax, Tips,
 * Printers and Signature each replace the pane with a fresh fragment and add no back-stack entry,
 * so switching sections leaves nothing for back to pop. Check-in does nothing here, and multi-user
 * setup is forwarded to the delegate. FragmentProvider maps each Sections value to its fragment
 * class.
 */
package com.paypal.here.activities.settings;

import android.content.ContextWrapper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;

import com.paypal.here.R;
import com.paypal.here.activities.AbstractSettingsBaseFragment;
import com.paypal.here.activities.printersettings.PrinterSettingsController;
import com.paypal.here.activities.signaturesettings.SignatureSettingsController;
import com.paypal.here.activities.taxsettings.settings.TaxSettingsController;
import com.paypal.here.activities.tipsettings.TipSettingsController;
import com.paypal.merchantcore.services.reporting.ReportingMetadata;

@ReportingMetadata(SettingsReportingDescriptor.class)
public class SettingsControllerMultiPane extends ContextWrapper implements Settings.Controller {

    private final ActionBarActivity _base;
    private final FragmentManager _fragmentManager;
    /**
     * Used only for multi-user setup, which needs a full activity even on tablets.
     */
    private final Settings.Controller _delegate;

    public SettingsControllerMultiPane(ActionBarActivity context, Settings.Controller delegate) {
        super(context);
        _base = context;
        _delegate = delegate;
        // The fragment manager is read once from the host activity and reused for every
        // transaction.
        _fragmentManager = _base.getSupportFragmentManager();
    }

    @Override
    public void setup() {
        goToTax();
    }

    @Override
    public void goToTax() {
        // A new fragment instance is created on every call, even if Tax is already showing.
        _fragmentManager.beginTransaction().replace(R.id.settings_container,
                FragmentProvider.getFragment(Sections.Tax)).disallowAddToBackStack().commit();
    }

    @Override
    public void goToTipping() {
        _fragmentManager.beginTransaction().replace(R.id.settings_container,
                FragmentProvider.getFragment(Sections.Tips)).disallowAddToBackStack().commit();
    }

    @Override
    public void goToCheckin() {
    }

    @Override
    public void goToPrinterDrawer() {
        _fragmentManager.beginTransaction().replace(R.id.settings_container,
                FragmentProvider.getFragment(Sections.Printers)).disallowAddToBackStack().commit();
    }

    @Override
    public void goToSignature() {
        _fragmentManager.beginTransaction().replace(R.id.settings_container,
                FragmentProvider.getFragment(Sections.Signature)).disallowAddToBackStack().commit();
    }

    @Override
    public void goToMultiUserSetup() {
        // SettingsController passes itself as the delegate, so this starts ManageUsersController.
        _delegate.goToMultiUserSetup();
    }

    /**
     * getBy matches on declaration order, so reordering these values changes its results: getBy(3)
     * returns Signature, and getBy(5) or -1 throws IllegalArgumentException.
     */
    enum Sections { Tax, Tips, Discount, Signature, Printers;
        public static Sections getBy(int ordinal) {
            for (Sections section : values()) {
                if (section.ordinal() == ordinal) {
                    return section;
                }
            }
            throw new IllegalArgumentException("Unknown section for ordinal " + ordinal);
        }
    }

    static class FragmentProvider {
        private FragmentProvider() { }
        public static Fragment getFragment(Sections which) {
            AbstractSettingsBaseFragment outgoing;
            if (Sections.Tax.equals(which)) {
                outgoing = new TaxSettingsController.MultiPaneTaxSettingsController();
            } else if (Sections.Tips.equals(which)) {
                outgoing = new TipSettingsController.MultiPaneTipSettingsController();
            } else if (Sections.Printers.equals(which)){
                outgoing = new PrinterSettingsController.MultiPanePrinterSettingsController();
            } else if (Sections.Signature.equals(which)){
                outgoing = new SignatureSettingsController.MultiPaneSignatureSettingsController();
            } else {
                // Discount and null both reach this branch, because no Discount fragment is
                // mapped.
                throw new IllegalStateException("Impossible code path reached!");
            }

            return outgoing;
        }
    }
}
