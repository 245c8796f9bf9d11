/*
 * Builds the pairing tutorial screen: a pager of five fixed EMVTutorialBaseFragment pages, each
 * with an image, title and message, plus a circle indicator tied to the pager. initLayout finds
 * both widgets, fills a FragmentPageAdapter with the steps in order, then attaches the adapter to
 * the pager and the pager to the indicator.
 */
package com.paypal.here.activities.emvtutorial.emvpairingtutorial;

import android.content.res.Resources;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;

import com.paypal.android.base.commons.patterns.mvc.view.BindingView;
import com.paypal.here.R;
import com.paypal.here.activities.emvtutorial.EMVTutorialBaseFragment;
import com.paypal.here.ui.adapter.FragmentPageAdapter;
import com.paypal.here.ui.views.viewpagerindicator.CirclePageIndicator;

public class EMVPairingTutorialView extends BindingView<EMVPairingTutorial.Model>
        implements EMVPairingTutorial.View {
    /**
     * Kept from the constructor so initLayout can load the step titles and messages.
     */
    Resources _resources;
    /**
     * Child fragment manager of the hosting controller; the adapter uses it to hold the page
     * fragments.
     */
    FragmentManager _fragmentManager;

    private ViewPager _pager;
    private CirclePageIndicator _indicator;
    private FragmentPageAdapter _adapter;

    public EMVPairingTutorialView(FragmentManager fragmentManager,
            Resources resources) {
        // Both tutorial views share this pager layout, which must contain the pager and indicator
        // ids looked up in initLayout.
        super(R.layout.layout_emv_tutorial_view_pager);
        _fragmentManager = fragmentManager;
        _resources = resources;
    }

    @Override
    public void initLayout() {
        super.initLayout();
        _pager = findViewById(R.id.pager, ViewPager.class);
        _indicator = findViewById(R.id.indicator, CirclePageIndicator.class);
        // The adapter is filled before it is set on the pager, so the pager sees all five pages
        // from its first layout pass.
        _adapter = new FragmentPageAdapter(_fragmentManager);
        createPairingFragments();
        _pager.setAdapter(_adapter);
        // Attached after the pager has its adapter, so the indicator can take its page count from
        // it.
        _indicator.setViewPager(_pager);
    }

    /**
     * Pages appear in the order they are added, so step 1 is page 0 and step 5 is page 4; adding
     * or removing a step here changes the indicator's dot count with it.
     */
    private void createPairingFragments() {
        final EMVTutorialBaseFragment step1EMVTutorialFragment = EMVTutorialBaseFragment
                .newInstance(
                        R.drawable.pairing_tutorial_01,
                        _resources.getString(R.string.PairingInfo_step1_title),
                        _resources.getString(R.string.PairingInfo_step1_message));
        final EMVTutorialBaseFragment step2EMVTutorialFragment = EMVTutorialBaseFragment
                .newInstance(
                        R.drawable.pairing_tutorial_02,
                        _resources.getString(R.string.PairingInfo_step2_title),
                        _resources.getString(R.string.PairingInfo_step2_message));
        final EMVTutorialBaseFragment step3EMVTutorialFragment = EMVTutorialBaseFragment
                .newInstance(
                        R.drawable.pairing_tutorial_03,
                        _resources.getString(R.string.PairingInfo_step3_title),
                        _resources.getString(R.string.PairingInfo_step3_message));
        final EMVTutorialBaseFragment step4EMVTutorialFragment = EMVTutorialBaseFragment
                .newInstance(
                        R.drawable.pairing_tutorial_04,
                        _resources.getString(R.string.PairingInfo_step4_title),
                        _resources.getString(R.string.PairingInfo_step4_message));
        final EMVTutorialBaseFragment step5EMVTutorialFragment = EMVTutorialBaseFragment
                .newInstance(
                        R.drawable.pairing_tutorial_05,
                        _resources.getString(R.string.PairingInfo_step5_title),
                        _resources.getString(R.string.PairingInfo_step5_message));
        _adapter.addFragment(step1EMVTutorialFragment);
        _adapter.addFragment(step2EMVTutorialFragment);
        _adapter.addFragment(step3EMVTutorialFragment);
        _adapter.addFragment(step4EMVTutorialFragment);
        _adapter.addFragment(step5EMVTutorialFragment);
    }
}
