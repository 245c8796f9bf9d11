/*
 * Drives a card terminal over Bluetooth through one shared instance: public methods build command
 * packets and write them, and parseResponse decodes each reply and dispatches it by its template
 * byte or, for replies without data, by the current system state. Transaction progress lives in
 * shared fields (card status, transactionInProgress, PIN and fallback flags, chip failure count)
 * that both outgoing calls and reply handlers read and change. Multi-step jobs (file updates, P2PE
 * key reading, DUKPT key import) each set a state before sending, so the matching reply is routed
 * back to their next step. Results reach the app only through the two listeners, which most
 * methods call without a null check, so both must be set before use.
 */
package com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.paypal.merchant.sdk.R;
import com.paypal.merchant.sdk.domain.Currency;
import com.paypal.merchant.sdk.internal.SDKCore;
import com.paypal.merchant.sdk.internal.simulator.SimulatorNetworkService;
import com.paypal.merchant.sdk.internal.sound.SoundNotification;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.merchant.sdk.internal.util.StringUtil;
import com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport.listeners.TerminalStatusListener;
import com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport.listeners.TransactionStatusListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The Bond class is the core library class which provides functionality to perform
 * EMV transactions.
 */
@TargetApi(5)
public final class Bond {

    private static final String TAG = "BOND LIB";
    /**
     * True between the first and last packet of a chained reply; while it is set, parseResponse
     * appends each packet's data to receivedMessageBytes instead of handling it.
     */
    boolean isReadingChainedMessage;
    byte[] receivedMessageBytes;
    /**
     * Static, so it is shared by every instance; in this class it only gates the swipe-not-allowed
     * log line.
     */
    public static boolean DEBUG = true;
    
    /**
     * Created once by getInstance; the context of that first call is kept for the instance's whole
     * life.
     */
    private static Bond _bond;
    private final Context _ctx;
    /**
     * The listener is handed to Common.getBluetoothService, and the service it returns carries
     * every write made by sendMessage.
     */
    private BluetoothServiceListenerImpl bluetoothServiceListener;
    private BluetoothService bluetoothService;
    
    protected TerminalStatusListener terminalStatusListener;
    private TransactionStatusListener transactionStatusListener;
    
    /**
     * Values of currentSystemState. Only their distinctness matters: parseResponse and
     * handleSelectFileTemplate compare against them to decide which step a reply belongs to.
     */
    private static final int STATE_WAITING_FOR_CARD = 1;
    private static final int STATE_PROCESSING_CARD = 2;
    private static final int STATE_WAITING_FOR_PIN = 3;
    private static final int STATE_PROCESSING_ONLINE_RESPONSE = 6;
    private static final int STATE_WAITING_FOR_TERMINAL = 10;
    protected static final int STATE_IDLE = 9;
    private static final int STATE_WAITING_FOR_CARD_TAP = 21;
	/**
	 * States of the key, file-update and image jobs; each is set just before the command whose
	 * reply it has to catch.
	 */
	private static final int SELECTING_P2PE_FILES = 11;
	private static final int READING_P2PE_FILES = 12;
	private static final int SELECTING_DUKPT_FILES = 13;
	private static final int WRITING_DUKPT_FILES = 14;
	private static final int CHECKING_P2PE_STATUS = 15;
	private static final int INITIALIZING_P2PE = 16;
	private static final int PROCESSING_DUKPT_FILES = 17;
	private static final int SELECTING_UPDATE_FILE = 18;
	private static final int UPDATING_FILE = 19;
	private static final int CONFIGURING_TERMINAL_IMAGES = 20;
    /**
     * Total size given to updateModule, passed to updatingTerminal when a selected file starts
     * streaming.
     */
    private long _currentModuleSize = 0;
    /**
     * A new Timer is created for each incorrect-PIN status and stored here, replacing the previous
     * one.
     */
    private Timer _lastConnectWaitTimer = null;
    /**
     * Set when incorrectPIN(true) has been sent, so a pending timer skips its own
     * incorrectPIN(false) call; the timer clears it when it runs.
     */
    private boolean _incorrectPinNotified = false;
    /**
     * Set by a last-attempt PIN status; the next incorrect-PIN status then reports cardBlocked
     * instead of starting the timer.
     */
    private boolean _lastPinAttemptNotified = false;
    protected boolean PINEntryInProgress;
    private boolean isCardInserted = false;
    
    /**
     * Drives routing of replies that carry no TLV data and of file-select replies; see
     * parseResponse.
     */
    private int currentSystemState;
    private long amount;
    /**
     * Starts at 0, the sale value, until initiateEmvTransaction sets it.
     */
    private int txType = 0;
    private CardStatus currentCardStatus;
    private int currencyCode;
    /**
     * Counts chip-invalid reports since the last good insert; at 3 the fallback swipe is allowed.
     */
    protected int chipFailedCounter;
    protected boolean transactionInProgress;
    /**
     * After each chip-invalid report exactly one of this flag and retryChipCardInsert is set; PIN
     * messages and resetState clear both.
     */
    private boolean fallbackSwipeAllowedForChipCard;
    private boolean retryChipCardInsert;
    
    /**
     * Compared with the first byte of tag DFA102 through byteValue in
     * handleTerminalStatusChangedTemplate.
     */
    private static final Byte PIN_STATUS_OK = 0x02;
    private static final Byte PIN_STATUS_INCORRECT = 0x03;
    private static final Byte PIN_STATUS_LAST_ATTEMPT = 0x01;
    
    /**
     * Values for txType; startTransaction passes the chosen one to the start command, and the
     * card-removed and declined handlers branch on them.
     */
    public static class TransactionType {
    	public static final int SALE_TRANSACTION = 0;
		public static final int REFUND_TRANSACTION = 0x20;
    }
    
    /** Used to specify which type of contactless is this call for. */
    public enum ContactLessType {
        /** Contactless With MSD */
        MSD,
        /** Contactless With Chip */
        Chip,
        /** Not Contactless */
        UnKnown
    }
    
    /**
     * Largest read requested per P2PE file chunk; getReadLen caps each read at this or at the
     * bytes left.
     */
    private final int READ_FILE_CHUNK_SIZE = 240;
    /**
     * Keyed by the name the terminal echoes back in tag 84 of its select reply; an entry is
     * removed just before its streaming starts. HashMap iteration order is unspecified, so files
     * are not sent in the order they were added.
     */
    private final Map<String, File> filesPendingForUpdate = new HashMap<String, File>();
    
    private SoundNotification mSoundNotification;

    /**
     * Constructor, not meant to be called directly. Use getInstance method to instantiate.
     * 
     * @param ctx Context
     */
    private Bond(Context ctx) {
        this._ctx = ctx;
        this.bluetoothServiceListener = new BluetoothServiceListenerImpl(this);
        // Built here, so the Bluetooth service exists before any command can be sent.
        this.bluetoothService = Common.getBluetoothService(bluetoothServiceListener);
        this.isReadingChainedMessage = false;
        this.amount = 0;
        // Default currency code until initiateEmvTransaction takes one from a Currency.
        this.currencyCode = 826;
        this.chipFailedCounter = 0;
        this.setCurrentCardStatus(CardStatus.IDLE);
        // A new instance starts idle with the card status IDLE and no transaction.
        this.setSystemState(STATE_IDLE);
        this.transactionInProgress = false;
        this.PINEntryInProgress = false;
        this.fallbackSwipeAllowedForChipCard = false;
        this.retryChipCardInsert = false;
        this.mSoundNotification = new SoundNotification(ctx);
        this.isCardInserted = false;
    }

    /**
     * Gets instance of Bond class 
     * 
     *  @param ctx Context. Application context.  
     *  @return Bond instance of Bond class.
     */
    public static Bond getInstance(Context ctx) {
        // Only the first call creates the instance; a ctx passed to a later call is ignored.
        if (_bond == null) {
            _bond = new Bond(ctx);
        }
        return _bond;
    }

    /**
     *  Sets debugging mode true or false.
     *  
     *  @param debug boolean
     */
    public static void setDebug(boolean debug) {
        Bond.DEBUG = debug;
    }

    /**
     * Gets Current card status.
     * 
     * @return CardStatus current card status
     */
    public CardStatus getCurrentCardStatus() {
        return this.currentCardStatus;
    }

    private void setCurrentCardStatus(CardStatus currentCardStatus) {
        this.currentCardStatus = currentCardStatus;
    }

    /**
     * Gets Application context.
     * 
     * @return Context 
     */
    public Context getContext() {
        return this._ctx;
    }

    /**
     * Returns the terminal connection status.
     * 
     * @return true if the bluetooth is connected or simulation is enabled, false otherwise.
     */
    public boolean isTerminalConnected() {
        // Emulation for automated testing counts as connected without Bluetooth; otherwise the
        // service state must equal 2.
        if (SDKCore.isMiuraEmulationForAutomationTestingEnabled() || Common.getBluetoothService(bluetoothServiceListener).getState() == 2) {
            return true;
        } 
        return false;
    }

    public void setTerminalStatusListener(TerminalStatusListener terminalStatusListener) {
    	this.terminalStatusListener = terminalStatusListener;
    }
    
    /**
     * Sets transaction status call back listener.
     * 
     * @param transactionStatusListener TransactionStatusListener listener 
     */
    public void setTransactionStatusListener(TransactionStatusListener transactionStatusListener) {
    	this.transactionStatusListener = transactionStatusListener; 
    }

    /**
     * Call this method when terminal is connected so that app can listen for card inserted event. 
     * 
     */
    public void startListeningForCardEvents() {
    	 // Not connected means connectionLost is reported and nothing is sent; the same guard
    	 // opens most commands below.
    	 if (!isTerminalConnected()) {
    		 terminalStatusListener.connectionLost();
         } else {
        	 
        	 // A running transaction is left untouched: no reset, no new registration and no state
        	 // change.
        	 if (transactionInProgress) {
        		 Logging.v(TAG, "Transaction already in progress. Returning back.");
        		 return;
        	 }

        	 
        	 // Clears per-transaction flags and the amount before registering, so stale fallback
        	 // or retry flags do not affect the next card.
        	 resetState();
        	 
    		 this.listenForCardEvents();			
    		 
    		 // The state is set after the register command is sent; listenForCardEvents has
    		 // already moved the card status to LISTENING.
    		 this.setSystemState(STATE_WAITING_FOR_CARD);
        }
    }
    
    /**
     * Initiates EMV Transaction.
     * 
     * @param amount of transaction as long.
     * @param currency currency of the transaction
     * @param transactionType see {@link TransactionType}
     * @param isContactlessOnly true to wait for a contactless tap
     */
    public void initiateEmvTransaction(long amount, Currency currency, int transactionType, boolean isContactlessOnly) {
    	// Per-transaction flags are cleared before the start command. startTransaction sends
    	// nothing when the amount is 0 or less, so transactionInProgress is set only for a
    	// positive amount.
    	transactionInProgress = amount > 0;
    	this.amount = amount;
    	// The code comes from the domain Currency and replaces the default for this and later
    	// transactions.
    	this.currencyCode = currency.getCode();
    	this.txType = transactionType;
    	
    	this.PINEntryInProgress = false;
    	this.retryChipCardInsert = false;
    	this.fallbackSwipeAllowedForChipCard = false;
    	chipFailedCounter = 0;
    	// With the time at 0, a later cancel button press aborts at once instead of being held
    	// back (see handleKeyboardButton).
    	onlineAuthorizationEventReceivedTime = 0;
    	
    	startTransaction(isContactlessOnly);
    }

