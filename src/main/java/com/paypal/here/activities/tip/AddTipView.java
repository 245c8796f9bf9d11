/*
 * Runs the tip-selection screen. initLayout inflates the given content layout into the template's
 * stub and looks up the tip fields. It fills the three preset tips from the model, shows the
 * totals, and preselects "no tip" by clicking it. Every tap on a tip field goes through
 * TipTapListener, which highlights the field and passes an event to the view listener; the other
 * side answers through showAppliedTip and setOtherTipText. modelChanged keeps the total-due field
 * in step with totalAmount. The progress and remove-card dialogs both close through the static
 * PPHDialog.dismiss.
 */
package com.paypal.here.activities.tip;

import android.content.Context;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.commons.patterns.mvc.view.BindingView;
import com.paypal.android.base.commons.ui.components.ViewStub;
import com.paypal.android.base.commons.ui.components.dialog.DialogAction;
import com.paypal.android.base.util.BigDecimalUtils;
import com.paypal.here.R;
import com.paypal.here.handlers.dialog.PPHDialog;
import com.paypal.here.handlers.dialog.PPHProgressDialog;
import com.paypal.here.ui.views.AutoResizeEditText;
import com.paypal.here.ui.views.actionbarViews.ActionBarFactory;
import com.paypal.merchant.sdk.domain.shopping.Tip;

import java.math.BigDecimal;
import java.util.List;

public class AddTipView extends BindingView<AddTipModel> implements AddTip.View {

    /**
     * Divisor that turns a percentage tip into a fraction of the subtotal, e.g. 15 becomes 0.15.
     */
    private static final int MONEY_ONEHUNDRED = 100;
    /**
     * The preset fields are filled only when the model holds exactly this many tips.
     */
    private static final int MAX_TIPS = 3;

    /**
     * Layout inflated into the template's content_stub in initLayout.
     */
    private final int _resID;

    private ActionBar _actionBar;

    private Button _nextButton;

    private TextView _amountDescription;

    private AutoResizeEditText _tip1;
    private AutoResizeEditText _tip2;
    private AutoResizeEditText _tip3;
    private AutoResizeEditText _noTip;
    private AutoResizeEditText _otherTip;
    private AutoResizeEditText _totalDue;

    /**
     * screen_template is the outer layout; resourceId is only inflated later, so no child view can
     * be found before initLayout runs.
     */
    public AddTipView(int resourceId, ActionBar actionBar) {

        super(R.layout.screen_template);
        _resID = resourceId;
        _actionBar = actionBar;

    }

