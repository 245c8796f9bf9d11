/*
 * Builds, copies and stores PPHInvoice objects for the active merchant, and passes invoice change
 * events on to registered listeners. Blank invoices take their defaults from the merchant and tax
 * services in createInvoice, get a repository identity in createWithoutSaving, and are saved by
 * the public create methods. The InvoiceSummary and InvoiceDetails overloads instead copy
 * server-side invoice data onto a new invoice: status, dates, items, tip, discount and payment
 * details. Those overloads hold recalculation while fields are set and release it before saving.
 * dispatchInvoiceEvent walks a copy of the listener list, so listeners may register or unregister
 * while an event is being delivered.
 */
package com.paypal.here.services.invoicing;

import com.paypal.android.base.commons.lang.Optional;
import com.paypal.android.base.util.StringUtils;
import com.paypal.here.dao.repositories.invoice.InvoiceRepository;
import com.paypal.here.domain.invoicing.BusinessInfo;
import com.paypal.here.domain.invoicing.InvoiceDetails;
import com.paypal.here.domain.invoicing.InvoiceIdentity;
import com.paypal.here.domain.invoicing.InvoiceSummary;
import com.paypal.here.domain.merchant.IMerchant;
import com.paypal.here.domain.shopping.InventoryItem;
import com.paypal.here.domain.shopping.PPHInvoice;
import com.paypal.here.domain.shopping.PPHInvoice.InvoiceEvent;
import com.paypal.here.domain.shopping.PPHInvoice.InvoiceEvents;
import com.paypal.here.domain.shopping.PPHInvoice.InvoiceListener;
import com.paypal.here.domain.shopping.Product;
import com.paypal.here.domain.shopping.TaxRate;
import com.paypal.here.services.inventory.IInventoryService;
import com.paypal.here.services.merchant.IMerchantService;
import com.paypal.here.services.tax.ITaxService;
import com.paypal.here.util.invoice.InvoiceItemUtil;
import com.paypal.merchant.sdk.domain.DomainFactory;
import com.paypal.merchant.sdk.domain.Invoice;
import com.paypal.merchant.sdk.domain.Invoice.Status;
import com.paypal.merchant.sdk.domain.InvoiceItem;
import com.paypal.merchant.sdk.domain.PaymentMethod;
import com.paypal.merchant.sdk.domain.PaymentTerms;
import com.paypal.merchant.sdk.domain.SecureCreditCard;
import com.paypal.merchant.sdk.domain.shopping.Discount;
import com.paypal.merchant.sdk.domain.shopping.Tip;
import com.paypal.merchant.sdk.internal.service.InvoiceService;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Every invoice this class persists goes through _invoiceRepository.save, and clearInvoices
 * empties that same repository.
 */
public class KBInvoicingManagementService implements InvoiceManagementService {

	private final InvoiceRepository _invoiceRepository;

	/**
	 * Registered listeners; the same listener is never added more than once
	 */
	private final List<InvoiceListener> _invoiceListeners = new ArrayList<InvoiceListener>();

	/**
	 * The active merchant is fetched on each create call, so a user switch is seen by the next
	 * invoice built.
	 */
	private final IMerchantService _merchantService;
	private final ITaxService _taxService;
	private final IInventoryService _inventoryService;
	private final InvoiceService _invoiceService;
	/**
	 * Placeholder customer email set by createInvoice; create(InvoiceSummary) overwrites it with
	 * the payer email from the summary.
	 */
	public static final String FAKE_EMAIL = "noreply@invoices.example";

	public KBInvoicingManagementService(final InvoiceRepository repo, final IMerchantService merchantService,
			final ITaxService taxService, final InvoiceService invoiceService, final IInventoryService inventoryService) {
		_invoiceRepository = repo;
		_merchantService = merchantService;
		_taxService = taxService;
		_invoiceService = invoiceService;
		_inventoryService = inventoryService;
	}

