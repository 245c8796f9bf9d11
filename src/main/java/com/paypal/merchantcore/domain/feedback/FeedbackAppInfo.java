/*
 * Holds a feedback service URL set once at construction and returns it unchanged.
 */
package com.paypal.merchantcore.domain.feedback;

public class FeedbackAppInfo {

   private final String _feedbackServiceUrl;

   public FeedbackAppInfo(String feedbackServiceUrl){
      _feedbackServiceUrl = feedbackServiceUrl;
   }

   public String getFeedbackServiceUrl(){
      return _feedbackServiceUrl;
   }
}
