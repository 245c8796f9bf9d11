package com.bbpos.swiper;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

// define the SwiperController class
public class SwiperController {
	/**
	 * Passed to SwiperStateChangedListener.onDecodeError to say why a decode did not succeed.
	 */
	public enum DecodeResult {
		DECODE_SUCCESS,
		DECODE_SWIPE_FAIL,
		DECODE_TAP_FAIL,
		DECODE_CRC_ERROR,
		DECODE_COMM_ERROR,
		DECODE_CARD_NOT_SUPPORTED,
		DECODE_UNKNOWN_ERROR
	}

	// define Swiper states
	public enum SwiperControllerState {
		/**
		 * getSwiperKsn and startSwiper run only in IDLE or WAITING_FOR_DEVICE. The firmware,
		 * presence, format ID and battery calls need IDLE. stopSwiper rejects IDLE.
		 */
		STATE_IDLE,
		STATE_WAITING_FOR_DEVICE,
		STATE_RECORDING,
		STATE_DECODING,
	}

	private static SwiperController instance;
	/**
	 * Static, so the flag survives deleteSwiper and can be set before createInstance. The
	 * constructor hands it to the new reader.
	 */
	private static boolean _enableLog = false;

	/**
	 * The flag is always stored. The reader is updated only while this object still holds one.
	 */
	public void setDebugLogEnable(boolean enableLog) {
		_enableLog = enableLog;
		if (driver != null) {
			SwiperReader.setDebugLogging(enableLog);
		}
	}
    
	public boolean isDebugLogEnabled() {
		return _enableLog;
	}

	private static void logDebug(String message){
		if (_enableLog) {
			Log.d("com.bbpos.swiper.SwiperAPI", message);
		}
	}
	
	// underlying reader that talks to the swiper
	private SwiperReader driver;

	/**
	 * 
	 * @param context
	 *            context
	 * @param listener
	 *            SwiperStateChangedListener
	 */
	private SwiperController(Context context,
			SwiperStateChangedListener listener) {
		driver = new SwiperReader(context,listener);
		// Pushes the current static flag to the new reader, so a logging choice made before
		// creation takes effect.
		SwiperReader.setDebugLogging(_enableLog);
	}

	/**
	 * 
	 * @param context
	 *            context
	 * @param listener
	 *            SwiperStateChangedListener
	 * @throws IllegalArgumentException
	 * @throws IllegalStateException
	 */
	public static synchronized SwiperController createInstance(Context context,
			SwiperStateChangedListener listener) {
		// Arguments are checked before the singleton test, so a null argument raises
		// IllegalArgumentException even when an instance already exists.
		if (context == null) {
			logDebug("[createInstance] IllegalArgumentException: Context is null");
			throw new IllegalArgumentException("Context is null");
		}

		if (listener == null) {
			logDebug("[createInstance] IllegalArgumentException: SwiperStateChangedListener is null");
			throw new IllegalArgumentException("SwiperStateChangedListener is null");
		}

		// Only one live instance at a time. deleteSwiper must clear it before another can be
		// created.
		if (instance != null) {
			logDebug("[createInstance] IllegalStateException: Creating multiple instances of shared class SwiperController. Call SwiperController.deleteSwiper() before SwiperController.createInstance()");
			throw new IllegalStateException(
					"Creating multiple instances of shared class SwiperController. Call SwiperController.deleteSwiper() before SwiperController.createInstance()");
		}
		logDebug("[createInstance] creating instance...");
		instance = new SwiperController(context, listener);
		return instance;
	}

	/**
	 * @see SwiperController#createInstance(android.content.Context, com.bbpos.swiper.SwiperController.SwiperStateChangedListener)
	 * @return instance
	 * @throws IllegalStateException
	 */
	public static synchronized SwiperController getInstance() {
		logDebug("[getInstance]");
		// Nothing is created here, because the context and listener can only come through
		// createInstance.
		if (instance == null) {
			logDebug("[checkInstanceIsCreated] IllegalStateException: SwiperController.createInstance() needs to be called before SwiperController.getInstance()");
			throw new IllegalStateException("SwiperController.createInstance() needs to be called before SwiperController.getInstance()");
		}
		return instance;
	}
	
