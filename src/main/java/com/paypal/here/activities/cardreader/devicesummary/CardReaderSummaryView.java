/*
 * Renders the card reader summary screen by toggling, relabelling and filling the widgets bound to
 * the fields below, with device data read from the shared _model. setupForEMV and setupForAudio
 * choose the panel for the reader family. The display* methods then set the connection text and
 * the update or disconnected section. updateBattery, updateSoftwareInfo and updateVolume copy
 * model values into their widgets, so the model must be set before they are called. The dialog
 * methods show or dismiss alerts and progress dialogs built with PPHDialog.
 */
package com.paypal.here.activities.cardreader.devicesummary;

import android.content.Context;
import android.content.res.Resources;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.paypal.android.base.commons.patterns.mvc.annotations.ViewWithId;
import com.paypal.android.base.commons.patterns.mvc.view.BindingView;
import com.paypal.here.R;
import com.paypal.here.handlers.dialog.PPHDialog;
import com.paypal.merchant.sdk.CardReaderBatteryListener;

/**
 * Card reader summary view.
 */
public class CardReaderSummaryView extends BindingView<CardReaderSummaryModel> implements CardReaderSummary.View {

  /**
   * Each field below is a widget tied to a resource id from R; the methods of this class only
   * change their visibility, text, image, enabled state or progress.
   */
  @ViewWithId(R.id.device_image)
  private ImageView _deviceImage;

  @ViewWithId(R.id.connected)
  private TextView _connected;

  @ViewWithId(R.id.swiper_type)
  private TextView _swiperType;

  @ViewWithId(R.id.swiper_type_layout)
  private LinearLayout _swiperTypeLayout;

  @ViewWithId(R.id.battery_text)
  private TextView _batteryLevelText;

  @ViewWithId(R.id.update_title)
  private TextView _updateTitle;

  @ViewWithId(R.id.update_reader)
  private Button _updateButton;

  @ViewWithId(R.id.disconnect_reader)
  private Button _disconnectReader;

  @ViewWithId(R.id.update_message)
  private TextView _updateMessage;

  @ViewWithId(R.id.battery_plug)
  private ImageView _batteryPlug;

  @ViewWithId(R.id.battery_status)
  private ProgressBar _batteryStatus;

  @ViewWithId(R.id.volume)
  private TextView _volume;

  @ViewWithId(R.id.ksn)
  private TextView _ksn;

  @ViewWithId(R.id.ksn_layout)
  private LinearLayout _ksnLayout;

  @ViewWithId(R.id.os_id)
  private TextView _osVersion;

  @ViewWithId(R.id.mpi_id)
  private TextView _mpiVersion;

  @ViewWithId(R.id.emv_connected_content_layout)
  private LinearLayout _emvLayout;

  @ViewWithId(R.id.disconnected_content_layout)
  private RelativeLayout _disconnectedLayout;

  @ViewWithId(R.id.audio_content_layout)
  private LinearLayout _audioLayout;

  @ViewWithId(R.id.connect_reader)
  private Button _connectReader;

  @ViewWithId(R.id.activate_reader)
  private Button _activateReader;

  public CardReaderSummaryView() {
    // The card_reader_summary layout must contain every id referenced by the fields above.
    super(R.layout.card_reader_summary);
  }

  @Override
  public void setupForEMV() {
    // Only the three panels are switched here; the buttons are left for the display methods to
    // set.
    _emvLayout.setVisibility(android.view.View.VISIBLE);
    _disconnectedLayout.setVisibility(android.view.View.GONE);
    _audioLayout.setVisibility(android.view.View.GONE);
  }

  @Override
  public void showEMVCardReaderImageWithScreen() {
    _deviceImage.setImageResource(R.drawable.ic_black_emv_reader);
  }

  @Override
  public void showEMVCardReaderImageWithoutScreen() {
    _deviceImage.setImageResource(R.drawable.ic_white_emv_reader);
  }

  /**
   * This is the shared first step of the three EMV connected displays. It hides both the connect
   * and disconnect buttons, so each caller re-shows only what it needs;
   * displayEMVConnectedNoUpdate turns disconnect back on.
   */
  private void onEMVConnected() {
    _emvLayout.setVisibility(android.view.View.VISIBLE);
    _disconnectedLayout.setVisibility(android.view.View.GONE);
    _disconnectReader.setVisibility(android.view.View.GONE);
    _connectReader.setVisibility(android.view.View.GONE);
  }

  private void updateConnectedMessage(int textId) {
    // textId must be a format string for the device name; a null name from the model is formatted
    // as the text null.
    String connectedFormat = _parent.getResources().getString(textId);
    String message = String.format(connectedFormat, _model.deviceName.value());
    _connected.setText(message);
  }

