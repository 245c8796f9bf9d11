/*
 * Models a point-of-sale invoice on top of the SDK's InvoiceImpl, which holds the item list and
 * totals. This class adds maps keyed by inventory id for item lookup, expressions, pictures,
 * variable prices and variation or option choices. Each mutator changes the base invoice, keeps
 * the maps in step and then sends an InvoiceEvent through the injected dispatcher, usually after
 * recalculate() so listeners see fresh totals. loadDetails pulls server state into the invoice
 * through update() and, for payments where isViaPayPal holds, through refund lookups; save, send
 * and delete call the invoice service and report through the handler. Converters turns the invoice
 * into the JSON body that getAsJSON returns; _holdRecalculation lets update() make many changes
 * with a single recompute at the end.
 */
package com.paypal.here.domain.shopping;

import android.graphics.Bitmap;
import android.os.Build;

import com.paypal.android.base.Logging;
import com.paypal.android.base.commons.dao.GenericEntity;
import com.paypal.android.base.commons.lang.Optional;
import com.paypal.android.base.commons.patterns.events.Event;
import com.paypal.android.base.commons.patterns.events.EventType;
import com.paypal.android.base.util.BigDecimalUtils;
import com.paypal.android.base.util.StringUtils;
import com.paypal.here.MyApp;
import com.paypal.here.domain.invoicing.BusinessInfo;
import com.paypal.here.domain.invoicing.InvoiceDetails;
import com.paypal.here.domain.invoicing.InvoiceIdentity;
import com.paypal.here.domain.invoicing.InvoiceSummary;
import com.paypal.here.domain.invoicing.NewTransactionDetails;
import com.paypal.here.domain.invoicing.RefundDetails;
import com.paypal.here.domain.invoicing.RefundHistory;
import com.paypal.here.domain.invoicing.TransactionType;
import com.paypal.here.domain.merchant.IMerchant;
import com.paypal.here.services.invoicing.PaymentService;
import com.paypal.here.services.tax.ITaxService;
import com.paypal.here.util.DateTimeUtils;
import com.paypal.here.util.NameUtils;
import com.paypal.here.util.invoice.InvoiceItemUtil;
import com.paypal.here.util.invoice.TaxUtil;
import com.paypal.merchant.sdk.TransactionManager;
import com.paypal.merchant.sdk.domain.Address;
import com.paypal.merchant.sdk.domain.BuyerInfo;
import com.paypal.merchant.sdk.domain.DefaultResponseHandler;
import com.paypal.merchant.sdk.domain.DomainFactory;
import com.paypal.merchant.sdk.domain.Invoice;
import com.paypal.merchant.sdk.domain.InvoiceItem;
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchant.sdk.domain.PaymentMethod;
import com.paypal.merchant.sdk.domain.PaymentTerms;
import com.paypal.merchant.sdk.domain.SecureCreditCard;
import com.paypal.merchant.sdk.domain.TransactionRecord;
import com.paypal.merchant.sdk.domain.shopping.Discount;
import com.paypal.merchant.sdk.domain.shopping.Shipping;
import com.paypal.merchant.sdk.domain.shopping.Tip;
import com.paypal.merchant.sdk.internal.TransactionRecordImpl;
import com.paypal.merchant.sdk.internal.domain.InvoiceImpl;
import com.paypal.merchant.sdk.internal.domain.InvoiceStatus;
import com.paypal.merchant.sdk.internal.domain.shopping.DiscountImpl;
import com.paypal.merchant.sdk.internal.domain.shopping.ShippingImpl;
import com.paypal.merchant.sdk.internal.service.InvoiceService;
import com.paypal.merchant.sdk.internal.service.ServiceCallback;
import com.paypal.networking.domain.ServiceError;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The invoice entity, identified through the base id string; equals and hashCode use that id once
 * it is set.
 */
@SuppressWarnings({ "deprecation", "unused" })
public class PPHInvoice extends InvoiceImpl implements GenericEntity<String> {

	public static final BigDecimal DEFAULT_ITEM_QUANTITY = BigDecimal.ONE;
	public static final String DEFAULT_EMAIL = "noreply@mailer.example";
	// Item name that marks the tip: update() pulls the tip out of server items with this exact
	// name, and toJSONObject writes the tip back as an item with the same name, so a save and
	// reload keeps the tip out of the item list.
	public static final String GRATUITY_AKA_TIP = "Gratuity";

	// Time zone id used in addRefundHistory to read the server's refund timestamps.
	private static final String REFUND_DATE_SERVER_RESPONE_TIMEZONE = "GMT";

	public static class Errors {
		/**
		 * A null invoice counts as not paid; otherwise only the invoice's last payment error is
		 * checked.
		 */
		public static boolean isInvoiceAlreadyPaid(PPHInvoice pphinvoice) {
			return pphinvoice != null ? isInvoiceAlreadyPaid(pphinvoice.getLastError()) : false;
		}

		/**
		 * Returns true only when the error's detail code equals one of two fixed codes, ignoring
		 * case; a null error or a null code gives false.
		 */
		private static boolean isInvoiceAlreadyPaid(PPError<TransactionManager.PaymentErrors> error) {
			boolean result = false;
			if (error != null) {
				String code = error.getDetailErrorCode();

				if ("600037".equalsIgnoreCase(code) || "570065".equalsIgnoreCase(code)) {
					result = true;
				}
			}

			return result;
		}
	}

	public static class Tools {
		/**
		 * Builds a log line from payment method, id, number and URL; the invoice must have a
		 * payment method, because name() is called on it.
		 */
		public static String formatNoTxIdErrorMessage(PPHInvoice invoice) {
			return MessageFormat.format("No TX ID for : paymentMethod={0}, invoiceID={1}, invoiceNum={2}, invoiceURL={3}",
					invoice.getPaymentMethod().name(), invoice.getInvoiceID(), invoice.getInvoiceNumber(),
					invoice.getInvoiceUrl());
		}

		/**
		 * True only for a non-null item whose name is non-empty.
		 */
		public static boolean hasValidName(InvoiceItem item) {
			return item != null && StringUtils.isNotEmpty(item.getName());
		}

		/**
		 * A positive price is always valid, a zero price only when the item has a name, and a
		 * negative price never; for example 0 with name "Sample" passes, 0 with no name and -1
		 * both fail. The price must not be null.
		 */
		public static boolean hasValidPrice(InvoiceItem item) {
			return item != null && (item.getPrice().doubleValue() > 0 || ((item.getPrice().doubleValue() == 0) && hasValidName(item)));
		}

		/**
		 * Both invoices must be non-null, and then the first one's id must be non-null too, since
		 * equals is called on it.
		 */
		public static boolean isSameInvoice(PPHInvoice invoice1, PPHInvoice invoice2) {
			return invoice1 != null && invoice2 != null && invoice1.getId().equals(invoice2.getId());
		}
	}

	public enum AmountStatus {
		Valid, TooLow, TooHigh
	}

	// Marker type so that InvoiceEvent accepts only invoice event kinds.
	interface InvoiceEventType extends EventType {
	}

	public enum InvoiceEvents implements InvoiceEventType {
		ITEM_EXPRESSION_SET, ITEM_PRICE_CHANGED, ITEM_QUANTITY_CHANGED, ITEM_DESC_CHANGED, ITEM_CHANGED, ITEM_ADDED, ITEM_REMOVED, ITEM_LIST_UPDATED, ITEM_TAX_CHANGED, ITEM_NAME_CHANGED, TOTAL_CHANGED
	}

	public interface InvoiceListener {
		void onItemAdded(PPHInvoice invoice, InvoiceItem item);

		void onItemTaxUpdated(PPHInvoice invoice, InvoiceItem item);

		void onItemExpressionUpdated(PPHInvoice invoice, InvoiceItem item);

		void onItemQuantityUpdated(PPHInvoice invoice, InvoiceItem item);

		void onItemPriceUpdated(PPHInvoice invoice, InvoiceItem item);

		void onGrandTotalUpdated(PPHInvoice invoice);

		void onItemListUpdated(PPHInvoice invoice, List<InvoiceItem> items);

		void onItemDescUpdated(PPHInvoice invoice, InvoiceItem item);

		void onItemUpdated(PPHInvoice invoice, InvoiceItem item);

		void onItemRemoved(PPHInvoice invoice, InvoiceItem item);

		void onItemNameUpdated(PPHInvoice invoice, InvoiceItem item);
	}

	// Inner, non-static class bound to the invoice that creates it, so source is always that
	// invoice; the constructors are private, so only PPHInvoice can make events.
	public final class InvoiceEvent extends Event<InvoiceEventType> {
		public final PPHInvoice source;
		public final InvoiceItem modifiedItem;

		/**
		 * Event with no item, used for TOTAL_CHANGED.
		 */
		private InvoiceEvent(InvoiceEventType invoiceEventType) {
			super(PPHInvoice.this, invoiceEventType);
			this.source = PPHInvoice.this;
			this.modifiedItem = null;
		}

