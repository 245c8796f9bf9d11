package com.cylario.vo;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * Basic class to hold the get/set structure of the FPTI class when tokenized for rest transmission.
 * - sets up the defaults for some of the elements.
 * 
 *
 */
public class FPTITrackingLogData {

	/**
	 * Created along with the object, so getEvents is non-null unless setEvents(null) is called;
	 * the controller's log line depends on this.
	 */
	@SerializedName("events")
	private FPTIEvents events = new FPTIEvents();

	
	public FPTIEvents getEvents() {
		return events;
	}

	public void setEvents(FPTIEvents events) {
		this.events = events;
	}
	
	
	private void setupActor(FPTIActor actor, String visit_id, String visitor_id) {
		actor.setVisitorID(visitor_id);
		actor.setVisitID(visit_id);
	}
	
	private void setupEventParams(Map<String,String> eventParams) {		
		eventParams.put("sv", "mobile");
		
		if ((eventParams.get("e") == null) || (!eventParams.get("e").equalsIgnoreCase("cl"))) {
		    eventParams.put("e", "im"); // event type - defaults to "im" unless it is "cl"
		}
		
		
	}
	
	
	
	/**
	 * The order is visit id, then visitor id; both are strings, so passing them swapped goes
	 * unnoticed.
	 */
	public FPTITrackingLogData(String visit_id, String visitor_id, Map<String,String> eventParams) {
		
		FPTIActor actor = new FPTIActor();
		
		setupActor(actor, visit_id, visitor_id);
		
		events.setChannel("mobile");
		// The time is fixed when the object is built, not when it is sent, so queued events keep
		// their creation time.
		events.setTrackingEvent(Long.toString(System.currentTimeMillis()));
		events.setActor(actor);
		setupEventParams(eventParams);
		events.setEventsParams(eventParams);
		
		
	}

	
	
	

}
