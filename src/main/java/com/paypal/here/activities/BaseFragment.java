/*
 * Base fragment that remembers its host when the host is an ActionBarActivity, and reports each
 * resume to the app status service, which it fetches lazily from the application services.
 */
package com.paypal.here.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.paypal.android.base.commons.app.AppStatusService;
import com.paypal.here.MyApp;

/**
 * Base class for all fragments of this App. <p/>
 *
 */
public class BaseFragment extends Fragment {

    public ActionBarActivity _actionBarActivity;
    private AppStatusService _appStatusService;

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);

        // When the host is not an ActionBarActivity the field keeps its previous value, which is
        // null for a fresh fragment.
        if(activity instanceof ActionBarActivity)
            _actionBarActivity = (ActionBarActivity) activity;
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState){

        ensureStatusServiceExists();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public void ensureStatusServiceExists(){
        if(_appStatusService == null){
            _appStatusService = MyApp.getApplicationServices().appStatusService;
        }
    }

    @Override
    public void onResume()
    {
        // Notify appStatusService fragment was resumed
        super.onResume();
        // The service is checked again here as well as in onCreateView, so it is present before
        // the dispatch even if no view was created.
        ensureStatusServiceExists();
        _appStatusService.dispatchFragmentResumed(this);
    }

}
