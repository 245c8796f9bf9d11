package com.paypal.merchant.sdk.internal.simulator;

import android.util.Log;

import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport.Bond;
import com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport.ResponsePacket;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.CountDownLatch;

/**
 * Singleton client for the EMV simulator. Each event or command is sent as one HTTP request, and
 * the reply packets are handed to the Bond listener.
 */
public class SimulatorNetworkService {

    private static final String EMV_SIMULATOR_BASE_URL = "https://emv-simulator.example/simulator";

    // '%s' is replaced with the current card number; the PIN entered event always uses Visa-Testcase-3
    private static final String EMV_SIMULATOR_URL_FOR_CARD_INSERT_EVENT = EMV_SIMULATOR_BASE_URL + "/CardInserted";
    private static final String EMV_SIMULATOR_URL_FOR_PIN_ENTERED_EVENT = EMV_SIMULATOR_BASE_URL + "/PinEntered?CardNumber=Visa-Testcase-3";
    private static final String EMV_SIMULATOR_URL_FOR_APPLICATION_SELECTION_EVENT = EMV_SIMULATOR_BASE_URL + "/SelectApplication?CardNumber="+"%s";
    private static final String EMV_SIMULATOR_URL_FOR_FALLBACK_SWIPE_EVENT = EMV_SIMULATOR_BASE_URL + "/FallbackSwipe?CardNumber="+"%s";
    private static final String EMV_SIMULATOR_URL_FOR_CARD_REMOVED_EVENT = EMV_SIMULATOR_BASE_URL + "/CardRemoved";
    private static final String EMV_SIMULATOR_URL_FOR_EMV_COMMAND = EMV_SIMULATOR_BASE_URL + "?CardNumber="+"%s";

    private Bond mListener = null;
    private String mCardNumber = null;

    private static SimulatorNetworkService mInstance = null;
    private static final String LOG_TAG = SimulatorNetworkService.class.getSimpleName();

    /**
     * The bond is used only on the first call. Later calls return the existing instance and ignore
     * their argument.
     */
    public static SimulatorNetworkService getInstance(Bond bond) {
        if (mInstance == null) {
            mInstance = new SimulatorNetworkService(bond);
        }

        return mInstance;
    }

    private SimulatorNetworkService(Bond listener) {
        mListener = listener;
    }

    public synchronized void connect() {
        // Nothing to connect in simulator case.
    }

    // Sends a Card Inserted event to the simulator
    public void sendCardInsertedEvent(String cardNumber) {
        // Stored before sending because the worker thread reads mCardNumber when it builds the
        // URL. This URL has no '%s', so the number is only kept for later events.
        mCardNumber = cardNumber;
        sendCommandAndWaitForResponse(EMV_SIMULATOR_URL_FOR_CARD_INSERT_EVENT, new byte[0], false);
    }

    // Sends a Card Removed event to the simulator
    public void sendCardRemovedEvent() {
        // Sent synchronously so that the worker has read mCardNumber and delivered the reply
        // before the number is cleared below.
        sendCommandAndWaitForResponse(EMV_SIMULATOR_URL_FOR_CARD_REMOVED_EVENT, new byte[0], true);
        mCardNumber = null;
    }

    // Sends PIN entered event to the simulator
    public void sendPinEnteredEvent() {
        sendCommandAndWaitForResponse(EMV_SIMULATOR_URL_FOR_PIN_ENTERED_EVENT, new byte[0], false);
    }

    // Sends Application Selection event to the simulator
    public void sendApplicationSelectionEvent() {
        sendCommandAndWaitForResponse(EMV_SIMULATOR_URL_FOR_APPLICATION_SELECTION_EVENT, new byte[0], false);
    }

    // Sends Fallback Swipe event to the simulator
    public void sendFallbackSwipeEvent() {
        sendCommandAndWaitForResponse(EMV_SIMULATOR_URL_FOR_FALLBACK_SWIPE_EVENT, new byte[0], false);
    }

