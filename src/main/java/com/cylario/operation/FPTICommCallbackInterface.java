package com.cylario.operation;

/**
 * This interface acts as the contract between the controller for this component and a NEW object registered for tracking events.
 * 
 *
 */
public interface FPTICommCallbackInterface {
	
	/**
	 * This method is used to set the payload that is to be transmitted at a later time through the transmit method.  
	 * It is of upmost importance that the payload is in the correct format, e.g. in JSON when the transmission is 
	 * outside of the same machine
	 * 
	 * @param payload  - a string representing the payload in the required format
	 */
	public void setPayload(String payload);
	
	/**
	 * This method is the call that the implementor is to make to actually send the payload.  
	 * 
	 * NOTE: It is important to implement some sort of queing mechanism here as well, all actual sendQueuedEvents()
	 * are to be minimized in the code that calls this component.
	 */
	public void transmit();
	
	

}
