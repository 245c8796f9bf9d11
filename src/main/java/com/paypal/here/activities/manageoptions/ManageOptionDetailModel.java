/*
 * Holds the bindable state of the option set detail screen, shared by the controller, presenter
 * and view. The controller seeds the id, the inventory item id and both change flags from the
 * intent. The presenter fills in the locale, the currency, the loaded set, its values and the
 * associated item count. Save reads the edited name, values and selection toggle. The two change
 * flags decide whether a back press prompts to save, while itemsAdded and itemsRemoved carry
 * pending association changes to and from the association screen.
 */
package com.paypal.here.activities.manageoptions;

import com.paypal.android.base.commons.patterns.mvc.model.BindingModel;
import com.paypal.android.base.commons.patterns.mvc.model.Property;
import com.paypal.android.base.commons.patterns.mvc.model.validation.NotEmpty;
import com.paypal.here.domain.shopping.ProductOptionSet;
import com.paypal.here.domain.shopping.ProductOptionValue;

import java.util.List;
import java.util.Locale;

public class ManageOptionDetailModel extends BindingModel {
    @NotEmpty
    final public Property<ProductOptionSet> optionSet = new Property<>("OPTIONSET", this);

    @NotEmpty
    final public Property<List<ProductOptionValue>> optionValues = new Property<>("OPTIONVALUES", this);

    @NotEmpty
    final public Property<String> currencyCode = new Property<>("CURRENCYCODE", this);

    @NotEmpty
    final public Property<String> currencySymbol = new Property<>("CURRENCYSYMBOL", this);

    @NotEmpty
    final public Property<Locale> locale = new Property<>("LOCALE", this);

    @NotEmpty
    final public Property<String> optionSetID = new Property<>("OPTIONSETID", this);

    @NotEmpty
    final public Property<Integer> optionCount = new Property<>("ASSOCIATEDOPTIONCOUNT", this);

    @NotEmpty
    final public Property<Boolean> optionsModified = new Property<>("MODIFIED", this);

    @NotEmpty
    final public Property<String> optionSetName = new Property<>("OPTIONSETNAME", this);

    @NotEmpty
    final public Property<Boolean> selectOneToggle = new Property<>("SELECTONETOGGLE", this);

    @NotEmpty
    final public Property<long[]> itemsAdded = new Property<>("ITEMSADDED", this);

    @NotEmpty
    final public Property<long[]> itemsRemoved = new Property<>("ITEMSREMOVED", this);

    /**
     * Holds -1 when no item id came in the intent; save attaches the set to an item only when this
     * is zero or more.
     */
    @NotEmpty
    final public Property<Long> inventoryID = new Property<>("INVENTORY_ITEM_ID", this);

    @NotEmpty
    final public Property<Boolean> optionSetNameChanged = new Property<>("OPTION_SET_NAME_CHANGED", this);

    @NotEmpty
    final public Property<Boolean> showAssociatedItemRow = new Property<>("SHOW_ASSOCIATE_ITEM_ROW", this);

    public ManageOptionDetailModel() {
        super(false);
        tryInitValidation();
    }
}
