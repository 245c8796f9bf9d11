/*
 * Shows a floating debug overlay, inflated from a layout, in the bottom-right corner through the
 * system WindowManager, and can show short toasts. enable inflates the layout only the first time,
 * with the given LayoutFactory as the inflater factory, then adds the cached view as a window.
 * disable removes that view if it was ever inflated. The ViewGroup is kept after removal, so a
 * later enable reuses it.
 */
package com.paypal.here.activities.hud;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.paypal.android.base.commons.ui.factories.LayoutFactory;
import com.paypal.here.R;
import com.paypal.here.util.Toaster;

public class EmvHudView
{
    /**
     * This stays null until the first enable and is never set back to null.
     */
    private ViewGroup _hudView;

    //region Member Variables
    private final Context _context;
    //endregion

    //region Construction
    public EmvHudView(Context context) {
        this._context = context;
    }
    //endregion

    public void disable() {
        // The guard checks only that the view was inflated, not that it is currently attached to
        // the window.
        if (_hudView != null) {
            WindowManager windowManager = (WindowManager) _context.getSystemService(Context.WINDOW_SERVICE);
            windowManager.removeView(_hudView);
        }
    }

    public void showToast(String message) {
        Toaster.shortToast(message, _context);
    }

    @SuppressLint("InflateParams")
    public void enable(LayoutFactory factory) {
        // A content-sized TYPE_TOAST window. FLAG_NOT_TOUCH_MODAL lets touches outside the overlay
        // reach the windows behind it.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_TOAST,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.BOTTOM | Gravity.RIGHT;

        if (_hudView == null) {
            LayoutInflater infl = ((LayoutInflater) _context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE));
            // The factory is set before inflate so the layout's views are built through it.
            infl.setFactory(factory);

            // With a null root, sizing comes from the window parameters above rather than from a
            // parent.
            _hudView = (ViewGroup) infl.inflate(R.layout.layout_emv_reader_sim_debug, null);
        }

        WindowManager windowManager = (WindowManager) _context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(_hudView, params);
    }


}
