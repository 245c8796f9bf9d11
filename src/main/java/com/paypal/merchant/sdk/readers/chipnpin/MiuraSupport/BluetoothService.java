package com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.retail.emv.BEREncodingUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * The serial (RFCOMM) link to the reader. Connecting and reading run on their own threads; the
 * bytes read are cut into NAD PCB LEN data LRC frames and each good frame goes to the listener as
 * a {@link ResponsePacket}.
 */
class BluetoothService {

    private static final String LOG_TAG = BluetoothService.class.getSimpleName();
    private static final UUID SERIAL_PORT_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    static final int STATE_NONE = 0;
    static final int STATE_CONNECTING = 1;
    static final int STATE_CONNECTED = 2;

    private final BluetoothServiceListenerImpl mListener;
    private int mState = STATE_NONE;
    private int mAttempt;
    private BluetoothSocket mSocket;
    private OutputStream mOutputStream;

    BluetoothService(BluetoothServiceListenerImpl listener) {
        mListener = listener;
    }

    synchronized int getState() {
        return mState;
    }

    /**
     * Drops any current link and connects to the device on a new thread.
     */
    synchronized void connect(final BluetoothDevice device) {
        stop();
        final int attempt = mAttempt;
        mState = STATE_CONNECTING;
        mListener.connecting(device.getAddress());
        new Thread(new Runnable() {
            @Override
            public void run() {
                BluetoothSocket socket = null;
                InputStream input;
                try {
                    socket = device.createRfcommSocketToServiceRecord(SERIAL_PORT_UUID);
                    socket.connect();
                    input = socket.getInputStream();
                    synchronized (BluetoothService.this) {
                        if (attempt != mAttempt) {
                            closeSocket(socket);
                            return;
                        }
                        mSocket = socket;
                        mOutputStream = socket.getOutputStream();
                        mState = STATE_CONNECTED;
                    }
                } catch (IOException | SecurityException e) {
                    Logging.e(LOG_TAG, "Connection to the reader failed: " + e.getMessage());
                    closeSocket(socket);
                    synchronized (BluetoothService.this) {
                        if (attempt != mAttempt) {
                            return;
                        }
                        mState = STATE_NONE;
                    }
                    mListener.connectionFailed();
                    return;
                }
                mListener.connected(device.getName());
                readFrames(socket, input);
            }
        }, "ReaderLink").start();
    }

    /**
     * Closes the link; the read thread ends with it.
     */
    synchronized void stop() {
        mAttempt++;
        closeLink();
    }

    synchronized void write(byte[] bytes, int length) throws IOException {
        if (mState != STATE_CONNECTED || mOutputStream == null) {
            throw new IOException("The reader is not connected.");
        }
        mOutputStream.write(bytes, 0, length);
        mOutputStream.flush();
    }

    private synchronized void closeLink() {
        mState = STATE_NONE;
        mOutputStream = null;
        closeSocket(mSocket);
        mSocket = null;
    }

    private static void closeSocket(BluetoothSocket socket) {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                Logging.e(LOG_TAG, "Closing the reader link failed: " + e.getMessage());
            }
        }
    }

    /**
     * Reads until the link closes. Only a link that is still the current one reports the loss;
     * one closed by stop() or replaced by a new connect ends quietly.
     */
    private void readFrames(BluetoothSocket socket, InputStream input) {
        ByteArrayOutputStream pending = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        try {
            int read;
            while ((read = input.read(buffer)) != -1) {
                pending.write(buffer, 0, read);
                byte[] rest = deliverFrames(pending.toByteArray());
                pending.reset();
                pending.write(rest, 0, rest.length);
            }
        } catch (IOException e) {
            Logging.e(LOG_TAG, "Reading from the reader failed: " + e.getMessage());
        }
        boolean lost;
        synchronized (this) {
            lost = mSocket == socket;
            if (lost) {
                closeLink();
            }
        }
        if (lost) {
            mListener.connectionLost();
        }
    }

    /**
     * Hands on every whole frame at the start of the bytes and returns what is left, the start of
     * a frame still coming. A frame whose LRC does not match, or too short to hold a status word,
     * is dropped.
     */
    private byte[] deliverFrames(byte[] bytes) {
        int offset = 0;
        while (bytes.length - offset >= 4) {
            int frameLength = 3 + (bytes[offset + 2] & 0xFF) + 1;
            if (bytes.length - offset < frameLength) {
                break;
            }
            byte[] frame = new byte[frameLength];
            System.arraycopy(bytes, offset, frame, 0, frameLength);
            offset += frameLength;
            // A reply frame holds at least its status word; a chained part holds at least a byte.
            int shortest = (frame[1] & 0x01) == 0x01 ? 5 : 6;
            if (frameLength < shortest || BEREncodingUtils.longitudinalRedundancyCheck(frame, 0, frameLength - 1) != (frame[frameLength - 1] & 0xFF)) {
                Logging.e(LOG_TAG, "Dropping a bad frame: " + ByteArrayUtil.byteArrayToHexString(frame));
                continue;
            }
            mListener.packetReceived(new ResponsePacket(frame));
        }
        byte[] rest = new byte[bytes.length - offset];
        System.arraycopy(bytes, offset, rest, 0, rest.length);
        return rest;
    }
}
