package com.paypal.here.ui.views;

import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.paypal.android.base.Logging;

@SuppressWarnings("deprecation")
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

	public static interface Listener {
		public void failedToStartCamera();

		public void onSurfaceCreated();

		// Callback to activity to finish any UI dealing with focus
		void onAutoFocus(boolean success);

		public void onFocus(float x, float y);
	}

	private SurfaceHolder mHolder;
	private Camera mCamera;
	private boolean _isManuallyFocused;
	private boolean _isPreviewStopped;
	private Listener _listener;

	public boolean isManuallyFocused() {
		return _isManuallyFocused;
	}

	/**
	 * Must be called before the surface is created, since surfaceCreated and previewCamera use the
	 * camera without a null check.
	 */
	public void setCamera(Camera camera) {
		mCamera = camera;

		// Install a SurfaceHolder.Callback so we get notified when the
		// underlying surface is created and destroyed.
		mHolder = getHolder();
		mHolder.addCallback(this);
		// deprecated setting, but required on Android versions prior to 3.0
		if (android.os.Build.VERSION.SDK_INT < 11) {
			getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		_isPreviewStopped = false;
	}

	public void stopPreview() {
		// Only records the state; the camera itself is not stopped here.
		_isPreviewStopped = true;
	}

	public void surfaceCreated(SurfaceHolder holder) {
		// A listener must be registered before the surface appears, because it is called without a
		// null check.
		_listener.onSurfaceCreated();
		// A preview still running from an earlier surface is stopped so it can be restarted on the
		// new one.
		if (!_isPreviewStopped) {
			mCamera.stopPreview();
		}
		// The Surface has been created, now tell the camera where to draw the
		// preview.
		previewCamera();
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		// empty. Take care of releasing the Camera preview in your activity.
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Focus on press
		if (event.getAction() == MotionEvent.ACTION_UP) {
			final float x = event.getX();
			final float y = event.getY();
			// Manual focus only on API 14+
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				if (_listener != null)
					_listener.onFocus(x, y);
				mCamera.autoFocus(new AutofocusListener());
			}
		}
		// Consuming every event, including ACTION_DOWN, is what makes the later ACTION_UP arrive
		// here.
		return true;

	}

	public void previewCamera() {
		try {
			mCamera.setPreviewDisplay(mHolder);
			mCamera.startPreview();
			_isPreviewStopped = false;
		} catch (Exception e) {
			// A failure is logged and reported to the listener through failedToStartCamera.
			Logging.e(Logging.LOG_PREFIX, "Start preview failed.");
			if (_listener != null)
				_listener.failedToStartCamera();
		}
	}

	class AutofocusListener implements Camera.AutoFocusCallback {

		private AutofocusListener() {
		}

		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			if (_listener != null)
				_listener.onAutoFocus(success);
			// Holds the result of the most recent autofocus, whether it succeeded or failed.
			_isManuallyFocused = success;
		}

	}

	public CameraPreview(Context context) {
		super(context);
	}

	public CameraPreview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CameraPreview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void registerListener(Listener listener) {
		_listener = listener;
	}

	public void unregisterListener() {
		_listener = null;
	}

}
