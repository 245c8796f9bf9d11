/*
 * Renders a card reader status dialog by inflating the reader status content into a dialog
 * template. Each setupFor method then rebuilds the screen for one reader state: it picks an icon
 * from the reader status enum, sets a title, optionally shows a battery line, and appends a list
 * of tappable links. Every setupFor call first clears earlier links and hides the battery line, so
 * the calls can follow one another in any order without leftovers. Each link carries its action
 * enum as a view tag, and the switch-readers link needs both a model flag and the caller's flag.
 */
package com.paypal.here.activities.charge.cardreadernotification;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.paypal.android.base.commons.patterns.mvc.view.BindingView;
import com.paypal.android.base.commons.ui.components.ViewStub;
import com.paypal.here.R;
import com.paypal.here.services.swipedevice.BasePaymentDeviceService;

public class CardReaderStatusView extends BindingView<CardReaderStatusModel> implements CardReaderStatus.View {

    private ImageView _statusImage;
    private TextView _statusTitle;
    /**
     * Bound to the status_message view; only the EMV connected, needs-charge and needs-update
     * states make it visible.
     */
    private TextView _batteryStatus;
    /**
     * Holds the links in the order they are added, and is rebuilt on every state change.
     */
    private LinearLayout _linkContainer;

    public CardReaderStatusView(){
        super(R.layout.screen_template_dialog);
    }

    @Override
    protected void initLayout(){
        // The lookups below run after this inflation, so they can find views supplied by
        // cardreader_status_layout.
        ViewStub viewStub = findViewById(R.id.content_stub, ViewStub.class);
        viewStub.inflate(_inflater, R.layout.cardreader_status_layout);

        _statusImage  = findViewById(R.id.status_image,ImageView.class);
        _statusTitle = findViewById(R.id.status_title,TextView.class);
        _batteryStatus = findViewById(R.id.status_message,TextView.class);
        _linkContainer = findViewById(R.id.link_layout,LinearLayout.class);
    }

    //removes all previous content being displayed
    private void resetLayout(){
        _linkContainer.removeAllViews();
        // Hiding the battery line here matters for states that never set it, such as
        // setupForEmvNotConnected, which would otherwise keep a percentage left over from an
        // earlier connected state.
        _batteryStatus.setVisibility(View.GONE);
    }

    @Override
    public void setupForEmvConnected(int batteryLevel, boolean canSupportMultipleReaders){
        resetLayout();
        setStatusImage(BasePaymentDeviceService.CardReaderStatus.EMV_READER_READY);

        _statusTitle.setText(R.string.card_reader_connected);
        _batteryStatus.setVisibility(View.VISIBLE);
        _batteryStatus.setText(buildBatteryStatusString(batteryLevel));

        // Runs before the fixed links, so when the switch-readers link is shown it comes first in
        // the list.
        setupSwitchingReadersLink(canSupportMultipleReaders);

        addLink(CardReaderStatusActions.HELP_WITH_TRANSACTIONS, R.string.reader_status_link_help);
        addLink(CardReaderStatusActions.ABOUT_YOUR_READER, R.string.reader_status_about_your_reader);
        addLink(CardReaderStatusActions.CONTACT_SUPPORT, R.string.contact_customer_service);
    }

    private void setupSwitchingReadersLink(boolean canSupportMultipleReaders) {
        // All three must hold: the model flag must be set and true, and the caller must report
        // multiple readers. An unset flag hides the link rather than failing.
        if(_model.canSupportBothReaders.hasValue() && _model.canSupportBothReaders.value() && canSupportMultipleReaders) {
            addLink(CardReaderStatusActions.SHOW_SWITCHING_READERS, R.string.switch_readers);
        }
    }

    @Override
    public void setupForEmvNotConnected(){
        resetLayout();
        setStatusImage(BasePaymentDeviceService.CardReaderStatus.EMV_READER_DISCONNECTED);

        _statusTitle.setText(R.string.card_reader_not_connected);
        addLink(CardReaderStatusActions.HOW_TO_PAIR, R.string.reader_status_link_pairing);
        addLink(CardReaderStatusActions.ORDER_NEW_READER, R.string.reader_status_link_order);
        addLink(CardReaderStatusActions.CONTACT_SUPPORT, R.string.contact_customer_service);
    }

    @Override
    public void setupForEmvNeedsCharge(int batteryLevel, boolean canSupportMultipleReaders){
        resetLayout();
        setStatusImage(BasePaymentDeviceService.CardReaderStatus.LOW_BATTERY);

        _statusTitle.setText(R.string.card_reader_needs_charge);
        _batteryStatus.setVisibility(View.VISIBLE);
        _batteryStatus.setText(buildBatteryStatusString(batteryLevel));

        setupSwitchingReadersLink(canSupportMultipleReaders);

        addLink(CardReaderStatusActions.HELP_WITH_TRANSACTIONS, R.string.reader_status_link_help);
        addLink(CardReaderStatusActions.ABOUT_YOUR_READER, R.string.reader_status_about_your_reader);
        addLink(CardReaderStatusActions.CONTACT_SUPPORT, R.string.contact_customer_service);
    }

