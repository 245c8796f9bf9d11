package com.paypal.here.domain.shopping;

/**
 * Represents a barcode matching result containing a boolean to determine
 * whether multiple matches were found and the first match.
 */
public class BarcodeInventoryMatchingResult<T> {
    private final boolean _multipleMatchesFound;
    private final T _firstMatch;
    /**
     * Values are fixed after construction. Nothing here checks that firstMatch is non-null or that
     * it agrees with the flag.
     */
    public BarcodeInventoryMatchingResult(T firstMatch, boolean multipleMatchesFound) {
        _multipleMatchesFound = multipleMatchesFound;
        _firstMatch = firstMatch;
    }

    /**
     * @return boolean true if multiple items were matched to the barcode
     */
    public boolean areMultipleMatchesFound() {
        return _multipleMatchesFound;
    }

    /**
     * The first item that matched the barcode.
     * @return The first match for the barcode.
     */
    public T getFirstMatch() {
        return _firstMatch;
    }
}
