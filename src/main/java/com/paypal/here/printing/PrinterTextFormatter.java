package com.paypal.here.printing;

import com.paypal.here.commons.Constants;

import java.util.HashSet;
import java.util.Set;

public class PrinterTextFormatter {

    private static final String LEFT_RIGHT_ALIGN_FORMAT = "%-15s%15s";
    private static final int MAX_LEFT_TEXT = 15;
    private static final int MAX_CHARACTERS_FOR_LINE = 30;
    private static final String RIGHT_ALIGN_FORMAT = "%" + MAX_CHARACTERS_FOR_LINE + "s";

    /**
     * Prints the left and right text on two separate lines each.
     * Left aligned on one line and right aligned on the next
     *
     * @param leftText The text to be left aligned
     * @param rightText The text to be right aligned
     * @param forPrinter Flag used to indicate if the returned text is for printer or not
     * @return A string that represents the left and right aligned text
     */
    public static String leftRightAlignDropLine(String leftText, String rightText, boolean forPrinter) {
        boolean AllCharsAreASCII = true;

        for(int i = 0; i < leftText.length(); i++)
        {
            if ((int)leftText.charAt(i) > Constants.ASCII_ENGLISH_LIMIT)
            {
                AllCharsAreASCII = false;
            }
        }

        String leftRightText;
        if (forPrinter) {
            StringBuilder builder = new StringBuilder();

            if (AllCharsAreASCII ) {
                if (leftText.length() > MAX_LEFT_TEXT || rightText.length() > MAX_LEFT_TEXT) {
                    builder.append(leftText);
                    builder.append(addLine(String.format(RIGHT_ALIGN_FORMAT, rightText), forPrinter));
                } else {
                    builder.append(String.format(LEFT_RIGHT_ALIGN_FORMAT, leftText, rightText));
                }
            }
            else
            {
                builder.append(leftText);
                builder.append(addLine(String.format(RIGHT_ALIGN_FORMAT, rightText), forPrinter));

            }
            builder.append("\n");
            leftRightText = builder.toString();
        } else {
            StringBuilder builder = new StringBuilder();
            builder.append("<div align=\"left\">").append(leftText);
            builder.append("</div>").append("<div align=\"right\">").append(rightText).append("</div>");
            leftRightText = builder.toString();
        }

        return leftRightText;
    }

    /**
     * Prints the left and right text on the same line
     *
     * @param leftText The text to be left aligned
     * @param rightText The text to be right aligned
     * @param forPrinter Flag used to indicate if the returned text is for printer or not
     * @return A string that represents the left and right aligned text
     */
    public static String leftRightAlignSameLine(
            String leftText, String rightText, boolean forPrinter) {
        boolean AllCharsAreASCII = true;

            for(int i = 0; i < leftText.length(); i++)
            {
                if ((int)leftText.charAt(i) > Constants.ASCII_ENGLISH_LIMIT)
                {
                    AllCharsAreASCII = false;
                }
            }

        String leftRightText;
        if (forPrinter) {
            StringBuilder builder = new StringBuilder();

            if (AllCharsAreASCII )
            {
                int max_left = MAX_LEFT_TEXT;
                if (leftText.length() > MAX_LEFT_TEXT)
                {
                    max_left = MAX_LEFT_TEXT - (leftText.length()-MAX_LEFT_TEXT);
                }


                builder.append(String.format("%-15s%" + (max_left == 0 ? "" : max_left) + "s", leftText, rightText));
            }
            else
            {
                // Full-width CJK characters take up an extra column each
                Set<Character.UnicodeBlock> fullwidthUnicodeBlocks = new HashSet<Character.UnicodeBlock>();
                fullwidthUnicodeBlocks.add(Character.UnicodeBlock.KATAKANA);
                fullwidthUnicodeBlocks.add(Character.UnicodeBlock.HIRAGANA);
                fullwidthUnicodeBlocks.add(Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS);
                fullwidthUnicodeBlocks.add(Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A);

                int byteincrease=0;
                int i, length = leftText.length();
                for (i = 0; i < length; i++) {
                    if (fullwidthUnicodeBlocks.contains(Character.UnicodeBlock.of(leftText.charAt(i)))) {
                        byteincrease++;
                    }
                }


                int totalstringsize =  (MAX_CHARACTERS_FOR_LINE - (rightText.length() + leftText.length())) - byteincrease + leftText.length() ;
                if (rightText.length() > 0) {
                    builder.append(String.format("%-" + totalstringsize + "s%" + (rightText.length() ) + "s", leftText, rightText));
                }
                else
                {
                    builder.append(String.format("%-" + totalstringsize + "s", leftText));
                }
            }

             builder.append("\n");
            leftRightText = builder.toString();
        } else {
            StringBuilder builder = new StringBuilder();

            builder.append("<div style=\"float: left\">").append(leftText);
            builder.append("</div>").append("<div style=\"float: right\">").append(rightText).append("</div>").append("<br>");
            leftRightText = builder.toString();
        }

        return leftRightText;
    }

