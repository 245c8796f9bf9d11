package com.paypal.retail.emv.apdu;

import com.paypal.retail.emv.BEREncodingUtils;
import com.paypal.retail.emv.tlv.TaggedValueCollection;

import lombok.Getter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Models a ISO/IEC 7816-4 response APDU together with its tagged response data.
 */
@Getter
public class ApduResponse extends TaggedValueCollection {
    private int templateId;
    private int sw1;
    private int sw2;
    private boolean _hasData;

    /**
     * This marks the response as carrying a template, so getBytes writes the template header even
     * when no tags were added.
     */
    public ApduResponse(int id, int sw1, int sw2) {
        super();
        _hasData = true;
        templateId = id;
        this.sw1 = sw1;
        this.sw2 = sw2;
    }

    public ApduResponse(int sw1, int sw2) {
        super();
        _hasData = false;
        this.sw1 = sw1;
        this.sw2 = sw2;
    }

    /**
     * 90 00 is the only status pair that isSuccess accepts.
     */
    public ApduResponse(int templateId) {
        this(templateId, 0x90, 0);
    }

    public boolean isSuccess() {
        return sw1 == 0x90 && sw2 == 0;
    }

    /**
     * Each APDU reponse is composed of a response template encapsulated within
     * a response-modifier, and a pair of status words. When the response APDU
     * is only two bytes long, the response-modifier is not present and
     * simply the status words suffice.
     * <p/>
     * Template
     * +-------------+--------------------+---------------------+
     * | Template ID | Data Field Length  | Data Field Contents |
     * +-------------+--------------------+---------------------+
     * <p/>
     * Status Words
     * +-----+------+
     * | SWA | SWB  |
     * +-----+------+
     *
     * @param data raw response APDU bytes
     */
    public ApduResponse(byte[] data) {
        if (data.length < 2) {
            throw new IllegalArgumentException("Invalid response.");
        }
        // The status words are always the last two bytes, whatever precedes them.
        sw2 = data[data.length - 1] & 0xFF;
        sw1 = data[data.length - 2] & 0xFF;

        if (data.length == 2) {
            _hasData = false;
            return;
        }

        _hasData = true;
        if (data.length < 4) {
            throw new IllegalArgumentException("Invalid response.");
        }

        // Byte 1 starts the BER-encoded template length. It must equal everything except the
        // template id, the length bytes and both status words. For example, 6F 03 a b c 90 00 is
        // 7 bytes, and 7 - 4 = 3.
        int offset = 2;
        int len = data[1] & 0xFF;
        if (len > 0x80) {
            int n = len & 0x7F;
            if (n > 4 || data.length < 4 + n) {
                throw new IllegalArgumentException("Invalid response length.");
            }
            len = 0;
            for (int i = 0; i < n; i++) {
                len = (len << 8) | (data[offset++] & 0xFF);
            }
        }
        if (len != data.length - 2 - offset) {
            throw new IllegalArgumentException("Invalid response length.");
        }

        // A zero-length template leaves the tag list empty. parse rejects templates of 1 or 2
        // bytes.
        if (len > 0) {
            byte[] tp = new byte[len];
            System.arraycopy(data, offset, tp, 0, tp.length);

            parse(tp);
        }
        templateId = data[0] & 0xFF;
    }

    @Override
    public byte[] getBytes() throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        if (_hasData) {
            b.write(templateId);
            byte[] content = super.getBytes();
            BEREncodingUtils.writeLength(b, content.length);
            b.write(content);
        }
        b.write(sw1);
        b.write(sw2);

        return b.toByteArray();
    }
}