		/**
		 * Event tied to the single item that was added, removed or changed.
		 */
		private InvoiceEvent(InvoiceEventType invoiceEventType, InvoiceItem modifiedItem) {
			super(PPHInvoice.this, invoiceEventType);
			this.source = PPHInvoice.this;
			this.modifiedItem = modifiedItem;
		}
	}

	// Supplied through the constructor; every event built in this class goes to
	// dispatchInvoiceEvent on this one instance.
	public interface InvoiceEventDispatcher {
		void addInvoiceListener(InvoiceListener listener);

		void removeInvoiceListener(InvoiceListener listener);

		void dispatchInvoiceEvent(InvoiceEvent event);
	}

	// Entry expression per inventory id; setInvoiceItemExpression stores one only for an id that
	// is in _invoiceItemMap.
	private final Map<String, String> _invoiceItemExpression = new HashMap<String, String>();
	// Picture URL per inventory id, filled by the addItem variants that build items from products;
	// removeItem leaves these entries in place.
	private Map<String, String> _itemPictureUrls = new HashMap<String, String>();
	// Bitmaps per inventory id, set by setImageForItem.
	private Map<String, Bitmap> _itemPicture = new HashMap<String, Bitmap>();
	// Lookup from inventory id to item, used by every by-id setter. The addItem, removeItem and
	// replaceItem overrides keep it in step with the base item list; calls made straight to super
	// skip it.
	private final Map<String, InvoiceItem> _invoiceItemMap = new HashMap<String, InvoiceItem>();
	// Items whose product has a variable price, keyed like _invoiceItemMap; entries are dropped
	// when the item is removed.
	private final Map<String, InvoiceItem> _variableItemMap = new HashMap<String, InvoiceItem>();
	// Chosen variation and options per inventory id; used to find duplicates in
	// addVariationOptionItem and to merge lines in mergeDuplicateVariationOptionItems.
	private final Map<String, VariationsOptionsAssociation> _variationOptionsMap = new HashMap<>();
	private String _paymentInfo;   // formatted payment method

	// Record from the most recent createTransactionRecord call of any overload;
	// addBuyerinfoToLastTxnRecord writes into it.
	private TransactionRecordImpl _lastTransactionRecord;
	private final IMerchant _merchant;
	private final InvoiceEventDispatcher _eventDispatcher;
	private final InvoiceService _invoiceService;
	private InvoiceDetails.PaymentDetails _paymentDetails;   // payment details sent from server

	private InvoiceSummary _invoiceSummary;
	private RefundHistory _refundHistory;
	// While true, recalculate() neither recomputes nor fires TOTAL_CHANGED; update() sets it for
	// the length of a bulk load.
	private boolean _holdRecalculation;
	private ITaxService _taxService;
	private String _customerEmail;
	private String _secondaryUserInfo; // user info for a secondary user
	// of the app
	private List<PaymentMethod> _acceptedPaymentMethodList;

	private String _note;
	private String _cardLastFour;
	private String _transactionID;
	private String _invoiceDescription;
	private BuyerInfo _customerInfo;
	private CustomAmount _customAmount;
	// Sum of refund amounts worked out in addRefundHistory; stays null until then, which
	// isAllDataLoaded relies on for refunded invoices.
	private BigDecimal _totalRefundedAmount;

	// The merchant must be non-null and have settings, since the accepted payment methods are read
	// from them right away.
	public PPHInvoice(IMerchant merchant, InvoiceEventDispatcher eventDispatcher, InvoiceService invoiceService, ITaxService taxService) {
		_merchant = merchant;
		_eventDispatcher = eventDispatcher;
		_invoiceService = invoiceService;
		_taxService = taxService;
		_acceptedPaymentMethodList = merchant.getMerchantSettings().getAcceptedPaymentMethods();
		_holdRecalculation = false;

		setMerchant(merchant);
	}

	public Optional<String> getInvoiceItemExpression(String inventoryID) {
		return Optional.of(_invoiceItemExpression.get(inventoryID));
	}

	// Stores the expression only when the id names an item in the invoice, then fires
	// ITEM_EXPRESSION_SET with that item; an unknown id is ignored with no event.
	public void setInvoiceItemExpression(String inventoryID, String expression) {
		Optional<InvoiceItem> itemOpt = getItem(inventoryID);
		if (itemOpt.hasValue()) {
			_invoiceItemExpression.put(inventoryID, expression);
			_eventDispatcher.dispatchInvoiceEvent(new InvoiceEvent(InvoiceEvents.ITEM_EXPRESSION_SET, itemOpt.getValue()));
		}
	}

	public Optional<InvoiceItem> getItem(String inventoryID) {
		return Optional.of(_invoiceItemMap.get(inventoryID));
	}

	// Empties all expressions and fires no event.
	public void clearInvoiceItemExpressions() {
		_invoiceItemExpression.clear();
	}

	public String getPaymentInfo() {
		return _paymentInfo;
	}

	public void setPaymentInfo(String paymentInfo) {
		_paymentInfo = paymentInfo;
	}

	public InvoiceSummary getInvoiceSummary() {
		return _invoiceSummary;
	}

	public void setInvoiceSummary(InvoiceSummary summary) {
		_invoiceSummary = summary;
	}

	public InvoiceDetails.PaymentDetails getPaymentDetails() {
		return _paymentDetails;
	}

	public void setPaymentDetails(InvoiceDetails.PaymentDetails paymentDetails) {
		_paymentDetails = paymentDetails;
	}

	public String getInvoiceDescription() {
		return _invoiceDescription;
	}

	public void setInvoiceDescription(String invoiceDescription) {
		_invoiceDescription = invoiceDescription;
	}

	public boolean isFailed() {
		return Invoice.Status.FAILURE.equals(getStatus());
	}

	public boolean isCancelled() {
		return Invoice.Status.CANCELED.equals(getStatus());
	}

	@Override
	public void markAsCancelled() {
		setStatus(Invoice.Status.CANCELED);
	}

	public void markAsPartiallyRefunded() {
		setStatus(Invoice.Status.PARTIAL_REFUNDED);
	}

	public void markAsRefunded() {
		setStatus(Invoice.Status.REFUNDED);
	}

	// Only marked-as-paid, paid and partially refunded invoices can be refunded; a fully refunded
	// one cannot.
	public boolean isRefundable() {
		Invoice.Status status = getStatus();
		return status == Invoice.Status.MARKED_AS_PAID || status == Invoice.Status.PAID || status == Invoice.Status.PARTIAL_REFUNDED;
	}

	// Only checks that a tip object is set, not its amount.
	public boolean hasValidTipAmount() {
		return getTip() != null;
	}

	// Unknown ids are ignored. The quantity goes through the base class, then
	// ITEM_QUANTITY_CHANGED fires.
	public void setQuantityForItem(String inventoryID, BigDecimal quantity) {
		InvoiceItem item = _invoiceItemMap.get(inventoryID);
		if (item != null) {
			super.setQuantityForItem(item, quantity);
			_eventDispatcher.dispatchInvoiceEvent(new InvoiceEvent(InvoiceEvents.ITEM_QUANTITY_CHANGED, item));
		}
	}

	@SuppressWarnings("deprecation")
	public void setQuantityForItemAndMakeCurrent(String inventoryID, BigDecimal quantity) {
		InvoiceItem item = _invoiceItemMap.get(inventoryID);
		if (item != null) {
			super.removeItem(item);
			super.addItem(item, quantity);
			_eventDispatcher.dispatchInvoiceEvent(new InvoiceEvent(InvoiceEvents.ITEM_QUANTITY_CHANGED, item));
		}
	}

	// Changes the item in place and fires ITEM_DESC_CHANGED; an unknown id is ignored.
	public void setDescriptionForItem(String inventoryID, String desc) {
		InvoiceItem item = _invoiceItemMap.get(inventoryID);
		if (item != null) {
			item.setDescription(desc);
			_eventDispatcher.dispatchInvoiceEvent(new InvoiceEvent(InvoiceEvents.ITEM_DESC_CHANGED, item));
		}
	}

	public void setNameForItem(String inventoryID, String name) {
		InvoiceItem item = _invoiceItemMap.get(inventoryID);
		if (item != null) {
			item.setName(name);

			_eventDispatcher.dispatchInvoiceEvent(new InvoiceEvent(InvoiceEvents.ITEM_NAME_CHANGED, item));
		}
	}

	// Same as setNameForItem but sends no event, for callers that update the display on their own.
	public void setNameForItemWithoutNotifying(String inventoryID, String name) {
		InvoiceItem item = _invoiceItemMap.get(inventoryID);
		if (item != null) {
			item.setName(name);
		}
	}

