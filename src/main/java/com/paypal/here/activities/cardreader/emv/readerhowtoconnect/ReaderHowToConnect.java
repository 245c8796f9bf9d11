/*
 * Contracts for a screen that offers connection help for three kinds of card reader: clicks in the
 * view reach the presenter, which asks the controller to navigate.
 */
package com.paypal.here.activities.cardreader.emv.readerhowtoconnect;

import com.paypal.android.base.commons.patterns.mvc.presenter.IPresenter;
import com.paypal.android.base.commons.patterns.mvc.presenter.NavigationController;
import com.paypal.android.base.commons.patterns.mvc.view.IView;

public interface ReaderHowToConnect {
    public interface Presenter extends IPresenter<View> {
        void blackEmvReaderClicked();

        void whiteEmvReaderClicked();

        void audioReaderClicked();
    }

    public interface Controller extends NavigationController {
        void goToBlackEmvHowToConnect();

        void goToWhiteEmvHowToConnect();

        void goToAudioHowToConnect();

        /**
         * The flag picks the reader type extra passed to the summary screen: true gives emv and
         * false gives audio.
         */
        void goToCardReaderSummary(boolean isEmvReader);
    }

    public interface View extends IView {
        void hideBlackEMVReader();

        void hideWhiteEMVReader();

        void hideAudioReader();

        void updateHintText(boolean supportsChipAndPin);
    }
}
