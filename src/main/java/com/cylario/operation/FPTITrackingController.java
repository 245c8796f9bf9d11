package com.cylario.operation;

import com.cylario.utils.FPTIUtils;
import com.cylario.vo.FPTITrackingLogData;
import com.paypal.android.base.Logging;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * After correctly instantiating and configuring this class to handle the transmission of tracking
 * data.   This is the only class you should have to call into to accomplish tracking.
 * 
 *
 */
public class FPTITrackingController {
	
	private static final String LOG_TAG = FPTITrackingController.class.getSimpleName();
	
	/**
	 * Events wait here until sendQueuedEvents runs; nothing limits the size of the list between
	 * sends.
	 */
	protected ArrayList<FPTITrackingLogData> _fptiLogDataList = new ArrayList<FPTITrackingLogData>();
	/**
	 * Stays null until registerCommCallback succeeds; while null, sendQueuedEvents returns
	 * NO_CALLBACK_ESTABLISHED and leaves the queue untouched.
	 */
	protected FPTICommCallbackInterface _callbackClass = null;
	
	/**
	 * Generate a string containing a valid globally unique value for the visitor.
	 * 
	 * @return String representing the visitor GUUID
	 */
	public String generateVisitorGUID() {
		
		Logging.v(LOG_TAG, "generateVisitorGUID called.");
		
		
		String retVal = FPTIUtils.generateGUID();
		
		Logging.v(LOG_TAG, "GUID generated="+retVal);
		return retVal;
	}
	

	/**
	 * Enqueue an event that is to be sent to PayPal via rest.
	 * 
	 * @param fptiLogData FPTILogData object to construct the appriopriate jsonpayload through rest
	 * @return FPTITrackingStatus return value if the event is successfully enqueued, REQUIRED_PARAM_MISSING if required parameter in fptiLogData is missing
	 */
	public int enqueueEvent( FPTITrackingLogData fptiLogData) {
		int retVal = com.cylario.operation.FPTITrackingStatus.INTERNAL_ERROR;
		Logging.v(LOG_TAG, "enqueueEvent called.");
		
		if (fptiLogData == null) {
			retVal = com.cylario.operation.FPTITrackingStatus.REQUIRED_PARAM_MISSING;			
			Logging.v(LOG_TAG, "returning with status FPTITrackingStatus.REQUIRED_PARAM_MISSING");
		}
		else {	
		  // This log line reads events and actor, so a log data object whose events or actor is
		  // null throws here before it is queued.
		  Logging.v(LOG_TAG, "fptiLogData to be queued=visitor_id:" + fptiLogData.getEvents().getActor().getVisitorID() +"::visit_id:"+fptiLogData.getEvents().getActor().getVisitID() );
		  // There is no duplicate check: the same object queued twice is sent twice.
		  _fptiLogDataList.add(fptiLogData);
		
		  Logging.v(LOG_TAG, "returning with status FPTITrackingStatus.SUCCESS");
		  retVal = com.cylario.operation.FPTITrackingStatus.SUCCESS;
		}
		
		return retVal;		
	}
	
	
	/**
	 * Register the callback that is to be called when this component is asked to send tracking data.
	 * FPTICommCallbackExampleClass is provide as an example of what will need to be implemented in order to support communication outside the VM of
	 * this component.
	 * 
	 * @param fpticci FPTICommCallbackInterface class that handles rest communication at a later time.
	 * @return FPTITrackingStatus return value if the callback is successfully established, REQUIRED_PARAM_MISSING if required parameter is missing
	 */
	public int registerCommCallback(FPTICommCallbackInterface fpticci) {
		
		int retVal = com.cylario.operation.FPTITrackingStatus.INTERNAL_ERROR;
		Logging.v(LOG_TAG, "registerCommCallback called.");
		
		if (fpticci == null) {
			retVal = com.cylario.operation.FPTITrackingStatus.REQUIRED_PARAM_MISSING;			
			Logging.v(LOG_TAG, "returning with status FPTITrackingStatus.REQUIRED_PARAM_MISSING");
		}
		else {
			Logging.v(LOG_TAG, "callbackclass to register="+fpticci.getClass().getName());
		    // A later registration replaces the earlier callback; only one is kept.
		    _callbackClass = fpticci;
		
		    Logging.v(LOG_TAG, "returning with status FPTITrackingStatus.SUCCESS");
		    retVal = com.cylario.operation.FPTITrackingStatus.SUCCESS;
		}
		
		return retVal;		
	}
	
	
	
