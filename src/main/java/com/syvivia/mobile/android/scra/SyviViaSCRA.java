/*
 * Turns card-swipe output from one of two readers into field getters. One reader is an audio
 * reader controller that posts hex TLV strings to callbackHandler; the other is a Bluetooth serial
 * link run by the inner BluetoothService, whose reader thread posts raw bytes to bluetoothHandler.
 * Bluetooth bytes build up in handleIncomingData until a carriage return, then processResponse
 * splits them on '|'; audio strings are parsed into a tag list from which processResponse picks
 * container tags and rebuilds the account number. deviceType selects the branch in processResponse
 * and in nearly every getter, so set it with setDeviceType before openDevice, and for Bluetooth
 * call setDeviceID after it. Getters read what the latest processResponse call left after
 * clearBuffers emptied the old values, and most catch their own exceptions to return an empty
 * string or zero.
 */
package com.syvivia.mobile.android.scra;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.UUID;

public class SyviViaSCRA{
 
	/**
	 * Sent to the configuration service as ReaderType property 3, and compared as a string against
	 * the SDK version a downloaded configuration entry requires.
	 */
	public static final String SDK_VERSION="101.22";
	
	/**
	 * connected and deviceOpened change together: openDevice and closeDevice set them for audio,
	 * and bluetoothHandler sets them from BluetoothService state messages for Bluetooth.
	 * handleIncomingData drops data while connected is false, setDeviceType is refused while
	 * deviceOpened is true, and the configuration methods return early while connected is true.
	 */
	private boolean connected=false;
	private boolean deviceOpened=false;
	/**
	 * Bit set of DEVICE_EVENT_* flags chosen with listenForEvents; the constructor enables
	 * DATA_CHANGE and DATA_ERROR (0x1 | 0x2 = 0x3), so DATA_START messages reach the client only
	 * after the caller adds bit 0x4.
	 */
	private long eventMask;
	/**
	 * Values for deviceType; the field starts as DEVICE_TYPE_AUDIO, and DEVICE_TYPE_NONE matches
	 * no switch branch, so getters return empty values for it.
	 */
	public static final int DEVICE_TYPE_NONE = 0;
	public static final int DEVICE_TYPE_AUDIO = 1;
	public static final int DEVICE_TYPE_BLUETOOTH = 2;

	/**
	 * Sent to the client handler as arg1 of a DEVICE_MESSAGE_STATE_CHANGE message; CANNOT_CONNECT
	 * is posted only by openDevice when the audio reader controller could not be created.
	 */
	public static final int DEVICE_STATE_DISCONNECTED = 0;
	public static final int DEVICE_STATE_CONNECTED = 1;
	public static final int DEVICE_STATE_CONNECTING = 2;
	public static final int DEVICE_STATE_CANNOT_CONNECT = 3;
	
	private BluetoothAdapter bluetoothAdapter = null;
	private BluetoothDevice bluetoothDevice = null;
	private BluetoothService bluetoothService = null;

	/**
	 * STATE_CHANGE, READ, WRITE and DEVICE_NAME also travel between BluetoothService and
	 * bluetoothHandler; DATA_START, DATA_CHANGE and DATA_ERROR are what the client handler
	 * receives about incoming data.
	 */
	public static final int DEVICE_MESSAGE_TOAST = 7;
	public static final int DEVICE_MESSAGE_DEVICE_NAME = 0x00000006;
	public static final int DEVICE_MESSAGE_STATE_CHANGE = 0x00000001;
	public static final int DEVICE_MESSAGE_READ = 0x00000004;
	public static final int DEVICE_MESSAGE_WRITE = 0x00000005;
	public static final int DEVICE_MESSAGE_DATA_START = 0x00000002;
	public static final int DEVICE_MESSAGE_DATA_CHANGE = 0x00000003;
	public static final int DEVICE_MESSAGE_DATA_ERROR = 0x00000004;

	/**
	 * Bits for eventMask, tested with a bitwise AND in handleIncomingData and MessageCallback; a
	 * result above zero means the event is wanted.
	 */
	public static final long DEVICE_EVENT_DATA_CHANGE =     0x1; 
	public static final long DEVICE_EVENT_DATA_ERROR =      0x00000002;
	public static final long DEVICE_EVENT_DATA_START =      0x00000004; 

	/**
	 * Passed by openDevice as the second argument of BluetoothService.connect, which stores it in
	 * connectionType.
	 */
	public static final int DEVICE_INACTIVITY_TIMEOUT=5;
	
	/**
	 * Bundle key under which BluetoothService.connected sends the remote device name to
	 * bluetoothHandler.
	 */
	public static final String DEVICE_NAME = "syvivia_device_name";
	
	private static final UUID serviceUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private int deviceType = DEVICE_TYPE_AUDIO;
	private String deviceName = "";
	/**
	 * Collects Bluetooth chunks until the text ends in a carriage return; a record may arrive
	 * split over several reads.
	 */
	private String receiveBuffer = "";
	/**
	 * Given to the audio reader controller in the constructor; MessageCallback runs on the main
	 * looper and feeds the controller's data into processResponse.
	 */
	private Handler callbackHandler = new Handler(Looper.getMainLooper(), new MessageCallback());