	@Override
	public void addInvoiceListener(final InvoiceListener l) {
		// contains compares with equals, so a second listener equal to a registered one is ignored
		// and no listener is notified twice per event.
		if (!_invoiceListeners.contains(l)) {
			_invoiceListeners.add(l);
		}
	}

	@Override
	public void removeInvoiceListener(final InvoiceListener l) {
		// Removing a listener that was never added leaves the list unchanged. A listener removed
		// during a dispatch still receives that event, because dispatch iterates a copy.
		_invoiceListeners.remove(l);
	}

	@Override
	public Optional<PPHInvoice> getInvoiceById(final String id) {
		// A null or empty id returns absent without querying the repository. Any other id is
		// resolved by the repository, which may itself return absent.
		return StringUtils.isEmpty(id) ? Optional.<PPHInvoice> absent() : _invoiceRepository.getBy(id);
	}

	@Override
	public PPHInvoice create() {
		final PPHInvoice invoice = createWithoutSaving();
		// The invoice is saved with DRAFT status and its newly issued identity.
		_invoiceRepository.save(invoice);
		return invoice;
	}

	/**
	 * Creates a new invoice, but doesn't save in the repository
	 */
	private PPHInvoice createWithoutSaving() {
		final PPHInvoice invoice = createInvoice();
		// The identity is issued by the repository here, before any save, so callers may replace
		// it, as createNewFrom and create(InvoiceSummary) do.
		invoice.setInvoiceIdentity(_invoiceRepository.createNewIdentity());
		// DRAFT replaces the NEW status that createInvoice set, so every invoice from this path is
		// stored as a draft.
		invoice.setStatus(Status.DRAFT);
		return invoice;
	}

	/**
	 * With a null template this returns the blank invoice that create() has already saved.
	 * Otherwise the copy is saved once, under the template's identity.
	 */
	@Override
	public PPHInvoice createNewFrom(final PPHInvoice template) {
		final PPHInvoice invoice = template == null ? create() : createWithoutSaving();

		if (template != null) {
			// Each template item is added with the quantity the template records for that item, so
			// a line with quantity 3 stays at 3 in the copy.
			for (final InvoiceItem item : template.getItems()) {
				invoice.addItem(item, template.getQuantityForItem(item));
			}
			final Discount disc = template.getDiscount();
			//Add any invoice wide settings to the new invoice if available
			invoice.setTip(null);
			invoice.setDiscount(disc);
			// The copy takes the template's identity, so a retried payment updates the same
			// server invoice instead of creating another one.
			invoice.setInvoiceIdentity(template.getInvoiceIdentityInfo());
			// The template's last error moves to the copy, so whatever reads the error sees the
			// same value on both invoices.
			invoice.addLastError(template.getLastError());
			_invoiceRepository.save(invoice);
		}

		return invoice;
	}

	@Override
	public PPHInvoice create(final InvoiceSummary item) {
		final IMerchant merchant = _merchantService.getActiveUser();
		final String id = item.getInvoiceID();

		// This starts from createInvoice's defaults, so tax-inclusive and tax-enabled settings
		// still come from the tax service. Fields not overwritten below keep their defaults.
		final PPHInvoice invoice = createWithoutSaving();
		invoice.setPaymentMethod(null);
		invoice.setInvoiceSummary(item);
		invoice.setInvoiceNumber(item.getNumber());

		// Recalculation is released further down but not run here, unlike the InvoiceDetails
		// overloads, which call recalculate before saving.
		invoice.setHoldRecalculation(true);

		invoice.setInvoiceID(id);
		invoice.setMerchant(merchant);
		invoice.setInvoiceDate(item.getInvoiceDate());
		invoice.setDueDate(item.getDueDate());
		invoice.setReferrerCode(merchant.getReferrerCode());
		invoice.setCustomerEmail(item.getPayerEmail());
		invoice.setStatus(item.getStatus());

		final Invoice.Status status = item.getStatus();
		//Paid invoices are marked PAID; SENT/PENDING invoices are marked as invoiced
		if (status.equals(Invoice.Status.PAID) || status.equals(Invoice.Status.MARKED_AS_PAID)) {
			invoice.setStatus(Status.PAID);
		} else if (status.equals(Status.PENDING) || status.equals(Status.SENT)) {
			invoice.setPaymentMethod(PaymentMethod.INVOICE);
		}

		if (merchant.isSecondaryUser()) {
			invoice.setSecondaryUserInfo(merchant.getSecondaryUserInfo());
		}

		// This replaces the identity issued by createWithoutSaving with one built from the
		// summary's id and number and an empty URL.
		invoice.setInvoiceIdentity(new InvoiceIdentity(id, item.getNumber(), ""));

		invoice.setHoldRecalculation(false);
		_invoiceRepository.save(invoice);

		return invoice;
	}

