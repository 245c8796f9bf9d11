/*
 * Manages the card reader settings screen: which reader rows, icons, battery indicator and help
 * entries are visible and, on tablets, which left-pane item is highlighted. Views are bound to
 * layout ids through the @ViewWithId fields, and battery values come from the bound
 * CardReaderListModel. Showing a connected reader restyles its row, and for the Bluetooth reader
 * also reveals the battery frame; the hide methods undo that styling. Device images change only on
 * phones, while selection state changes only on tablets, starting with the how-to-connect item
 * once the layout is built.
 */
package com.paypal.here.activities.cardreader.connection;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.paypal.android.base.commons.patterns.mvc.annotations.ViewWithId;
import com.paypal.android.base.commons.patterns.mvc.view.BindingView;
import com.paypal.here.MyApp;
import com.paypal.here.R;
import com.paypal.merchant.sdk.CardReaderBatteryListener;

public class CardReaderListView extends BindingView<CardReaderListModel> implements
        CardReaderList.View {

    @ViewWithId(R.id.audio_connect_layout)
    private LinearLayout _audioConnectFrame;

    @ViewWithId(R.id.bluetooth_connect_layout)
    private LinearLayout _bluetoothConnectFrame;

    @ViewWithId(R.id.bluetooth_reader_settings_image)
    ImageView _bluetoothDeviceImage;

    @ViewWithId(R.id.audio_reader_settings_image)
    ImageView _audioDeviceImage;

    @ViewWithId(R.id.how_to_connect_layout)
    private LinearLayout _howToConnect;

    @ViewWithId(R.id.audio_reader_settings_connected)
    TextView _audioConnectedText;

    @ViewWithId(R.id.bluetooth_reader_settings_connected)
    TextView _bluetoothConnectedText;

    @ViewWithId(R.id.tutorials)
    private FrameLayout _tutorialsFrame;

    @ViewWithId(R.id.faqs)
    private FrameLayout _faqsFrame;

    @ViewWithId(R.id.order_new_card_reader)
    private FrameLayout _orderFrame;

    @ViewWithId(R.id.card_reader_settings_tutorial_divider)
    private View _tutorialDivider;

    @ViewWithId(R.id.card_reader_settings_bottom_divider)
    private View _bottomDivider;

    @ViewWithId(R.id.settings_battery_frame_background)
    private LinearLayout _batteryFrame;

    @ViewWithId(R.id.settings_battery_level)
    TextView _batteryLevelText;

    @ViewWithId(R.id.settings_battery_status)
    private ProgressBar _batteryStatus;

    @ViewWithId(R.id.settings_battery_plug)
    private ImageView _batteryPlug;

    private Context _context;
    /**
     * The left-pane item last highlighted by selectLeftPaneItem; it stays null on phones because
     * selection is recorded only on tablets.
     */
    private View _currentlySelectedView;

    public CardReaderListView(Context context) {
        super(R.layout.card_reader_settings);
        _context = context;
        // _inflater is an inherited field filled from the context's layout inflater service, while
        // the layout id goes to the superclass.
        _inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    protected void initLayout() {
        super.initLayout();
        // Runs after the bound views exist, so the how-to-connect item starts highlighted on
        // tablets; on phones this call does nothing.
        onConnectSelected();
    }

    @Override
    public void showEMVCardReaderImageWithScreen() {
        // Phones only: makes the Bluetooth image and battery frame visible and colors the status
        // text before choosing the screen variant of the EMV image.
        if (!MyApp.isTablet()) {
            setIconsForEMVDeviceConnected();
            _bluetoothDeviceImage.setImageResource(R.drawable.ic_black_emv_reader);
        }
    }

    @Override
    public void showEMVCardReaderImageWithoutScreen() {
        if (!MyApp.isTablet()) {
            setIconsForEMVDeviceConnected();
            _bluetoothDeviceImage.setImageResource(R.drawable.ic_white_emv_reader);
        }
    }

    @Override
    public void showAudioCardReader() {
        if (!MyApp.isTablet()) {
            setIconsForAudioDeviceConnected();
            _audioDeviceImage.setImageResource(R.drawable.ic_audio_reader);
        }
    }

    public void showAudioRow() {
        hideHowToConnect();
        _audioConnectFrame.setVisibility(View.VISIBLE);
        // On tablets the audio icons are hidden right after the row is shown.
        if (MyApp.isTablet()) {
            hideAudioCardReaderIcons();
        }
    }

    public void hideAudioRow() {
        _audioConnectFrame.setVisibility(View.GONE);
    }

    public void showBluetoothRow() {
        hideHowToConnect();
        _bluetoothConnectFrame.setVisibility(View.VISIBLE);
    }

    public void hideBluetoothRow() {
        _bluetoothConnectFrame.setVisibility(View.GONE);
    }

    public void hideHowToConnect() {
        _howToConnect.setVisibility(View.GONE);
    }

    /**
     * Both reader rows are hidden here, so after this call the help entry is the only one of the
     * three left visible.
     */
    public void showHowToConnect() {
        _howToConnect.setVisibility(View.VISIBLE);
        hideAudioRow();
        hideBluetoothRow();
    }

    public void showAudioConnectedText(String connectedText) {
        _audioConnectedText.setText(connectedText);
    }

    public void showBluetoothConnectedText(String connectedText) {
        // Unlike the audio variant, setting this text also reveals the Bluetooth row.
        _bluetoothConnectFrame.setVisibility(View.VISIBLE);
        _bluetoothConnectedText.setText(connectedText);
    }

    public void hideAudioCardReaderIcons() {
        hideCardReaderIcons(_audioDeviceImage, _audioConnectedText);
    }

    public void hideBluetoothCardReaderIcons() {
        hideCardReaderIcons(_bluetoothDeviceImage, _bluetoothConnectedText);
        // The battery frame belongs to the Bluetooth reader, so it is hidden together with its
        // icons.
        _batteryFrame.setVisibility(View.GONE);
    }

    /**
     * Reverses setLayoutForAllDeviceConnected: removes the image from layout and restores the
     * pane's color state list for the text. On phones it adds 24 pixels of top and bottom padding
     * to fill the space the image left.
     */
    private void hideCardReaderIcons(ImageView image, TextView connectedText) {
        image.setVisibility(View.GONE);
        connectedText.setTextColor(_parent.getResources().getColorStateList(
                R.color.button_left_pane));

        if (!MyApp.isTablet()) {
            connectedText.setPadding(0, 24, 0, 24);
        }
    }

    public void hideOrderCardReader() {
        _orderFrame.setVisibility(View.GONE);
        _bottomDivider.setVisibility(View.GONE);
    }

    public void showTutorials() {
        _tutorialsFrame.setVisibility(View.VISIBLE);
        _tutorialDivider.setVisibility(View.VISIBLE);
    }

    /**
     * Example with a level of 25 and a bar maximum of 100: scale is 0.25, progress is 25, and the
     * orange drawable is chosen because 25 is above 15 but at most 30, so the label reads 25%.
     * Levels of 15 or below go red and levels above 30 go green; the int cast truncates any
     * fractional progress.
     */
    public void updateBattery() {
        updatePlugVisibility();
        float scale = ((float) (_model.batteryLevel.value().intValue())) / 100.0f;
        float progressScale = scale * (float) (_batteryStatus.getMax());

        if (_model.batteryLevel.value().intValue() <= 15) {
            _batteryStatus.setProgressDrawable(_parent.getResources().getDrawable(
                    R.drawable.battery_progress_bar_red));
        } else if (_model.batteryLevel.value().intValue() <= 30) {
            _batteryStatus.setProgressDrawable(_parent.getResources().getDrawable(
                    R.drawable.battery_progress_bar_orange));
        } else {
            _batteryStatus.setProgressDrawable(_parent.getResources().getDrawable(
                    R.drawable.battery_progress_bar_green));
        }
        _batteryStatus.setProgress((int) progressScale);
        _batteryLevelText.setText(String.valueOf(_model.batteryLevel.value()) + "%");
        // Forces a redraw so the swapped progress drawable is shown.
        _batteryStatus.invalidate();
    }

    /**
     * The plug appears for the charging and fully charged states. INVISIBLE rather than GONE keeps
     * its space, so the battery row does not shift.
     */
    private void updatePlugVisibility() {
        CardReaderBatteryListener.CardReaderBatteryEvents batteryStatus = _model.batteryStatus.value();
        if (batteryStatus == CardReaderBatteryListener.CardReaderBatteryEvents.ChargedBattery
                || batteryStatus ==
                CardReaderBatteryListener.CardReaderBatteryEvents.ChargingBattery) {
            _batteryPlug.setVisibility(View.VISIBLE);
        } else {
            _batteryPlug.setVisibility(View.INVISIBLE);
        }
    }

    private void deselectPreviousView() {
        if (_currentlySelectedView != null) {
            _currentlySelectedView.setSelected(false);
        }
    }

    public void onAudioSelected() {
        selectLeftPaneItem(_audioConnectFrame);
    }

    public void onEMVSelected() {
        selectLeftPaneItem(_bluetoothConnectFrame);
    }

    public void onConnectSelected() {
        selectLeftPaneItem(_howToConnect);
    }

    public void onTutorialsSelected() {
        selectLeftPaneItem(_tutorialsFrame);
    }

    public void onFaqsSelected() {
        selectLeftPaneItem(_faqsFrame);
    }

    public void onOrderNewReaderSelected() {
        selectLeftPaneItem(_orderFrame);
    }

    /**
     * True when the highlighted item is one of the three connection entries rather than tutorials,
     * FAQs or ordering. It depends on a prior selection, which is recorded only on tablets.
     */
    public boolean isConnectedCurrentView() {
        return _currentlySelectedView.equals(_bluetoothConnectFrame)
                || _currentlySelectedView.equals(_audioConnectFrame)
                || _currentlySelectedView.equals(_howToConnect);
    }

    public boolean isAudioRowVisible() {
        return _audioConnectFrame.getVisibility() == View.VISIBLE;
    }

    public boolean isBTRowVisible() {
        return _bluetoothConnectFrame.getVisibility() == View.VISIBLE;
    }

    public boolean isOnHowToConnectView() {
        return _currentlySelectedView.equals(_howToConnect);
    }

    /**
     * Phones have no left pane, so nothing is highlighted or recorded there. On tablets the
     * previous item is cleared first, so only one item is selected at a time.
     */
    public void selectLeftPaneItem(View viewToSelect) {
        if (MyApp.isTablet()) {
            deselectPreviousView();
            viewToSelect.setSelected(true);
            _currentlySelectedView = viewToSelect;
        }
    }

    /**
     * Shared styling for a connected reader: a visible image with no padding and the blue status
     * text color.
     */
    private void setLayoutForAllDeviceConnected(ImageView image, TextView connectedText) {
        image.setVisibility(View.VISIBLE);
        image.setPadding(0, 0, 0, 0);
        connectedText.setTextColor(_parent.getResources().getColor(R.color.sdk_blue));
    }

    private void setIconsForEMVDeviceConnected() {
        setLayoutForAllDeviceConnected(_bluetoothDeviceImage, _bluetoothConnectedText);
        _batteryFrame.setVisibility(View.VISIBLE);
    }

    private void setIconsForAudioDeviceConnected() {
        setLayoutForAllDeviceConnected(_audioDeviceImage, _audioConnectedText);
        // CENTER_INSIDE scales the audio reader image down to fit without cropping.
        _audioDeviceImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    }
}