	// Receives state changes, read data and the device name from the Bluetooth service.
	private final Handler bluetoothHandler = new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case SyviViaSCRA.DEVICE_MESSAGE_STATE_CHANGE:
					// BluetoothService states map onto the client's DEVICE_STATE_* values; LISTEN,
					// which the service enters after a failed or lost connection, is reported as
					// DISCONNECTED, and both flags are updated before the client is told.
					switch (msg.arg1)
					{
						case BluetoothService.STATE_NONE:
						case BluetoothService.STATE_LISTEN:
							SyviViaSCRA.this.connected = false;
							SyviViaSCRA.this.deviceOpened = false;
							SyviViaSCRA.this.clientHandler.obtainMessage(DEVICE_MESSAGE_STATE_CHANGE, DEVICE_STATE_DISCONNECTED, -1).sendToTarget();
							break;
						case BluetoothService.STATE_CONNECTING:
							SyviViaSCRA.this.connected = false;
							SyviViaSCRA.this.deviceOpened = false;
							SyviViaSCRA.this.clientHandler.obtainMessage(DEVICE_MESSAGE_STATE_CHANGE, DEVICE_STATE_CONNECTING, -1).sendToTarget();
							break;
						case BluetoothService.STATE_CONNECTED:
							SyviViaSCRA.this.connected = true;
							SyviViaSCRA.this.deviceOpened = true;
							SyviViaSCRA.this.clientHandler.obtainMessage(DEVICE_MESSAGE_STATE_CHANGE, DEVICE_STATE_CONNECTED, -1).sendToTarget();
							break;
					}
					break;
				case SyviViaSCRA.DEVICE_MESSAGE_READ:
				{
					byte[] readBuffer = (byte[]) msg.obj;
					// Only the first arg1 bytes hold data, because each read hands over a fresh
					// 1024-byte buffer; the bytes are decoded with the platform default charset.
					String text = new String(readBuffer, 0, msg.arg1);
					SyviViaSCRA.this.handleIncomingData(text);
				}
				break;
				case SyviViaSCRA.DEVICE_MESSAGE_DEVICE_NAME:
					// Kept for getDeviceName; BluetoothService posts this just before its
					// CONNECTED state change, so the name is stored before the client hears of the
					// connection.
					SyviViaSCRA.this.deviceName = msg.getData().getString(SyviViaSCRA.DEVICE_NAME);
					break;
			}
		}
	};

	/**
	 * The whole latest response: the '|'-delimited line for Bluetooth or the hex TLV string for
	 * audio, whose first four characters getResponseType returns.
	 */
	private String responseData = "";
	String firstField = "";
	/**
	 * fields is the Bluetooth response split on '|' and indexed with the CARDDATA_* constants;
	 * trackFields is its first field split on '?'. Both are null after clearBuffers, and getters
	 * that index them rely on their catch blocks to turn the resulting exception into an empty
	 * value.
	 */
	String[] fields = null;
	String[] trackFields = null;
	/**
	 * Static, so the format code from the latest Bluetooth response is shared by every instance;
	 * clearBuffers empties it through this.
	 */
	static String lastFormatCode = "";
	private String deviceId = "";
	/**
	 * Set by sendCommandToDevice and cleared when a complete record arrives or clearBuffers runs.
	 */
	private boolean commandPending = false;
	private Handler clientHandler;
	/**
	 * Tag list built from the latest audio response; each map holds the keys "tag" and "value" as
	 * read by getTagValueFromParsedTLVData. clearBuffers leaves it in place.
	 */
	List<HashMap<String,String>> parsedTlvData;
	
	/**
	 * Values of container tags C202, C201, C203, C302, C303 and C304 picked from an audio
	 * response, plus the expiry/service string and account number built from them; getters test
	 * these for emptiness before looking up a tag.
	 */
	String cardDataTlv="";
	String statusTlv="";
	String trackTlv="";
	String deviceInfoTlv="";
	String secondaryTlv="";
	String configTlv="";
	String expDateServiceCode="";
	String pan="";
	/**
	 * Value of tag 8109 from the last C101, C106 or C302 response, parsed as a decimal integer
	 * wherever it is tested; 3 or more selects the newer tag layout in most audio getters.
	 * clearBuffers does not reset it, so it carries over to responses that do not set it.
	 */
	private String tlvVersion="";
	/**
	 * The raw comma-separated name=value string last given to setConfigurationParams(String);
	 * getConfigValue searches it.
	 */
	private String configParams="";
	public static final String DEBUG_ID = "SyviVia.SCRA";
	
	/**
	 * A Bluetooth response must split into at least 13 fields before any indexed field is read.
	 */
	public static final int CARDDATA_MIN_FIELDCOUNT = 13;
	/**
	 * Static and mutable: processResponse writes it through this, so the value is shared across
	 * instances. CARDDATA_CRC (0 + 10 = 10) and CARDDATA_FORMATCODE (0 + 10 + 1 = 11) are computed
	 * once at class initialisation from the initial 0 and do not follow later changes.
	 */
	public static int CARDDATA_FORMATINDEX = 0;
	public static final int CARDDATA_CRC = CARDDATA_FORMATINDEX + 10;
	public static final int CARDDATA_FORMATCODE =CARDDATA_FORMATINDEX + CARDDATA_CRC + 1;
	
	public static final int CARDDATA_MASKEDTRACKS = 0;
	public static final int CARDDATA_DEVICE_ENCRYPTION_STATUS = 1;
	public static final int CARDDATA_ENCRYPTED_TRACK1 = 2;
	public static final int CARDDATA_ENCRYPTED_TRACK2 = 3;
	public static final int CARDDATA_ENCRYPTED_TRACK3 = 4;
	public static final int CARDDATA_MAGNEPRINT_STATUS = 5;
	public static final int CARDDATA_ENCRYPTED_MAGNEPRINT = 6;
	public static final int CARDDATA_DEVICE_SERIAL_NUMBER = 7;
	public static final int CARDDATA_ENCRYPTED_SESSIONID = 8;
	/**
	 * Evaluates to 8 + 1 = 9, the index getKSN reads.
	 */
	public static final int CARDDATA_DEVICE_KSN =CARDDATA_ENCRYPTED_SESSIONID + 1; 
	public static final int CARDDATA_ENCRYPTED_SESSIONCOUNTER =CARDDATA_ENCRYPTED_SESSIONID + 1;
	public static final int CARDDATA_HASHOFPAN = CARDDATA_ENCRYPTED_SESSIONID + 1;
	/**
	 * audioReader is null when creation failed in the constructor; openDevice and the
	 * configuration methods check for that. audioConfig is the shared configuration instance that
	 * applyConfigParam writes to.
	 */
	AudioReaderController audioReader;	
	AudioReaderConfiguration audioConfig;
	ConfigurationWS configurationService;

	/**
	 * The client handler receives state changes, data and errors. Creating the audio reader
	 * controller may throw; the exception is swallowed and audioReader stays null, which
	 * openDevice later reports as DEVICE_STATE_CANNOT_CONNECT.
	 */
	public SyviViaSCRA(Handler handler)
	{
		this.clientHandler=handler;
		this.CARDDATA_FORMATINDEX = 0;
		this.connected = false;
		this.deviceOpened = false;
		this.cardDataTlv = "";
		this.statusTlv = "";
		this.trackTlv = "";
		this.deviceInfoTlv = "";
		this.secondaryTlv = "";
		this.configTlv = "";
		this.expDateServiceCode = "";
		this.pan = "";
		this.tlvVersion = "";
		this.configParams="";
		this.eventMask = (DEVICE_EVENT_DATA_CHANGE | DEVICE_EVENT_DATA_ERROR);

		try
		{
			audioReader = AudioReaderController.create(callbackHandler);
		}
		catch(Exception e)
		{
		}
		
		audioConfig = AudioReaderConfiguration.getInstance();
		configurationService=new ConfigurationWS();
	}
	
	/**
	 * Parses one complete response into the fields the getters read. For Bluetooth the line is
	 * split on '|'; with at least 13 fields the last gives the format code and the first the
	 * masked tracks, and the account number is then taken from the masked tracks. For audio the
	 * hex string is parsed into parsedTlvData; card responses (C101, C106, C302) yield card
	 * containers and the account number, others only device, secondary and configuration
	 * containers. A non-numeric tlvVersion throws out of here, and both callers catch it.
	 */
	private void processResponse(String data) 
	{
		int ix=0;
		switch (this.deviceType) 
		{
			case DEVICE_TYPE_BLUETOOTH:
			{
				// A null or empty line leaves the previous values untouched, because clearBuffers
				// has not run yet on this path.
				if ((data == null) || (data.length() <= 0)) 
				{
					break;
				} 
				else
				{
					clearBuffers();
					this.responseData = data;
					// The backslashes are needed because split takes a regular expression, where a
					// bare '|' would match the empty string at every position.
					fields = this.responseData.split("\\|");
					if ( fields.length >=CARDDATA_MIN_FIELDCOUNT)
					{
						// The record still ends with the carriage return that handleIncomingData
						// waited for, so it is stripped from the last field; a last field "0009\r"
						// gives format code "0009" and format index 2.
						lastFormatCode = fields[(fields.length - 1)].replace("\r", "");
						firstField = fields[0];
						if (firstField.length() > 0) 
						{
							// Splitting on '?' separates the concatenated masked tracks:
							// "%B4111...?;4111...=2512...?" gives "%B4111..." and
							// ";4111...=2512...". The '?' end markers are dropped, so the
							// masked-track getters return tracks without them.
							trackFields = firstField.split("\\?");
						}
						if (lastFormatCode.equalsIgnoreCase("0001"))
						{
							this.CARDDATA_FORMATINDEX=1;
						}
						else if (lastFormatCode.equalsIgnoreCase("0008"))
						{
							this.CARDDATA_FORMATINDEX=1;
						}
						else if (lastFormatCode.equalsIgnoreCase("0009"))
						{
							this.CARDDATA_FORMATINDEX=2;
						}
						else
						{
							this.CARDDATA_FORMATINDEX=0;
						}
					}
					// Runs even with fewer than 13 fields; trackFields is then null, the
					// masked-track getters fail inside their catch blocks and pan ends up empty.
					this.pan=getAccountNumber();
				}
			}
			break;
			case  DEVICE_TYPE_AUDIO:
			{
				clearBuffers();
				this.responseData = data;
				// The hex response is first converted to bytes for the parser; the false argument
				// is passed through unchanged.
				this.parsedTlvData = SyviViaTLVParser.parseTLVData(SyviViaTLVParser.getByteArrayFromHexString(this.responseData), false);
				// The first four hex characters identify the response, and card responses are the
				// three codes tested next.
				String respType=getResponseType();
				if ( (respType.equalsIgnoreCase("C101"))||(respType.equalsIgnoreCase("C106")) || (respType.equalsIgnoreCase("C302")) )
				{
					// getTagValue does not consult its tlv argument; each lookup searches the
					// whole parsed response and returns the first entry with a matching tag.
					this.tlvVersion = getTagValue("8109", this.responseData);
					this.statusTlv = getTagValue("C201", this.responseData);
					this.cardDataTlv = getTagValue("C202", this.responseData);
					this.trackTlv = getTagValue("C203", this.responseData);
					this.deviceInfoTlv = getTagValue("C302", this.responseData);
					String cardIIN;
					String cardLast4;
					int panLength;

					if (cardDataTlv.length()>0)
					{	
						// Version 3 or later carries masked tracks, so the number comes from track
						// 2 (or track 1) through getAccountNumber; getTrack2Masked reads
						// cardDataTlv, which was assigned just above.
						if (  (tlvVersion.length()> 0) && (Integer.parseInt(tlvVersion)>=3) ) 
							this.pan = getAccountNumber();
						else
						{
						  // Older layouts carry the first digits, last four and length separately,
						  // and the number is rebuilt with zeros in the hidden middle. For IIN
						  // "412345", last four "6789" and length 16 the result is "412345" +
						  // "000000" + "6789"; when the length is not larger than both parts
						  // together, no zeros are added.
						  cardIIN=getCardIIN();
						  cardLast4=getCardLast4();
						  panLength=getCardPANLength();
						  if (( cardIIN.length()>0)&&( cardLast4.length()>0)&&( panLength>0))
						  {
							// Stored here because the masked-track getters synthesise older tracks
							// from it; e.g. "2512" + "101" gives "2512101".
							this.expDateServiceCode =getCardExpDate() + getCardServiceCode();
							this.pan=cardIIN;
							for (ix=0;ix<panLength-cardIIN.length()-cardLast4.length();ix++)
							{
								this.pan+="0";
							}
							this.pan+=cardLast4;
							// The middle is adjusted to pass the Luhn check unless configParams
							// sets PAN_MOD10_CHECKDIGIT to FALSE; an absent setting gives "" and
							// keeps the adjustment on. At least one zero must exist to be
							// overwritten.
							if ((panLength > cardLast4.length()+cardIIN.length()) && (!getConfigValue("PAN_MOD10_CHECKDIGIT").equalsIgnoreCase("FALSE")) )
							{
								// Picks a middle zero: for the 16-digit example 6 + (16 - 10) / 2
								// = 9, so index 9 is the digit computeLuhnCheckDigit may replace.
								ix=cardIIN.length() + (( panLength -(cardIIN.length()+cardLast4.length()) )/2 );
								this.pan = computeLuhnCheckDigit(this.pan.getBytes(), panLength, (byte)ix );
							}
						  }
						}
					}
				}
				else
				{
					// Non-card responses only refresh device information, secondary data and
					// configuration; card fields stay empty from clearBuffers.
					this.deviceInfoTlv = getTagValue("C302", this.responseData);
					this.secondaryTlv = getTagValue("C303", this.responseData);
					this.configTlv = getTagValue("C304", this.responseData);
				}
			}
			break;
		}
	}

	/**
	 * Linear search with a case-insensitive tag comparison, returning the first match's value or
	 * "" when none matches. It throws when the list has not been built or an entry lacks a tag;
	 * getTagValue catches that.
	 */
	public String getTagValueFromParsedTLVData(String tag)
	{
		HashMap<String,String> entry;
		ListIterator<HashMap<String, String>> iterator = this.parsedTlvData.listIterator();
		while (iterator.hasNext())
		{
			entry = iterator.next();

			if (((entry.get("tag")).equalsIgnoreCase(tag)))
			{
				return (entry.get("value"));
			}
		}
		return "";
	}

	/**
	 * Only audio responses have tags, so any other device type gives ""; the lookup covers the
	 * whole parsed response whatever container string is passed.
	 */
	public String getTagValue(String tag, String tlv)
	{
		String result;
		result = "";
		switch (deviceType)
		{
			case DEVICE_TYPE_AUDIO:
			{
				try
				{
					result = getTagValueFromParsedTLVData(tag);
				}
				catch (Exception e)
				{
					result="";
			     }
		     }
		     break;
		}

		return result;
	}
	
	/**
	 * Converts each pair of hex digits to one byte, so "4142" gives {0x41, 0x42}, which callers
	 * decode as US-ASCII into "AB". An odd length makes the last pair read past the end and throw;
	 * every caller sits inside a try that turns this into an empty result.
	 */
	private static byte[] hexStringToBytes(String s) 
	{
	    int len = s.length();
	    byte[] data = new byte[len / 2];
	    for (int i = 0; i < len; i += 2) 
	    {
	        data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
	                             + Character.digit(s.charAt(i+1), 16));
	    }
	    return data;
	}

	/**
	 * Audio with tag version 3 or more and track data: tag 8102 decoded from hex to ASCII.
	 * Otherwise tag 8101 is returned undecoded, taken under the track data for a C101 response and
	 * under device information for others. Bluetooth returns field 7. Any exception, including a
	 * null fields array, gives "".
	 */
	public String getDeviceSerial()
	{
		String result ="";
		try
		{
			if (DEVICE_TYPE_AUDIO == deviceType)
			{
				if (this.tlvVersion!=null)
				{
					if (( this.tlvVersion.length() > 0) && (Integer.parseInt(this.tlvVersion) >= 3))
					{
						if ((this.trackTlv != null) && (this.trackTlv.length()>0))
						{
							result = getTagValue("8102", this.trackTlv);
							if ( result.length()>0)
							{
								result=new String( hexStringToBytes(result), "US-ASCII" );
								return result;
							}
						}
					}
				}
				if (getResponseType().equalsIgnoreCase("C101") )
				{
					if ((this.trackTlv != null) && (this.trackTlv.length() > 0))
						result = getTagValue("8101", this.trackTlv);
				}
				else
				{
					if ((this.deviceInfoTlv != null) && (this.deviceInfoTlv.length() > 0))
						result =getTagValue("8101", this.deviceInfoTlv);
				}
			}
			else if (DEVICE_TYPE_BLUETOOTH == deviceType)
			{
				if (this.fields.length >= CARDDATA_MIN_FIELDCOUNT)
				{
					result = this.fields[CARDDATA_DEVICE_SERIAL_NUMBER];
				}
			}
		}
		catch (Exception e)
		{
			result ="";
		}
		return result;
	}

	/**
	 * Same version-3 path as getDeviceSerial, but the fallback decodes tag 8102 from device
	 * information into ASCII, and Bluetooth always gives "".
	 */
	public String getSyviViaDeviceSerial() 
	{
		String result ="";
		try
		{
			if (DEVICE_TYPE_AUDIO == deviceType)
			{
				if (this.tlvVersion!=null)
				{
					if (( this.tlvVersion.length() > 0) && (Integer.parseInt(this.tlvVersion) >= 3))
					{
						if ((this.trackTlv != null) && (this.trackTlv.length()>0))
						{
							result = getTagValue("8102", this.trackTlv);
							if ( result.length()>0)
							{
								result=new String( hexStringToBytes(result), "US-ASCII" );
								return result;
							}
						}
					}
				}
		   		if (this.deviceInfoTlv.length() > 0) 
	        	{
					result = getTagValue("8102", this.deviceInfoTlv);
					if ( result.length()>0)
					{
						result=new String( hexStringToBytes(result), "US-ASCII" );
					}
		   		}
			}
		}
		catch (Exception e)
		{
			result ="";
		}
		return result;
	}

	/**
	 * Empty after clearBuffers until processResponse stores the next response.
	 */
	public String getResponseData()
	{
		switch (this.deviceType) 
		{
			default:
				return this.responseData;
		}
	}

	public String getSDKVersion()
	{
		return SDK_VERSION;
	}

	/**
	 * Audio only: the first four characters of responseData, e.g. "C101" for a response starting
	 * "C101..."; shorter data or another device type gives "".
	 */
	public String getResponseType() 
	{
		String retValue="";
		try
		{
			switch (deviceType)
			{
				case DEVICE_TYPE_AUDIO:
					if (this.responseData.length()>= 4)
					{
						retValue = responseData.substring(0, 4);
						return retValue;
					}
					break;
			}
		}
		catch(Exception e)
		{
			retValue="";
		}
		return retValue;
	}

	/**
	 * Resets everything one response fills; processResponse calls it before storing a new one.
	 * tlvVersion, parsedTlvData, deviceName and configParams are not touched, so they survive
	 * across responses.
	 */
	public void clearBuffers( )
	{
		this.firstField = "";
		this.receiveBuffer="";
		this.lastFormatCode="";
		this.responseData="";
		this.fields = null;
		this.trackFields = null;
		this.commandPending = false;
		this.cardDataTlv="";
		this.statusTlv="";
		this.trackTlv="";
		this.deviceInfoTlv="";
		this.secondaryTlv="";
		this.configTlv="";
		this.expDateServiceCode = "";
		this.pan="";
	}

	/**
	 * Version 3 or later takes the name between the carets of masked track 1; older audio
	 * responses carry it as hex tag 8241, decoded to ASCII. Bluetooth always uses masked track 1.
	 */
	public String getCardName() 
	{
		String result = "";
		try 
		{
			switch (this.deviceType) 
			{
				case DEVICE_TYPE_AUDIO: 
				{
					if (this.cardDataTlv.length() > 0) 
					{
                        if ( ( this.tlvVersion.length() > 0) && (Integer.parseInt(this.tlvVersion) >= 3) )
							result = this.getTrack1HolderName();
        		        else
        		        {
							result =getTagValue("8241", this.cardDataTlv);
							if ( result.length()>0)
							{
								result=new String( hexStringToBytes(result), "US-ASCII" );
							}
        		        }
					}
				}
				break;
				case DEVICE_TYPE_BLUETOOTH:
				{
					result = this.getTrack1HolderName();
				}
				break;
			}
		}
		catch (Exception e) 
		{
			result = "";
		}
		return result;
	}

	/**
	 * Version 3 and Bluetooth use the first six characters of the account number built in
	 * processResponse, so the result is "" until a number of at least six digits exists; older
	 * audio responses read hex tag 8242 instead, which is the path processResponse itself relies
	 * on.
	 */
	public String getCardIIN()
	{
		String result = "";
		try 
		{
			switch (this.deviceType)
			{
				case DEVICE_TYPE_AUDIO: 
				{
					if (this.cardDataTlv.length() > 0) 
					{
                        if ( ( this.tlvVersion.length() > 0) && (Integer.parseInt(this.tlvVersion) >= 3) )
                        {
                        	if (this.pan.length() >= 6)
  							  result = this.pan.substring(0, 6);
                        }
        		        else
        		        {
							result =getTagValue("8242", this.cardDataTlv);
							if ( result.length()>0)
							{
								result=new String( hexStringToBytes(result), "US-ASCII" );
							}
        		        }
					}
				}
				break;
				case DEVICE_TYPE_BLUETOOTH:
				{
					if (this.pan.length() >= 6)
						  result = this.pan.substring(0, 6);
				}
				break;
			}
		}
		catch (Exception e) 
		{
			result = "";
		}
		return result;
	}

	/**
	 * Version 3 and Bluetooth take the first four characters of the expiry/service string, so
	 * "2512101" gives "2512", and strings of six characters or fewer give ""; older audio
	 * responses read hex tag 8244.
	 */
	public String getCardExpDate() 
	{
		String result = "";
		try 
		{
			switch (deviceType) 
			{
				case DEVICE_TYPE_AUDIO: 
				{
					if (this.cardDataTlv.length() > 0) 
					{
                        if ( ( this.tlvVersion.length() > 0) && (Integer.parseInt(this.tlvVersion) >= 3) )
                        {
							String tempStr =getExpDateServiceCode();
							if (tempStr.length() > 6) 
								result = tempStr.substring(0, 4);
                        }
        		        else
        		        {
							result =getTagValue("8244", this.cardDataTlv);
							if ( result.length()>0)
							{
								result=new String( hexStringToBytes(result), "US-ASCII" );
							}
        		        }
					}
				}
				break;
				case DEVICE_TYPE_BLUETOOTH:
				{
					String tempStr =getExpDateServiceCode();
					if (tempStr.length() > 6) 
						result = tempStr.substring(0, 4);
				}
				break;
			}
		}
		catch (Exception e)
		{
			result = "";
		}
		return result;
	}

	/**
	 * Last four characters of the account number, only when it is longer than four characters;
	 * older audio responses read hex tag 8243.
	 */
	public String getCardLast4()
	{
		String result = "";
		try 
		{
			switch (deviceType) 
			{
				case DEVICE_TYPE_AUDIO: 
				{
					if (this.cardDataTlv.length() > 0) 
					{
                        if ( ( this.tlvVersion.length() > 0) && (Integer.parseInt(this.tlvVersion) >= 3) )
                        {
                        	if ( this.pan.length()>4)
							  result = this.pan.substring(this.pan.length() - 4);
                        }
        		        else
        		        {
							result =getTagValue("8243", this.cardDataTlv);
							if ( result.length()>0)
							{
								result=new String( hexStringToBytes(result), "US-ASCII" );
							}
        		        }
					}
				}
				break;
				case DEVICE_TYPE_BLUETOOTH:
				{
					if (this.pan.length()>4)
						result = pan.substring(this.pan.length() - 4);
				}
				break;
			}
		}
		catch (Exception e)
		{
			result = "";
		}
		return result;
	}

	/**
	 * Everything after the first four characters of the expiry/service string, so "2512101" gives
	 * "101"; older audio responses read hex tag 8245.
	 */
	public String getCardServiceCode() 
	{
		String result = "";
		try 
		{
			switch (deviceType) 
			{
				case DEVICE_TYPE_AUDIO: 
					if (this.cardDataTlv.length() > 0) 
					{
                        if ( ( this.tlvVersion.length() > 0) && (Integer.parseInt(this.tlvVersion) >= 3) )
                        {
							String tempStr = getExpDateServiceCode();
							if (tempStr.length() > 6) 
								result = tempStr.substring(4);
        		        }
        		        else
        		        {
							result =getTagValue("8245", this.cardDataTlv);
							if ( result.length()>0)
							{
								result=new String( hexStringToBytes(result), "US-ASCII" );
							}
        		        }
					}
					break;
				case DEVICE_TYPE_BLUETOOTH:
				{
					String tempStr = getExpDateServiceCode();
					if (tempStr.length() > 6) 
						result = tempStr.substring(4);
				}
				break;
			}
		}
		catch (Exception e) 
		{
			result = "";
		}
		return result;
	}
	
	/**
	 * With version 3 or later and track data present, the length of the account number already
	 * built; otherwise audio tag 8246 parsed as hexadecimal, so "10" gives 16. A version-3
	 * response without track data falls through to the tag, and parse failures return 0.
	 */
	public int getCardPANLength() 
	{
		String retValue="";
		int retLen = 0;
		try 
		{
			switch (this.deviceType) 
			{ 
				case DEVICE_TYPE_AUDIO:
			
					if ( (this.trackTlv.length() > 0) && (  ( this.tlvVersion.length() > 0) && (Integer.parseInt(this.tlvVersion) >= 3) ))
						retLen = this.pan.length();
				    else
				    {
						if (this.cardDataTlv.length() > 0) 
						{
							retValue = getTagValue("8246", this.cardDataTlv);
							if (retValue.length() > 0)
								retLen = Integer.parseInt(retValue, 16);
						}
				    }
					break;
				case DEVICE_TYPE_BLUETOOTH:
				{
					retLen = this.pan.length();
				}
				break;
			}	
		}
		catch (Exception e)
		{
			retLen = 0;
		}
		return retLen;
	}

	/**
	 * Audio only, and only for tag version 3 or later: the raw value of tag 8308.
	 */
	public String getHashCode() 
	{
		String result = "";
		try 
		{
			switch (this.deviceType)
			{
				case DEVICE_TYPE_AUDIO:
					if (this.trackTlv.length() > 0) 
					{
                        if ( ( this.tlvVersion.length() > 0) && (Integer.parseInt(this.tlvVersion) >= 3) )
							result = getTagValue("8308", this.trackTlv);
					}
					break;
			}
		}
		catch (Exception e)
		{
			result = "";
		}
		return result;
	}

	/**
	 * Audio only: raw tag 8261, looked up only when the status container was present.
	 */
	public String getCardStatus() 
	{
		String result = "";
		try 
		{
			switch (this.deviceType)
			{
				case DEVICE_TYPE_AUDIO:
					if (this.statusTlv.length() > 0) 
						result = getTagValue("8261", this.statusTlv);
					break;
			}
		}
		catch (Exception e)
		{
			result = "";
		}
		return result;
	}

	/**
	 * Audio reads raw tag 8262. Bluetooth builds two characters per track from the encrypted
	 * fields: "01" for the error marker ("%E?", ";E?", or "+E?"/";E?" on track 3), "02" for an
	 * empty field and "00" otherwise. An error on track 1, data on track 2 and nothing on track 3
	 * give "010002".
	 */
	public String getTrackDecodeStatus() 
	{
		String result = "";
		try 
		{
			switch (this.deviceType) 
			{
				case DEVICE_TYPE_AUDIO: 
					if (this.statusTlv.length() > 0) 
						result = getTagValue("8262", this.statusTlv);
					break;
				case DEVICE_TYPE_BLUETOOTH:
				{
					String track1Data = getTrack1();
					String track2Data = getTrack2();
					String track3Data = getTrack3();
					String ts1 = "00";
					String ts2 = "00";
					String ts3 = "00";
		            if (track1Data.equalsIgnoreCase("%E?"))
		                ts1 = "01";
		            else if (track1Data.equalsIgnoreCase(""))
		                ts1 = "02";
		            
		            if (track2Data.equalsIgnoreCase(";E?"))
		                ts2 = "01";
		            else if (track2Data.equalsIgnoreCase(""))
		                ts2 = "02";

		            if (track3Data.equalsIgnoreCase("+E?") || track3Data.equalsIgnoreCase(";E?"))
		                ts3 = "01";
		            else if (track3Data.equalsIgnoreCase(""))
		                ts3 = "02";
		            result = ts1+ts2+ts3;
				}
				break;
			}
		}
		catch (Exception e) 
		{
			result ="";
		}
		return result;
	}

	/**
	 * The capability getters each read one raw tag (8120 to 8125) from an audio device-information
	 * response; for Bluetooth they return fixed strings, "01", "07", "0001", "01", "01" and "00"
	 * in declaration order.
	 */
	public String getCapMSR()
	{

		String result = "";
		try 
		{
			switch ( this.deviceType ) 
			{
				case DEVICE_TYPE_AUDIO: 
					if (this.deviceInfoTlv.length() > 0)
						result = getTagValue("8120", this.deviceInfoTlv);
					break;
				case DEVICE_TYPE_BLUETOOTH:
					result = "01";
					break;
			}
		} 
		catch (Exception e) 
		{
			result ="";
		}
		return result;
	}

	public String getCapTracks()
	{
		String result ="";
		try 
		{
			switch (this.deviceType)
			{
				case DEVICE_TYPE_AUDIO:
					if (this.deviceInfoTlv.length() > 0)
						result = getTagValue("8121", this.deviceInfoTlv);
					break;
				case DEVICE_TYPE_BLUETOOTH:
	    			result = "07";
					break;
			}
		} 
		catch (Exception e) 
		{
			result ="";
		}
		return result;

	}
	public String getCapMagStripeEncryption() 
	{
		String result = "";
		try 
		{
			switch (deviceType) 
			{
				case DEVICE_TYPE_AUDIO:
					if (this.deviceInfoTlv.length() > 0) 
						result = getTagValue("8122", this.deviceInfoTlv);
					break;
				case DEVICE_TYPE_BLUETOOTH:
					result = "0001";
					break;
			}
		} 
		catch (Exception e) 
		{
			result ="";
		}
		return result;
	}

	public String getCapMagnePrint()
	{

		String result = "";
		try 
		{
			switch (this.deviceType) 
			{
				case DEVICE_TYPE_AUDIO:
					if (this.deviceInfoTlv.length() > 0)
						result = getTagValue("8123", this.deviceInfoTlv);
					break;
				case DEVICE_TYPE_BLUETOOTH:
					result = "01";
					break;
			}
		}
		catch (Exception e) 
		{
			result ="";
		}
		return result;
	}

	public String getCapMagnePrintEncryption() 
	{
		String result ="";
		try 
		{
			switch (this.deviceType) 
			{
				case DEVICE_TYPE_AUDIO:
					if (this.deviceInfoTlv.length() > 0) 
						result = getTagValue("8124", this.deviceInfoTlv);
					break;
				case DEVICE_TYPE_BLUETOOTH:
					result = "01";
					break;
			}
		} 
		catch (Exception e) 
		{
			result ="";
		}
		return result;
	}

	public String getCapMagneSafe20Encryption()
	{
		String result = "";
		try 
		{
			switch (this.deviceType) 
			{
				case DEVICE_TYPE_AUDIO:
					if (this.deviceInfoTlv.length() > 0) 
						result = getTagValue("8125", this.deviceInfoTlv);
					break;
				case DEVICE_TYPE_BLUETOOTH:
					result = "00";
					break;
			}
		} 
		catch (Exception e) 
		{
			result = "";
		}
		return result;
	}

	/**
	 * Audio only: tag 8140 parsed as hexadecimal, so "64" gives 100; a missing tag, a parse error
	 * or Bluetooth gives 0.
	 */
	public long getBatteryLevel()
	{
		long retValue=0;
		try 
		{
			switch (this.deviceType)
			{
				case DEVICE_TYPE_AUDIO:
					if (this.deviceInfoTlv.length() > 0)
					{
						String tempStr = getTagValue("8140", this.deviceInfoTlv);
						if ( (tempStr != null) && (tempStr.length()>0) )
							retValue=Long.parseLong(tempStr,16);
					}
					break;
			}
		} 
		catch (Exception e)
		{
			retValue = 0;
		}
		return retValue;
	}
	
	/**
	 * Same as getBatteryLevel, reading tag 8141.
	 */
	public long getSwipeCount() 
	{
		long retValue=0;
		try 
		{
			switch (this.deviceType) 
			{
				case DEVICE_TYPE_AUDIO:
					if (this.deviceInfoTlv.length() > 0) 
					{
						String tempStr = getTagValue("8141", this.deviceInfoTlv);
						if ( (tempStr != null) && (tempStr.length()>0) )
							retValue=Long.parseLong(tempStr,16);
					}
					break;
			}
		} 
		catch (Exception e)
		{
			retValue = 0;
		}
		return retValue;
	}

	/**
	 * Looks up any caller-supplied tag, but only after a response that carried configuration
	 * container C304.
	 */
	public String getDeviceConfig(String tag)
	{
		String result = "";
		try 
		{
			switch (this.deviceType)
			{
				case DEVICE_TYPE_AUDIO:
					if (this.configTlv.length() > 0) 
						result = getTagValue(tag, this.configTlv);
					break;
			}
		} 
		catch (Exception e) 
		{
			result = "";
		}
		return result;
	}

	/**
	 * Returns "" unless the latest response carried device-information container C302; unlike the
	 * tlvVersion field, it is not filled from card responses lacking that container.
	 */
	public String getTLVVersion()
	{
		String result = "";
		try 
		{
			switch (this.deviceType) {
			case DEVICE_TYPE_AUDIO:
				if (this.deviceInfoTlv.length() > 0) {
					result = getTagValue("8109", this.deviceInfoTlv);
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			result = "";
		}
		return result;
	}

	/**
	 * Hex tag 8103 decoded to ASCII, read only when device information is present.
	 */
	public String getFirmware() 
	{
		String result = "";
		try 
		{
			switch (this.deviceType) 
			{
				case DEVICE_TYPE_AUDIO:
					if (this.deviceInfoTlv.length() > 0) 
					{
						result = getTagValue("8103", this.deviceInfoTlv);
						if ( result.length()>0)
						{
							result=new String( hexStringToBytes(result), "US-ASCII" );
						}
					}
					break;
			}
		} 
		catch (Exception e) 
		{
			result = "";
		}
		return result;
	}

	/**
	 * Audio decodes hex tag 8104 to ASCII; Bluetooth returns the name captured when the connection
	 * was made.
	 */
	public String getDeviceName() 
	{
		String result = "";
		try 
		{
			switch (this.deviceType) 
			{
				case DEVICE_TYPE_AUDIO:
					if (this.deviceInfoTlv.length() > 0) 
					{
						result = getTagValue("8104", this.deviceInfoTlv);
						if ( result.length()>0)
						{
							result=new String( hexStringToBytes(result), "US-ASCII" );
						}
					}
				break;
				case DEVICE_TYPE_BLUETOOTH:
					result = this.deviceName;
				break;
			}
		} 
		catch (Exception e)
		{
			result = "";
		}
		return result;
	}

	/**
	 * Audio: raw tag 8001 from a response with a status container; Bluetooth: field 1.
	 */
	public String getEncryptionStatus()
	{
		String result = "";
		try 
		{
			switch (this.deviceType)
			{
				case DEVICE_TYPE_AUDIO:
					if (this.statusTlv.length() > 0)
						result = getTagValue("8001", this.statusTlv);
					break;
				case DEVICE_TYPE_BLUETOOTH:
				{
					if (fields.length >= CARDDATA_MIN_FIELDCOUNT)
						result = this.fields[CARDDATA_DEVICE_ENCRYPTION_STATUS];
				}
				break;
			}
		}
		catch (Exception e) 
		{
			result = "";
		}
		return result;
	}

	/**
	 * Version 3 or later reads tag 830A only; older audio responses try 830A and fall back to
	 * 8211. Bluetooth takes field 2 when there are at least 13 fields, and a null fields array is
	 * caught and gives "".
	 */
	public String getTrack1()
	{
		String str="";
		String retValue="";
		switch (deviceType)
		{
			case DEVICE_TYPE_AUDIO:
			{
				try
				{
					if (this.trackTlv.length() > 0) 
					{
						if ((this.tlvVersion.length() > 0) && (Integer.parseInt(this.tlvVersion) >= 3))
						{
							str = "830A";
							retValue=this.getTagValue(str, this.trackTlv);
						}
						else
						{
							str = "830A";
							retValue=this.getTagValue(str, this.trackTlv);
							if (retValue.length()==0)
							{
								str = "8211";
								retValue=this.getTagValue(str, this.trackTlv);
							}
						}
					}
				}
				catch (Exception e)
				{
					retValue="";
				}
			}
			break;
			case DEVICE_TYPE_BLUETOOTH:
			{
				try
				{
					if (this.fields.length >= CARDDATA_MIN_FIELDCOUNT)
					{
						retValue=this.fields[CARDDATA_ENCRYPTED_TRACK1];
					}
				}
				catch(Exception e)
				{
					retValue="";
				}
			}
			break;
		}
		return retValue;
	}

	/**
	 * Track 2 counterpart: tag 830B with fallback 8212, or Bluetooth field 3.
	 */
	public String getTrack2()
	{
		String str="";
		String retValue="";
		switch (deviceType)
		{
			case DEVICE_TYPE_AUDIO:
			{
				try
				{
					if (this.trackTlv.length() > 0) 
					{
						if ((this.tlvVersion.length() > 0) && (Integer.parseInt(this.tlvVersion) >= 3))
						{
							str = "830B";
							retValue=this.getTagValue(str, this.trackTlv);
						}
						else
						{
							str = "830B";
							retValue=this.getTagValue(str, this.trackTlv);
							if (retValue.length()==0)
							{
								str = "8212";
								retValue=this.getTagValue(str, this.trackTlv);
							}
						}
					}
				}
				catch (Exception e)
				{
					retValue="";
				}
			}
			break;
			case DEVICE_TYPE_BLUETOOTH:
			{
				try
				{
					if (this.fields.length >= CARDDATA_MIN_FIELDCOUNT)
					{
						retValue=this.fields[CARDDATA_ENCRYPTED_TRACK2];
					}
				}
				catch(Exception e)
				{
					retValue="";
				}
			}
			break;
		}
		return retValue;
	}

	/**
	 * Track 3 counterpart: tag 830C with fallback 8213, or Bluetooth field 4.
	 */
	public String getTrack3()
	{
		String str="";
		String retValue="";
		switch (deviceType)
		{
			case DEVICE_TYPE_AUDIO:
			{
				try
				{
					if (this.trackTlv.length() > 0) 
					{
						if ((this.tlvVersion.length() > 0) && (Integer.parseInt(this.tlvVersion) >= 3))
						{
							str = "830C";
							retValue=this.getTagValue(str, this.trackTlv);
						}
						else
						{
							str = "830C";
							retValue=this.getTagValue(str, this.trackTlv);
							if (retValue.length()==0)
							{
								str = "8213";
								retValue=this.getTagValue(str, this.trackTlv);
							}
						}
					}
				}
				catch (Exception e)
				{
					retValue="";
				}
			}
			break;
			case DEVICE_TYPE_BLUETOOTH:
			{
				try
				{
					if (this.fields.length >= CARDDATA_MIN_FIELDCOUNT)
					{
						retValue=this.fields[CARDDATA_ENCRYPTED_TRACK3];
					}
				}
				catch(Exception e)
				{
					retValue="";
				}
			}
			break;
		}
		return retValue;
	}

	/**
	 * Version 3 or later decodes hex tag 8221. Older audio responses have no masked track, so one
	 * is synthesised from the rebuilt account number, the name and the expiry/service string,
	 * padded with '0' to 77 characters and closed with '?'. Bluetooth returns the first
	 * '?'-separated part starting with '%'.
	 */
	public String getTrack1Masked()
	{
		String retValue="";
		try
		{
			switch (deviceType)
			{
				case DEVICE_TYPE_AUDIO:
				{
                    if ( ( this.tlvVersion.length() > 0) && (Integer.parseInt(this.tlvVersion) >= 3))
                    {
    					if (this.cardDataTlv.length() > 0)
    					{
    						retValue=getTagValue("8221", this.cardDataTlv);
    						if (retValue.length()>0)
    						{
    							retValue=new String(hexStringToBytes(retValue),"US-ASCII");
    						}
    					}
                    }
                    else
                    {
                    	if (this.pan.length() > 0)
						{
							// %S upper-cases its argument. With pan "4123450000006789", name
							// "DOE/J" and "2512101" the text is 32 characters, so 45 zeros follow
							// before the '?' for 78 in all; a longer text gets no padding.
							retValue=String.format("%%B%S^%S^%S", pan, getCardName(), expDateServiceCode);
							for (int ix=retValue.length() ;ix<77;ix++)
							{
								retValue+="0";
							}
							retValue+="?";
						}
                    }
				}
				break;
				case DEVICE_TYPE_BLUETOOTH:
				{
					// trackFields is null after a short response; the resulting exception is
					// caught and gives "".
					for (int ix=0;ix<trackFields.length;ix++)
					{
						if (trackFields[ix].startsWith("%"))
						{
							retValue=trackFields[ix];
							break;
						}
					}
				}
				break;
			}
		}
		catch (Exception e)
		{
			retValue="";
		}
		return retValue;
	}

	/**
	 * Built like track 1: hex tag 8222 for version 3 or later, otherwise ';' + pan + '=' +
	 * expiry/service code padded with '0' to 38 characters and closed with '?'; Bluetooth takes
	 * the part starting with ';'.
	 */
	public String getTrack2Masked()
	{
		String retValue="";
		try
		{
			switch (deviceType)
			{
				case DEVICE_TYPE_AUDIO:
				{
                    if ( ( this.tlvVersion.length() > 0) && (Integer.parseInt(this.tlvVersion) >= 3))
                    {
    					if (this.cardDataTlv.length() > 0)
    					{
    						retValue=getTagValue("8222", this.cardDataTlv);
    						if (retValue.length()>0)
    						{
    							retValue=new String(hexStringToBytes(retValue),"US-ASCII");
    						}
    					}
                    }
                    else
                    {
                    	if (this.pan.length() > 0)
						{
							// ";4123450000006789=2512101" has 25 characters, so 13 zeros follow
							// before the closing '?'.
							retValue=String.format(";%S=%S", pan, expDateServiceCode);
							for (int ix=retValue.length() ;ix<38;ix++)
							{
								retValue+="0";
							}
							retValue+="?";
						}
                    }
				}
				break;
				case DEVICE_TYPE_BLUETOOTH:
				{
					for (int ix=0;ix<trackFields.length;ix++)
					{
						if (trackFields[ix].startsWith(";"))
						{
							retValue=trackFields[ix];
							break;
						}
					}
				}
				break;
			}
		}
		catch (Exception e)
		{
			retValue="";
		}
		return retValue;
	}

	/**
	 * Masked track 3 exists only as hex tag 8223 in version 3 or later, so older audio responses
	 * give ""; Bluetooth takes the part starting with '+'.
	 */
	public String getTrack3Masked()
	{
		String retValue="";
		try
		{
			switch (deviceType)
			{
				case DEVICE_TYPE_AUDIO:
				{
	                if ( ( this.tlvVersion.length() > 0) && (Integer.parseInt(this.tlvVersion) >= 3))
	                {
						if (this.cardDataTlv.length() > 0)
						{
							retValue=getTagValue("8223", this.cardDataTlv);
							if (retValue.length()>0)
							{
								retValue=new String(hexStringToBytes(retValue),"US-ASCII");
							}
						}
	                }
				}
				break;
				case DEVICE_TYPE_BLUETOOTH:
				{
					for (int ix=0;ix<trackFields.length;ix++)
					{
						if (trackFields[ix].startsWith("+"))
						{
							retValue=trackFields[ix];
							break;
						}
					}
				}
				break;
			}
		}
		catch (Exception e)
		{
			retValue="";
		}
		return retValue;
	}

    /**
     * Audio concatenates the three masked tracks; Bluetooth returns field 0 as received, still
     * containing its '?' separators.
     */
    public String getMaskedTracks()
	{
		String result = "";
		try 
		{
			switch (this.deviceType) 
			{
				case DEVICE_TYPE_AUDIO:
					result = getTrack1Masked() + getTrack2Masked() + getTrack3Masked();
					break;
				case DEVICE_TYPE_BLUETOOTH:
					if (this.fields.length >= CARDDATA_MIN_FIELDCOUNT )
						result = this.fields[CARDDATA_MASKEDTRACKS];
					break;
			}
		} 
		catch (Exception e)
		{
			result = "";
		}
		return result;
	}

	/**
	 * Tag 830D, with fallback 8214 for older audio responses, or Bluetooth field 6.
	 */
	public String getMagnePrint()
	{
		String result;
		String str="";

		result = "";
		switch (deviceType)
		{
			case DEVICE_TYPE_AUDIO:
			{
				try
				{
					if (this.trackTlv.length() > 0) 
					{
						if ((this.tlvVersion.length() > 0) && (Integer.parseInt(this.tlvVersion) >= 3) )
						{
							str = "830D";
							result = getTagValue(str, this.trackTlv);
						}
						else
						{
							str = "830D";
							result = getTagValue(str, this.trackTlv);
							if (result.length()==0)
							{
								str = "8214";
								result = getTagValue(str, this.trackTlv);
							}
						}
					}
				}
				catch (Exception e)
				{
					result = "";
				}
			}
			break;
			case DEVICE_TYPE_BLUETOOTH:
			{
				try
				{
					if (this.fields.length >= CARDDATA_MIN_FIELDCOUNT)
						result = this.fields[CARDDATA_ENCRYPTED_MAGNEPRINT];
				}
				catch (Exception e)
				{
					result = "";
				}
			}
			break;
		}
		return result;
	}

	/**
	 * Audio tag 830E, version 3 or later only; Bluetooth field 5.
	 */
	public String getMagnePrintStatus() 
	{
		String result = "";
		try 
		{
			switch (this.deviceType) 
			{
				case DEVICE_TYPE_AUDIO:
					if ((this.trackTlv.length() > 0) && (((this.tlvVersion.length() > 0) && 
							(Integer.parseInt(this.tlvVersion) >= 3))) ) 
					{
						   result = this.getTagValue("830E", this.trackTlv);
            	    }
					break;
				case DEVICE_TYPE_BLUETOOTH:
					if (this.fields.length >= CARDDATA_MIN_FIELDCOUNT) 
					{
						result = this.fields[CARDDATA_MAGNEPRINT_STATUS];
					}
					break;
			}
		}
		catch (Exception e)
		{
			result = "";
		}
		return result;
	}

	/**
	 * Audio tag 8301; Bluetooth field CARDDATA_DEVICE_KSN.
	 */
	public String getKSN()
	{
		String result = "";
		try 
		{
			switch (this.deviceType)
			{
				case DEVICE_TYPE_AUDIO:
					if (this.trackTlv.length() > 0)
						result = getTagValue("8301", this.trackTlv);
					break;
				case DEVICE_TYPE_BLUETOOTH:
				{
					if (this.fields.length >= CARDDATA_MIN_FIELDCOUNT)
						result = this.fields[CARDDATA_DEVICE_KSN];
				}
				break;
			}
		}
		catch (Exception e)
		{
			result = "";
		}
		return result;
	}

	/**
	 * Audio tag 8309; Bluetooth field 8.
	 */
	public String getSessionID()
	{
		String result = "";
		try 
		{
			switch (deviceType) 
			{
				case DEVICE_TYPE_AUDIO:
					if (this.trackTlv.length() > 0)
						result = getTagValue("8309", this.trackTlv);
					break;
				case DEVICE_TYPE_BLUETOOTH:
				{
					if (this.fields.length >= CARDDATA_MIN_FIELDCOUNT)
						result = this.fields[CARDDATA_ENCRYPTED_SESSIONID];
				}
				break;
			}
		}
		catch (Exception e)
		{
			result = "";
		}
		return result;
	}

	/**
	 * Bluetooth only: field 10 parsed as hexadecimal, so "1A2B" gives 6699. A short or missing
	 * field list, or a value that is not hex, leaves 0.
	 */
	public long getCardDataCRC() 
	{
		long retValue=0;
		switch (deviceType)
		{
			case DEVICE_TYPE_BLUETOOTH:
			{
				try 
				{
			        String crcVal;
					if ( fields.length < SyviViaSCRA.CARDDATA_MIN_FIELDCOUNT)
					{
						break;
					}
					crcVal = fields[CARDDATA_CRC];
					try
					{
				      retValue = Long.valueOf(crcVal, 16);					
					}
					catch(NumberFormatException er ) 
				    {
					
				    }
				} 
				catch ( Exception ex)
				{
					
				}
			}
			break;
		}
		return retValue;
	}

	/**
	 * Number of '|'-separated fields in the latest Bluetooth response, or 0 when none has been
	 * split.
	 */
	public int getDataFieldCount()
	{
		int retValue=0;	
		switch (deviceType)
		{
			case DEVICE_TYPE_BLUETOOTH:
			{
				try 
				{
					if (fields != null)
						retValue=fields.length;
				} 
				catch (Exception ex) { }
			}
			break;
		}
		return retValue;
	}

	/**
	 * Ignored while a device is open, so the type cannot change under a live connection; for audio
	 * closeDevice must run first, and for Bluetooth the disconnection message must already have
	 * been handled.
	 */
	public void setDeviceType(int dType)
	{
		if (!deviceOpened)
		{
			deviceType=dType;
		}
	}

	public int getDeviceType()
	{
		return deviceType;
	}

	/**
	 * Stored only when the type is already DEVICE_TYPE_BLUETOOTH, so setDeviceType must be called
	 * first. openDevice passes the value to BluetoothAdapter.getRemoteDevice, which rejects
	 * strings that are not a valid hardware address.
	 */
	public void setDeviceID(String id)
	{
		switch (deviceType)
		{
			case DEVICE_TYPE_BLUETOOTH:
			{
				try 
				{
					deviceId=id;
				}
				catch (Exception ex) {}
			}
			break;
		}
	}

	/**
	 * Replaces the whole mask; combine DEVICE_EVENT_* bits with OR, e.g. 0x1 | 0x4 = 0x5 for data
	 * and data-start events.
	 */
	public void listenForEvents(long evetMask)
	{
		eventMask=evetMask;
	}
	/**
	 * Bluetooth only: the text is sent with a trailing carriage return when the link is connected
	 * and the text is not empty, and commandPending is then set. Failures, including a service
	 * that was never created, are swallowed.
	 */
	public void sendCommandToDevice(String command, int  timeout) 
	{
		switch (deviceType)
		{
			case DEVICE_TYPE_BLUETOOTH:
			{
				try
				{
					bluetoothService.sendText(command);
					commandPending = true;
				}
				catch (Exception ex) {}
			}
			break;
		}
	}

	/**
	 * True only when the last character is a carriage return; empty or null input gives false.
	 */
	private boolean endsWithCarriageReturn(String data) 
	{
		boolean retValue = false;
		try 
		{
			if ((data.length() > 0) &&  (Character.toString('\r').compareTo(Character.toString(data.charAt( data.length()-1)))==0 ))
			{
				retValue=true;
			}
			else
			{
				retValue=false;
			}
		} 
		catch (Exception ex) 
		{
			retValue = false;
		}
		return retValue;
	}

	private boolean isCommandPending()
	{
		return this.commandPending;
	}

	/**
	 * Runs on the main looper for each Bluetooth chunk. While connected, chunks are appended until
	 * the buffer ends in a carriage return; the client then gets the full record if DATA_CHANGE is
	 * enabled, processResponse parses it and the buffer is emptied. While disconnected any partial
	 * record is dropped. bluetoothHandler ignores the returned status string.
	 */
	private String handleIncomingData(String data)
	{
		String result;
		result = "OK";
		try 
		{
			if (isDeviceConnected())
			{
				if (data.length() > 0)
				{
					// An empty buffer means this chunk starts a new record, so "%B41" followed
					// later by "...\r" produces one DATA_START (when enabled) and one DATA_CHANGE.
					if ((this.receiveBuffer.length() == 0) && ((this.eventMask & SyviViaSCRA.DEVICE_EVENT_DATA_START) > 0L))
					{
						Message msg=new Message();
						msg.what=SyviViaSCRA.DEVICE_MESSAGE_DATA_START;
						msg.obj="";
						this.clientHandler.sendMessage(msg);
					}
					this.receiveBuffer += data;
					if (endsWithCarriageReturn(this.receiveBuffer))
					{
						this.commandPending = false;
						if ((this.eventMask & SyviViaSCRA.DEVICE_EVENT_DATA_CHANGE) > 0L)
						{
							Message msg=new Message();
							msg.what=SyviViaSCRA.DEVICE_MESSAGE_DATA_CHANGE;
							isCommandPending();
							msg.obj=this.receiveBuffer;
							this.clientHandler.sendMessage(msg);
					     }
						// The record goes to the client before parsing, so the client sees it even
						// if parsing fails; processResponse also empties receiveBuffer through
						// clearBuffers.
						this.processResponse(this.receiveBuffer);
						this.receiveBuffer = "";
					}
				} 
				else
				{
					if ((this.eventMask & SyviViaSCRA.DEVICE_EVENT_DATA_START) > 0L)
					{
						Message msg=new Message();
						msg.what=SyviViaSCRA.DEVICE_MESSAGE_DATA_START;
						msg.obj="";
						this.clientHandler.sendMessage(msg);
					}
				}
			}
			else
			{
				this.receiveBuffer = "";
			}
		}
		catch(Exception ex)
		{
			result = "Error: " + ex.getMessage();
		}
		return result;
	}

	/**
	 * Takes a list such as "INPUT_SAMPLE_RATE_IN_HZ=32000, LOGIC_INVERTED=true"; each item is
	 * upper-cased, trimmed and passed to applyConfigParam, and items without exactly one '=' are
	 * skipped. Nothing happens while connected, for Bluetooth or without an audio reader. The
	 * first invalid item throws, leaving earlier items set in audioConfig but not applied to the
	 * reader.
	 */
	public void setConfigurationParams(String params) throws MTSCRAException
	{
		String[] items;
		if ((this.connected) || (this.deviceType != DEVICE_TYPE_AUDIO) )
		{
			return;
		}
		// Stored before any item is checked, so getConfigValue sees the full string even if an
		// item below throws.
		this.configParams=params;
		if (this.audioReader != null) 
		{
			items = configParams.split(",");
			if (items.length >0)
			{
        		for (int ix=0;ix<items.length;ix++)
        		{
        		   String[] vals = null;
       		       vals = items[ix].split("=");
       		       if (vals.length == 2)
       		       {
       			     this.applyConfigParam(vals[0].toUpperCase().trim(), vals[1].toUpperCase().trim());
       		       }
        		}
			}
			else
			{
				return;
			}
		}
		else
		{
	    	return;
		}
		audioReader.applyConfiguration(audioConfig);
	}	
	
	/**
	 * Maps one name to an AudioReaderConfiguration setter, parsing the value as int, short or
	 * boolean as that setter needs. Names compare ignoring case; an unknown name or an unparsable
	 * value throws MTSCRAException, and the outer catch rethrows every exception as a new
	 * MTSCRAException with the same message.
	 */
	private void applyConfigParam(String name, String value) throws MTSCRAException
	{
		try
		{
		DebugMessage.debugMsg(DEBUG_ID, "setAudioReaderConfiguration:"+name + "="+ value);
		if (name.equalsIgnoreCase("INPUT_SAMPLE_RATE_IN_HZ"))
		{
			try
			{
			int val = Integer.parseInt(value);
			this.audioConfig.setInputSampleRate(val);
			}
			catch(Exception e)
			{
				throw new MTSCRAException("Invalid Configuration Value:"+value);
			}
		}
		else if (name.equalsIgnoreCase("INPUT_WAVE_FORM"))
		{
			try
			{
			int val=Integer.parseInt(value);
			// 0 selects a sine wave; 1 and any other integer select square.
			switch (val)
			{
				case 1:
				{
					this.audioConfig.setInputWaveForm(AudioReaderConfiguration.WAVE_FORM_SIGNAL_TYPE.SQUARE);
				}
				break;
				case 0:
				{
					this.audioConfig.setInputWaveForm(AudioReaderConfiguration.WAVE_FORM_SIGNAL_TYPE.SINE);
				}
				break;
				default:
				{
					this.audioConfig.setInputWaveForm(AudioReaderConfiguration.WAVE_FORM_SIGNAL_TYPE.SQUARE);
				}
			}
			}
			catch(Exception e)
			{
				throw new MTSCRAException("Invalid Configuration Value:"+value);
			}
		}
		else if (name.equalsIgnoreCase("HALF_BIT_LIMIT"))
		{
			try
			{
			int val = Integer.parseInt(value);
			this.audioConfig.setHalfBitLimit(val);
			}
			catch(Exception e)
			{
				throw new MTSCRAException("Invalid Configuration Value:"+value);
			}
		}
		else if (name.equalsIgnoreCase("INPUT_AUDIO_FORMAT"))
		{
			try
			{
			int val = Integer.parseInt(value);
			this.audioConfig.setInputAudioFormat(val);
			}
			catch(Exception e)
			{
				throw new MTSCRAException("Invalid Configuration Value:"+value);
			}
		}
		else if (name.equalsIgnoreCase("OUTPUT_AUDIO_FORMAT"))
		{
			try
			{
			int val = Integer.parseInt(value);
			this.audioConfig.setOutputAudioFormat(val);
			}
			catch(Exception e)
			{
				throw new MTSCRAException("Invalid Configuration Value:"+value);
			}
		}
		else if (name.equalsIgnoreCase("INPUT_CHANNEL_CONFIG"))
		{
			try
			{
			int val = Integer.parseInt(value);
			this.audioConfig.setInputChannelConfig(val);
			}
			catch(Exception e)
			{
				throw new MTSCRAException("Invalid Configuration Value:"+value);
			}
		}
		else if (name.equalsIgnoreCase("INPUT_AUDIO_SOURCE"))
		{
			try
			{
			// Source names map to MediaRecorder.AudioSource constants; VCOMM and any other name
			// are refused.
			if (value.equalsIgnoreCase("VRECOG"))
			{
				this.audioConfig.setInputAudioSource(MediaRecorder.AudioSource.VOICE_RECOGNITION);
			}
			else if (value.equalsIgnoreCase("VCALL"))
			{
				this.audioConfig.setInputAudioSource(MediaRecorder.AudioSource.VOICE_CALL);
			}
			else if (value.equalsIgnoreCase("MIC"))
			{
				this.audioConfig.setInputAudioSource(MediaRecorder.AudioSource.MIC);
			}
			else if (value.equalsIgnoreCase("DEFAULT"))
			{
				this.audioConfig.setInputAudioSource(MediaRecorder.AudioSource.DEFAULT);
			}
			else if (value.equalsIgnoreCase("CAMC"))
			{
				this.audioConfig.setInputAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			}
			else if (value.equalsIgnoreCase("VCOMM"))
			{
				throw new MTSCRAException("Invalid Configuration Value:"+value);
			}
			else
			{
				throw new MTSCRAException("Invalid Configuration Value:"+value);
			}
			}
			catch(Exception e)
			{
				throw new MTSCRAException("Invalid Configuration Value:"+value);
			}
		}
		else if (name.equalsIgnoreCase("INPUT_AUDIO_SOURCE_VRECOG"))
		{
			try
			{
			// These source names fix the source by name alone and ignore the value.
			this.audioConfig.setInputAudioSource(MediaRecorder.AudioSource.VOICE_RECOGNITION);
			}
			catch(Exception e)
			{
				throw new MTSCRAException("Invalid Configuration Value:"+value);
			}
		}
		else if (name.equalsIgnoreCase("INPUT_AUDIO_SOURCE_VDNLINK"))
		{
				try
				{
					this.audioConfig.setInputAudioSource(MediaRecorder.AudioSource.VOICE_DOWNLINK);
				}
				catch(Exception e)
				{
					throw new MTSCRAException("Invalid Configuration Value:"+value);
				}
		}
		else if (name.equalsIgnoreCase("INPUT_AUDIO_SOURCE_VUPLINK"))
		{
				try
				{
					this.audioConfig.setInputAudioSource(MediaRecorder.AudioSource.VOICE_UPLINK);
				}
				catch(Exception e)
				{
					throw new MTSCRAException("Invalid Configuration Value:"+value);
				}
		}
		else if (name.equalsIgnoreCase("INTER_PACKET_TIMEOUT_MS"))
		{
			try
			{
			int val = Integer.parseInt(value);
			this.audioConfig.setInterPacketTimeout(val);
			}
			catch(Exception e)
			{
				throw new MTSCRAException("Invalid Configuration Value:"+value);
			}
		}
		else if (name.equalsIgnoreCase("INTER_TRANSACTION_TIMEOUT_MS"))
		{
			try
			{
			int val = Integer.parseInt(value);
			this.audioConfig.setInterTransactionTimeout(val);
			}
			catch(Exception e)
			{
				throw new MTSCRAException("Invalid Configuration Value:"+value);
			}
		}
	    else if (name.equalsIgnoreCase("INTRA_PACKET_TIMEOUT_MS"))
		{
		    try
		    {
			int val = Integer.parseInt(value);
			this.audioConfig.setIntraPacketTimeout(val);
		    }
		    catch(Exception e)
			{
				throw new MTSCRAException("Invalid Configuration Value:"+value);
			}
		}
		else if (name.equalsIgnoreCase("LOWER_3BIT_LIMIT"))
		{
			try
			{
			int val = Integer.parseInt(value);
			this.audioConfig.setLower3BitLimit(val);
			}
			catch(Exception e)
			{
				throw new MTSCRAException("Invalid Configuration Value:"+value);
			}
		}
		else if (name.equalsIgnoreCase("LOWER_SYNC_SAMPLE_LIMIT"))
		{
			try
			{
			int val = Integer.parseInt(value);
			this.audioConfig.setLowerSyncSampleLimit(val);
			}
			catch(Exception e)
			{
				throw new MTSCRAException("Invalid Configuration Value:"+value);
			}
		}
		else if (name.equalsIgnoreCase("MAX_BIT_POSITION"))
		{
			try
			{
			int val = Integer.parseInt(value);
			this.audioConfig.setMaxBitPosition(val);
			}
			catch(Exception e)
			{
				throw new MTSCRAException("Invalid Configuration Value:"+value);
			}
		}
		else if (name.equalsIgnoreCase("READER_BAUD"))
		{
			try
			{
			int val = Integer.parseInt(value);
			// Parsed as an int, so a value with a decimal point throws, and then widened to float.
			this.audioConfig.setReaderBaud((float) val);
			}
			catch(Exception e)
			{
				throw new MTSCRAException("Invalid Configuration Value:"+value);
			}
		}
		else if (name.equalsIgnoreCase("SAMPLES_PER_BIT"))
		{
			try
			{
			int val = Integer.parseInt(value);
			this.audioConfig.setSamplesPerBit(val);
			}
			catch(Exception e)
			{
				throw new MTSCRAException("Invalid Configuration Value:"+value);
			}
		}
		else if (name.equalsIgnoreCase("UPPER_3BIT_LIMIT"))
		{
			try
			{
			int val = Integer.parseInt(value);
			this.audioConfig.setUpper3BitLimit(val);
			}
			catch(Exception e)
			{
				throw new MTSCRAException("Invalid Configuration Value:"+value);
			}
		}
		else if (name.equalsIgnoreCase("UPPER_SYNC_SAMPLE_LIMIT"))
		{
			try
			{
			int val = Integer.parseInt(value);
			this.audioConfig.setUpperSyncSampleLimit(val);
			}
			catch(Exception e)
			{
				throw new MTSCRAException("Invalid Configuration Value:"+value);
			}
		}
		else if (name.equalsIgnoreCase("OUTPUT_MODE"))
		{
			try
			{
			int val = Integer.parseInt(value);
			this.audioConfig.setOutputMode(val);
			}
			catch(Exception e)
			{
				throw new MTSCRAException("Invalid Configuration Value:"+value);
			}
		}
		else if (name.equalsIgnoreCase("INPUT_SAMPLE_RATE_IN_HZ"))
		{
			try
			{
			int val = Integer.parseInt(value);
			this.audioConfig.setOutputSampleRate(val);
			}
			catch(Exception e)
			{
				throw new MTSCRAException("Invalid Configuration Value:"+value);
			}
		}
		else if (name.equalsIgnoreCase("OUTPUT_SAMPLE_RATE_IN_HZ"))
		{
			try
			{
			int val = Integer.parseInt(value);
			this.audioConfig.setOutputSampleRate(val);
			}
			catch(Exception e)
			{
				throw new MTSCRAException("Invalid Configuration Value:"+value);
			}
		}
		else if (name.equalsIgnoreCase("OUTPUT_STREAM_TYPE"))
		{
			try
			{
			int val = Integer.parseInt(value);
			this.audioConfig.setOutputStreamType(val);
			}
			catch(Exception e)
			{
				throw new MTSCRAException("Invalid Configuration Value:"+value);
			}
		}
		else if (name.equalsIgnoreCase("LOGIC_INVERTED"))
		{
			try
			{
			// Boolean.parseBoolean never throws: only "true" in any case gives true, everything
			// else false.
			boolean val = Boolean.parseBoolean(value);
			this.audioConfig.setLogicInverted(val);
			}
			catch(Exception e)
			{
				throw new MTSCRAException("Invalid Configuration Value:"+value);
			}
		}
		else if (name.equalsIgnoreCase("HIGH_COMPARATOR_THRESHOLD"))
		{
			try
			{
			// Short values must lie between -32768 and 32767, or parsing throws.
			short val = Short.parseShort(value);
			this.audioConfig.setHighComparatorThreshold(val);
			}
			catch(Exception e)
			{
				throw new MTSCRAException("Invalid Configuration Value:"+value);
			}
		}
		else if (name.equalsIgnoreCase("LOW_COMPARATOR_THRESHOLD"))
		{
			try
			{
			short val = Short.parseShort(value);
			this.audioConfig.setLowComparatorThreshold(val);
			}
			catch(Exception e)
			{
				throw new MTSCRAException("Invalid Configuration Value:"+value);
			}
		}
		else if (name.equalsIgnoreCase("HIGH_SAMPLE"))
		{
			try
			{
			short val = Short.parseShort(value);
			this.audioConfig.setHighSample(val);
			}
			catch(Exception e)
			{
				throw new MTSCRAException("Invalid Configuration Value:"+value);
			}
		}
		else if (name.equalsIgnoreCase("LOW_SAMPLE"))
		{
			try
			{
			short val = Short.parseShort(value);
			this.audioConfig.setLowSample(val);
			}
			catch(Exception e)
			{
				throw new MTSCRAException("Invalid Configuration Value:"+value);
			}
		}
		else if (name.equalsIgnoreCase("LOGIC_HIGH"))
		{
			try
			{
			short val = Short.parseShort(value);
			this.audioConfig.setLogicHigh(val);
			}
			catch(Exception e)
			{
				throw new MTSCRAException("Invalid Configuration Value:"+value);
			}
		}
		else if (name.equalsIgnoreCase("LOGIC_LOW"))
		{
			try
			{
			short val = Short.parseShort(value);
			this.audioConfig.setLogicLow(val);
			}
			catch(Exception e)
			{
				throw new MTSCRAException("Invalid Configuration Value:"+value);
			}
		}
		else
		{
			// Unknown names are reported with the name rather than the value.
			throw new MTSCRAException("Invalid Configuration:"+name);
		}
		}
		catch (Exception ex)
        {
        	throw new MTSCRAException(ex.getMessage());
        }
	}
	
	/**
	 * Applies each downloaded entry whose device model (DeviceInfo property 5) equals
	 * android.os.Build.MODEL ignoring case; several matches are applied in order, later ones
	 * overwriting shared settings. A single non-matching entry, or several with none matching,
	 * throws MTSCRAException. A null response, no entries, a connected or Bluetooth device, or a
	 * missing audio reader return silently.
	 */
	public void setConfigurationResponse(ProcessMessageResponse processMessageResponse) throws MTSCRAException
	{
		boolean configFound;
		boolean configChecked;

		configFound=false;
		configChecked=false;
		if (this.connected || (this.deviceType != DEVICE_TYPE_AUDIO) || (audioReader == null))
		{
		    return;
		}
        if (processMessageResponse!=null)
        {
        	if (processMessageResponse.Payload.SCRAConfigurations.size()<=0)
        	{
        		return;
        	}
        }
        else
        {
        	return;
        }
        	for (int ix=0;ix<processMessageResponse.Payload.SCRAConfigurations.size();ix++)
        	{
        		SCRAConfiguration scraConfiguration=processMessageResponse.Payload.SCRAConfigurations.elementAt(ix);
        		if (scraConfiguration.ConfigParams.size()>0)
        		{
        			String deviceModel=scraConfiguration.DeviceInfo.getProperty(5).toString();
                    if (deviceModel!=null)
                    {
        				if (deviceModel.equalsIgnoreCase(android.os.Build.MODEL))
        				{
        		           setConfigurationParams(scraConfiguration);
        		           configFound=true;
        				}
        				else
        				{
        					if (processMessageResponse.Payload.SCRAConfigurations.size()==1)
        					{
                                throw new MTSCRAException("Configuration does not match the device");
        			        }
        				}
                    }
		            configChecked=true;
        	     }
        	}
        	if (configFound)
        	{
		        // setConfigurationParams has already applied each match; this pushes the combined
		        // configuration to the reader once more.
		        audioReader.applyConfiguration(this.audioConfig);
        	}
        	else
        	{
        		if (configChecked)
        		{
        		    throw new MTSCRAException("No matching configuration found for this device");
        		}
        	}
	}

	/**
	 * Parses configuration XML, such as getConfigurationXML returns, and applies it like a
	 * downloaded response; an empty string does nothing, and parse failures throw from
	 * getConfigurationResponse.
	 */
	public void setConfigurationXML(String xmlString) throws MTSCRAException
	{
		if ((this.connected) || (this.deviceType != DEVICE_TYPE_AUDIO) || (audioReader == null))
		{
	    	return;
		}
		if (xmlString.length()>0)
		{
			ProcessMessageResponse msgResp=getConfigurationResponse(xmlString);
	    	if (msgResp!=null)
	    	{
	            setConfigurationResponse(msgResp);
		    }
	    	else
	    	{
	           DebugMessage.debugMsg(DEBUG_ID, "Configuration Not Found");
	    	}
		}
	}
	
	/**
	 * Applies one configuration entry: refuses it with MTSCRAException when its required SDK
	 * version (ReaderType property 3) sorts after SDK_VERSION, then applies each parameter in
	 * order and pushes audioConfig to the reader. Returns silently while connected, for Bluetooth,
	 * without an audio reader, or for a null entry or one without parameters.
	 */
	public void setConfigurationParams(SCRAConfiguration scraConfiguration) throws MTSCRAException
	{
		    DebugMessage.debugMsg(DEBUG_ID, "setConfigurationParams");
			if ((this.connected) || (this.deviceType != DEVICE_TYPE_AUDIO) || (audioReader == null) || (scraConfiguration==null))
			{
				 return;
			}
			if (scraConfiguration.ConfigParams.size() <=0)
			{
				return;
			}
           String rSdkVer=(String)scraConfiguration.ReaderType.getProperty(3); //SDKVersion
		   // String.compareTo orders character by character: "102.0" sorts after "101.22" and is
		   // refused, while "101.22" itself or "100.9" pass. An empty version skips the check.
		   if ((rSdkVer.length()>0)&&(rSdkVer.compareTo(SyviViaSCRA.SDK_VERSION)>0))
           {
	           DebugMessage.debugMsg(DEBUG_ID, "SDK Update is Required");
		       throw new MTSCRAException("Device not supported on current SDK. Device requires SDK version "+ rSdkVer + 
                    " or greater");
           }

	       for (int ix=0;ix<scraConfiguration.ConfigParams.size();ix++)
           {
              applyConfigParam(scraConfiguration.ConfigParams.elementAt(ix).Name,scraConfiguration.ConfigParams.elementAt(ix).Value);
           }
	       audioReader.applyConfiguration(this.audioConfig);
	}

	   /**
	    * Downloads the configuration from the service at hostName and applies it through
	    * setConfigurationResponse; a non-OK status throws before anything is applied.
	    */
	   public void setConfiguration( String licenseId, String licenseKey, int readerType, SCRAConfigurationDeviceInfo deviceInfo,  
			   String hostName, int timeout) throws MTSCRAException
	   {
		   ProcessMessageResponse procMessageResp=getConfigurationResponse(licenseId, licenseKey, readerType, deviceInfo, hostName, timeout);
		    if (procMessageResp!=null)
		    {
		    	setConfigurationResponse(procMessageResp);
		    }
	   }

	   /**
	    * The request carries reader-type properties 0 = "1", 1 = readerType and 3 = SDK_VERSION,
	    * and either the caller's device information or a default with property 3 "Android" and
	    * property 5 the upper-cased device model. The response is pre-filled with empty containers
	    * for the service to fill, and any status other than "OK" (ignoring case) becomes the
	    * exception message.
	    */
	   public ProcessMessageResponse getConfigurationResponse(String licenseId, String licenseKey, int readerType, SCRAConfigurationDeviceInfo deviceInfo,  String hostName, int timeout) throws MTSCRAException
	   {
		   ProcessMessageRequest processMessageRequest=new ProcessMessageRequest();
		   ProcessMessageResponse processMessageResponse=new ProcessMessageResponse();
		   processMessageResponse.Payload=new ResponsePayload();
		   processMessageResponse.Payload.SCRAConfigurations=new ArrayOfSCRAConfiguration();
		   processMessageResponse.Payload.StatusCode=new	StatusCode();
		   processMessageResponse.Payload.Version="";
		   processMessageRequest.Payload=new RequestPayload();
		   processMessageRequest.Payload.ReaderType=new SCRAConfigurationReaderType();
		   processMessageRequest.Payload.ReaderType.setProperty(0, "1");
		   processMessageRequest.Payload.ReaderType.setProperty(3,SyviViaSCRA.SDK_VERSION);
		   processMessageRequest.Payload.ReaderType.setProperty(1,  String.valueOf(readerType));
		   if (deviceInfo!=null)
		   {
			   processMessageRequest.Payload.DeviceInfo=deviceInfo;
		   }
		   else
		   {
			   processMessageRequest.Payload.DeviceInfo=new SCRAConfigurationDeviceInfo();
			   processMessageRequest.Payload.DeviceInfo.setProperty(3, "Android");
			   processMessageRequest.Payload.DeviceInfo.setProperty(5, android.os.Build.MODEL.toUpperCase());
		   }
		   processMessageRequest.Payload.Version="1";
           String status=configurationService.getConfiguration(licenseId, licenseKey, hostName,processMessageRequest, processMessageResponse, timeout);
		   if ( !(status.equalsIgnoreCase("OK")))
		   {
			   throw new MTSCRAException(status);
		   }
		   return processMessageResponse;
	   }

	   /**
	    * Sends the same request as getConfigurationResponse but returns the raw XML, which can
	    * later go to setConfigurationXML; a result starting with "Error:" is thrown instead.
	    */
	   public  String  getConfigurationXML(String licenseId, String licenseKey, int readerType, SCRAConfigurationDeviceInfo deviceInfo,  String hostName, int timeout) throws MTSCRAException
	   {
		    String xmlResult;
			ProcessMessageRequest processMessageRequest=new ProcessMessageRequest();
			ProcessMessageResponse processMessageResponse=new ProcessMessageResponse();
		   processMessageRequest.Payload=new RequestPayload();
		   processMessageRequest.Payload.ReaderType=new SCRAConfigurationReaderType();
		   processMessageRequest.Payload.ReaderType.setProperty(3,SyviViaSCRA.SDK_VERSION);
		   processMessageRequest.Payload.ReaderType.setProperty(0, "1");
		   processMessageRequest.Payload.ReaderType.setProperty(1,  String.valueOf(readerType));
		   if (deviceInfo!=null)
		   {
			   processMessageRequest.Payload.DeviceInfo=deviceInfo;
		   }
		   else
		   {
			   processMessageRequest.Payload.DeviceInfo=new SCRAConfigurationDeviceInfo();
			   processMessageRequest.Payload.DeviceInfo.setProperty(3, "Android");
			   processMessageRequest.Payload.DeviceInfo.setProperty(5, android.os.Build.MODEL.toUpperCase());
		   }
		   processMessageRequest.Payload.Version="1";
		   processMessageResponse.Payload=new ResponsePayload();
		   processMessageResponse.Payload.SCRAConfigurations=new ArrayOfSCRAConfiguration();
		   processMessageResponse.Payload.StatusCode=new	StatusCode();
		   processMessageResponse.Payload.Version="";
	       xmlResult=configurationService.getConfigurationXML(licenseId, licenseKey, hostName,processMessageRequest, null, timeout);
	       if (xmlResult.startsWith("Error:"))
	       {
	    	   throw new MTSCRAException(xmlResult);
	       }
	       else
	       {
	    	    return xmlResult;
	       }
	   }
	   
	   /**
	    * Parses previously fetched XML into a fresh response object; the service reports "OK" on
	    * success, and any other status is thrown.
	    */
	   public ProcessMessageResponse getConfigurationResponse(String xmlString) throws MTSCRAException
	   {
			ProcessMessageResponse procMessageResp=new ProcessMessageResponse();
			procMessageResp.Payload=new ResponsePayload();
			procMessageResp.Payload.SCRAConfigurations=new ArrayOfSCRAConfiguration();
			procMessageResp.Payload.StatusCode=new	StatusCode();
			procMessageResp.Payload.Version="";
	        String status=configurationService.setConfigurationResponse(xmlString, procMessageResp);
	        if (status.equalsIgnoreCase("OK"))
	        {
	        	return procMessageResp;
	        }
	        else
	        {
	        	throw new MTSCRAException(status);
	        }
	   }
	   
      /**
       * Returns the value of the first comma-separated item that contains name anywhere,
       * upper-cased and trimmed. Returns "" when no item matches or configParams is empty.
       */
      private String getConfigValue(String name)
	  {
		  String result="";
		  int ix=0;
		  String[] items;
		  int i = configParams.length();
		  try
		  {
               if (i > 0)
               {
					items = configParams.split(",");
					if (items.length > 0)
					{
						for (ix = 0; ix < items.length; ix++)
						{
							// Matching is by substring, so looking up "SAMPLE_RATE" in
							// "INPUT_SAMPLE_RATE_IN_HZ=32000" returns "32000"; an item containing
							// the name but no '=' is passed over and the search goes on.
							if (items[ix].toUpperCase().indexOf(name.toUpperCase()) != -1)
							{
								String[] value = null;
								value = items[ix].toUpperCase().split("=");
								if (value.length > 1)
								{
									// Only the text between the first and second '=' is kept, so
									// "A=1=2" gives "1".
									result = value[1].trim();
									break;
								}
							}
						}
					}
				}
		  }
			catch(Exception e)
			{
				result = "";
		    }
			return result;
	  }

	  public boolean isDeviceConnected() 
	  {
			return this.connected;
      }

	  /**
	   * Stop and start are skipped when the controller could not be created.
	   */
	  private void closeAudioReader()
	  {
			if (audioReader != null) 
			{
			    audioReader.stop();
		    }
			return;
	  }
		
	  private void openAudioReader() 
	  {
			if (this.audioReader != null) 
			{
			   this.audioReader.start();
		    }
			return;
	  }

	  /**
	   * Audio stops the reader, tells the client DISCONNECTED and clears both flags at once.
	   * Bluetooth only stops the service; the flags are cleared and the client told later, when
	   * bluetoothHandler handles the STATE_NONE message that stop posts.
	   */
	  public void closeDevice()
	  {
			if (this.deviceType == DEVICE_TYPE_AUDIO)
			{
				try {
					closeAudioReader();
					this.clientHandler.obtainMessage(DEVICE_MESSAGE_STATE_CHANGE, DEVICE_STATE_DISCONNECTED, -1).sendToTarget();
					this.deviceOpened = false;
					this.connected = false;
				} catch (Exception e)
				{
					this.connected = false;
					this.deviceOpened = false;
				}
			}
			else if (this.deviceType == DEVICE_TYPE_BLUETOOTH)
			{
				try
				{
					if ( bluetoothService != null)
					{
						bluetoothService.stop();
					}
				}
				catch (Exception e)
				{
				}
			}
			return;
	}
		
	/**
	 * Does nothing while a device is open. Audio starts the reader and reports CONNECTED at once,
	 * or CANNOT_CONNECT when the controller is missing. Bluetooth resolves the address from
	 * setDeviceID, creates the service once and starts a connection whose result arrives later
	 * through bluetoothHandler; a missing or disabled adapter or a bad address ends silently with
	 * no state message.
	 */
	public void openDevice()
	{
		BluetoothDevice lBDev;

		if (!deviceOpened) 
		{
			if (deviceType == DEVICE_TYPE_AUDIO)
			{
				if (audioReader == null)
				{	
					this.clientHandler.obtainMessage(DEVICE_MESSAGE_STATE_CHANGE, DEVICE_STATE_CANNOT_CONNECT, -1).sendToTarget();
					this.connected = false;
					this.deviceOpened = false;
				}
				else
				{
					try 
					{
						openAudioReader();
						this.connected = true;
						this.deviceOpened = true;
						this.clientHandler.obtainMessage(DEVICE_MESSAGE_STATE_CHANGE, DEVICE_STATE_CONNECTED, -1).sendToTarget();
					} catch (Exception e) 
					{
						this.connected = false;
						this.deviceOpened = false;
					}
				}
			} 
			else if (deviceType == DEVICE_TYPE_BLUETOOTH)
			{
				try
				{
						bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
						lBDev = bluetoothAdapter.getRemoteDevice(deviceId);
						if (lBDev != null) 
						{
							bluetoothDevice = lBDev;
							if ((bluetoothAdapter != null) && (bluetoothAdapter.isEnabled())) 
							{
		                            if (bluetoothService == null)
		                            	bluetoothService=new BluetoothService(this.bluetoothHandler);
									// A service already connecting is left alone; one already
									// connected just has the flags set, with no message to the
									// client.
									switch (bluetoothService.getState()) 
									{
										case BluetoothService.STATE_NONE:
										case BluetoothService.STATE_LISTEN:
											bluetoothService.connect(this.bluetoothDevice,SyviViaSCRA.DEVICE_INACTIVITY_TIMEOUT);
											break;
										case BluetoothService.STATE_CONNECTED:
											connected = true;
											deviceOpened = true;
											break;
									}
							}
						}
				} catch (Exception e) {
				}
			}
		}
		return;
	}
		
    /**
     * Text between the first and second '^' of masked track 1, so
     * "%B4111111111111111^DOE/JOHN^2512101..." gives "DOE/JOHN"; fewer than two carets give "".
     */
    private String getTrack1HolderName() 
    {
	   String retValue="";
	   int ixB=-1;
	   int ixE=-1;
	   String str;
       try
       { 
	       str = this.getTrack1Masked();
	       if (str.length()>0)
		   {
		        ixB = str.indexOf("^");
		        if (ixB != -1)
		              ixE = str.indexOf("^", ixB + 1);
		        if ((ixB != -1) && (ixE != -1))
		           retValue = str.substring(ixB + 1, ixE);
		   }
	    }
	    catch( Exception e)
	    {
	    	retValue="";
	    }
		return retValue;
	}

	/**
	 * Prefers the number from masked track 2 and falls back to track 1 when that is blank.
	 */
	private String getAccountNumber()
	{
		String retValue=this.getTrack2Pan();
		if (retValue.trim().length()==0)
		{
			retValue=this.getTrack1NameField();
		}
		return retValue;
	}

   /**
    * Skips the '%' and the character after it, so "%B4111111111111111^..." gives
    * "4111111111111111"; a '^' before that position makes substring throw and gives "".
    */
   private String getTrack1NameField()
	{
		String retValue="";
		int ixB;
		int ixE;
	    String str;
		try
		{
			str = getTrack1Masked();
			if (str.length()>0)
			{
				ixB = str.indexOf("%");
				ixE = str.indexOf("^");
				if ((ixB != -1) && (ixE != -1))
				  retValue = str.substring(ixB + 2, ixE);
			}
		} 
		catch(Exception  e)
         {
			retValue = "";
	     }
		return retValue;
    }

	/**
	 * Text between ';' and '=' of masked track 2, so ";4111111111111111=2512101...?" gives
	 * "4111111111111111".
	 */
	private String getTrack2Pan()
	{
		String retValue = "";
		int ixB;
		int ixE;
		String str;
		try
		{
			str = getTrack2Masked();
			if (str.length()>0)
			{
				ixB = str.indexOf(";");
				ixE = str.indexOf("=");
				if ((ixB != -1) && (ixE != -1))
				  retValue = str.substring(ixB + 1, ixE);
			}
		}
		catch (Exception e)
		{
			retValue = "";
		}
		return retValue;
	}

	/**
	 * Track 2 first, track 1 when the track 2 value is blank.
	 */
	private String getExpDateServiceCode()
	{
		String retValue=getTrack2ExpDateServiceCode();
		if (retValue.trim().length()==0)
		{
		  retValue = getTrack1ExpDateServiceCode();
		  return retValue;
		}

		return retValue;
	}

	/**
	 * Third caret-separated part of masked track 1, cut to seven characters; it must be longer
	 * than seven, so "2512101000" gives "2512101" while exactly "2512101" gives "".
	 */
	private String getTrack1ExpDateServiceCode()
	{
		String retValue="";
		try
		{
		    String str = getTrack1Masked();
			if (str.length()>0)
			{
			    String[] s=str.split("\\^");
			    if ((s != null) && (s.length > 2))
			    {
				  if (s[2].length()>7)
		         	   retValue = s[2].substring(0, 7);
			    }
			}
		}
		catch(Exception e)
         {
			retValue = "";
	     }
		return retValue;
	}
	
	/**
	 * Seven characters after the first '=' of masked track 2. Without '=', ixB is -1 and the
	 * result stays ""; fewer than seven characters after it make substring throw, also giving "".
	 */
	private String getTrack2ExpDateServiceCode()
	{
		String retValue = "";
		int ixB;
		int ixE;
		String str;
		try
		{
			str = getTrack2Masked();
			if (str.length()>0)
			{
				ixB = str.indexOf("=");
			    ixE = ixB+8;
				if ((ixB != -1) && (ixE != -1))
				  retValue = str.substring(ixB+1,ixE);
			}
		}
		catch (Exception e)
		{
			retValue = "";
		}
		return retValue;
	}
	/**
	 * @param pPAN
	 * @param pPANLen
	 * @param pOffset
	 * @return fixed PAN
	 */
	// Function to modify PAN's check digit when needed.
	// pOffset: Offset of check digit.
    private String computeLuhnCheckDigit(byte pPAN[], int pPANLen, byte pOffset)
    {
        // pPAN holds ASCII digits. res builds the Luhn sum over all panLen digits, walking
        // leftward with k: the rightmost digit is added as is, and from then on digits alternate
        // between doubled and plain.
        byte panLen=(byte)pPANLen;
        int k =panLen - 1;
        int res = (byte)(pPAN[k--] - '0'); // Shift out check digit.
        // i advances twice per pass, once for the doubled digit and once for the plain one after
        // it when there is one, so a 16-digit number needs eight passes, the last only doubling
        // the leftmost digit.
        for (int i=0; i<panLen-1; i++)
        {
        	byte digit = (byte)((byte)(pPAN[k--] - '0') * 2); // Double current digit
            if (digit > (byte)9) // Same as > 9
            {
                // A doubled digit above 9 counts as the sum of its two digits: 7 doubled is 14,
                // counted as 1 + 4 = 5 through res++ and digit - 10.
                res++;
                digit -= (byte)10;
                res = (byte)res;
            }
            res = (byte)(res + digit);
            i++;
            if (i < panLen - 1)
                res = (byte)(res + (pPAN[k--] - '0'));
        }

        // A sum divisible by 10 passes the check and the number is returned unchanged; otherwise
        // checkDigit is how much the sum must grow, e.g. remainder 3 needs 7.
        byte remainder=(byte)(res % 10);
        byte checkDigit=0;
        if ( remainder != 0)
        {
        	checkDigit = (byte)(10 - remainder);
        	// The replaced position is a doubled one when its distance from the right end is odd.
        	// For panLen 16 and pOffset 9 the distance is 6, so the need is written as is. At a
        	// doubled position an even need d becomes d/2 and an odd one (d + 9)/2: need 7 gives
        	// 8, whose double 16 counts as 1 + 6 = 7.
        	int dtOffs = (panLen - 1) - pOffset;
        	if (dtOffs % 2 > 0)
        	{
        		if ( checkDigit % 2 > 0)
        		{
        			checkDigit+=(byte)9;
        			checkDigit/=(byte)2;
        		}
        		else
        		{
        			checkDigit/=(byte)2;
        		}
        	}
        }
        else
        {
        	checkDigit=(byte)0;
        }
        DebugMessage.debugMsg(DEBUG_ID, "DFM_vFixCheckDigit:"+checkDigit);
        // The digit at pOffset is overwritten in the caller's byte array, which is returned as a
        // string; the sum grows by exactly checkDigit only because that position held '0', as the
        // zero filler from processResponse does.
        if (checkDigit!=(byte)0)
        {
        	checkDigit+='0';
        	pPAN[pOffset]=checkDigit;
        }
        return new String(pPAN);
    }

    /**
     * Runs the Bluetooth link with two worker threads: ConnectThread opens the socket and
     * ConnectedThread reads and writes it. Each state change is posted to handler, which is
     * bluetoothHandler, with the new state as arg1, and the synchronized methods keep state and
     * the thread references consistent between callers and these threads.
     */
    class BluetoothService
    {
    	private final Handler handler;
		private ConnectedThread connectedThread;
		private ConnectThread connectThread;
		private final BluetoothAdapter adapter;
		/**
		 * Read and written under the service's monitor; the STATE_* constants are the arg1 values
		 * bluetoothHandler switches on.
		 */
		private int state = STATE_NONE;
		private static final int STATE_NONE = 0;
		private static final int STATE_LISTEN = 1;
		private static final int STATE_CONNECTING = 2;
		private static final int STATE_CONNECTED = 3;
		private int connectionType;
		
    	public BluetoothService( Handler handler) 
    	{
            adapter = BluetoothAdapter.getDefaultAdapter();
            this.handler = handler;
        }
        
        /**
         * Callers hold the monitor, so the stored state and the posted message stay in step.
         */
        private synchronized void setState2(int state)
        {
        	DebugMessage.debugMsg(DEBUG_ID, "BulleTService:setState() " + this.state + " -> " + state);
            this.state = state;
            handler.obtainMessage(SyviViaSCRA.DEVICE_MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
        }
        /**
         * Appends a carriage return, encodes with the platform default charset and writes; nothing
         * is sent when not connected or when the text is empty.
         */
        private void sendText(String text)
        {
        	 if ((SyviViaSCRA.this.bluetoothService.getState() == BluetoothService.STATE_CONNECTED) &&(text.length() > 0)) 
        	 {
        		 String t = new StringBuilder().append(text).append("\r").toString();
        		 byte[] msg=t.getBytes();
        		 SyviViaSCRA.this.bluetoothService.write(msg);
        	 }
        }
        /*
         * Returns the current connection state.
         */
        public synchronized int getState() 
        {
            return state;
        }
        /**
         * Cancels any connection threads and enters the listening state.
         */
        public synchronized void start() 
        {
        	DebugMessage.debugMsg(DEBUG_ID, "BulleTService:start");
                if (connectThread != null) 
          	    {
        		  connectThread.cancel();
        		  connectThread = null;
        	    }
                if (connectedThread != null)
                {
                	connectedThread.cancel(); 
                	connectedThread = null;
        	    }
                // bluetoothHandler reports LISTEN as DISCONNECTED; ConnectThread calls start after
                // a failed attempt.
                setState2(STATE_LISTEN);
        }
        /**
         * A pending attempt is cancelled only while connecting, and any live connection is
         * dropped, before a new ConnectThread starts; secure is only stored in connectionType.
         * CONNECTING is posted after the thread has started.
         */
        public synchronized void connect(BluetoothDevice device, int secure) 
        {
        	DebugMessage.debugMsg(DEBUG_ID, "BulleTService:connect to: " + device );
            this.connectionType = secure;
            if ((this.state == STATE_CONNECTING) && (connectThread != null)){  connectThread.cancel(); connectThread = null; }
            if (connectedThread != null) { connectedThread.cancel(); connectedThread = null; }
            connectThread = new ConnectThread(device);
            connectThread.start();
            setState2(STATE_CONNECTING);
        }
 
        /**
         * Called from ConnectThread once the socket is open. The name message is posted before the
         * CONNECTED state, and since both pass through the same handler in order, deviceName is
         * set before the client hears of the connection.
         */
        public synchronized void connected(BluetoothSocket socket, BluetoothDevice device) 
        {
        	DebugMessage.debugMsg(DEBUG_ID, "BulleTService:connected");
            if (connectThread != null) {  connectThread.cancel(); connectThread = null;}
            if (connectedThread != null) {  connectedThread.cancel(); connectedThread = null; }
            connectedThread = new ConnectedThread(socket);
            connectedThread.start();
            Message msg = handler.obtainMessage(SyviViaSCRA.DEVICE_MESSAGE_DEVICE_NAME);
            Bundle bundle = new Bundle();
            bundle.putString(SyviViaSCRA.DEVICE_NAME, device.getName());
            msg.setData(bundle);
            handler.sendMessage(msg);
            setState2(STATE_CONNECTED);
        }
        
        /**
         * Closing the sockets also ends a running ConnectedThread, whose failed read then posts
         * LISTEN after this NONE; bluetoothHandler reports both as DISCONNECTED.
         */
        public synchronized void stop() 
        {
        	DebugMessage.debugMsg(DEBUG_ID, "BulleTService:stop");
        	if (connectThread != null) { connectThread.cancel(); connectThread = null;}
            if (connectedThread != null) { connectedThread.cancel();connectedThread = null;}
            setState2(STATE_NONE);
        }
         /**
         * Write to the ConnectedThread in an unsynchronized manner
         * @param out The bytes to write
         * @see ConnectedThread#write(byte[])
         */
        public void write(byte[] out) 
        {
            // Create temporary object
            ConnectedThread r;
            // Synchronize a copy of the ConnectedThread
            synchronized (this) 
            {
                // The thread reference is copied under the monitor, and the blocking write runs
                // outside it so other synchronized calls are not held up; writes while not
                // connected are dropped.
                if (state != STATE_CONNECTED) return;
                r = connectedThread;
            }
            r.write(out);
        }
       /**
         * Indicate that the connection attempt failed.
         */
        private void connectionFailed() 
        {
            // connectionFailed and connectionLost both fall back to LISTEN, which bluetoothHandler
            // maps to DISCONNECTED.
            setState2(STATE_LISTEN);
 
        }
        private void connectionLost() 
        {
            setState2(STATE_LISTEN);
        }
        class ConnectedThread extends Thread 
        {
            private final BluetoothSocket socket;
            private final InputStream inputStream;
            private final OutputStream outputStream;
 
            /**
             * If the streams cannot be obtained the error is only logged and both stream fields
             * stay null.
             */
            public ConnectedThread(BluetoothSocket socket) 
            {
            	DebugMessage.debugMsg(DEBUG_ID, "BulleTService:create ConnectedThread");
                this.socket = socket;
                InputStream tmpIn = null;
                OutputStream tmpOut = null;
 
                try
                {
                	tmpIn = socket.getInputStream();
                    tmpOut = socket.getOutputStream();
                } 
                catch (IOException e) 
                {
                	DebugMessage.debugMsg(DEBUG_ID, "BulleTService:temp sockets not created:"+e.getMessage());
                }
                inputStream = tmpIn;
                outputStream = tmpOut;
            }
            /**
             * Blocks in read until data arrives; an IOException, including the one caused by
             * cancel closing the socket, reports the loss and ends the thread.
             */
            public void run() 
            {
            	DebugMessage.debugMsg(DEBUG_ID, "BEGIN mConnectedThread");
                int bytes;
                // Keep listening to the InputStream while connected
                while (true) 
                {
                    try 
                    {
                        // Each read gets its own buffer, since it is handed to the handler
                        byte[] buffer = new byte[1024];
                        // Read from the InputStream
                        bytes = inputStream.read(buffer);
                        // Send the obtained bytes to the handler
                        handler.obtainMessage(SyviViaSCRA.DEVICE_MESSAGE_READ, bytes, -1,buffer).sendToTarget();
                    }
                    catch (IOException e)
                    {
                        DebugMessage.debugMsg(DEBUG_ID, "BulleTService:disconnected:"+e.getMessage());
                        connectionLost();
                        break;
                    }
                }
            }
            /**
             * Write to the connected OutStream.
             * @param buffer  The bytes to write
             */
            public void write(byte[] buffer) 
            {
                // Each successful write is echoed to the handler as DEVICE_MESSAGE_WRITE, which
                // bluetoothHandler has no case for; write errors are only logged.
                try 
                {
                    outputStream.write(buffer);
                    // Report the sent bytes to the handler
                    handler.obtainMessage(SyviViaSCRA.DEVICE_MESSAGE_WRITE, -1, -1, buffer).sendToTarget();
                } 
                catch (IOException e) 
                {
                	DebugMessage.debugMsg(DEBUG_ID,"BulleTService:Exception during write:" + e.getMessage());
                }
            }

            /**
             * Closing the socket is what unblocks the read in run.
             */
            public void cancel() 
            {
                try 
                {
                    socket.close();
                } 
                catch (IOException e) 
                {
                	DebugMessage.debugMsg(DEBUG_ID,"BulleTService:close() of connect socket failed:"+e.getMessage());
                }
            }
        }
        class ConnectThread extends Thread
        {
            private final BluetoothSocket socket;
            private final BluetoothDevice device;
 
            /**
             * The socket for serviceUuid is created here; a failure is logged and leaves socket
             * null.
             */
            public ConnectThread(BluetoothDevice device)
            {
                this.device = device;
                BluetoothSocket tmpssocket = null;
 
                try
                {
                    tmpssocket=InsecureBluetooth.createRfcommSocketToServiceRecord(device, serviceUuid, true);    
                } catch (IOException e) 
                {
                	DebugMessage.debugMsg(DEBUG_ID, "BulleTService:create() failed:"+e.getMessage());
                }
                socket = tmpssocket;
            }

            public void run() 
            {
            	DebugMessage.debugMsg(DEBUG_ID,"BEGIN mConnectThread");
                setName("ConnectThread");
                // Discovery is stopped before connecting, since a running scan slows down a
                // Bluetooth connection attempt.
                adapter.cancelDiscovery();
                try 
                {
                    socket.connect();
                }
                catch (IOException e) 
                {
                	// On failure the state drops to LISTEN, the socket is closed, and start resets
                	// the service, which posts LISTEN again.
                	connectionFailed();
                    try
                    {
                        socket.close();
                    } catch (IOException e2) 
                    {
                    	DebugMessage.debugMsg(DEBUG_ID,"BulleTService:unable to close() socket during connection failure:"+e2.getMessage());
                    }
                    // Start the service over to restart listening mode
                    BluetoothService.this.start();
                    return;
                }
                synchronized (BluetoothService.this) 
                {
                	// Cleared under the monitor before connected runs, so connected does not
                	// cancel this thread and close the socket it has just opened.
                	connectThread = null;
                }
                connected(socket, device);
            }
 
            public void cancel() 
            {
                try 
                {
                    socket.close();
                } catch (IOException e) 
                {
                	DebugMessage.debugMsg(DEBUG_ID,"BulleTService:close() of connect socket failed:"+e.getMessage());
                }
            }
        }
    }
    /**
     * Handler.Callback for callbackHandler, passing the audio reader controller's messages on to
     * the client; returning false lets the handler's own handleMessage run as well. Exceptions are
     * swallowed so one bad message does not stop later ones.
     */
    class MessageCallback implements Handler.Callback
    {
    	private MessageCallback()
    	{

    	}
        
        @Override
        public boolean handleMessage(Message msg)
        {
          try
		  {
			 switch(msg.what)
			 {
			 
			 case SyviViaSCRA.DEVICE_MESSAGE_DATA_START:
			 {
					// Forwarded only when DATA_START is enabled in eventMask.
					if((eventMask & SyviViaSCRA.DEVICE_EVENT_DATA_START) > 0)
					{
						clientHandler.obtainMessage(SyviViaSCRA.DEVICE_MESSAGE_DATA_START, "").sendToTarget();
					}
			 }
			 break;
			 case SyviViaSCRA.DEVICE_MESSAGE_DATA_CHANGE:
			 {
					if(msg.obj != null)
					{	 
						// processResponse first empties responseData through clearBuffers and then
						// stores the same string again, so the client receives exactly the text
						// that was parsed.
						responseData = (String)msg.obj;
						processResponse(responseData);
						if((eventMask & SyviViaSCRA.DEVICE_EVENT_DATA_CHANGE) > 0)
						{
							clientHandler.obtainMessage(SyviViaSCRA.DEVICE_MESSAGE_DATA_CHANGE, responseData).sendToTarget();
						}
					}	
			 }
			 break;
			 // Codes 4, 5 and 6 are all reported as DEVICE_MESSAGE_DATA_ERROR with no payload,
			 // whatever eventMask holds.
			 case 4:
			 case 5:
			 case 6:
				 clientHandler.obtainMessage(SyviViaSCRA.DEVICE_MESSAGE_DATA_ERROR).sendToTarget();
				 break;
			 case 7:
				 // For code 7 with arg1 equal to 3 the client receives a bare message with what 5;
				 // any other arg1 is reported as DATA_ERROR.
				 if (msg.arg1 == 3)
				 {
					 clientHandler.obtainMessage(5).sendToTarget();
				 }
				 else
				 {
					 clientHandler.obtainMessage(SyviViaSCRA.DEVICE_MESSAGE_DATA_ERROR).sendToTarget();
				 }
				 break;
	            		
			 }
          }
		  catch(Exception ex)
		  {
		  }
          return false;
        }
    }
	
}