	@Override
	public PPHInvoice create(InvoiceDetails item, PPHInvoice invoiceItem) {
		final IMerchant merchant = _merchantService.getActiveUser();
		final String id = invoiceItem.getInvoiceID();
		final InvoiceDetails.Invoice invoice = item.getInvoice();

		// The invoice is built directly rather than through createInvoice, so no CASH method,
		// placeholder email or tax-enabled flag is applied. Only what is copied below is set.
		final PPHInvoice invoiceA = new PPHInvoice(merchant, this, _invoiceService, _taxService);

		invoiceA.setPaymentMethod(null);
		// The summary, id, dates and status come from the existing invoiceItem, while items,
		// terms, memo, discount and payment data come from the details.
		invoiceA.setInvoiceSummary(invoiceItem.getInvoiceSummary());

		invoiceA.setHoldRecalculation(true);

		InvoiceDetails.Invoice.PaymentInformation paymentInfo = InvoiceDetails.Invoice.Tools.getPaymentMethodAndLocation(item);

		Optional<PaymentMethod> paymentMethod = paymentInfo.getPaymentMethod();
		Optional<Discount> discount = invoice.getDiscount();
		List<InvoiceDetails.Item> itemList = invoice.getItemList();

		//Setting PaymentDetails
		if (item.getPaymentDetails() != null) {
			//Use the PayPal payment's transaction ID for payments made via PayPal
			if (item.getPaymentDetails().isViaPayPal()) {
				// The transaction ID is set only for payments made via PayPal. For other payments,
				// the record created further down uses whatever getTransactionID returns on this
				// new invoice.
				invoiceA.setTransactionID(item.getPaymentDetails().getPayPalPayment().getTransactionID());
				invoiceA.setPaymentDetails(item.getPaymentDetails());
			} else {
				invoiceA.setPaymentDetails(item.getPaymentDetails());
			}

		}

		invoiceA.setInvoiceID(id);
		invoiceA.setMerchant(merchant);
		invoiceA.setInvoiceDate(invoiceItem.getInvoiceDate());
		invoiceA.setDueDate(invoiceItem.getDueDate());
		invoiceA.setReferrerCode(merchant.getReferrerCode());
		invoiceA.setTaxInclusive(invoice.isTaxIncludedInPrice());
		invoiceA.setPaymentTerms(invoice.getPaymentTerms());
		invoiceA.setCustomerEmail(invoice.getPayerEmail());
		invoiceA.setStatus(invoiceItem.getStatus());
		invoiceA.setPrivateMemo(item.getInvoice().getMerchantMemo());

		final Invoice.Status status = invoiceItem.getStatus();
		//Setting the payment method if payment details are available
		if (paymentMethod.hasValue()) {
			// Because the PENDING/SENT check runs after this, a SENT invoice with a known payment
			// method still ends up as INVOICE. For example, CASH is replaced by INVOICE.
			invoiceA.setPaymentMethod(paymentInfo.getPaymentMethod().getValue());
		}
		//Paid invoices are marked PAID; SENT/PENDING invoices are marked as invoiced
		if (status.equals(Invoice.Status.PAID) || status.equals(Invoice.Status.MARKED_AS_PAID)) {
			invoiceA.setStatus(Invoice.Status.PAID);
		} else if (status.equals(Invoice.Status.PENDING) || status.equals(Invoice.Status.SENT)) {
			invoiceA.setPaymentMethod(PaymentMethod.INVOICE);
		}

		if (merchant.isSecondaryUser()) {
			invoiceA.setSecondaryUserInfo(merchant.getSecondaryUserInfo());
		}

		if (discount.hasValue()) {
			invoiceA.setDiscount(discount.getValue());
		}

		//Set a new Tip equal to the Amount of Gratuity, if gratuity exists
		Optional<BigDecimal> gratuity = Optional.absent();
		if (itemList != null) {
			for (InvoiceDetails.Item items : itemList) {
				// Item names must be non-null, since equals is called on them. If several items
				// are named Gratuity, the last one wins; for example, 2.00 then 3.00 gives a tip
				// of 3.00.
				gratuity = items.getName().equals("Gratuity") ? Optional.of(items.getTotalPrice()) : gratuity;
			}
		}
		if (gratuity.hasValue()) {
			invoiceA.setTip(new Tip(Tip.Type.AMOUNT, gratuity.getValue()));
		}

		final BusinessInfo customerInfo = invoice.getBillingInfo();

		//Set the CustomerInfo if customer info exists
		if (customerInfo != null) {
			invoiceA.setCustomerInfo(customerInfo);
		}

		//Adding items to the PPHInvoice from InvoiceDetails' Item List
		if (itemList != null) {
			for (int i = 0; i < itemList.size(); i++) {
				//Grabbing the tax rate of each item
				TaxRate defaultTaxRate = TaxRate.NO_TAX;
				// Items without a tax rate use NO_TAX rather than the tax service's default rate.
				final TaxRate tax = itemList.get(i).getTaxRate().hasValue() ? itemList.get(i).getTaxRate().getValue()
						: defaultTaxRate;

				//Picture URL of the inventory product with the same name, if any
				final List<InventoryItem> inventoryItems = _inventoryService.getInventoryItems();
				String picURL = "";
				for (final InventoryItem invItem : inventoryItems) {
					// An exact, case-sensitive name match is required. When several inventory
					// products share the name, the last one's picture URL is used.
					picURL = invItem.getProduct().getName().equals(itemList.get(i).getName()) ? invItem.getProduct().getPictureUrl()
							: picURL;
				}

				//Skipping the tip item because it was set above
				if (!itemList.get(i).getName().equals("Gratuity")) {
					// Each detail line becomes a new IN_APP product with the line's name and unit
					// price, an empty barcode and picture ID -1, and is added with the line's
					// quantity and description.
					final Product.Builder itemBuilder = new Product.Builder(Product.Type.IN_APP, itemList.get(i).getName(), itemList
							.get(i)
							.getUnitPrice());
					itemBuilder.setTaxRate(tax);
					itemBuilder.setBarcode("");
					itemBuilder.setPictureID(-1);

					final Product product = itemBuilder.create();
					if (StringUtils.isNotEmpty(picURL)) {
						product.setPictureUrl(picURL);
					}

					invoiceA.addItem(product, itemList.get(i).getQuantity(), itemList.get(i).getDescription());
				}
			}
		}

		// The identity uses the invoice number from the details and the details' invoice URL.
		invoiceA.setInvoiceIdentity(new InvoiceIdentity(id, item.getInvoice().getNumber(), item.getInvoiceURL()));

		final InvoiceDetails.PaymentDetails paymentDetails = item.getPaymentDetails();

		// This repeats the lookup done above on the same item, and its result supplies the card,
		// payment-method text and card digits below.
		final InvoiceDetails.Invoice.PaymentInformation paymentDetailsPaymentInfo = InvoiceDetails.Invoice.Tools
				.getPaymentMethodAndLocation(item);

		if (paymentDetails != null) {
			String transactionId = invoiceA.getTransactionID();

			//Creating and adding a transaction record to the PPHInvoice
			Optional<SecureCreditCard> secureCreditCardOptional = paymentDetailsPaymentInfo.getCreditCard();

			// A transaction record is created whenever payment details exist: with the card when
			// one is known, otherwise without.
			if (secureCreditCardOptional.hasValue()) {
				invoiceA.createTransactionRecord(transactionId, secureCreditCardOptional.getValue());
			} else {
				invoiceA.createTransactionRecord(transactionId);
			}
		}

		// The payment-method text and card last four are applied even when payment details are
		// null, whenever the lookup yields them.
		Optional<String> paymentMethodInfo = paymentDetailsPaymentInfo.getPaymentMethodInfoStr();
		if (paymentMethodInfo.hasValue()) {
			invoiceA.setPaymentInfo(paymentMethodInfo.getValue());
		}

		//Setting the card last four digits for the PPHInvoice if they exist
		Optional<String> cardInfo = paymentDetailsPaymentInfo.getCardInfoStr();
		if (cardInfo.hasValue()) {
			invoiceA.setCardLastFour(cardInfo.getValue());
		}

		invoiceA.setHoldRecalculation(false);
		// Recalculation runs once, after the tip, discount and every item are in place, and the
		// computed totals are what get saved.
		invoiceA.recalculate();
		_invoiceRepository.save(invoiceA);

		return invoiceA;
	}

