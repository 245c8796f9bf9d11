/*
 * Describes a GET call that asks the experimentation service which treatments apply to a page and
 * payer, optionally scoped by country. getURI builds the address from the environment and the
 * constructor's values, getHeaderValues adds JSON content headers, and the remaining overrides fix
 * the body as empty, the retry count, the timeout and the priority for the networking layer.
 */
package com.paypal.merchantcore.domain.pxp;

import com.paypal.android.base.util.StringUtils;
import com.paypal.networking.NetworkEnvironment;
import com.paypal.networking.ServiceRequest;
import com.paypal.networking.domain.AbstractRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Provides the metadata for a PXPRequest to be sent over the network
 */
public class PXPRequest extends AbstractRequest {

   private String _treatmentName;
   private String _payerID;
   private String _country;
   private final NetworkEnvironment _networkEnvironment;

   public PXPRequest(String treatmentName, String payerId, String buyerCountry, NetworkEnvironment networkEnvironment) {
      super();
      this._treatmentName = treatmentName;
      this._payerID = payerId;
      this._country = buyerCountry;
      this._networkEnvironment = networkEnvironment;
   }

   /**
    * Live environments use the HTTPS host; all others use the environment's host.
    * Treatment name, payer id and country are inserted verbatim, so they must already be
    * query-safe.
    */
   @Override
   public String getURI() {
      StringBuilder stringBuilder = new StringBuilder();
      if (_networkEnvironment.isLive()) {
         stringBuilder.append("https://api.experiments.example");
      } else {
         stringBuilder.append(_networkEnvironment.getEnvironmentHost());
      }
      // The values are joined with string concatenation, so a null treatment name or payer id
      // appears as the text null. Example on a non-live environment with host H: page home, payer
      // P1, country US gives H/v1/experimentation/treatments?pg=home&UID=P1&ctx.country=US.
      stringBuilder.append("/v1/experimentation/treatments?pg=" + _treatmentName + "&UID=" + _payerID);
      // The country parameter is left out entirely when StringUtils reports it empty.
      if (StringUtils.isNotEmpty(_country)) {
         stringBuilder.append("&ctx.country=");
         stringBuilder.append(_country);
      }
      return stringBuilder.toString();
   }

   @Override
   public String getPayloadAsString() {
      // A GET carries no body, so the payload is an empty string.
      return "";
   }

   @Override
   public ServiceRequest.RequestMethod getRequestMethod() {
      return ServiceRequest.RequestMethod.GET;
   }

   @Override
   public Map<String, String> getHeaderValues() {
      Map<String, String> headerParams = new HashMap<String, String>();
      headerParams.put("Content-Type", "application/json");
      headerParams.put("Accept", "application/json");
      if (!_networkEnvironment.isLive()) {
         headerParams.put("CLIENT-AUTH", "No Cert");
      }
      return headerParams;
   }

   @Override
   public int getMaxRetries() {
      return 1;
   }

   @Override
   public int getMaxNetworkTimeout() {
      return 20000;
   }

   @Override
   public ServiceRequest.Priority getPriority() {
      return ServiceRequest.Priority.NORMAL;
   }
}
