/*
 * Plain stand-in for the Bluetooth chip card reader, a device that is not rebuilt; compiled with the
 * tests only. A paired Bluetooth device named as the app's reader filter expects ("PayPal ..."),
 * whose serial (RFCOMM) socket, Robolectric's ShadowBluetoothSocket streams, reads the frames that
 * the SDK's Bond writes (NAD PCB LEN data LRC, the data a command APDU) and answers each with the
 * frames that Bond parses: a reply template with the tags Bond and its listeners read, then the
 * status word. It plays a reader with a display, a keypad and contactless (what the SDK takes for
 * an M010), software at the versions the server replacement's data holds, P2PE keys in place, and
 * one test card: no EMV kernel, no real cryptogram. Display and other commands are accepted.
 * The customer's hands are the test's: a card inserted (insertCard) is reported at once, and a
 * contact start then asks for the PIN, takes it as entered and gives the card's data for online
 * authorisation, built from what Bond sent (the amount and currency asked for come back in it); a
 * continue with the server's answer gives approved when that answer approves (8A "00"), declined
 * otherwise; removeCard reports the card taken out. A contactless start reads a card tapped
 * (tapCard) or waits TAP_WAIT_MILLIS for one on the host's clock (the main looper's, which a test
 * moves on as it moves the app's), then answers the timeout.
 */
package reader;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Looper;

import com.paypal.retail.emv.BEREncodingUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothDevice;

public final class ChipReader {
    public static final String NAME = "PayPal 5C1A";
    public static final long TAP_WAIT_MILLIS = 30000;
    private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final int SW_OK = 0x9000;
    private static final int SW_TAP_TIMEOUT = 0x9F42;
    private static final byte[] PAN = {0x41, 0x11, 0x11, 0x11, 0x11, 0x11, 0x11, 0x11};

    private final InputStream fromPhone;
    private final OutputStream toPhone;
    private final Handler clock = new Handler(Looper.getMainLooper());
    private Thread serving;
    private boolean cardInserted;
    private boolean cardHeld;
    /** The transaction data of a contactless start that waits for a tap, null when none waits. */
    private byte[] waitingForTap;
    private final Runnable tapTimeout = new Runnable() {
        @Override
        public void run() {
            synchronized (ChipReader.this) {
                if (waitingForTap != null) {
                    waitingForTap = null;
                    reply(new byte[0], SW_TAP_TIMEOUT);
                }
            }
        }
    };

    private ChipReader(BluetoothSocket socket) {
        fromPhone = shadowOf(socket).getOutputStreamSink();
        toPhone = shadowOf(socket).getInputStreamFeeder();
    }

    /** Pairs the reader with the phone (Bluetooth on) and switches it on. */
    public static ChipReader pair() throws IOException {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:07:80:5C:1A:01");
        shadowOf(device).setName(NAME);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        // the host keeps one RFCOMM socket, the one the app gets when it connects
        final ChipReader reader = new ChipReader(device.createRfcommSocketToServiceRecord(SERIAL_PORT));
        reader.serving = new Thread(new Runnable() {
            @Override
            public void run() {
                reader.serve();
            }
        }, "ChipReader");
        reader.serving.setDaemon(true);
        reader.serving.start();
        return reader;
    }

    /** Switches the reader off: the link drops (the SDK's reader state outlives a test, so a test ends so). */
    public void switchOff() throws IOException {
        serving.interrupt();
        toPhone.close();
    }

    /** The customer inserts the card. */
    public synchronized void insertCard() {
        cardInserted = true;
        reply(template(0xE1, tlv(0x48, new byte[] {0x03, 0x00})), SW_OK);
    }

    /** The customer takes the card out. */
    public synchronized void removeCard() {
        cardInserted = false;
        reply(template(0xE1, tlv(0x48, new byte[] {0x00, 0x00})), SW_OK);
    }

