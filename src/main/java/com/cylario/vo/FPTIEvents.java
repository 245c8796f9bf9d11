/*
 * Holds one tracking event's actor, channel, timestamp string and parameter map; the
 * @SerializedName values fix the JSON keys Gson writes for each field when the enclosing log data
 * is serialized.
 */
package com.cylario.vo;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * Basic class to hold get/set for the FPTI event data.
 * 
 *
 */
public class FPTIEvents {
	
	@SerializedName("actor")
	private FPTIActor actor;
			
	@SerializedName("channel")
	private String channel;
	
	@SerializedName("tracking_event")
	private String trackingEvent;  // this is milliseconds elapsed since epoch
	
	@SerializedName("event_params")
	private Map<String,String> eventParams;


	
	public FPTIActor getActor() {
		return actor;
	}
	public void setActor(FPTIActor actor) {
		this.actor = actor;
	}
	public String getChannel() {
		return channel;
	}
	public void setChannel(String channel) {
		this.channel = channel;
	}
	public String getTrackingEvent() {
		return trackingEvent;
	}
	public void setTrackingEvent(String trackingEvent) {
		this.trackingEvent = trackingEvent;
	}
	public Map<String, String> getEventParams() {
		return eventParams;
	}
	/**
	 * Stores the caller's map reference itself, so later changes to that map show up when the
	 * event is serialized.
	 */
	public void setEventsParams(Map<String, String> eventParams) {
		this.eventParams = eventParams;
	}
	
	
}
