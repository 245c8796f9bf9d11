/*
 * Renders each tutorial step by setting five widgets: the prompt text, the tip text, an animated
 * circle, a static circle background and an activate button. Every render method sets the prompt,
 * the tip's visibility, the animated circle's visibility, the circle background and the button's
 * visibility, so a step does not depend on which one came before. Model changes are ignored here;
 * the presenter calls the render methods directly.
 */
package com.paypal.here.activities.swiperpracticetool.howtoswipe;

import android.content.res.Resources;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.paypal.android.base.commons.patterns.mvc.annotations.ViewWithId;
import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.commons.patterns.mvc.view.BindingView;
import com.paypal.here.R;
import com.paypal.here.ui.views.AnimatedCircleView;

public class HowToSwipeClassicView extends BindingView<HowToSwipeModel> implements HowToSwipe.View {

    @ViewWithId(R.id.tutorial_prompt)
    private TextView _tutorialPromptText;

    @ViewWithId(R.id.tutorial_tip)
    private TextView _tutorialTipText;

    @ViewWithId(R.id.anim_circle)
    private AnimatedCircleView _animatedCircleView;

    @ViewWithId(R.id.how_to_swipe_circle)
    private View _howToSwipeCircle;
    
    @ViewWithId(R.id.connect_reader)
    private Button _activateButton;

    /**
     * Set in initLayout from the parent view; every render method needs it, so none may be called
     * before the layout is initialized.
     */
    private Resources _resouces;

    public HowToSwipeClassicView() {
        super(R.layout.layout_how_to_swipe);
    }

    /**
     * Lets a caller supply another layout, which must still contain every id bound below.
     */
    public HowToSwipeClassicView(int layout) {
        super(layout);
    }

    @Override
    protected void initLayout() {
        super.initLayout();
        _resouces = _parent.getResources();
    }

    /**
     * Left empty because the presenter reacts to tutorialStep changes and calls the render methods
     * itself.
     */
    @Override
    public void modelChanged(ModelChangeEvent event) {

    }

    public void renderInsertCardReader() {

        // Clearing the background removes a check or audio reader icon left by renderSuccess or
        // renderActivateAudioReader.
        _tutorialPromptText.setBackgroundResource(0);
        _tutorialPromptText.setText(_resouces.getString(R.string.PracticeSwiping_InsertCard));
        _tutorialPromptText.setTextColor(_resouces.getColor(R.color.darkgrey));

        _tutorialTipText.setVisibility(View.VISIBLE);
        _tutorialTipText.setText(_resouces.getString(R.string.how_to_swipe_insert_reader_tip));

        // The animated circle is hidden in every step except reading.
        _animatedCircleView.setVisibility(View.GONE);

        _howToSwipeCircle.setBackgroundResource(R.drawable.how_to_swipe_circle_neutral);

        _activateButton.setVisibility(View.GONE);
    }

    public void renderSwipeCard() {

        _tutorialPromptText.setBackgroundResource(0);
        _tutorialPromptText.setText(_resouces.getString(R.string.card_notification_swipe_card_now));
        _tutorialPromptText.setTextColor(_resouces.getColor(R.color.darkgrey));

        _tutorialTipText.setVisibility(View.VISIBLE);
        _tutorialTipText.setText(_resouces.getString(R.string.how_to_swipe_swipe_tip));

        _animatedCircleView.setVisibility(View.GONE);

        _howToSwipeCircle.setBackgroundResource(R.drawable.how_to_swipe_circle_neutral);
        
        _activateButton.setVisibility(View.GONE);
    }

    public void renderReading() {

        _tutorialPromptText.setBackgroundResource(0);
        _tutorialPromptText.setText(_resouces.getString(R.string.reading_card));
        _tutorialPromptText.setTextColor(_resouces.getColor(R.color.darkgrey));

        // INVISIBLE rather than GONE keeps the tip's space in the layout while the reading
        // animation shows.
        _tutorialTipText.setVisibility(View.INVISIBLE);

        _animatedCircleView.setVisibility(View.VISIBLE);
        // animateArc starts the arc animation each time this step is rendered.
        _animatedCircleView.animateArc();

        _howToSwipeCircle.setBackgroundResource(R.drawable.how_to_swipe_circle_neutral);
        
        _activateButton.setVisibility(View.GONE);
    }

    public void renderSuccess() {

        // Success is shown by an icon drawn as the prompt's background, with empty text.
        _tutorialPromptText.setBackgroundResource(R.drawable.ic_check_practice);
        _tutorialPromptText.setText("");
        _tutorialPromptText.setTextColor(_resouces.getColor(R.color.green));

        _tutorialTipText.setVisibility(View.VISIBLE);
        _tutorialTipText.setText(_resouces.getString(R.string.how_to_swipe_success_tip));

        _animatedCircleView.setVisibility(View.GONE);

        _howToSwipeCircle.setBackgroundResource(R.drawable.how_to_swipe_circle_success);
        
        _activateButton.setVisibility(View.GONE);
    }

    public void renderSwipeAgain() {

        _tutorialPromptText.setBackgroundResource(0);
        _tutorialPromptText.setText(_resouces.getString(R.string.how_to_swipe_swipe_again));
        // The red prompt and the failure circle mark the last swipe as failed.
        _tutorialPromptText.setTextColor(_resouces.getColor(R.color.red));

        _tutorialTipText.setVisibility(View.VISIBLE);
        _tutorialTipText.setText(_resouces.getString(R.string.how_to_swipe_try_again_tip));

        _animatedCircleView.setVisibility(View.GONE);

        _howToSwipeCircle.setBackgroundResource(R.drawable.how_to_swipe_circle_failure);
        
        _activateButton.setVisibility(View.GONE);
    }
    
    @Override
    public void renderActivateAudioReader() {
        
        _tutorialPromptText.setBackgroundResource(R.drawable.ic_audio_reader);
        _tutorialPromptText.setText("");
        
        _tutorialTipText.setText(_resouces.getString(R.string.activate_reader_to_practice_swiping));
        _tutorialTipText.setVisibility(View.VISIBLE);
        
        _animatedCircleView.setVisibility(View.GONE);
        
        _howToSwipeCircle.setBackgroundResource(R.drawable.how_to_swipe_circle_neutral);
        
        // This is the only step where the activate button is shown; every other render method
        // hides it.
        _activateButton.setVisibility(View.VISIBLE);
    }
}
