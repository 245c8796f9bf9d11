/*
 * Provides the shared status presenter behavior that the chip and audio presenters extend. Cancel
 * finishes the screen, and each status action click becomes one navigation call. Subclasses add
 * reader-specific display logic using the card reader service held here.
 */
package com.paypal.here.activities.charge.cardreadernotification;

import com.paypal.android.base.commons.patterns.mvc.model.IBindingModel;
import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.here.activities.AbstractPresenter;
import com.paypal.here.services.cardreader.ICardReaderService;

public class CardReaderStatusPresenter  extends AbstractPresenter <CardReaderStatus.View, IBindingModel, CardReaderStatus.Controller>
implements CardReaderStatus.Presenter{

    /**
     * Protected so subclasses can query reader state and register listeners on the same service.
     */
    protected ICardReaderService _cardReaderService;

    public CardReaderStatusPresenter(IBindingModel model,
                                             CardReaderStatus.View view,
                                             CardReaderStatus.Controller controller,
                                             ICardReaderService emvCardReaderService) {
        super(model, view, controller);
        this._cardReaderService = emvCardReaderService;

    }

    @Override
    public void initComponents() {
    }

    @Override
    public void onCancelPressed() {
       _controller.finish();
    }

    @Override
    public void modelChanged(ModelChangeEvent event) {
    }


    /**
     * Every action except SHOW_SWITCHING_READERS maps to a controller screen. Switching readers is
     * handed to the card reader service instead of the controller.
     */
    @Override
    public void handleStatusActionClick(CardReaderStatus.View.CardReaderStatusActions action)
    {
        switch(action)
        {
        case CONTACT_SUPPORT:
            _controller.showContactCustomerSupport();
            break;
        case ORDER_NEW_READER:
            _controller.showOrderCardReader();
            break;
        case HELP_WITH_TRANSACTIONS:
            _controller.showHelpWithTransactions();
            break;
        case HOW_TO_PAIR:
            _controller.showHowToPairAndConnect();
            break;
        case UPDATE:
            _controller.showUpgrade();
            break;
        case SUPPORT_AND_HELP:
            _controller.showAudioSupportAndHelp();
            break;
        case SHOW_SWITCHING_READERS:
            _cardReaderService.onRequestToShowSwitchReaders();
            break;
        case ABOUT_YOUR_READER:
            _controller.showCardReaderSummary();
        default:
            break;


        }
    }

}
