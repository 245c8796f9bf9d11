/*
 * Shows the app's dialogs and keeps the most recently shown one in a shared static field, which
 * the static queries and dismiss methods act on. The many showModalDialog overloads turn resource
 * ids into strings through the active screen. They all end in one overload that builds the dialog
 * on the UI thread with AlertDialogBuilder. AlertDialogBuilder picks a custom layout from the
 * number of distinct button types set, dismisses the tracked dialog, then shows and stores its
 * own. A lock-guarded flag can mark the tracked dialog as protected: dismissDialogIfOpen then
 * leaves it open unless forced, and a dismiss listener set by showModalDialog clears the flag. The
 * other nested builders also write the same field when they show.
 */
package com.paypal.here.handlers.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.paypal.android.base.Logging;
import com.paypal.here.MyApp;
import com.paypal.here.R;
import com.paypal.here.commons.RequestCodes;
import com.paypal.here.ui.views.AutoResizeEditText;
import com.paypal.here.util.SystemUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps track of the single dialog shown by the app, so that a new dialog
 * replaces the current one unless the current one was shown with the
 * request not to be overridden.
 */
public class PPHDialog
{
    private static final String LOG_TAG = "PPHDialog";
    /**
     * The one dialog the static methods act on. It is written by the nested builders' show methods
     * and cleared by dismissDialogIfOpen and by the forced path in showModalDialog. Being static,
     * it is shared across screens and keeps its last value until one of those paths changes it.
     */
    private static Dialog _dialog;
    /**
     * True while the tracked dialog is protected, so dismissDialogIfOpen(false) leaves it open.
     * showModalDialog sets it from its first argument after showing, and its dismiss listener
     * resets it.
     */
    private static boolean _doNotOverride   = false;
    /**
     * Guards only the protection flag; _dialog itself is read and written without this lock.
     */
    private static Object _overrideLock     = new Object();

    /**
     * Returns false when nothing is stored. Otherwise it asks the dialog itself, because a stored
     * dialog can be closed by the user, for example by a cancel, while the field still refers to
     * it.
     */
    public static boolean isShowing()
    {
        return _dialog == null ? false : _dialog.isShowing();
    }

    public static Dialog getDialog()
    {
        return _dialog;
    }

    /**
     * Honours protection: a protected dialog stays open and stays tracked.
     */
    public static void dismiss()
    {
        dismiss(false);
    }

    /**
     * With noHesitate true the protection check is skipped. The flag is not reset here, but a
     * dialog from showModalDialog resets it in its dismiss listener, because _dialog is null by
     * the time that listener runs.
     */
    public static void dismiss(boolean noHesitate)
    {
        dismissDialogIfOpen(noHesitate);
    }

    /**
     * Returns null when nothing is stored or the stored dialog is not an AlertDialog; whereToUse
     * is handed straight to AlertDialog.getButton.
     */
    public static Button getButton(int whereToUse)
    {
        return ((_dialog instanceof AlertDialog) ? ((AlertDialog)_dialog).getButton(whereToUse) : null);
    }

    /**
     * Returns null when no dialog is stored.
     */
    public static Activity getOwner()
    {
        return (_dialog != null ? _dialog.getOwnerActivity() : null);
    }

    /**
     * Dialog.setOnCancelListener keeps a single listener, so this replaces any listener given
     * earlier, including one passed to AlertDialogBuilder.setOnCancelListener. With no stored
     * dialog nothing happens, so call it after the dialog is shown.
     */
    public static void addOnCancelListener(OnCancelListener listener)
    {
        if(_dialog != null)
        {
            _dialog.setOnCancelListener(listener);
        }
    }

    /**
     * Ids of 0 or less are treated as absent; for example, title 0 gives no title line. With no
     * active screen both strings stay null, and the final overload then logs and shows nothing.
     * Both button labels are -1, so AlertDialogBuilder uses the no-button layout, and canCancel
     * decides whether a cancel such as the back key closes it.
     */
    public static void showSimpleDialog(int title, int msg, boolean canCancel)
    {
        String titleString = null;
        String msgString = null;
        Activity activeScreen = MyApp.getApplicationServices().appStatusService.getActiveScreen();
        if(title > 0 && activeScreen != null) {
            titleString = activeScreen.getString(title);
        }

        if(msg > 0 && activeScreen != null) {
            msgString = activeScreen.getString(msg);
        }

        showModalDialog(false, titleString, msgString, canCancel, null, null, -1, -1, -1, -1, false);
    }

    /**
     * Leaves icon at -1 and the progress flag false; the 10-argument int overload resolves the
     * strings.
     */
    public static void showModalDialog(boolean ignoreCallIfThereIsExistingModalDialog, int titleID, int msgResourceID, boolean canCancel, Button.OnClickListener posListener, Button.OnClickListener negListener, int posText, int negText) {
        showModalDialog(ignoreCallIfThereIsExistingModalDialog, titleID, msgResourceID, canCancel, posListener, negListener, posText, negText, -1, false);
    }

    /**
     * Both ids are resolved on the given activity with no check for values above 0, so both must
     * be real string resources. The activity is passed on as host, so the dialog is built on it
     * rather than on the active screen.
     */
    public static void showVerticalOptionsDialog(Activity activity, boolean ignoreCallIfThereIsExistingModalDialog, int titleID, int msgResourceID, boolean canCancel, Button.OnClickListener posListener, Button.OnClickListener negListener, int posText, int negText) {
        showModalDialog(ignoreCallIfThereIsExistingModalDialog, activity.getString(titleID), activity.getString(msgResourceID), canCancel, posListener, negListener, posText, negText, -1, -1, true, activity);
    }