	// BigDecimal.valueOf uses the double's shortest decimal form, so 2.5 becomes 2.5 and not a
	// long binary expansion; a null price fails on unboxing. Totals are recomputed before
	// ITEM_PRICE_CHANGED so listeners read the new total.
	public void setPriceForItem(String inventoryID, Double price) {
		InvoiceItem item = _invoiceItemMap.get(inventoryID);
		if (item != null) {
			item.setPrice(BigDecimal.valueOf(price));
			recalculate();
			_eventDispatcher.dispatchInvoiceEvent(new InvoiceEvent(InvoiceEvents.ITEM_PRICE_CHANGED, item));

		}
	}

	// Same order as the price setter: set the rate, recompute, then fire ITEM_TAX_CHANGED.
	public void setTaxForItem(String inventoryID, com.paypal.merchant.sdk.domain.shopping.TaxRate taxRate) {
		InvoiceItem item = _invoiceItemMap.get(inventoryID);
		if (item != null) {
			item.setTaxRate(taxRate);
			recalculate();
			_eventDispatcher.dispatchInvoiceEvent(new InvoiceEvent(InvoiceEvents.ITEM_TAX_CHANGED, item));

		}
	}

	// Finds the item through the base getItemById, not through _invoiceItemMap, and copies tax,
	// name and price from the product; the quantity is kept.
	public void updateItem(String inventoryID, Product newProduct) {
		InvoiceItem oldInvoiceItem = getItemById(inventoryID);

		if (oldInvoiceItem != null) {
			oldInvoiceItem.setTaxRate(newProduct.getTax());
			oldInvoiceItem.setName(newProduct.getName());
			oldInvoiceItem.setPrice(newProduct.getPrice());
			recalculate();

			_eventDispatcher.dispatchInvoiceEvent(new InvoiceEvent(InvoiceEvents.ITEM_CHANGED, oldInvoiceItem));
		}
	}

	// Swaps the map entry and the base line. The base calls go through super, so no recalculate
	// runs here and only ITEM_ADDED fires for the new item. The old item's picture, variation and
	// variable-price entries stay as they were.
	public void replaceItem(InvoiceItem oldInvoiceItem, InvoiceItem newInvoiceItem, BigDecimal quantity) {
		_invoiceItemMap.remove(oldInvoiceItem.getInventoryId());

		super.removeItem(oldInvoiceItem);
		super.addItem(newInvoiceItem, quantity);

		_invoiceItemMap.put(newInvoiceItem.getInventoryId(), newInvoiceItem);

		_eventDispatcher.dispatchInvoiceEvent(new InvoiceEvent(InvoiceEvents.ITEM_ADDED, newInvoiceItem));
	}

	// The inventory id in string form is the new item's id and its inventory id. The picture URL
	// is recorded first, then the InvoiceItem overload adds the line, fills the map and fires
	// ITEM_ADDED.
	public void addItem(InventoryItem invItem, BigDecimal quantity) {
		Product product = invItem.getProduct();
		TaxRate taxRate = product.getTax();
		InvoiceItem item = DomainFactory.newInvoiceItem(product.getName(), String.valueOf(invItem.getId()), product.getPrice(), taxRate);
		item.setInventoryId(String.valueOf(invItem.getId()));
		//Map image url to invoice item
		_itemPictureUrls.put(item.getInventoryId(), product.getPictureUrl());
		addItem(item, quantity);
	}

	// Copies email, due date and payment terms from the payment information; all three are
	// overwritten even when null.
	public void addPaymentInformation(InvoicePaymentInformation invoicePaymentInformation) {
		setCustomerEmail(invoicePaymentInformation.email);
		setDueDate(invoicePaymentInformation.dueDate);
		setPaymentTerms(invoicePaymentInformation.paymentTerms);
	}

	public InvoiceIdentity getInvoiceIdentityInfo() {
		return new InvoiceIdentity(getInvoiceID(), getInvoiceNumber(), getInvoiceUrl());
	}

	// Returns a copy, so callers cannot change the stored list; the stored list must be non-null.
	public List<PaymentMethod> getAcceptedPaymentMethodList() {
		return new ArrayList<>(_acceptedPaymentMethodList);
	}

	public void setAcceptedPaymentMethodList(List<PaymentMethod> pMethodList) {
		_acceptedPaymentMethodList = pMethodList;
	}

	public CustomAmount getCustomAmount() {
		return _customAmount;
	}

	// Keeps the object for JSON and also passes the value to the base class as a BigDecimal made
	// from its double value; a null argument throws.
	public void setCustomAmount(CustomAmount customAmount) {
		_customAmount = customAmount;
		setCustomAmount(BigDecimal.valueOf(customAmount.getCustomAmountValue().doubleValue()), customAmount.getCustomAmountLabel());
	}

	public BuyerInfo getCustomerInfo() {
		return _customerInfo;
	}

	// Sets the base buyer info and the local copy; toJSONObject reads the local copy for
	// billingInfo.
	public void setCustomerInfo(BusinessInfo info) {
		super.setBuyerInfo(info);
		_customerInfo = info;
	}

	public RefundHistory getRefundHistory() {
		return _refundHistory;
	}

	public void setRefundHistory(RefundHistory refundHistory) {
		_refundHistory = refundHistory;
	}

	public String getCustomerEmail() {
		return _customerEmail;
	}

	public void setCustomerEmail(String customerEmail) {
		_customerEmail = customerEmail;
	}

	public String getNote() {
		return _note;
	}

	public void setNote(String note) {
		_note = note;
	}


	@Override
	public String getCardLastFour() {
		return _cardLastFour;
	}

	public void setCardLastFour(String cardLastFour) {
		_cardLastFour = cardLastFour;
	}

	@Override
	public String getAsJSON() {
		return Converters.toJSONObject(this).toString();
	}

	// Sends the invoice through updateInvoice. A non-null status carries the server's id, number
	// and URL, which become this invoice's identity before onSuccess. Otherwise the first service
	// error, or a bare Unknown error, goes to onError.
	@Override
	public void save(final DefaultResponseHandler<Boolean, PPError<PPError.BasicErrors>> handler) {

		_invoiceService.updateInvoice(this, new ServiceCallback<InvoiceStatus>() {

			@Override
			public void invoke(InvoiceStatus returnCode) {
				if (returnCode != null) {
					InvoiceIdentity invoiceIdentity = new InvoiceIdentity(returnCode.getInvoiceId(), returnCode.getInvoiceNumber(),
							returnCode.getUrl());
					PPHInvoice.this.setInvoiceIdentity(invoiceIdentity);
					handler.onSuccess(true);
				} else if (hasErrors()) {
					// getErrors here belongs to the callback, which holds the service errors; only
					// the first one is passed on, with kind Unknown.
					ServiceError type = getErrors().get(0);

					PPError<PPError.BasicErrors> error = new PPError<PPError.BasicErrors>(PPError.BasicErrors.Unknown, type.getErrorCode(),
							type.getMessage());
					handler.onError(error);
				} else {
					handler.onError(new PPError<PPError.BasicErrors>(PPError.BasicErrors.Unknown));
				}
			}
		});
	}

	// Overwrites id, number and URL together from one identity object.
	public void setInvoiceIdentity(InvoiceIdentity invoiceIdentity) {
		setInvoiceID(invoiceIdentity.invoiceId);
		setInvoiceNumber(invoiceIdentity.invoiceNumber);
		setInvoiceUrl(invoiceIdentity.invoiceUrl);
	}

	// Needs an invoice id, so it comes after a successful save. Success requires both a non-null
	// status and no callback errors; unlike save, service errors here are reported with kind
	// Failure.
	@Override
	public void send(final DefaultResponseHandler<Boolean, PPError<PPError.BasicErrors>> handler) {
		_invoiceService.sendInvoice(getInvoiceID(), new ServiceCallback<InvoiceStatus>() {

			@Override
			public void invoke(InvoiceStatus returnCode) {
				if (returnCode != null && !hasErrors()) {
					handler.onSuccess(true);
				} else {
					handleInvoiceError();
				}
			}

			// Reports the first service error as Failure, or Unknown when the list is null or
			// empty.
			private void handleInvoiceError() {
				List<ServiceError> errors = getErrors();
				if (errors != null && !errors.isEmpty()) {
					ServiceError type = errors.get(0);
					handler.onError(new PPError<PPError.BasicErrors>(PPError.BasicErrors.Failure, type.getErrorCode(), type.getMessage()));
				} else {
					handler.onError(new PPError<PPError.BasicErrors>(PPError.BasicErrors.Unknown));
				}
			}

		});

	}

	@SuppressWarnings("deprecation")
	@Override
	public void addItem(InvoiceItem item, BigDecimal quantity) {
		// The base add comes first, then the map entry, then ITEM_ADDED, so a listener can already
		// look the item up by inventory id. An item whose inventory id is already in the map
		// replaces that entry.
		super.addItem(item, quantity);

		_invoiceItemMap.put(item.getInventoryId(), item);

		_eventDispatcher.dispatchInvoiceEvent(new InvoiceEvent(InvoiceEvents.ITEM_ADDED, item));
	}

