package com.paypal.retail.emv.apdu;

import com.paypal.retail.emv.BEREncodingUtils;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Builder and all-args instances take bytes as given and never run the no-arg constructor, so
 * bytes stays null unless it is supplied. The append methods, toString and getBytes all need it
 * non-null.
 */
@Setter
@Getter
@AllArgsConstructor
@Builder
public class ApduCommand {
    /**
     * No setter, so the buffer can't be swapped out. The getter still returns the live stream, and
     * writes through it change the command data.
     */
    @Setter(AccessLevel.NONE)
    private ByteArrayOutputStream bytes;

    private int commandClass = 0;
    private int instruction;
    private int p1;
    private int p2;
    private int le;
    private boolean emptyData;

    public ApduCommand() {
        this.bytes = new ByteArrayOutputStream();
    }

    /**
     * Creates an APDU command object from raw bytes. Parses the APDU command.
     *
     * @param cmd raw APDU command bytes
     */
    public ApduCommand(byte[] cmd) {
        this();

        /*
         * ISO/IEC 7816-4 describes several cases of an APDU command.
         *
         * no interpretation/handling of the CLA or INS values will be performed
         *
         * getBytes implements the reverse and will create an APDU from an
         * ApduCommand object
         */

        if (cmd.length < 4) {
            throw new IllegalArgumentException("Invalid APDU bytes.");
        }

        // Masking keeps each header field in 0..255 instead of a negative byte value.
        commandClass = cmd[0] & 0xFF;
        instruction = cmd[1] & 0xFF;
        p1 = cmd[2] & 0xFF;
        p2 = cmd[3] & 0xFF;

        if (cmd.length == 4) {
            // case 1
            return;
        }

        // For a 5-byte APDU this is the only byte after the header, and it is read as Le.
        le = cmd[cmd.length - 1] & 0xFF; // case 2

        if (cmd.length == 5) {
            return;
        }

        // A zero byte after the header introduces a two-byte length. For example, 00 00 07
        // followed by 7 data bytes gives l = 7 and needs cmd.length >= 14.
        if (cmd[4] == (byte) 0) {
            if (cmd.length < 7) {
                throw new IllegalArgumentException("Invalid APDU length bytes.");
            }
            int l = ((cmd[5] & 0xFF) << 8) + (cmd[6] & 0xFF);
            if (l > cmd.length - 7) {
                throw new IllegalArgumentException("Invalid APDU length bytes.");
            }
            bytes.write(cmd, 7, l); // case 3
        } else {
            // Short form: a 13-byte command with Lc 07 passes (7 <= 8). It copies bytes 5..11 and
            // leaves byte 12 as Le.
            int l = cmd[4] & 0xFF;
            if (l > cmd.length - 5) {
                throw new IllegalArgumentException("Invalid APDU length bytes.");
            }
            bytes.write(cmd, 5, l); // case 3
        }
    }

    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append(String.format("APDUCommand class %02X instruction %02X" +
                ": P1(%02X) P2(%02X). Expecting %02X", commandClass, instruction, p1, p2, le));
        if (bytes.size() > 0) {
            b.append(". Data:");
            byte[] data = bytes.toByteArray();
            for (int i = 0; i < data.length; ++i) {
                // A newline starts every group of 8 data bytes, including the first.
                if (i % 8 == 0) {
                    b.append('\n');
                }
                b.append(String.format("%02X", data[i]));
            }
        }
        return b.toString();
    }

    public ApduCommand appendHex(String hex) throws IOException {
        BEREncodingUtils.hexToBytes(bytes, hex);
        return this;
    }

    public ApduCommand appendAscii(String data) throws IOException {
        bytes.write(data.getBytes("US-ASCII"));
        return this;
    }

    public ApduCommand appendBytes(byte[] data) throws IOException {
        bytes.write(data);
        return this;
    }

    public byte[] getDataBytes() {
        return bytes.toByteArray();
    }

    /**
     * ISO/IEC 7816-4 specifies this data structure:
     * CLA | INS | P1 | P2 | Lc | data | Le
     * Templates and case behaviors:
     * -case 1: CLA | INS | P1 | P2    (Lc, data and Le are empty)
     * -case 2: CLA | INS | P1 | P2 | Le      (data empty)
     * -case 3: CLA | INS | P1 | P2 | Lc | data | (Le empty)
     * -case 4: CLA | INS | P1 | P2 | Lc | data | Le
     */
    public byte[] getBytes() throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();

        b.write(commandClass);
        b.write(instruction);
        b.write(p1);
        b.write(p2);

        // Lc is a single byte here, and write(int) keeps only the low 8 bits, so a size of 256
        // would go out as 0x00.
        if (bytes.size() > 255) {
            throw new IllegalArgumentException("Message size is too long.");
        }

        // With emptyData set, Lc and data are both left out, which gives the case 2 layout.
        if (!emptyData && bytes.size() > 0) {
            b.write(bytes.size());
            if (bytes.size() > 0) {
                b.write(bytes.toByteArray()); // case 4
            }
        }

        // Le is written in every case.
        b.write(le);

        return b.toByteArray();
    }
}