    /** The customer taps the card: read at once when a contactless start waits, else by the next one. */
    public synchronized void tapCard() {
        cardHeld = true;
        if (waitingForTap != null) {
            clock.removeCallbacks(tapTimeout);
            readTap(waitingForTap);
        }
    }

    private void readTap(byte[] transaction) {
        cardHeld = false;
        waitingForTap = null;
        reply(template(0xE4, cardData(transaction, true)), SW_OK);
    }

    private void serve() {
        ByteArrayOutputStream command = new ByteArrayOutputStream();
        try {
            while (true) {
                byte[] header = read(3);
                byte[] frame = read((header[2] & 0xFF) + 1);
                command.write(frame, 0, frame.length - 1);
                if ((header[1] & 0x01) == 0) {
                    answer(command.toByteArray());
                    command.reset();
                }
            }
        } catch (IOException | InterruptedException e) {
            // switched off
        }
    }

    /** Reads so many bytes of what the phone writes, waiting for them (the writer may come and go). */
    private byte[] read(int count) throws IOException, InterruptedException {
        byte[] bytes = new byte[count];
        for (int i = 0; i < count; i++) {
            while (fromPhone.available() == 0) {
                Thread.sleep(5);
            }
            bytes[i] = (byte) fromPhone.read();
        }
        return bytes;
    }

    private synchronized void answer(byte[] apdu) {
        int cla = apdu[0] & 0xFF;
        int ins = apdu[1] & 0xFF;
        int p1 = apdu[2] & 0xFF;
        // CLA INS P1 P2, then Lc and the data of a transaction command: its E0 template
        byte[] content = null;
        if (cla == 0xDE) {
            byte[] data = new byte[apdu[4] & 0xFF];
            System.arraycopy(apdu, 5, data, 0, data.length);
            content = value(data, 0xE0);
        }
        if (cla == 0xD0 && ins == 0x00 && p1 == 0x00) {
            // software: serial number, then the MPI and OS versions
            reply(template(0xE1, tlv(0x9F1E, ascii("5C1A0042")),
                    tlv(0xEF, concat(tlv(0xDF0D, ascii("M010-MPI")), tlv(0xDF7F, ascii("1-41")))),
                    tlv(0xEF, concat(tlv(0xDF0D, ascii("M010-OS")), tlv(0xDF7F, ascii("7-5"))))), SW_OK);
        } else if (cla == 0xD0 && ins == 0x01) {
            reply(template(0xE1, tlv(0xED, concat(tlv(0xDF0D, ascii("M010-EMV")), tlv(0xDF7F, ascii("3-1"))))), SW_OK);
        } else if (cla == 0xD0 && ins == 0x03) {
            reply(template(0xE1, capability("Hardware", "M010-010"), capability("Smartcard", ""),
                    capability("Contactless", ""), capability("Keyboard", ""), capability("Display", "128x64")), SW_OK);
        } else if (cla == 0xD0 && ins == 0x62) {
            reply(template(0xE1, tlv(0xDFA209, new byte[] {0x00}), tlv(0xDFA20A, new byte[] {70})), SW_OK);
        } else if (cla == 0xD0 && ins == 0xEE && p1 == 0x00) {
            // P2PE keys for PIN and card data in place
            reply(template(0xE1, tlv(0xDFAE01, new byte[] {0x06})), SW_OK);
        } else if (cla == 0xD0 && ins == 0xFF) {
            clock.removeCallbacks(tapTimeout);
            waitingForTap = null;
            reply(new byte[0], SW_OK);
        } else if (cla == 0xDE && ins == 0xC1 && cardHeld) {
            readTap(content);
        } else if (cla == 0xDE && ins == 0xC1) {
            waitingForTap = content;
            clock.postDelayed(tapTimeout, TAP_WAIT_MILLIS);
        } else if (cla == 0xDE && ins == 0xD1 && cardInserted) {
            reply(template(0xE6, tlv(0xDFA101, new byte[] {0x00})), SW_OK);
            reply(template(0xE6, tlv(0xDFA102, new byte[] {0x02})), SW_OK);
            reply(template(0xE4, cardData(content, false)), SW_OK);
        } else if (cla == 0xDE && ins == 0xD2) {
            byte[] answer = value(content, 0x8A);
            boolean approved = answer != null && new String(answer, StandardCharsets.US_ASCII).equals("00");
            reply(template(approved ? 0xE3 : 0xE5, tlv(0x9F1C, ascii("5C1A0042"))), SW_OK);
        } else {
            reply(new byte[0], SW_OK);
        }
    }