	@SuppressWarnings("deprecation")
	@Override
	public void removeItem(InvoiceItem item) {
		// Items unknown to the lookup map leave the invoice and its totals untouched. The
		// variation entry and the variable-price marker are cleared either way.
		if (item != null) {

			if (_invoiceItemMap.containsKey(item.getInventoryId())) {
				_invoiceItemMap.remove(item.getInventoryId());
				// Map and base removal come before recalculate, and the event fires last, so
				// listeners see totals without the removed line.
				super.removeItem(item);
				recalculate();
				_eventDispatcher.dispatchInvoiceEvent(new InvoiceEvent(InvoiceEvents.ITEM_REMOVED, item));
			}

			if (_variationOptionsMap.containsKey(item.getInventoryId())) {
				_variationOptionsMap.remove(item.getInventoryId());
			}

			if (_variableItemMap.containsKey(item.getInventoryId())) {
				_variableItemMap.remove(item.getInventoryId());
			}

		}
	}

	@Override
	public void recalculate() {
		// When held, the base totals are left stale and TOTAL_CHANGED is not sent; update() clears
		// the hold and calls this once at the end.
		if (!_holdRecalculation) {
			super.recalculate();
			_eventDispatcher.dispatchInvoiceEvent(new InvoiceEvent(InvoiceEvents.TOTAL_CHANGED));
		}
	}

	// Once an invoice id is set, two invoices are equal when their ids match; before that, base
	// equality applies.
	@Override
	public boolean equals(Object o) {
		boolean isEqual = false;
		String invoiceID = getInvoiceID();
		if (StringUtils.isNotEmpty(invoiceID)) {
			isEqual = (o instanceof PPHInvoice && getInvoiceID().equals(((PPHInvoice) o).getInvoiceID()));
		} else {
			isEqual = super.equals(o);
		}

		return isEqual;
	}

	// Follows equals: invoices with the same non-empty id hash the same, through the id string's
	// hash.
	@Override
	public int hashCode() {
		int hashCode = -1;
		String invoiceID = getInvoiceID();
		if (StringUtils.isNotEmpty(invoiceID)) {
			hashCode = invoiceID.hashCode();
		} else {
			hashCode = super.hashCode();
		}
		return hashCode;
	}

	// Each overload builds the record in the base class, keeps it as the last record and returns
	// it; the cast expects a TransactionRecordImpl from the base.
	@Override
	public TransactionRecord createTransactionRecord(String transactionId) {
		_lastTransactionRecord = (TransactionRecordImpl) super.createTransactionRecord(transactionId);
		return _lastTransactionRecord;
	}

	@Override
	public TransactionRecord createTransactionRecord(String transactionId, BuyerInfo buyerInfoOverride) {
		_lastTransactionRecord = (TransactionRecordImpl) super.createTransactionRecord(transactionId, buyerInfoOverride);
		return _lastTransactionRecord;
	}

	@Override
	public TransactionRecord createTransactionRecord(String transactionId, String correlationId, String acquirerId, String acquirerMerchantId) {
		_lastTransactionRecord = (TransactionRecordImpl) super.createTransactionRecord(transactionId, correlationId, acquirerId, acquirerMerchantId);
		return _lastTransactionRecord;
	}

	@Override
	public TransactionRecord createTransactionRecord(String transactionId, String correlationId, String acquirerId, String acquirerMerchantId, BuyerInfo buyerInfoOverride) {
		_lastTransactionRecord = (TransactionRecordImpl) super.createTransactionRecord(transactionId, correlationId, acquirerId, acquirerMerchantId,
				buyerInfoOverride);
		return _lastTransactionRecord;
	}

	// The invoice id is the base entity id.
	public String getInvoiceID() {
		return super.getId();
	}

	@SuppressWarnings("deprecation")
	public void removeItemWithoutNotifying(InvoiceItem item) {
		if (_invoiceItemMap.containsKey(item.getInventoryId())) {
			_invoiceItemMap.remove(item.getInventoryId());
			super.removeItem(item);
			recalculate();
		}

		if (_variationOptionsMap.containsKey(item.getInventoryId())) {
			_variationOptionsMap.remove(item.getInventoryId());
		}

		if (_variableItemMap.containsKey(item.getInventoryId())) {
			_variableItemMap.remove(item.getInventoryId());
		}

	}

	public String getSecondaryUserInfo() {
		return _secondaryUserInfo;
	}

	public void setSecondaryUserInfo(String secondaryUserInfo) {
		_secondaryUserInfo = secondaryUserInfo;
	}

	// Null when no URL was recorded for the item's inventory id.
	public String getPictureUrlForItem(InvoiceItem invoiceItem) {
		String itemInvId = invoiceItem.getInventoryId();
		return _itemPictureUrls.get(itemInvId);
	}

	// Same flow as send: success needs a non-null result and no service errors, else the first
	// error as Failure or Unknown.
	public void delete(final DefaultResponseHandler<Boolean, PPError<PPError.BasicErrors>> handler) {
		_invoiceService.deleteInvoice(this, new ServiceCallback<Boolean>() {

			@Override
			public void invoke(Boolean o) {
				if (o != null && !hasErrors()) {
					handler.onSuccess(true);
				} else {
					handleInvoiceError();
				}
			}

			private void handleInvoiceError() {
				List<ServiceError> errors = getErrors();
				if (errors != null && !errors.isEmpty()) {
					ServiceError type = errors.get(0);
					handler.onError(new PPError<PPError.BasicErrors>(PPError.BasicErrors.Failure, type.getErrorCode(), type.getMessage()));
				} else {
					handler.onError(new PPError<PPError.BasicErrors>(PPError.BasicErrors.Unknown));
				}
			}
		});

	}

	public void getDetails(DefaultResponseHandler<PPHInvoice, PPError<PPError.BasicErrors>> handler) {

	}

	public String getBarcodeForItem(InvoiceItem invoiceItem) {
		return "";
	}

	// Delegates the check to InvoiceItemUtil using the item's inventory id as a string.
	public boolean isFromInventory(InvoiceItem invoiceItem) {
		return InvoiceItemUtil.isItemFromInventory(String.valueOf(invoiceItem.getInventoryId()));
	}


	// Chains up to three service calls. Invoice details are applied through update; when the
	// payment went through isViaPayPal, the transaction's refund status is fetched, and for
	// refunded or partly refunded invoices a refund search starting at the invoice date builds the
	// refund history. Each branch that reaches the transaction calls fires TOTAL_CHANGED before
	// the handler. The path without those calls does not, and relies on update's own recalculate.
	public void loadDetails(final PaymentService paymentService, final DefaultResponseHandler<Boolean, PPError<PPError.BasicErrors>> handler) {

		paymentService.getInvoiceDetails(getInvoiceID(), new DefaultResponseHandler<InvoiceDetails, PPError<PPError.BasicErrors>>() {
			@Override
			public void onSuccess(final InvoiceDetails details) {
				// Applied first, so the later steps read the server's transaction id, status and
				// invoice date.
				update(details);
				final InvoiceDetails.PaymentDetails paymentDetails = details.getPaymentDetails();
				// We are doing this only if the payment type is paypal.
				if (isPayPalPayment(paymentDetails)) {
					paymentService.getTransactionDetails(paymentDetails.getPayPalPayment().getTransactionID(),
							new DefaultResponseHandler<NewTransactionDetails, PPError<PPError.BasicErrors>>() {
								@Override
								public void onSuccess(NewTransactionDetails newTransactionDetails) {
									updateRefundInfo(newTransactionDetails);

									// Read after updateRefundInfo, so a server status of refunded
									// or partly refunded is already set.
									Invoice.Status status = getStatus();
									if (Invoice.Status.PARTIAL_REFUNDED.equals(status) || Invoice.Status.REFUNDED.equals(status)) {
										paymentService.doTransactionSearch(newTransactionDetails.getTransactionID(), getInvoiceDate(),
												TransactionType.Refund, new DefaultResponseHandler<List<BasicNameValuePair>, PPError<PPError.BasicErrors>>() {
													@Override
													public void onSuccess(List<BasicNameValuePair> basicNameValuePairs) {
														addRefundHistory(basicNameValuePairs);
														_eventDispatcher.dispatchInvoiceEvent(new InvoiceEvent(InvoiceEvents.TOTAL_CHANGED));
														handler.onSuccess(true);
													}

													@Override
													public void onError(PPError<PPError.BasicErrors> basicErrorsPPError) {
														// On a failed search the history is replaced with an
														// empty one, while the total refunded amount keeps
														// its previous value.
														addRefundHistory(new RefundHistory());
														_eventDispatcher.dispatchInvoiceEvent(new InvoiceEvent(InvoiceEvents.TOTAL_CHANGED));
														handler.onError(basicErrorsPPError);
													}
												});
									} else {
										_eventDispatcher.dispatchInvoiceEvent(new InvoiceEvent(InvoiceEvents.TOTAL_CHANGED));
										handler.onSuccess(true);
									}
								}

								@Override
								public void onError(PPError<PPError.BasicErrors> basicErrorsPPError) {
									_eventDispatcher.dispatchInvoiceEvent(new InvoiceEvent(InvoiceEvents.TOTAL_CHANGED));
									handler.onError(basicErrorsPPError);
								}
							});
				} else {
					handler.onSuccess(true);
				}
			}

			@Override
			public void onError(PPError<PPError.BasicErrors> basicErrorsPPError) {
				handler.onError(basicErrorsPPError);
			}
		});
	}

