/*
 * Picks a networking implementation and a matching cookie-clearing strategy by Android API level,
 * then builds a MerchantReportService from them. API 14 and up share ReportsCookieHandler, which
 * installs its own CookieManager as the process-wide default. Older devices reuse the gingerbread
 * service interface from ApplicationServices and clear cookies through that interface.
 */
package com.paypal.here.services.merchant.reports;

import android.os.Build;

import com.paypal.here.services.ApplicationServices;
import com.paypal.here.services.merchant.IMerchantService;
import com.paypal.merchant.sdk.internal.service.ServiceInterfaceImpl;
import com.paypal.merchant.sdk.internal.service.ServiceInterfaceVolleyImpl;
import com.paypal.networking.ServiceInterface;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;

/**
 * Handles creation of the reports service and handling of the cookie store.
 */
public class MerchantReportServiceFactory {

    /**
     * Each instance owns a fresh CookieManager that accepts all cookies, and clear only empties
     * that manager's store.
     */
    static class ReportsCookieHandler implements MerchantReportService.CookieHandler {

        private final CookieManager _cookieManager = new CookieManager();

        private ReportsCookieHandler(){
            _cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
            // Replaces the JVM-wide default cookie handler, so every ReportsCookieHandler built
            // displaces the one installed before it.
            CookieHandler.setDefault(_cookieManager);
        }

        @Override
        public void clear(){
            _cookieManager.getCookieStore().removeAll();
        }
    }

    public static MerchantReportService createMerchantReportService(final ApplicationServices services, IMerchantService merchantService){
        ServiceInterface si;
        MerchantReportService.CookieHandler cookieHandler;

        // For example, a device on API 21 meets KITKAT (19) and gets the Volley-based singleton,
        // while API 16 falls into the next branch.
        if(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT){
            si = ServiceInterfaceVolleyImpl.getInstance();
            cookieHandler = new ReportsCookieHandler();
        }
        else if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH &&
                Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT){
            si = ServiceInterfaceImpl.getInstance();
            cookieHandler = new ReportsCookieHandler();
        }
        else  {
            si = services.gingerbreadServiceInterface;

            // si is assigned in several branches, so a final copy is needed for the anonymous
            // class below to capture it.
            final ServiceInterface serviceInterface = si;
            cookieHandler = new MerchantReportService.CookieHandler() {
                @Override
                public void clear() {
                    serviceInterface.clearCookieStore();
                }
            };
        }

        return new MerchantReportService(si, cookieHandler, merchantService);
    }
}