    /**
     * The card's data for online authorisation: the amount asked for, the application label (the
     * brand the SDK reads at its eleventh byte), the currency, the cardholder verification done
     * (PIN on a chip read, none on a tap), the contactless mode, the terminal and last the card's
     * number (the SDK reads its last four digits at the end).
     */
    private byte[] cardData(byte[] transaction, boolean tapped) {
        return concat(tlv(0x9F02, value(transaction, 0x9F02)), tlv(0x50, ascii("VISA CREDIT")),
                tlv(0x5F2A, value(transaction, 0x5F2A)), tlv(0xDF28, new byte[] {(byte) (tapped ? 0x00 : 0x01)}),
                tapped ? tlv(0xDF30, new byte[] {0x00, 0x01}) : new byte[0], tlv(0x9F1C, ascii("5C1A0042")),
                tlv(0x5A, PAN));
    }

    private static byte[] capability(String name, String value) {
        return tlv(0xED, concat(tlv(0xDF0D, ascii(name)), value.isEmpty() ? new byte[0] : tlv(0xDF7F, ascii(value))));
    }

    /** Frames the reply (data and status word) as Bond reads it, in parts of at most 254 bytes. */
    private synchronized void reply(byte[] data, int status) {
        byte[] message = concat(data, new byte[] {(byte) (status >> 8), (byte) status});
        try {
            for (int offset = 0; offset < message.length; offset += 254) {
                int length = Math.min(254, message.length - offset);
                byte[] frame = new byte[length + 4];
                frame[0] = 0x01;
                frame[1] = (byte) (offset + length < message.length ? 0x01 : 0x00);
                frame[2] = (byte) length;
                System.arraycopy(message, offset, frame, 3, length);
                frame[frame.length - 1] = (byte) BEREncodingUtils.longitudinalRedundancyCheck(frame, 0, frame.length - 1);
                toPhone.write(frame);
            }
            toPhone.flush();
        } catch (IOException e) {
            throw new IllegalStateException("the phone's end of the reader link is gone", e);
        }
    }

    private static byte[] template(int tag, byte[]... tlvs) {
        return tlv(tag, concat(tlvs));
    }

    private static byte[] tlv(int tag, byte[] value) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        BEREncodingUtils.writeTag(out, tag);
        BEREncodingUtils.writeLength(out, value.length);
        out.write(value, 0, value.length);
        return out.toByteArray();
    }

    /**
     * The value of the first TLV with this tag among those given (not looking inside them), or null
     * (none, or not TLVs).
     */
    private static byte[] value(byte[] tlvs, int tag) {
        try {
            for (int offset = 0; offset < tlvs.length; ) {
                BEREncodingUtils.EncodedTag t = BEREncodingUtils.readTag(tlvs, offset);
                BEREncodingUtils.EncodedLength l = BEREncodingUtils.readLength(tlvs, offset + t.length);
                int start = offset + t.length + l.lengthOfEncoding;
                if (t.value == tag) {
                    byte[] value = new byte[l.length];
                    System.arraycopy(tlvs, start, value, 0, l.length);
                    return value;
                }
                offset = start + l.length;
            }
        } catch (IndexOutOfBoundsException | IllegalArgumentException e) {
            // not TLVs
        }
        return null;
    }

    private static byte[] ascii(String text) {
        return text.getBytes(StandardCharsets.US_ASCII);
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }
}
