package com.cylario.operation;

/**
 * Example of a class to be registered with the FPTI Tracking engine.   It implements the FPTICommCallbackInterface.  An integrator
 * of the component will most likely write and register a class very much like this one.   This example simply prints
 * the payload it is given.
 *
 */
public class FPTICommCallbackExampleClass implements FPTICommCallbackInterface {

	/**
	 * Holds only the last payload given; each setPayload call overwrites the one before, and
	 * transmit prints null if nothing was set yet.
	 */
	protected String _restPayload;
	
	/**
	 * Accept a payload of events to be transmitted through rest.
	 *
	 * @param payload - String - example: "payload_data"
	 */
	@Override
	public void setPayload(String payload) {
		_restPayload = payload;
		System.out.println("Payload has been set to" + payload);
	}
		
	/**
	 * Actual transmission of the payload.
	 *
	 */		
	@Override
	public void transmit() {
        System.out.println("About to transmit. with payload=" + _restPayload);
	}


}
