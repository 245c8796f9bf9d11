/*
 * Sign-up variant of the onboarding controller. It turns off back and cancel, and its back handler
 * closes the screen. Its start URL is built from the new-user onboarding base and the active user.
 * Its annotated command handlers are merged into the command map, and LEARN_MORE is answered by
 * opening a country-specific page through a view intent.
 */
package com.paypal.here.activities.onboarding.mweb;

import android.content.Intent;
import android.net.Uri;

import com.paypal.android.base.Logging;
import com.paypal.here.domain.onboarding.OnboardingAction;
import com.paypal.here.domain.onboarding.OnboardingCommand;
import com.paypal.here.domain.onboarding.OnboardingUtils;

import java.util.Locale;

public class SignUpController extends OnboardingController {

    @Override
    public void initComponents() {
        super.initComponents();
        // Both are set after the base setup so they override whatever the base controller set.
        _model.setIsBackAvailable(false);
        _model.setIsCancelAvailable(false);
    }
    
    @Override
    protected void handleBack() {
        finish();
    }

    @Override
    protected String getOnboardingUrl() {
        String url = OnboardingUtils.getOnboardingUrl(OnboardingUtils.NU_ONBOARDING_URL,
                _merchantService.getActiveUser(), null);
        Logging.d("AAPH", url);
        return url;
    }

    @Override
    protected void loadCommands() {
        _commandMap.putAll(OnboardingUtils.loadCommands(this, SignUpController.class));
    }

    /**
     * Not called elsewhere in this class; the annotation ties it to the LEARN_MORE action.
     */
    @OnboardingCommand(commandName = OnboardingAction.LEARN_MORE)
    private void handleLearnMore(){
        goToLearnMore();
    }
    

    private void goToLearnMore(){
    	// This is the region code, not the language; e.g. a Canadian locale gives "CA" and the
    	// Canadian site, while a locale with no region gives an empty string and keeps the default
    	// page.
    	String lang = Locale.getDefault().getCountry();
    	String here = "http://www.paypal.com/here";
    	if(lang.equalsIgnoreCase("AU")){
    		here = "https://www.paypal.com.au/here";
    	} else if(lang.equalsIgnoreCase("CA")){
    		here = "https://www.paypal.ca/here";
    	} else if(lang.equalsIgnoreCase("HK")){
    		here = "https://www.paypal.com.hk/here";
    	} else if(lang.equalsIgnoreCase("JP")){
    		here = "https://www.paypal.jp/here";
    	}
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(here));
        startActivity(intent);
    }

}
