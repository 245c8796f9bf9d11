/*
 * Binding model holding the list of help items under the key CARD_READER_HELP_LIST; the presenter
 * sets it and the view reads it to build its adapter. The list is annotated NotEmpty.
 */
package com.paypal.here.activities.cardreader.emv.cardreaderhelp;

import com.paypal.android.base.commons.patterns.mvc.model.BindingModel;
import com.paypal.android.base.commons.patterns.mvc.model.Property;
import com.paypal.android.base.commons.patterns.mvc.model.validation.NotEmpty;

import java.util.List;

public class CardReaderHelpModel extends BindingModel
{

	@NotEmpty
	public final Property<List<CardReaderHelpItem>> cardReaderHelpList = new Property<List<CardReaderHelpItem>>("CARD_READER_HELP_LIST", this);

	public CardReaderHelpModel()
	{
        super(false);

        tryInitValidation();
    }
}