	// Applies server details only when the local invoice number equals the server's; the local
	// number must be non-null. Recalculation is held while fields and items are copied, then
	// released for one recompute at the end.
	private void update(InvoiceDetails invoiceDetails) {
		String id = getInvoiceID();
		String invNo = getInvoiceNumber();
		InvoiceDetails.Invoice invoice = invoiceDetails.getInvoice();
		if (invNo.equals(invoice.getNumber())) {
			setHoldRecalculation(true);
			InvoiceDetails.Invoice.PaymentInformation paymentInformation = InvoiceDetails.Invoice.Tools.getPaymentMethodAndLocation(invoiceDetails);
			Optional<PaymentMethod> paymentMethodOpt = paymentInformation.getPaymentMethod();
			Optional<Discount> discountOpt = invoice.getDiscount();
			List<InvoiceDetails.Item> items = invoice.getItemList();

			// The transaction id is taken only for payments where isViaPayPal holds; other
			// payments only store their details.
			if (invoiceDetails.getPaymentDetails() != null) {
				if (invoiceDetails.getPaymentDetails().isViaPayPal()) {
					this.setTransactionID(invoiceDetails.getPaymentDetails().getPayPalPayment().getTransactionID());
					this.setPaymentDetails(invoiceDetails.getPaymentDetails());
				} else {
					this.setPaymentDetails(invoiceDetails.getPaymentDetails());
				}
			}

			setDueDate(invoice.getDueDate());
			setTaxInclusive(invoice.isTaxIncludedInPrice());
			setPaymentTerms(invoice.getPaymentTerms());
			setCustomerEmail(invoice.getPayerEmail());
			setPrivateMemo(invoiceDetails.getInvoice().getMerchantMemo());

			// The current status must be non-null. With a known payment method, paid and
			// marked-as-paid both become PAID. With none, a pending or sent invoice gets the
			// INVOICE method.
			Invoice.Status status = this.getStatus();
			if (paymentMethodOpt.hasValue()) {

				this.setPaymentMethod(paymentInformation.getPaymentMethod().getValue());
				if (status.equals(Invoice.Status.PAID) || status.equals(Invoice.Status.MARKED_AS_PAID)) {
					setStatus(Invoice.Status.PAID);
				}

			} else if (status.equals(Invoice.Status.PENDING) || status.equals(Invoice.Status.SENT)) {
				setPaymentMethod(PaymentMethod.INVOICE);
			}

			if (discountOpt.hasValue()) {
				setDiscount(discountOpt.getValue());
			}

			// If several server items carry the gratuity name, the last one's total price becomes
			// the amount tip.
			Optional<BigDecimal> tipAmountOpt = Optional.absent();

			if (items != null) {
				for (InvoiceDetails.Item item : items) {
					tipAmountOpt = item.getName().equals(GRATUITY_AKA_TIP) ? Optional.of(item.getTotalPrice()) : tipAmountOpt;
				}
			}

			if (tipAmountOpt.hasValue()) {
				setTip(new Tip(Tip.Type.AMOUNT, tipAmountOpt.getValue()));
			}

			BusinessInfo businessInfo = invoice.getBillingInfo();
			if (businessInfo != null) {
				setCustomerInfo(businessInfo);
			}
			// Each server item except the gratuity line becomes a new in-app product with its tax
			// rate, or NO_TAX when none is given, and gets a new local id through addItem(Product,
			// ...).
			if (items != null) {
				for (int i = 0; i < items.size(); i++) {
					TaxRate taxRate = TaxRate.NO_TAX;

					if (items.get(i).getTaxRate().hasValue()) {
						taxRate = items.get(i).getTaxRate().getValue();
					}
					//Do not add gratuity as invoice item
					if (!items.get(i).getName().equals(GRATUITY_AKA_TIP))
						addItem(new Product.Builder(Product.Type.IN_APP, items.get(i).getName(), items.get(i).getUnitPrice()).setTaxRate(taxRate).setBarcode("")
								.setPictureID(-1).create(), items.get(i).getQuantity(),items.get(i).getDescription());
				}
			}

			String url = invoiceDetails.getInvoiceURL();
			// Keeps the local invoice id and takes the number and URL from the server.
			InvoiceIdentity invoiceIdentity = new InvoiceIdentity(id, invoiceDetails.getInvoice().getNumber(), url);
			setInvoiceIdentity(invoiceIdentity);

			InvoiceDetails.PaymentDetails paymentDetails = invoiceDetails.getPaymentDetails();
			// A transaction record is built only when the payment information holds a secure card.
			if (paymentDetails != null) {
				InvoiceDetails.PaypalPayment paypalPayment = paymentDetails.getPayPalPayment();
				String txId = (paypalPayment != null) ? paypalPayment.getTransactionID() : "";
				Optional<SecureCreditCard> secureCreditCardOpt = InvoiceDetails.Invoice.Tools.getPaymentMethodAndLocation(invoiceDetails).getCreditCard();
				if (secureCreditCardOpt.hasValue()) {
					createTransactionRecord(txId, secureCreditCardOpt.getValue());
				}
			}

			InvoiceDetails.Invoice.PaymentInformation paymentMethodAndLocation = InvoiceDetails.Invoice.Tools
					.getPaymentMethodAndLocation(invoiceDetails);
			Optional<String> paymentMethodInfoStrOpt = paymentMethodAndLocation.getPaymentMethodInfoStr();
			if (paymentMethodInfoStrOpt.hasValue()) {
				setPaymentInfo(paymentMethodInfoStrOpt.getValue());
			}

			Optional<String> cardInfoStrOpt = paymentMethodAndLocation.getCardInfoStr();
			if (cardInfoStrOpt.hasValue()) {
				setCardLastFour(cardInfoStrOpt.getValue());
			}

			// The hold is released before recalculate, otherwise the final recompute and its
			// TOTAL_CHANGED would be skipped.
			setHoldRecalculation(false);
			recalculate();
		}
	}


	private boolean isPayPalPayment(InvoiceDetails.PaymentDetails paymentDetails) {
		return paymentDetails != null && paymentDetails.isViaPayPal();
	}

	// Only the two status strings shown change the invoice status; any other value leaves it as it
	// is.
	private void updateRefundInfo(NewTransactionDetails transactionDetails) {
		String status = transactionDetails.getPaymentStatus();

		if ("Refunded".equals(status)) {
			this.setStatus(Invoice.Status.REFUNDED);
		} else if ("PartiallyRefunded".equals(status)) {
			this.setStatus(Invoice.Status.PARTIAL_REFUNDED);
		}
	}

	// Scans pairs whose name contains L_AMT; only negative amounts count as refunds. The rest of
	// the name after L_AMT finds the matching L_TIMESTAMP pair. For example, L_AMT0 = -5.00 and
	// L_AMT1 = -2.50 give two refund entries and a total of -7.50, while a positive L_AMT2 is
	// skipped. A value that is not a number makes parseDouble throw.
	private void addRefundHistory(List<BasicNameValuePair> refundDetailList) {
		RefundHistory refundHistory = new RefundHistory();
		BigDecimal totalRefundedAmount = BigDecimal.ZERO;

		// Parse refund details
		for (BasicNameValuePair keyValue : refundDetailList) {
			if (keyValue.getName().contains("L_AMT")) {
				Double value = Double.parseDouble(keyValue.getValue());

				// We are parsing for key which has value < 0.
				if (value < 0) {
					String formatString = "yyyy-MM-dd'T'HH:mm:ss'Z'";
					String serverDateString = getRefundDate(refundDetailList, keyValue.getName().replace("L_AMT", ""));
					// The server timestamp is read in the GMT zone, then formatted and parsed
					// again with the same pattern to give the date stored in the entry.
					Date serverDate = DateTimeUtils.parseStr(formatString, REFUND_DATE_SERVER_RESPONE_TIMEZONE, serverDateString);
					Date refundDate = DateTimeUtils.parseStr(formatString, DateTimeUtils.formatCustomDate(formatString, serverDate));

					// Built from the original string rather than the double, so the amount keeps
					// its exact decimal digits.
					BigDecimal refundAmount = new BigDecimal(keyValue.getValue());

					//Add to total refunded amount for the invoice.
					totalRefundedAmount = totalRefundedAmount.add(refundAmount);
					RefundDetails refundDetails = new RefundDetails(_merchant.getCurrencyCode(), getTransactionID(), refundDate,
							BigDecimalUtils.formatAsString(refundAmount), "");
					refundHistory.addRefundDetails(refundDetails);
				}
			}
		}
		setTotalRefundedAmount(totalRefundedAmount);
		this.setRefundHistory(refundHistory);
	}

