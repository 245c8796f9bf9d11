/*
 * Keeps an in-memory list of tax rates with one default, the tax-enabled and tax-included-in-price
 * flags, and ids of removed rates, and reports each change to registered ITaxChangeListener
 * objects. Adds and updates copy the list into a HashSet, change the set and rebuild the list
 * through setTaxValues, which re-derives the default from the rates' own default flags. Removal
 * edits the list in place and, if the default goes, promotes the first remaining rate or turns tax
 * off. Removed ids stay queued until clearTaxIDsToDelete is called.
 */
package com.paypal.here.services.tax;

import com.paypal.android.base.commons.validation.Assert;
import com.paypal.android.base.util.StringUtils;
import com.paypal.here.domain.shopping.TaxRate;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class TaxServiceImpl implements ITaxService {

    /**
     * Package-private unlike the other fields; writing it directly skips the listener callback
     * that setTaxIncludedInPrice sends.
     */
    boolean _isTaxIncludedInPrice;
    private List<TaxRate> _taxRates;
    /**
     * Ids of rates dropped by removeTaxRate, in removal order.
     */
    private List<Long> _taxRatesToDelete;
    private List<ITaxChangeListener> _changeListeners;
    private boolean _isTaxEnabled;
    /**
     * Null until a rate flagged default is found or set; isDefault compares against its id.
     */
    private TaxRate _defaultTaxRate;
    /**
     * Only returned by getDefaultTaxName; it plays no part in choosing the default rate.
     */
    private String _defaultTaxRateName;

    public TaxServiceImpl(String defaultTaxName) {
        super();
        this._defaultTaxRateName = defaultTaxName;
        _isTaxEnabled = false;
        _isTaxIncludedInPrice = false;
        _taxRates = new ArrayList<TaxRate>();
        _taxRatesToDelete = new ArrayList<Long>();
        _changeListeners = new ArrayList<ITaxChangeListener>();
    }

    /**
     * Stops at the first flagged rate, so it relies on at most one rate being flagged. The sets
     * from getTaxValues hold these same objects, so the cleared flag carries into them.
     */
    private void resetDefaultTax() {
        for(TaxRate tax:  _taxRates) {
            if (tax.isDefault()) {
                tax.useAsDefault(false);
                break;
            }
        }
    }

    /**
     * Takes the first rate flagged default; a non-empty list with no flagged rate leaves
     * _defaultTaxRate as it was, and an empty list sets it to null.
     */
    private void setDefaultTax() {
        if (!_taxRates.isEmpty()) {
            for (TaxRate taxRate : _taxRates) {
                if (taxRate.isDefault()){
                    setDefaultTax(taxRate);
                    break;
                }
            }
        } else {
            setDefaultTax(null);
        }
    }

    private void setDefaultTax(TaxRate taxRate) {
        this._defaultTaxRate = taxRate;
    }

    private void setTaxIDToDelete(TaxRate rate) {
        _taxRatesToDelete.add(rate.getId());
    }

    private void notifyTaxEnabledState() {
        for (ITaxChangeListener listener : _changeListeners) {
            listener.onTaxEnabledStateChanged(isTaxEnabled());
        }
    }

    private void notifyTaxExclusiveState() {
        for (ITaxChangeListener listener : _changeListeners) {
            listener.onTaxIncludedInPriceStateChanged(isTaxIncludedInPrice());
        }
    }

    private void notifyTaxRates() {
        for (ITaxChangeListener listener : _changeListeners) {
            listener.onTaxRateListChanged(getAllTaxRates());
        }
    }

    private void notifyTaxRateUpdate(final TaxRate previousTaxRate, final TaxRate newTaxRate) {
        for (ITaxChangeListener listener : _changeListeners) {
            listener.onTaxRateUpdated(previousTaxRate, newTaxRate);
        }
    }

    private void notifyTaxRateRemoval(final TaxRate removedTaxRate) {
        for (ITaxChangeListener listener : _changeListeners) {
            listener.onTaxRateRemoved(removedTaxRate);
        }
    }

    @Override
    public void setTaxValues(List<TaxRate> taxRates) {
        // Keeps the caller's list object itself, so later edits to that list, or to the one from
        // getAllTaxRates, act on this service's rates.
        _taxRates = taxRates;
        // A list of exactly one rate always makes that rate the default.
        if (_taxRates.size() == 1) {
            _taxRates.get(0).useAsDefault(true);
        }
        setDefaultTax();
    }

    /**
     * A fresh HashSet, so callers can change membership without touching the list, but the TaxRate
     * objects are shared and rates equal under TaxRate's equals collapse into one.
     */
    @Override
    public Set<TaxRate> getTaxValues() {
        // add safety
        return new HashSet<TaxRate>(_taxRates);
    }

    @Override
    public void setTaxEnabled(boolean isTaxEnabled) {
        _isTaxEnabled = isTaxEnabled;
        notifyTaxEnabledState();
    }

    @Override
    public boolean isTaxEnabled() {
        return _isTaxEnabled;
    }

    @Override
    public TaxRate addNewTaxRate(String taxName, BigDecimal taxRateAsBigDecimalPercent, boolean isDefault) {
        TaxRate newTaxRate = null;
        Set<TaxRate> savedTaxes = getTaxValues();
        // The percent is divided by 100 and kept to five places, half-up: 8.25 becomes 0.08250 and
        // 7.123456 becomes 0.07123.
        BigDecimal taxRateAsPercent = taxRateAsBigDecimalPercent.
                divide(new BigDecimal(100), 5, BigDecimal.ROUND_HALF_UP);

        newTaxRate = new TaxRate(-1l, taxName, taxRateAsPercent, _isTaxEnabled);
        newTaxRate.assignId();
        newTaxRate.useAsDefault(isDefault);
        // Duplicates are found with TaxRate's equals and hashCode; a duplicate returns null and
        // leaves the list, default and listeners untouched.
        if (savedTaxes.contains(newTaxRate)) {
            newTaxRate = null;
        } else {
            if (isDefault) {
                // Clearing the old flag first leaves a single flagged rate when setTaxValues
                // re-scans.
                resetDefaultTax();
                setDefaultTax(newTaxRate);
            }
            savedTaxes.add(newTaxRate);
            // Rebuilding from the set makes list order follow HashSet iteration, not insertion
            // order.
            setTaxValues(new ArrayList<TaxRate>(savedTaxes));
            TaxRate.Tools.refreshIdCounter(new ArrayList<TaxRate>(savedTaxes));
            notifyTaxRates();
        }

        return newTaxRate;
    }

    @Override
    public List<TaxRate> getAllTaxRates() {
        return _taxRates;
    }

    @Override
    public TaxRate getDefaultTaxRate() {
        return _defaultTaxRate;
    }

    @Override
    public TaxRate getTaxRateBy(String taxName) {
        TaxRate result = null;

        // An empty name returns null without scanning; otherwise the first exact, case-sensitive
        // name match wins.
        if (!StringUtils.isEmpty(taxName)) {
            Iterator<TaxRate> iter = _taxRates.iterator();
            while (iter.hasNext()) {
                TaxRate current = iter.next();
                if (current.getName().equals(taxName)) {
                    result = current;
                    break;
                }
            }
        }

        return result;
    }

    @Override
    public List<Long> getTaxIDsToDelete() {
        // Returns the live list, which later removals and clearTaxIDsToDelete change.
        return _taxRatesToDelete;
    }

    @Override
    public void clearTaxIDsToDelete() {
        _taxRatesToDelete.clear();
    }

    @Override
    public boolean taxRateExists(String taxName) {
        // Exact, case-sensitive name match, whereas addNewTaxRate detects duplicates through
        // TaxRate's equals.
        for(TaxRate tax:  _taxRates) {
            if(tax.getName().equals(taxName)){
                return true;
            }
        }
        return false;
    }

    @Override
    public String getDefaultTaxName() {
        return _defaultTaxRateName;
    }

    @Override
    public void setTaxIncludedInPrice(boolean isTaxIncludedInPrice) {
        this._isTaxIncludedInPrice = isTaxIncludedInPrice;
        notifyTaxExclusiveState();
    }

    @Override
    public boolean isTaxIncludedInPrice() {
        return this._isTaxIncludedInPrice;
    }

    @Override
    public TaxRate updateTaxRate(final TaxRate outdatedTaxRate, String taxName,
                                 BigDecimal newTaxAmount, boolean isTaxDefault) {
        Set<TaxRate> savedTaxes = getTaxValues();
        // The outdated rate must be in the stored set under TaxRate's equals; this is checked
        // before anything changes.
        Assert.Argument.isValid(savedTaxes.contains(outdatedTaxRate),
                "outdatedTaxRate not present in stored Taxes");

        // The replacement keeps the outdated rate's id, and its amount is scaled by the same
        // divide-by-100, five-place rule as addNewTaxRate.
        long id = outdatedTaxRate.getId();
        BigDecimal taxRateAsPercent = newTaxAmount.divide(new BigDecimal(100), 5, BigDecimal.ROUND_HALF_UP);
        final TaxRate replacingTaxRate = new TaxRate(id, taxName, taxRateAsPercent, _isTaxEnabled);
        replacingTaxRate.useAsDefault(isTaxDefault);
        if (isTaxDefault) {
            resetDefaultTax();
            setDefaultTax(replacingTaxRate);
        }
        savedTaxes.remove(outdatedTaxRate);
        savedTaxes.add(replacingTaxRate);
        setTaxValues(new ArrayList<TaxRate>(savedTaxes));
        // Listeners get only the update callback here, not onTaxRateListChanged.
        notifyTaxRateUpdate(outdatedTaxRate, replacingTaxRate);
        return replacingTaxRate;
    }

    @Override
    public boolean removeTaxRate(final TaxRate taxRate) {
        // Found with TaxRate's equals; a missing rate returns false with no change and no
        // callback.
        int index = _taxRates.indexOf(taxRate);
        if (index != -1) {
            _taxRates.remove(index);
            setTaxIDToDelete(taxRate);
            notifyTaxRateRemoval(taxRate);
            // The id is queued and the removal callback fires before the default is reassigned.
            // With rates left, the first in list order is re-flagged default through
            // updateTaxRate, which fires an update callback; with none left, the default becomes
            // null and tax is switched off, firing the enabled-state callback.
            if (taxRate.isDefault()){
                if(_taxRates.size()>0) {
                    TaxRate nextTaxRate =  _taxRates.get(0);
                    updateTaxRate(nextTaxRate, nextTaxRate.getName(), nextTaxRate.getRateAsPercent(), true);
                }
                else{
                    setDefaultTax(null);
                    setTaxEnabled(false);
                }
            }
            TaxRate.Tools.refreshIdCounter(_taxRates);
            return true;
        }
        return false;
    }

    @Override
    public void addNewTaxRates(List<TaxRate> updatedList) {
        // Names already present are skipped; each added rate fires its own list-changed callback,
        // and one more follows at the end even when nothing was added.
        for(TaxRate tax:  updatedList) {
            if(!taxRateExists(tax.getName()))
            {
               addNewTaxRate(tax.getName(), tax.getRateAsPercent(), tax.isDefault());
            }
        }
        notifyTaxRates();
    }

    @Override
    public void addNewTaxRate(TaxRate updatedList) {
        // Same rule for one rate: skipped when its name exists, and onTaxRateListChanged fires
        // either way.
        if(!taxRateExists(updatedList.getName()))
        {
            addNewTaxRate(updatedList.getName(), updatedList.getRateAsPercent(), updatedList.isDefault());
        }
        notifyTaxRates();
    }

    @Override
    public void registerOnChangeListener(ITaxChangeListener listener) {
        // No duplicate check: a listener registered twice is called twice per change, and one
        // removal drops only one entry.
        _changeListeners.add(listener);
    }

    @Override
    public void removeOnChangeListener(ITaxChangeListener listener) {
        _changeListeners.remove(listener);
    }

    @Override
    public boolean isDefault(long taxRateId) {
        // Matches by id, so a replacement built by updateTaxRate with the same id counts as
        // default; false while no default is set.
        return (_defaultTaxRate != null && _defaultTaxRate.getId() == taxRateId);
    }
}
