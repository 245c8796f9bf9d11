/*
 * Each method starts one server call and returns nothing. Its outcome reaches the given
 * ServiceCallback, typed to the result that call produces.
 */
package com.paypal.merchant.sdk.internal.service;

import com.paypal.merchant.sdk.internal.domain.CardReaderInfo;
import com.paypal.merchant.sdk.internal.domain.EMVEncryptionKeysTransport;
import com.paypal.merchant.sdk.readers.chipnpin.MiuraMetaData;
import com.paypal.merchant.sdk.readers.chipnpin.MiuraSoftwareUpdateModule;

import java.util.ArrayList;

/**
 * The card reader calls of the SDK: reader registration, software update status and EMV key
 * exchange.
 */
public interface CardReaderService {

    /**
     * The callback receives a CardReaderInfo, whose eligibility is filled from the server's
     * answer.
     */
    void merchantSetReader(CardReaderInfo cardReaderInfo, ServiceCallback<CardReaderInfo> callback);

    void determineSoftwareStatus(MiuraMetaData metaData,
            ServiceCallback<ArrayList<MiuraSoftwareUpdateModule>> serviceCallback);

    /**
     * The key exchange answers with the same transport type that it sends.
     */
    void exchangeEncryptionKeys(EMVEncryptionKeysTransport emvKeysTransport,
            ServiceCallback<EMVEncryptionKeysTransport> callback);
}
