/*
 * Activity that hosts TipSettingsController under a back-title action bar. The fragment is
 * registered under its class's simple name; if a fragment with that tag is already present, it is
 * reused instead of a second one being added. On back, the fragment runs its validation and save
 * first, then the activity finishes with a slide-out animation.
 */
package com.paypal.here.activities.tipsettings;

import android.os.Bundle;

import com.paypal.here.R;
import com.paypal.here.activities.PPHActivity;
import com.paypal.here.ui.views.actionbarViews.ActionBarFactory;

public class TipSettingsActivity extends PPHActivity<TipSettingsModel>
{
    private TipSettingsController _tipSettingsFragment;
    
	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ActionBarFactory.createBackTitleMenu(this,
				getString(R.string.TipsSettingsPageTitle),
				getSupportActionBar());
		
		_tipSettingsFragment = (TipSettingsController) getSupportFragmentManager()
				.findFragmentByTag(TipSettingsController.class.getSimpleName());
		if (_tipSettingsFragment == null)
		{
			_tipSettingsFragment = new TipSettingsController();
			getSupportFragmentManager().beginTransaction().add(
					android.R.id.content, _tipSettingsFragment,
					TipSettingsController.class.getSimpleName()).commit();
		}
	}
	
	@Override
	public void onBackPressed(){
	    if(_tipSettingsFragment != null){
	        _tipSettingsFragment.onBackPressed();
	    }
	    // The activity's back handling runs whether or not the fragment's tip check passed.
	    super.onBackPressed();
		overridePendingTransition(R.anim.hold, R.anim.slide_right_out);
	}
}