	// Replaces only the history; the total refunded amount is not touched.
	public void addRefundHistory(RefundHistory refundHistory) {
		_refundHistory = refundHistory;
	}

	// Callers that set true must set false and call recalculate afterwards, or totals and
	// TOTAL_CHANGED stay suppressed.
	public void setHoldRecalculation(boolean holdRecalculation) {
		_holdRecalculation = holdRecalculation;
	}

	// Each call makes a new local id, so adding the same product twice gives two separate lines.
	public void addItem(Product invoiceItem, BigDecimal quantity, String description) {
		TaxRate taxRate = invoiceItem.getTax();
		InvoiceItem item = DomainFactory.newInvoiceItem(invoiceItem.getName(), InvoiceItemUtil.createNewLocalId(), invoiceItem.getPrice(), taxRate);
		item.setDescription(description);
		_itemPictureUrls.put(item.getInventoryId(), invoiceItem.getPictureUrl());
		addItem(item, quantity);

	}

	// A new inventory id is made and the item is marked as variable before addItem fires
	// ITEM_ADDED, so listeners already see isVariableItem as true.
	public void addVariableItem(Product invoiceItem, BigDecimal quantity) {
		String itemInvId = String.valueOf(InvoiceItemUtil.createNewInventoryId());
		TaxRate taxRate = invoiceItem.getTax();
		InvoiceItem item = DomainFactory.newInvoiceItem(invoiceItem.getName(), itemInvId, invoiceItem.getPrice(), taxRate);
		_itemPictureUrls.put(item.getInventoryId(), invoiceItem.getPictureUrl());
		_variableItemMap.put(itemInvId, item);
		addItem(item, quantity);
	}

	public boolean isItemInInvoiceVariable(String key) {
		return _variableItemMap.containsKey(key);
	}

	/**
	 * 1) Create InvoiceItem from Product
	 * 2) Map the image url to the invoice item such that it can be shown in the in-app
	 * invoice
	 * 3) Add it to variable item map if its price is variable
	 * 4) Add it to invoice map
	 * 5) Add variations/options for that item to selected options
	 *
	 * @return true if an item is added, false if not
	 */
	public boolean addVariationOptionItem(Product invoiceVOItem, BigDecimal quantity, ProductVariation variation,
                                          List<ProductOptionValue> options) {
		boolean result = true;
		// Looks for a line with the same name, variation and options.
		Optional<String> invItemKeyOpt = checkIfVariationOptionsItemExists(invoiceVOItem, variation, options);

		// Merge into the existing item only when the product has no options
		if (invItemKeyOpt.hasValue() && invoiceVOItem.getOptions().size() == 0) {
			String invoiceItemKey = invItemKeyOpt.getValue();
			InvoiceItem oldItem = _invoiceItemMap.get(invoiceItemKey);
			// Adds to the existing line, for example 2 in the cart plus 1 gives 3; the result is
			// false because no new line was made.
			quantity = this.getQuantityForItem(oldItem).add(quantity);
			this.setQuantityForItem(invoiceItemKey, quantity);
			result = false;
		} else {

			String itemInvId = String.valueOf(InvoiceItemUtil.createNewInventoryId());
			TaxRate taxRate = invoiceVOItem.getTax();
			BigDecimal invItemPrice = invoiceVOItem.getPrice();
			// A chosen variation's price replaces the product's base price.
			if (variation != null) {
				invItemPrice = variation.getPrice();
			}
			InvoiceItem item = DomainFactory.newInvoiceItem(invoiceVOItem.getName(), itemInvId, invItemPrice, taxRate);
			_itemPictureUrls.put(item.getInventoryId(), invoiceVOItem.getPictureUrl());
			boolean isVariableValue = invoiceVOItem.getPriceType().equals(Product.PriceType.VARIABLE);
			// Every new line from this method gets an association, and variable-price ones are
			// also marked in _variableItemMap, before addItem fires ITEM_ADDED.
			_variationOptionsMap.put(itemInvId, new VariationsOptionsAssociation(item, invoiceVOItem, variation, options, isVariableValue));
			if (isVariableValue) {
				_variableItemMap.put(itemInvId, item);
			}

			addItem(item, quantity);
		}

		return result;
	}

	// With an association, the selection is updated in place and lines that now match are merged.
	// Otherwise the item is treated as a plain inventory item: its inventory id must parse as a
	// long to fetch the product, a new variation line with the same quantity is added, and the old
	// line is removed after that.
	public void changeSelectedVariationForItem(String id, ProductVariation newVariation) {
		if (_variationOptionsMap.containsKey(id)) {
			VariationsOptionsAssociation assoc = _variationOptionsMap.get(id);
			assoc.setSelectedVariation(newVariation);
			mergeDuplicateVariationOptionItems(id);
			_eventDispatcher.dispatchInvoiceEvent(new InvoiceEvent(InvoiceEvents.ITEM_DESC_CHANGED, _invoiceItemMap.get(id)));
			_eventDispatcher.dispatchInvoiceEvent(new InvoiceEvent(InvoiceEvents.ITEM_PRICE_CHANGED, _invoiceItemMap.get(id)));
			recalculate();
		} else {
			InvoiceItem oldInvItem = _invoiceItemMap.get(id);
			BigDecimal itemQuantity = this.getQuantityForItem(oldInvItem);
			Product product = MyApp.getDomainServices().inventoryService.getInventoryItem(Long.valueOf(oldInvItem.getInventoryId())).getProduct();
			addVariationOptionItem(product, itemQuantity, newVariation, new ArrayList<>());  // empty options
			removeItem(oldInvItem);
		}
	}

	// Only items that already have a variation or option association change; others are ignored.
	public void changeSelectedOptionsForItem(String id, List<ProductOptionValue> newOptions) {
		if (_variationOptionsMap.containsKey(id)) {
			VariationsOptionsAssociation assoc = _variationOptionsMap.get(id);
			assoc.setSelectedOptions(newOptions);
			mergeDuplicateVariationOptionItems(id);
			_eventDispatcher.dispatchInvoiceEvent(new InvoiceEvent(InvoiceEvents.ITEM_DESC_CHANGED, _invoiceItemMap.get(id)));
			_eventDispatcher.dispatchInvoiceEvent(new InvoiceEvent(InvoiceEvents.ITEM_PRICE_CHANGED, _invoiceItemMap.get(id)));
			recalculate();
		}
	}

	// The numeric id is turned into the string key used by the map.
	public Optional<VariationsOptionsAssociation> getAssociationForItem(long invoiceItem) {
		String idOfItem = String.valueOf(invoiceItem);
		return _variationOptionsMap.containsKey(idOfItem) ? Optional.of(_variationOptionsMap.get(idOfItem)) : Optional.absent();
	}

	// Among lines with the same name, returns the first whose association has a non-null variation
	// equal to the given one and an equal option list; List.equals depends on order, so the same
	// options in another order do not match. The order in which lines are checked follows HashMap
	// iteration.
	private Optional<String> checkIfVariationOptionsItemExists(Product invoiceVOItem, ProductVariation variation, List<ProductOptionValue> options) {
		String itemName;

		if (!_variationOptionsMap.isEmpty()) {
			itemName = invoiceVOItem.getName();

			List<String> sameItemVOAssocList = new ArrayList<>();

			for (InvoiceItem item : this._invoiceItemMap.values()) {
				if (item.getName().equals(itemName)) {
					sameItemVOAssocList.add(item.getInventoryId());
				}
			}

			for (String inventoryId : sameItemVOAssocList) {

				if (_variationOptionsMap.get(inventoryId) != null) {
					ProductVariation varitionInCart = _variationOptionsMap.get(inventoryId).getSelectedVariation();
					List<ProductOptionValue> optionsInCart = _variationOptionsMap.get(inventoryId).getSelectedOptions();
					if (varitionInCart != null && varitionInCart.equals(variation) && optionsInCart.equals(options)) {
						return Optional.of(inventoryId);
					}
				}

			}
		}

		return Optional.absent();
	}

