/*
 * Maps client status strings to constants. Each constant carries its string, and a static map
 * built once from all the constants turns a string back into a constant, falling back to the
 * unknown status.
 */
package com.paypal.merchant.sdk.domain;

import java.util.EnumSet;
import java.util.HashMap;

public enum CheckedInClientStatus {
    
    eClientStatusUnknown ("unknown"),
    eClientStatusActive ("active"),
    eClientStatusCancelled ("cancelled"),
    eClientStatusExpired ("expired"),
    eClientStatusPaid ("paid"),
    eClientStatusLeft ("left"),
    eClientStatusDeleted ("deleted");
	
	private String name;
	 
    // Reverse-lookup map for getting a status from its name
    private static HashMap<String, CheckedInClientStatus> nameAndEnumMap = new HashMap<String, CheckedInClientStatus>();
    static
    {
        for (CheckedInClientStatus ate : EnumSet.allOf(CheckedInClientStatus.class))
        {
        	nameAndEnumMap.put(ate.getName(), ate);
        }
    }

    private CheckedInClientStatus(String value) {
        this.name = value;
    }
 
    public static CheckedInClientStatus getEnum(String value)
    {
        // Lookup is exact and case-sensitive, so "Active", null or any string not listed all yield
        // eClientStatusUnknown.
        return nameAndEnumMap.containsKey(value) ? nameAndEnumMap.get(value) : eClientStatusUnknown;
    }

    public String getName() {
        return name;
    }

}
