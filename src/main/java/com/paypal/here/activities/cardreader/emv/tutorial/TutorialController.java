/*
 * Fragment that builds the tutorial screen's model, view and presenter the first time its view is
 * created. It fills the model with three video lists from the tutorial service, then hooks the
 * three parts together. The presenter calls back into openVideoPlayer or goToPracticeSwiping to
 * navigate. Services are taken from the application-wide holders at construction, and the nested
 * subclass changes only the action bar title.
 */
package com.paypal.here.activities.cardreader.emv.tutorial;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.paypal.android.base.commons.patterns.mvc.MVPFactory;
import com.paypal.here.MyApp;
import com.paypal.here.R;
import com.paypal.here.activities.AbstractSettingsBaseFragment;
import com.paypal.here.activities.swiperpracticetool.howtoswipe.HowToSwipeController;
import com.paypal.here.activities.videoplayer.VideoPlayerController;
import com.paypal.here.services.ImageDownloadingService;
import com.paypal.here.services.merchant.IMerchantService;
import com.paypal.here.services.tutorial.ITutorialService;
import com.paypal.merchantcore.services.reporting.ReportingMetadata;

@ReportingMetadata(TutorialReportingDescriptor.class)
public class TutorialController extends AbstractSettingsBaseFragment implements
        Tutorial.Controller {

    protected TutorialModel _model;
    protected TutorialView _view;
    protected Tutorial.Presenter _presenter;
    protected ImageDownloadingService _imageDownloadingService;
    protected IMerchantService _merchantService;
    protected ITutorialService _tutorialService;

    public TutorialController() {
        _imageDownloadingService = MyApp.getApplicationServices().imageDownloadingService;
        _merchantService = MyApp.getDomainServices().merchantService;
        _tutorialService = MyApp.getDomainServices().tutorialService;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Runs on every onCreateView call, even when an existing view is returned.
        setActionBar();

        // _view is null only on the first call for this instance; later calls return the same view
        // object, so the lists are loaded once per fragment.
        if (_view == null) {
            _model = new TutorialModel();
            _view = new TutorialView(_imageDownloadingService);
            _presenter = new TutorialPresenter(_model, _view, this,
                    _merchantService);

            // Load Videos
            _model.v1ChipTutorialVideos.set(_tutorialService.getV1ChipTutorialVideoList());
            // All three lists are set before hooking up the MVP parts. TutorialView.setupGridView
            // reads each array's length without a null check, so each list must be non-null by the
            // time the view lays out.
            _model.v2ChipTutorialVideos.set(_tutorialService.getV2ChipTutorialVideoList());
            _model.mobileTutorialVideos.set(_tutorialService.getMobileTutorialVideoList());
            MVPFactory.hookupMVP(getActivity(), _model, _presenter, _view);
        }

        return _view.getView();
    }

    @Override
    public void openVideoPlayer(final String videoTitle, final String videoUrl) {
        // The url and title extras carry the clicked TutorialVideo's values, which the presenter
        // passes in.
        Intent intent = new Intent(getActivity(), VideoPlayerController.class);

        intent.putExtra("url", videoUrl);
        intent.putExtra("title", videoTitle);

        this.startActivity(intent);
    }

    @Override
    public void goToPracticeSwiping() {
        this.startActivity(new Intent(getActivity(), HowToSwipeController.class));
    }

    @Override
    public void setActionBar() {
        setupActionBarWithTitle(getString(R.string.tutorials_title));
    }

    /**
     * Same screen with the card readers string as its action bar title; it inherits everything
     * else, including the reporting descriptor.
     */
    @ReportingMetadata(TutorialReportingDescriptor.class)
    public static class MultiPaneTutorialController extends TutorialController {
        @Override
        public void setActionBar() {
            setupActionBarWithTitle(getString(R.string.card_readers));
        }
    }
}