    /**
     * The message id is resolved only when above 0. The title is resolved whenever an active
     * screen exists, so titleID must then be a valid resource. With no active screen both stay
     * null and nothing is shown later.
     */
    public static void showVerticalOptionsDialog(boolean ignoreCallIfThereIsExistingModalDialog, int titleID, int msgResourceID, boolean canCancel, Button.OnClickListener posListener, Button.OnClickListener negListener, int posText, int negText) {
        String dialogMsgString = null;
        Activity activeScreen = MyApp.getApplicationServices().appStatusService.getActiveScreen();
        if(msgResourceID > 0 && activeScreen != null) {
            dialogMsgString = activeScreen.getString(msgResourceID);
        }

        showVerticalOptionsDialog(ignoreCallIfThereIsExistingModalDialog, activeScreen == null ? null : activeScreen.getString(titleID), dialogMsgString, canCancel, posListener, negListener, posText, negText);
    }

    /**
     * Delegates with icon and image -1 and the final boolean true.
     */
    public static void showVerticalOptionsDialog(boolean ignoreCallIfThereIsExistingModalDialog, String title, String msg, boolean canCancel, Button.OnClickListener posListener, Button.OnClickListener negListener, int posText, int negText) {
        showModalDialog(ignoreCallIfThereIsExistingModalDialog, title, msg, canCancel, posListener, negListener, posText, negText, -1, -1, true);
    }

    /**
     * The title id is resolved without a check for values above 0; msg is passed on unchanged.
     */
    public static void showModalDialog(boolean ignoreCallIfThereIsExistingModalDialog, int titleID, String msg, boolean canCancel, Button.OnClickListener posListener, Button.OnClickListener negListener, int posText, int negText) {
        Activity activeScreen = MyApp.getApplicationServices().appStatusService.getActiveScreen();
        String title = activeScreen == null ? null : activeScreen.getString(titleID);
        showModalDialog(ignoreCallIfThereIsExistingModalDialog, title, msg, canCancel, posListener, negListener, posText, negText, -1, -1, false);
    }

    public static void showModalDialog(boolean ignoreCallIfThereIsExistingModalDialog, int titleID, int msgResourceID, boolean canCancel, Button.OnClickListener posListener, Button.OnClickListener negListener, int posText, int negText, int icon) {
        showModalDialog(ignoreCallIfThereIsExistingModalDialog, titleID, msgResourceID, canCancel, posListener, negListener, posText, negText, icon, false);
    }

    /**
     * The title id is resolved unchecked and the message id only when above 0. The active screen
     * found here is passed straight to the final overload instead of being looked up a second
     * time.
     */
    public static void showModalDialog(boolean ignoreCallIfThereIsExistingModalDialog, int titleID, int msgResourceID, boolean canCancel, Button.OnClickListener posListener, Button.OnClickListener negListener, int posText, int negText, int icon, boolean showProgressBar) {
        String msg = null;
        Activity activeScreen = MyApp.getApplicationServices().appStatusService.getActiveScreen();
        if(msgResourceID > 0 && activeScreen != null) {
            msg = activeScreen.getString(msgResourceID);
        }

        showModalDialog(ignoreCallIfThereIsExistingModalDialog, activeScreen == null ? null : activeScreen.getString(titleID), msg, canCancel, posListener, negListener, posText, negText, icon, -1, showProgressBar, activeScreen);
    }

    /**
     * Both ids are checked for values above 0, so 0 omits that text. The call goes through the
     * String overload, which looks up the active screen again.
     */
    public static void showModalDialog(boolean ignoreCallIfThereIsExistingModalDialog, int titleID, int msgResourceID, boolean canCancel, Button.OnClickListener posListener, Button.OnClickListener negListener, int posText, int negText, int icon, int image, boolean showProgressBar) {
        String titleStr = null;
        String msg = null;
        Activity activeScreen = MyApp.getApplicationServices().appStatusService.getActiveScreen();
        if(titleID > 0 && activeScreen != null) {
            titleStr = activeScreen.getString(titleID);
        }
        if(msgResourceID > 0 && activeScreen != null) {
            msg = activeScreen.getString(msgResourceID);
        }

        showModalDialog(ignoreCallIfThereIsExistingModalDialog, titleStr, msg, canCancel, posListener, negListener, posText, negText, icon, image, showProgressBar);
    }

    /**
     * Button labels come from the String overload below, which derives them from which listeners
     * are non-null.
     */
    public static void showModalDialog(boolean ignoreCallIfThereIsExistingModalDialog, int titleID, int msgResourceID, boolean canCancel, Button.OnClickListener posListener, Button.OnClickListener negListener) {
        String dialogMsgString = null;
        Activity activeScreen = MyApp.getApplicationServices().appStatusService.getActiveScreen();
        if(msgResourceID > 0 && activeScreen != null) {
            dialogMsgString = activeScreen.getString(msgResourceID);
        }
        showModalDialog(ignoreCallIfThereIsExistingModalDialog, activeScreen == null ? null : activeScreen.getString(titleID), dialogMsgString, canCancel, posListener, negListener);

    }

    public static void showModalDialog(boolean ignoreCallIfThereIsExistingModalDialog, String title, String msg, boolean canCancel, Button.OnClickListener posListener, Button.OnClickListener negListener) {
        // Default "OK" & "Cancel" labels for the buttons that have a listener
        int posString = (posListener != null) ? R.string.OK : -1;
        // -1 is the marker the final overload tests to leave a button out. Example: posListener
        // set and negListener null gives posString = R.string.OK and negString = -1, so only a
        // positive button is added and the one-button layout is used.
        int negString = (negListener != null) ? R.string.Cancel : -1;

        showModalDialog(ignoreCallIfThereIsExistingModalDialog, title, msg, canCancel, posListener, negListener, posString, negString);
    }

