package com.paypal.here.activities.onboarding.cardreadermailer;

/**
 * The mailer offered when the phone's audio reader support is newly found: it returns RESULT_OK
 * to the swiper-supported screen, which then closes too.
 */
public class CompatibilityCardReaderMailerController extends CardReaderMailerController {

    @Override
    public void goToNextScreen() {
        setResult(RESULT_OK);
        finish();
    }
}