    /**
     * Adds a new line before the text if the text is not empty.
     *
     * @param text The text to potentially have a new line added before it
     * @param forPrinter Flag used to indicate if the returned text is for printer or not
     * @return An empty string if the text is empty, or otherwise the text with a new line added before it
     */
    public static String addLineIfNotEmpty(String text, boolean forPrinter) {
        return "".equals(text) ? "" : addLine(text, forPrinter);
    }

    /**
     * Centers the text and adds a new line before it if the centered text is not empty.
     *
     * @param text The text to potentially have a new line added before it
     * @param forPrinter Flag used to indicate if the returned text is for printer or not
     * @return An empty string if the centered text is empty, or otherwise the centered text with a new line added before it
     */
    public static String addLineIfNotEmptyAndCenter(String text, boolean forPrinter) {

        return addLineIfNotEmpty(centerAlign(text, forPrinter), forPrinter);
    }

    /**
     * Adds a new line before the text
     *
     * @param text The text to have a new line added before it
     * @param forPrinter Flag used to indicate if the returned text is for printer or not
     * @return The text with a new line added before it
     */
    public static String addLine(String text, boolean forPrinter) {
        return addOneLine(forPrinter) + text;
    }

    /**
     * Returns "\n" if for printer, or "" if not for printer
     *
     * @param forPrinter Flag used to indicate if the returned text is for printer or not
     * @return The text version of a line depending on if the receipt is being generated
     * for the printer or not.
     */
    public static String addOneLine(boolean forPrinter) {
        return forPrinter ? "\n" : "";
    }

    /**
     * Returns two spaces or an HTML em space
     *
     * @param forPrinter Flag used to indicate if the returned text is for printer or not
     * @return Two spaces if for printer, or an HTML em space otherwise
     */
    public static String addTwoSpaces(boolean forPrinter) {
        return forPrinter ? "  ": "&emsp;";
    }

    /**
     * Returns "\n\n" if for printer, or "" if not for printer
     *
     * @param forPrinter Flag used to indicate if the returned text is for printer or not
     * @return The text version of a line depending on if the receipt is being generated
     * for the printer or not.
     */
    public static String addTwoLines(boolean forPrinter) {
        return forPrinter ? "\n\n" : "";
    }

    /**
     * Adds a seperator line either for HTML or printed text depending on if the text is for an online receipt or not
     *
     * @param forPrinter Flag used to indicate if the returned text is for printer or not
     * @return Seperator line
     */
    public static String addSeperatorLine(boolean forPrinter) {
        return PrinterTextFormatter.centerAlign("------------------------------", forPrinter);
    }

    /**
     * Centers the text, either for HTML or printed text depending on if the text is for an online receipt or not
     *
     * @param text The text to be centered
     * @param forPrinter Flag used to indicate if the returned text is for printer or not
     * @return Centered text
     */
    public static String centerAlign(String text, boolean forPrinter) {
        if (!forPrinter) {
            text = "<center>" + text + "</center>";
        }
        return text;
    }

    public static boolean textCanFitOnOneLine(String leftText, String rightText) {


        /*
          Used to calculate how many extra byte spacers are needed because the CJK are wider then regular characters
         */
        Set<Character.UnicodeBlock> fullwidthUnicodeBlocks = new HashSet<Character.UnicodeBlock>();
        fullwidthUnicodeBlocks.add(Character.UnicodeBlock.KATAKANA);
        fullwidthUnicodeBlocks.add(Character.UnicodeBlock.HIRAGANA);
        fullwidthUnicodeBlocks.add(Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS);
        fullwidthUnicodeBlocks.add(Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A);


        int extraCharactersForCJK=0;
        int i, length = leftText.length();

        for (i = 0; i < length; i++) {
            if (fullwidthUnicodeBlocks.contains(Character.UnicodeBlock.of(leftText.charAt(i)))) {
                extraCharactersForCJK++;
            }
        }

        if (extraCharactersForCJK + (rightText.length() + leftText.length()) <= MAX_CHARACTERS_FOR_LINE) {
            return true;
        }
        return false;
    }

    /**
     * Returns the left and right alignment text that allows the text to fit on the minimal number of lines
     *
     * @param leftText The text to be left aligned
     * @param rightText The text to be right aligned
     * @param forPrinter Flag used to indicate if the returned text is for printer or not
     * @return The leftRightAlignDropLine format if the text will not fit on one line or the leftRightAlignSameLine
     * if the text will fit on one line
     */
    public static String fitTextToMinimalLines(String leftText, String rightText, boolean forPrinter) {

        if (textCanFitOnOneLine( leftText,  rightText)) {
            return leftRightAlignSameLine( leftText,  rightText,  forPrinter);
        } else {
            return leftRightAlignDropLine( leftText,  rightText,  forPrinter);
        }
    }
}