    /**
     * No icon or image (-1) and no progress bar.
     */
    public static void showModalDialog(boolean ignoreCallIfThereIsExistingModalDialog, String title, String msg, boolean canCancel, Button.OnClickListener posListener, Button.OnClickListener negListener, int posString, int negString)
    {
        showModalDialog(ignoreCallIfThereIsExistingModalDialog, title, msg, canCancel, posListener, negListener, posString, negString, -1, -1, false);
    }

    /**
     * Uses whatever screen is active when this is called.
     */
    public static void showModalDialog(boolean ignoreCallIfThereIsExistingModalDialog, String title, String msg, boolean canCancel, Button.OnClickListener posListener, Button.OnClickListener negListener, int posString, int negString, int icon, int image, boolean showProgressBar)
    {
        showModalDialog(ignoreCallIfThereIsExistingModalDialog, title, msg, canCancel, posListener, negListener, posString, negString, icon, image, showProgressBar, MyApp.getApplicationServices().appStatusService.getActiveScreen());
    }

    /**
     * Every other showModalDialog overload ends here. The work runs in a Runnable given to
     * runOnUiThread, which runs it at once when already on the UI thread and posts it otherwise,
     * so the caller cannot tell whether a dialog was shown. A true first argument force-closes the
     * current dialog whatever its protection, then marks the new dialog as protected.
     */
    public static void showModalDialog(final boolean ignoreCallIfThereIsExistingModalDialog, final String title, final String msg, final boolean canCancel, final Button.OnClickListener posListener, final Button.OnClickListener negListener, final int posString, final int negString, final int icon, final int image, final boolean showProgressBar, final Activity activeScreen)
    {
        // With no activity, the call only logs; no dialog is shown and the flag is untouched.
        if(activeScreen == null)
        {
            Logging.i(LOG_TAG, "Active screen is NULL!");
        }

        else
        {
            activeScreen.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // Forced path: the tracked dialog is closed without looking at the flag, so
                    // this call replaces even a protected dialog.
                    if (ignoreCallIfThereIsExistingModalDialog && (_dialog != null))
                    {
                        try
                        {
                            // Any exception from dismiss is only logged, and the reference is
                            // cleared regardless, so the field does not keep pointing at that
                            // dialog.
                            _dialog.dismiss();
                        }

                        catch (Exception e)
                        {
                            Logging.e(LOG_TAG, e.getMessage());
                        }

                        _dialog = null;
                    }

                    // not to override anything else...
                    dismissDialogIfOpen();
                    // The result of the dismissal just above is not checked. If a protected dialog
                    // is current on the unforced path it stays open and this dialog is still
                    // built, and show makes it the tracked one.
                    AlertDialogBuilder builder = new AlertDialogBuilder(activeScreen);
                    builder.setMessage(msg);
                    builder.setCancelable(canCancel);
                    // Any value other than -1 is read as a string resource id, because
                    // setPositiveButton(int, ...) resolves it with getString.
                    if(posString != -1) {
                        builder.setPositiveButton(posString, posListener);
                    }
                    if(negString != -1) {
                        builder.setNegativeButton(negString, negListener);
                    }
                    // Android delivers dismiss callbacks after dismiss returns, so a replaced
                    // dialog's callback can arrive after its successor is stored. The identity
                    // check stops that late callback from clearing the successor's flag. When
                    // nothing is tracked, the flag is cleared.
                    builder.setOnDismissListener(new OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            Logging.i(LOG_TAG, "My Dialog is dismissed");
                            if (_dialog == null || _dialog == dialog)
                            {
                                setDialogOverride(false);
                            }
                        }
                    });
                    if (title != null)
                    {
                        builder.setTitle(title);
                    }

                    // Icon and image ids are used only when above 0, so -1 skips them. The icon
                    // goes to the platform builder, while the image is placed in the custom
                    // layout's image view.
                    if (icon > 0)
                    {
                        builder.setIcon(activeScreen.getResources().getDrawable(icon));
                    }

                    if (image > 0)
                    {
                        builder.setImage(activeScreen.getResources().getDrawable(image));
                    }

