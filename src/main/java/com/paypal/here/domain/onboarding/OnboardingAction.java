/*
 * Lists the onboarding events, each tied to the exact event name string it is known by. getAction
 * maps an incoming name back to its constant, returning an absent Optional when nothing matches.
 */
package com.paypal.here.domain.onboarding;

import com.paypal.android.base.commons.lang.Optional;
import com.paypal.android.base.commons.patterns.events.EventType;

public enum OnboardingAction implements EventType
{
    GET_CONTACTS("getContact"),
    ACTION_SHEET("actionSheet"),
    SHOW_DIALOG("showDialog"),
    SHOW_PROGRESS("progress"),
    READY("ready"),
    GET_PHOTO("getMerchantPhoto"),
    SHOW_LOC_SETTINGS("location"),
    LOG("log"),
    RELOGIN("relogin"),
    HANDOFF("releaseToPayPalHere"),
    CANCEL("cancel"),
    LOGOUT("logout"),
    TRACK("track"),
    SHOW_WEB("web"),
    NAV("nav"),
    NAVBAR("navBar"),
    SHOW_NOTIFICATION("notification"),
    LEARN_MORE("microsite"),
    UPDATE_ONBOARDING_COOKIE("updatecookie"),
    SET_MERCHANT_DETAILS("setMerchantDetails"),
    ORDER_CARD_READER("orderCardReader"),
    BACK("back"),
    ORDER_EMV_DEVICE("orderEmvDevice");
    
    /**
     * Must be unique across constants, since getAction returns the first match.
     */
    private final String eventName;
    
    private OnboardingAction(String name)
    {
        eventName = name;
    }
    
    /**
     * Linear scan with case-sensitive equals. For example, "ready" gives READY but "Ready" or null
     * gives absent.
     */
    public static Optional<OnboardingAction> getAction(String eventName)
    {
        for(OnboardingAction act : OnboardingAction.values())
        {
            if(act.getEventName().equals(eventName))
            {
                return Optional.of(act);
            }
        }
        return Optional.absent();
    }
    
    public String getEventName()
    {
        return eventName;
    }
}