    @Override
    public void initLayout() {

        ViewStub contentStub = (ViewStub)findViewById(R.id.content_stub, ViewStub.class);
        // Must run before the lookups below, because the tip fields live in the inflated content
        // and not in the template.
        contentStub.inflate(_inflater, _resID);

        _totalDue = (AutoResizeEditText) findViewById(R.id.total_due, AutoResizeEditText.class);
        _noTip = (AutoResizeEditText) findViewById(R.id.no_tip, AutoResizeEditText.class);
        _tip1 = (AutoResizeEditText) findViewById(R.id.tip1, AutoResizeEditText.class);
        _tip2 = (AutoResizeEditText) findViewById(R.id.tip2, AutoResizeEditText.class);
        _tip3 = (AutoResizeEditText) findViewById(R.id.tip3, AutoResizeEditText.class);
        _otherTip = (AutoResizeEditText) findViewById(R.id.other, AutoResizeEditText.class);
        _amountDescription = findViewById(R.id.amount_description, TextView.class);
        _nextButton = findViewById(R.id.next_button, Button.class);

        // Each field gets its own listener instance, but they all share one switch on the tapped
        // view's id.
        _noTip.setOnClickListener(new TipTapListener());
        _tip1.setOnClickListener(new TipTapListener());
        _tip2.setOnClickListener(new TipTapListener());
        _tip3.setOnClickListener(new TipTapListener());
        _otherTip.setOnClickListener(new TipTapListener());

        // The presets are filled before the preselecting click below, so the screen opens with its
        // labels already set.
        setTipAmounts();

        setContinueButtonText();

        _totalDue.setText(_model.currencySymbol.value() + BigDecimalUtils.formatAsString(_model.totalAmount.value()));
        // The description starts as the plain total; showAppliedTip later replaces it with a
        // subtotal-plus-tip line.
        _amountDescription.setText(_model.currencySymbol.value() + BigDecimalUtils.formatAsString(_model.totalAmount.value()));

        ActionBarFactory.createBackTitle(getContext(),
                                         getContext().getString(R.string.tip_actionbar_header),
                                         _actionBar);

        // The click runs TipTapListener's no_tip case, so the highlight, the pressed background,
        // the NO_TIP event and the reset of the other-tip label all happen at start-up; the
        // listeners above must be attached first.
        _noTip.performClick();

        _nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyViewListener(AddTipView.this, Events.CONTINUE);
            }
        });
    }

    @Override
    public void modelChanged(ModelChangeEvent event) {
        // Only totalAmount changes are redrawn here; the amount description is updated only by
        // showAppliedTip.
        if (event.propertyKey == _model.totalAmount) {
            _totalDue.setText(_model.currencySymbol.value() + BigDecimalUtils.formatAsString(_model.totalAmount.value()));
        }
    }

    public void setContinueButtonText(){
        _nextButton.setText(getContext().getString(R.string.tip_confirm_button));
    }

    @Override
    public void showAppliedTip(Tip tip) {

        String tipAmount;

        // An AMOUNT tip is shown as it is; any other type is taken as a percentage of the
        // subtotal, e.g. 15 on a 40.00 subtotal gives 0.15 × 40.00 = 6.0000 before formatting.
        if (tip.getType().equals(Tip.Type.AMOUNT)) {
            tipAmount = BigDecimalUtils.formatAsString(tip.getValue());
        } else {
            tipAmount = BigDecimalUtils.formatAsString(tip.getValue().divide(BigDecimal.valueOf(MONEY_ONEHUNDRED)).multiply(_model.subTotalAmount.value()));
        }

        BigDecimal subTotalAmount = _model.subTotalAmount.value();
        String formattedSubTotalAmount = _model.currencySymbol.value() + BigDecimalUtils.formatAsString(subTotalAmount);
        String formattedTipAmount = _model.currencySymbol.value() + tipAmount;

        // The string resource receives the subtotal first and the tip second, each with the
        // currency symbol in front.
        String formattedTipDescription = String.format(getContext().getString(R.string.tip_subtext_total), formattedSubTotalAmount, formattedTipAmount);
        _amountDescription.setText(formattedTipDescription);
    }

    @Override
    public void showProgressBar(){
        Context context = getContext();
        String progressDialogText = context.getResources().getString(R.string.Loading);
        PPHDialog.ProgressDialogBuilder progressDialogBuilder = new PPHDialog.ProgressDialogBuilder(context);
        progressDialogBuilder.setOnTimeoutListener(new PPHProgressDialog.OnTimeoutListener() {
            @Override
            public void onTimeout() {

            }
        });
        progressDialogBuilder.setMessage(progressDialogText);
        progressDialogBuilder.show();
    }

    @Override
    public DialogAction showRemoveCardMessage() {

        // dismiss runs DialogAction's own dismiss and then closes the shared PPHDialog; the OK
        // button and any caller holding the returned action both go through it.
        final DialogAction dialogAction = new DialogAction() {
            @Override
            public void dismiss() {
                super.dismiss();
                PPHDialog.dismiss();
            }
        };

        Context context = getContext();
        String alertDialogText = context.getResources().getString(R.string.tip_on_back_please_remove_card);
        PPHDialog.AlertDialogBuilder alertDialogBuilder = new PPHDialog.AlertDialogBuilder(context);
        alertDialogBuilder.setPositiveButton(R.string.OK, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogAction.dismiss();
            }
        });
        alertDialogBuilder.setMessage(alertDialogText);
        alertDialogBuilder.show();
        return dialogAction;

    }

    @Override
    public void hideProgressBar(){
        PPHDialog.dismiss();
    }

    private void setTipAmounts() {

        List<Tip> tips = _model.tipValues.value();
        // With any other count, the preset fields keep their layout text and visibility.
        if (tips.size() == MAX_TIPS) {

            _tip1.setText(formatTipString(tips.get(0)));
            _tip2.setText(formatTipString(tips.get(1)));
            _tip3.setText(formatTipString(tips.get(2)));

            // These are the same views as _tip1 to _tip3, looked up again as TextView so they can
            // be made visible.
            findViewById(R.id.tip1, TextView.class).setVisibility(View.VISIBLE);
            findViewById(R.id.tip2, TextView.class).setVisibility(View.VISIBLE);
            findViewById(R.id.tip3, TextView.class).setVisibility(View.VISIBLE);

        }


    }

    /**
     * Builds the label for a preset or other tip. An amount tip becomes symbol plus value. For a
     * percent tip, the money it comes to only decides between the rounded percentage and "0". For
     * example, 15 on a 40.00 subtotal gives 6 > 0, so the label is "15" plus the percent sign. The
     * same tip on a zero subtotal gives "0" plus the percent sign.
     */
    private String formatTipString(Tip tip) {

        StringBuilder builder = new StringBuilder();
        String currencySymbol = _model.currencySymbol.value();

        if (tip.getType().equals(Tip.Type.AMOUNT)) {
            builder.append(currencySymbol);
            builder.append(BigDecimalUtils.formatAsString(tip.getValue()));
        } else {

            BigDecimal tipValue = tip.getValue().divide(BigDecimal.valueOf(MONEY_ONEHUNDRED))
                    .multiply(_model.subTotalAmount.value());

            // compareTo returns 1 here only when the computed tip is above zero.
            if (tipValue.compareTo(BigDecimal.ZERO) == 1) {
                // Rounds half-up to two places and drops trailing zeros, so 12.50 shows as "12.5"
                // and 15.00 as "15" once toPlainString expands the 1.5E+1 that stripping leaves.
                tipValue = tip.getValue()
                        .setScale(2, BigDecimal.ROUND_HALF_UP)
                        .stripTrailingZeros();

                // toPlainString avoids scientific notation
                builder.append(tipValue.toPlainString());
            } else {
                // a tip that comes to nothing is shown as zero
                builder.append("0");
            }

            builder.append(_parent.getResources().getString(R.string.percent_sign));
        }
        return builder.toString();
    }

    private void showAsSelected(TextView tipButton) {
        tipButton.setTextColor(_parent.getResources().getColor(R.color.darkblue));
        tipButton.setBackgroundColor(_parent.getResources().getColor(R.color.DEP_tip_hint_background));
    }

    private void showAsNotSelected(TextView tipButton) {
        tipButton.setTextColor(_parent.getResources().getColor(R.color.blue));
        tipButton.setBackgroundColor(_parent.getResources().getColor(R.color.transparent));
    }

    /**
     * Clears all five fields first, so only one highlight remains. The given view, or one of its
     * descendants, must carry the "tip_text" tag, or there is nothing for showAsSelected to
     * colour.
     */
    private void boldTextSelection(TextView textView) {

        showAsNotSelected(_noTip);
        showAsNotSelected(_tip1);
        showAsNotSelected(_tip2);
        showAsNotSelected(_tip3);
        showAsNotSelected(_otherTip);

        // highlight the tagged child text view
        TextView textviewChild = (TextView) textView.findViewWithTag("tip_text");
        showAsSelected(textviewChild);
    }


    /**
     * Maps each tapped field to its view event and keeps the highlight in step.
     */
    class TipTapListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            boolean onOtherTip = false;

            switch (v.getId()) {

                case R.id.no_tip:
                    boldTextSelection((TextView) v);
                    // Applied after the highlight, so this drawable replaces the background colour
                    // that showAsSelected set.
                    _noTip.setBackgroundResource(R.drawable.btn_tip_left_pressed);

                    notifyViewListener(AddTipView.this, Events.NO_TIP);
                    break;
                case R.id.tip1:
                    boldTextSelection((TextView) v);
                    notifyViewListener(AddTipView.this, Events.TIP1);
                    break;
                case R.id.tip2:
                    boldTextSelection((TextView) v);
                    notifyViewListener(AddTipView.this, Events.TIP2);
                    break;
                case R.id.tip3:
                    boldTextSelection((TextView) v);
                    notifyViewListener(AddTipView.this, Events.TIP3);
                    break;
                case R.id.other:
                    // A tap on the other field neither highlights it nor resets its label; that
                    // waits for setOtherTipText once a value is chosen.
                    onOtherTip = true;
                    notifyViewListener(AddTipView.this, Events.OTHER_TIP);
                    break;

            }

            // Any tap on a preset or on no tip restores the default other-tip label, dropping a
            // custom value shown earlier.
            if (!onOtherTip) {
                _otherTip.setText(_parent.getResources().getString(R.string.tip_other_button));
            }

        }
    }

    /**
     * Highlights the other field, gives it the right-pressed drawable and shows the chosen tip in
     * the same format as the presets.
     */
    @Override
    public void setOtherTipText(Tip tip) {
        boldTextSelection(_otherTip);
        _otherTip.setBackgroundResource(R.drawable.btn_tip_right_pressed);
        _otherTip.setText(formatTipString(tip));
    }
}