                    // show stores the new dialog in _dialog before returning, so the flag set next
                    // applies to it.
                    builder.show();
                    // The flag is set only after the new dialog is stored, so the dismissal checks
                    // above still saw the previous dialog's value.
                    setDialogOverride(ignoreCallIfThereIsExistingModalDialog);
                }
            });
        }
    }

    /**
     * Launches image capture dialog to let user choose
     */
    public static File launchImageCaptureDialog(final Activity hostActivity) throws IOException
    {
        // The file is created before any dialog, so an IOException here propagates and nothing is
        // shown. The file is returned as soon as the dialog is shown, before the user chooses, so
        // the caller holds the same File that is later given to launchCamera.
        final File imageFile = SystemUtils.createImageFile();
        final AlertDialogBuilder builder = new AlertDialogBuilder(hostActivity);
        builder.setTitle(hostActivity.getString(R.string.TakeNewPicture));
        // The positive button takes a photo and the negative button picks from the gallery. Each
        // first calls dismiss(), which honours protection, and then launches through SystemUtils.
        builder.setPositiveButton(hostActivity.getString(R.string.take_photo), new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dismiss();
                takePicture(hostActivity, imageFile);
            }
        });
        builder.setNegativeButton(hostActivity.getString(R.string.select_photo), new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dismiss();
                pickFromGallery(hostActivity);
            }
        });
        // Two buttons give the two-button layout; show replaces the tracked dialog as usual.
        builder.show();
        return imageFile;
    }

    private static void pickFromGallery(Activity activity)
    {
        SystemUtils.launchGalleryPicker(activity);
    }

    private static void takePicture(Activity activity, File imageFile)
    {
        SystemUtils.launchCamera(activity, imageFile);
    }

    /**
     * The positive button dismisses the dialog and opens the system location settings. Starting
     * them for result with RequestCodes.LOCATION lets the parent's onActivityResult recognise the
     * return.
     */
    public static void showLocationDisabledAlert(final Activity parent) {
        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(parent);
        dialogBuilder.setTitle(parent.getString(R.string.LocSettingsPromptTitle));
        dialogBuilder.setMessage(parent.getString(R.string.NetworkOrGPSLocationRequired));
        dialogBuilder.setCancelable(true);
        dialogBuilder.setPositiveButton(parent.getString(R.string.Change_Settings_Button),
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        // request code for the location settings screen
                        parent.startActivityForResult(myIntent, RequestCodes.LOCATION);
                    }
                });
        // A null listener makes setup2ButtonsDialog attach a handler that calls dismiss().
        dialogBuilder.setNegativeButton(parent.getString(R.string.Cancel), null);
        dialogBuilder.show();
    }

    /**
     * Returns the stored flag as is, so true means the tracked dialog must not be replaced;
     * dismissDialogIfOpen reads it that way.
     */
    private static boolean canDialogBeOverridden()
    {
        synchronized (_overrideLock)
        {
            return _doNotOverride;
        }
    }

    /**
     * The argument is stored directly into _doNotOverride, so passing true protects the tracked
     * dialog.
     */
    private static void setDialogOverride(boolean canBeOverriden)
    {
        synchronized (_overrideLock)
        {
            _doNotOverride = canBeOverriden;
        }
    }

    /**
     * Honours protection.
     */
    private static boolean dismissDialogIfOpen()
    {
        return dismissDialogIfOpen(false);
    }

    /**
     * Returns false only when a dialog is tracked, protected and noQuestionsAsked is false; in
     * that case nothing changes. Otherwise it dismisses and clears any tracked dialog and returns
     * true, also when nothing was tracked. Only ProgressDialogBuilder.show acts on the result; the
     * other callers in this class ignore it.
     */
    private static boolean dismissDialogIfOpen(boolean noQuestionsAsked)
    {
        if (_dialog != null)
        {
            if (!noQuestionsAsked && canDialogBeOverridden())
            {
                Logging.i(LOG_TAG, "PPHDialog does not let current dialog override at this time!");
                return false;
            }

            try
            {
                // Exceptions are logged and the field is cleared anyway, as on the forced path in
                // showModalDialog.
                _dialog.dismiss();
            }

            catch (Exception e)
            {
                Logging.e(LOG_TAG, e.getMessage());
            }

            // The flag is left as it is; for a showModalDialog dialog it is cleared later by its
            // dismiss listener, which then finds _dialog null.
            _dialog = null;
        }

        // Logged even when there was no dialog to close.
        Logging.i(LOG_TAG, "PPHDialog DISMISSED!");
        return true;
    }

    /**
     * Setters only record values and return this for chaining. show builds a themed platform
     * AlertDialog whose content is chosen from the recorded values, then makes it the tracked
     * dialog.
     */
    public static class AlertDialogBuilder
    {
        private Context _context;
        private Drawable _icon;
        private Drawable _image;
        private String _title;
        private String _message;
        private String _posButton;
        private View.OnClickListener _posClickListener;
        private String _negButton;
        private String _neutralButton;
        private View.OnClickListener _negClickListener;
        private View.OnClickListener _neutralClickListener;
        private DialogInterface.OnCancelListener _onCancelListener;
        private DialogInterface.OnDismissListener _onDismissListener;
        /**
         * Starts true in the constructor, so dialogs can be cancelled unless told otherwise.
         */
        private boolean _cancelable;
        private View _customView;
        private boolean _showProgressBar;
        /**
         * The distinct button types that have been set. Its size, from 0 to 3, picks the layout.
         * Setting the same type twice keeps the size, and the last text and listener win.
         */
        private Set<BUTTON_TYPE> _buttonsAddedSet;
        private CharSequence[] _items;
        private DialogInterface.OnClickListener _itemsClickListener;

        public AlertDialogBuilder(Context context)
        {
            _context = context;
            _cancelable = true;
            _buttonsAddedSet = new HashSet<BUTTON_TYPE>();
        }

        public AlertDialogBuilder setIcon(Drawable icon)
        {
            _icon = icon;
            return this;
        }

        public AlertDialogBuilder setImage(Drawable image)
        {
            _image = image;
            return this;
        }

        public AlertDialogBuilder setTitle(String title)
        {
            _title = title;
            return this;
        }

        /**
         * The id is resolved at once through the context, so it must be a valid string resource.
         */
        public AlertDialogBuilder setTitle(int titleStringIDInd)
        {
            _title = _context.getString(titleStringIDInd);
            return this;
        }

        public AlertDialogBuilder setMessage(String message)
        {
            _message = message;
            return this;
        }

        public AlertDialogBuilder setMessage(int messageStringIDInd)
        {
            _message = _context.getString(messageStringIDInd);
            return this;
        }

        /**
         * A null listener is allowed; the layout setup then attaches a handler that calls
         * dismiss().
         */
        public AlertDialogBuilder setPositiveButton(String text, View.OnClickListener listener)
        {
            _posButton = text;
            _posClickListener = listener;
            _buttonsAddedSet.add(BUTTON_TYPE.POSITIVE);
            return this;
        }

        public AlertDialogBuilder setPositiveButton(int textStringIDInd, View.OnClickListener listener)
        {
            return setPositiveButton(_context.getString(textStringIDInd), listener);
        }

        public AlertDialogBuilder setNegativeButton(String text, View.OnClickListener listener)
        {
            _negButton = text;
            _negClickListener = listener;
            _buttonsAddedSet.add(BUTTON_TYPE.NEGATIVE);
            return this;
        }

        public AlertDialogBuilder setNegativeButton(int textStringIDInd, View.OnClickListener listener)
        {
            _negButton = _context.getString(textStringIDInd);
            _negClickListener = listener;
            _buttonsAddedSet.add(BUTTON_TYPE.NEGATIVE);
            return this;
        }

        public AlertDialogBuilder setNeutralButton(String text, View.OnClickListener listener)
        {
            _neutralButton = text;
            _neutralClickListener = listener;
            _buttonsAddedSet.add(BUTTON_TYPE.NEUTRAL);
            return this;
        }

        public AlertDialogBuilder setNeutralButton(int textStringIDInd, View.OnClickListener listener)
        {
            _neutralButton = _context.getString(textStringIDInd);
            _neutralClickListener = listener;
            _buttonsAddedSet.add(BUTTON_TYPE.NEUTRAL);
            return this;
        }

        public AlertDialogBuilder setOnCancelListener(DialogInterface.OnCancelListener listener)
        {
            _onCancelListener = listener;
            return this;
        }

        public AlertDialogBuilder setCancelable(boolean cancelable)
        {
            _cancelable = cancelable;
            return this;
        }

        public AlertDialogBuilder setView(View view)
        {
            _customView = view;
            return this;
        }

        public AlertDialogBuilder setShowProgressBar(boolean showProgressBar)
        {
            _showProgressBar = showProgressBar;
            return this;
        }

        /**
         * clone makes a copy of the array, so later changes to the caller's array do not alter the
         * list. A null items array throws a NullPointerException here.
         */
        public AlertDialogBuilder setItems(CharSequence[] items, DialogInterface.OnClickListener clickListener)
        {
            _items = items.clone();
            _itemsClickListener = clickListener;
            return this;
        }

        /**
         * Applied to the created dialog after it is shown, not passed to the platform builder.
         */
        public AlertDialogBuilder setOnDismissListener(OnDismissListener onDismissListener)
        {
            _onDismissListener = onDismissListener;
            return this;
        }

        /**
         * The content is chosen in this order: a custom view, then items, then the button count.
         * Example: a custom view plus two buttons shows only the view, and the title, message,
         * image and buttons are not used. The icon, cancel listener and cancelable setting apply
         * in every case.
         */
        public void show()
        {
            Builder dialogBuilder = getSimpleDialogBuilder(_context);
            LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            if (_customView != null)
            {
                dialogBuilder.setView(_customView);
            }
            else if(_items != null) {
                setupItemsDialog(dialogBuilder);
            }

            else if (_buttonsAddedSet.isEmpty())
            {
                setupNoButtonDialog(dialogBuilder, inflater);
            }

            // 1 button
            else if (_buttonsAddedSet.size() == 1)
            {
                setupOneButtonDialog(dialogBuilder, inflater);
            }

            // 2 buttons
            else if (_buttonsAddedSet.size() == 2)
            {
                setup2ButtonsDialog(dialogBuilder, inflater);
            }

            // 3 buttons
            else if (_buttonsAddedSet.size() == 3)
            {
                setup3ButtonsDialog(dialogBuilder, inflater);
            }

            if (_icon != null)
            {
                dialogBuilder.setIcon(_icon);
            }

            if (_onCancelListener != null)
            {
                dialogBuilder.setOnCancelListener(_onCancelListener);
            }

            // Governs cancels such as the back key; touches outside the dialog are turned off
            // below regardless of this value.
            dialogBuilder.setCancelable(_cancelable);
            // The result is ignored. A protected dialog stays open, yet the field is overwritten
            // next, so the static methods no longer reach it.
            dismissDialogIfOpen();
            _dialog = dialogBuilder.show();
            if (_onDismissListener != null)
            {
                // Replaces any dismiss listener on the new dialog.
                _dialog.setOnDismissListener(_onDismissListener);
            }

            // A touch outside the dialog never cancels it, even when it is cancelable.
            _dialog.setCanceledOnTouchOutside(false);
            // Reports the new dialog to the app status service.
            MyApp.getApplicationServices().appStatusService.dispatchOnDialogShown(_dialog);
        }

        /**
         * Only the title and the items are used; the message and buttons are not. The listener is
         * the platform's DialogInterface.OnClickListener and receives the index of the chosen
         * item.
         */
        private void setupItemsDialog(Builder dialogBuilder) {
            if(_title != null) {
                dialogBuilder.setTitle(_title);
            }
            dialogBuilder.setItems(_items, _itemsClickListener);
        }

        /**
         * Each of the three button views gets its own text and listener fields.
         */
        private void setup3ButtonsDialog(Builder dialogBuilder, LayoutInflater inflater)
        {
            View view = inflater.inflate(R.layout.dialog_view_3_buttons, null);
            TextView titleTV = (TextView) view.findViewById(R.id.title);
            ImageView imageIV = (ImageView) view.findViewById(R.id.image);
            TextView msgTV = (TextView) view.findViewById(R.id.message);
            Button positiveBtn = (Button) view.findViewById(R.id.positiveBtn);
            Button negativeBtn = (Button) view.findViewById(R.id.negativeBtn);
            Button neutralBtn = (Button) view.findViewById(R.id.neutralBtn);

            // Each optional part is set to GONE when its value is null, so the layout closes up
            // around it.
            if (_title != null)
            {
                titleTV.setText(_title);
                titleTV.setVisibility(View.VISIBLE);
            }
            else
            {
                titleTV.setVisibility(View.GONE);
            }

            if (_image != null)
            {
                imageIV.setImageDrawable(_image);
                imageIV.setVisibility(View.VISIBLE);
            }
            else
            {
                imageIV.setVisibility(View.GONE);
            }

            if (_message != null)
            {
                msgTV.setText(_message);
                msgTV.setVisibility(TextView.VISIBLE);
            }
            else
            {
                msgTV.setVisibility(TextView.GONE);
            }

            positiveBtn.setText(_posButton);
            // The default handler calls dismiss(), which honours protection.
            positiveBtn.setOnClickListener(_posClickListener == null ? new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dismiss();
                }
            } : _posClickListener);
            negativeBtn.setText(_negButton);
            negativeBtn.setOnClickListener(_negClickListener == null ? new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dismiss();
                }
            } : _negClickListener);
            neutralBtn.setText(_neutralButton);
            neutralBtn.setOnClickListener(_neutralClickListener == null ? new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dismiss();
                }
            } : _neutralClickListener);
            dialogBuilder.setView(view);
        }

        /**
         * Fills the two button views from the positive and negative fields only; the neutral
         * fields are not read here.
         */
        private void setup2ButtonsDialog(Builder dialogBuilder, LayoutInflater inflater)
        {
            View view = inflater.inflate(R.layout.dialog_view_2_buttons, null);
            TextView titleTV = (TextView) view.findViewById(R.id.title);
            ImageView imageIV = (ImageView) view.findViewById(R.id.image);
            TextView msgTV = (TextView) view.findViewById(R.id.message);
            Button positiveBtn = (Button) view.findViewById(R.id.positiveBtn);
            Button negativeBtn = (Button) view.findViewById(R.id.negativeBtn);

            if (_title != null)
            {
                titleTV.setText(_title);
                titleTV.setVisibility(View.VISIBLE);
            }
            else
            {
                titleTV.setVisibility(View.GONE);
            }

            if (_image != null)
            {
                imageIV.setImageDrawable(_image);
                imageIV.setVisibility(View.VISIBLE);
            }
            else
            {
                imageIV.setVisibility(View.GONE);
            }

            if (_message != null)
            {
                msgTV.setText(_message);
                msgTV.setVisibility(TextView.VISIBLE);
            }
            else
            {
                msgTV.setVisibility(TextView.GONE);
            }

            // Same default as the other layouts: a null listener becomes a handler that calls
            // dismiss().
            positiveBtn.setText(_posButton);
            positiveBtn.setOnClickListener(_posClickListener == null ? new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dismiss();
                }
            } : _posClickListener);
            negativeBtn.setText(_negButton);
            negativeBtn.setOnClickListener(_negClickListener == null ? new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dismiss();
                }
            } : _negClickListener);
            dialogBuilder.setView(view);
        }

        /**
         * Whichever single type was set is shown on the layout's positiveBtn view. Example: only
         * setNegativeButton("Cancel", l) shows "Cancel" with listener l on that view.
         */
        private void setupOneButtonDialog(Builder dialogBuilder, LayoutInflater inflater)
        {
            View view = inflater.inflate(R.layout.dialog_view_1_button, null);
            TextView titleTV = (TextView) view.findViewById(R.id.title);
            ImageView imageIV = (ImageView) view.findViewById(R.id.image);
            TextView msgTV = (TextView) view.findViewById(R.id.message);
            Button positiveBtn = (Button) view.findViewById(R.id.positiveBtn);

            if (_title != null)
            {
                titleTV.setText(_title);
                titleTV.setVisibility(View.VISIBLE);
            }
            else
            {
                titleTV.setVisibility(View.GONE);
            }

            if (_image != null)
            {
                imageIV.setImageDrawable(_image);
                imageIV.setVisibility(View.VISIBLE);
            }
            else
            {
                imageIV.setVisibility(View.GONE);
            }

            if (_message != null)
            {
                msgTV.setText(_message);
                msgTV.setVisibility(TextView.VISIBLE);
            }
            else
            {
                msgTV.setVisibility(TextView.GONE);
            }

            // show calls this only when the set has exactly one element, so next() always returns
            // it.
            BUTTON_TYPE button = _buttonsAddedSet.iterator().next();
            String text;
            View.OnClickListener listener;
            if (button == BUTTON_TYPE.POSITIVE)
            {
                text = _posButton;
                listener = _posClickListener;
            }

            else if (button == BUTTON_TYPE.NEGATIVE)
            {
                text = _negButton;
                listener = _negClickListener;
            }

            else
            {
                text = _neutralButton;
                listener = _neutralClickListener;
            }

            positiveBtn.setText(text);
            positiveBtn.setOnClickListener(listener == null ? new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dismiss();
                }
            } : listener);

            dialogBuilder.setView(view);
        }

        /**
         * With no buttons, the dialog closes only through dismiss, a cancel when cancelable, or
         * the caller's own code, because outside touches are turned off in show.
         */
        private void setupNoButtonDialog(Builder dialogBuilder, LayoutInflater inflater)
        {
            View view = inflater.inflate(R.layout.dialog_view_0_buttons, null);
            AutoResizeEditText titleTV = (AutoResizeEditText) view.findViewById(R.id.title);
            ImageView imageIV = (ImageView) view.findViewById(R.id.image);
            TextView msgTV = (TextView) view.findViewById(R.id.message);
            ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

            if (_title != null)
            {
                titleTV.setText(_title);
                titleTV.setVisibility(View.VISIBLE);
            }
            else
            {
                titleTV.setVisibility(View.GONE);
            }

            if (_image != null)
            {
                imageIV.setImageDrawable(_image);
                imageIV.setVisibility(View.VISIBLE);
            }
            else
            {
                imageIV.setVisibility(View.GONE);
            }

            if (_message != null)
            {
                msgTV.setText(_message);
                msgTV.setVisibility(TextView.VISIBLE);
            }
            else
            {
                msgTV.setVisibility(TextView.GONE);
            }

            // The progress bar exists only in this layout, so setShowProgressBar has no effect on
            // dialogs that have buttons.
            progressBar.setVisibility(_showProgressBar ? View.VISIBLE : View.GONE);
            dialogBuilder.setView(view);
        }

        /**
         * Wraps the context in R.style.DialogStyle; the other builders in this class use the same
         * theme.
         */
        private AlertDialog.Builder getSimpleDialogBuilder(Context context)
        {
            return new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.DialogStyle));
        }
    }

    /**
     * Builds a dialog with any number of option buttons shown through a list adapter, plus an
     * optional negative button. Setters return this, and show displays the dialog and returns it.
     */
    public static class MultipleOptionDialogBuilder
    {
        private String _title;
        private String _message;
        /**
         * Index i in this list and in the listener list describe the same button; addOptionButton
         * appends to both, which keeps them aligned.
         */
        private List<String> _optionButtonTextList;
        private List<View.OnClickListener> _optionClickListenerList;
        private String _negativeButtonText;
        private android.view.View.OnClickListener _negativeButtonListener;
        private Context _context;
        /**
         * Starts true in the constructor.
         */
        private boolean _cancelable;
        private boolean _hideNeg;

        public MultipleOptionDialogBuilder(Context context)
        {
            _context = context;
            _optionClickListenerList = new ArrayList<View.OnClickListener>();
            _optionButtonTextList = new ArrayList<String>();
            _cancelable = true;
            _hideNeg = false;
        }

        public PPHDialog.MultipleOptionDialogBuilder addOptionButton(String text, OnClickListener listener)
        {
            _optionButtonTextList.add(text);
            _optionClickListenerList.add(listener);
            return this;
        }

        public PPHDialog.MultipleOptionDialogBuilder addOptionButton(int stringId, OnClickListener listener)
        {
            return addOptionButton(_context.getString(stringId), listener);
        }

        public PPHDialog.MultipleOptionDialogBuilder setTitle(String title)
        {
            _title = title;
            return this;
        }

        public PPHDialog.MultipleOptionDialogBuilder setTitle(int stringId)
        {
            return setTitle(_context.getResources().getString(stringId));
        }

        public PPHDialog.MultipleOptionDialogBuilder setMessage(String message)
        {
            _message = message;
            return this;
        }

        public PPHDialog.MultipleOptionDialogBuilder setNegativeButton(String text, OnClickListener listener)
        {
            _negativeButtonText = text;
            _negativeButtonListener = listener;
            return this;
        }

        public PPHDialog.MultipleOptionDialogBuilder setNegativeButton(int stringId, OnClickListener listener)
        {
            return setNegativeButton(_context.getString(stringId), listener);
        }

        public PPHDialog.MultipleOptionDialogBuilder setCancelable(boolean cancelable)
        {
            _cancelable = cancelable;
            return this;
        }

        public PPHDialog.MultipleOptionDialogBuilder setNegativeButtonHidden(boolean negButtonHidden)
        {
            _hideNeg = negButtonHidden;
            return this;
        }

        public PPHDialog.MultipleOptionDialogBuilder setMessage(int stringId)
        {
            return setMessage(_context.getString(stringId));
        }

        /**
         * Unlike AlertDialogBuilder.show, this does not call dismissDialogIfOpen or report to the
         * status service, and it does not change the outside-touch setting. It only overwrites the
         * tracked reference with the new dialog.
         */
        public Dialog show()
        {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(_context, R.style.DialogStyle));
            LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            dialogBuilder.setCancelable(_cancelable);
            setupMutliPositiveButtonDialog(dialogBuilder, inflater);
            _dialog = dialogBuilder.show();
            return _dialog;
        }

        private void setupMutliPositiveButtonDialog(Builder dialogBuilder, LayoutInflater inflater)
        {
            View view = inflater.inflate(R.layout.dialog_view_multiple_buttons, null);
            TextView titleTV = (TextView) view.findViewById(R.id.title);
            TextView msgTV = (TextView) view.findViewById(R.id.message);
            Button negativeBtn = (Button) view.findViewById(R.id.negativeBtn);
            ListView positiveBtnLV = (ListView) view.findViewById(R.id.positiveBtnContainer);

            List<ButtonHolder> buttonList = new ArrayList<ButtonHolder>();
            // Pairs each text with the listener at the same index.
            for(int i = 0; i < _optionButtonTextList.size(); ++i)
            {
                buttonList.add(new ButtonHolder(_optionButtonTextList.get(i), _optionClickListenerList.get(i)));
            }

            PPHDialogButtonListAdapter adapter = new PPHDialogButtonListAdapter(_context, buttonList);
            positiveBtnLV.setAdapter(adapter);

            if (_title != null)
            {
                titleTV.setText(_title);
                titleTV.setVisibility(View.VISIBLE);
            }
            else
            {
                titleTV.setVisibility(View.GONE);
            }

            if (_message != null)
            {
                msgTV.setText(_message);
                msgTV.setVisibility(View.VISIBLE);
            }
            else
            {
                msgTV.setVisibility(View.GONE);
            }

            // When hidden, the view is set to GONE and the negative text and listener are not
            // used. When shown, a null listener becomes a handler that calls dismiss().
            if(!_hideNeg) {
                negativeBtn.setText(_negativeButtonText);
                negativeBtn.setOnClickListener(_negativeButtonListener == null ? new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                } : _negativeButtonListener);
            } else {
                negativeBtn.setVisibility(View.GONE);
            }

            dialogBuilder.setView(view);
        }
    }

    /**
     * Builds a dialog with a message and up to two image buttons, one left and one right, each
     * with its own click listener.
     */
    public static class MultipleOptionsWithImagesBuilder
    {
        /**
         * Not set in the constructor, so it keeps Java's default of false until setCancelable is
         * called, unlike the other builders.
         */
        private boolean _cancelable;
        private String _message;
        private Context _context;
        private Drawable _leftImage;
        private OnClickListener _leftOnClickListener;
        private Drawable _rightImage;
        private OnClickListener _rightOnClickListener;

        public MultipleOptionsWithImagesBuilder(Context context)
        {
            _context = context;
        }

        /**
         * The drawable is loaded at once, so imageId must be a valid drawable resource.
         */
        public PPHDialog.MultipleOptionsWithImagesBuilder addLeftOptionButton(int imageId, OnClickListener listener)
        {
            _leftImage = _context.getResources().getDrawable(imageId);
            _leftOnClickListener = listener;
            return this;
        }

        public PPHDialog.MultipleOptionsWithImagesBuilder addRightOptionButton(int imageId, OnClickListener listener)
        {
            _rightImage = _context.getResources().getDrawable(imageId);
            _rightOnClickListener = listener;
            return this;
        }

        public PPHDialog.MultipleOptionsWithImagesBuilder setCancelable(boolean cancelable)
        {
            _cancelable = cancelable;
            return this;
        }

        public PPHDialog.MultipleOptionsWithImagesBuilder setMessage(String message)
        {
            _message = message;
            return this;
        }

        public PPHDialog.MultipleOptionsWithImagesBuilder setMessage(int stringId)
        {
            _message = _context.getResources().getString(stringId);
            return this;
        }

        /**
         * Like MultipleOptionDialogBuilder.show, this overwrites the tracked dialog without
         * dismissing the previous one.
         */
        public Dialog show()
        {
            Builder dialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(_context, R.style.DialogStyle));
            LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            dialogBuilder.setCancelable(_cancelable);
            setupMutliOptionsWithImages(dialogBuilder, inflater);
            _dialog = dialogBuilder.show();
            return _dialog;
        }

        /**
         * A null message is set INVISIBLE, which keeps its space, unlike the GONE used elsewhere.
         * A missing image is set to GONE and its listener is not attached. The method is public
         * and returns this.
         */
        public PPHDialog.MultipleOptionsWithImagesBuilder setupMutliOptionsWithImages(Builder dialogBuilder, LayoutInflater inflater)
        {
            View view = inflater.inflate(R.layout.dialog_image_buttons, null);
            TextView messageTV = (TextView) view.findViewById(R.id.dialog_message);
            ImageView leftImageIV = (ImageView) view.findViewById(R.id.left_image_button);
            ImageView rightImageIV = (ImageView) view.findViewById(R.id.right_image_button);

            if(_message != null)
            {
                messageTV.setText(_message);
                messageTV.setVisibility(View.VISIBLE);
            }
            else
            {
                messageTV.setVisibility(View.INVISIBLE);
            }

            if(_leftImage != null)
            {
                leftImageIV.setImageDrawable(_leftImage);
                leftImageIV.setVisibility(View.VISIBLE);
                leftImageIV.setOnClickListener(_leftOnClickListener);
            }
            else
            {
                leftImageIV.setVisibility(View.GONE);
            }

            if(_rightImage != null)
            {
                rightImageIV.setImageDrawable(_rightImage);
                rightImageIV.setVisibility(View.VISIBLE);
                rightImageIV.setOnClickListener(_rightOnClickListener);
            }
            else
            {
                rightImageIV.setVisibility(View.GONE);
            }

            dialogBuilder.setView(view);
            return this;
        }
    }

    /**
     * The progress dialog is created in the constructor, and every setter forwards straight to it,
     * so one builder always shows the same instance.
     */
    public static class ProgressDialogBuilder
    {
        private PPHProgressDialog _progressDialog;
        private Context _context;

        public ProgressDialogBuilder(Context context)
        {
            _context = context;
            _progressDialog = new PPHProgressDialog(new ContextThemeWrapper(_context, R.style.DialogStyle));
            // Touches outside never cancel this dialog.
            _progressDialog.setCanceledOnTouchOutside(false);
        }

        public ProgressDialogBuilder setTitle(String title)
        {
            _progressDialog.setTitle(title);
            return this;
        }

        public ProgressDialogBuilder setMessage(String msg)
        {
            _progressDialog.setMessage(msg);
            return this;
        }

        public ProgressDialogBuilder setMessage(int strId)
        {
            _progressDialog.setMessage(_context.getString(strId));
            return this;
        }

        public ProgressDialogBuilder setOnCancelListener(OnCancelListener listener)
        {
            _progressDialog.setOnCancelListener(listener);
            return this;
        }

        public ProgressDialogBuilder setOnTimeoutListener(PPHProgressDialog.OnTimeoutListener listener)
        {
            _progressDialog.setOnTimeoutListener(listener);
            return this;
        }

        public ProgressDialogBuilder setCancelable(boolean cancelable)
        {
            _progressDialog.setCancelable(cancelable);
            return this;
        }

        public ProgressDialogBuilder setContentView(View view)
        {
            _progressDialog.setView(view);
            return this;
        }

        public ProgressDialogBuilder setIndeterminate(boolean isIndeterminate)
        {
            _progressDialog.setIndeterminate(isIndeterminate);
            return this;
        }

        /**
         * The dialog is shown and stored only when dismissDialogIfOpen succeeds. With a protected
         * dialog current, nothing is shown and null is returned, so callers must check for null.
         */
        public Dialog show()
        {
            Dialog progressDialog = null;
            if (dismissDialogIfOpen())
            {
                _dialog = _progressDialog;
                _dialog.show();
                progressDialog = _dialog;
            }

            return progressDialog;
        }
    }

    /**
     * Holds one option button's text and listener for the option list adapter; both are set only
     * in the constructor.
     */
    public static class ButtonHolder
    {
        private String _text;
        private android.view.View.OnClickListener _listener;

        public ButtonHolder(String text, OnClickListener listener)
        {
            _text = text;
            _listener = listener;
        }

        public String getText()
        {
            return _text;
        }

        public OnClickListener getListener()
        {
            return _listener;
        }
    }

    /**
     * Returns null when no dialog is stored.
     */
    public static Window getWindow() {
        return _dialog != null ? _dialog.getWindow() : null;
    }

    /**
     * Keys of AlertDialogBuilder's button set. setupOneButtonDialog compares the values
     * explicitly, so the declaration order does not matter.
     */
    enum BUTTON_TYPE
    {
        POSITIVE, NEGATIVE, NEUTRAL
    }
}
