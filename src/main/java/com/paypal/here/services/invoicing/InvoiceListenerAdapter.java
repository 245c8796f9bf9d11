/*
 * Implements every PPHInvoice.InvoiceListener callback as an empty method, so a subclass can
 * override only the invoice events it cares about and silently ignore the rest.
 */
package com.paypal.here.services.invoicing;

import com.paypal.here.domain.shopping.PPHInvoice;
import com.paypal.merchant.sdk.domain.InvoiceItem;

import java.util.List;

/**
 *
 * This class is provided as a convenience but you can choose to implement all of
 * InvoiceListener interface.
 * @see PPHInvoice.InvoiceListener
 *
 */
public class InvoiceListenerAdapter implements PPHInvoice.InvoiceListener {

    /**
     * Every callback in this adapter has an empty body, so overriding one leaves the default for
     * the others unchanged.
     */
    @Override
    public void onItemUpdated(final PPHInvoice invoice, final InvoiceItem updatedItem) {
    }

    @Override
    public void onItemExpressionUpdated(final PPHInvoice invoice, final InvoiceItem changedItem) {
    }

    @Override
    public void onItemDescUpdated(final PPHInvoice invoice, final InvoiceItem changedItem) {
    }

    @Override
    public void onItemQuantityUpdated(final PPHInvoice invoice, final InvoiceItem changedItem) {
    }

    @Override
    public void onItemTaxUpdated(final PPHInvoice invoice, final InvoiceItem changedItem) {
    }

    @Override
    public void onItemAdded(final PPHInvoice invoice, final InvoiceItem addedItem) {
    }

    @Override
    public void onItemRemoved(final PPHInvoice invoice, final InvoiceItem removedItem) {
    }

    /**
     * Receives the whole replacement item list rather than a single item; the default ignores it.
     */
    @Override
    public void onItemListUpdated(final PPHInvoice invoice, final List<InvoiceItem> newList) {
    }

    @Override
    public void onItemNameUpdated(final PPHInvoice invoice, final InvoiceItem changedItem) {
    }

    @Override
    public void onItemPriceUpdated(final PPHInvoice invoice, final InvoiceItem changedItem) {
    }

    /**
     * The only invoice-level callback here; it gets no item argument, and the default does
     * nothing.
     */
    @Override
    public void onGrandTotalUpdated(final PPHInvoice invoice) {
    }
}
