package com.paypal.here.services;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.paypal.android.base.Logging;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Service for interaction with the device's Bluetooth adapter. Contains methods
 * for device discovery and registration of discovery listeners.
 * http://developer.android.com/guide/topics/connectivity/index.html for BT
 * information.
 *
 */
public class BluetoothService {

    private Context _context;

    /**
     * Android's Bluetooth API
     */
    private final BluetoothAdapter _bluetoothAdapter;

    //Bluetooth Listener Mechanism
    private List<IBluetoothDiscoveryListener> _bluetoothDiscoveryListeners;

    private BroadcastReceiver _discoveryReceiver;

    public BluetoothService(final Context context) {
        this._context = context;
        // Null on devices without Bluetooth. Every method here dereferences it, which is why the
        // factory then picks EmulatorBluetoothService.
        this._bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Listeners are called in registration order; registration ignores null and duplicates.
        this._bluetoothDiscoveryListeners = new ArrayList<IBluetoothDiscoveryListener>();
        this._discoveryReceiver = new DiscoveryReceiver();
    }

    /**
     * Check to see if bluetooth is currently enabled
     */
    public boolean isEnabled() {

        return this._bluetoothAdapter.isEnabled();
    }

    /**
     * @return A list of Paired Devices
     */
    public List<BluetoothDevice> getPairedDevices() {

        // Copied into a new list, so callers can change the result without touching the adapter's
        // bonded set.
        return new ArrayList<BluetoothDevice>(this._bluetoothAdapter.getBondedDevices());
    }

    /**
     * Register for {@link BluetoothService} events.
     *
     * @param listener
     */
    public void registerBluetoothListener(final IBluetoothDiscoveryListener listener) {
        // contains uses equals, so a listener registered twice is still notified only once.
        if (listener != null && !this._bluetoothDiscoveryListeners.contains(listener)) {
            this._bluetoothDiscoveryListeners.add(listener);
        }
    }

    /**
     * Remove a previously registered listener for the {@link BluetoothService}
     * service layer.
     *
     * @param listener
     */
    public void removeBluetoothListener(final IBluetoothDiscoveryListener listener) {
        if (listener != null) {
            this._bluetoothDiscoveryListeners.remove(listener);
        }
    }

    /**
     * Discover nearby bluetooth devices. You should only call this method if
     * {@link #isEnabled()} returns true
     */
    public void discoverDevices() {
        // Any running discovery is cancelled first so that startDiscovery begins a fresh scan.
        if (this._bluetoothAdapter.isDiscovering()) {
            this._bluetoothAdapter.cancelDiscovery();
        }

        // Register the BroadcastReceiver for ACTION_FOUND
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        this._context.registerReceiver(this._discoveryReceiver, filter);

        // Register for broadcasts when discovery has finished
        filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        // The same receiver is registered a second time with a second filter. The single
        // unregisterReceiver call on finish removes both registrations.
        this._context.registerReceiver(this._discoveryReceiver, filter);

        // Request discover from BluetoothAdapter
        this._bluetoothAdapter.startDiscovery();
    }

    public void cancelDiscovery() {
        if (this._bluetoothAdapter.isDiscovering()) {
            this._bluetoothAdapter.cancelDiscovery();
        }
    }

    /**
     * The BroadcastReceiver that listens for discovered devices
     */
    class DiscoveryReceiver extends BroadcastReceiver {

        /**
         * Only BluetoothService creates the receiver, and that one instance is reused for every
         * discovery.
         */
        private DiscoveryReceiver() {
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();

            if (BluetoothDevice.ACTION_FOUND.equals(action)) {

                BluetoothDevice discoveredBTDevice = intent
                        .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // exclude devices already paired
                if (discoveredBTDevice.getBondState() != BluetoothDevice.BOND_BONDED) {
                    // Only unbonded devices reach listeners, because getPairedDevices already
                    // reports bonded ones.
                    Iterator<IBluetoothDiscoveryListener> listenerItr = new ArrayList<IBluetoothDiscoveryListener>(
                            BluetoothService.this._bluetoothDiscoveryListeners).iterator();
                    while (listenerItr.hasNext()) {
                        IBluetoothDiscoveryListener listener = listenerItr.next();
                        // Each listener runs in its own try block, so one failing listener does
                        // not stop the rest from being notified.
                        try {
                            listener.deviceDiscovered(discoveredBTDevice);
                        } catch (Exception e) {
                            Logging.d("BluetoothService", "Exception listener.deviceDiscovered " + e.getMessage());
                        }
                    }
                }

            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED
                    .equals(action) && !BluetoothService.this._bluetoothAdapter.isDiscovering()) {
                // Fire discovery finished listener callback
                Iterator<IBluetoothDiscoveryListener> listenerItr = new ArrayList<IBluetoothDiscoveryListener>(
                        BluetoothService.this._bluetoothDiscoveryListeners).iterator();
                // After all listeners hear that discovery finished, the receiver is unregistered.
                // No found events reach them until discoverDevices registers it again.
                while (listenerItr.hasNext()) {
                    IBluetoothDiscoveryListener listener = listenerItr.next();
                    try {
                        listener.discoveryFinished();
                    } catch (Exception e) {
                        Logging.d("BluetoothService", "Exception listener.discoveryFinished " + e.getMessage());
                    }
                }
                // Unregister receiver once discovery has finished
                BluetoothService.this._context.unregisterReceiver(BluetoothService.this._discoveryReceiver);
            }
        }
    }

}
