/*
 * Hosts the legal agreements screen as a settings fragment. It builds the model, view and
 * presenter, wires them together and returns the view's layout. When the presenter relays a click,
 * goToLegalAgreementWebView opens the URL that the view stored in the model. On KitKat and later
 * it opens the URL with ACTION_VIEW, and on older releases it uses the in-app
 * WebViewPopUpController. The nested multi-pane variant changes only the action bar title.
 */
package com.paypal.here.activities.legalagreements;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.paypal.android.base.commons.patterns.mvc.MVPFactory;
import com.paypal.here.MyApp;
import com.paypal.here.R;
import com.paypal.here.activities.AbstractSettingsBaseFragment;
import com.paypal.here.activities.webviewpopup.WebViewPopUp;
import com.paypal.here.activities.webviewpopup.WebViewPopUpController;
import com.paypal.merchantcore.services.reporting.ReportingMetadata;

@ReportingMetadata(LegalAgreementsReportingDescriptor.class)
public class LegalAgreementsController extends AbstractSettingsBaseFragment implements LegalAgreements.Controller {

	private LegalAgreementsModel _model;
	private LegalAgreementsView _view;
	private LegalAgreements.Presenter _presenter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setActionBar();

		// The MVP trio is built once per fragment instance, so a later onCreateView reuses the
		// same model and view and keeps any agreements already loaded.
		if(_view == null){
			_model = new LegalAgreementsModel();
			_view = new LegalAgreementsView();
			_presenter = new LegalAgreementsPresenter(_model, _view, this, MyApp.getDomainServices().merchantService, (getActivity().getAssets()));
			MVPFactory.hookupMVP(getActivity(), _model, _presenter, _view);
		}

		setHasOptionsMenu(false);

		return _view.getView();
	}

	@Override
	public void goToLegalAgreementWebView(){
		// Both branches read legalAgreementURL, which the view's click listener sets before the
		// event reaches this method.
		if(isChromiumWebview()){
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(_model.legalAgreementURL.value())));
		}
		else{
			Intent intent = new Intent(getActivity(), WebViewPopUpController.class);
			intent.putExtra(WebViewPopUp.Extra.URL.toString(), _model.legalAgreementURL.value());
			intent.putExtra(WebViewPopUp.Extra.TITLE.toString(), _model.legalAgreementTitle.value());
			startActivity(intent);
		}
	}

	private boolean isChromiumWebview(){
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}

	@Override
	public void setActionBar() {
		this.setupActionBarWithTitle(getString(R.string.LegalAgreements));
	}

	/** There are two versions of the legal agreements controller. One controller
	 * is tailored for multi-pane mode, for which we'll want to deviate
	 * slightly from normal behavior.
	 */
	@ReportingMetadata(LegalAgreementsReportingDescriptor.class)
	public static class MultiPaneLegalAgreementsController extends LegalAgreementsController {

		@Override
		public void setActionBar() {
			this.setupActionBarWithTitle(getString(R.string.support));
		}

	}
}
