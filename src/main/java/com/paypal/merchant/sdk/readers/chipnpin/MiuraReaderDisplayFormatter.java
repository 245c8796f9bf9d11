package com.paypal.merchant.sdk.readers.chipnpin;

/**
 * Implementations shape text for a Miura pin pad display. The M010 one uses 21 characters per
 * line.
 */
public interface MiuraReaderDisplayFormatter {

	/**
	 * Calculates and adds padding to the string to display from the center of display viewable area of the Miura pin pad
	 *
	 * @param stringToAddPaddingTo
	 * 			   - String for which we need to add padding on top
	 * @param singleLine
	 * 			   - indicates if only 1 line of text is to be displayed on screen
	 * @return returns the padded string ready to be displayed
	 */
	String applyPadding(final String stringToAddPaddingTo, boolean singleLine);

	/**
	 * Calculates and adds padding to display the string in specified alignment
	 * 
	 * @param stringToFormat
	 *            - String that needs to be formatted
	 * @param textAlignment
	 *            - alignment of text like TextAlignment.LEFT, TextAlignment.RIGHT, and TextAlignment.CENTER
	 * @return returns formatted string ready to be displayed
	 */
	String getFormattedText(final String stringToFormat, TextAlignment textAlignment);

	/**
	 * The M010 formatter treats any value other than LEFT or RIGHT as CENTER.
	 */
	enum TextAlignment {
		LEFT
		, RIGHT
		, CENTER
		;
	}
}
