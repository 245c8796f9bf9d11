/*
 * Resolves a PDOL into tag and length pairs, printing registered tags by name and unregistered
 * ones in hex. A list cut off after a tag is refused.
 */
package com.paypal.retail.emv.tlv;

import static org.junit.Assert.assertEquals;

import com.paypal.retail.emv.BEREncodingUtils;

import org.junit.Test;

public class DataObjectListTest {

    @Test
    public void processingOptionsListResolvesToRequestedTagsAndLengths() {
        // 9F38 (PDOL) asks for 6 bytes of 9F02, 2 bytes of 5F2A and 4 bytes of the unregistered 9F37.
        TaggedValueCollection tlvs = new TaggedValueCollection(BEREncodingUtils.hexToBytes("9f38099f02065f2a029f3704"));
        assertEquals("DOL[AmountAuthorized:6, TransactionCurrencyCode:2, 9f37:4]",
                tlvs.getTagValue(TlvTag.ProcessingDataObjectList).toString());
    }

    @Test(expected = IllegalArgumentException.class)
    public void listEndingAfterATagIsRefused() {
        // The 2-byte value holds only tag 9F02, with no length byte after it, so resolve throws.
        new TaggedValueCollection(BEREncodingUtils.hexToBytes("9f38029f02")).getTag(TlvTag.ProcessingDataObjectList).resolve();
    }
}
