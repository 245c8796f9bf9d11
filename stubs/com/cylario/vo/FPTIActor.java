/*
 * Plain stand-in for the tracking library's com.cylario.vo.FPTIActor (analytics is a service
 * that isn't rebuilt): the visit and visitor ids that FPTITrackingLogData puts in an event, held
 * for serialization like FPTIEvents beside it.
 */
package com.cylario.vo;

import com.google.gson.annotations.SerializedName;

public class FPTIActor {

	@SerializedName("visit_id")
	private String visitID;

	@SerializedName("visitor_id")
	private String visitorID;

	public String getVisitID() {
		return visitID;
	}
	public void setVisitID(String visitID) {
		this.visitID = visitID;
	}
	public String getVisitorID() {
		return visitorID;
	}
	public void setVisitorID(String visitorID) {
		this.visitorID = visitorID;
	}
}