    // Post a msg to the server at 'path' with the new command 'msg'
    public void sendCommandAndWaitForResponse(final String path, final byte[] msg, boolean synchronous) {
        // Counted down once all reply packets have reached the listener, or after a failed
        // request.
        final CountDownLatch latch = new CountDownLatch(1);

        // A new thread per call. When not synchronous, this method returns at once and replies
        // arrive on that thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = null;
                // A null path means a raw EMV command sent to the base URL for the current card.
                if (path == null) {
                    url = EMV_SIMULATOR_URL_FOR_EMV_COMMAND;
                } else {
                    url = path;
                }

                // With no card number set, a '%s' placeholder stays in the URL as literal text.
                url = mCardNumber != null ? url.replace("%s", mCardNumber) : url;

                InputStream responseInputStream = SimulatorNetworkUtils.submitRequest(url, msg);

                if (responseInputStream != null) {
                    readAndConstructResponsePacket(responseInputStream);
                }

                // Signal that we're finished for now.
                latch.countDown();
            }
        }).start();

        if (synchronous) {
            // Caller wishes to block waiting for the response. Hopefully it will come and be processed
            // by the 'readAndConstructResponsePacket' and then we can return to the caller
            try {
                Logging.d(LOG_TAG, "sendCommandAndWaitForResponse waiting on latch as this is synchronous command");
                // On interrupt, the method returns while the worker may still be running.
                latch.await();
            } catch (InterruptedException e) {
                Logging.d(LOG_TAG, "sendCommandAndWaitForResponse exception while waiting on latch");
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads frames laid out as [structureId][commandId][length][payload][checksum] until end of
     * stream.
     */
    private void readAndConstructResponsePacket(InputStream inputStream) {
        byte structureId;

        try {
            while (true) {

                // It will be blocked until a byte is read.
                structureId = (byte) inputStream.read();

                // read() returns -1 at end of stream, which casts to byte -1. A structure byte of
                // 0xFF casts to the same value and also ends the loop.
                if (-1 == structureId) {
                    break;
                }

                // Next byte is the command identifier.
                byte commandId = (byte) inputStream.read();

                // Next byte is the [number of bytes] in the payload.
                byte payloadLength = (byte) inputStream.read();
                // The length byte is unsigned, 0..255. For example, 0x90 gives 144, not -112.
                byte[] payloadBytes = new byte[payloadLength & 0xFF];
                inputStream.read(payloadBytes, 0, payloadBytes.length);

                // The final byte is the checksum.
                byte checksum = (byte) inputStream.read();

                // Snap together the response packet.
                ResponsePacket responsePacket = new ResponsePacket(structureId, commandId, payloadLength, payloadBytes, checksum);

                // Pass this back to the listener
                mListener.parseResponse(responsePacket);

            }
        } catch (IOException e) {
            Log.e(LOG_TAG, "readAndConstructResponsePacket: Exception Happened", e);
        }

    }

    private void readAndConstructResponsePacket(byte[] bytes) {

        byte structureId;
        int offset = 0;

        // A truncated final frame throws out of bounds. Parsing stops there, and earlier frames
        // have already been delivered.
        while (offset < bytes.length) {
            try {
                structureId = bytes[offset++];

                // Next byte is the command identifier.
                byte commandId = bytes[offset++];

                // Next byte is the [number of bytes] in the payload.
                byte payloadLength = bytes[offset++];
                byte[] payloadBytes = new byte[payloadLength & 0xFF];
                for (int index = 0; index < payloadBytes.length; index++) {
                    payloadBytes[index] = bytes[offset++];
                }

                // The final byte is the checksum.
                byte checksum = bytes[offset++];

                // Snap together the response packet.
                ResponsePacket responsePacket = new ResponsePacket(structureId, commandId, payloadLength, payloadBytes, checksum);

                // Pass this back to the listener
                mListener.parseResponse(responsePacket);

            } catch (Exception e) {
                Log.e(LOG_TAG, "readAndConstructResponsePacket: Exception Happened", e);
                break;
            }
        }
    }
}
