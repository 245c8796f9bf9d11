package com.paypal.here.domain.helpers;

/**
 * Status of a data request. DefaultResponse.Tools only ever yields SUCCESS, SESSION_TIMEOUT or
 * ERROR; the other constants come from elsewhere.
 */
public enum DataStatus {
	
	IN_PROGRESS, // data should be get from server, just wait
	SUCCESS,     // everything is ok
	SUCCESS_WITH_WARNING, // server successfully return some information, but we should take notice that there are something wrong
	ERROR,       // just error, present error message
	SESSION_TIMEOUT; // usually related to authentication error
	
	public boolean isSuccess() {
		return SUCCESS == this;
	}
	
	public boolean isSuccessWithWarning() {
		return SUCCESS_WITH_WARNING == this;
	}
	
	public boolean isSessionTimeout() {
		return SESSION_TIMEOUT == this;
	}

    public boolean isInProgress() {
        return this == IN_PROGRESS;
    }

    public boolean isError() {
        return this == ERROR;
    }
}
