package com.paypal.here.activities.debug;

import android.content.Context;
import android.content.Intent;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;

import com.paypal.here.R;

import java.util.List;

/**
 * This listens for gestures drawn on the screen, checks them against pre-determined gestures (defined in gestures file)
 * if the drawn gesture matches the name of 'pphdebug' and has a score that meets the threshold it starts the DebugActivity.
 */
public class DebugGestureListener implements GestureOverlayView.OnGesturePerformedListener {

    private final GestureLibrary _library;
    private final Context _context;

    public DebugGestureListener(Context context) {
        _context = context;
        _library = GestureLibraries.fromRawResource(context, R.raw.gestures);
        // Loaded once per listener. recognize returns predictions ordered best first, so only the
        // top one needs checking.
        _library.load();
    }

    @Override
    public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
        List<Prediction> predictions = _library.recognize(gesture);
        // The top prediction must score above 1.0 and be named pphdebug, ignoring case. An empty
        // prediction list opens nothing.
        if (predictions.size() > 0 && predictions.get(0).score > 1.0
            && "pphdebug".equalsIgnoreCase(predictions.get(0).name)) {
            Intent intent = new Intent(_context, DebugActivity.class);
            _context.startActivity(intent);
        }
    }

}