	/**
	 * 
	 * Set Swiper State Changed Listener.
	 * 
	 * @param listener
	 * 			the new Swiper State Changed Listener
	 */
	public void setSwiperStateChangedListener(SwiperStateChangedListener listener) {
		if (listener == null) {
			logDebug("[setSwiperStateChangedListener] IllegalArgumentException: SwiperStateChangedListener is null");
			throw new IllegalArgumentException("SwiperStateChangedListener is null");
		}
		
		// After deleteSwiper has run on this object its driver is null, so the call is rejected
		// here.
		if (instance == null || driver == null) {
			logDebug("[setSwiperStateChangedListener] IllegalStateException: SwiperController.createInstance() needs to be called before setSwiperStateChangedListener()");
			throw new IllegalStateException("SwiperController.createInstance() needs to be called before setSwiperStateChangedListener()");
		}
		
		logDebug("[setSwiperStateChangedListener] input=" + listener);
		// Replaces the listener that the shared instance's reader reports to.
		instance.driver.setListener(listener);
	}

	/**
	 * Get KSN change up time in seconds.
	 * 
	 * @return seconds
	 */
	public double getKsnChargeUpTime() {
		// The KSN charge-up time is held as the reader's low threshold.
		double output = driver.getLowThreshold();
		logDebug("[getKsnChargeUpTime] output=" + output);
		return output;
	}

	/**
	 * Set KSN change up time in seconds. Must not be negative.
	 * 
	 * @param interval
	 *            seconds
	 * @throws IllegalArgumentException
	 */
	public void setKsnChargeUpTime(double interval) {
		// Zero is accepted. Only negative values are rejected.
		if (interval < 0.0) {
			logDebug("[setKsnChargeUpTime] IllegalArgumentException: Invalid change up time, input=" + interval);
			throw new IllegalArgumentException("Invalid change up time");
		}

		logDebug("[setKsnChargeUpTime] input=" + interval);
		driver.setLowThreshold(interval);
	}

	/**
	 * Get data section change up time in seconds.
	 * 
	 * @return seconds
	 * 
	 */
	public double getChargeUpTime() {
		// The data section charge-up time is held as the reader's high threshold.
		double output = driver.getHighThreshold();
		logDebug("[getChargeUpTime] output=" + output);
		return output;
	}

	/**
	 * Set data section change up time in seconds. Must not be negative.
	 * 
	 * @param interval
	 *            seconds.
	 * @throws IllegalArgumentException
	 */
	public void setChargeUpTime(double interval) {
		if (interval < 0.0) {
			logDebug("[setChargeUpTime] IllegalArgumentException: Invalid change up time, input=" + interval);
			throw new IllegalArgumentException("Invalid change up time");
		}

		logDebug("[setChargeUpTime] input=" + interval);
		driver.setHighThreshold(interval);
	}

	/**
	 * Get Swiper timeout in seconds.
	 * 
	 * @return double
	 */
	public double getSwipeTimeout() {
		double output = driver.getTimeout();
		logDebug("[getSwipeTimeout] output=" + output);
		return output;
	}

	/**
	 * Set Swiper timeout in seconds. Unlimited (-1), not allowed (0).
	 * 
	 * @param interval
	 *            The interval in seconds, unlimited (-1), not allowed (0).
	 * @throws IllegalArgumentException
	 */
	public void setSwipeTimeout(double interval) {
		// Accepts -1 and every value above it except exactly 0. For example, -0.5 and 0.1 pass,
		// while -2 and 0 throw.
		if (interval < -1.0 || interval == 0.0) {
			logDebug("[setSwipeTimeout] IllegalArgumentException: Invalid change up time, input=" + interval);
			throw new IllegalArgumentException("Invalid timeout value");
		}

		logDebug("[setSwipeTimeout] input=" + interval);
		driver.setTimeout(interval);
	}

