/*
 * Holds the details of one withdrawal: the destination options and limits offered, which option
 * the user picked, and the token, fee, equivalent amount and clearing period. The XML constructor
 * reads the token from the first funding source node and the equivalent amount and its currency
 * from the response, then drops the amount when its currency matches the payment currency. The
 * destination getters index withdrawDestOptions by fundsId, so they only return data after both
 * the list and the selection are set. Per-period maximum limits sit in a map keyed by period.
 */
package com.paypal.here.domain.money;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import junit.framework.Assert;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WithdrawObject extends Transaction
{

	private List<AbstractFundingSourceObject> withdrawDestOptions = null;
	private List<AbstractFundingSourceObject> withdrawLimits = null;
	
	/**
	 * Defaults to 0 and is only stored and returned here.
	 */
	private int balanceId = 0;
	
	//user selection 
	private int fundsId = 0;

	private String withdrawToken = null;
	private String feeAmount = null;
	private String feeCurrencyId = null;
	private String equivilantAmount = null;  //null means that it's the same as payment amount
	private String equivilantAmountCurrencyId = null;
	private String _withdrawClearingPeriod = null;
	
	/**
	 * Maps a period string to its maximum amount; it is created empty by both constructors, so
	 * addLimitMax and getLimitMax never see a null map.
	 */
	Map<String, String> limitsMax;
	
	
	public WithdrawObject()
	{
		limitsMax = new HashMap <String, String>();
	}

	public WithdrawObject(NodeList currentFundingSourceNodeList, Document response)
	{
		limitsMax = new HashMap <String, String> ();
		
		// Takes the first child of the first funding source node as the token text; if that child
		// is missing, the token stays null.
		Node tokenNode = currentFundingSourceNodeList.item(0).getChildNodes().item(0);
		String tempValue = tokenNode != null ? tokenNode.getNodeValue() : null;
		if(tempValue != null && tempValue.length() > 0)
		{
			setWithdrawToken(tempValue);
		}
		
		NodeList equivilantAmountNodeList = response.getElementsByTagName("EquivalentAmount");
		// JUnit's Assert throws AssertionFailedError unless the response has exactly one
		// EquivalentAmount element.
		Assert.assertTrue(equivilantAmountNodeList.getLength() == 1);
		Node amountNode = equivilantAmountNodeList.item(0); 
		// Reads the element's first child text without a null check, so an empty element fails
		// here.
		tempValue = amountNode.getChildNodes().item(0).getNodeValue(); 
		if(tempValue != null && tempValue.length() > 0)
		{
			setEquivilantAmount(tempValue);
		}
		tempValue = amountNode.getAttributes().getNamedItem("currencyID").getNodeValue();
		if(tempValue != null && tempValue.length() > 0)
		{
			// A matching currency means no conversion, so the amount is cleared and the currency
			// id stays null. For example, payment USD and currencyID USD gives null for both.
			if(getPaymentCurrencyID().equals(tempValue))
			{
				setEquivilantAmount(null);
			}
			else
			{
				setEquivilantAmountCurrencyId(tempValue);
			}	
		}
		
	}

	/**
	 * @param withdrawDestOptions the withdrawDestOptions to set
	 */
	public void setWithdrawDestOptions(List<AbstractFundingSourceObject> withdrawDestOptions)
	{
		this.withdrawDestOptions = withdrawDestOptions;
	}

	/**
	 * @return the withdrawDestOptions
	 */
	public List<AbstractFundingSourceObject> getWithdrawDestOptions()
	{
		return withdrawDestOptions;
	}

	/**
	 * @param withdrawLimits the withdrawLimits to set
	 */
	public void setWithdrawLimits(List<AbstractFundingSourceObject> withdrawLimits)
	{
		this.withdrawLimits = withdrawLimits;
	}

	/**
	 * @return the withdrawLimits
	 */
	public List<AbstractFundingSourceObject> getWithdrawLimits()
	{
		return withdrawLimits;
	}

	/**
	 * @param balanceId the balanceId to set
	 */
	public void setBalanceId(int balanceId)
	{
		this.balanceId = balanceId;
	}

	/**
	 * @return the balanceId
	 */
	public int getBalanceId()
	{
		return balanceId;
	}

	/**
	 * @param fundsId the fundsId to set
	 */
	public void setFundsId(int fundsId)
	{
		this.fundsId = fundsId;
	}

	/**
	 * @return the fundsId
	 */
	public int getFundsId()
	{
		return fundsId;
	}
	
	public String getWithdrawMethod()
	{
		// The size check keeps the index in range; with two options and fundsId 2 this returns
		// null instead of throwing.
		if(withdrawDestOptions!=null && withdrawDestOptions.size()>fundsId)
		{
			return withdrawDestOptions.get(fundsId).getMethod();
		}
		return null;
	}
	
	public String getInstrumentId()
	{
		if(withdrawDestOptions!=null && withdrawDestOptions.size()>fundsId)
		{
			return withdrawDestOptions.get(fundsId).getmID();
		}
		return null;
	}
	
	public String getDisplay()
	{
		if(withdrawDestOptions!=null && withdrawDestOptions.size()>fundsId)
		{
			return withdrawDestOptions.get(fundsId).getDisplayID();
		}
		return null;
		
	}

	public String getFundingSourceString()
	{
		if(withdrawDestOptions!=null && withdrawDestOptions.size()>fundsId)
		{
			// Unlike the other destination getters, this one returns an empty string rather than
			// null when no option is selected.
			return withdrawDestOptions.get(fundsId).toString();
		}
		return "";
	}
	
	
	/**
	 * @param withdrawToken the withdrawToken to set
	 */
	public void setWithdrawToken(String withdrawToken)
	{
		this.withdrawToken = withdrawToken;
	}

	/**
	 * @return the withdrawToken
	 */
	public String getWithdrawToken()
	{
		return withdrawToken;
	}

	/**
	 * @param feeAmount the feeAmount to set
	 */
	public void setFeeAmount(String feeAmount)
	{
		this.feeAmount = feeAmount;
	}

	/**
	 * @return the feeAmount
	 */
	public String getFeeAmount()
	{
		return feeAmount;
	}

	/**
	 * @param feeCurrencyId the feeCurrencyId to set
	 */
	public void setFeeCurrencyId(String feeCurrencyId)
	{
		this.feeCurrencyId = feeCurrencyId;
	}

	/**
	 * @return the feeCurrencyId
	 */
	public String getFeeCurrencyId()
	{
		return feeCurrencyId;
	}

	/**
	 * @param equivilantAmount the equivilantAmount to set
	 */
	public void setEquivilantAmount(String equivilantAmount)
	{
		this.equivilantAmount = equivilantAmount;
	}

	/**
	 * @return the equivilantAmount
	 */
	public String getEquivilantAmount()
	{
		return equivilantAmount;
	}

	/**
	 * @param equivilantAmountCurrencyId the equivilantAmountCurrencyId to set
	 */
	public void setEquivilantAmountCurrencyId(String equivilantAmountCurrencyId)
	{
		this.equivilantAmountCurrencyId = equivilantAmountCurrencyId;
	}

	/**
	 * @return the equivilantAmountCurrencyId
	 */
	public String getEquivilantAmountCurrencyId()
	{
		return equivilantAmountCurrencyId;
	}
	
	/**
	 * Adding the same period again replaces the earlier amount.
	 */
	public void addLimitMax(String period, String amount)
	{
		limitsMax.put(period, amount);
	}
	
	public String getLimitMax(String period)
	{
		return limitsMax.get(period);
	}

	public void setWithdrawClearingPeriod(String period)
	{
		_withdrawClearingPeriod = period;
	}

	public String getWithdrawClearingPeriod() {
		return _withdrawClearingPeriod;
	}

}
