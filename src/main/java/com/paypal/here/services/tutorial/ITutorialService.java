/*
 * Loads and returns three tutorial video lists (V1 chip, V2 chip and mobile): each setter loads
 * its list, each getter returns it.
 */
package com.paypal.here.services.tutorial;

import com.paypal.here.domain.tutorial.TutorialVideo;

public interface ITutorialService {
    void setV1ChipTutorialVideoList();
    TutorialVideo[] getV1ChipTutorialVideoList();

    void setV2ChipTutorialVideoList();
    TutorialVideo[] getV2ChipTutorialVideoList();

    void setMobileTutorialVideoList();
    TutorialVideo[] getMobileTutorialVideoList();
}