	@Override
	public PPHInvoice create(final InvoiceDetails item) {
		final IMerchant merchant = _merchantService.getActiveUser();
		// Everything keyed to the summary is read from item.getInvoiceSummary(), so the details
		// must carry a non-null summary.
		final String id = item.getInvoiceSummary().getInvoiceID();
		final InvoiceDetails.Invoice invoice = item.getInvoice();

		final PPHInvoice invoiceA = new PPHInvoice(merchant, this, _invoiceService, _taxService);

		invoiceA.setInvoiceSummary(item.getInvoiceSummary());

		invoiceA.setHoldRecalculation(true);

		InvoiceDetails.Invoice.PaymentInformation paymentInfo = InvoiceDetails.Invoice.Tools.getPaymentMethodAndLocation(item);

		Optional<PaymentMethod> paymentMethod = paymentInfo.getPaymentMethod();
		Optional<Discount> discount = invoice.getDiscount();
		List<InvoiceDetails.Item> itemList = invoice.getItemList();

		invoiceA.setInvoiceID(id);
		invoiceA.setMerchant(merchant);
		invoiceA.setInvoiceDate(item.getInvoiceSummary().getInvoiceDate());
		invoiceA.setDueDate(item.getInvoiceSummary().getDueDate());
		invoiceA.setReferrerCode(merchant.getReferrerCode());
		invoiceA.setTaxInclusive(invoice.isTaxIncludedInPrice());
		invoiceA.setPaymentTerms(invoice.getPaymentTerms());
		invoiceA.setCustomerEmail(invoice.getPayerEmail());
		invoiceA.setStatus(item.getInvoiceSummary().getStatus());
		invoiceA.setPrivateMemo(item.getInvoice().getMerchantMemo());

		final Invoice.Status status = item.getInvoiceSummary().getStatus();
		//Setting the payment method if payment details are available
		if (paymentMethod.hasValue()) {
			invoiceA.setPaymentMethod(paymentInfo.getPaymentMethod().getValue());

			final Invoice.Status paidStatus = item.getInvoiceSummary().getStatus();
			//Paid invoices are marked PAID
			if (paidStatus.equals(Invoice.Status.PAID) || paidStatus.equals(Invoice.Status.MARKED_AS_PAID)) {
				invoiceA.setStatus(Invoice.Status.PAID);
			}
		} else if (status.equals(Status.PENDING) || status.equals(Status.SENT)) {
			//SENT/PENDING invoices are marked as invoiced
			invoiceA.setPaymentMethod(PaymentMethod.INVOICE);
		}

		if (merchant.isSecondaryUser()) {
			invoiceA.setSecondaryUserInfo(merchant.getSecondaryUserInfo());
		}

		if (discount.hasValue()) {
			invoiceA.setDiscount(discount.getValue());
		}

		Optional<BigDecimal> gratuity = Optional.absent();
		if (itemList != null) {
			for (InvoiceDetails.Item items : itemList) {
				gratuity = items.getName().equals("Gratuity") ? Optional.of(items.getTotalPrice()) : gratuity;
			}
		}
		if (gratuity.hasValue()) {
			invoiceA.setTip(new Tip(Tip.Type.AMOUNT, gratuity.getValue()));
		}

		final BusinessInfo customerInfo = invoice.getBillingInfo();

		//Set the CustomerInfo if customer info exists
		if (customerInfo != null) {
			invoiceA.setCustomerInfo(customerInfo);
		}

		//Adding items to the PPHInvoice from InvoiceDetails' Item List
		if (itemList != null) {
			for (int i = 0; i < itemList.size(); i++) {
				//Grabbing the tax rate of each item
				TaxRate defaultTaxRate = TaxRate.NO_TAX;
				final TaxRate tax = itemList.get(i).getTaxRate().hasValue() ? itemList.get(i).getTaxRate().getValue()
						: defaultTaxRate;

				//Picture URL of the inventory product with the same name, if any
				final List<InventoryItem> inventoryItems = _inventoryService.getInventoryItems();
				String picURL = "";
				for (final InventoryItem invItem : inventoryItems) {
					picURL = invItem.getProduct().getName().equals(itemList.get(i).getName()) ? invItem.getProduct().getPictureUrl()
							: picURL;
				}

				//Skipping the tip item because it was set above
				if (!itemList.get(i).getName().equals("Gratuity")) {
					final Product.Builder itemBuilder = new Product.Builder(Product.Type.IN_APP, itemList.get(i).getName(), itemList
							.get(i)
							.getUnitPrice());
					itemBuilder.setTaxRate(tax);
					itemBuilder.setBarcode("");
					itemBuilder.setPictureID(-1);

					final Product product = itemBuilder.create();
					if (StringUtils.isNotEmpty(picURL)) {
						product.setPictureUrl(picURL);
					}

					invoiceA.addItem(product, itemList.get(i).getQuantity(), itemList.get(i).getDescription());
				}
			}
		}

		invoiceA.setInvoiceIdentity(new InvoiceIdentity(id, item.getInvoice().getNumber(), item.getInvoiceURL()));

		final InvoiceDetails.PaymentDetails paymentDetails = item.getPaymentDetails();

		if (paymentDetails != null) {
			//Transaction ID comes from the invoice summary, if there is one
			String transactionId = "";
			if(item.getInvoiceSummary() != null){
				transactionId = item.getInvoiceSummary().getTransactionID();
			}

			//Creating and adding a transaction record to the PPHInvoice
			Optional<SecureCreditCard> secureCreditCardOptional = InvoiceDetails.Invoice.Tools.getPaymentMethodAndLocation(item)
					.getCreditCard();
			// Unlike the other overload, a record is created only when a card is known, and
			// payment-method text and card digits are not copied.
			if (secureCreditCardOptional.hasValue()) {
				invoiceA.createTransactionRecord(transactionId, secureCreditCardOptional.getValue());
			}
		}

		invoiceA.setHoldRecalculation(false);
		invoiceA.recalculate();
		_invoiceRepository.save(invoiceA);

		return invoiceA;
	}

