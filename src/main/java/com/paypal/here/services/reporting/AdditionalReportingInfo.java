/*
 * Carries optional context for a tracking event, the extra argument of logEvent, and can only be
 * created through its nested Builder because the constructor is private. Each scalar getter wraps
 * its field in Optional, absent when the field is null, so callers need no null checks.
 * getCustomInfo instead returns the map itself. builder(existing) loads every field of an existing
 * instance into a new Builder, so a caller can change a few values and build a second instance.
 */
package com.paypal.here.services.reporting;

import com.paypal.android.base.commons.lang.Optional;
import com.paypal.android.base.domain.Country;

import java.util.HashMap;
import java.util.Map;

public class AdditionalReportingInfo
{
    private String _fieldTracking;
    private String _paymentFlowId;
    private String _transactionId;
    private Country _userCountry;
    private String _sessionID;
    private String _accountID;
    private String _version;
    private String _correlationID;
    private Long _txProcessingTime;
    private String _otherFlowName;
    /**
     * Never null for a built instance: the Builder starts with an empty HashMap, and the copying
     * Builder takes the map of an instance that was built the same way.
     */
    private Map<String, String> _customInfo;

    /**
     * Private, so instances come only from Builder.build.
     */
    private AdditionalReportingInfo()
    {
    }

    public Optional<String> getOtherFlowName()
    {
        // Example: a null _otherFlowName gives Optional.absent(), while "refund" gives
        // Optional.of("refund"); every getter down to getCorrelationID follows this rule for its
        // own field.
        return _otherFlowName == null ? Optional.<String>absent() : Optional.of(_otherFlowName);
    }

    public Optional<String> getTransactionId()
    {
        return _transactionId == null ? Optional.<String>absent() : Optional.of(_transactionId);
    }

    public Optional<String> getPaymentFlowID()
    {
        return _paymentFlowId == null ? Optional.<String>absent() : Optional.of(_paymentFlowId);
    }

    public Optional<String> getFieldTracking()
    {
        return _fieldTracking == null ? Optional.<String>absent() : Optional.of(_fieldTracking);
    }

    public Optional<Long> getTxProcessingTime()
    {
        return _txProcessingTime == null ? Optional.<Long>absent() : Optional.of(_txProcessingTime);
    }

    public Optional<String> getSessionID()
    {
        return _sessionID == null ? Optional.<String>absent() : Optional.of(_sessionID);
    }

    public Optional<Country> getUserCountry()
    {
        return _userCountry == null ? Optional.<Country>absent() : Optional.of(_userCountry);
    }

    public Optional<String> getAccountID()
    {
        return _accountID == null ? Optional.<String>absent() : Optional.of(_accountID);
    }

    public Optional<String> getVersion()
    {
        return _version == null ? Optional.<String>absent() : Optional.of(_version);
    }

    public Optional<String> getCorrelationID()
    {
        return _correlationID == null ? Optional.<String>absent() : Optional.of(_correlationID);
    }

    /**
     * Returns the live map, not a copy or an Optional, so changes made through it are seen by this
     * instance and by any Builder that shares the map.
     */
    public Map<String, String> getCustomInfo()
    {
        return _customInfo;
    }

    public static Builder builder()
    {
        return new Builder();
    }

    public static Builder builder(AdditionalReportingInfo additionalReportingInfo)
    {
        return new Builder(additionalReportingInfo);
    }

    public static class Builder
    {
        /**
         * Mirrors the outer fields one for one; build copies each across.
         */
        private String _fieldTracking;
        private String _paymentFlowId;
        private Long _txProcessingTime;
        private String _transactionId;
        private Country _userCountry;
        private String _sessionID;
        private String _accountID;
        private String _version;
        private String _correlationID;
        private String _otherFlowName;
        /**
         * Starts empty so addCustominfo can put into it right away.
         */
        private Map<String, String> _customInfo = new HashMap<String, String>();

        private Builder()
        {
        }

        /**
         * Scalar fields are copied through the setters, but the custom-info map is assigned, not
         * copied. As a result, addCustominfo on this Builder also writes into the source
         * instance's map.
         */
        private Builder(AdditionalReportingInfo additionalReportingInfo)
        {
            this.setAccountID(additionalReportingInfo._accountID);
            this.setFieldTracking(additionalReportingInfo._fieldTracking);
            this.setPaymentFlowId(additionalReportingInfo._paymentFlowId);
            this.setSessionID(additionalReportingInfo._sessionID);
            this.setTransactionId(additionalReportingInfo._transactionId);
            this.setTxProcessingTime(additionalReportingInfo._txProcessingTime);
            this.setUserCountry(additionalReportingInfo._userCountry);
            this.setVersion(additionalReportingInfo._version);
            this.setCorrelationID(additionalReportingInfo._correlationID);
            this.setOtherFlowName(additionalReportingInfo._otherFlowName);
            this._customInfo = additionalReportingInfo._customInfo;
        }

        public AdditionalReportingInfo build()
        {
            // Fields are written straight onto the new instance, which works because Builder is
            // nested in the same class.
            AdditionalReportingInfo info = new AdditionalReportingInfo();

            info._fieldTracking = _fieldTracking;
            info._paymentFlowId = _paymentFlowId;
            info._txProcessingTime = _txProcessingTime;
            info._transactionId = _transactionId;
            info._userCountry = _userCountry;
            info._sessionID = _sessionID;
            info._accountID = _accountID;
            info._version = _version;
            info._correlationID = _correlationID;
            info._otherFlowName = _otherFlowName;
            // Hands over the Builder's own map, so addCustominfo calls made on this Builder after
            // build also show up in the built instance.
            info._customInfo = _customInfo;

            return info;
        }

        /**
         * Each setter stores its value as given, null included, and a null later reads back as
         * absent. Setters return this for chaining, e.g.
         * builder().setTransactionId("t1").setVersion("2").build().
         */
        public Builder setTransactionId(String transactionId)
        {
            this._transactionId = transactionId;
            return this;
        }

        public Builder setPaymentFlowId(String paymentFlowId)
        {
            this._paymentFlowId = paymentFlowId;
            return this;
        }

        public Builder setFieldTracking(String fieldTracking)
        {
            this._fieldTracking = fieldTracking;
            return this;
        }

        public Builder setTxProcessingTime(Long txProcessingTime)
        {
            this._txProcessingTime = txProcessingTime;
            return this;
        }

        public Builder setSessionID(String sessionID)
        {
            this._sessionID = sessionID;
            return this;
        }

        public Builder setUserCountry(Country userCountry)
        {
            this._userCountry = userCountry;
            return this;
        }

        public Builder setAccountID(String accountID)
        {
            this._accountID = accountID;
            return this;
        }

        public Builder setVersion(String version)
        {
            this._version = version;
            return this;
        }

        public Builder setCorrelationID(String correlationID)
        {
            this._correlationID = correlationID;
            return this;
        }

        public Builder setOtherFlowName(String otherFlowName)
        {
            this._otherFlowName = otherFlowName;
            return this;
        }

        /**
         * A repeated key overwrites the earlier value, as HashMap.put does.
         */
        public Builder addCustominfo(String key, String value)
        {
            this._customInfo.put(key, value);
            return this;
        }
    }
}
