/*
 * Holds a parsed balance as one primary Money amount and a list of other Money holdings, written
 * through setters and read back, the primary one through getBalance.
 */
package com.paypal.here.communication.response;

import com.paypal.android.base.util.Money;

import java.util.List;

public class GetBalanceDTO {

    private Money _primaryBalance;

    private List<Money> _otherBalances;

    public GetBalanceDTO() {
    }

    public void setPrimaryBalance(Money primaryBalance) {
        _primaryBalance = primaryBalance;
    }

    public Money getBalance() {
        return _primaryBalance;
    }

    public void setOtherBalances(List<Money> otherBalances) {
        _otherBalances = otherBalances;
    }

    public List<Money> getOtherBalances() {
        return _otherBalances;
    }

}
