package com.paypal.merchant.sdk.internal.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;

import com.paypal.merchant.sdk.internal.util.Logging;

public class SDKActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logging.d(logTag(), "onCreate IN");
        // When the session check fails, initComponents is skipped. Subclasses that continue after
        // super.onCreate cannot assume their components exist.
        if(isSessionValid()){
            initComponents();
        }else{
            Logging.e("PPHSDK", "LOW MEMORY IN SDK UI. Calling Application.onLowMemory()");
            // Only asks the application to release memory. Nothing here finishes the activity, and
            // onCreate returns normally.
            getApplication().onLowMemory();
        }
    }

    /**
     * Override this method to declare sdk requirements that activities may depend on,
     * for example access to TransactionManager.
     * <p/>If it returns false, onCreate calls Application.onLowMemory() instead of initComponents().
     *
     * @return true if the sdk requirements of this activity are met.
     */
    protected boolean isSessionValid() {
        // Default: no requirements, so initComponents always runs.
        return true;
    }

    /**
     * Override this method to declare and initialize sensitive components used on your activity. These things
     * depends on the status of the sdk.
     */
    public void initComponents() {

    }

    /**
     * Override this method to declare and initialize configurations related on layout of your
     * views, as tablet or smartphone.
     */
    public void initLayout() {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Logging.d(logTag(), "onConfigurationChanged IN");
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Tag for logging, the simple name of the concrete activity class.
     *
     * @return the log tag
     */
    private String logTag() {
        return this.getClass().getSimpleName();
    }

}