	// Merges into the changed line every other line with the same Product instance, the same
	// variation instance, an equal option list and an equal price by compareTo, so 2.0 and 2.00
	// match. Each match adds its quantity to the changed line's current quantity: with the changed
	// line at 2 and matches at 3 and 4, it goes to 5 and then to 9.
	private void mergeDuplicateVariationOptionItems(String idOfItem) {

		List<String> itemsToMergeIDs = new ArrayList<>();

		if (_variationOptionsMap.containsKey(idOfItem)) {
			VariationsOptionsAssociation assocBeingChanged = _variationOptionsMap.get(idOfItem);

			for (String invID : _variationOptionsMap.keySet()) {
				if (!invID.equals(idOfItem)) {
					VariationsOptionsAssociation assocList = _variationOptionsMap.get(invID);

					if (assocBeingChanged.getProduct() == assocList.getProduct() &&
							assocBeingChanged.getInvoiceItem().getPrice().compareTo(assocList.getInvoiceItem().getPrice()) == 0 &&
							assocBeingChanged.getSelectedVariation() == assocList.getSelectedVariation() &&
							assocBeingChanged.getSelectedOptions().equals(assocList.getSelectedOptions())) {

						BigDecimal newQuantity = getItem(invID).hasValue() ? this.getQuantityForItem(getItem(invID).getValue()) : BigDecimal.ZERO;
						newQuantity = newQuantity.add(this.getQuantityForItem(getItem(idOfItem).getValue()));
						itemsToMergeIDs.add(invID);
						// Updates the changed line through super, so it keeps its map entry and
						// association while the matched lines wait for removal.
						this.setQuantityForItemAndMakeCurrent(idOfItem, newQuantity);
					}

				}
			}

			// Removal waits until the loop ends so the key set is not changed while it is being
			// iterated. The variation entries are dropped here before the lines are removed.
			for (String itemToMergeID : itemsToMergeIDs) {
				_variationOptionsMap.remove(itemToMergeID);
				this.removeItem(getItem(itemToMergeID).getValue());
			}

		}
	}

	// Builds the record directly rather than through the base class, with the card, the given
	// transaction id and this invoice's id, and keeps it as the last record.
	public TransactionRecord createTransactionRecord(String transactionId, SecureCreditCard secCard) {

		TransactionRecordImpl impl = new TransactionRecordImpl();
		impl.setSecureCreditCard(secCard);
		impl.setTransactionId(transactionId);
		impl.setPayPalInvoiceId(getInvoiceID());
		_lastTransactionRecord = impl;
		return impl;
	}

	// Returns the value of the last pair whose name is "L_TIMESTAMP" plus the suffix, or an
	// empty string when none matches.
	private String getRefundDate(List<BasicNameValuePair> list, String key) {
		String refundDate = "";
		for (BasicNameValuePair entry : list) {
			refundDate = (entry.getName().equals("L_TIMESTAMP" + key)) ? entry.getValue() : refundDate;
		}
		return refundDate;
	}

	public String getTransactionID() {
		return _transactionID;
	}

	public void setTransactionID(String transactionID) {
		_transactionID = transactionID;
	}

	// A refunded invoice counts as loaded once its refunded total is worked out; any other invoice
	// needs at least one item.
	public boolean isAllDataLoaded() {
		if (isRefunded()) {
			return getTotalRefundedAmount() != null;
		}

		return getItems().size() > 0;
	}

	// Compares status names against partly and fully refunded; a null status gives false.
	public boolean isRefunded() {
		boolean isRefunded = false;

		Invoice.Status status = getStatus();

		if (status != null && (status.getName().equals(Invoice.Status.PARTIAL_REFUNDED.getName()) || status.getName().equals(Invoice.Status.REFUNDED.getName()))) {
			isRefunded = true;
		}

		return isRefunded;
	}

	public BigDecimal getTotalRefundedAmount() {
		return _totalRefundedAmount;
	}

	public void setTotalRefundedAmount(BigDecimal refundedAmount) {
		_totalRefundedAmount = refundedAmount;
	}

	// A null item is ignored; the bitmap is keyed by inventory id.
	public void setImageForItem(InvoiceItem invoiceItem, Bitmap bitmapImage) {
		if (invoiceItem != null) {
			_itemPicture.put(invoiceItem.getInventoryId(), bitmapImage);
		}
	}

	public Bitmap getImageForItem(InvoiceItem invoiceItem) {
		return invoiceItem == null ? null : _itemPicture.get(invoiceItem.getInventoryId());
	}

	public TransactionRecord getLastTransactionRecord() {
		return _lastTransactionRecord;
	}

	// Needs both a last record and non-null buyer info; otherwise nothing changes.
	public void addBuyerinfoToLastTxnRecord(BuyerInfo buyerInfo) {
		if (_lastTransactionRecord != null && buyerInfo != null) {
			_lastTransactionRecord.setBuyerInfo(buyerInfo);
		}
	}

	@Override
	public BigDecimal getTotalOfAllQuantitiesInCart() {
		BigDecimal total = BigDecimal.ZERO;

		for (InvoiceItem item : this.getItems()) {
			total = Tools.hasValidPrice(item) ? total.add(this.getQuantityForItem(item)) : total;
		}

		return total;
	}

	public boolean isVariableItem(InvoiceItem item) {
		return _variableItemMap.containsKey(item.getInventoryId());
	}

	public boolean hasVariationOrOptions(InvoiceItem item) {
		return _variationOptionsMap.containsKey(item.getInventoryId());
	}

	// True when any chosen option in any association has exactly this name, with case counted; an
	// empty or null name gives false.
	public boolean isOptionInCart(String optionName) {

		if (!StringUtils.isEmpty(optionName)) {
			for (Map.Entry<String, VariationsOptionsAssociation> entry : _variationOptionsMap.entrySet()) {
				for (ProductOptionValue opt : entry.getValue().getSelectedOptions()) {
					if (opt.getName().equals(optionName)) {
						return true;
					}
				}
			}
		}

		return false;
	}

	public static class Converters {
		private static final String DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