	@Override
	public void clearInvoices() {
		_invoiceRepository.clearAllInvoices();
	}

	@Override
	public InvoiceItem createNewInvoiceItem() {
		TaxRate defaultTaxRate = TaxRate.NO_TAX;
		final TaxRate tax;
		// A null default rate from the tax service falls back to NO_TAX. The new item has an empty
		// name, a zero price and a fresh local id.
		if(_taxService.getDefaultTaxRate() != null){
			tax = _taxService.getDefaultTaxRate();
		}else{
			tax = defaultTaxRate;
		}
		return DomainFactory.newInvoiceItem("",
				InvoiceItemUtil.createNewLocalId(),
				BigDecimal.ZERO, tax);
	}

	/**
	 * Creates a new invoice with the most up to date info about the user, and the current tax rules
	 */
	private PPHInvoice createInvoice() {
		final IMerchant merchant = _merchantService.getActiveUser();
		final PPHInvoice invoice = new PPHInvoice(merchant, this, _invoiceService, _taxService);
		// disable recalculation until the invoice is fully configured.
		invoice.setHoldRecalculation(true);
		// Tax settings are read from the tax service when the invoice is built, so later changes
		// to them do not reach invoices already created.
		invoice.setTaxInclusive(_taxService.isTaxIncludedInPrice());
		invoice.setTaxEnabled(_taxService.isTaxEnabled());
		invoice.setMerchant(merchant);
		// Defaults for a blank invoice are CASH, the placeholder email, due on receipt, today's
		// date and status NEW. createWithoutSaving later replaces NEW with DRAFT.
		invoice.setPaymentMethod(PaymentMethod.CASH);
		invoice.setCustomerEmail(FAKE_EMAIL);
		invoice.setPaymentTerms(PaymentTerms.DUE_ON_RECEIPT);
		invoice.setInvoiceDate(new Date());
		invoice.setStatus(Status.NEW);
		invoice.setReferrerCode(merchant.getReferrerCode());
		//Setting the secondary user info if the user is a secondary user
		if (merchant.isSecondaryUser()) {
			invoice.setSecondaryUserInfo(merchant.getSecondaryUserInfo());
		}

		// turn recalculation back on, then calculate totals
		invoice.setHoldRecalculation(false);
		// Recalculating here gives the blank invoice consistent totals before it is returned.
		invoice.recalculate();

		return invoice;
	}


