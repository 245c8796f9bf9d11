/*
 * Records one card transaction for debugging: order number, date, issuer, card number, how the
 * card was read, correlation ID and amount. Converters.toBundle flattens a record into an Android
 * Bundle, and the Bundle constructor rebuilds it. The input type is stored both as its type string
 * and as its name, so the constructor can pick among several reader types behind one type string.
 * Utils keeps every saved record in one static list shared by the whole process.
 */
package com.paypal.here.domain;

import android.os.Bundle;

import com.paypal.merchant.sdk.domain.SecureCreditCard.DataSourceType;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CardSwipeDebug {

    private String _orderNumber;
    private Date _date;
    private String _cardIssuer;
    private String _cardNumber;
    private DataSourceType _inputType;
    private String _correlationID;
    private BigDecimal _amountCharged;

    /**
     * Only Utils.save adds to this list and nothing here removes from it, so it grows for the life
     * of the process.
     */
    private static final List<CardSwipeDebug> CARD_SWIPE_DEBUG_LIST = new ArrayList<CardSwipeDebug>();

    public CardSwipeDebug(String orderNumber, Date date, String cardIssuer, String cardNumber, DataSourceType inputType, BigDecimal amountCharged) {
        _orderNumber = orderNumber;
        _date = date;
        _cardIssuer = cardIssuer;
        _cardNumber = cardNumber;
        _inputType = inputType;
        _amountCharged = amountCharged;
    }

    /**
     * Reverses Converters.toBundle. A missing "date" reads as 0, the epoch. A missing "amount"
     * gives zero. "inputtype" must be present, and so must "swipertype" when the input type is
     * SYVIVIA's. Otherwise equals throws NullPointerException.
     */
    public CardSwipeDebug(Bundle bundle) {
        _orderNumber = bundle.getString("ordernumber");
        _date = new Date(bundle.getLong("date"));
        _cardIssuer = bundle.getString("cardissuer");
        _cardNumber = bundle.getString("cardnumber");

        String _inputTypeString = bundle.getString("inputtype");
        String _swiperType = bundle.getString("swipertype");

        // The amount round-trips through double. For example, 10.10 is written as 10.1 and read
        // back by BigDecimal.valueOf as 10.1 with scale 1, so the original scale and any digits
        // beyond double precision are lost.
        _amountCharged = BigDecimal.valueOf(bundle.getDouble("amount", 0.0));

        // Card readers share the SYVIVIA input type; the swiper name tells them apart
        if (_inputTypeString.equals(DataSourceType.SCAN.getType()))
        {
            _inputType = DataSourceType.SCAN;
        }
        else if (_inputTypeString.equals(DataSourceType.ENTER.getType()))
        {
            _inputType = DataSourceType.ENTER;
        }
        else if (_inputTypeString.equals(DataSourceType.SYVIVIA.getType()))
        {
            if (_swiperType.equals(DataSourceType.SYVIVIA.getName()))
            {
                _inputType = DataSourceType.SYVIVIA;
            }
            else if (_swiperType.equals(DataSourceType.ROAM.getName()))
            {
                _inputType = DataSourceType.ROAM;
            }
            else if (_swiperType.equals(DataSourceType.MIURA_CHIP.getName()))
            {
                _inputType = DataSourceType.MIURA_CHIP;
            }
            else
            {
                // Any other swiper name falls to MIURA_SWIPE. An input type string matching none
                // of the SCAN, ENTER or SYVIVIA types leaves _inputType null.
                _inputType = DataSourceType.MIURA_SWIPE;
            }
        }

        _correlationID = bundle.getString("correlationid");

    }

    public String getOrderNumber() {
        return _orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        _orderNumber = orderNumber;
    }

    public Date getDate() {
        return _date;
    }

    public void setDate(Date date) {
        _date = date;
    }

    public void setCardIssuer(String cardIssuer)
    {
        _cardIssuer = cardIssuer;
    }

    public String getCardIssuer()
    {
        return _cardIssuer;
    }

    public void setCardNumber(String cardNumber)
    {
        _cardNumber = cardNumber;
    }

    public String getCardNumber()
    {
        return _cardNumber;
    }

    public void setInputType(DataSourceType inputType)
    {
        _inputType = inputType;
    }

    public DataSourceType getInputType()
    {
        return _inputType;
    }

    public String getCorrelationID()
    {
        return _correlationID;
    }

    public void setCorrelationID(String correlationID)
    {
        _correlationID = correlationID;
    }

    public BigDecimal getAmountCharged()
    {
        return _amountCharged;
    }

    public void setAmountCharged(BigDecimal amountCharged)
    {
        _amountCharged = amountCharged;
    }

    public static class Converters
    {

        public static Bundle toBundle(CardSwipeDebug obj)
        {

            // Date, input type and amount must be non-null, since their getters are dereferenced;
            // the string fields may be null. The keys must match the ones the Bundle constructor
            // reads.
            Bundle bundle = new Bundle();
            bundle.putString("ordernumber", obj.getOrderNumber() );
            bundle.putLong("date", obj.getDate().getTime());
            bundle.putString("cardissuer", obj.getCardIssuer());
            bundle.putString("cardnumber", obj.getCardNumber());
            bundle.putString("inputtype", obj.getInputType().getType());
            // The constructor reads this name only when the type string equals SYVIVIA's, to
            // choose among SYVIVIA, ROAM, MIURA_CHIP and MIURA_SWIPE.
            bundle.putString("swipertype", obj.getInputType().getName());
            bundle.putString("correlationid", obj.getCorrelationID());
            bundle.putDouble("amount", obj.getAmountCharged().doubleValue());
            return bundle;
        }

    }

    public static class Utils
    {
        public static void save(CardSwipeDebug obj)
        {
            CARD_SWIPE_DEBUG_LIST.add(obj);
        }

        public static List<CardSwipeDebug> getAll()
        {
            // Returns the live static list, not a copy, so callers see later saves and any change
            // they make alters the shared list.
            return CARD_SWIPE_DEBUG_LIST;
        }
    }

}