	/**
	 * See if FSK required
	 * 
	 * @return true or false
	 */
	public boolean isFskRequired() {
		// The FSK requirement is held as the reader's retry flag.
		boolean output = driver.isRetryEnabled();
		logDebug("[isFskRequired] output=" + output);
		return output;
	}

	/**
	 * Set if force recognise FSK signal.
	 * 
	 * @param isChecked
	 *            isChecked true or false
	 */
	public void setFskRequired(boolean isChecked) {
		logDebug("[setFskRequired] input=" + isChecked);
		driver.setRetryEnabled(isChecked);
	}

	/**
	 * Fire a request to reader and waits the KSN to be sent back from the
	 * Swiper device. The result will be notified through
	 * Swiper State Changed Listener.
	 * 
	 * @throws IllegalStateException
	 */
	public void getSwiperKsn() {
		boolean isVolumeWarningAccepted = false;
		// Volume is raised before the request. Whether the volume warning was accepted is only
		// logged and does not change the flow.
		if (driver.getState() == SwiperControllerState.STATE_IDLE || driver.getState() == SwiperControllerState.STATE_WAITING_FOR_DEVICE) {
			isVolumeWarningAccepted = driver.setMaxVolume();
			logDebug("[getSwiperKsn] isVolumeWarningAccepted? "
					+ (isVolumeWarningAccepted ? "YES" : "NO"));
			logDebug("[getSwiperKsn] starting...");
			// The KSN is delivered later through onGetKsnCompleted, not returned.
			driver.requestKsn();
		} else {
			logDebug("[getSwiperKsn] IllegalStateException: SwiperController is not in IDLE state");
			throw new IllegalStateException("SwiperController is not in IDLE state");
		}
	}

	/**
	 * Start Swiper and waits for card data to be sent from the reader device.
	 * The result will be notified through Swiper State Changed Listener.
	 * 
	 * @throws IllegalStateException
	 * 
	 */
	public void startSwiper() {
		boolean isVolumeWarningAccepted = false;
		if (driver.getState() == SwiperControllerState.STATE_IDLE || driver.getState() == SwiperControllerState.STATE_WAITING_FOR_DEVICE) {
			isVolumeWarningAccepted = driver.setMaxVolume();
			logDebug("[startSwiper] isVolumeWarningAccepted? "
					+ (isVolumeWarningAccepted ? "YES" : "NO"));
			logDebug("[startSwiper] starting...");
			// Card data is delivered through the listener, not returned.
			driver.startSwipe();
		} else {
			logDebug("[startSwiper] IllegalStateException: SwiperController is not in IDLE state");
			throw new IllegalStateException("SwiperController is not in IDLE state");
		}
	}

	/**
	 * Stop the current operation. Use this method if you have decided to stop
	 * waiting for the payload.
	 * 
	 * @throws IllegalStateException
	 */
	public void stopSwiper() {
		// Any state other than IDLE can be stopped, including WAITING_FOR_DEVICE.
		if (driver.getState() == SwiperControllerState.STATE_IDLE) {
			logDebug("[stopSwiper] IllegalStateException: SwiperController is stopped");
			throw new IllegalStateException("SwiperController is stopped");
		} else {
			logDebug("[stopSwiper]");
			driver.stopAll();
		}
	}

	/**
	 * Cleans up the resources used by the instance of SwiperController and
	 * clears the shared instance.
	 *
	 */
	public void deleteSwiper() {
		// The reader is released first, then both references are dropped. After that getInstance
		// throws and createInstance may run again.
		logDebug("[deleteSwiper] releasing resources...");
		driver.release();

		logDebug("[deleteSwiper] stopping audio recorder...");

		logDebug("[deleteSwiper] releasing routing change listener...");

		// With driver null, setSwiperStateChangedListener on this object throws
		// IllegalStateException.
		driver = null;
		instance = null;
		logDebug("[deleteSwiper] completed!");
	}

