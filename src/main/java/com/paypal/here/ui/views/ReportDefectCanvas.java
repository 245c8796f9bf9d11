/*
 * Lets the user draw red freehand strokes over an image loaded from a file, and returns the
 * drawing flattened onto white. setBitmap loads the image, onSizeChanged wraps it in an offscreen
 * canvas on the first sizing, and onTouchEvent feeds down, move and up events into one shared
 * path. onDraw shows the path live over the bitmap, and touch-up writes it into the bitmap, so
 * getBitmap sees strokes only once the finger lifts.
 */
package com.paypal.here.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Custom view which allows the user to draw onto it by tracking their drag events.
 *
 */
public class ReportDefectCanvas extends View {

    /**
     * Minimum movement in pixels on either axis before a new curve segment is added, which filters
     * out small jitter.
     */
    private static final float TOUCH_TOLERANCE = 4;

    private Bitmap _bitmap;
    private Canvas _canvas;
    private Path _path;
    private Paint _bitmapPaint;
    private Paint _paint;

    private float mX, mY;

    private boolean created = false;

    public ReportDefectCanvas(Context context, AttributeSet attr) {

        super(context, attr);

        _path = new Path();
        _bitmapPaint = new Paint(Paint.DITHER_FLAG);

        _paint = new Paint();
        _paint.setAntiAlias(true);
        _paint.setDither(true);
        _paint.setColor(Color.RED);
        _paint.setStyle(Paint.Style.STROKE);
        _paint.setStrokeJoin(Paint.Join.ROUND);
        _paint.setStrokeCap(Paint.Cap.ROUND);
        _paint.setStrokeWidth(6);
    }

    public Bitmap getBitmap() {

        // The copy has the same size as the loaded image, and the white fill beneath it makes
        // transparent areas come out white.
        Bitmap newBitmap = Bitmap.createBitmap(_bitmap.getWidth(),
                _bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(_bitmap, 0, 0, _bitmapPaint);
        return newBitmap;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        super.onSizeChanged(w, h, oldw, oldh);

        // Only should be loaded once
        if (!created) {
            // setBitmap must have run before the first sizing, since this canvas draws straight
            // into _bitmap and onDraw reads it.
            _canvas = new Canvas(_bitmap);
            created = true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {

        canvas.drawBitmap(_bitmap, 0, 0, _bitmapPaint);
        canvas.drawPath(_path, _paint);
    }

    private void touch_start(float x, float y) {

        _path.moveTo(x, y);
        mX = x;
        mY = y;
    }

    private void touch_move(float x, float y) {

        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);
        // For example, from (10,10) a move to (12,13) gives dx 2 and dy 3 and adds nothing, while
        // a move to (15,10) gives dx 5 and adds a curve controlled by (10,10) that ends at
        // (12.5,10).
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            // Ending each curve at the midpoint of the last and current points, with the last
            // point as control, joins the segments smoothly.
            _path.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
            mX = x;
            mY = y;
        }
    }

    private void touch_up() {

        // Extends the path to the last accepted point, which the midpoint curves stop short of.
        _path.lineTo(mX, mY);

        // commit the path to our offscreen
        _canvas.drawPath(_path, _paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touch_start(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                touch_move(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                touch_up();
                invalidate();
                break;
        }
        // Returning true claims the gesture, so the move and up events keep arriving here.
        return true;
    }

    public void setBitmap(String path) {

        BitmapFactory.Options myOptions = new BitmapFactory.Options();
        myOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // Passing true to copy yields a mutable bitmap, which the Canvas built in onSizeChanged
        // needs in order to draw onto it.
        _bitmap = BitmapFactory.decodeFile(path, myOptions).copy(
                Bitmap.Config.ARGB_8888, true);
    }
}
