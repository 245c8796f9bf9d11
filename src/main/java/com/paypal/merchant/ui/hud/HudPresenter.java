/*
 * Forwards HUD calls to one HudView; only enable adds any logic of its own, and no lifecycle
 * callbacks are overridden here.
 */
package com.paypal.merchant.ui.hud;

import com.paypal.android.base.commons.app.ActivityLifecycleListenerAdapter;

public class HudPresenter extends ActivityLifecycleListenerAdapter {
	private final HudView _hudView;

	public HudPresenter(HudView hudView) {
		_hudView = hudView;
	}

	/**
	 * Guarded because HudView.enable on an attached view clears all its rows and adds it to the
	 * window again.
	 */
	public void enable(){
		if(!_hudView.isEnabled()) {
			_hudView.enable();
		}
	}

	public void disable(){
		_hudView.disable();
	}

	public void add(String message, int iconResourceId) {
		_hudView.add(message, iconResourceId);
	}

	public void addPermanent(String message, int iconResourceId, Object tag) {
		_hudView.addPermanent(message, iconResourceId, tag);
	}

	public void update(String updatedMessage, int updatedIconResourceId, Object tag) {
		_hudView.update(updatedMessage, updatedIconResourceId, tag);
	}

	public void remove(Object tag) {
		_hudView.remove(tag);
	}
}
