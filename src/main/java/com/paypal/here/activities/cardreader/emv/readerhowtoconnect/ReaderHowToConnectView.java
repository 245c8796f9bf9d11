/*
 * Renders the connection help layout, with its widgets bound to the annotated fields by id, and
 * lets the presenter hide reader options and change the hint.
 */
package com.paypal.here.activities.cardreader.emv.readerhowtoconnect;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.paypal.android.base.commons.patterns.mvc.annotations.ViewWithId;
import com.paypal.android.base.commons.patterns.mvc.view.BindingView;
import com.paypal.here.R;

public class ReaderHowToConnectView extends BindingView<ReaderHowToConnectModel> implements ReaderHowToConnect.View {

    @ViewWithId(R.id.black_reader_name)
    Button _blackReaderName;
    @ViewWithId(R.id.white_reader_name)
    Button _whiteReaderName;
    @ViewWithId(R.id.black_emv_reader_container)
    LinearLayout _blackEMVReader;
    @ViewWithId(R.id.white_emv_reader_container)
    LinearLayout _whiteEMVReader;
    @ViewWithId(R.id.audio_reader_container)
    LinearLayout _audioReader;
    @ViewWithId(R.id.pair_and_connect_hint)
    TextView _pairHint;

    public ReaderHowToConnectView() {
        super(R.layout.layout_reader_how_to_connect);
    }

    @Override
    protected void initLayout() {
        super.initLayout();
        // The button labels come from the model, so the presenter must set the names before the
        // layout is initialized. This runs once, and later model changes are not applied here.
        _blackReaderName.setText(_model.blackEmvReaderName.value());
        _whiteReaderName.setText(_model.whiteEmvReaderName.value());
    }

    @Override
    public void hideBlackEMVReader() {
        // GONE, unlike INVISIBLE, also removes the container's space, so the remaining options
        // close up.
        _blackEMVReader.setVisibility(View.GONE);
    }

    @Override
    public void hideWhiteEMVReader() {
        _whiteEMVReader.setVisibility(View.GONE);
    }

    @Override
    public void hideAudioReader() {
        _audioReader.setVisibility(View.GONE);
    }

    @Override
    public void updateHintText(boolean supportsChipAndPin) {
        // With false, the text stays as the layout defines it.
        if (supportsChipAndPin) {
            _pairHint.setText(this.getContext().getText(R.string.there_is_no_available_card_reader_learn));
        }
    }
}
