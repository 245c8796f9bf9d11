/*
 * Chooses the add or edit presenter from the launching intent's inventoryitemid extra.
 */
package com.paypal.here.activities.manageitem;

import android.content.Intent;

import com.paypal.here.services.ApplicationServices;
import com.paypal.here.services.DomainServices;

public class ManageItemPresenterFactory {
    public static ManageItem.Presenter createManageItemPresenter(ManageItemModel model,
            ManageItem.View view, ManageItem.Controller controller, DomainServices services,
            ApplicationServices applicationServices, Intent intent) {
        // A missing extra yields -1 and therefore the add presenter; for example, an extra of 42
        // gives an edit presenter for item 42.
        Long inventoryItem = intent.getLongExtra("inventoryitemid", -1);
        return inventoryItem == -1 ? new ManageItemAddPresenter(model, view, controller, services,
                applicationServices) : new ManageItemEditPresenter(model, view, controller,
                services, applicationServices, inventoryItem);
    }
}
