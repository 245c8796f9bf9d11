/*
 * Implements catalog navigation for tablets by swapping a section fragment into the host
 * activity's catalog_container instead of starting new activities. It wraps the host as its
 * Context and takes the host's support fragment manager once in the constructor, and setup opens
 * the items section first. Each go-to method gets a fresh fragment from FragmentProvider and
 * replaces the container's content without adding a back stack entry, so Back does not return to
 * an earlier section.
 */
package com.paypal.here.activities.catalog;

import android.content.ContextWrapper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;

import com.paypal.here.R;
import com.paypal.here.activities.AbstractSettingsBaseFragment;
import com.paypal.here.activities.managecatalog.category.ManageCategoryController;
import com.paypal.here.activities.managecatalog.inventory.ManageInventoryController;
import com.paypal.here.activities.managecatalog.options.ManageOptionsController;

/**
 * Multi-pane strategy for CatalogController
 *
 */
public class CatalogControllerMultiPane extends ContextWrapper implements Catalog.Controller {

    private final ActionBarActivity _base;
    private final FragmentManager _fragmentManager;
    private final Catalog.Controller _delegate;

    public CatalogControllerMultiPane(ActionBarActivity base, Catalog.Controller delegate) {
        super(base);
        _base = base;
        _delegate = delegate;
        _fragmentManager = _base.getSupportFragmentManager();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setup() {
        goToItems();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void goToItems() {
        // replace removes whatever fragment the container currently holds before adding the new
        // one.
        _fragmentManager
                .beginTransaction()
                .replace(R.id.catalog_container, FragmentProvider.getFragment(Sections.Items))
                .disallowAddToBackStack()
                .commit();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void goToOptions() {
        _fragmentManager
                .beginTransaction()
                .replace(R.id.catalog_container, FragmentProvider.getFragment(Sections.Options))
                .disallowAddToBackStack()
                .commit();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void goToCategories() {
        _fragmentManager
                .beginTransaction()
                .replace(R.id.catalog_container, FragmentProvider.getFragment(Sections.Categories))
                .disallowAddToBackStack()
                .commit();
    }

    /**
     * Convenient grouping of Catalog Sections
     */
    static enum Sections {
        /**
         * Declaration order fixes the ordinals that getBy accepts: Items 0, Options 1, Categories
         * 2.
         */
        Items,
        Options,
        Categories;

        /**
         * Finds the constant by a linear scan over values(); for example 1 gives Options, while 3
         * or -1 throws IllegalArgumentException.
         */
        public static Sections getBy(int ordinal) {

            for(Sections section : values()) {
                if (section.ordinal() == ordinal) {
                    return section;
                }
            }

            throw new IllegalArgumentException("Unknown section for ordinal " + ordinal);
        }
    }

    /**
     * Fragment factory
     */
    static class FragmentProvider {

        private FragmentProvider() {
            // You shall not make me
        }

        /**
         * Get a new fragment based on <code>section</code>.
         * @param section The section to get a fragment for.
         * @return The fragment
         */
        public static Fragment getFragment(Sections section) {

            // Each call returns a new fragment instance; a null section matches no branch and
            // reaches the IllegalStateException, because equals is called on the constants, not on
            // the argument.
            AbstractSettingsBaseFragment fragment;

            if (Sections.Items.equals(section)) {
                fragment = new ManageInventoryController.MultiPaneManageInventoryController();
            } else if (Sections.Options.equals(section)) {
                fragment = new ManageOptionsController.MultiPaneOptionsController();
            } else if (Sections.Categories.equals(section)) {
                fragment = new ManageCategoryController.MultiPaneManageCategoryController();
            } else {
                throw new IllegalStateException("Impossible code path reached!");
            }

            return fragment;
        }
    }

}
