package com.paypal.merchant.sdk.internal.ui.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.paypal.merchant.sdk.R;

/**
 * Builds the SDK's status dialog from its own layout: a title, a message and a spinning progress
 * bar, with no buttons. Call {@link #setView(Activity)} first; the title and message show once
 * they are set.
 */
public class SDKDialogBuilderWithNoButtonsAndProgressBar extends AlertDialog.Builder {

    private final int mTitleTextSize;
    private final int mMessageTextSize;
    private TextView mTitleView;
    private TextView mMessageView;
    private ProgressBar mProgressBar;

    public SDKDialogBuilderWithNoButtonsAndProgressBar(Context context) {
        this(context, 0, 0);
    }

    /**
     * @param titleTextSize   title size in sp, or 0 for the layout's size
     * @param messageTextSize message size in sp, or 0 for the layout's size
     */
    public SDKDialogBuilderWithNoButtonsAndProgressBar(Context context, int titleTextSize, int messageTextSize) {
        super(context);
        mTitleTextSize = titleTextSize;
        mMessageTextSize = messageTextSize;
    }

    /**
     * Inflates the dialog's layout and makes it the dialog's content.
     */
    public void setView(Activity activity) {
        View view = activity.getLayoutInflater().inflate(R.layout.sdk_dialog_progress, null);
        mTitleView = (TextView) view.findViewById(R.id.sdk_dialog_title);
        mMessageView = (TextView) view.findViewById(R.id.sdk_dialog_message);
        mProgressBar = (ProgressBar) view.findViewById(R.id.sdk_dialog_progress_bar);
        if (mTitleTextSize > 0) {
            mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTitleTextSize);
        }
        if (mMessageTextSize > 0) {
            mMessageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, mMessageTextSize);
        }
        mTitleView.setVisibility(View.GONE);
        mMessageView.setVisibility(View.GONE);
        super.setView(view);
    }

    public void setTitle(String title) {
        mTitleView.setText(title);
        mTitleView.setVisibility(View.VISIBLE);
    }

    public void setMessage(String message) {
        mMessageView.setText(message);
        mMessageView.setVisibility(View.VISIBLE);
    }

    public void setProgressBarVisibility(boolean visible) {
        mProgressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
