/*
 * Builds the classic support-and-help menu and tracks which row is selected. initLayout decides
 * the pane mode from whether the layout contains cs_container. Only in multipane mode do the
 * on*Selected methods mark a row, and they clear the previously stored row first. When the model's
 * categories property changes, modelChanged inflates one tagged row per category into the FAQ stub
 * and wires its click to HELP_CATEGORY_PRESSED. It then sends FAQ_LOADED to the presenter.
 */
package com.paypal.here.activities.supportandhelpclassic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.paypal.android.base.commons.patterns.mvc.annotations.ViewWithId;
import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.commons.patterns.mvc.view.BindingView;
import com.paypal.here.R;
import com.paypal.here.domain.merchant.IMerchant;
import com.paypal.here.handlers.dialog.CustomerServiceDialog;
import com.paypal.here.services.reporting.Links;
import com.paypal.here.services.reporting.TrackingServiceDispatcher;

public class SupportAndHelpClassicView extends
		BindingView<SupportAndHelpClassicModel> implements
		SupportAndHelpClassic.View {

	enum Mode {
		Multipane, Singlepane
	}

	@ViewWithId(R.id.practice_swiping_container)
	private FrameLayout _practiceSwipingContainer;

	@ViewWithId(R.id.card_reader_container)
	private FrameLayout _cardReaderContainer;

	@ViewWithId(R.id.troubleshoting_tips_container)
	private FrameLayout _practiceSwipingTipsContainer;

	@ViewWithId(R.id.legal_agreements_container)
	private FrameLayout _legalAgreementsContainer;

	@ViewWithId(R.id.faq_stub)
	private LinearLayout _faqStub;
	
	@ViewWithId(R.id.order_card_reader)
	private TextView _orderCardReader;

	/**
	 * Set in initLayout and null before then, so isSelectableMode reports false until layout has
	 * run.
	 */
	private Mode _mode;

	@ViewWithId(R.id.troubleshoting_tips_container_divider)
	private View _troubleshootingDivider;

	@ViewWithId(R.id.practice_swiping_container_divider)
	private View _practiceSwipingDivider;
	
	@ViewWithId(R.id.card_reader_container_divider)
	private View _cardReaderDivider;

	/**
	 * The row last marked selected, kept so the next selection can clear it; null until the first
	 * selection.
	 */
	private View _currentlySelectedView;

	public SupportAndHelpClassicView() {
		super(R.layout.customer_service_classic);
	}

	@Override
	protected void initLayout() {
		super.initLayout();

		if (_layoutDelegate.findViewById(R.id.cs_container) == null) {
			_mode = Mode.Singlepane;
		} else {
			_mode = Mode.Multipane;
		}
	}

	public boolean isSelectableMode() {
		return _mode == Mode.Multipane;
	}

	private void deselectPreviousView() {
		if (_currentlySelectedView != null) {
			_currentlySelectedView.setSelected(false);
		}
	}

	@Override
	public void launchContactCustomerSupport(IMerchant merchant,
			TrackingServiceDispatcher trackingDispatcher) {
		CustomerServiceDialog customerServiceDialog = new CustomerServiceDialog(
				getContext(), merchant, trackingDispatcher);
		customerServiceDialog.setCallReportingLink(Links.CallCustomerService);
		customerServiceDialog
				.setEmailReportingLink(Links.EmailCustomerService);
		customerServiceDialog.show();
	}

	@Override
	public void hideOrderCardReader() {
		_orderCardReader.setVisibility(View.GONE);
	}

	@Override
	public void setDefaultSelection() {
		if(isSelectableMode()) {
				// Prefers the first FAQ row; if the stub is missing or has no rows yet, legal
				// agreements is highlighted instead.
				if(_faqStub != null && _faqStub.getChildAt(0) != null) {
					onFAQSelected(0);
				} else {
					onLegalAgreementsSelected();
			}
		}
	}

	@Override
	public void hidePracticeSwiping() {
		_practiceSwipingContainer.setVisibility(View.GONE);
		_practiceSwipingTipsContainer.setVisibility(View.GONE);
		// The card reader container and all three dividers are hidden together with the swiping
		// rows, so no stray separators remain.
		_cardReaderContainer.setVisibility(View.GONE);

		_practiceSwipingDivider.setVisibility(View.GONE);
		_troubleshootingDivider.setVisibility(View.GONE);
		_cardReaderDivider.setVisibility(View.GONE);
	}

	@Override
	public void onPracticeSwipingSelected() {
		if (isSelectableMode()) {
			deselectPreviousView();
			_practiceSwipingContainer.setSelected(true);
			_currentlySelectedView = _practiceSwipingContainer;
		}
	}

	@Override
	public void onLegalAgreementsSelected() {
		if (isSelectableMode()) {
			deselectPreviousView();
			_legalAgreementsContainer.setSelected(true);
			_currentlySelectedView = _legalAgreementsContainer;
		}
	}

	@Override
	public void onPracticeSwipingTipsSelected() {
		if (isSelectableMode()) {
			deselectPreviousView();
			_practiceSwipingTipsContainer.setSelected(true);
			_currentlySelectedView = _practiceSwipingTipsContainer;
		}
	}

	@Override
	public void onFAQSelected(Integer index) {
		if (isSelectableMode()) {
			deselectPreviousView();
			// index comes from the row tag assigned in modelChanged, where row i is the i-th view
			// added to the stub.
			_faqStub.getChildAt((index.intValue())).setSelected(true);
			_currentlySelectedView = _faqStub.getChildAt((index.intValue()));
		}
	}

	@Override
	public void modelChanged(ModelChangeEvent event) {
		// Compares by reference against the model's categories property, so other property changes
		// are ignored.
		if (event.propertyKey == _model.categories) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			for (int i = 0; i < _model.categories.value().length; ++i) {
				View faqLayout = inflater.inflate(
						R.layout.customer_service_classic_faq_item, null);
				TextView tvItem = (TextView) faqLayout
						.findViewById(R.id.faq_title);
				FrameLayout container = (FrameLayout) faqLayout
						.findViewById(R.id.faq_title_container);
				// Both the title and its container carry the row index, e.g. the third category
				// gets 2, which the presenter uses to open that FAQ and highlight the row.
				tvItem.setTag(Integer.valueOf(i));
				container.setTag(Integer.valueOf(i));

				tvItem.setText(_model.categories.value()[i]);

				faqLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Passes the clicked view's tag as the event value; the presenter ignores
						// the press when it is null.
						notifyViewListener(
								SupportAndHelpClassicView.this,
								SupportAndHelpClassic.View.ViewActions.HELP_CATEGORY_PRESSED, v.getTag());
					}
				});

				_faqStub.addView(faqLayout);
			}
			// Sent once, after the loop has added every row, not once per row.
			notifyViewListener(this, SupportAndHelpClassic.View.ViewActions.FAQ_LOADED);
		}
	}
}
