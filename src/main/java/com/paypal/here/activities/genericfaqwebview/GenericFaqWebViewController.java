/*
 * Fragment that builds the FAQ model from its arguments, installs a web view client that keeps
 * in-app loading to the FAQ hosts, and hooks up the presenter and view once per fragment instance.
 * URLs outside those hosts are handed to an external viewer through ACTION_VIEW intents. The
 * multi-pane subclass shows a fixed support title instead of the page title.
 */
package com.paypal.here.activities.genericfaqwebview;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.paypal.android.base.Logging;
import com.paypal.android.base.commons.patterns.mvc.MVPFactory;
import com.paypal.here.MyApp;
import com.paypal.here.R;
import com.paypal.here.activities.AbstractSettingsBaseFragment;
import com.paypal.here.services.DomainServices;

/**
 * Fragment showing an FAQ page in a web view
 */
public class GenericFaqWebViewController extends AbstractSettingsBaseFragment implements GenericFaqWebView.Controller{

	private GenericFaqWebViewView _view;
    private GenericFaqWebViewModel _model;
    private GenericFaqWebView.Presenter _presenter;
    /**
     * Static, so every instance of this fragment and of its subclass shares one title, and the
     * last one set wins.
     */
    private static String _pageTitle;
    
        
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Bundle bundle = getArguments();
        
    	// The MVP objects are built only on the first call; later calls return the existing view
    	// without rebuilding the model.
    	if(_view == null) {
            _model = new GenericFaqWebViewModel();

	        //Put in the web view client
	        _model.webViewClient.set(new ProtectedWebView());
	        // The client is stored in the model before the view is created, so the view can
	        // install it before it loads this url.
	        _model.url.set(bundle.getString("url"));
            _model.showContactCustomerService.set(bundle.getBoolean("showCustomerService", false));

            // The title changes only when a title argument was passed; otherwise the previous
            // static value stays.
            if(bundle.containsKey("title")) {
	        	_pageTitle = bundle.getString("title");
	        	setActionBar();
	        }

	        // Get the app services and view
            DomainServices services = MyApp.getDomainServices();
            _view = new GenericFaqWebViewView(getActivity());
            _presenter = new GenericFaqWebViewPresenter(_model, _view, this, services.merchantService.getActiveUser(), services.trackingDispatcher);

            // Attach the activity
            MVPFactory.hookupMVP(getActivity(), _model, _presenter, _view);
        }

        setHasOptionsMenu(false);

        return _view.getView();
    }

    /**
     * Keeps only the FAQ hosts inside the web view and hands any other URL to an external viewer
     */
    class ProtectedWebView extends WebViewClient {
        private boolean isFaqUrl(String url) {
            if(url == null) {
                return false;
            }
            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            if(host == null) {
                return false;
            }
            // These two fixed IP hosts are accepted for any path.
            if(host.equals("10.0.3.2") || host.equals("10.0.2.2")) {
                return true;
            }
            String path = uri.getPath() == null ? "" : uri.getPath();
            // Hosts are compared ignoring case, but paths must start with the exact prefix; for
            // example host static-content.example with path /webstatic/mobile/html/faqs/a.html
            // passes, while the same host with /other fails.
            return (host.equalsIgnoreCase("static-content.example") && path.startsWith("/webstatic/mobile/html/faqs"))
                    || (host.equalsIgnoreCase("staging-host.example") && path.startsWith("/faqs"));
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // A page that starts loading outside the FAQ hosts is stopped and opened in an
            // external viewer instead.
            if(isFaqUrl(url)) {
                super.onPageStarted(view, url, favicon);
            } else {
                view.stopLoading();
                Logging.d("attack", "attack");
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(i);
            }
        }
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if(isFaqUrl(url)) {
                return super.shouldOverrideUrlLoading(view, url);
            } else {
                // URLs containing jscall are neither loaded nor opened externally.
                if(!url.contains("jscall")) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        Logging.d("GenericFaqWebViewController", "No activity to handle url");
                    }
                }
                // Returning true tells the web view not to load the url itself.
                return true;
            }
        }
    }

	public void initComponents() {
		
	}
	
	@Override
	public void setActionBar() {
		setupActionBarWithTitle(_pageTitle);
	}
	
	public static class GenericFaqMultiPaneWebViewController extends GenericFaqWebViewController {
		@Override
	    public void setActionBar(){
	    	// Ignores the passed title and always shows the support string.
	    	setupActionBarWithTitle(getString(R.string.support));
	    }
		
	}
}