  @Override public void onBluetoothReaderAvailable() {
    updateConnectedMessage(R.string.named_device_available);
  }

  @Override
  public void onBluetoothReaderBecomingActive() {
    updateConnectedMessage(R.string.device_connected);
  }

  @Override
  public void displayEMVConnectedNoUpdate() {
    onEMVConnected();
    // With no update pending, the update button is hidden and the disconnect button is offered
    // instead.
    _updateTitle.setText(R.string.no_update_title);
    _updateMessage.setText(R.string.no_update_message);
    _updateButton.setVisibility(android.view.View.GONE);
    _disconnectReader.setVisibility(android.view.View.VISIBLE);
  }

  @Override
  public void displayEMVNotConnected() {
    // Update, disconnect and activate are hidden and only connect is shown, so a disconnected
    // reader offers a single action.
    _connected.setText(R.string.disconnected);
    _emvLayout.setVisibility(android.view.View.GONE);
    _disconnectedLayout.setVisibility(android.view.View.VISIBLE);
    _updateButton.setVisibility(android.view.View.GONE);
    _disconnectReader.setVisibility(android.view.View.GONE);
    _connectReader.setVisibility(android.view.View.VISIBLE);

    hideActivateButton();
  }

  @Override
  public void displayEMVNotConnectedWithName() {
    displayEMVNotConnected();
    // This runs after displayEMVNotConnected because that method sets the plain disconnected text,
    // which is overwritten here with the named message.
    String connectedFormat = _parent.getResources().getString(R.string.named_device_disconnected);
    String message = String.format(connectedFormat, _model.deviceName.value());
    _connected.setText(message);
  }

  @Override
  public void updateBattery() {
    // The plug icon depends on batteryStatus, not on the level, so it is refreshed separately
    // first.
    updatePlugVisibility();
    // Worked example: a level of 42 gives 0.42; with a bar maximum of 100 the progress is 42.0,
    // and the cast below truncates any fraction.
    float level = _model.batteryLevel.value() / 100f;
    float batteryProgress = level * _batteryStatus.getMax();

    // Thresholds: 15 or below is red, 16 to 30 is orange, 31 and up is green, so 15 is red, 30 is
    // orange and 31 is green.
    if (_model.batteryLevel.value() <= 15) {
      _batteryStatus.setProgressDrawable(_parent.getResources().getDrawable(R.drawable.battery_progress_bar_red));
    } else if (_model.batteryLevel.value() <= 30) {
      _batteryStatus.setProgressDrawable(_parent.getResources().getDrawable(R.drawable.battery_progress_bar_orange));
    } else {
      _batteryStatus.setProgressDrawable(_parent.getResources().getDrawable(R.drawable.battery_progress_bar_green));
    }

    _batteryLevelText.setText(String.valueOf(_model.batteryLevel.value()) + "%");
    _batteryStatus.setProgress((int) batteryProgress);
    // Forces a redraw after the progress drawable has been swapped.
    _batteryStatus.invalidate();
  }

  private void updatePlugVisibility() {
    CardReaderBatteryListener.CardReaderBatteryEvents batteryEvent = _model.batteryStatus.value();

    // Only the charged and charging events show the plug. The plug is made INVISIBLE rather than
    // GONE, so it keeps its space and the battery row does not shift.
    if (batteryEvent == CardReaderBatteryListener.CardReaderBatteryEvents.ChargedBattery || batteryEvent == CardReaderBatteryListener.CardReaderBatteryEvents.ChargingBattery) {
      _batteryPlug.setVisibility(android.view.View.VISIBLE);
    } else {
      _batteryPlug.setVisibility(android.view.View.INVISIBLE);
    }
  }

  @Override public void updateSoftwareInfo() {
    _mpiVersion.setText(_model.MPIVersion.value());
    _osVersion.setText(_model.OSVersion.value());
  }

  @Override public void showLowBatteryDialog() {
    Resources r = getContext().getResources();
    PPHDialog.AlertDialogBuilder builder = new PPHDialog.AlertDialogBuilder(getContext());
    builder.setTitle(r.getString(R.string.low_battery));
    builder.setMessage(r.getString(R.string.battery_too_low_update_message));
    // No listener is attached to OK, so the dialog takes no further action here.
    builder.setPositiveButton(r.getString(R.string.OK), null);
    builder.show();
  }

  @Override public void displayRequiredUpdate() {
    onEMVConnected();
    _updateTitle.setText(R.string.update_required);
    _updateMessage.setText(R.string.BondSwiper_you_must_update);
    _updateButton.setVisibility(android.view.View.VISIBLE);
  }

  @Override public void displayOptionalUpdate() {
    onEMVConnected();

    _updateTitle.setText(R.string.optional_update);
    _updateMessage.setText(R.string.optional_update_message);
    _updateButton.setVisibility(android.view.View.VISIBLE);
  }

