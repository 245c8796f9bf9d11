/*
 * Mutable holder for one help row: an icon drawable, a title and a message, read by the adapter
 * when it fills a list row. Values are stored as given, with no null checks.
 */
package com.paypal.here.activities.cardreader.emv.cardreaderhelp;

import android.graphics.drawable.Drawable;

public class CardReaderHelpItem {

    private Drawable _icon;
    private String _title;
    private String _message;

    public CardReaderHelpItem(final Drawable icon, final String title, final String message)
    {
        _icon = icon;
        _title = title;
        _message = message;
    }

    public void setIcon(Drawable icon)
    {
        _icon = icon;
    }

    public Drawable getIcon()
    {
        return _icon;
    }

    public void setTitle(String title)
    {
        _title = title;
    }

    public String getTitle()
    {
        return _title;
    }

    public void setMessage(String message)
    {
        _message = message;
    }

    public String getMessage()
    {
        return _message;
    }

}
