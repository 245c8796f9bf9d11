/*
 * Carries terminal key material in two directions. The list constructor can decode each key file
 * as UTF-8 text and store it by file name, so that getContentForTag returns it under a request
 * tag. The JSON constructor turns selected entries of a response into TerminalKey objects, which
 * getFinalEncryptionKeys returns. Each constructor fills only its own fields, so the getters for
 * the other path return null, apart from the fixed channel tag.
 */
package com.paypal.merchant.sdk.internal.domain;

import android.util.Base64;

import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.merchant.sdk.internal.util.MerchantUtil;
import com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport.TerminalKey;

import java.util.ArrayList;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class EMVEncryptionKeysTransport {
    private static final String LOG_TAG = "EMVEncryptionKeysTransport";
    public static final String INIT_KSN_TAG = "init_KSN";
    public static final String DUKPT_CHANNEL_TAG = "dukptChannel";
    public static final String KEY_LOADING_CERT_TAG = "signedKeyLoadingCert";
    public static final String TERMINAL_CERT_TAG = "signedTerminalCert";
    public static final String PROD_SIGN_CERT_TAG = "signedProductSigningCert";

    private String mInitKSN;
    private String mSignedProductSigningCert;
    private String mSignedTerminalCert;
    private String mSignedKeyLoadingCert;

    private ArrayList<TerminalKey> mFinalEncryptionKeys ;


    public EMVEncryptionKeysTransport(ArrayList<TerminalKey> encryptionKeys, boolean shouldParseContents) {
        // When shouldParseContents is false nothing is stored, and every tag except the channel
        // tag yields null.
        if(shouldParseContents) {
            for(TerminalKey key : encryptionKeys) {
                Logging.i(LOG_TAG, "Adding key: "+ key);
                String fileName = key.getFileName();
                String content = EncodingUtils.getString(key.getContent(), "UTF-8");

                // Strips only one trailing newline, so "abc\n\n" becomes "abc\n".
                if(content.endsWith("\n")) {
                    Logging.i(LOG_TAG, "Has new line : " + fileName);
                    if(content.length() > 0 && content.charAt(content.length()-1)=='\n')
                        content = content.substring(0,content.length()-1);
                }

                // Files whose names match none of the four are ignored, and a repeated name
                // overwrites the earlier content.
                if (fileName.equals("suggested-iksn.txt")) {
                    mInitKSN = content;
                } else if (fileName.equals("prod-sign.crt")) {
                    mSignedProductSigningCert = content;
                } else if (fileName.equals("terminal.crt")) {
                    mSignedTerminalCert = content;
                } else if (fileName.equals("temp-keyload.crt")) {
                    mSignedKeyLoadingCert = content;
                }
            }
        }
    }

    public EMVEncryptionKeysTransport(JSONObject finalKeys) {
        mFinalEncryptionKeys = new ArrayList<TerminalKey>();
        // The boolean marks entries whose content is base64, which is decoded to raw bytes; the
        // others are stored as their UTF-8 bytes. The last entry is added only when online PIN is
        // enabled.
        putKey(finalKeys, "encryptedTmk", true);
        putKey(finalKeys, "tmkSignature", true);
        putKey(finalKeys, "encryptedIdek", false);
        putKey(finalKeys, "signedHsmPub", false);
        putKey(finalKeys, "sredInitKSN", false);
        putKey(finalKeys, "pinInitKSN", false);
        if (MerchantUtil.isOnlinePinEnabled()) {
            putKey(finalKeys, "encryptedIpek", false);
        }
    }

    private void putKey(JSONObject rawData, String keyType, boolean isBinary) {
        try {

            JSONObject fileNode = rawData.getJSONObject(keyType);
            String content = fileNode.getString("content");
            String fileName = fileNode.getString("filename");
            TerminalKey key = new TerminalKey();
            key.setFileName(fileName);
            key.setContent(isBinary ? Base64.decode(content, 0) : EncodingUtils.getBytes(content, "UTF-8"));
            mFinalEncryptionKeys.add(key);
        } catch (JSONException jsonException) {
            Logging.e("PPHSDK", jsonException.getMessage());
        }
    }

    public ArrayList<TerminalKey> getFinalEncryptionKeys() {
        return mFinalEncryptionKeys;
    }

    /**
     * Unknown tags return null; the channel tag returns a fixed string whatever data was parsed.
     */
    public String getContentForTag(String Tag) {
        String content = null;
        if (Tag.equals(INIT_KSN_TAG)) {
            content = mInitKSN;
        } else if (Tag.equals(DUKPT_CHANNEL_TAG)) {
            content = "MIURA";
        } else if (Tag.equals(KEY_LOADING_CERT_TAG)) {
            content = mSignedKeyLoadingCert;
        } else if (Tag.equals(TERMINAL_CERT_TAG)) {
            content = mSignedTerminalCert;
        } else if (Tag.equals(PROD_SIGN_CERT_TAG)) {
            content = mSignedProductSigningCert;
        }
        return content;
    }
}
