/*
 * Displays a text log handed over by another screen and offers to email it. onCreate copies the
 * LOG_CONTENT extra into the text view and keeps it in a field. The options menu, built
 * afterwards, adds a send-to-email item only when that field is non-empty, and the item passes the
 * log to the shared email helper with an empty recipient list.
 */
package com.paypal.here.activities.onboarding.mweb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.paypal.here.R;
import com.paypal.here.util.SystemUtils;

public class OnboardingLog extends Activity {

    public enum Extra {
        LOG_CONTENT,
    }

    private String _log;

    @Override
    protected void onCreate( final Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView(R.layout.onboarding_log);
        Intent starter = getIntent();
        // Without the extra, _log stays null and the view keeps its layout text. The menu check
        // then treats the log as empty and skips the email item.
        if ( starter.hasExtra( Extra.LOG_CONTENT.toString() )){
            this._log = starter.getStringExtra( Extra.LOG_CONTENT.toString() );
            TextView logContents = (TextView) findViewById( R.id.logContent );
            logContents.setText( _log );
        }
    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu ) {
        // on empty body, no email anyways
        if ( !TextUtils.isEmpty( _log )) {
            handleSendToEmail( menu );
        }
        return super.onCreateOptionsMenu( menu );
    }

    private void handleSendToEmail( Menu menu ) {
        MenuItem item = menu.add( 0, 0, 0, "Send to email" );
        item.setOnMenuItemClickListener( new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick( final MenuItem menuItem ) {
                String[] recipients = new String[] { };
                SystemUtils.sendEmail("Onboarding report", _log , recipients, OnboardingLog.this);
                // Returning false leaves the click unconsumed, so normal menu processing continues
                // after the email is sent.
                return false;
            }
        });
    }
}