	/**
	 * Send the queued events through the registered callback.
	 * 
	 * @return FPTITrackingStatus return value if the events were handed to the callback, NO_CALLBACK_ESTABLISHED if there is no callback established to handle sending
	 */
	@SuppressWarnings("unchecked")
	public int sendQueuedEvents() {
		int retVal = com.cylario.operation.FPTITrackingStatus.INTERNAL_ERROR;
		Logging.d(LOG_TAG, "sendQueuedEvents called.");
		
		
		if (_callbackClass == null) {
			retVal = com.cylario.operation.FPTITrackingStatus.NO_CALLBACK_ESTABLISHED;			
			Logging.v(LOG_TAG, "returning with status FPTITrackingStatus.NO_CALLBACK_ESTABLISHED");
			
		}
		else if (_fptiLogDataList == null) {
			retVal = com.cylario.operation.FPTITrackingStatus.NO_PAYLOAD_ESTABLISHED;			
			Logging.v(LOG_TAG, "returning with status FPTITrackingStatus.NO_PAYLOAD_ESTABLISHED");
		}
		else {
		
		    // Copy, then clear, so events enqueued while the loop runs go into the emptied list
		    // and wait for the next send instead of changing the list being iterated.
		    ArrayList<FPTITrackingLogData>  fptiLogDataListClone = (ArrayList<FPTITrackingLogData>)_fptiLogDataList.clone();
		    // The queue is emptied before anything is sent, so an event whose conversion fails is
		    // dropped, not kept for a retry.
		    _fptiLogDataList.clear();
	
		    // store each FPTILogData in the list, transform it into a json payload, give to callbacklass to send it off
		    Iterator<FPTITrackingLogData> itr = fptiLogDataListClone.iterator();
		    
		    
		    while (itr.hasNext()) 
		    {
		    	FPTITrackingLogData curr = itr.next();
			   
			 
					try {
						String currPayload = FPTIUtils.convertLogDataToJSON(curr);
						
						Logging.v(LOG_TAG, "sending with payload="+currPayload);

						// The callback holds one payload at a time, so each event must be
						// transmitted before the next payload is set.
						_callbackClass.setPayload(currPayload);
						_callbackClass.transmit();
					} catch (IOException e) {
						e.printStackTrace();
					} 
					
					try {
						// Pauses 500 ms after every event, including the last, so sending n events
						// blocks the caller at least n × 500 ms, e.g. 2 events take a full second.
						Thread.sleep(500);
					} catch (InterruptedException e) {
						// An interrupt only ends this pause early; it is logged and the loop goes
						// on with the next event.
						Logging.e(LOG_TAG, e.getMessage(), e);
						e.printStackTrace();
					}
		    }		
		    
		    Logging.v(LOG_TAG, "returning with status FPTITrackingStatus.SUCCESS");
		    // SUCCESS means the events were handed to the callback, not that they arrived
		    // anywhere; an empty queue also returns SUCCESS.
		    retVal = com.cylario.operation.FPTITrackingStatus.SUCCESS;
		    
		}
		
		return retVal;		
	}
	
	// sample main for tracking
	public static void main(String[] args) {
		
		FPTITrackingController controller = new FPTITrackingController();
		controller.registerCommCallback(new FPTICommCallbackExampleClass());
		String my_visitor_guid = controller.generateVisitorGUID();
		
		
		Map<String,String> em = new HashMap<String,String>();
		em.put("event1", "123");
		em.put("event2", "456");
		// Both events share the visit id and the visitor GUID; only their event params differ.
		FPTITrackingLogData fti = new FPTITrackingLogData("session_id_1", my_visitor_guid, em);
		controller.enqueueEvent(fti);
		
		
		Map<String,String> papi = new HashMap<String,String>();
		papi.put("event1", "abc");
		papi.put("event2", "def");
		FPTITrackingLogData fti2 = new FPTITrackingLogData("session_id_1", my_visitor_guid, papi);
		controller.enqueueEvent(fti2);		
		
		
		
		// Sends both queued events through the example callback, which only prints them.
		controller.sendQueuedEvents();
		

	}

}