    @Override
    public void setupForEmvNeedsUpdate(int batteryLevel, boolean canSupportMultipleReaders){
        resetLayout();
        setStatusImage(BasePaymentDeviceService.CardReaderStatus.SOFTWARE_UPDATE);

        _statusTitle.setText(R.string.card_reader_requires_update);
        _batteryStatus.setVisibility(View.VISIBLE);
        _batteryStatus.setText(buildBatteryStatusString(batteryLevel));

        setupSwitchingReadersLink(canSupportMultipleReaders);

        addLink(CardReaderStatusActions.UPDATE, R.string.reader_status_link_update);
        addLink(CardReaderStatusActions.ORDER_NEW_READER, R.string.reader_status_link_order);
        addLink(CardReaderStatusActions.ABOUT_YOUR_READER, R.string.reader_status_about_your_reader);
        addLink(CardReaderStatusActions.CONTACT_SUPPORT, R.string.contact_customer_service);
    }

    @Override
    public void setupForNotSupported(boolean canSupportMultipleReaders){
        resetLayout();
        setStatusImage(BasePaymentDeviceService.CardReaderStatus.AUDIO_READER_UNSUPPORTED);

        // Unlike the other states, the title comes from the status enum's own string resource,
        // which keeps the icon and title paired for this case.
        _statusTitle.setText(BasePaymentDeviceService.CardReaderStatus.AUDIO_READER_UNSUPPORTED.getStringResID());
        setupSwitchingReadersLink(canSupportMultipleReaders);
        addLink(CardReaderStatusActions.SUPPORT_AND_HELP, R.string.reader_status_link_audio_help);
        addLink(CardReaderStatusActions.ABOUT_YOUR_READER, R.string.reader_status_about_your_reader);
        addLink(CardReaderStatusActions.CONTACT_SUPPORT, R.string.contact_customer_service);
    }

    @Override
    public void setupForAudioNotConnected(){
        resetLayout();
        setStatusImage(BasePaymentDeviceService.CardReaderStatus.AUDIO_READER_DISCONNECTED);

        _statusTitle.setText(R.string.card_reader_not_connected);
        addLink(CardReaderStatusActions.HOW_TO_PAIR, R.string.how_to_connect);
        // The order link appears only when the model's canOrderReader value is true.
        if (_model.canOrderReader.value()) {
            addLink(CardReaderStatusActions.ORDER_NEW_READER, R.string.order_a_card_reader);
        }
        addLink(CardReaderStatusActions.CONTACT_SUPPORT, R.string.contact_customer_service);
    }

    @Override
    public void setupForAudioConnected(boolean canSupportMultipleReaders) {
        resetLayout();
        setStatusImage(BasePaymentDeviceService.CardReaderStatus.AUDIO_READER_READY);

        _statusTitle.setText(R.string.card_reader_connected);
        setupSwitchingReadersLink(canSupportMultipleReaders);
        addLink(CardReaderStatusActions.HELP_WITH_TRANSACTIONS, R.string.reader_status_link_help);
        addLink(CardReaderStatusActions.ABOUT_YOUR_READER, R.string.reader_status_about_your_reader);
        addLink(CardReaderStatusActions.CONTACT_SUPPORT,R.string.contact_customer_service);
    }

    private void setStatusImage(BasePaymentDeviceService.CardReaderStatus cardReaderStatus) {
        // The image resource comes from the status enum, so each state maps to one icon.
        _statusImage.setImageResource(cardReaderStatus.getImgResID());
    }

    /**
     * Helper method used to add links to _linkContainer which contains all of the additional hyperlinks
     * related to the reader.
     *
     * @param linkAction Indicates which method in the Controller needs to be called to handle the link action
     * @param resourceString The link text (human readable)
     */
    private void addLink(CardReaderStatusActions linkAction, int resourceString) {
        //custom link
        View link = _inflater.inflate(R.layout.cardreader_status_link_layout, null);
        TextView tv = (TextView) link.findViewById(R.id.link);
        // The text is resolved through the parent's resources, so resourceString must be a string
        // resource id.
        tv.setText(_parent.getResources().getString(resourceString));
        // The action enum is stored under the binding_value key, so code handling the tap can read
        // it back from the view.
        link.setTag(R.id.binding_value, linkAction);
        _linkContainer.addView(link);
    }

    @Override
    public void clearLinks(){
        // Unlike resetLayout, this leaves the battery line, image and title untouched; the
        // presenter calls it before deciding which state to show.
        _linkContainer.removeAllViews();
    }

    private String buildBatteryStatusString(int batteryPercentage) {
        // The percentage is the only argument passed to the localized battery_level format
        // pattern.
        return String.format(_parent.getResources().getString(R.string.battery_level), batteryPercentage);
    }
}
