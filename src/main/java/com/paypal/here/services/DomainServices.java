/*
 * Holds the finished service graph from DomainServiceFactory.create as 21 public final fields, one
 * per constructor argument, so callers read services directly and cannot replace them after
 * construction. The constructor is package-private, which limits construction to code in this
 * package such as the factory. It copies references without checks, so a null passed in is stored
 * as null.
 */
package com.paypal.here.services;

import com.paypal.here.communication.data.remoteinstructions.RemoteInstructions;
import com.paypal.here.domain.reporting.PPHErrorReporter;
import com.paypal.here.services.barcode.FakeBarcodeScanService;
import com.paypal.here.services.cardreader.ICardReaderService;
import com.paypal.here.services.compatibility.SwiperCompatibilityService;
import com.paypal.here.services.featuremap.FeatureMapService;
import com.paypal.here.services.inventory.IInventoryService;
import com.paypal.here.services.invoicing.InvoiceManagementService;
import com.paypal.here.services.invoicing.PaymentService;
import com.paypal.here.services.merchant.IMerchantService;
import com.paypal.here.services.merchant.reports.MerchantReportService;
import com.paypal.here.services.newlogin.proxy.AuthenticationService;
import com.paypal.here.services.onboarding.OnboardingService;
import com.paypal.here.services.reporting.TrackingServiceDispatcher;
import com.paypal.here.services.tax.ITaxService;
import com.paypal.here.services.thirdpartyintegration.ThirdPartyIntegrationService;
import com.paypal.here.services.thirdpartyintegration.ThirdPartyInventoryRepository;
import com.paypal.here.services.transaction.PPHTransactionControllerService;
import com.paypal.here.services.tutorial.ITutorialService;
import com.paypal.merchant.sdk.internal.service.cal.CalLoggingService;
import com.paypal.merchantcore.services.pxp.PXPService;

public class DomainServices {
    public final ITaxService taxService;
    public final IInventoryService inventoryService;
    public final IMerchantService merchantService;
    public final ITutorialService tutorialService;
    public final MerchantReportService merchantReportService;
    public final InvoiceManagementService invoiceManagementService;
    public final CalLoggingService calLoggingService;
    /**
     * Named trackingDispatcher here but trackingService in the factory; it is the same dispatcher
     * given to the card reader, third-party integration and error reporting services.
     */
    public final TrackingServiceDispatcher trackingDispatcher;
    public final ThirdPartyIntegrationService thirdPartyIntegrationService;
    /**
     * Declared as OnboardingService; the factory supplies a KBOnboardingService.
     */
    public final OnboardingService onboardingService;
    /**
     * Typed as the ICardReaderService interface although the factory passes a
     * PPHCardReaderService, so callers see only the interface methods.
     */
    public final ICardReaderService cardReaderService;
    public final SwiperCompatibilityService swiperCompatibilityService;
    /**
     * The underscore prefix, shared with _thirdPartyInventoryRepository, does not change access;
     * both are ordinary public fields.
     */
    public final RemoteInstructions _remoteInstructions;
    public final FakeBarcodeScanService fakeBarcodeScanService;
    /**
     * Holds the same repository object the factory gives to the merchant and third-party
     * integration services, so work through this field acts on the object those services hold.
     */
    public final ThirdPartyInventoryRepository _thirdPartyInventoryRepository;
    public final PaymentService paymentService;
    public final PPHTransactionControllerService pphTransactionService;
    /**
     * Refers to the PXP service built directly in create; the card reader service holds a separate
     * PXPServiceImpl.
     */
    public final PXPService pxpService;
    /**
     * Declared as AuthenticationService, though the factory supplies the LoginFacade created by
     * LoginFacadeFactoryImpl.
     */
    public final AuthenticationService loginFacade;
    public final PPHErrorReporter pphErrorReporter;
    public final FeatureMapService featureMapService;

    /**
     * Parameter order mirrors the field order and the factory's call. Because every field is
     * final, each must be assigned here exactly once.
     */
    DomainServices(ITaxService taxService, IInventoryService inventoryService, IMerchantService merchantService,
                   ITutorialService tutorialService, MerchantReportService merchantReportService,
                   InvoiceManagementService invoiceManagementService, CalLoggingService calLoggingService,
                   TrackingServiceDispatcher trackingDispatcher, ThirdPartyIntegrationService thirdPartyIntegrationService,
                   OnboardingService onboardingService, ICardReaderService cardReaderService,
                   SwiperCompatibilityService swiperCompatibilityService, RemoteInstructions remoteInstructions,
                   FakeBarcodeScanService fakeBarcodeScanService, ThirdPartyInventoryRepository thirdPartyInventoryRepository,
                   PaymentService paymentService, PPHTransactionControllerService pphTransactionService,
                   PXPService pxpService, AuthenticationService loginFacade, PPHErrorReporter pphErrorReporter,
                   FeatureMapService featureMapService) {
        this.taxService = taxService;
        this.inventoryService = inventoryService;
        this.merchantService = merchantService;
        this.tutorialService = tutorialService;
        this.merchantReportService = merchantReportService;
        this.invoiceManagementService = invoiceManagementService;
        this.calLoggingService = calLoggingService;
        this.trackingDispatcher = trackingDispatcher;
        this.thirdPartyIntegrationService = thirdPartyIntegrationService;
        this.onboardingService = onboardingService;
        this.cardReaderService = cardReaderService;
        this.swiperCompatibilityService = swiperCompatibilityService;
        this._remoteInstructions = remoteInstructions;
        this.fakeBarcodeScanService = fakeBarcodeScanService;
        this._thirdPartyInventoryRepository = thirdPartyInventoryRepository;
        this.paymentService = paymentService;
        this.pphTransactionService = pphTransactionService;
        this.pxpService = pxpService;
        this.loginFacade = loginFacade;
        this.pphErrorReporter = pphErrorReporter;
        this.featureMapService = featureMapService;
    }
}