		/**
		 * Builds the request body from the invoice, its merchant and its items. A JSONException is
		 * logged and the partly filled object is still returned. The payment terms and merchant
		 * must be non-null.
		 */
		public static JSONObject toJSONObject(PPHInvoice invoice) {
			JSONObject jsonObject = new JSONObject();
			try {
				PaymentTerms paymentTerms = invoice.getPaymentTerms();
				IMerchant merchant = invoice._merchant;
				String invoiceNumber = invoice.getInvoiceNumber();
				if (StringUtils.isNotEmpty(invoiceNumber)) {
					jsonObject.put("number", invoiceNumber);
				}

				jsonObject.put("merchantEmail", merchant.getEmail());
				jsonObject.put("currencyCode", merchant.getMerchantCurrency().getCurrencyCode());
				jsonObject.put("paymentTerms", paymentTerms.getTerms());
				// The receipt details object is sent as a JSON string inside this object, not as a
				// nested object.
				jsonObject.put("receiptDetails", makeSecondaryUserInfo(invoice).toString());

				if (StringUtils.isNotEmpty(invoice.getReferrerCode())) {
					jsonObject.put("referrerCode", invoice.getReferrerCode());
				}

				String returnPolicy = merchant.getReturnPolicy();
				if (StringUtils.isNotEmpty(returnPolicy)) {
					jsonObject.put("terms", returnPolicy);
				}

				if (invoice.getInvoiceDate() != null) {
					jsonObject.put("invoiceDate", getGMTDateTimeString(invoice.getInvoiceDate()));
				}

				//Do not send logo url for sandbox
				String logoUrl = merchant.getLogoUrl();
				// The logo URL is sent only when the app is on the live server.
				if (StringUtils.isNotEmpty(logoUrl) && MyApp.isLiveServer()) {
					jsonObject.put("logoUrl", logoUrl);
				}

				// A due date is sent only for DUE_ON_DATE_SPECIFIED terms, and the invoice's due
				// date must then be non-null.
				if (paymentTerms.getTerms().equals(PaymentTerms.DUE_ON_DATE_SPECIFIED.getTerms())) {
					jsonObject.put("dueDate", getGMTDateTimeString(invoice.getDueDate()));
				}

				if (invoice.getNote() != null) {
					jsonObject.put("note", invoice.getNote());
				}

				JSONObject merchantInfoObject = new JSONObject();
				Address merchantAddress = merchant.getCurrentAddress();
				// addressToJson gives an empty object for a null address, but the key is written
				// only when the merchant has an address.
				JSONObject addressObject = addressToJson(merchantAddress);
				if (merchantAddress != null) {
					merchantInfoObject.put("address", addressObject);
				}
				merchantInfoObject.put("businessName", merchant.getBusinessName());

				String merchantVATNumber = merchant.getBusinessTaxId();
				if (StringUtils.isNotEmpty(merchantVATNumber)) {
					// The same tax id is sent under both keys.
					merchantInfoObject.put("businessVATNumber", merchantVATNumber);
					merchantInfoObject.put("taxId", merchantVATNumber);
				}

				String website = merchant.getBusinessWebsite();
				if (StringUtils.isNotEmpty(website)) {
					merchantInfoObject.put("website", website);
				}
				jsonObject.put("merchantInfo", merchantInfoObject);

				String payerEmail = invoice.getCustomerEmail();
				BuyerInfo customerInfo = invoice._customerInfo;
				// With billing info, its email is preferred and the customer email is the
				// fallback; without billing info, the customer email is sent as it is.
				if (customerInfo != null) {
					JSONObject billingInfoObject = getCustomerInfoJson(invoice);
					jsonObject.put("billingInfo", billingInfoObject);
					//Prefer the billing info email, fall back to the customer email
					payerEmail = customerInfo.getEmail();
					if (!StringUtils.isNotEmpty(payerEmail)) {
						payerEmail = invoice.getCustomerEmail();
					}
				}
				jsonObject.put("payerEmail", payerEmail);

				JSONArray invoiceItems = new JSONArray();

				// Tax fields are added only when tax is on and the item's rate is valid; a rate
				// with no name takes the tax service's default name.
				boolean taxEnabled = invoice.getTaxEnabled();
				for (InvoiceItem invoiceItem : invoice.getItems()) {
					JSONObject itemObject = new JSONObject();

					itemObject.put("name", invoiceItem.getName());

					if (StringUtils.isNotEmpty(invoiceItem.getDescription())) {
						itemObject.put("description", invoiceItem.getDescription());
					}

					itemObject.put("quantity", invoice.getQuantityForItem(invoiceItem));
					// The price is rounded by formatAsAmount and then sent as a double.
					itemObject.put("unitPrice", BigDecimalUtils.formatAsAmount(invoiceItem.getPrice()).doubleValue());

					com.paypal.merchant.sdk.domain.shopping.TaxRate itemTax = invoiceItem.getTaxRate();
					if (taxEnabled && TaxRate.Validator.isValidRate(itemTax)) {
						String taxName = itemTax.getName();
						if (StringUtils.isEmpty(taxName)) {
							taxName = invoice._taxService.getDefaultTaxName();
						}
						itemObject.put("taxName", taxName);
						itemObject.put("taxRate", TaxUtil.Formatter.formatTaxRatePercentageAsString(itemTax.getRateAsPercent()));
					}
					invoiceItems.put(itemObject);
				}

				BigDecimal tipAmount = invoice.getTipAmount();
				// A non-zero tip goes in as an extra item with the gratuity name and quantity 1,
				// which update() reads back as the tip.
				if (tipAmount != null && tipAmount.compareTo(BigDecimal.ZERO) != 0) {
					JSONObject itemObject = new JSONObject();
					itemObject.put("name", GRATUITY_AKA_TIP);
					itemObject.put("quantity", 1);
					itemObject.put("unitPrice", tipAmount);
					invoiceItems.put(itemObject);
				}
				JSONObject itemListObject = new JSONObject();
				itemListObject.put("item", invoiceItems);
				jsonObject.put("itemList", itemListObject);

				com.paypal.merchant.sdk.domain.shopping.Discount discount = invoice.getDiscount();
				if (DiscountImpl.Validator.isValid(discount)) {
					// A TotalOff discount is sent as a fixed amount, any other type as a percent.
					if (discount.getType().equals(com.paypal.merchant.sdk.domain.shopping.Discount.Type.TotalOff)) {
						jsonObject.put("discountAmount", discount.getValue());
					} else {
						jsonObject.put("discountPercent", discount.getValue());
					}
				}

				Shipping shipping = invoice.getShipping();
				if (ShippingImpl.Validators.isValid(shipping)) {
					jsonObject.put("shippingAmount", shipping.getCost());

					// Shipping tax name and rate are sent only when the shipping has a tax.
					if (ShippingImpl.Validators.hasTax(shipping)) {
						jsonObject.put("shippingTaxName", shipping.getTaxRate().getName());
						jsonObject.put("shippingTaxRate", shipping.getTaxRate().getRate());
					}
				}

				jsonObject.put("taxCalculatedAfterDiscount", invoice.getTaxCalculatedAfterDiscount());
				jsonObject.put("taxInclusive", invoice.getTaxInclusive());

				CustomAmount customAmount = invoice.getCustomAmount();
				if (CustomAmount.Validators.isValid(customAmount)) {
					jsonObject.put("customAmountLabel", customAmount.getCustomAmountLabel());
					jsonObject.put("customAmountValue", customAmount.getCustomAmountValue());
				}

				String memo = invoice.getMemo();

				if (StringUtils.isNotEmpty(memo)) {
					jsonObject.put("merchantMemo", memo);
				}

			} catch (JSONException e) {
				Logging.e(Logging.LOG_PREFIX, e.getMessage());
			}
			return jsonObject;
		}

		/**
		 * Builds the receipt details: device name from the platform's Build manufacturer and
		 * model, the statement name and seller id under merchant, and the receipt note under
		 * footer. putOpt adds merchant and footer even when they are empty objects.
		 */
		private static JSONObject makeSecondaryUserInfo(PPHInvoice invoice) {
			JSONObject json = new JSONObject();
			try {
				String deviceName = Build.MANUFACTURER + " " + Build.MODEL;
				json.put("dname", deviceName);
				JSONObject merchantInfo = new JSONObject();
				String merchantStmt = invoice._merchant.getNameOnStatements();
				String secondaryMerchantUserInfo = invoice.getSecondaryUserInfo();

				if (StringUtils.isNotEmpty(merchantStmt)) {
					merchantInfo.put("ccStmtName", merchantStmt);
				}
				if (StringUtils.isNotEmpty(secondaryMerchantUserInfo)) {
					JSONObject seller = new JSONObject();
					seller.put("sellerId", secondaryMerchantUserInfo);
					merchantInfo.put("seller", seller);
				}

				json.putOpt("merchant", merchantInfo);

				JSONObject footerInfo = new JSONObject();
				String receiptNote = invoice._merchant.getReceiptNote();
				if (StringUtils.isNotEmpty(receiptNote)) {
					footerInfo.put("customText", receiptNote);
				}

				json.putOpt("footer", footerInfo);

			} catch (JSONException e) {
				Logging.d(Logging.LOG_PREFIX, e.getMessage());
			}

			return json;

		}

		/**
		 * Formats in GMT and adds a literal Z; a time of 14:05:09 GMT ends in T14:05:09Z. The date
		 * must be non-null.
		 */
		private static String getGMTDateTimeString(Date date) {
			SimpleDateFormat sdfDate = new SimpleDateFormat(DATE_TIME_FORMAT);
			sdfDate.setTimeZone(TimeZone.getTimeZone("GMT"));
			StringBuilder builder = new StringBuilder(sdfDate.format(date));
			return builder.append("Z").toString();
		}

		/**
		 * An empty city or first line becomes fixed placeholder text. The country code is written
		 * under both country keys, and a null address gives an empty object.
		 */
		private static JSONObject addressToJson(Address address) throws JSONException {
			JSONObject object = new JSONObject();
			if (address != null) {

				String city = address.getCity();
				String line1 = address.getLine1();

				String cityString = StringUtils.isEmpty(city) ? "Not Available" : city;
				String lineString = StringUtils.isEmpty(line1) ? "Not Available" : line1;
				object.put("postalCode", address.getPostalCode());
				object.put("id", address.getId());
				object.put("city", cityString);
				object.put("state", address.getState());
				object.put("country", address.getCountryCode());
				object.put("countryCode", address.getCountryCode());
				object.put("line1", lineString);
				object.put("line2", address.getLine2());
			}
			return object;
		}

		/**
		 * The address is added only when it has a country code. With no business name, blank first
		 * and last names give a fixed placeholder name; otherwise the name is formatted for the
		 * merchant's country.
		 */
		private static JSONObject getCustomerInfoJson(PPHInvoice invoice) throws JSONException {
			BuyerInfo customerInfo = invoice._customerInfo;
			JSONObject customerObject = new JSONObject();
			if (customerInfo != null) {
				Address customerAddress = customerInfo.getBillingAddress();
				if (customerAddress != null && isValidAddress(customerAddress)) {
					JSONObject addressObject = addressToJson(customerAddress);
					customerObject.put("address", addressObject);
				}

				String businessName = customerInfo.getBusinessName();
				String firstName = customerInfo.getFirstName();
				String lastName = customerInfo.getLastName();

				if (StringUtils.isEmpty(businessName)) {
					if (StringUtils.isEmpty(firstName) && StringUtils.isEmpty(lastName)) {
						businessName = "PayPal Here Customer";
					} else {
						businessName = NameUtils.formatCustomerNameForInvoiceTxn(customerInfo.getFirstName(), customerInfo.getLastName(),
								invoice.getMerchant().getUserCountry().getCode());
					}
				}

				customerObject.put("firstName", firstName);
				customerObject.put("lastName", lastName);
				customerObject.put("businessName", businessName);
				customerObject.put("phone", customerInfo.getPhone());
			}

			return customerObject;
		}

		/**
		 * An address counts as valid when its country code is non-empty.
		 */
		private static boolean isValidAddress(Address customerAddress) {
			return StringUtils.isNotEmpty(customerAddress.getCountryCode());
		}
	}

}
