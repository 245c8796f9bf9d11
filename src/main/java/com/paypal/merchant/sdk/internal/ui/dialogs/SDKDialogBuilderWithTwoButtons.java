package com.paypal.merchant.sdk.internal.ui.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.paypal.merchant.sdk.R;

/**
 * Builds the SDK's alert dialog from its own layout: a title, a message, an optional image and up
 * to two buttons. Call {@link #setView(Activity)} first. Parts start hidden and show once they are
 * set, and the setters work on the layout itself, so they still take effect after create().
 */
public class SDKDialogBuilderWithTwoButtons extends AlertDialog.Builder {

    private TextView mTitleView;
    private TextView mMessageView;
    private ImageView mImageView;
    private Button mPositiveButton;
    private Button mNegativeButton;

    public SDKDialogBuilderWithTwoButtons(Context context) {
        super(context);
    }

    /**
     * Inflates the dialog's layout and makes it the dialog's content.
     */
    public void setView(Activity activity) {
        View view = activity.getLayoutInflater().inflate(R.layout.sdk_dialog_two_buttons, null);
        mTitleView = (TextView) view.findViewById(R.id.sdk_dialog_title);
        mMessageView = (TextView) view.findViewById(R.id.sdk_dialog_message);
        mImageView = (ImageView) view.findViewById(R.id.sdk_dialog_image);
        mPositiveButton = (Button) view.findViewById(R.id.sdk_dialog_positive_button);
        mNegativeButton = (Button) view.findViewById(R.id.sdk_dialog_negative_button);
        hideTitle();
        hideMessage();
        hideImage();
        hidePositiveButton();
        hideNegativeButton();
        super.setView(view);
    }

    public void setTitle(String title) {
        mTitleView.setText(title);
        mTitleView.setVisibility(View.VISIBLE);
    }

    public void hideTitle() {
        mTitleView.setVisibility(View.GONE);
    }

    public void setMessage(String message) {
        mMessageView.setText(message);
        mMessageView.setVisibility(View.VISIBLE);
    }

    public void hideMessage() {
        mMessageView.setVisibility(View.GONE);
    }

    public void setmImageView(Drawable image) {
        mImageView.setImageDrawable(image);
        mImageView.setVisibility(View.VISIBLE);
    }

    public void hideImage() {
        mImageView.setVisibility(View.GONE);
    }

    public void setPositiveButtonClickListener(String text, View.OnClickListener listener) {
        mPositiveButton.setText(text);
        mPositiveButton.setOnClickListener(listener);
        mPositiveButton.setVisibility(View.VISIBLE);
    }

    public void hidePositiveButton() {
        mPositiveButton.setVisibility(View.GONE);
    }

    public void setNegativeButtonClickListener(String text, View.OnClickListener listener) {
        mNegativeButton.setText(text);
        mNegativeButton.setOnClickListener(listener);
        mNegativeButton.setVisibility(View.VISIBLE);
    }

    public void hideNegativeButton() {
        mNegativeButton.setVisibility(View.GONE);
    }
}
