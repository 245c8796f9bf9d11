/*
 * Connects the tutorial view to its controller. When the view is initialized, it takes the active
 * user's country code and names the white and black chip readers with it. It routes view click
 * events either to video playback or to practice swiping. Model changes and component setup need
 * no handling here.
 */
package com.paypal.here.activities.cardreader.emv.tutorial;

import com.paypal.android.base.commons.patterns.events.EventType;
import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.commons.patterns.mvc.view.ViewEvent;
import com.paypal.here.activities.AbstractPresenter;
import com.paypal.here.domain.tutorial.TutorialVideo;
import com.paypal.here.services.cardreader.CardReaderNameGenerator;
import com.paypal.here.services.merchant.IMerchantService;

public class TutorialPresenter extends
        AbstractPresenter<Tutorial.View, TutorialModel, Tutorial.Controller>
        implements Tutorial.Presenter {
    IMerchantService _merchantService;

    protected TutorialPresenter(TutorialModel model, Tutorial.View view,
            Tutorial.Controller controller, IMerchantService merchantService) {
        super(model, view, controller);
        _merchantService = merchantService;
    }

    @Override
    public void initComponents() {
    }

    @Override
    public void modelChanged(ModelChangeEvent event) {
    }

    @Override
    public void onViewInitialized() {
        // Reader titles are pushed to the view before the base class finishes its initialization.
        setCardReaderTitles();
        super.onViewInitialized();
    }

    @Override
    public void processViewEvent(ViewEvent event) {
        super.processViewEvent(event);

        EventType actionType = event.type;
        // The cast runs for every event; a null value casts without error and is only dereferenced
        // in the VIDEO_CLICKED branch.
        TutorialVideo tutorialVideo = (TutorialVideo) event.value;
        // Event types are enum constants, so identity comparison picks the branch; any other type
        // is left to the base class call above.
        if (actionType == Tutorial.View.ViewActions.VIDEO_CLICKED) {
            _controller.openVideoPlayer(tutorialVideo.getTitle(),
                    tutorialVideo.getUrl());
        } else if (actionType == Tutorial.View.ViewActions.PRACTICE_SWIPING_CLICKED) {
            _controller.goToPracticeSwiping();
        }
    }

    private void setCardReaderTitles() {
        // Both names come from the same country code; a user whose code is X gets
        // getBlackEMVReaderName(X) and getWhiteEMVReaderName(X).
        final String blackReader = CardReaderNameGenerator
                .getBlackEMVReaderName(_merchantService.getActiveUser()
                        .getCountry().getCode());
        final String whiteReader = CardReaderNameGenerator
                .getWhiteEMVReaderName(_merchantService.getActiveUser()
                        .getCountry().getCode());
        _view.setCardReaderTitles(whiteReader, blackReader);
    }
}
