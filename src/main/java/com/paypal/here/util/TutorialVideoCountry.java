/*
 * Pairs each tutorial-video market with a lowercase code and a raw resource id, read by getLang
 * and getId; UK's code is "gb", not its constant name.
 */
package com.paypal.here.util;

import com.paypal.here.R;

public enum TutorialVideoCountry {
	US ("us", R.raw.tutorial_videos_us),
	UK ("gb", R.raw.tutorial_videos_gb),
	AU ("au", R.raw.tutorial_videos_au),
	HK ("hk", R.raw.tutorial_videos_hk),
	JP ("jp", R.raw.tutorial_videos_jp);

	private final String _lang;
	private int _fileId;

	private TutorialVideoCountry(String lang, int fileId) {
		_lang = lang;
		_fileId = fileId;
	}
	
	public String getLang() {
		return _lang;
	}
	
	public int getId() {
		return _fileId;
	}
}
