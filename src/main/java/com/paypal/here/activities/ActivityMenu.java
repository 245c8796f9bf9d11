/*
 * Builds an options menu from a list of labelled actions: callers chain addItem calls on the
 * Builder, call build, then pass the Android Menu to onCreateOptionsMenu. That method adds one
 * entry per item and wires its click to the item's SelectAction, keeping the order in which items
 * were added.
 */
package com.paypal.here.activities;

import android.view.Menu;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper to dynamically compose an activity`s action bar menu.
 */
public class ActivityMenu
{
    private final List<Item> _menuItems;

    private ActivityMenu(final List<Item> menuItems)
    {
        _menuItems = menuItems;
    }

    public static Builder builder()
    {
        return new Builder();
    }

    /**
     * Every entry is added with group, id and order 0, so entries cannot be told apart by id and
     * appear in insertion order; clicks reach the right action only through the per-item listener.
     * A non-null text is used in preference to the resource id.
     */
    public void onCreateOptionsMenu(final Menu menu)
    {
        for (final Item item : _menuItems)
        {
            MenuItem menuItem = item.text != null
                    ? menu.add(0, 0, 0, item.text)
                    : menu.add(0, 0, 0, item.textResourceId);

            menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
                    {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem)
                        {
                            item.action.onSelect();
                            // Returning true marks the click as consumed.
                            return true;
                        }
                    });
        }
    }

    public static class Builder
    {
        private List<Item> items = new ArrayList<>();

        private Builder()
        {
        }

        public Builder addItem(final String label, final SelectAction action)
        {
            items.add(new Item(label, action));
            return this;
        }

        public Builder addItem(final Integer labelResource, final SelectAction action)
        {
            items.add(new Item(labelResource, action));
            return this;
        }

        public ActivityMenu build()
        {
            // The builder's own list is handed over without copying, so items added to this
            // builder after build also appear in the built menu.
            return new ActivityMenu(items);
        }
    }

    public static class Item
    {
        public final String text;
        public final SelectAction action;
        public final Integer textResourceId;

        private Item(final String text, final SelectAction action)
        {
            this.text = text;
            this.action = action;
            this.textResourceId = null;
        }

        private Item(final Integer labelResourceId, final SelectAction action)
        {
            this.text = null;
            this.action = action;
            this.textResourceId = labelResourceId;
        }
    }

    public static interface SelectAction
    {
        public void onSelect();
    }
}
