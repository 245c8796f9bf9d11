/*
 * Web-view screen that inflates the web view layout into the content stub of a page template and
 * adds a back-and-title bar above it. initLayout sets up the action bar first, then inflates the
 * web view, and then continues with the parent class's layout setup.
 */
package com.paypal.here.activities.webviewpopup;

import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;

import com.paypal.android.base.commons.ui.components.ViewStub;
import com.paypal.here.R;
import com.paypal.here.activities.webview.GenericWebView;
import com.paypal.here.activities.webview.IWebViewModel;
import com.paypal.here.ui.views.actionbarViews.ActionBarFactory;
import com.paypal.here.ui.views.actionbarViews.PopupActionBar;

/**
 * Implementation for {@link WebViewPopUp.View}
 */
public class WebViewPopUpView extends GenericWebView implements WebViewPopUp.View {
    private ActionBarActivity _parentActivity;

    public WebViewPopUpView(ActionBarActivity parentActivity) {
        super(R.layout.layout_destination_page_template);

        _parentActivity = parentActivity;
    }

    @Override
    protected void initLayout() {
        setupActionBar();

        ViewStub stub = findViewById(R.id.content_stub, ViewStub.class);
        stub.inflate(_inflater, R.layout.web_view);
        super.initLayout();
    }

    private void setupActionBar() {
        ActionBar parentActionBar = _parentActivity.getSupportActionBar();

        // If the hosting activity has no support action bar, a PopupActionBar built on the layout
        // delegate is used in its place.
        if (parentActionBar == null) {
            parentActionBar = new PopupActionBar(_layoutDelegate);
        }

        // The bar's title is the model's title value at the moment this runs, read through casts
        // on the model and on the value.
        ActionBarFactory.createBackTitle(_parentActivity, (String) ((IWebViewModel) _model).getTitle().getValue(), parentActionBar);
    }
}