	/**
	 * Returns the Swiper controller state
	 * 
	 * @return the Swiper controller state
	 */
	public SwiperControllerState getSwiperControllerState() {
		SwiperControllerState output = driver.getState();
		logDebug("[getSwiperControllerState] output="
				+ output.name());
		return output;
	}

	/**
	 * Returns if there is any swiper/headset currently plugged into the phone.
	 * 
	 * @return true if a swiper/headset is plugged
	 */
	public boolean isDevicePresent() {
		boolean output = driver.isHeadsetConnected();
		logDebug("[isDevicePresent] detect if swiper/headset is plugged: "
				+ output);
		return output;
	}

	/**
	 * Returns if the application is detecting any audio devices connected.
	 * 
	 * @return true or false
	 */
	public boolean detectDeviceChange() {
		// Backed by the reader's swipe-enabled flag.
		boolean output = driver.isSwipeEnabled();
		logDebug("[isDevicePresent] enable onDevicePlugged/onDeviceUnplugged: "
				+ output);
		return output;
	}

	/**
	 * Specifies if the application shall detect all the device changes.
	 * 
	 * @param detect
	 *            true or false
	 */
	public void setDetectDeviceChange(boolean detect) {
		logDebug("[setDetectDeviceChange] enable onDevicePlugged/onDeviceUnplugged: "
				+ detect);
		driver.setSwipeEnabled(detect);
	}

	/**
	 * Returns the current Swiper API version.
	 * 
	 * @return the current Swiper API version.
	 */
	public static String getSwiperAPIVersion() {
		// Fixed library version string. No device is queried, and it is static, so it works
		// without an instance.
		String output = "4.3.9";
		return output;
	}

	/**
	 * Fire a request to Swiper and waits the firmware version
	 * to be sent back from the Swiper device.
	 * 
	 * @return the firmware version of Swiper
	 * @throws IllegalStateException
	 */
	public String getSwiperFirmwareVersion() {
		boolean isVolumeWarningAccepted = false;
		// The firmware version is returned directly rather than through the listener. Unlike
		// getSwiperKsn, only IDLE is accepted.
		if (driver.getState() == SwiperControllerState.STATE_IDLE) {
			isVolumeWarningAccepted = driver.setMaxVolume();
			logDebug("[getSwiperFirmwareVersion] isVolumeWarningAccepted? "
					+ (isVolumeWarningAccepted ? "YES" : "NO"));
			logDebug("[getSwiperFirmwareVersion] starting...");
			String output = driver.getFirmwareVersion();
			logDebug("[getSwiperFirmwareVersion] output="
					+ output);
			return output;
		} else {
			logDebug("[getSwiperFirmwareVersion] IllegalStateException: SwiperController is not in IDLE state");
			throw new IllegalStateException("SwiperController is not in IDLE state");
		}
		
	}
	
	/**
	 * Fire a request to Swiper and waits Swiper to return if Swiper is there.
	 * 
	 * @throws IllegalStateException
	 */
	public void isSwiperHere() {
		boolean isVolumeWarningAccepted = false;
		if (driver.getState() == SwiperControllerState.STATE_IDLE) {
			isVolumeWarningAccepted = driver.setMaxVolume();
			logDebug("[isSwiperHere] isVolumeWarningAccepted? "
					+ (isVolumeWarningAccepted ? "YES" : "NO"));
			logDebug("[isSwiperHere] starting...");
			// The answer arrives through onSwiperHere.
			driver.checkSwiperPresent();
		} else {
			logDebug("[isSwiperHere] IllegalStateException: SwiperController is not in IDLE state");
			throw new IllegalStateException("SwiperController is not in IDLE state");
		}
		
	}
	
