/*
 * Binding model shared by the associations screen. One property holds the association name and one
 * holds the list of toggleable elements. Both are marked NotEmpty for validation.
 */
package com.paypal.here.activities.managecatalog.associations;

import com.paypal.android.base.commons.patterns.mvc.model.BindingModel;
import com.paypal.android.base.commons.patterns.mvc.model.Property;
import com.paypal.android.base.commons.patterns.mvc.model.validation.NotEmpty;

import java.util.List;

public class GenericManageAssociationsModel extends BindingModel {

    @NotEmpty
    public final Property<String> associationName = new Property<String>("EDIT_ASSOCIATION_FOR", this);

    @NotEmpty
    public final Property<List<GenericManageAssociationsPresenter.AssociatedElements>> elementList
            = new Property<List<GenericManageAssociationsPresenter.AssociatedElements>>("ELEMENT_LIST", this);


    public GenericManageAssociationsModel() {
        super(false);
        // Field initializers have already run at this point, so the annotated properties exist
        // when validation is set up.
        tryInitValidation();
    }
}
