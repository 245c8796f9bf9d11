package com.paypal.here.activities.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.paypal.here.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The login screen's own check: a login with an empty field is refused before anything is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginControllerTest {

    @Test
    public void anEmptyFieldIsMarkedAndNothingIsSent() {
        LoginController login = Robolectric.buildActivity(LoginController.class).setup().get();
        EditText email = (EditText) login.findViewById(R.id.login_email);
        EditText password = (EditText) login.findViewById(R.id.login_password);

        email.setText("merchant@example.com");
        login.findViewById(R.id.login).performClick();
        ShadowLooper.idleMainLooper();

        assertNull(email.getError());
        assertNotNull(password.getError());
        assertEquals(View.GONE, login.findViewById(R.id.login_progress).getVisibility());
        assertTrue(login.findViewById(R.id.login).isEnabled());
    }
}
