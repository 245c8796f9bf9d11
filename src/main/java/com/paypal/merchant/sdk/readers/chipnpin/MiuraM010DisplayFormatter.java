package com.paypal.merchant.sdk.readers.chipnpin;

import com.paypal.merchant.sdk.internal.util.Logging;

/* The font char count for the Miura M010 pin pad is 21 characters.
* It is helper class to align text as per the need and adds appropriate padding for M010 pin pad
*/
public class MiuraM010DisplayFormatter implements MiuraReaderDisplayFormatter {

	private static final String LOG_TAG = "PPHSDK+MiuraM10DisplayFormatter";

	/**
	 * Created lazily without synchronization. Because calls share mFormattedText, they must not
	 * overlap across threads.
	 */
	private static MiuraM010DisplayFormatter sInstance;

	private StringBuilder mFormattedText;

	private MiuraM010DisplayFormatter() {

	}

	public static MiuraM010DisplayFormatter getInstance() {
		if (sInstance == null) {
			sInstance = new MiuraM010DisplayFormatter();
		}
		return sInstance;
	}

	/**
	 * Calculates and adds padding to display the string in center of the screen
	 * 
	 * @param stringToAddPaddingTo
	 *            - String for which we need to add padding on top
	 * @param singleLine
	 *            - flag denoting display in small font
	 * @return returns formatted string ready to be passed for display
	 */
	public String applyPadding(final String stringToAddPaddingTo, boolean singleLine) {
		Logging.d(LOG_TAG, "Applying padding to string : " + stringToAddPaddingTo);
		mFormattedText = new StringBuilder();
		// Adds at most one blank line on top. A 3-line string gets one only when singleLine is
		// false; a 2-line string gets one either way.
		applyPaddingOnTop(stringToAddPaddingTo.split("\n").length, singleLine);
		mFormattedText.append(stringToAddPaddingTo);
		String formattedStringToDisplay = mFormattedText.toString();
		clearCurrentFormattedText();
		Logging.d(LOG_TAG, "Formatted String : " + formattedStringToDisplay);
		return formattedStringToDisplay;
	}

	/**
	 * Calculates and adds padding to display the string in specified alignment
	 * 
	 * @param stringToFormat
	 *            - String that needs to be formatted
	 * @param textAlignment
	 *            - alignment of text like TextAlignment.LEFT, TextAlignment.RIGHT, and TextAlignment.CENTER
	 * @return returns formatted string ready to be displayed
	 */
	public String getFormattedText(final String stringToFormat, TextAlignment textAlignment) {
		Logging.d(LOG_TAG, "String to format : " + stringToFormat + " \n with alignment : " + textAlignment);
		mFormattedText = new StringBuilder();
		String[] linesToFormat = stringToFormat.split("\n");
		for (String line : linesToFormat) {
			int lineLength = line.length();
			// Lines longer than 21 characters are dropped whole, not truncated.
			if (lineLength <= 21) {
				// Padding totals difference - 1, e.g. a 15-character line centered gets 3 spaces
				// left and 2 right, 20 wide. A 21-character line stays 21.
				applyFormatting(line, 21 - lineLength, textAlignment);
			}
		}
		// Every formatted line ends in "\n", so only the final one is stripped.
		String formattedText = removeLastNewLineCharacter(mFormattedText.toString());
		clearCurrentFormattedText();
		Logging.d(LOG_TAG, "Formatted String : " + formattedText);
		return formattedText;
	}

	/**
	 * Removes last new line character from string
	 * 
	 * @param inputString
	 *            - String from which the last new line character needs to be removed
	 * @return updated string
	 */
	public String removeLastNewLineCharacter(String inputString) {
		if (inputString.length() > 0
				&& inputString.charAt(inputString.length() - 1) == '\n') {
			return inputString.substring(0, inputString.length() - 1);
		} else {
			return inputString;
		}
	}

	// Strings with fewer lines get a blank line on top so they display nearer the center of the screen
	private void applyPaddingOnTop(int numberOfLineInString, boolean singleLine) {
		if (singleLine) {
			if (numberOfLineInString < 3)
				mFormattedText.append("\n");
		} else {
			if (numberOfLineInString < 4) {
				mFormattedText.append("\n");
			}
		}
	}

	// text is considered to be center aligned by default
	private void applyFormatting(String textToFormat, int difference, TextAlignment textAlignment) {
		switch (textAlignment) {
			case LEFT:
				alignLeft(textToFormat, difference);
				break;
			case RIGHT:
				alignRight(textToFormat, difference);
				break;
			default:
				alignCenter(textToFormat, difference);
		}
	}

	private void alignLeft(String textToFormat, int difference) {
		if (difference > 0)
			mFormattedText.append(textToFormat + addSpacesOnRight(difference - 1));
		else
			mFormattedText.append(textToFormat);
		mFormattedText.append("\n");
	}

	private void alignRight(String textToFormat, int difference) {
		if (difference > 0)
			mFormattedText.append(addSpacesOnLeft(difference - 1) + textToFormat);
		else
			mFormattedText.append(textToFormat);
		mFormattedText.append("\n");
	}

	private void alignCenter(String textToFormat, int difference) {
		if (difference > 0) {
			int offSet = difference / 2;
			mFormattedText.append(addSpacesOnLeft(offSet) + textToFormat + addSpacesOnRight(difference - offSet - 1));
		} else
			mFormattedText.append(textToFormat);
		mFormattedText.append("\n");
	}

	private String addSpacesOnLeft(int numberOfSpaces) {
		// Guarded because the format width must be positive. "%Ns" on "" yields N spaces.
		return numberOfSpaces > 0 ? String.format("%" + numberOfSpaces + "s", "") : "";
	}

	private String addSpacesOnRight(int numberOfSpaces) {
		return numberOfSpaces > 0 ? String.format("%-" + numberOfSpaces + "s", "") : "";
	}

	private void clearCurrentFormattedText() {
		// The buffer lives for one public call only. The helpers assume applyPadding or
		// getFormattedText has just created it.
		mFormattedText = null;
	}
}
