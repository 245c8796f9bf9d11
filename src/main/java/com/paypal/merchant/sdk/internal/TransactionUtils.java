package com.paypal.merchant.sdk.internal;

import com.paypal.merchant.sdk.CardReaderListener;
import com.paypal.merchant.sdk.domain.SecureCreditCard;
import com.paypal.merchant.sdk.domain.TransactionRecord;

/**
 *  Utilities used for post-transaction tasks
 */
public class TransactionUtils {
    /**
     *  Determine if an EMV refund constraint applies: the card data came from a Miura reader
     *  and the active reader is a Chip&PIN reader.
     *
     * @param transactionRecord record of a current transaction
     * @return wasEmv: whether an EMV refund constraint is applicable to the transaction
     */
    public static boolean isEmvRefund(TransactionRecord transactionRecord) {
        // Without secure card data the result is always false, and the reader type is never
        // queried.
        boolean wasEmv = false;
        if (transactionRecord.getSecureCreditCard() != null) {
            SecureCreditCard.DataSourceType dataSource;
            dataSource = transactionRecord.getSecureCreditCard().getDataSourceType();
            // The data source type must be non-null, because equals is called on it. Only the five
            // Miura source types count.
            boolean wasMiura =
                    dataSource.equals(SecureCreditCard.DataSourceType.MIURA_FB_SWIPE) ||
                            dataSource.equals(SecureCreditCard.DataSourceType.MIURA_SWIPE) ||
                            dataSource.equals(SecureCreditCard.DataSourceType.MIURA_CHIP) ||
                            dataSource.equals(SecureCreditCard.DataSourceType.MIURA_CONTACTLESS_MSD) ||
                            dataSource.equals(SecureCreditCard.DataSourceType.MIURA_CONTACTLESS_CHIP);
            // Only a Miura card read with a Chip&PIN reader active counts as EMV
            wasEmv = CardReaderManagerImpl.getInstance().getActiveReaderType().equals(CardReaderListener.ReaderTypes.ChipAndPinReader) && wasMiura;
        }
        // True only when the card came from a Miura source and the active reader is
        // ChipAndPinReader.
        return wasEmv;
    }
}