	/**
	 * Leaves transactionInProgress, txType and the system state unchanged; callers set those
	 * themselves.
	 */
	void resetState() {
		retryChipCardInsert = false;
		fallbackSwipeAllowedForChipCard = false;
		chipFailedCounter = 0;
		this.setCurrentCardStatus(CardStatus.IDLE);
		amount = 0;
		
		onlineAuthorizationEventReceivedTime = 0;
	}

   /**
    *  This method is called after connection to terminal is successful.
    *  
    * @param deviceName name of connected terminal. 
    */
    public void readerConnected(String deviceName) {
    	// The system state moves to waiting-for-terminal before the app hears of the connection.
    	this.terminalConnected(deviceName);
    	terminalStatusListener.connected(deviceName);
    }

    /**
     * This method is called when Bond is unable to connect to the terminal.
     * 
     */
    public void readerConnectionFailed() {
    	// Clears every transaction and card flag so a later connection starts from idle;
    	// readerDisconnected does the same before reporting connectionLost.
    	this.setSystemState(STATE_IDLE);
    	transactionInProgress = false;
    	isCardInserted = false;
        this.setCurrentCardStatus(CardStatus.IDLE);
        terminalStatusListener.connectionFailed();
    }
    
    /**
     * This method is called when terminal is disconnected from Bond.
     * 
     */
    public void readerDisconnected() {
    	this.setSystemState(STATE_IDLE);
    	transactionInProgress = false;
    	isCardInserted = false;
    	this.setCurrentCardStatus(CardStatus.IDLE);
    	terminalStatusListener.connectionLost();
    }
    /** This method is called as Bond attempts connecting to the terminal. */
    public void connectingToReader(String miuraAddress) {
    	// The only notifier here that checks the listener for null first.
    	if (terminalStatusListener != null) {
    	    terminalStatusListener.connecting(miuraAddress);
    	}
    }
    
    public void onTransactionFinalize() {
    	transactionInProgress = false;
    }

    /**
     * Call this method to abort a transaction.
     * 
     */
    public void abortTransaction() {
        if (!this.isTerminalConnected()) {
        	terminalStatusListener.connectionLost();
            return;
        } else {
        	Logging.v(TAG, "Aborting transaction....");
            // Abort is sent before local state changes; the transaction is marked over whatever
            // the terminal replies.
            sendMessage(CommandPacket.COMMAND_ABORT_TRANSACTION);
            this.setSystemState(STATE_IDLE);
            // A card still PRESENT keeps that status, so isCardInserted stays true until the
            // removal event arrives.
            if (isCardRemoved()) {
            	this.setCurrentCardStatus(CardStatus.IDLE);
            }
            transactionInProgress = false;
        }
    }

	private boolean isCardRemoved() {
		return !CardStatus.PRESENT.equals(this.currentCardStatus);
	}
    
    /**
     * This method is used to check whether the card is inserted or not prior to initiating a transaction.
     * 
     * @return boolean True if the card is inserted.
     */
    public boolean isCardInserted() {
    	// Either signal counts: the flag and the PRESENT status are cleared at different points,
    	// for example abortTransaction can leave the status PRESENT after a removal event has
    	// cleared the flag.
    	return isCardInserted || CardStatus.PRESENT.equals(this.currentCardStatus);
    }

    /**
     * This method will display text on the terminal screen
     * 
     * @param stringToDisplay message to display.
     * @param withSystemIcons boolean to decide whether to display system icon also on the screen.
     */
    public void displayTextOnTerminalScreen(String stringToDisplay, boolean withSystemIcons) {
        if (!this.isTerminalConnected()) {
        	terminalStatusListener.connectionLost();
            return;
        } else {
        	Logging.v(TAG, "displayTextOnTerminalScreen.....");
        	// Text must be strictly shorter than the limit: without icons up to 83 characters are
        	// sent, with icons up to 62. Longer text is only logged and nothing is sent.
        	int maxCharsForDisplayText = 84;
        	if(withSystemIcons) {
        		// 21 chars on first line and 42 chars on remaining 2 lines
        		maxCharsForDisplayText =  63;
        	}
        	
        	if(stringToDisplay.length() >= maxCharsForDisplayText) {
        		Logging.d(TAG, "text length greater than max chars allowed"
        				+ (withSystemIcons?" for display with system icons.":"."));
            }
            else {
            	// Windows-1252 gives one byte per character, so the character limit is also the
            	// byte count of the text.
            	sendMessage(CommandPacket.getDisplayTextCommand(stringToDisplay.getBytes(Charset.forName("Windows-1252")), withSystemIcons));
            }
        }
    }
    
    /**
     * This method displays an image from a list of images on terminal.
     * 
     * @param imageName name of the image in which the text will be displayed
     */
    public void displayImageOnTerminalScreen(String imageName) {
        if (!this.isTerminalConnected()) {
        	terminalStatusListener.connectionLost();
            return;
        } else {
        	Logging.v(TAG, "displayImageOnTerminalScreen.....");

            // The image name uses the platform default charset, unlike displayed text and media
            // type.
            sendMessage(CommandPacket.getDisplayImageCommand(imageName.getBytes()));
        }
    }

    /**
     * This method displays media on terminal.
     * 
     * @param mediaType MediaType
     * @param mediaName MediaName
     * @param xPosition xPosition
     * @param yPosition yPosition
     * @param width width
     * @param height height
     */
    public void displayMediaOnTerminalScreen(String mediaType, String mediaName, int xPosition, int yPosition, int width, int height) {
        if (!this.isTerminalConnected()) {
        	terminalStatusListener.connectionLost();
            return;
        } else {
        	Logging.v(TAG, "displayMediaOnTerminalScreen.....");
            // Media type is encoded as Windows-1252 while the media name uses the platform default
            // charset.
            sendMessage(CommandPacket.getDisplayMediaCommand(mediaType.getBytes(Charset.forName("Windows-1252")), mediaName.getBytes(), xPosition, yPosition, width, height));
        }
    }
    
    /**
     * This method configures Image on terminal.
     * 
     * @param sizeOfByteArray sizeOfByteArray
     * @param imageName name of the image
     */
    public void asyncConfigureImageOnTerminal(int sizeOfByteArray, String imageName) {
        if (!this.isTerminalConnected()) {
        	terminalStatusListener.connectionLost();
            return;
        } else {
        	Logging.v(TAG, "asyncConfigureImageOnTerminal.....");
        	
        	// If the reply carries no data, this state makes parseResponse report success exactly
        	// when the status word is 0x9000.
        	this.setSystemState(CONFIGURING_TERMINAL_IMAGES);

            sendMessage(CommandPacket.getConfigureImageCommand(sizeOfByteArray, imageName.getBytes()));
        }
    }
    
    /**
     * This method gets terminal's information(capabilities). Give a call to this method to 
     * get information of capabilities of terminals and their version on the terminal status listener.
     */
    public void asyncGetTerminalInformation() {
        if (!this.isTerminalConnected()) {
        	terminalStatusListener.connectionLost();
            return;
        } else {
        	Logging.v(TAG, "Checking terminal's information(capabilities).....");
        	// Tells handleResponseDataTemplate that the next ED template is device information
        	// rather than EMV configuration; it is cleared once that reply is handled.
        	this.mIsHandlingDeviceInfoResponse = true;
        	sendMessage(CommandPacket.COMMAND_GET_DEVICE_INFO);
        }
    }

	/** This method gets terminal's battery level on the callback */
    public void asyncGetTerminalBatteryLevel() {
        if (!this.isTerminalConnected()) {
        	terminalStatusListener.connectionLost();
            return;
        } else {
        	Logging.v(TAG, "Checking terminal's battery level.....");
        	CommandPacket command = CommandPacket.COMMAND_CHECK_BATTERY_LEVEL;
			// Under emulation the command goes to the simulator service instead of Bluetooth;
			// starting transactions and online responses follow the same pattern.
			if(SDKCore.isMiuraEmulationForAutomationTestingEnabled()) {
				SimulatorNetworkService networkService = SimulatorNetworkService.getInstance(this);
				networkService.sendCommandAndWaitForResponse(null, command.getCommand(), false);
			} else {
				sendMessage(command);
			}
        }
    }
    
    /** This method gets terminal's software version on the callback */
    public void asyncGetTerminalSoftwareVersion() {
        if (!this.isTerminalConnected()) {
        	terminalStatusListener.connectionLost();
            return;
        } else {
        	Logging.v(TAG, "Checking terminal's config.....");
        	sendMessage(CommandPacket.COMMAND_GET_CONFIG);
        }
    }
    
    /**
     * This is a generic method to send any command to terminal.
     * 
     * @param command String - Hex string of the command.
     */
    public void sendCommand(String command) {
        if (!this.isTerminalConnected()) {
        	terminalStatusListener.connectionLost();
            return;
        } else {
        	Logging.v(TAG, "Sending a command to terminal");
        	String commandToSend = command;
        	// The hex text becomes the APDU bytes unchanged and is wrapped in a packet with the
        	// two header bytes shown.
        	byte[] commandBytes = ByteArrayUtil.hexStringToByteArray(commandToSend);
        	CommandPacket packet = new CommandPacket((byte)0x01,(byte)0x00, new CommandAPDU(commandBytes));
        	sendMessage(packet);
        }
    }
    
    /**
     * This method adds file to the list of files pending for updation
     * @param fileName  of file to write to terminal
     * @param fileofNewContents  please see {@link File}
     */
    public void addUpdateFile(String fileName, File fileofNewContents) {
    	// Adding the same name again replaces the earlier file.
    	filesPendingForUpdate.put(fileName, fileofNewContents);
    }
    
    /**
     * This method calls updating the terminal content by writing each file to terminal.
     * @param sizeOfmodule total size of existing file and additional file's size.
     */
    public void updateModule(long sizeOfmodule) {
    	// Only the first pending file is selected here; each following one is selected when the
    	// terminal's DFA304 reply for the previous file arrives in handleResponseDataTemplate.
    	_currentModuleSize = sizeOfmodule;
    	streamNextFile();
    }

    /**
     * This method streams the next pending file, if any, to the terminal.
     * 
     *  @return boolean - false if there are no more pending files for writing
     */
	private boolean streamNextFile() {
		// The name is read but not removed here; removal happens once the terminal confirms the
		// select and streaming begins.
		String nextFile = getNextPendingFileForUpdate();
		
		boolean hasMoreFilesForUpdate = true;
		
		if(nextFile != null) {
			Logging.i("Bond", "Selecting for Update: " + nextFile);
			this.selectFileForUpdate(nextFile);
		} else {
			hasMoreFilesForUpdate = false;
			// With nothing pending, terminalUpdated is reported at once.
			terminalStatusListener.terminalUpdated();
		}
		return hasMoreFilesForUpdate;
	}

