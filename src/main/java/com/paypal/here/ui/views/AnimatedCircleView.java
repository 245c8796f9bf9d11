/*
 * Draws a green arc inset inside the view that sweeps clockwise from the top once animateArc
 * resets the sweep to zero; each onDraw paints the current sweep, advances it, and posts a redraw
 * until it reaches the target.
 */
package com.paypal.here.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.paypal.here.R;

public class AnimatedCircleView extends View {

	Context _context;
	float _currentAngle;
	float _targetAngle;
	Handler _handler = new Handler();
	
	public AnimatedCircleView(Context context, AttributeSet attr) {
		super(context, attr);
		_context = context;
		_currentAngle = 360;
		_targetAngle = 360;
	}
	
	public void animateArc() {
	    _currentAngle = 0f;		    
		this.invalidate();
	}
	
    @Override
    protected void onDraw(Canvas canvas) {
    	
    	Paint myPaint = new Paint();
    	myPaint.setStyle(Paint.Style.STROKE);		    	
    	myPaint.setColor(_context.getResources().getColor(R.color.green));
    	
    	// Convert from dps to pixels
    	float scale = _context.getResources().getDisplayMetrics().density;
    	int delta = (int)(3*scale+0.5f);
    	
    	myPaint.setStrokeWidth((int)(6*scale+0.5f));
		RectF oval = new RectF(delta, delta, this.getWidth()-delta, this.getHeight()-delta);
		canvas.drawArc(oval, 270f, _currentAngle, false, myPaint);
    	
		// Each frame adds 16 here and 1 in the posted runnable, so the sweep goes 0, 17, 34 … 357,
		// 374; at 374 the arc is a full circle and the animation stops.
		if(_currentAngle < _targetAngle) {
			_currentAngle += 16;
		    
			_handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					_currentAngle += 1;
					AnimatedCircleView.this.invalidate();
				}
			}, 0);
		}
    }
}
