/*
 * Binds the generic service request to feedback tickets. Each FeedbackInfo becomes a
 * SendFeedbackRequest paired with the shared app info, and each call gets a new
 * SendFeedbackResponse using the shared Gson. Subscribers therefore receive a Result of TicketDTO
 * and ServiceError.
 */
package com.paypal.merchantcore.services.feedback;

import com.google.gson.Gson;
import com.paypal.merchantcore.domain.feedback.FeedbackAppInfo;
import com.paypal.merchantcore.domain.feedback.FeedbackInfo;
import com.paypal.merchantcore.domain.feedback.TicketDTO;
import com.paypal.merchantcore.services.common.ServiceInterfaceRequest;
import com.paypal.networking.ServiceInterface;

public class FeedbackRequester extends ServiceInterfaceRequest<SendFeedbackRequest, FeedbackInfo, TicketDTO, SendFeedbackResponse >  {
    private final FeedbackAppInfo _appInfo;
    private final Gson _gson;

    public FeedbackRequester(FeedbackAppInfo appInfo, ServiceInterface serviceInterface, Gson gson){
        super(serviceInterface);
        _appInfo = appInfo;
        _gson = gson;
    }

    @Override
    public SendFeedbackRequest createRequest(FeedbackInfo args) {
        return new SendFeedbackRequest(args, _appInfo);
    }

    @Override
    public SendFeedbackResponse createResponse() {
        return new SendFeedbackResponse(_gson);
    }
}
