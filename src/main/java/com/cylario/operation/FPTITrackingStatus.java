package com.cylario.operation;

/**
 * Simple enum class to represent tracking status codes.
 * 
 */
public class FPTITrackingStatus {

	/**
	 * Codes returned by the controller methods: SUCCESS is 0, errors are nonzero, and
	 * INTERNAL_ERROR is the starting value each method overwrites.
	 */
	public static int INTERNAL_ERROR = -1;
	public static int SUCCESS = 0;
	public static int NO_CALLBACK_ESTABLISHED = 1;
	public static int NO_PAYLOAD_ESTABLISHED = 2;
	public static int REQUIRED_PARAM_MISSING = 3;
	
}