	/**
	 * Helper method that encode card data into string
	 * 
	 * @param ff31
	 * 			String
	 * @param ff32
	 * 			String
	 * @param formatID
	 * 			String
	 * @return the packed track data
	 */
	public static String packEncTrackData(String ff31, String ff32, String formatID) {
		logDebug("[packEncTrackData]");
		// Static, so it needs no instance and works before createInstance or after deleteSwiper.
		return SwiperReader.encodeCardData(ff31,ff32,formatID);
	}
	
	/**
	 * 
	 * Configure device settings in text format.
	 * 
	 * @param data
	 * 			the settings string
	 * @throws IllegalArgumentException
	 */
	public void setDeviceSettings(String data) {
		try {
			logDebug("[setDeviceSettings] input=" + data);
			driver.configure(data);
		} catch (IllegalArgumentException e) {
			logDebug("[isSwiperHere] IllegalArgumentException: " + e.getMessage());
			// Only the message is carried into the new exception, so the original stack trace is
			// not kept.
			throw new IllegalArgumentException(e.getMessage());
		}
		
	}
	
	/**
	 * 
	 * Set format ID for encrypting card data
	 * 
	 * @param formatID
	 * 			formatID
	 * @return the result from the reader
	 * @throws IllegalStateException
	 */
	public String setFormatID(String formatID) {
		// Unlike the other IDLE-only requests, this call and getSwiperBatteryVoltage neither raise
		// volume nor log.
		if (driver.getState() == SwiperControllerState.STATE_IDLE) {
			return driver.setFormatId(formatID);
		} else {
			throw new IllegalStateException("SwiperController is not in IDLE state");
		}
	}

	/**
	 * 
	 * Get Swiper Battery Voltage
	 * @return double
	 * @throws IllegalStateException
	 */
	public double getSwiperBatteryVoltage() {
		if (driver.getState() == SwiperControllerState.STATE_IDLE) {
			return driver.getBatteryVoltage();
		} else {
			throw new IllegalStateException("SwiperController is not in IDLE state");
		}
	}
	
	/**
	 * Defines the interface for the Swiper state changed listener. Implement
	 * this to receive notifications when Swiper states change.
	 * 
	 */
	public interface SwiperStateChangedListener {
		/**
		 * This operation waits for a device to be attached to the Audio Jack.
		 * The notification is done through this method.
		 */
		public void onWaitingForDevice();

		/**
		 * This notification is fired when the card is detected
		 */
		public void onCardSwipeDetected();

		/**
		 * Fired when SwiperController starts listening on audio from headset
		 */
		public void onWaitingForCardSwipe();

		/**
		 * Fired when Swiper Controller could not decode the data.
		 */
		public void onDecodeError(DecodeResult decodeResult);

		/**
		 * Fired when a swipe swiper/headset is attached to the audio jack
		 */
		public void onDevicePlugged();

		/**
		 * Fired when a swipe swiper/headset is unplugged
		 */
		public void onDeviceUnplugged();

		/**
		 * Fired when an error is found.
		 */
		public void onError(String errorState);

		/**
		 * Fired when no device is connected
		 */
		public void onNoDeviceDetected();

		/**
		 * Fired when timeout has occurred.
		 */
		public void onTimeout();

		/**
		 * Fired when a request is interrupted
		 */
		public void onInterrupted();

		/**
		 * Callback method when decode is completed.
		 * 
		 * @param decodeData
		 *            Map containing the data of the track.
		 */
		public void onDecodeCompleted(HashMap<String, String> decodeData);

		/**
		 * Callback method when KSN is received.
		 * 
		 * @param KSN
		 *            the KSN received
		 */
		public void onGetKsnCompleted(String KSN);

		/**
		 * Callback method when checking if device is there.
		 * 
		 * @param isSwiperHere
		 * 			boolean is swiper here
		 */
		public void onSwiperHere(boolean isSwiperHere);
	}
}