  /**
   * The update button stays visible but is disabled, and no method in this class enables it again.
   */
  @Override public void displayBatteryTooLowForUpdate() {
    _updateMessage.setText(R.string.battery_too_low_update_message);
    _updateButton.setEnabled(false);
  }

  @Override public void showConnectingToCardReader(String cardReaderName) {
    Context ctx = getContext();
    PPHDialog.ProgressDialogBuilder builder =
        new PPHDialog.ProgressDialogBuilder(ctx);
    // The connecting message is built from the reader name passed in, not from the model.
    builder.setMessage(String.format(ctx.getResources().getString(R.string.Connection_connecting_to),
        cardReaderName));
    builder.show();
  }

  @Override public void hideConnectionToCardReaderDialog() {
    // The dialog is closed through the static PPHDialog.dismiss, not through a reference kept by
    // this view.
    PPHDialog.dismiss();
  }

  @Override public void showDebugSoftwareUpdateRepo(String env) {
    // The update button label is replaced with a message that names the given environment.
    _updateButton.setText(String.format(getContext().getResources().getString(R.string.debug_software_update_confirm), env));
  }

  @Override public void hideConnectButton() {
    _connectReader.setVisibility(android.view.View.GONE);
  }

  @Override public void showConnectButton() {
    _connectReader.setVisibility(android.view.View.VISIBLE);
  }

  @Override
  public void hideActivateButton() {
    _activateReader.setVisibility(android.view.View.GONE);
  }

  @Override
  public void showActivateButton() {
    _activateReader.setVisibility(android.view.View.VISIBLE);
  }

  @Override
  public void setupForAudio() {
    // Switches to the audio panel, sets the audio reader image and hides every EMV control,
    // including the update, connect and disconnect buttons.
    _deviceImage.setImageResource(R.drawable.ic_audio_reader);
    _emvLayout.setVisibility(android.view.View.GONE);
    _disconnectedLayout.setVisibility(android.view.View.GONE);
    _connectReader.setVisibility(android.view.View.GONE);
    _audioLayout.setVisibility(android.view.View.VISIBLE);
    _updateButton.setVisibility(android.view.View.GONE);
    _disconnectReader.setVisibility(android.view.View.GONE);
  }

  @Override
  public void displayUndeterminedAudioReaderConnected(int connectedMessage) {
    // connectedMessage is used as a string resource id, which setText(int) expects.
    _connected.setText(connectedMessage);
    _swiperTypeLayout.setVisibility(android.view.View.GONE);
    _ksnLayout.setVisibility(android.view.View.GONE);
    _audioLayout.setVisibility(android.view.View.VISIBLE);
    _disconnectedLayout.setVisibility(android.view.View.GONE);
  }

  @Override
  public void displaySyviviaConnected() {
    _connected.setText(R.string.connected);
    _swiperTypeLayout.setVisibility(android.view.View.VISIBLE);
    _swiperType.setText(_model.swiperType.value());
    _ksnLayout.setVisibility(android.view.View.GONE);
    _audioLayout.setVisibility(android.view.View.VISIBLE);
    _disconnectedLayout.setVisibility(android.view.View.GONE);
  }

  @Override
  public void displayRoamWithKsnConnected() {
    // Reuses the no-KSN layout, then overrides its fixed roam label with the model's swiper type
    // and shows the KSN row filled from serialNumber.
    displayRoamWithoutKsnConnected();
    _swiperType.setText(_model.swiperType.value());
    _ksnLayout.setVisibility(android.view.View.VISIBLE);
    _ksn.setText(_model.serialNumber.value());
  }

  @Override
  public void displayRoamWithoutKsnConnected() {
    _connected.setText(R.string.connected);
    _swiperTypeLayout.setVisibility(android.view.View.VISIBLE);
    _swiperType.setText(R.string.roam);
    _ksnLayout.setVisibility(android.view.View.GONE);
    _audioLayout.setVisibility(android.view.View.VISIBLE);
    _disconnectedLayout.setVisibility(android.view.View.GONE);
  }

  @Override
  public void displayAudioNotConnected() {
    // The audio image is set here as well, so this display is correct even if setupForAudio did
    // not run first.
    _deviceImage.setImageResource(R.drawable.ic_audio_reader);
    _connected.setText(R.string.disconnected);
    _audioLayout.setVisibility(android.view.View.GONE);
    _disconnectedLayout.setVisibility(android.view.View.VISIBLE);
  }

  @Override
  public void updateVolume() {
    // The model volume is shown as a percentage, so a value of 75 reads 75%.
    _volume.setText(String.valueOf(_model.volume.value()) + "%");
  }
}
