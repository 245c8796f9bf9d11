/*
 * Holds a card number as plain text, detects its issuer through CardIssuer, and shows a masked,
 * grouped form of it. setNumber stores the digits, then derives the issuer, the display style and
 * the validity in that order. getMaskedCCNumber masks all but the last character and spaces the
 * result according to the issuer, and setColorForValidation turns the style into a red or black
 * text color.
 */
package com.paypal.here.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.widget.EditText;

import com.paypal.android.base.commons.lang.Optional;
import com.paypal.here.commons.CardIssuer;

public class CCNumberEditText extends EditText {

    public static final int MAX_CARD_NUM_LENGHTH = 19;
    private static final int LENGTH_FOUR = 4;
    private static final int LENGTH_TEN = 10;

    private CardIssuer.CardNumberTextStyle _style;
    private Editable _plaintextMessage = new SpannableStringBuilder();
    /**
     * Static, so every instance shares the symbol last parsed from the HTML entity by a
     * constructor; it stays unset when only edit-mode instances were built.
     */
    private static String _maskedSymbol;
    private CardIssuer.CardNumberStatus _status;
    private CardIssuer _cardType;

    public CCNumberEditText(Context context) {
        super(context);
        if (!isInEditMode())
            _maskedSymbol = Html.fromHtml("&#149;").toString();
    }

    public CCNumberEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode())
            _maskedSymbol = Html.fromHtml("&#149;").toString();
    }

    public CCNumberEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode())
            _maskedSymbol = Html.fromHtml("&#149;").toString();
    }

    public static String getMaskedSymbol() {
        return _maskedSymbol;
    }

    public void setNumber(String number) {

        // Numbers longer than 19 characters are ignored and leave the previous number, issuer and
        // status unchanged.
        if (number.length() > MAX_CARD_NUM_LENGHTH) {
            return;
        }

        _plaintextMessage.clear();
        _plaintextMessage.append(number);
        // The issuer must be set first: it may cut the stored number to the issuer's maximum
        // length, and setStyle and setStatus both read it.
        setCardType();
        setStyle();
        setStatus();
    }

    public String getMaskedCCNumber() {
        return getMaskedNumber(_plaintextMessage.toString());
    }

    private String getMaskedNumber(String number) {

        String output;
        if (number == null || "".equals(number)) {
            return "";
        }
        // Every character except the last is replaced, so "4111" gives three mask symbols followed
        // by "1" before grouping.
        int len = number.length() - 1;
        output = "";
        len = len - (len % 1);
        String lastChar = number.substring(len);
        for (int i = 0; i < len; i++) {
            output += _maskedSymbol;
        }

        return formatMessage(output + lastChar);
    }

    public String formatMessage(String number) {
        String output = "";

        int length = number.length();

        StringBuilder builder = new StringBuilder();
        builder.append(number);

        // AMEX inserts at 10 before 4 so the first insert does not shift the second; 15 digits
        // become groups of 4, 6 and 5.
        if (_cardType == CardIssuer.AMEX) {
            if (length >= LENGTH_TEN) {
                builder.insert(LENGTH_TEN, ' ');
                builder.insert(LENGTH_FOUR, ' ');
            } else {
                if (length >= LENGTH_FOUR) {
                    builder.insert(LENGTH_FOUR, ' ');
                }
            }
        } else {

            // Inserts from the end backwards so earlier positions stay valid; 16 characters get
            // spaces at 16, 12, 8 and 4, and trim drops the trailing one, giving four groups of
            // four.
            for (int i = length / LENGTH_FOUR; i > 0; i--) {
                builder.insert(i * LENGTH_FOUR, ' ');
            }
        }
        output = builder.toString().trim();
        return output;
    }

    private void setCardType() {
        Optional<CardIssuer> cardNumberType = CardIssuer.getType(_plaintextMessage.toString());

        if (cardNumberType.hasValue()) {
            _cardType = cardNumberType.getValue();
        } else
            _cardType = null;

        if (_cardType != null) {
            String givenNumber = _plaintextMessage.toString();
            if (givenNumber.length() > _cardType.getMaxValidLength()) {
                _plaintextMessage.clear();
                _plaintextMessage.append(givenNumber.substring(0, _cardType.getMaxValidLength()));
            }
        }
    }

    public CardIssuer getCardType() {
        return _cardType;
    }

    public void setColorForValidation() {
        if (_style == CardIssuer.CardNumberTextStyle.HIGHLITED)
            super.setTextColor(Color.RED);
        else
            super.setTextColor(Color.BLACK);
    }

    private void setStyle() {

        String givenNumber = _plaintextMessage.toString();

        // Empty input is NORMAL, so an empty field is not shown red.
        if (_plaintextMessage.toString().length() == 0)
            _style = CardIssuer.CardNumberTextStyle.NORMAL;
        else if (_cardType == null) {
            _style = CardIssuer.CardNumberTextStyle.HIGHLITED;
        } else if (!_cardType.isValid(givenNumber)) {
            _style = CardIssuer.CardNumberTextStyle.HIGHLITED;
        } else
            _style = CardIssuer.CardNumberTextStyle.NORMAL;
    }

    private void setStatus() {

        if (_cardType == null) {
            _status = CardIssuer.CardNumberStatus.NOT_VALID;
        } else if (_cardType.isValid(_plaintextMessage.toString())) {
            _status = CardIssuer.CardNumberStatus.VALID;
        } else {
            _status = CardIssuer.CardNumberStatus.NOT_VALID;
        }

    }

    public boolean isValid() {

        // False until setNumber has produced a known issuer whose isValid accepts the stored
        // number.
        if (_status == CardIssuer.CardNumberStatus.VALID)
            return true;
        else
            return false;
    }
}
