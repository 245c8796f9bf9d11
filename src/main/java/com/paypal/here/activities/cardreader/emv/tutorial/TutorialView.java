/*
 * Inflates the tutorial layout and, while initializing it, builds one grid per video section
 * (first chip, second chip, mobile) from the model's arrays. A section's label is hidden when its
 * array is empty. Cell clicks come back from the adapter through goToVideoPlayer and
 * goToPracticeSwiping, which notify the view listener as events. The two chip labels are renamed
 * later through setCardReaderTitles.
 */
package com.paypal.here.activities.cardreader.emv.tutorial;

import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.paypal.android.base.commons.patterns.mvc.annotations.ViewWithId;
import com.paypal.android.base.commons.patterns.mvc.view.BindingView;
import com.paypal.here.MyApp;
import com.paypal.here.R;
import com.paypal.here.domain.tutorial.TutorialVideo;
import com.paypal.here.services.ImageDownloadingService;

public class TutorialView extends BindingView<TutorialModel> implements
        Tutorial.View {

    @ViewWithId(R.id.v1_tutorial_video_container)
    private LinearLayout _v1TutorialVideoContainer;
    @ViewWithId(R.id.v2_tutorial_video_container)
    private LinearLayout _v2TutorialVideoContainer;
    @ViewWithId(R.id.mobile_tutorial_video_container)
    private LinearLayout _mobileTutorialVideoContainer;

    @ViewWithId(R.id.v1_chip_label)
    private TextView v1Label;
    @ViewWithId(R.id.v2_chip_label)
    private TextView v2Label;

    private ImageDownloadingService _imageDownloadingService;

    /**
     * Grid column count, set in initLayout before any grid is made: 3 on tablets, 1 otherwise.
     */
    int _spanCount;

    public TutorialView(final ImageDownloadingService imageDownloadingService) {
        super(R.layout.tutorial);
        _imageDownloadingService = imageDownloadingService;
    }

    @Override
    protected void initLayout() {
        super.initLayout();

        if (MyApp.isTablet()) {
            _spanCount = 3;
        } else {
            _spanCount = 1;
        }

        // The mobile label is looked up directly instead of through an annotated field.
        TextView mobileLabel = this.findViewById(R.id.emv_mobile_label, TextView.class);

        // These values must already be set by the controller, since setupGridView reads their
        // length.
        TutorialVideo[] v1ChipTutorialVideos = _model.v1ChipTutorialVideos.value();
        TutorialVideo[] v2ChipTutorialVideos = _model.v2ChipTutorialVideos.value();
        TutorialVideo[] mobileTutorialVideos = _model.mobileTutorialVideos.value();
        setupGridView(v1ChipTutorialVideos, v1Label, _v1TutorialVideoContainer);
        setupGridView(v2ChipTutorialVideos, v2Label, _v2TutorialVideoContainer);
        setupGridView(mobileTutorialVideos, mobileLabel, _mobileTutorialVideoContainer);
    }

    /**
     * Called from the adapter's click listeners; the video becomes the event value, and the
     * presenter reads its title and URL from it.
     */
    public void goToVideoPlayer(TutorialVideo tutorialVideo) {
        this.notifyViewListener(this, Tutorial.View.ViewActions.VIDEO_CLICKED,
                tutorialVideo);
    }

    public void goToPracticeSwiping() {
        this.notifyViewListener(this,
                Tutorial.View.ViewActions.PRACTICE_SWIPING_CLICKED);
    }

    private void setupGridView(final TutorialVideo[] tutorialVideos,
            TextView label, LinearLayout videoContainer) {

        // With zero videos no grid is added and only the label is hidden. For example, an empty
        // mobile list leaves the chip sections alone.
        if (tutorialVideos.length > 0) {
            createGridView(videoContainer, new TutorialViewAdapter(
                    tutorialVideos, this, getContext(), _imageDownloadingService));
        } else {
            label.setVisibility(android.view.View.GONE);
        }
    }

    private void createGridView(LinearLayout videoContainer,
            final TutorialViewAdapter adapter) {
        // Inflated without a parent, so the grid joins the layout only through addView below.
        GridView gridView = (GridView) _inflater.inflate(
                R.layout.tutorial_video_grid_view, null);

        // A 6-item list shows as 2 rows of 3 on a tablet and as 6 single rows on a phone.
        gridView.setNumColumns(_spanCount);
        gridView.setAdapter(adapter);
        // A transparent selector means the grid draws no item highlight; clicks are handled by
        // listeners on each cell's image and text instead.
        gridView.setSelector(R.color.transparent);
        gridView.setFocusable(false);
        videoContainer.addView(gridView);
        videoContainer.invalidate();
    }

    @Override
    public void setCardReaderTitles(String whiteReader, String blackReader) {
        // White reader name on the first-chip label, black on the second.
        v1Label.setText(whiteReader);
        v2Label.setText(blackReader);
    }
}