    /** 
     * Use this method to get name of next file in the queue to be updated, if any
     * 
     * @return String - name of next file to be updated or null if no more files are pending for update.
     */
	public String getNextPendingFileForUpdate() {
		Set<String> keySet = filesPendingForUpdate.keySet();
		// Returns the first key in the map's own iteration order, or null for an empty map.
		return keySet.iterator().hasNext()?keySet.iterator().next():null;
	}
	
	/**
	 * Checks if there are files pending for update
	 * 
	 * @return boolean - true if there are files yet to be written to the terminal.
	 */
	public boolean hasFilesPendingForUpdate() {
		return !filesPendingForUpdate.isEmpty();
	}

	/**
     * This method streams file to terminal.
     * 
     * @param fileName of the file to be updated
     */
    private void streamAfterSelectFileReturned(String fileName) {
        if (!this.isTerminalConnected()) {
        	terminalStatusListener.connectionLost();
            return;
        } else {
        	this.setSystemState(UPDATING_FILE);
        	// The entry is removed before streaming, so a repeated select reply for the same name
        	// finds nothing pending.
        	File file = filesPendingForUpdate.remove(fileName);
        	int sizeLeft;
        	int offset = 0;
        	BufferedInputStream buf = null;
        	FileInputStream fin = null;
        	if(file != null) {
        		sizeLeft = (int) file.length();
        	} else {
        		// A name with no stored file reports terminalUpdateFailed and sends nothing.
        		terminalStatusListener.terminalUpdateFailed();
				return;
        	}
        	try {
        		fin = new FileInputStream(file);
				buf = new BufferedInputStream(fin);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
				terminalStatusListener.terminalUpdateFailed();
				return;
			}

        	// Streaming uses this local chunk size of 122880 bytes, separate from the 240-byte
        	// field used for key-file reads.
        	int READ_FILE_CHUNK_SIZE = 122880;
        	byte[] localBuffer = new byte[READ_FILE_CHUNK_SIZE];
        	int bytesRead = 0;
        	int totalBytesWritten = 0;
            

        	// Each pass sends a stream command for the chunk's offset and length, then the raw
        	// chunk. Example: a 300000-byte file goes as 122880 at offset 0, 122880 at 122880,
        	// then 54240 at 245760; only that last read equals sizeLeft, so only its command gets
        	// a first argument of 1.
        	while (sizeLeft != 0) {
            	try {
					bytesRead = buf.read(localBuffer, 0, READ_FILE_CHUNK_SIZE);
				} catch (IOException e) {
					e.printStackTrace();
				}
                CommandPacket streamBinaryCommand;
				if (sizeLeft == bytesRead) {
					streamBinaryCommand = CommandPacket.getStreamBinaryCommand(1, 0, offset, bytesRead, 1000);
					Logging.i("Bond", "Now Writing the last chunk of " + fileName);
				} else {
                    streamBinaryCommand = CommandPacket.getStreamBinaryCommand(0, 0, offset, bytesRead, 1000);
                }
            	totalBytesWritten += bytesRead;
            	// The connection is checked for each chunk; a drop reports terminalUpdateFailed
            	// and leaves the loop.
            	if (!this.isTerminalConnected()) {
            		terminalStatusListener.terminalUpdateFailed();
                    break;
                }
            	
            	// Progress is the running total including this chunk and is reported before the
            	// chunk is sent.
            	terminalStatusListener.reportUpdateProgress(totalBytesWritten);
            	
            	sendMessage(streamBinaryCommand);
                sendMessage(localBuffer, bytesRead);
                sizeLeft -= bytesRead;
                offset += bytesRead;
			}
            
        	try {
				fin.close();
				buf.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
    }

    /**
     * This method will reset the terminal.
     */
    public void resetDevice() {
    	// Sent without the connection check the other commands use, so this call never reports
    	// connectionLost.
    	CommandAPDU command = new CommandAPDU(0xD0, 0x00, 0x01, 0x00, 0x00);
    	sendMessage(new CommandPacket(command));
	}

    /**
     * This method gets EMV configuration version on the callback
     */
    public void asyncGetEMVConfigVersion() {
        if (!this.isTerminalConnected()) {
        	terminalStatusListener.connectionLost();
            return;
        } else {
            Logging.v(TAG, "Checking terminal's config.....");
            sendMessage(CommandPacket.COMMAND_GET_EMV_CONFIG);
        }
    }

    /**
     * This method checks P2PE status
     */
    public void checkP2PE() {
        if (!this.isTerminalConnected()) {
        	terminalStatusListener.connectionLost();
            return;
        } else {
            Logging.v(TAG, "Checking terminal's P2PE Status.....");
            // The P2PE status comes back as tag DFAE01, which handleResponseDataTemplate turns
            // into a P2PEStatus or P2PEException.
            this.setSystemState(CHECKING_P2PE_STATUS);
            sendMessage(CommandPacket.COMMAND_CHECK_P2PE);
        }
    }
    
    /**
     * This method initiates P2PE
     */
    public void initP2PE() {
        if (!this.isTerminalConnected()) {
        	terminalStatusListener.connectionLost();
            return;
        } else {
            Logging.v(TAG, "Initializing terminal's P2PE .....");
            // INITIALIZING_P2PE makes parseResponse treat a data-less 0x9000 reply as the signal
            // to read the keys, and map other SW2 values to initP2PEFailed.
            this.setSystemState(INITIALIZING_P2PE);
            sendMessage(CommandPacket.COMMAND_INIT_P2PE);
        }
    }
    
    /**
     * This method reads P2PE keys
     */
    private void asyncGetP2PEKeys() {
        if (!this.isTerminalConnected()) {
        	terminalStatusListener.connectionLost();
            return;
        } else {
            Logging.v(TAG, "Reading P2PE Keys .....");
            // A fresh list for each run; the index restarts at the first of the four file names.
            P2PEFiles = new ArrayList<TerminalKey>();
            this.setSystemState(SELECTING_P2PE_FILES);
            currentP2PEFileIndex = 0;
            selectP2PEFile(P2PEFileNames[currentP2PEFileIndex]);
        }
    }
    
    /**
     * This method selects a P2PE file
     * 
     * @param fileName file to be read
     */
    private void selectP2PEFile(String fileName) {
        if (!this.isTerminalConnected()) {
        	terminalStatusListener.connectionLost();
            return;
        } else {
            Logging.v(TAG, "Selecting P2PE Keys -> " + fileName);
            this.setSystemState(SELECTING_P2PE_FILES);
            
            // File name as data; because the state is SELECTING_P2PE_FILES, the terminal's 0x6F
            // reply comes back to selectP2PEFileResponseReceived.
            CommandAPDU selectDUKPTFiles = new CommandAPDU(0x00, 0xA4, 0x00, 0x00, fileName.getBytes());
            
            sendMessage(new CommandPacket(selectDUKPTFiles));
        }
    }
    
    /**
     * This method reads a portion of P2PE file
     * 
     * @param currentOffset offset in the file to read from
     * @param length number of bytes to read
     */
    private void readP2PEFile(final int currentOffset, int length) {
        Logging.v(TAG, "Reading " + length + " byte from offset " + currentOffset + " from file -> " + P2PEFileNames[currentP2PEFileIndex]);
        
        // READING_P2PE_FILES makes parseResponse pass the reply data straight to
        // readP2PEFileResponseReceived without TLV parsing.
        this.setSystemState(READING_P2PE_FILES);
        
        // The offset is split into three bytes: the first, with bit 0x80 set, becomes P1, the
        // second P2, and the third is sent as the single data byte; length is the expected reply
        // size.
        byte[] bytes = ByteArrayUtil.intToByteArray(currentOffset, 3);
        byte offset1 = (byte) ((byte)0x80 | bytes[0]);
        byte offset2 = bytes[1];
        byte offset3 = bytes[2];
        
        CommandAPDU readP2PEFiles = new CommandAPDU(0x00, 0xB0, offset1, offset2, new byte[]{offset3}, length);
        
        sendMessage(new CommandPacket(readP2PEFiles));
    }
    
    /**
     * This method sets the terminal's date and time
     */
    public void setTerminalDateTime(){
        // Date and time come from the device clock, six digits each, and are inserted as hex text
        // into the fixed command string passed to sendCommand.
        Date d=new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd");
        SimpleDateFormat sdf2 = new SimpleDateFormat("HHmmss");
        String datePart = sdf.format(d);
        String timePart = sdf2.format(d);
        this.sendCommand("D01000000DE00B9A03"+datePart+"9F2103"+timePart);
    }

    private void readP2PEFileResponseReceived(byte[] data) {
    	try {
    		// Each reply is copied in at the current offset, then the offset moves on by
    		// getReadLen. Example for a 500-byte file: reads of 240, 240 and 20 take the offset 0,
    		// 240, 480, 500, and at 500 the next file starts.
    		System.arraycopy(data, 0, currentP2PEFileContent, currentP2PEFileCurrentOffset, data.length);
            currentP2PEFileCurrentOffset += getReadLen();
            if (currentP2PEFileCurrentOffset >= currentP2PEFileSize) {
                readNextP2PEFile();
            } else {
                readP2PEFile(currentP2PEFileCurrentOffset, getReadLen());
            }
		} catch (Exception e) {
			// Any exception, such as a reply longer than the space left in the buffer, restarts
			// the flow from checkP2PE.
			e.printStackTrace();
			checkP2PE();
		}
    }

	private void readNextP2PEFile() {
		// The finished buffer is stored under the current file's name before the index moves on.
		TerminalKey temKey = new TerminalKey();
		temKey.setFileName(P2PEFileNames[currentP2PEFileIndex]);
		setP2PEFileContent(temKey);
		P2PEFiles.add(temKey);
		
		currentP2PEFileIndex++;
		// After the last of the four names, all collected keys go to the listener. P2PEFiles is
		// renewed at the start of each run, so it holds only this run's keys.
		if (currentP2PEFileIndex >= P2PEFileNames.length) {
			terminalStatusListener.P2PEKeysInitialised(P2PEFiles);
		} else {
		    selectP2PEFile(P2PEFileNames[currentP2PEFileIndex]);
		}
	}

	private void setP2PEFileContent(TerminalKey temKey) {
		// Every occurrence of 'IKSN: ' is removed; importKey adds the prefix back for iksn files,
		// so a read key can be imported again.
		temKey.setContent(new String(currentP2PEFileContent).replaceAll("IKSN: ", "").getBytes());
	}
    
    private void selectP2PEFileResponseReceived(HashMap<String, ArrayList<TLV>> parsedTLVs){
        if (!this.isTerminalConnected()) {
        	terminalStatusListener.connectionLost();
            return;
        } else {
            Logging.v(TAG, "Reading P2PE Keys -> " + P2PEFileNames[currentP2PEFileIndex]);
            // Offset and size are reset for each selected file, before tag 80 is read.
            currentP2PEFileCurrentOffset = 0;
            currentP2PEFileSize = 0;
            if(parsedTLVs.containsKey("80")) {
                ArrayList<TLV> tlvs = parsedTLVs.get("80");
                TLV tlv = tlvs.get(0);
                byte[] value = tlv.getValue();
                for (int i = 0; i < value.length; i++) {
                    // The size is read big-endian from tag 80: bytes 01 F4 give (0<<8)+1 = 1, then
                    // (1<<8)+0xF4 = 500. Without tag 80 the size stays 0 and the earlier buffer is
                    // kept.
                    currentP2PEFileSize = (currentP2PEFileSize << 8) + (value[i] & 0xFF);
                }
                Logging.v(TAG, "File size -> " + currentP2PEFileSize);
                currentP2PEFileContent = new byte[currentP2PEFileSize];
            }
            readP2PEFile(0, getReadLen());
        }
    }

	private int getReadLen() {
		// Example: size 500 at offset 480 gives min(240, 20) = 20; at offset 0 it gives 240.
		return Math.min(READ_FILE_CHUNK_SIZE, currentP2PEFileSize - currentP2PEFileCurrentOffset);
	}
    
    /**
     * This method imports DUKPT keys in the terminal
     * 
     * @param files TerminalKeys to be imported
     */
	public void asyncImportDUKPTKeys(ArrayList<TerminalKey> files){
	    // Files are imported in list order; the list must hold at least one key, since get(0) is
	    // called at once.
	    this.DUKPTFiles = files;
        this.setSystemState(SELECTING_DUKPT_FILES);
        currentDUKPTFileIndex = 0;
        selectDUKPTFileForImport(DUKPTFiles.get(currentDUKPTFileIndex).getFileName());
	}
	
	private void selectDUKPTFileForImport(String fileName) {
        if (!this.isTerminalConnected()) {
        	terminalStatusListener.connectionLost();
            return;
        } else {
            Logging.v(TAG, "Selecting DUKPT Keys -> " + fileName);
            this.setSystemState(SELECTING_DUKPT_FILES);
            
            // Differs from the P2PE select only in P1, which is 0x01 here.
            CommandAPDU selectDUKPTFiles = new CommandAPDU(0x00, 0xA4, 0x01, 0x00, fileName.getBytes());
            
            sendMessage(new CommandPacket(selectDUKPTFiles));
        }
    }
	
	/**
	 * Reached from handleSelectFileTemplate while the state is SELECTING_DUKPT_FILES; the reply's
	 * TLVs are not inspected before the write starts.
	 */
	private void selectDUKPTFileForImportResponseReceived(HashMap<String, ArrayList<TLV>> parsedTLVs){
        if (!this.isTerminalConnected()) {
        	terminalStatusListener.connectionLost();
            return;
        } else {
            Logging.v(TAG, "Importing DUKPT Keys -> " + DUKPTFiles.get(currentDUKPTFileIndex).getFileName());
            importKey();
        }
	}
	
	private void selectFileForUpdate(String fileName) {
		
        if (!this.isTerminalConnected()) {
        	terminalStatusListener.connectionLost();
            return;
        } else {
            // SELECTING_UPDATE_FILE matches neither key-select state, so the 0x6F reply takes the
            // update branch of handleSelectFileTemplate.
            this.setSystemState(SELECTING_UPDATE_FILE);
            
            CommandAPDU selectUpdateFiles = new CommandAPDU(0x00, 0xA4, 0x00, 0x00, fileName.getBytes());
            
            sendMessage(new CommandPacket(selectUpdateFiles));
        }
    }
    
    private int currentP2PEFileIndex = 0;
    /**
     * Read in this order; readNextP2PEFile hands all collected keys to the listener after the
     * fourth.
     */
    private String[] P2PEFileNames = new String[]{"suggested-iksn.txt", "prod-sign.crt", "terminal.crt", "temp-keyload.crt"};
    private int currentP2PEFileSize = 0;
    private int currentP2PEFileCurrentOffset = 0;
    /**
     * Sized from tag 80 of each select reply and filled by successive reads.
     */
    private byte[] currentP2PEFileContent = null;
    private ArrayList<TerminalKey> P2PEFiles = new ArrayList<TerminalKey>();

    private int currentDUKPTFileIndex = 0;
    ArrayList<TerminalKey> DUKPTFiles;

    /**
     * importKey sets messageCounter to the number of chunks it sent; importKeyResponseReceived
     * counts replies until the two match.
     */
    private int importKeyResponseCounter = 0;
    private int messageCounter = 0;

    /* 
     *  Writes the current key file to the terminal in chunks of 248 bytes.
     */
    private void importKey() {
    	// WRITING_DUKPT_FILES routes every reply to importKeyResponseReceived, with or without
    	// data.
    	this.setSystemState(WRITING_DUKPT_FILES);
	    importKeyResponseCounter = 0;
	    
	    byte[] bytesToWrite = DUKPTFiles.get(currentDUKPTFileIndex).getContent();
	    
        int offset = 0;
    	int length = 0;
    	int currentMessageCounter = 0;
    	
    	// Certificate text with no line breaks is rewrapped into 64-character lines between the
    	// BEGIN and END markers. Example: 130 characters give lines of 64, 64 and 2; 128
    	// characters give two lines, since the empty third piece adds no newline. Text that
    	// already has a newline is sent exactly as stored.
    	if (DUKPTFiles.get(currentDUKPTFileIndex).getFileName().equalsIgnoreCase("hsm.crt")) {
    		String content = new String(bytesToWrite);
    		content = content.replace("-----BEGIN CERTIFICATE-----", "");
    		content = content.replace("-----END CERTIFICATE-----", "");
    		
    		if (!content.contains("\n")) {
    		    StringBuilder sb = new StringBuilder();
    		
    		    for (int i = 0; i <= content.length()/64; i++) {
    			    int e = Math.min((i + 1) * 64, content.length());
    			    String sub = content.substring(i * 64, e);
    			    sb.append(sub);
    			    if (sub.length() > 0) {
    				    sb.append("\n");
	    		    }
	    	    }
	    	
	    	    bytesToWrite = ("-----BEGIN CERTIFICATE-----\n" + sb.toString() + "-----END CERTIFICATE-----").getBytes();
	        }
    
    	} else if (DUKPTFiles.get(currentDUKPTFileIndex).getFileName().contains("iksn")) {
    		// Any file name containing iksn gets the 'IKSN: ' prefix, unless the text already has
    		// it.
    		String stringToWrite = new String(bytesToWrite);
    		if (!stringToWrite.contains("IKSN: ")) {
    			stringToWrite = "IKSN: " + stringToWrite;
    			bytesToWrite = stringToWrite.getBytes();
    		}
    	}
        
        // All chunks are sent back to back without waiting for replies. Example: 600 bytes go as
        // offset 0 length 248, offset 248 length 248, offset 496 length 104; 496+104 = 600 ends
        // the loop and messageCounter becomes 3.
        while ((offset + length) != bytesToWrite.length) {
    
            offset = (currentMessageCounter) * 248;	
            length = Math.min(248, bytesToWrite.length - offset);
            
            // The offset is encoded as in readP2PEFile, but its third byte leads the chunk's data
            // instead of standing alone.
            byte[] bytes = ByteArrayUtil.intToByteArray(offset, 3);
            byte offset1 = (byte) ((byte)0x80 | bytes[0]);
            byte offset2 = bytes[1];
            byte offset3 = bytes[2];
            
            byte[] data = new byte[length + 1];
            data[0] = offset3;
            System.arraycopy(bytesToWrite, offset, data, 1, length);
            
            CommandAPDU importKeys = new CommandAPDU(0x00, 0xD6, offset1, offset2, data);
            
            sendMessage(new CommandPacket(importKeys));
            
            currentMessageCounter++;
        }
        
        messageCounter = currentMessageCounter;
	}
	
	private void importKeyResponseReceived(byte[] data) {
		
		
		Logging.v(TAG, "Import Key Response received: " + ByteArrayUtil.byteArrayToHexString(data));
		
		// Each reply counts once; only when the count reaches messageCounter does the next file
		// get selected.
		importKeyResponseCounter++;
		
		if (importKeyResponseCounter == messageCounter) {
		    
		    this.setSystemState(SELECTING_DUKPT_FILES);
		    
		    currentDUKPTFileIndex++;
		    
    		// After the last file the import is committed by one command under
    		// PROCESSING_DUKPT_FILES, whose status word parseResponse maps to success or an
    		// ImportKeyException.
    		if (currentDUKPTFileIndex >= DUKPTFiles.size()) {
    			Logging.v(TAG, "Processing Keys.......");
    			this.setSystemState(PROCESSING_DUKPT_FILES);
    			sendMessage(CommandPacket.COMMAND_IMPORT_P2PE_KEYS);
    		} else {
                selectDUKPTFileForImport(DUKPTFiles.get(currentDUKPTFileIndex).getFileName());
            }
		}
		
		
	}

    private void sendMessage(CommandPacket packet) {
    	// One packet can yield several commands; each is written separately, in order.
    	for (CommandPacket command : packet.getCommands()) {
    	    sendMessage(command.getCommand(), command.getCommand().length);
    	}
    }
    
    /** Sends a command to terminal. */
    private void sendMessage(byte[] bs, int length) {
        // Empty arrays are skipped. Only arrays under 1000 bytes are logged in hex, so the
        // 122880-byte stream buffer never is. Write failures are logged and not rethrown, so
        // callers get no error.
        if (bs.length > 0) {
        	if(bs.length < 1000) {
        		Logging.v(TAG, "Message To Terminal: " + ByteArrayUtil.byteArrayToHexString(bs));
        	}
            try {
                bluetoothService.write(bs, length);
            } catch (Exception e) {
            	Logging.e("Bond", "IO Exception while sending a message to the terminal" + e.getMessage());
            }
        }
    }

    
    /**
     * Connects terminal's bluetooth device
     * @param deviceToConnect bluetooth device having miura terminal
     */
    public void connectToTerminal(BluetoothDevice deviceToConnect) {
        bluetoothService.connect(deviceToConnect);
    }
    
    /**
     * Disconnects terminal's bluetooth device
     */
    public void disconnectTerminal() {
    	bluetoothService.stop();
    }
    
    /**
     * Registers for card insert event
     */
    public void listenForCardEvents() {
        // LISTENING lets a card-removed event just mark the card NOT_PRESENT instead of reporting
        // a failed swipe.
        this.setCurrentCardStatus(CardStatus.LISTENING);
        sendMessage(CommandPacket.COMMAND_REGISTER_FOR_CARD_EVENTS);
    }

    /**
     * De register for card insert event
     */
    public void stopListeningForCardEvents() {
        sendMessage(CommandPacket.COMMAND_DEREGISTER_FOR_CARD_EVENTS);
    }
    
    /**
     * Registers for keyboard button events
     */
    public void listenForKeyboardEvents() {
        sendMessage(CommandPacket.COMMAND_REGISTER_FOR_KEYBOARD_EVENTS);
    }
	
	/** This method should be called once an online authorization has been received.
	    @param responseBytes Response bytes from online authorization.
	*/
	public void onlineAuthorisationResponseReceived(byte[] responseBytes) {
        // With the mock server, a response whose hex text contains 3030 marks the next decline to
        // be turned into a simulated approval.
        if (SDKCore.isMockServerBeingUsed()) {
			String hexString = StringUtil.hex(responseBytes);
			mShouldSimluateTerminalApprove = hexString.contains("3030");
		}

	    // Set before sending, so a 9F25 status reply is reported as transactionTerminated rather
	    // than invalidCard.
	    this.setSystemState(STATE_PROCESSING_ONLINE_RESPONSE);
        CommandPacket command = CommandPacket.getContinueAuthTransactionCommand(responseBytes);
        if(SDKCore.isMiuraEmulationForAutomationTestingEnabled()) {
        	SimulatorNetworkService networkService = SimulatorNetworkService.getInstance(this);
			networkService.sendCommandAndWaitForResponse(null, command.getCommand(), false);
        } else {
			sendMessage(command);
		}
	}
	
	/**
	 * Sends selected payment application to bond method.
	 *  
	 * @param paymentApplication selected by user
	 */
	public void selectPaymentApplication(PaymentApplication paymentApplication) {
	    // Answers a decisionRequired callback; sent with no connection check and no state change.
	    sendMessage(CommandPacket.getContinueAuthTransactionCommand(paymentApplication));
	}
	
	/** De registers from keyboard events */
    public void stopListeningForKeyboardEvents() {
        sendMessage(CommandPacket.COMMAND_DEREGISTER_FOR_KEYBOARD_EVENTS);
    }
    
    /**
     * Registers for numeric tip data
     */
    public void listenForNumericTipData() {
    	sendMessage(CommandPacket.getNumericTipDataCommand());
    }
    
    /**
     * This method is called after connection to terminal is successful.
     * 
     * @param deviceName name of connected terminal
     */
    protected void terminalConnected(String deviceName) {
        this.setSystemState(STATE_WAITING_FOR_TERMINAL);    
    }
    
    
    /**
     * Called when a bluetooth device is successfully paired with the phone.
     */
    protected void terminalPaired(BluetoothDevice selectedDevice) {
        connectToTerminal(selectedDevice);
    }

    /**
     * Sets system state after each step is completed.
     * 
     * @param state int
     */
    protected void setSystemState(int state) {
        this.currentSystemState = state;
    }
   
    /**
     * Starts transaction communication with Terminal device.
     */
    private void startTransaction(boolean isContactlessOnly) {
        // Both hold only after initiateEmvTransaction with a positive amount; otherwise nothing is
        // sent and the state is unchanged.
        if (this.transactionInProgress && amount > 0) {
        	CommandPacket command = CommandPacket.getStartTransactionCommand(amount, currencyCode, 0, txType, isContactlessOnly);
        	if(SDKCore.isMockServerBeingUsed()) {
        		// The mock-approve flag is cleared for each new transaction, so only the latest
        		// online response can set it.
        		mShouldSimluateTerminalApprove = false;
        	}
        	
        	if(SDKCore.isMiuraEmulationForAutomationTestingEnabled()) {
        		SimulatorNetworkService networkService = SimulatorNetworkService.getInstance(this);
   					networkService.sendCommandAndWaitForResponse(null, command.getCommand(), false);
        	} else {
        		sendMessage(command);
        	}
            
            // A contactless-only start waits for a tap; a cancel status in that state aborts the
            // transaction.
            if (isContactlessOnly) {
                this.setSystemState(STATE_WAITING_FOR_CARD_TAP);
            } else {
                this.setSystemState(STATE_PROCESSING_CARD);
            }
        }
    }
    
	private void handleCardRemovedEvent() {
	    this.isCardInserted = false;
        // Fallback swipe and chip retry apply only to sale and refund transactions
        if ((txType == TransactionType.SALE_TRANSACTION || txType == TransactionType.REFUND_TRANSACTION)
                && (fallbackSwipeAllowedForChipCard || retryChipCardInsert)) {
			// With a fallback or retry pending on a sale or refund: a NOT_PRESENT card with
			// fallback allowed means the swipe failed; otherwise a PRESENT card reports
			// cardRemoved, and the status becomes NOT_PRESENT for the next insert.
			if(fallbackSwipeAllowedForChipCard  && CardStatus.NOT_PRESENT == currentCardStatus) {
				// fallback swipe case
				transactionStatusListener.cardSwipeFailed();
			} else {
				// Retry chip insert case
				if(CardStatus.PRESENT == currentCardStatus) {
					transactionStatusListener.cardRemoved();
               	}
				PINEntryInProgress = false;
				this.setCurrentCardStatus(CardStatus.NOT_PRESENT);
			}
		} else {
            // Otherwise the card status decides: an event while LISTENING only marks NOT_PRESENT,
            // one while NOT_PRESENT reports a failed swipe, and one while PRESENT is a real
            // removal.
            if (currentCardStatus == CardStatus.LISTENING) {
                this.setCurrentCardStatus(CardStatus.NOT_PRESENT);
            } else if (currentCardStatus == CardStatus.NOT_PRESENT) {
                transactionStatusListener.cardSwipeFailed();
            } else if (currentCardStatus == CardStatus.PRESENT) {
				handleCardRemovedWhenCardPresent();
            }
        }
    }

	void handleCardRemovedWhenCardPresent() {
		Logging.v(TAG, "CARD REMOVED!!!");

		PINEntryInProgress = false;
		isCardInserted = false;
		// The status is set to NOT_PRESENT before abortTransaction, so the abort then resets it to
		// IDLE; with no transaction only cardRemoved is reported.
		this.setCurrentCardStatus(CardStatus.NOT_PRESENT);
		if (transactionInProgress) {
			abortTransaction();
			transactionStatusListener.transactionCanceled(true);
		} else  {
			transactionStatusListener.cardRemoved();
		}
		transactionInProgress = false;
	}
    
    /**
     * This method returns true if last PIN attempt is entered.
     * 
     * @param tlvs tlvs
     * @return boolean true if last PIN attempt is entered
     */
    private boolean isLastPINAttempt(HashMap<String, ArrayList<TLV>> tlvs) {    
        boolean isLastPINAttempt = false;
        if(tlvs.containsKey("DFA102")) {
        	// The last attempt is a first DFA102 byte of 0x01, the same value as
        	// PIN_STATUS_LAST_ATTEMPT; an absent tag gives false.
        	byte pinAttemts = tlvs.get("DFA102").get(0).getValue()[0];
        	if(pinAttemts == 0x01) {
        		Logging.v(TAG, "****PIN LAST ATTEMPT****");
        		isLastPINAttempt = true;
        	}
        }
        return isLastPINAttempt;
    }
    
    /**
     * Handles the cancel and confirm buttons of the terminal keyboard.
     * 
     * @param tlvs parsed TLVs of the message
     */
    private void handleKeyboardButton(HashMap<String, ArrayList<TLV>> tlvs) {
    	if(tlvs.containsKey("DFA205")) {
    		ArrayList<TLV> tagList = tlvs.get("DFA205");       		
    		byte buttonNum = tagList.get(0).getValue()[0];
			// 0x1B is handled as cancel and 0x0D as confirm. Cancel aborts only when a transaction
			// runs and more than 1000 ms have passed since the last contactless
			// online-authorization event; a press 600 ms after that event goes to onCancelPressed.
			// With the time at 0 the difference is the whole clock value, so the press aborts.
			if(buttonNum == 0x1B) {
                long timeDiffBetweenOnlineAuthorizationAndXButtonClick = System.currentTimeMillis() - onlineAuthorizationEventReceivedTime;
                Logging.i("Bond", "handleKeyboardButton timeDiffBetweenOnlineAuthorizationAndXButtonClick: " + timeDiffBetweenOnlineAuthorizationAndXButtonClick);

				if(transactionInProgress && timeDiffBetweenOnlineAuthorizationAndXButtonClick>1000) {
					abortTransaction();
					transactionStatusListener.transactionCanceled(false);
				} else {
					terminalStatusListener.onCancelPressed();
				}				
			} else if(buttonNum == 0x0D) {
				terminalStatusListener.onConfirmPressed();
			}
    	}
	}

    /*
     * 
     * Private handler methods 
     * 
     */
    private void handleCommandDataTemplate(HashMap<String, ArrayList<TLV>> tlvs) {
        Logging.v(TAG, "Handling Command Data Template");
    }

    private void handleResponseDataTemplate(HashMap<String, ArrayList<TLV>> tlvs, byte[] transactionData) {
    	Logging.v(TAG, "Handling Response Data Template");
    	
    	// DFA304 marks the end of a streamed file: the next pending file is selected, or the
    	// update is reported finished.
    	if(tlvs.containsKey("DFA304")) {
    		if(hasFilesPendingForUpdate()) {
    			streamNextFile();
    		} else {
    			terminalStatusListener.terminalUpdated();
    		}
    	}
    	
    	// Several tags in one message are each handled in turn, except DFAE01, which returns right
    	// after reporting so later tags in that message are skipped.
    	if(tlvs.containsKey("DFAE01")) {
        	ArrayList<TLV> tagList = tlvs.get("DFAE01");
            byte status = tagList.get(0).getValue()[0];
    		// Status bytes not listed produce no callback.
    		switch (status) {
			case 0x00:
				terminalStatusListener.P2PEStatusResponseReceived(TerminalStatusListener.P2PEStatus.UNINITIALIZED);
				break;
			case 0x01:
				terminalStatusListener.P2PEStatusResponseReceived(TerminalStatusListener.P2PEStatus.INITIALIZED);
				break;
			case 0x02:
				terminalStatusListener.P2PEStatusResponseReceived(TerminalStatusListener.P2PEStatus.PIN_READY);
				break;
			case 0x04:
				terminalStatusListener.P2PEStatusResponseReceived(TerminalStatusListener.P2PEStatus.SRED_READY);
				break;
			case 0x06:
				terminalStatusListener.P2PEStatusResponseReceived(TerminalStatusListener.P2PEStatus.PIN_SRED_READY);
				break;
			case (byte) 0x81:
				terminalStatusListener.P2PEFailed(TerminalStatusListener.P2PEException.ROOT_CERTIFICATE_ERROR);
				break;
			case (byte) 0x82:
				terminalStatusListener.P2PEFailed(TerminalStatusListener.P2PEException.PRODUCT_CERTIFICATE_ERROR);
				break;
			case (byte) 0x83:
				terminalStatusListener.P2PEFailed(TerminalStatusListener.P2PEException.TERMINAL_CERTIFICATE_ERROR);
				break;
			case (byte) 0x84:
				terminalStatusListener.P2PEFailed(TerminalStatusListener.P2PEException.KEY_SIGNING_KEY_ERROR);
				break;
			case (byte) 0x85:
				terminalStatusListener.P2PEFailed(TerminalStatusListener.P2PEException.INTERNAL_ERROR);
				break;
			default:
				break;
			}
    		return;
    	}

    	if(tlvs.containsKey("DFA209")) {
    		ArrayList<TLV> tagList = tlvs.get("DFA209");
            byte status = tagList.get(0).getValue()[0];
    		// A status byte not listed keeps the CHARGING default.
    		TerminalStatusListener.BatteryStatus batteryStatus = TerminalStatusListener.BatteryStatus.CHARGING;
    		switch (status) {
			case 0x00:
				batteryStatus = TerminalStatusListener.BatteryStatus.ON_BATTERY;
				break;
			case 0x01:
				batteryStatus = TerminalStatusListener.BatteryStatus.CHARGING;
				break;
			case 0x02:
				batteryStatus = TerminalStatusListener.BatteryStatus.CHARGED_CONNECTED_TO_POWER;
				break;
			case (byte) 0xFF:
				batteryStatus = TerminalStatusListener.BatteryStatus.BATTERY_LOW;
				break;
			default:
				break;
			}
    		
    		// Stays -1 when DFA20A is missing or empty, since any lookup error is swallowed.
    		byte batteryLevel = -1;
    		
    		try {
    			batteryLevel = tlvs.get("DFA20A").get(0).getValue()[0];
			} catch (Exception e) {
			}
    		
    		terminalStatusListener.terminalBatteryLevelResponseReceived(batteryStatus, batteryLevel);
    	}
    	
    	/*
		 * 9F1E - Contains terminal serial number
		 * EF/DF0D - Contains EMV Config Version
		 * EF/DF7F - Contains EMV Config checksum
		 */
		if(tlvs.containsKey("9F1E")) {
			
			// The first EF entry yields config2 and the second config1; each joins the nested DF0D
			// and DF7F values with '-'.
			byte[] versionBytes = tlvs.get("9F1E").get(0).getValue();
			byte[] checksumBytes = tlvs.get("EF").get(0).getValue();
			
			HashMap<String, ArrayList<TLV>> parseTLVs1 = TLV.parseTLVs(tlvs.get("EF").get(1).getValue());
			HashMap<String, ArrayList<TLV>> parseTLVs2 = TLV.parseTLVs(checksumBytes);
			
			String firmWareVersion = new String(versionBytes);
			String config1 = new String(parseTLVs1.get("DF0D").get(0).getValue()) + "-" + new String(parseTLVs1.get("DF7F").get(0).getValue());
			String config2 = new String(parseTLVs2.get("DF0D").get(0).getValue()) + "-" + new String(parseTLVs2.get("DF7F").get(0).getValue());
			
			terminalStatusListener.getTerminalSoftwareVersionResponseReceived(firmWareVersion, config1, config2);
			
		}
		
		if (tlvs.containsKey("ED")) {
			ArrayList<TLV> list = tlvs.get("ED");
			// The same ED tag answers both device-info and EMV-config requests; the flag set by
			// asyncGetTerminalInformation picks the parser.
			if(mIsHandlingDeviceInfoResponse) {
				handleTerminalInformationResponseTemplate(list);
				mIsHandlingDeviceInfoResponse = false;
			} else {
				handleEMVConfigurationResponseTemplate(list);
			}
		}
    	
    	// Keyboard buttons are checked on every response-data message that gets this far.
    	handleKeyboardButton(tlvs);
    	
    	// Tag 48 carries card slot events, with the status byte and error byte read below.
    	if(tlvs.containsKey("48")) {
    		
    		ArrayList<TLV> tlvList48 = tlvs.get("48");
    		
    		TLV tlv48 = tlvList48.get(0);
    		
    		Logging.v(TAG, "TAG48: " + ByteArrayUtil.byteArrayToHexString(tlv48.getValue()));
    		
    		byte icsStatus = tlv48.getValue()[0];  // ics status
    		byte icsError = tlv48.getValue()[1]; // ics error
    		
    		// An insert is reported only once until the status leaves PRESENT, and it resets the
    		// chip failure count.
    		if (icsStatus == 0x03 && currentCardStatus != CardStatus.PRESENT) { // Card inserted           
    		    Logging.v(TAG, "[EMV] Card inserted");
                this.setCurrentCardStatus(CardStatus.PRESENT);
                transactionStatusListener.cardInserted();
                isCardInserted = true;
                chipFailedCounter = 0;
    		} 
    		
    		// Chip-invalid reports 1 and 2 set retryChipCardInsert, the third sets
    		// fallbackSwipeAllowedForChipCard; brokenChipCard is told which case applies.
    		if (icsStatus == 0x01 && currentCardStatus != CardStatus.PRESENT) { // Chip invalid  
    		    Logging.v(TAG, "[EMV] Chip invalid");
                this.setCurrentCardStatus(CardStatus.PRESENT);
                
                chipFailedCounter++;
                
                fallbackSwipeAllowedForChipCard = false;
                retryChipCardInsert = false;
                if (chipFailedCounter >= 3) { 
                    Logging.v(TAG, "[EMV] Fallback swipe prompted");
                    fallbackSwipeAllowedForChipCard = true;
                } else {
                	retryChipCardInsert = true;
                }
                transactionStatusListener.brokenChipCard(fallbackSwipeAllowedForChipCard);
            }
    		
			// Bit 0x01 of the error byte means a swipe. It is ignored while a card is PRESENT, and
			// that return also skips the removal check and DFA208 below.
			if((icsError & 0x01) == 0x01 ) {
				// Card swiped
    		    if (currentCardStatus == CardStatus.PRESENT) {
                    return;
                }
    			Logging.v(TAG, "[EMV] Card swiped");
    				
    			byte[] cardData;
				boolean isTrack2 = false;
				// Card data comes from 5F22, or else from DFAE22; when DFAE02 is also present, the
				// whole message data goes to the listener instead of these bytes.
				if(tlvs.containsKey("5F22")) {
					cardData = tlvs.get("5F22").get(0).getValue();
				} else if(tlvs.containsKey("DFAE22") ) {
					cardData = tlvs.get("DFAE22").get(0).getValue();
					if(tlvs.containsKey("DFAE02")) {
						isTrack2 = true;
					}
				} else {
				    transactionStatusListener.invalidCard();
					return;
				}
				this.PINEntryInProgress = false;
				
    			String cardDataString = new String(cardData);
    			// The service code digit is read five characters after '='. Example: '=' at index
    			// 16 gives index 21. A missing '=' gives 4 and '=' at index 0 gives 5, both below
    			// 6, so the card is invalid; an index at or past the end is invalid too.
    			int serviceCodeEndIndex = cardDataString.indexOf("=")+5;
				if(serviceCodeEndIndex < 6 || serviceCodeEndIndex >= cardDataString.length()) {
					transactionStatusListener.invalidCard();
				} else {
					String serviceCode = cardDataString.substring(serviceCodeEndIndex, serviceCodeEndIndex+1);
					// A service code of 2 or 6 marks a chip card; fallbackSwipeAllowed is passed
					// on only for chip cards.
					boolean isChipCard = serviceCode.equals("2") || serviceCode.equals("6");
					boolean fallbackSwipeAllowed = fallbackSwipeAllowedForChipCard;
					if(!isChipCard) {
						fallbackSwipeAllowed = false;
					}
					if(!fallbackSwipeAllowedForChipCard || isChipCard) {
						if(Bond.DEBUG) {
							Logging.v(TAG, "[EMV] Swipe not allowed");
						}					
					}
					byte[] dataToReturn = cardData;
					if (isTrack2) {
						dataToReturn = transactionData;
					}				
					// A non-chip card gives isSwipeAllowed true and fallbackSwipeAllowed false; a
					// chip card gives both true with fallback allowed and both false without.
					boolean isSwipeAllowed = fallbackSwipeAllowedForChipCard || !isChipCard;
					transactionStatusListener.cardSwiped(dataToReturn, isSwipeAllowed, fallbackSwipeAllowed);
				}
			}
    		
    		// Status and error both 0 are handled as a card-removed event.
    		if (icsStatus == 0x00 && icsError == 0x00) {
                handleCardRemovedEvent();
			}
    	}

    	if (tlvs.containsKey("DFA208")) {
    		ArrayList<TLV> tagList = tlvs.get("DFA208");       		
    		byte[] data = tagList.get(0).getValue();
    		
    		// Data in DFA208 is passed on as text in the platform default charset.
    		terminalStatusListener.onNumericDataReceived((new String(data)));
    	}
	}
    
    /**
     * One EMVConfigFile per ED entry, built from its nested DF0D version and DF7F checksum.
     */
    private void handleEMVConfigurationResponseTemplate(ArrayList<TLV> list) {
    	ArrayList<EMVConfigFile> files = new ArrayList<EMVConfigFile>();
    	for (TLV tlv : list) {
			byte[] dataBytes = tlv.getValue();
			HashMap<String, ArrayList<TLV>> parsedTLVs = TLV.parseTLVs(dataBytes);
			String version = new String(parsedTLVs.get("DF0D").get(0).getValue());
			String checksum = new String(parsedTLVs.get("DF7F").get(0).getValue());
			files.add(new EMVConfigFile(version, checksum));
		}    	
    	terminalStatusListener.getEMVConfigVersionResponseReceived(files);
	}

	/**
	 * A name that maps to UNKNOWN is kept in the value as 'name : version'; since the map is keyed
	 * by the enum, a later UNKNOWN entry replaces an earlier one. A missing DF7F gives an empty
	 * version.
	 */
	private void handleTerminalInformationResponseTemplate(ArrayList<TLV> list) {
		Map<DeviceCapability, String> map = new HashMap<DeviceCapability, String>();
		for (TLV tlv : list) {
			byte[] dataBytes = tlv.getValue();
			HashMap<String, ArrayList<TLV>> parsedTLVs = TLV.parseTLVs(dataBytes);
			String name = new String(parsedTLVs.get("DF0D").get(0).getValue());
			List<TLV> list2 = parsedTLVs.get("DF7F");
			String version = (list2!=null && list2.get(0)!=null)?new String(list2.get(0).getValue()):"";
			
			DeviceCapability enumValue = DeviceCapability.getEnum(name);
			if(enumValue == DeviceCapability.UNKNOWN) {
				version = name + " : "+ version;
			}
			map.put(enumValue, version);
		}
		terminalStatusListener.getTerminalInformationResponseReceived(map);
	}

	private void handleDecisionRequiredTemplate(HashMap<String, ArrayList<TLV>> tlvs) {
        Logging.v(TAG, "Handling Decision Required Template");
        
        // AIDs from 9F06 are paired by index with labels from tag 50, so both lists are expected
        // in the same order and count; AIDs reach the listener as hex text.
        if(tlvs.containsKey("9F06")) {
        	ArrayList<TLV> aids = tlvs.get("9F06");
        	ArrayList<TLV> labels = tlvs.get("50");
        	PaymentApplication[] apps = new PaymentApplication[aids.size()];
        	for (int i = 0; i < tlvs.get("9F06").size(); i++) {
        		apps[i] = new PaymentApplication();
        		apps[i].setAid(ByteArrayUtil.byteArrayToHexString(aids.get(i).getValue()));
        		apps[i].setApplicationLabel(new String(labels.get(i).getValue()));
			}
        	transactionStatusListener.decisionRequired(apps);
        }
    }

    private void handleTransactionApprovedTemplate(HashMap<String, ArrayList<TLV>> tlvs, byte[] data) {
        Logging.v(TAG, "Handling Transaction Approved Template");
        transactionStatusListener.transactionApproved(data, getTerminalID(tlvs));
    }

	/**
	 * Uses 9F1C; if it equals either of the two values checked, 9F1E replaces it when present.
	 * Returns null when 9F1C is absent.
	 */
	private String getTerminalID(HashMap<String, ArrayList<TLV>> tlvs) {
		String terminalId = null;
		if(tlvs.containsKey("9F1C")) {
        	ArrayList<TLV> tagList = tlvs.get("9F1C");       		
        	TLV tagEntry = tagList.get(0);        	
        	terminalId  = new String(tagEntry.getValue());
        	if(terminalId == null || terminalId.equals("12345678") || terminalId.equals("00000000")) { // Correct if this is incorrect
        		if(tlvs.containsKey("9F1E")) {
                	tagList = tlvs.get("9F1E");       		
                	tagEntry = tagList.get(0);   
                	terminalId = new String(tagEntry.getValue());
                }        		
        	}
        }
		return terminalId;
	}

    private void handleOnlineAuthorisationRequiredTemplate(HashMap<String, ArrayList<TLV>> tlvs, byte[] data) {
        Logging.v(TAG, "Handling Online Authorisation Required Template");
        
        // A refund is marked finished here, so a later declined template for it is ignored by
        // handleTransactionDeclinedTemplate.
        if(txType == TransactionType.REFUND_TRANSACTION) {
            transactionInProgress = false;
        }
        
        sendOnlineAuthorizationRequiredEvent(tlvs, data);
    }

    /**
     * Clock time of the last contactless online-authorization event; 0 when none has happened
     * since the last reset or new transaction.
     */
    private long onlineAuthorizationEventReceivedTime = 0;
    private boolean mIsHandlingDeviceInfoResponse = false;

	private void sendOnlineAuthorizationRequiredEvent(
			HashMap<String, ArrayList<TLV>> tlvs, byte[] data) {
		// The contactless mode comes from DF30; only for MSD or Chip is the time recorded and card
		// events deregistered. The sound plays in every case, and the signature rule depends on
		// the contactless flag.
		ContactLessType getContactLessMode = getContactLessMode(tlvs);
	    boolean isContactLessType = ContactLessType.MSD == getContactLessMode || ContactLessType.Chip == getContactLessMode;
	    if(isContactLessType) {
	        this.onlineAuthorizationEventReceivedTime = System.currentTimeMillis();
            Logging.i("Bond", "sendOnlineAuthorizationRequiredEvent onlineAuthorizationEventReceivedTime: " + onlineAuthorizationEventReceivedTime);
	        stopListeningForCardEvents();
	    }
		playCardReadSound();
        transactionStatusListener.onlineAuthorisationRequired(data, sigRequired(tlvs, isContactLessType), getContactLessMode, getTerminalID(tlvs));
	}

	private boolean mShouldSimluateTerminalApprove = false;
    private void handleTransactionDeclinedTemplate(HashMap<String, ArrayList<TLV>> tlvs, byte[] data) {
    	if(transactionInProgress) {
            // With the mock server and a matching online response, the decline is replaced by a
            // fake approval sent one second later from a new thread; transactionInProgress stays
            // set on that path.
            if (SDKCore.isMockServerBeingUsed() && mShouldSimluateTerminalApprove) {
            	Thread thread = new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						if(transactionStatusListener != null) {
							transactionStatusListener.transactionApproved("FAKE_TRANSACTION_APPROVED".getBytes(), "FAKE_TERMINAL_ID");
						}
					}
            	});
            	thread.start();
            } else {
                Logging.v(TAG, "Handling Transaction Declined Template");
	    	
                transactionInProgress = false;
    		
                // Only sales report the decline; other types are reported as online authorization
                // required.
                if(txType == TransactionType.SALE_TRANSACTION) {
                    transactionStatusListener.transactionDeclined(data, getTerminalID(tlvs));
                } else {
                    sendOnlineAuthorizationRequiredEvent(tlvs, data);
                }
            }
    	}
	}
    
    private boolean sigRequired(HashMap<String, ArrayList<TLV>> tlvs, boolean isContactLess) {
        // A signature is required unless DF28 says otherwise: contactless first bytes 0x00, 0x02
        // and 0x03 drop it, contact ones 0x01, 0x02, 0x04 and 0x1F. Example: 0x03 needs no
        // signature contactless but does for a contact card. An empty value keeps the default
        // true.
        boolean sigRequired = true;
        if (tlvs.containsKey("DF28")) {
            try {
                byte sigTypeRequired = tlvs.get("DF28").get(0).getValue()[0];
                if (isContactLess) {
                    sigRequired = !((byte)0x00 == sigTypeRequired || (byte)0x02 == sigTypeRequired || (byte)0x03 == sigTypeRequired);
                } else {
                    sigRequired = !((byte)0x01 == sigTypeRequired || (byte)0x02 == sigTypeRequired || (byte)0x04 == sigTypeRequired || (byte)0x1F == sigTypeRequired);
                }
            } catch (Exception e) {
                if (Bond.DEBUG) {} 
            }
        }
        return sigRequired;
    }

    private ContactLessType getContactLessMode(HashMap<String, ArrayList<TLV>> tlvs) {
        // The mode is the second byte of DF30: 0x00 is MSD, 0x01 is Chip; other values, or a value
        // shorter than two bytes, give UnKnown.
        if (tlvs.containsKey("DF30")) {
        	ContactLessType contactType = ContactLessType.UnKnown;
            try {
    			byte mode = tlvs.get("DF30").get(0).getValue()[1];
    			if(mode == (byte)0x00) {
    				contactType = ContactLessType.MSD;
    			} else if((byte)0x01 == mode) {
    				contactType = ContactLessType.Chip;
    			}
    		} catch (Exception e) {}
            return contactType;
        }
        return ContactLessType.UnKnown;
    }

    private void handleSelectFileTemplate(HashMap<String, ArrayList<TLV>> parsedTLVs) {
        // Select replies are routed by state: key reading, key import, or else the file update,
        // which starts only if tag 84 names a pending file.
        if (currentSystemState == SELECTING_P2PE_FILES) {
            selectP2PEFileResponseReceived(parsedTLVs);
        } else if (currentSystemState == SELECTING_DUKPT_FILES) {
            selectDUKPTFileForImportResponseReceived(parsedTLVs);
        } else {
        	if(parsedTLVs.containsKey("84")) {
        		TLV fileTag = parsedTLVs.get("84").get(0);
        		String name = new String(fileTag.getValue());
        		if(filesPendingForUpdate.containsKey(name)) {
        			terminalStatusListener.updatingTerminal(_currentModuleSize);
        			streamAfterSelectFileReturned(name);
        		}
        	}
        }
    }

    private void handleTerminalStatusChangedTemplate(HashMap<String, ArrayList<TLV>> tlvs, byte[] data) {
        Logging.v(TAG, "Handling Terminal Status Changed Template");

		// Set only when this message itself reports waiting for PIN; it then suppresses
		// incorrectPIN(true) for the same message.
		boolean pinEntryInProgress = false;
		byte pinDigits = -1;
        if (tlvs.containsKey("C3")) {
        	// Status 0x01 with the display text 'Device powered on' returns the state to idle and
        	// registers for keyboard events.
        	byte statusCode = tlvs.get("C3").get(0).getValue()[0];
        	if(statusCode == 0x01) {
        		byte[] stringBytes = null;
        		try {
        			stringBytes = tlvs.get("C4").get(0).getValue();
				} catch (Exception e) {}
				if(stringBytes != null) {
					String displayString = new String(stringBytes);
					if("Device powered on".equals(displayString)) {
						this.setSystemState(STATE_IDLE);
        	    		this.setCurrentCardStatus(CardStatus.IDLE);
        	    		this.listenForKeyboardEvents();
					}					
				}
        	}
        }

        // DFA101 reports PIN entry; a positive digit count marks entry in progress, so
        // waitingForPIN fires only for a count of zero or less while no entry is marked.
        if (tlvs.containsKey("DFA101")) {
        	fallbackSwipeAllowedForChipCard = false;
        	retryChipCardInsert = false;
        	pinDigits =  tlvs .get("DFA101").get(0).getValue()[0];
        	Logging.v(TAG, "PIN Digits: " + pinDigits);
        	
        	if (pinDigits > 0) {
        		this.PINEntryInProgress = true;
			}
        	
        	if(!PINEntryInProgress) {
        		transactionStatusListener.waitingForPIN(pinDigits, isLastPINAttempt(tlvs));
        		Logging.v("Bond", "[EMV] Waiting for PIN");
        		this.setSystemState(STATE_WAITING_FOR_PIN);
        		
        		pinEntryInProgress = true;
        	}
        }

        if (tlvs.containsKey("DFA102")) {
        	fallbackSwipeAllowedForChipCard = false;
        	retryChipCardInsert = false;
        	// Both PIN tags clear the fallback and retry flags; the first byte of DFA102 is the
        	// check result.
        	byte pinStatus = tlvs.get("DFA102").get(0).getValue()[0];
        	
        	if (pinStatus == PIN_STATUS_OK.byteValue()) {
        		Logging.v(TAG, "[EMV] PIN OK");
                pinEntryDone();
                _lastPinAttemptNotified = false;
                transactionStatusListener.PINVerified();
            } else if (pinStatus == PIN_STATUS_INCORRECT.byteValue()) {
            	Logging.v(TAG, "[EMV] PIN incorrect");
                // An incorrect PIN after a last-attempt status means cardBlocked; otherwise a
                // 2-second timer reports incorrectPIN(false) unless a last-attempt status notifies
                // first.
                pinEntryDone();
                if (_lastPinAttemptNotified)
                {
                    _lastPinAttemptNotified = false;
                    transactionStatusListener.cardBlocked();
                } else {
                    startLastAttemptWaitTimer();
                }
            } else if (pinStatus == PIN_STATUS_LAST_ATTEMPT.byteValue()) {
            	_lastPinAttemptNotified = true;
                Logging.v(TAG, "[EMV] PIN incorrect (last attempt)");
                // incorrectPIN(true) fires when the digits are 0 or no entry is in progress, and
                // this message did not start PIN waiting; the flag stops a pending timer from
                // reporting too.
                if ((pinDigits == 0) || !PINEntryInProgress) {
                	if(!pinEntryInProgress) {
                		_incorrectPinNotified = true;
                		transactionStatusListener.incorrectPIN(true);
                	}
                }
            }
        }
    }

    /**
     * Timer(true) runs on a daemon thread, so the callback comes from that thread after 2000 ms;
     * the flag is cleared whether or not it reported.
     */
    void startLastAttemptWaitTimer() {
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                if (!_incorrectPinNotified) {
                    transactionStatusListener.incorrectPIN(false);
                }
                
                _incorrectPinNotified = false;
            }
        };
        _lastConnectWaitTimer = new Timer(true);
        _lastConnectWaitTimer.schedule(timerTask, 2000);
    }
    
    void pinEntryDone() {
        PINEntryInProgress = false;
    }

    protected void splitMessage(byte[] messageBytes) {
        int loopIndex = 0;
        while (0 < messageBytes.length) {
        	byte headerByte = messageBytes[2];
        }
        for (; loopIndex < messageBytes.length; loopIndex++) {
        }
    }
    
    public void parseResponse(ResponsePacket packet) {
		Logging.v(TAG, "Message From Terminal: " + ByteArrayUtil.byteArrayToHexString(packet.getCommand())); 
		
		ResponseAPDU response = null;
		// Bit 0x01 of the PCB marks a packet with more to follow. Example: PCB 0x01, 0x01, 0x00
		// means the first stores its data, the second appends, the third appends and builds one
		// ResponseAPDU from the whole; a lone packet with the bit clear is used directly.
		if((packet.getPcb() & 0x01) == 0x01) {
			if (!isReadingChainedMessage) {
					Logging.v(TAG, "Handling chained message! - First packet");
					receivedMessageBytes = packet.getDataBytes();
			} else {
					Logging.v(TAG, "Handling chained message!");
					receivedMessageBytes = ByteArrayUtil.combineBytes(receivedMessageBytes, packet.getDataBytes());
			}
			isReadingChainedMessage = true;
		} else {
			if (isReadingChainedMessage) {
				Logging.v(TAG, "Handling chained message! - Last packet.");

				receivedMessageBytes = ByteArrayUtil.combineBytes(receivedMessageBytes, packet.getDataBytes());
				isReadingChainedMessage = false;

				response = new ResponseAPDU(receivedMessageBytes);
			} else {
				isReadingChainedMessage = false;
				response = packet.getData();
			}
			
			// A reply with no data, or no data array at all, counts as length 0.
			int responseLength = 0;
            try {
            	responseLength = response.getData().length;
            } catch (Exception e) {
            }
            // Replies with data: key reads and key writes skip TLV parsing, and anything else is
            // parsed as a template whose first byte picks the handler, E0 and E1 sharing one.
            // Replies without data fall to the state checks below, then to status word 9F xx.
            if (responseLength > 0) {

                if (currentSystemState == READING_P2PE_FILES) {
	            	// HANDLE READ P2PE FILES CASE SEPARATELY
	            	readP2PEFileResponseReceived(response.getData());
	            	return;
	            } else if (currentSystemState == WRITING_DUKPT_FILES) {
	            	importKeyResponseReceived(response.getData());
	            	return;
	            }else {
	                TerminalMessageTemplate message  = TerminalMessageTemplate.parse(response.getData());
	                Logging.v(TAG, "Message From Terminal: " + "TAG: " + message.getTemplateString());
	                HashMap<String, ArrayList<TLV>> tlvs = message.getParsedTLVs();
	                
	                switch(message.getTemplate()) {
	                    case (byte) 0xE0:
	                    	handleResponseDataTemplate(tlvs, message.getDataBytes());
	                        break;
	                    case (byte) 0xE1:
	                        handleResponseDataTemplate(tlvs, message.getDataBytes());
	                        break;
	                    case (byte) 0xE2:
	                        handleDecisionRequiredTemplate(tlvs);
	                        break;
	                    case (byte) 0xE3:
	                        handleTransactionApprovedTemplate(tlvs, message.getDataBytes());
	                        break;
	                    case (byte) 0xE4:
	                        handleOnlineAuthorisationRequiredTemplate(tlvs, message.getDataBytes());
	                        break;
	                    case (byte) 0xE5:
	                        handleTransactionDeclinedTemplate(tlvs, message.getDataBytes());
	                        break;
	                    case (byte) 0xE6:
	                        handleTerminalStatusChangedTemplate(tlvs, message.getDataBytes());
	                        break;
	                    case 0x6F:
	                        handleSelectFileTemplate(tlvs);
	                        break;
	                    default:
	                    	break;
	                }
	            }

            } else if (currentSystemState == WRITING_DUKPT_FILES) {
        		// Key writes count only a data-less reply with 0x9000; other status words leave
        		// the counter unchanged.
        		if (response.getSW() == 0x9000) {
        		    importKeyResponseReceived(response.getData());
        		}
        	} else if (currentSystemState == INITIALIZING_P2PE) {
        		// 0x9000 starts reading the four P2PE files; SW2 values E0 to E5 each map to an
        		// InitP2PEException and others give no callback.
        		if (response.getSW() == 0x9000) {
        		    asyncGetP2PEKeys();
        		} else {
        			switch (response.getSW2()) {
					case 0xE0:
						terminalStatusListener.initP2PEFailed(TerminalStatusListener.InitP2PEException.SYSTEM_CERT_MISSING);
						break;
					case 0xE1:
						terminalStatusListener.initP2PEFailed(TerminalStatusListener.InitP2PEException.FAILED_TO_GENERATE_RSA_KEY);
						break;
					case 0xE2:
						terminalStatusListener.initP2PEFailed(TerminalStatusListener.InitP2PEException.FAILED_TO_LOAD_RSA_KEY);
						break;
					case 0xE3:
						terminalStatusListener.initP2PEFailed(TerminalStatusListener.InitP2PEException.FAILED_TO_CREATE_RSA_CERT);
						break;
					case 0xE4:
						terminalStatusListener.initP2PEFailed(TerminalStatusListener.InitP2PEException.FAILED_TO_PREPARE_OUTPUT_FILES);
						break;
					case 0xE5:
						terminalStatusListener.initP2PEFailed(TerminalStatusListener.InitP2PEException.INTERNAL_ERROR);
						break;
					default:
						break;
					}
				}
        	} else if (currentSystemState == PROCESSING_DUKPT_FILES) {
        	    // 0x9000 reports a successful import; SW2 values E0 to E6 each map to an
        	    // ImportKeyException and others give no callback.
        	    if (response.getSW() == 0x9000) {
                terminalStatusListener.importKeySuccessful();
            } else {
        			switch (response.getSW2()) {
					case 0xE0:
						terminalStatusListener.importKeyFailed(TerminalStatusListener.ImportKeyException.HSM_CERT_MISSING);
						break;
					case 0xE1:
						terminalStatusListener.importKeyFailed(TerminalStatusListener.ImportKeyException.FAILED_TO_VALIDATE_HSM_CRT);
						break;
					case 0xE2:
						terminalStatusListener.importKeyFailed(TerminalStatusListener.ImportKeyException.FAILED_TO_LOAD_RSA_KEY);
						break;
					case 0xE3:
						terminalStatusListener.importKeyFailed(TerminalStatusListener.ImportKeyException.FAILED_TO_VALIDATE_TRANSPORT_KEY);
						break;
					case 0xE4:
						terminalStatusListener.importKeyFailed(TerminalStatusListener.ImportKeyException.FAILED_TO_INSTALL_DUKPT_KEY);
						break;
					case 0xE5:
						terminalStatusListener.importKeyFailed(TerminalStatusListener.ImportKeyException.FAILED_TO_INSTALL_DUKPT_KSN);
						break;
					case 0xE6:
						terminalStatusListener.importKeyFailed(TerminalStatusListener.ImportKeyException.INTERNAL_ERROR);
						break;
					default:
						break;
					}
				}
        	} else if (currentSystemState == CONFIGURING_TERMINAL_IMAGES) {
        		// Reports whether the image configuration returned 0x9000.
        		terminalStatusListener.getConfigurableImageResponseReceived(response.getSW() == 0x9000);
        	} else if (response.getSW1() == 0x9F) {
                // SW2 0x28 means the chip failed and fallback swipe is allowed. Further down,
                // 0x42, 0xC1, 0xC2, 0xC3 and 0xCF each become a ContactlessTapErrors value; other
                // SW2 values give no callback.
                if (response.getSW2() == 0x28) {
                	fallbackSwipeAllowedForChipCard = true;
                    transactionStatusListener.brokenChipCard(fallbackSwipeAllowedForChipCard);
                } else if (response.getSW2() == 0x25) {
                	if(currentSystemState       == STATE_PROCESSING_ONLINE_RESPONSE) {
                	    transactionStatusListener.transactionTerminated();
                	} else {
                		// 0x25 during an online response ends the transaction as terminated; at
                		// any other time the card is treated as invalid and the transaction
                		// aborted.
                		fallbackSwipeAllowedForChipCard = false;
    					// Invalid Card
    					abortTransaction();
                		transactionStatusListener.invalidCard();
                	}
                } else if (response.getSW2() == 0x26) {
                	// Declined
                	fallbackSwipeAllowedForChipCard = false;
                    transactionStatusListener.transactionDeclined(null, null);
                } else if (response.getSW2() == 0x41) {
                    // Cancel
                	if(currentSystemState == STATE_WAITING_FOR_PIN  || STATE_WAITING_FOR_CARD_TAP == currentSystemState) {
                		// A cancel status aborts only while waiting for PIN or for a tap;
                		// otherwise it is passed on as a cancel press.
                		abortTransaction();
                		transactionStatusListener.transactionCanceled(false);
                	} else {
                		terminalStatusListener.onCancelPressed();
                	}
                } else if (response.getSW2() == 0x42) {
					// Timeout
					handleContactlessTapErrorResponse(ContactlessTapErrors.ContactlessTimeout);
				} else if (response.getSW2() == 0xC1) {
					// InsertOrSwipeRequested
					handleContactlessTapErrorResponse(ContactlessTapErrors.InsertOrSwipeRequested);
				} else if (response.getSW2() == 0xC2) {
					// TryDifferentCard
					handleContactlessTapErrorResponse(ContactlessTapErrors.TryDifferentCard);
				} else if (response.getSW2() == 0xC3) {
					// InsertRequested
					handleContactlessTapErrorResponse(ContactlessTapErrors.InsertRequested);
				} else if (response.getSW2() == 0xCF) {
					// HardwareError
					handleContactlessTapErrorResponse(ContactlessTapErrors.HardwareError);
				}
            }
        }
    }

	private void handleContactlessTapErrorResponse(ContactlessTapErrors errors) {
		transactionStatusListener.contactlessTapError(errors);
	}

	private void playCardReadSound() {
		// Played from sendOnlineAuthorizationRequiredEvent for every online authorization or
		// non-sale decline it reports.
		mSoundNotification.playSound(R.raw.success_card_read);
	}
}
