package com.paypal.here.activities.cardreader.connection;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import com.paypal.here.R;

/**
 * The purpose of this class is to have an Android activity that can receive the callback
 * referenced by our intent for turning bluetooth on. We launch the bluetooth settings and expect
 * to get the result back. This class will forward the user to the CardReaderListController
 * if bluetooth is enabled.
 */
public class BluetoothTurnOnActivity extends Activity {

    // This flag will be a simple number that proves that the BluetoothSettings screen
    // is the one who sent the callback for onActivityResult.
    protected static final int TURN_BLUETOOTH_ON_FLAG = 1038;

    /** The adapter for checking bluetooth status. */
    private BluetoothAdapter _bluetoothAdapter;

    // The button that launches the bluetooth settings page.
    private Button _bluetoothSettingsButton;

    /**
     * Reacts only to results for TURN_BLUETOOTH_ON_FLAG. The result code is not checked; whether
     * Bluetooth is now on is read from the adapter instead. If it is still off, the user stays on
     * this screen.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (requestCode == TURN_BLUETOOTH_ON_FLAG) {
            _bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // Check if the Bluetooth is enabled when we get back.
            if (_bluetoothAdapter.isEnabled()) {
                // Finish this screen, and launch the list screen.
                startActivity(
                        new Intent(this, CardReaderListController.class));
                // Finishing means Back from the list screen does not return to this prompt.
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // The layout must be set before findViewById, or the button lookup finds nothing.
        setContentView(R.layout.turn_bluetooth_on);

        _bluetoothSettingsButton = (Button) findViewById(R.id.bluetooth_settings_button);

        // Click it and launch into bluetooth settings.
        _bluetoothSettingsButton.setOnClickListener(new BluetoothSettingsListener());

        super.onCreate(savedInstanceState);
    }

    /**
     * Logic for launching the intent when the user clicks on "Turn it on" here.
     */
    public class BluetoothSettingsListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Start the intent with a callback from the user clicking back / the user turning on bluetooth.
            Intent bluetoothSettings = new Intent();
            // Opens the system Bluetooth settings screen. On return, onActivityResult runs with
            // TURN_BLUETOOTH_ON_FLAG.
            bluetoothSettings.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
            // The result is delivered to onActivityResult above.
            BluetoothTurnOnActivity.this.startActivityForResult(bluetoothSettings, TURN_BLUETOOTH_ON_FLAG);
        }
    }
}