	@Override
	public void dispatchInvoiceEvent(final InvoiceEvent event) {
		final PPHInvoice src = event.source;
		// Iterating over a snapshot keeps a listener that adds or removes listeners from
		// disturbing this loop, and every listener present at the start receives the event.
		final List<InvoiceListener> listeners = new ArrayList<PPHInvoice.InvoiceListener>(_invoiceListeners);
		for (final InvoiceListener l : listeners) {
			// ITEM_CHANGED is checked on its own, outside the chain below. The chain then calls at
			// most one other callback for each listener.
			if (InvoiceEvents.ITEM_CHANGED.equals(event.type)) {
				l.onItemUpdated(src, event.modifiedItem);
			}

			if (InvoiceEvents.ITEM_ADDED.equals(event.type)) {
				l.onItemAdded(src, event.modifiedItem);
			} else if (InvoiceEvents.ITEM_DESC_CHANGED.equals(event.type)) {
				l.onItemDescUpdated(src, event.modifiedItem);
			} else if (InvoiceEvents.ITEM_NAME_CHANGED.equals(event.type)) {
				l.onItemNameUpdated(src, event.modifiedItem);
			} else if (InvoiceEvents.ITEM_PRICE_CHANGED.equals(event.type)) {
				l.onItemPriceUpdated(src, event.modifiedItem);
			} else if (InvoiceEvents.ITEM_EXPRESSION_SET.equals(event.type)) {
				l.onItemExpressionUpdated(src, event.modifiedItem);
			} else if (InvoiceEvents.ITEM_QUANTITY_CHANGED.equals(event.type)) {
				l.onItemQuantityUpdated(src, event.modifiedItem);
			} else if (InvoiceEvents.ITEM_REMOVED.equals(event.type)) {
				l.onItemRemoved(src, event.modifiedItem);
			} else if (InvoiceEvents.ITEM_LIST_UPDATED.equals(event.type)) {
				// The list event passes the invoice's current items instead of a single modified
				// item.
				l.onItemListUpdated(src, src.getItems());
			} else if (InvoiceEvents.ITEM_TAX_CHANGED.equals(event.type)) {
				l.onItemTaxUpdated(src, event.modifiedItem);
			} else if (InvoiceEvents.TOTAL_CHANGED.equals(event.type)) {
				// The total event passes only the invoice. Event types not listed here notify
				// nobody.
				l.onGrandTotalUpdated(src);
			}
		}
	}
}
