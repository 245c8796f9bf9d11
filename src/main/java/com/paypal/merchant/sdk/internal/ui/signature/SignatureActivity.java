/*
 * Hosts the signature screen. A presenter created in initComponents supplies the card type and
 * last four digits for the header, and it receives the user's actions. An inner pad view records
 * finger strokes into one Path. Done stays disabled until the first stroke, and pressing it sends
 * the pad, rendered as a bitmap, to finalizePayment. Clear wipes the pad and disables Done again,
 * while Cancel and the back key go to the presenter. initLayout reads mPresenter, so it depends on
 * initComponents having set it.
 */
package com.paypal.merchant.sdk.internal.ui.signature;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.paypal.merchant.sdk.R;
import com.paypal.merchant.sdk.internal.ui.SDKTransactionActivity;
import com.paypal.merchant.sdk.internal.ui.SDKUIFactory;
import com.paypal.merchant.sdk.internal.util.Logging;

/**
 * The customer signs for the payment on the screen with a finger. "Done" sends the signature as a
 * bitmap with the finalized payment, "Clear" starts over, and "Cancel" (chip payments only) asks
 * to cancel the transaction.
 */
public class SignatureActivity extends SDKTransactionActivity {
    private static final String LOG_TAG = SignatureActivity.class.getSimpleName();

    private SignaturePresenter mPresenter;
    private SignaturePadView mSignaturePad;
    private Button mDoneButton;
    private Button mCancelButton;

    @Override
    public void initComponents() {
        super.initComponents();
        // The presenter gets this activity and the inherited transaction controller, and the
        // factory then links the two.
        mPresenter = new SignaturePresenter(this, mSDKUITransactionController);
        SDKUIFactory.hookupActivityAndPresenter(this, mPresenter);
    }

    @Override
    public void initLayout() {
        super.initLayout();
        setContentView(R.layout.sdk_activity_signature);

        TextView cardInfo = (TextView) findViewById(R.id.sdk_signature_card_info);
        cardInfo.setText(getString(R.string.sdk_actvy_signature_card_info, mPresenter.getCardType(), mPresenter.getLastFourDigits()));

        mSignaturePad = new SignaturePadView(this);
        FrameLayout padContainer = (FrameLayout) findViewById(R.id.sdk_signature_pad);
        padContainer.addView(mSignaturePad, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        mDoneButton = (Button) findViewById(R.id.sdk_signature_done_button);
        // Starts disabled so an empty pad cannot be submitted; the pad enables it on its first
        // stroke.
        mDoneButton.setEnabled(false);
        mDoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logging.d(LOG_TAG, "signature done");
                // Disabled before finalizing, so a second tap while the payment finalizes does not
                // call finalizePayment again.
                mDoneButton.setEnabled(false);
                mPresenter.finalizePayment(mSignaturePad.getBitmap());
            }
        });

        findViewById(R.id.sdk_signature_clear_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSignaturePad.clear();
                // clear() also resets the pad's signed flag, so the next stroke enables Done
                // again.
                mDoneButton.setEnabled(false);
            }
        });

        mCancelButton = (Button) findViewById(R.id.sdk_signature_cancel_button);
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.cancelTransaction();
            }
        });
    }

    /**
     * GONE rather than INVISIBLE, so a hidden Cancel takes no space in the layout.
     */
    public void setVisibilityOfCancelButton(boolean visible) {
        mCancelButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back never finishes the activity by itself; the presenter
        // decides what happens.
        mPresenter.handleBackPressed();
    }

    /**
     * Draws the finger's strokes, and hands them over as a bitmap on a white background.
     */
    private class SignaturePadView extends View {
        private final Path mPath = new Path();
        private final Paint mPaint = new Paint();
        /**
         * Set on the first segment so Done is enabled once, not on every move event.
         */
        private boolean mSigned;

        SignaturePadView(Context context) {
            super(context);
            mPaint.setAntiAlias(true);
            mPaint.setColor(Color.BLACK);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeJoin(Paint.Join.ROUND);
            mPaint.setStrokeCap(Paint.Cap.ROUND);
            mPaint.setStrokeWidth(5);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawPath(mPath, mPaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A touch-down only starts a new subpath without drawing. The following move
                    // or up adds a segment and marks the pad signed, so even a single tap (down,
                    // then up) enables Done.
                    mPath.moveTo(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_UP:
                    mPath.lineTo(event.getX(), event.getY());
                    if (!mSigned) {
                        mSigned = true;
                        mDoneButton.setEnabled(true);
                    }
                    break;
                default:
                    // Other actions, such as cancel, are not consumed and cause no redraw.
                    return false;
            }
            // Requests onDraw, which redraws the whole accumulated path.
            invalidate();
            return true;
        }

        void clear() {
            mPath.reset();
            mSigned = false;
            invalidate();
        }

        Bitmap getBitmap() {
            // Clamped to at least 1x1 because createBitmap rejects a zero width or height, as
            // before the view is laid out.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // White fill first; otherwise the ARGB bitmap would hold black strokes on a
            // transparent background.
            canvas.drawColor(Color.WHITE);
            canvas.drawPath(mPath, mPaint);
            return bitmap;
        }
    }
}
