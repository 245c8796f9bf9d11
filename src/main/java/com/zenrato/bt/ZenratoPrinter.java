package com.zenrato.bt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.widget.ArrayAdapter;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.UUID;

public class ZenratoPrinter
{
	private BluetoothDevice btDevice;

	private byte[] dataBuff = new byte[1000000];		// Printing data buffer
	private byte[] workBuff = new byte[1000000];		// RS232 transmitting data buffer
	private int buffPos = 0;							// Spooling data buffer write position pointer
	private static int BUFF_SIZE = 1000000;				// RS232 buffer size
	private serialQueue queueRead = new serialQueue();	

	private BluetoothAdapter mBluetoothAdapter = null;
	private ZenratoCardBuff zenratoCard = new ZenratoCardBuff();
	private ZenratoImageConvertor zenratoImg = new ZenratoImageConvertor();
	private boolean dataProtocol;

	private BluetoothSocket socket;
	private InputStream inputStream;
	private OutputStream outputStream;

	private boolean interrupt_r;
	private boolean interrupt_w;
	private boolean btproflag;
	private boolean socketState;

	private static byte[] MSRDataBuff;

	public Handler hosthandle;
	RevThread revTh;
	WriThread wriTh;
	ArrayAdapter<String> mArrayAdapter;

	// Printer Status
	private final static int TIMEOUT = -1;
	private final static int SUCCESS = 1;
	private final static int FAIL = -2;

	// Define User Error
	private final static int BUFFER_OVERFLOW = -3;
	private final static int NOT_FOUND_IMAGE_FILE = -4;
	private final static int DEVICE_NOT_BONDED = -5;
	private final static int ALREADY_CONNECTED = -6;
	private final static int NOT_OPEN_THE_PORT = -7;
	private final static int BLUETOOTH_NOT_ENABLE = -8;
	private final static int DIFFERENT_IMAGE_SIZE = -9;
	private final static int PRINTER_NO_RESPONSE = -10;
	private final static int IMAGE_WIDTH_SIZE_IS_LESS_THAN_195 = -11;
	private final static int IMAGE_WIDTH_SIZE_IS_LESS_THAN_385 = -12;
	private final static int IMAGE_WIDTH_SIZE_IS_LESS_THAN_577 = -13;
	private final static int IMAGE_WIDTH_SIZE_IS_LESS_THAN_833 = -14;
	private final static int INCORRECT_PAPER_SIZE_OF_PRINTER = -15;
	private final static int FAIL_IMAGE_PROCESSING = -16;
	private final static int FAIL_CREATE_BMP = -17;

	private static final byte MSR_FAIL = 'M';
	private static final byte DATA = 'D';
	private static final byte FRAME_START = (byte)0xc0;
	private static final byte FRAME_END = (byte)0xc1;
	private static final byte STATUS_REQUEST = 'Q';
	private static final byte STATUS_RESPONSE = 'S';
	private static final byte ENQ = 5;
	private static final byte ACK = 6;
	private static final byte NACK = 0x15;
	private static final byte EOT = 4;
	private static final byte ETX = 3;

	private static final UUID UUID_SPP = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");



	private Handler handler = new Handler() {


		@Override
		public void handleMessage(Message msg) 
		{
			if(hosthandle != null)
			{
				if(msg.what==DATA){
					byte[] cardData = zenratoCard.CardBuff((byte[]) msg.obj);

					Message msg1 = Message.obtain(hosthandle, DATA, cardData);
					
					hosthandle.sendMessage(msg1);
				} else if(msg.what == MSR_FAIL) {
					Message msg1 = Message.obtain(hosthandle, MSR_FAIL);
					hosthandle.sendMessage(msg1);
				} else if(msg.what == ETX) {
					Message msg1 = Message.obtain(hosthandle, ETX);
					hosthandle.sendMessage(msg1);
				} else if(msg.what == EOT) {
					Message msg1 = Message.obtain(hosthandle, EOT);
					hosthandle.sendMessage(msg1);
				} else if(msg.what == NACK) {
					Message msg1 = Message.obtain(hosthandle, NACK);
					hosthandle.sendMessage(msg1);
				} else if(msg.what == STATUS_RESPONSE) {
					Message msg1 = Message.obtain(hosthandle, STATUS_RESPONSE);
					hosthandle.sendMessage(msg1);
				} else if(msg.what == ACK) {
					Message msg1 = Message.obtain(hosthandle, ACK);
					hosthandle.sendMessage(msg1);
				}
			}
		}
	};

	private int portWrite(byte[] writeBuff, int buffSize)
	{
		int writePos = 0;
		int res = SUCCESS;
		int sendTime = 100000;							// RS232 sending data unit size
		int sendLength = buffSize / sendTime;			// Loop count
		int sendMod = buffSize % sendTime;				// Remaining spool data
		
		// Sending data to printer
		if(socketState == false)	res = NOT_OPEN_THE_PORT;
		else
		{
			try
			{
				if(dataProtocol)
				{
						if(buffSize > 9999)	res = BUFFER_OVERFLOW;
						else
						{
							outputStream = socket.getOutputStream();
							outputStream.write(writeBuff, 0, buffSize);
							outputStream.flush();
						}
				}
				else
				{
					outputStream = socket.getOutputStream();
					if(buffSize > 9999)
					{
						while(writePos < sendLength)
						{
							outputStream.write(writeBuff, writePos * sendTime, sendTime);
							writePos = writePos + 1;
						}
						outputStream.write(writeBuff, sendLength * sendTime, sendMod);
						outputStream.flush();
					}
					else
					{
						outputStream.write(writeBuff, 0, buffSize);
						outputStream.flush();
					}
				}
			}
			catch (IOException e1)
			{
				res = TIMEOUT;
			}
		}
		return res;
	}


	/**
	 * Compose printer command using the received RS232 data
	 * @param controlCode:		Printer command
	 * @param controlCodeLen:	Printer command size
	 * @return
	 * Return NOT_OPEN_THE_PORT, if RS232 does not assigned.<br>
	 * Return BUFFER_OVERFLOW, if RS232 buffer overflow happened by user's data<br>
	 */
	public int controlCommand(byte[] controlCode, int controlCodeLen)
	{
		int res = SUCCESS;

		if(socketState == false)
		{
			res = NOT_OPEN_THE_PORT;
		}
		else
		{
			if(dataProtocol)
			{
				if((controlCodeLen + buffPos) > 9999) res = BUFFER_OVERFLOW;
				else
				{
					System.arraycopy(controlCode, 0, dataBuff, buffPos, controlCodeLen);
					buffPos = buffPos + controlCodeLen;
				}
			}
			else
			{
				if((controlCodeLen + buffPos) > BUFF_SIZE) res = BUFFER_OVERFLOW;
				else
				{
					System.arraycopy(controlCode, 0, dataBuff, buffPos, controlCodeLen);
					buffPos = buffPos + controlCodeLen;
				}
			}
		}

		return res;
	}


	/**
	 * Composes printer command for printing text with the TTF font.
	 * RS232 Sending spool buffer should be clear by function clearSpool().<br>
	 * To print data that has been received by RS232, execute function printSpool().
	 * @param data:		Data to print, each character is sent as two bytes
	 * @param widthSize:	Printing size of width
	 * @param heightSize:	Printing size of height
	 * @return
	 * Returns NOT_OPEN_THE_PORT, if RS232 does not assigned.
	 */
	public int printSpoolForTTF(String data, int widthSize, int heightSize)
	{
		byte[] cmd = new byte[5]; 
		cmd[0] = 0x1B;		// ESC
		cmd[1] = (byte)0x67;		// g
		cmd[2] = (byte)0x55;		// U
		byte[] ZcmdZenrato = new byte[3];
		ZcmdZenrato[2] = 0x0A;
		cmd[3] = (byte) widthSize;
		cmd[4] = (byte) heightSize;
		
		int res = SUCCESS;

		if(socketState == false)		res = NOT_OPEN_THE_PORT;
		else
		{	
			StringBuffer stringBuffer = new StringBuffer();
			byte[] hex = new byte[data.length() * 2];
			for(int i = 0;i < data.length();i++) {
				stringBuffer.append(data.charAt(i));
				hex[i * 2] = (byte) (stringBuffer.codePointAt(i) >>> 8);
				hex[i * 2 + 1] = (byte) stringBuffer.codePointAt(i);
			}
			controlCommand(cmd, cmd.length);
			controlCommand(hex, hex.length);
			controlCommand(ZcmdZenrato, ZcmdZenrato.length);
		}
		return res;
	}

	/**
	 * Saves data to printer buffer. RS232 Sending spool buffer should be clear by function clearSpool().<br>
	 * To print data that has been received by RS232, execute function printSpool().
	 * @param charSet:		Font Code Page
	 * @param data:		Data to print
	 * @param font:		Character size value sent with GS !
	 * @param bold:		Bold
	 * @return
	 * Returns NOT_OPEN_THE_PORT, if RS232 does not assigned.<br>
	 * Returns BUFFER_OVERFLOW, if RS232 buffer overflow happened by user's data.<br>
	 */
	public int saveSpool(String charSet, String data, int font, boolean bold)
	{
		int res = SUCCESS;

		if(socketState == false)		res = NOT_OPEN_THE_PORT;
		else
		{
			try 
			{
				byte[] dataBuff = data.getBytes(charSet);

				this.dataBuff[this.buffPos++] = 0x1D;
				this.dataBuff[this.buffPos++] = 0x21;
				this.dataBuff[this.buffPos++] = (byte)font;
				this.dataBuff[this.buffPos++] = 0x1B;
				this.dataBuff[this.buffPos++] = 0x45;
				if(bold == true)	this.dataBuff[this.buffPos++] = 0x01;
				else				this.dataBuff[this.buffPos++] = 0x00;

				int len = dataBuff.length;

				if((this.buffPos + len) > BUFF_SIZE)
				{
					this.buffPos -= 6;
					res = BUFFER_OVERFLOW;
				}
				else
				{
					System.arraycopy(dataBuff, 0, this.dataBuff, this.buffPos, len);
					this.buffPos += len;
				}
			} 
			catch (UnsupportedEncodingException e)
			{

			}
		}
		return res;
	}

	public void printerResponse() {
		byte[] printerResponse = new byte[3];
		/***** Frame Start Code(1Byte)*****/
		printerResponse[0] = FRAME_START;			// Frame Start Code(1Byte), Initial value : 0xC0
		/***** Command Data(1/N Byte)(Variable)*****/
		printerResponse[1] = ENQ; 		// Command Data(1Byte)(Variable)
		/***** Frame End Code(1Byte)*****/
		printerResponse[2] = FRAME_END; 			// Frame End Code(1Byte), Initial value : 0xC1


		portWrite(printerResponse, printerResponse.length);

		try
		{
			Thread.sleep(500);
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Spooled data will be printed. Then spooling buffer will be clear.
	 * @param enter:	Spool buffer will be cleared or not after printing<br>
	 * 				True : Spool buffer will be cleared<br>
	 * 				False : Spool buffer will not be cleared<br>
	 * @return
	 * Returns NOT_OPEN_THE_PORT, if RS232 does not assigned.<br>
	 * Returns BUFFER_OVERFLOW, if RS232 buffer overflow happened by user's data.<br>
	 */
	public int printSpool(boolean enter)
	{
		int res = SUCCESS;
		zeroBytes(workBuff, workBuff.length);

		if(socketState == false)	res = NOT_OPEN_THE_PORT;
		else if(dataProtocol)
		{
			byte[] SBCC = new byte[2];		// XOR checksum of even and odd positions

			if(buffPos > 9999)	res = BUFFER_OVERFLOW;
			else
			{
				for(int i=0; i<buffPos; i++)
				{
					if((i & 1) == 1)	SBCC[1] = (byte)(SBCC[1] ^ dataBuff[i]);
					else				SBCC[0] = (byte)(SBCC[0] ^ dataBuff[i]);
				}

				workBuff[0] = 0;
				workBuff[1] = FRAME_START;
				workBuff[2] = DATA;
				workBuff[3] = 0x31;

				String lenStr = String.format("%04d", buffPos);
								
				byte[] lenByte = lenStr.getBytes();
				workBuff[4] = lenByte[0];	// Length 1000's
				workBuff[5] = lenByte[1];	// Length 100's
				workBuff[6] = lenByte[2];	// Length 10's
				workBuff[7] = lenByte[3];	// Length 1's

				// Frame codes and 0x7D inside the data are escaped as 0x7D, value ^ 0x20
				int j = 0;
				int k = 8;
				while(true)
				{
					if(j >= buffPos)
					{
						break;
					}

					if((dataBuff[j] == FRAME_START) || (dataBuff[j] == FRAME_END) || (dataBuff[j] == 0x7D))
					{
						workBuff[j + k] = 0x7D;
						k++;
						workBuff[j + k] = (byte)(dataBuff[j] ^ 0x20);
						j++;
					}
					else
					{
						workBuff[j + k] = dataBuff[j];
						j++;
					}

				}

				k += j;
				for(int i=0; i<2; i++)
				{
					if((SBCC[i] == FRAME_START) || (SBCC[i] == FRAME_END) || (SBCC[i] == 0x7D))
					{
						workBuff[i + k] = 0x7D;
						k++;
						workBuff[i + k] = (byte)(SBCC[i] ^ 0x20);
					}
					else workBuff[i + k] = SBCC[i];
				}

				k += 2;
				workBuff[k] = FRAME_END;
				k += 1;

				if(enter == true)
				{
					queueRead.queueClear();
					res = portWrite(workBuff, k);
					zeroBytes(dataBuff, k);
					buffPos = 0;
				}
				else
				{
					queueRead.queueClear();
					res = portWrite(workBuff, k);
				}
			}
		}
		else
		{
			// Sending data to printer
			for(int i=0; i<buffPos; i++)
			{
				workBuff[i] = dataBuff[i];
			}

			queueRead.queueClear();
			res = portWrite(workBuff, buffPos);

			if(enter == true)
			{
				zeroBytes(dataBuff, buffPos);
				buffPos = 0;
			}
		}

		return res;
	}


	/**
	 * Reset spooling data buffer
	 */
	public void clearSpool()
	{
		buffPos = 0;
		zeroBytes(dataBuff, BUFF_SIZE);
	}


	/**
	 * Set whole buffer to zero
	 * @param arrayToDel Buffer which going to reset
	 * @param size Buffer size
	 */
	public void zeroBytes(byte[] arrayToDel, int size)
	{
		byte[] zeroBuff = new byte[size];
		Arrays.fill(arrayToDel, (byte)0);
	}


	/**
	 * Connects to the paired device with the given mac address.
	 * @param macAddress: Mac address of pairing device
	 * @param protocol: True to use the framed data protocol
	 * @return
	 * Returns DEVICE_NOT_BONDED, if the device with the mac address is not paired.<br>
	 * Returns BLUETOOTH_NOT_ENABLE, if bluetooth is not enabled.<br>
	 * Returns ALREADY_CONNECTED, if bluetooth already connected.<br>
	 * Returns PRINTER_NO_RESPONSE, if printer is not responsed in dongle bluetooth connection.
	 */
	public int BTConnection(String macAddress, boolean protocol)
	{
		int res = TIMEOUT;
		btproflag = false;
		socketState = false;
		interrupt_r = false;
		interrupt_w = false;
		dataProtocol = protocol;

		if(socket != null)						// Prevent multiple connection
		{
			socketState = true;
			interrupt_r = true;
			interrupt_w = true;
			if(dataProtocol == true)		btproflag = true;
			else								btproflag = false;

			res = ALREADY_CONNECTED;
		}
		else
		{
			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();		// Get device adapter to use it

			if (mBluetoothAdapter == null) 		// If device does not support bluetooth, function finished
			{
				btproflag = false;
				socketState = false;
				interrupt_r = false;
				interrupt_w = false;
				socket = null;
			}
			else 
			{
				if (mBluetoothAdapter.isEnabled() == false) 	// If bluetooth disabled, function finished
				{
					btproflag = false;
					socketState = false;
					interrupt_r = false;
					interrupt_w = false;
					socket = null;
					res = BLUETOOTH_NOT_ENABLE;
				}
				else
				{

					btDevice = mBluetoothAdapter.getRemoteDevice(macAddress);		// Get mac address of pairing device

					if(btDevice.getBondState() != BluetoothDevice.BOND_BONDED)		// If bluetooth does not pair, function finished
					{
						btproflag = false;
						socketState = false;
						interrupt_r = false;
						interrupt_w = false;
						socket = null;
						res =  DEVICE_NOT_BONDED;
					}
					else
					{
						try 
						{
							/***************************************************************
							 * Returns a BluetoothSocket ready for an outgoing connection to 
							 * the given service record with UUID. 
							 ***************************************************************/
							socket = btDevice.createRfcommSocketToServiceRecord(UUID_SPP);		
							socket.connect();											// BluetoothSocket connect
							socketState = true;
							interrupt_r = true;
							interrupt_w = true;
							revTh = new RevThread();									// Create READ thread
							revTh.start();												// Run READ thread
							wriTh = new WriThread(handler);										// Create WRITE thread
							wriTh.start();												// Run WRITE thread

							if(dataProtocol == false)
							{
								res = SUCCESS;
							}
							else
							{

								byte[] printerResponse = new byte[3];
								/***** Frame Start Code(1Byte)*****/
								printerResponse[0] = FRAME_START;			// Frame Start Code(1Byte), Initial value : 0xC0
								/***** Command Data(1/N Byte)(Variable)*****/
								printerResponse[1] = STATUS_REQUEST; 		// Command Data(1Byte)(Variable)
								/***** Frame End Code(1Byte)*****/
								printerResponse[2] = FRAME_END; 			// Frame End Code(1Byte), Initial value : 0xC1
								
								for(int i=0; i<2; i++)
								{
									portWrite(printerResponse, printerResponse.length);
									try {
										Thread.sleep(500);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
							}
						}
						catch (IOException e) 
						{
							try 
							{
								btproflag = false;
								socketState = false;
								interrupt_r = false;
								interrupt_w = false;
								if(socket != null)	socket.close();			// BluetoothSocket disconnect
								socket = null;

								return FAIL;
							}
							catch (IOException e1) 
							{
								btproflag = false;
								socketState = false;
								interrupt_r = false;
								interrupt_w = false;
								socket = null;

								e1.printStackTrace();
							}
						}

						// The status response from the printer sets btproflag
						if(dataProtocol == true)
						{
							if(btproflag == true)	res = SUCCESS;
							else
							{
								socketState = false;
								revTh.cancel();
								wriTh.cancel();
								try 
								{
									socket.close();						// BluetoothSocket disconnect
									socket = null;

									res = PRINTER_NO_RESPONSE;
								}
								catch (Exception e) 
								{
									e.printStackTrace();
									btproflag = false;
									socketState = false;
									interrupt_r = false;
									interrupt_w = false;
								}
							}
						}
						else
						{
							if(socketState == true)	res = SUCCESS;
							else
							{
								btproflag = false;
								socketState = false;
								revTh.cancel();
								wriTh.cancel();
								try 
								{
									socket.close();						// BluetoothSocket disconnect
									socket = null;

									res = FAIL;
								} 
								catch (Exception e1)
								{

									e1.printStackTrace();
								}
							}
						}
					}
				}
			}
		}

		return res;
	}


	/**
	 * Disconnect bluetooth and stop read/write stream using socket.close
	 */
	public int BTDisConnection()
	{

		int res = SUCCESS;

		if(socket != null)
		{
			try 
			{
				socketState = false;
				btproflag = false;
				revTh.cancel();
				wriTh.cancel();
				socket.close();						// BluetoothSocket disconnect
				socket = null;
			}
			catch (IOException e1) 
			{
				res = FAIL;
			}
			finally
			{
				try 
				{
					if(socket != null)
					{
						socket.close();						// BluetoothSocket disconnect
						socket = null;
					}
				} 
				catch (IOException e2)
				{
				}
			}
		}
		else
		{
			socketState = false;
			btproflag = false;
			interrupt_r = false;
			interrupt_w = false;
			res = FAIL;
		}
		
		return res;
	}

	/**
	 * Extracting necessary data on card data
	 * @param readBuff:	Card information. Card info includes $1C 
	 * @param extractBuff: Card information. Card info does not include $1C
	 * @return
	 * If success, returns the extracted card data size.<br>
	 * If the size is not a known track data size or no ETX is found, returns FAIL.<br>
	 * Returns NOT_OPEN_THE_PORT, if RS232 does not assigned.<br>
	 */
	public int extractCardData(byte[] readBuff, byte[] extractBuff)
	{

		int res = SUCCESS;
		if(socketState == false)
		{
			res = NOT_OPEN_THE_PORT;
		}
		else
		{
			int inBuffLen = readBuff.length;
			int secRes=0;
			byte[] timBuff = new byte[inBuffLen];
			zeroBytes(extractBuff, extractBuff.length);

			int i;
			for(i=5; i<inBuffLen; i++)
			{
				if (readBuff[i] == 0x1C)	 // Skip Field separator ($1c)
				{
					// Do nothing
				}
				else if(readBuff[i] == ETX)
				{
					break;
				}
				else
				{
					timBuff[secRes] = readBuff[i];
					secRes++;
				}
			}
			if(i >= inBuffLen)	secRes = 0;		// No ETX found

			int exc = 0;
			byte[] modBuff = new byte[secRes];
			for(int j=0; j<secRes; j++)
			{
				modBuff[exc] = timBuff[j];
				exc++;
			}

			if(modBuff.length == 76)
			{
				for(int k=0; k<modBuff.length; k++)
				{
					extractBuff[k] = modBuff[k];
				}
				res = modBuff.length;
			}
			else if(modBuff.length == 37)
			{
				for(int k=0; k<modBuff.length; k++)
				{
					extractBuff[k] = modBuff[k];
				}
				res = modBuff.length;
			}
			else if(modBuff.length == 104)
			{
				for(int k=0; k<modBuff.length; k++)
				{
					extractBuff[k] = modBuff[k];
				}
				res = modBuff.length;
			}
			else if(modBuff.length == 113)
			{
				for(int k=0; k<modBuff.length; k++)
				{
					extractBuff[k] = modBuff[k];
				}
				res = modBuff.length;
			}
			else if(modBuff.length == 180)
			{
				for(int k=0; k<modBuff.length; k++)
				{
					extractBuff[k] = modBuff[k];
				}
				res = modBuff.length;
			}
			else if(modBuff.length == 141)
			{
				for(int k=0; k<modBuff.length; k++)
				{
					extractBuff[k] = modBuff[k];
				}
				res = modBuff.length;
			}
			else if(modBuff.length == 217)
			{
				for(int k=0; k<modBuff.length; k++)
				{
					extractBuff[k] = modBuff[k];
				}
				res = modBuff.length;
			}
			else
			{
				res = FAIL;
			}
		}
		return res;
	}

	class serialQueue
	{
		private int qHead;
		private int qTail;
		private byte[] qBuff;

		/**
		 * Reading data buffer for serialQueue
		 */
		public serialQueue()
		{
			qHead = 0;
			qTail = 0;
			qBuff = new byte[BUFF_SIZE];
		}

		/**
		 * get byte from serial Queue
		 * @param data: Buffer for save data
		 * @return False, if queue is empty.<br>
		 * True, if saving byte data successively.
		 */
		public synchronized boolean getByte(byte[] data)
		{
			boolean res = false;
			if(getQueueSize() != 0)
			{
				data[0] = qBuff[qTail++];
				qTail %= BUFF_SIZE;
				res = true;
			}
			return res;
		}

		/**
		 * Number of bytes waiting in the queue
		 */
		public synchronized int getQueueSize()
		{
			return (qHead - qTail + BUFF_SIZE) % BUFF_SIZE;
		}

		/**
		 * Save byte data to serial Queue
		 * @param data: Data for save
		 * @return False, if queue overflows.<br>
		 * True, if saving byte data successively.
		 */
		public synchronized boolean putByte(byte data)
		{
			boolean res = false;
			if(getQueueSize() == BUFF_SIZE - 1)
			{
				res = false;
			}
			else
			{
				qBuff[qHead++] = data;
				qHead %= BUFF_SIZE;
				res = true;
			}

			return res;
		}

		/**
		 * Clear saved queue buffer
		 */
		public synchronized void queueClear()
		{
			qTail = 0;
			qHead = 0;
			zeroBytes(qBuff, BUFF_SIZE);
		}

		/**
		 * Skip byte data from serial Queue
		 * @param range: Size to skip
		 * @return True, and skip successively.
		 * False, if range data are more than the queue size.<br>
		 */
		public synchronized boolean skipByte(int range)
		{
			boolean res = false;
			if(getQueueSize() < range)
			{
				res = false;
			}
			else
			{
				qTail += range;
				qTail %= BUFF_SIZE;
				res = true;
			}

			return res;
		}
	}


	public void setHandle(Handler uihandler)
	{
		this.hosthandle = uihandler;
	}

	/**
	 * RS232 Data Read from Printer and push in queueRead
	 */
	private void portReadThread()
	{
		int readChar = 0;
		if(socketState == true)
		{
			try
			{
				inputStream = socket.getInputStream();
				while((readChar = inputStream.read()) != (byte)-1)

				{
					if((BUFF_SIZE - queueRead.getQueueSize()) <= 1)
					{
						break;
					}
					else
					{
						queueRead.putByte((byte)(readChar));
					}
				}
			}
			catch (IOException e1)
			{
				socketState = false;
				interrupt_r = false;
				interrupt_w = false;

			}
		}
	}


	/**
	 * Parse data in queueRead and pass printer responses to the handler
	 */
	private int portWriteThread()
	{
		int readNum = 0;
		byte[] portBuff = new byte[1];

		if(socketState == true)
		{
			try
			{
				while(queueRead.getByte(portBuff))
				{
					if(portBuff[0] == 0x02)
					{
						Thread.sleep(500);
						readNum = queueRead.getQueueSize() - 1;
						if(readNum >= 2)
						{
							MSRDataBuff = new byte[readNum];
							MSRDataBuff[0] = portBuff[0];
							queueRead.getByte(portBuff);
							if((portBuff[0] == 0x43) || (portBuff[0] == 0x44) || (portBuff[0] == 0x45) || (portBuff[0] == 0x46) || (portBuff[0] == 0x47))
							{
								MSRDataBuff[1] = portBuff[0];
								for(int i=2; i<readNum; i++)
								{
									queueRead.getByte(portBuff);
									if (portBuff[0] != 0x03)
									{
										MSRDataBuff[i] = portBuff[0];
									}
									else
									{
										MSRDataBuff[i] = portBuff[0];
										Message msg = Message.obtain(handler, DATA, i, 0, MSRDataBuff);
										handler.sendMessage(msg);
									}
								}
							}
						}
					}
					else if(portBuff[0] == 0x1B)
					{
						queueRead.getByte(portBuff);
						if(portBuff[0] == 0x4D)
						{
							queueRead.getByte(portBuff);
							if(portBuff[0] == 0x31)
							{
								Message msg = Message.obtain(handler, MSR_FAIL);
								handler.sendMessage(msg);
							}
						}
					}
					else if(portBuff[0] == FRAME_START)
					{
						Thread.sleep(500);
						queueRead.getByte(portBuff);
						if((portBuff[0] == DATA))
						{
							queueRead.skipByte(5);
							int DataNum = queueRead.getQueueSize();
							if(DataNum > 5)
							{
								MSRDataBuff = new byte[DataNum-5];
								for(int i=0; i<DataNum-5; i++)
								{
									queueRead.getByte(portBuff);
									if (portBuff[0] == ETX)
									{
										MSRDataBuff[i] = portBuff[0];
										Message msg = Message.obtain(handler, DATA, MSRDataBuff);
										handler.sendMessage(msg);
										break;
									}
									else
									{
										MSRDataBuff[i] = portBuff[0];
									}
								}
							}
						}
						else if((portBuff[0] == NACK))
						{
							Message msg = Message.obtain(handler, NACK, 0, 0, 0);
							handler.sendMessage(msg);
						}
						else if((portBuff[0] == EOT))
						{
							Message msg = Message.obtain(handler, EOT, 0, 0, 0);
							handler.sendMessage(msg);
						}
						else if((portBuff[0] == ETX))
						{
							Message msg = Message.obtain(handler, ETX, 0, 0, 0);
							handler.sendMessage(msg);
						}
						else if((portBuff[0] == STATUS_RESPONSE))		// Printer answered the status request
						{
							btproflag = true;
						}
						else if((portBuff[0] == ACK))
						{
							Message msg = Message.obtain(handler, ACK, 0, 0, 0);
							handler.sendMessage(msg);
						}
					}
				}
			}
			catch (InterruptedException e)
			{

				e.printStackTrace();
			}
			queueRead.getByte(portBuff);
		}
		return TIMEOUT;
	}

	/**
	 * Thread that reads incoming bytes into queueRead until cancelled.
	 */
	class RevThread extends Thread
	{
		public void run()
		{
			try
			{
				do
				{
					try
					{
						portReadThread();

						Thread.sleep(100);
					}
					catch (InterruptedException e)
					{
						Thread.currentThread().interrupt();
						break;
					}
				} while(interrupt_r);
			}
			finally
			{
				interrupt_r = false;
				try
				{
					if(socket != null)
						socket.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}

		public void cancel()
		{
			interrupt_r = false;
		}
	}

	/**
	 * Thread that parses queueRead and dispatches printer responses until cancelled.
	 */
	class WriThread extends Thread
	{
		Handler handler;
		WriThread(Handler uihandler)
		{
			this.handler = uihandler;
		}
		public void run()
		{
			try
			{
				do
				{
					try
					{
						portWriteThread();

						Thread.sleep(100);
					}
					catch (InterruptedException e)
					{
						Thread.currentThread().interrupt();
						break;
					}
				} while(interrupt_w);
			}
			finally
			{
				interrupt_w = false;
				try
				{
					if(socket != null)
						socket.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}

		public void cancel()
		{
			interrupt_w = false;
		}
	}


	/**
	 * Compose printer command(Cancel) using the received RS232 data.
	 * When ends card swiping, card can be returned after cancel.
	 */
	public void cardCancel()
	{
		if(dataProtocol)
		{
			byte[] canCancelCommand = new byte[12];

			canCancelCommand[0] = 0;
			canCancelCommand[1] = FRAME_START;
			canCancelCommand[2] = DATA;

			canCancelCommand[3] = 0x31;
			canCancelCommand[4] = 0x30;
			canCancelCommand[5] = 0x30;
			canCancelCommand[6] = 0x30;
			canCancelCommand[7] = 0x31;

			canCancelCommand[8] = EOT;
			canCancelCommand[9] = EOT;

			canCancelCommand[10] = 0;
			canCancelCommand[11] = FRAME_END;

			portWrite(canCancelCommand, canCancelCommand.length);
		}
		else
		{
			byte[] cancelCommand = new byte[1];
			cancelCommand[0] = 0x04;

			portWrite(cancelCommand, cancelCommand.length);		// Card swiping cancel
		}
	}


	/**
	 * Prints a monochrome bitmap file.
	 * @param bmpAddr Input bitmap image address
	 * @return SUCCESS When printer works normally.<br>
	 * BUFFER_OVERFLOW When image size is more than  image data buffer size.<br>
	 * NOT_FOUND_IMAGE_FILE When you input wrong image path.
	 */
	public int printBitmap(String bmpAddr) throws IOException
	{
		int res = SUCCESS;
		if(socketState == false)	res = NOT_OPEN_THE_PORT;
		else
		{
			byte[] selectPageBuff = {0x1b, 0x4c};		// ESC L (1B 4C) is Select Page mode
			byte[] feedBuff = {0x18};					// CAN (18)
			byte[] printPageBuff = {0x1b, 0x0c};		// ESC FF (1B 0C) is Printer buffer data and return default mode
			File imgFile= new File(bmpAddr);
			if(imgFile.exists() == true)				// Does printing image file exists
			{
				Bitmap bmpImage = BitmapFactory.decodeFile(bmpAddr);		// Decoded only to get the image size
				if(bmpImage == null)	return FAIL;
				int imgWidth = bmpImage.getWidth();							// Input image width
				int imgHeight = bmpImage.getHeight();						// Input image height
				int binWidth = imgWidth / 32;								// Image width to binary
				int trueWidth;												// Line size to print
				if(imgWidth % 32 == 0)			trueWidth = (binWidth + 0) * 4;
				else							trueWidth = (binWidth + 1) * 4;


				DataInputStream dis = new DataInputStream(new FileInputStream(imgFile));

				int totalSize = trueWidth * imgHeight;
				if((dataProtocol == true) && (totalSize > 9999))	res = BUFFER_OVERFLOW;
				else
				{
					byte[] imgData = new byte[totalSize];
					byte[] wrtData = new byte[totalSize];
					zeroBytes(imgData, imgData.length);
					zeroBytes(wrtData, wrtData.length);

					// A white first palette entry means the bits have to be inverted
					byte[] arImgStart = new byte[3];
					boolean bReverse = false;
					dis.skipBytes(58);
					for (int j=0; j<3; j++)
					{
						arImgStart[j] = (byte) dis.read();
						if( (arImgStart[0] == (byte)0xFF) && (arImgStart[1] == (byte)0xFF) && (arImgStart[2] == (byte)0xFF) )
						{
							bReverse = true;
						}
					}

					// Get bitmap data except for color pallet
					dis.skipBytes(1);
					for (int j=0; j<totalSize; j++)
					{
						if(bReverse == true)	imgData[j] = (byte) (dis.read() ^ 0xFF);
						else					imgData[j] = (byte) dis.read();
					}

					// Convert to bmp data to be printed, rows from top to bottom
					if(imgWidth % 32 == 0)
					{
						int result = 0;
						for(int rows=0; rows<imgHeight; rows++)
						{
							for(int cols=0; cols<trueWidth; cols++)
							{
								wrtData[result] = imgData[(totalSize-(trueWidth*(rows+1))) + cols];
								result++;
							}
						}
					}else{
						int result = 0;
						for(int rows=0; rows<imgHeight; rows++)
						{
							for(int cols=0; cols<trueWidth; cols++)
							{
								if(cols < (imgWidth/8))			// One by one coppied from converted data
								{
									wrtData[result] = imgData[(totalSize - (trueWidth * (rows+1))) + cols]; 
									result++;
								}
								else if(cols == (imgWidth/8))	// Keep only the used high bits of the last partial byte
								{
									wrtData[result] = (byte)(imgData[(totalSize - (trueWidth*(rows+1))) + cols] & (255 << (8 - imgWidth % 8)));
									result++;
								}else{								// Left over area is intended fail into zero. 
									wrtData[result] = (byte)( imgData[(totalSize - (trueWidth*(rows+1))) + cols] << 8);
									result++;
								}
							}
						}
					}

					if(imgHeight < 256)
					{
						byte[] imgCmd = new byte[5];
						imgCmd[0] = 0x1b;									// escape code
						imgCmd[1] = 0x58;									// X
						imgCmd[2] = 0x34;									// 4
						imgCmd[3] = (byte)((byte)trueWidth & 0x00FF);		// Bitmap image Length
						imgCmd[4] = (byte)((byte)imgHeight & 0x00FF);
						res = controlCommand(imgCmd, imgCmd.length);

						if(res == SUCCESS)
						{
							res = controlCommand(wrtData, wrtData.length);
							if(res != SUCCESS)	buffPos -= imgCmd.length;
						}
					}
					else
					{
						// Selecting page mode
						controlCommand(selectPageBuff, selectPageBuff.length);

						// Lines per page
						int printingCount;
						printingCount = 255;

						// Setting print area
						byte[] pageSetBuff1st = new byte[10];
						pageSetBuff1st[0] = 0x1b;
						pageSetBuff1st[1] = 0x57;
						pageSetBuff1st[6] = 0x64;
						pageSetBuff1st[7] = 0x03;
						pageSetBuff1st[8] = (byte) printingCount;
						controlCommand(pageSetBuff1st, pageSetBuff1st.length);

						// Data size of one page
						int dividedBufferSize	= (imgWidth/32+1)*1020;
						if(imgWidth % 32 == 0)	dividedBufferSize = (imgWidth/32)*1020;				

						// Dividing pages
						int divPagePos = 1;
						while(divPagePos <= imgHeight/255)
						{
							controlCommand(feedBuff, feedBuff.length);

							// Dividing printing area
							byte[] overPrint1 = new byte[dividedBufferSize];
							System.arraycopy(wrtData, ((divPagePos-1)*dividedBufferSize), overPrint1, 0, dividedBufferSize);

							// Units printed by 255
							// Input bitmap image
							byte[] overPagingHead = new byte[5];
							overPagingHead[0] = 0x1b;								// escape code
							overPagingHead[1] = 0x58;								// X
							overPagingHead[2] = 0x34;								// 4
							overPagingHead[3] = (byte)((byte)trueWidth & 0x00FF);	// Bitmap image Length
							overPagingHead[4] = (byte)0x00FF;
							controlCommand(overPagingHead, overPagingHead.length);
							controlCommand(overPrint1, overPrint1.length);

							// Printer buffer data and return default mode
							controlCommand(printPageBuff, printPageBuff.length);
							divPagePos = divPagePos + 1;
						}
						controlCommand(feedBuff, feedBuff.length);
						byte[] pageSetBuffLe = new byte[10];	// Setting last printing area
						pageSetBuffLe[0] = 0x1b;
						pageSetBuffLe[1] = 0x57;
						pageSetBuffLe[6] = 0x64;
						pageSetBuffLe[7] = 0x03;
						pageSetBuffLe[8] = (byte)(((byte)imgHeight-((byte)divPagePos-1)*255) & 0x00FF);
						controlCommand(pageSetBuffLe, pageSetBuffLe.length);

						byte[] remaiPrint = new byte[5];
						remaiPrint[0] = 0x1b;
						remaiPrint[1] = 0x58;
						remaiPrint[2] = 0x34;
						remaiPrint[3] = (byte)((byte)trueWidth & 0x00FF);
						remaiPrint[4] = (byte)(((byte)imgHeight-((byte)divPagePos-1)*255) & 0x00FF);
						controlCommand(remaiPrint, remaiPrint.length);

						byte[] overPrint1 = new byte[wrtData.length-(dividedBufferSize*(divPagePos-1))];
						System.arraycopy(wrtData, ((divPagePos-1)*dividedBufferSize), overPrint1, 0, (wrtData.length-(dividedBufferSize*(divPagePos-1))));
						controlCommand(overPrint1, overPrint1.length);
					}
				}
				dis.close();
			}
			else
			{
				res = NOT_FOUND_IMAGE_FILE;
			}
		}
		return res;
	}

	/**
	 * Printing bitmap data using bitmap pixcel byte data.
	 * @param buffer View BMPConvert() instance of ZenratoImageConverter class and printBitmap method is used for Image Data.
	 * @param len Image length(converted bitmap)
	 * @return SUCCESS When printer works normally.<br>
	 * DIFFERENT_IMAGE_SIZE When image size is wrong.<br>
	 * BUFFER_OVERFLOW When image size is more than  image data buffer size.
	 */
	public int printBitmap(byte[] buffer, int len)
	{

		int res = SUCCESS;
		if(socketState == false)	res = NOT_OPEN_THE_PORT;
		else
		{
			byte[] selectPageBuff = {0x1b, 0x4c};		// ESC L (1B 4C) is Select Page mode
			byte[] feedBuff = {0x18};					// CAN (18)
			byte[] printPageBuff = {0x1b, 0x0c};		// ESC FF (1B 0C) is Printer buffer data and return default mode 

			// Check the file size in the bitmap header against len
			int impLen0 = 0, impLen1 = 0, impLen2 = 0, impLen3 = 0;
			impLen0 = buffer[5];
			impLen1 = buffer[4];
			impLen2 = buffer[3];
			impLen3 = buffer[2];

			if(impLen0 < 0)			impLen0 = impLen0 + 0x100;
			else if(impLen1 < 0)	impLen1 = impLen1 + 0x100;
			else if(impLen2 < 0)	impLen2 = impLen2 + 0x100;
			else if(impLen3 < 0)	impLen3 = impLen3 + 0x100;

			int importLen = ((impLen3<<24>>>24)
					| (impLen2<<24>>>16)
					| (impLen1<<24>>>8)
					| (impLen0<<24));

			if((dataProtocol == true) && (importLen > 9999))
			{
				res = BUFFER_OVERFLOW;
			}
			else if(importLen != len)
			{
				res = DIFFERENT_IMAGE_SIZE;
			}
			else
			{
				impLen0 = buffer[21];
				impLen1 = buffer[20];
				impLen2 = buffer[19];
				impLen3 = buffer[18];

				if(impLen0 < 0)			impLen0 = impLen0 + 0x100;
				else if(impLen1 < 0)	impLen1 = impLen1 + 0x100;
				else if(impLen2 < 0)	impLen2 = impLen2 + 0x100;
				else if(impLen3 < 0)	impLen3 = impLen3 + 0x100;

				int imgWidth = ((impLen0<<24)
						| (impLen1<<24>>>8)
						| (impLen2<<24>>>16)
						| (impLen3<<24>>>24));

				impLen0 = buffer[25];
				impLen1 = buffer[24];
				impLen2 = buffer[23];
				impLen3 = buffer[22];

				if(impLen0 < 0)			impLen0 = impLen0 + 0x100;
				else if(impLen1 < 0)	impLen1 = impLen1 + 0x100;
				else if(impLen2 < 0)	impLen2 = impLen2 + 0x100;
				else if(impLen3 < 0)	impLen3 = impLen3 + 0x100;

				int imgHeight = ((impLen0<<24)
						| (impLen1<<24>>>8)
						| (impLen2<<24>>>16)
						| (impLen3<<24>>>24));

				int binWidth = imgWidth / 32;							// Image width to binary
				int trueWidth;											// Line size to print(Minimum 4 is necessary)

				if(imgWidth % 32 == 0)			trueWidth = (binWidth + 0) * 4;
				else							trueWidth = (binWidth + 1) * 4;

				int totalSize = trueWidth * imgHeight;
				byte[] imgData = new byte[totalSize];
				zeroBytes(imgData, imgData.length);
				byte[] wrtData = new byte[totalSize];
				zeroBytes(wrtData, wrtData.length);

				// A white first palette entry means the bits have to be inverted
				byte[] arImgStart = new byte[3];
				boolean bReverse = false;
				for (int j=0; j<3; j++)
				{
					arImgStart[j] = buffer[j + 58];
					if( (arImgStart[0] == (byte)0xFF) && (arImgStart[1] == (byte)0xFF) && (arImgStart[2] == (byte)0xFF) )
					{
						bReverse = true;
					}
				}
				
				// Get bitmap data except for color pallet
				for (int j=0; j<totalSize; j++)
				{
					if(bReverse == true)
					{
						imgData[j] = (byte) (buffer[j + 62] ^ 0xFF);
					}
					else
					{
						imgData[j] = buffer[j + 62];
					}
				}

				// Convert to bmp data to be printed, rows from top to bottom
				if(imgWidth % 32 == 0)
				{
					int result = 0;
					for(int rows=0; rows<imgHeight; rows++)
					{
						for(int cols=0; cols<trueWidth; cols++)
						{
							wrtData[result] = imgData[(totalSize-(trueWidth*(rows+1))) + cols]; 
							result++;
						}
					}
				}else{							// 32bit로 나누어 떨어지지 않은 것은 빠져야함.
					int result = 0;
					for(int rows=0; rows<imgHeight; rows++)
					{
						for(int cols=0; cols<trueWidth; cols++)
						{
							if(cols < (imgWidth/8))			// One by one coppied from converted data
							{
								wrtData[result] = imgData[(totalSize-(trueWidth*(rows+1))) + cols];
								result++;
							}
							else if(cols == (imgWidth/8))	// Keep only the used high bits of the last partial byte
							{
								wrtData[result] = (byte)(imgData[(totalSize-(trueWidth*(rows+1))) + cols] & (255 << (8 - imgWidth % 8)));
								result++;
							}else{							// Padding bytes become zero
								wrtData[result] = (byte)(imgData[(totalSize-(trueWidth*(rows+1))) + cols] << 8);
								result++;
							}
						}
					}
				}
																				
				if(imgHeight < 256)
				{
					byte[] pageSetBuff1st = new byte[10];
					pageSetBuff1st[0] = 0x1b;
					pageSetBuff1st[1] = 0x57;
					pageSetBuff1st[6] = 0x64;
					pageSetBuff1st[7] = 0x03;
					pageSetBuff1st[8] = (byte) imgHeight;
					controlCommand(pageSetBuff1st, pageSetBuff1st.length);
					
					
					byte[] imgCmd = new byte[5];
					imgCmd[0] = 0x1b;									// escape code
					imgCmd[1] = 0x58;									// X
					imgCmd[2] = 0x34;									// 4
					imgCmd[3] = (byte)((byte)trueWidth & 0x00FF);		// Bitmap image Length
					imgCmd[4] = (byte)((byte)imgHeight & 0x00FF);
					res = controlCommand(imgCmd, imgCmd.length);
					if(res == SUCCESS)
					{
						res = controlCommand(wrtData, wrtData.length);
						if(res != SUCCESS)	buffPos -= imgCmd.length;
					}
				}
				else
				{
					// Data size of one page
					int dividedBufferSize;
					if(imgWidth % 32 == 0)	dividedBufferSize = (imgWidth/32)*1020;
					else					dividedBufferSize = (imgWidth/32+1)*1020;				

					// Selecting page mode
					controlCommand(selectPageBuff, selectPageBuff.length);

					// Lines per page
					int printingCount;
					printingCount = 255;

					// Setting print area
					byte[] pageSetBuff1st = new byte[10];
					pageSetBuff1st[0] = 0x1b;
					pageSetBuff1st[1] = 0x57;
					pageSetBuff1st[6] = 0x64;
					pageSetBuff1st[7] = 0x03;
					pageSetBuff1st[8] = (byte)printingCount;
					controlCommand(pageSetBuff1st, pageSetBuff1st.length);

					// Dividing pages
					int divPagePos = 1;
					while(divPagePos <= imgHeight/255)
					{
						controlCommand(feedBuff, feedBuff.length);

						// Dividing printing area
						byte[] overPrint1 = new byte[dividedBufferSize];
						System.arraycopy(wrtData, ((divPagePos-1)*dividedBufferSize), overPrint1, 0, dividedBufferSize);

						// 255 units printed
						// Inputting bitmap image
						byte[] overPagingHead = new byte[5];
						overPagingHead[0] = 0x1b;								// escape code
						overPagingHead[1] = 0x58;								// X
						overPagingHead[2] = 0x34;								// 4
						overPagingHead[3] = (byte)((byte)trueWidth & 0x00FF);	// Bitmap image Length
						overPagingHead[4] = (byte)0x00FF;
						controlCommand(overPagingHead, overPagingHead.length);
						controlCommand(overPrint1, overPrint1.length);

						// Printer buffer data and return default mode
						controlCommand(printPageBuff, printPageBuff.length);
						divPagePos = divPagePos + 1;
					}
					controlCommand(feedBuff, feedBuff.length);
					byte[] lastpageSetBuff = new byte[10];
					lastpageSetBuff[0] = 0x1b;
					lastpageSetBuff[1] = 0x57;
					lastpageSetBuff[6] = 0x64;
					lastpageSetBuff[7] = 0x03;
					lastpageSetBuff[8] = (byte)(((byte)imgHeight-((byte)divPagePos-1)*255) & 0x00FF);
					controlCommand(lastpageSetBuff, lastpageSetBuff.length);

					byte[] remaiPrint = new byte[5];
					remaiPrint[0] = 0x1b;
					remaiPrint[1] = 0x58;
					remaiPrint[2] = 0x34;
					remaiPrint[3] = (byte)((byte)trueWidth & 0x00FF);
					remaiPrint[4] = (byte)(((byte)imgHeight-((byte)divPagePos-1)*255) & 0x00FF);
					controlCommand(remaiPrint, remaiPrint.length);						

					byte[] overPrint1 = new byte[wrtData.length-(dividedBufferSize*(divPagePos-1))];
					System.arraycopy(wrtData, ((divPagePos-1)*dividedBufferSize), overPrint1, 0, (wrtData.length-(dividedBufferSize*(divPagePos-1))));
					controlCommand(overPrint1, overPrint1.length);						
				}
			}
		}
		return res;
	}

	/**
		Print Image directly adjusting the image width start position and height start position
	 * @param bmpAddr 	Put input image file path
	 * @param nL 		Width start position's lower bit
	 * @param nH 		Width start position's upper bit
	 * @param mL 		Height start position's lower bit
	 * @param mH 		Height start position's upper bit
	 * @return SUCCESS When printer works normally.<br>
	 * BUFFER_OVERFLOW When image size is more than  image data buffer size.<br>
	 * NOT_FOUND_IMAGE_FILE When you input wrong image path.
	 */
	public int printBitmap(String bmpAddr, int nL, int nH, int mL, int mH) throws IOException
	{
		int res = SUCCESS;
		if(socketState == false)	res = NOT_OPEN_THE_PORT;
		else
		{	

			byte[] selectPageBuff = {0x1b, 0x4c};		// ESC L (1B 4C) is Select Page mode
			byte[] feedBuff = {0x18};					// CAN (18)
			byte[] printPageBuff = {0x1b, 0x0c};		// ESC FF (1B 0C) is Printer buffer data and return default mode
			
			controlCommand(selectPageBuff, selectPageBuff.length);
			File imgFile= new File(bmpAddr);
			if(imgFile.exists() == true)				// Does printing image file exists
			{
				Bitmap bmpImage = BitmapFactory.decodeFile(bmpAddr);		// Decoded only to get the image size
				if(bmpImage == null)	return FAIL;
				int imgWidth = bmpImage.getWidth();							// Input image width
				int imgHeight = bmpImage.getHeight();						// Input image height
				int binWidth = imgWidth / 32;								// Image width to binary
				int trueWidth;												// Line size to print(Minimum 4 is necessary)
				if(imgWidth % 32 == 0)			trueWidth = (binWidth + 0) * 4;
				else							trueWidth = (binWidth + 1) * 4;

				DataInputStream dis = new DataInputStream(new FileInputStream(bmpAddr));

				int totalSize = trueWidth * imgHeight;
				if((dataProtocol == true) && (totalSize > 9999))
				{
					res = BUFFER_OVERFLOW;
				}
				else
				{
					byte[] imgData = new byte[totalSize];
					byte[] wrtData = new byte[totalSize];
					zeroBytes(imgData, imgData.length);
					zeroBytes(wrtData, wrtData.length);
					
					// A white first palette entry means the bits have to be inverted
					byte[] arImgStart = new byte[3];
					boolean bReverse = false;
					dis.skipBytes(58);
					for (int j=0; j<3; j++)
					{
						arImgStart[j] = (byte) dis.read();
						if( (arImgStart[0] == (byte)0xFF) && (arImgStart[1] == (byte)0xFF) && (arImgStart[2] == (byte)0xFF) )
						{
							bReverse = true;
						}
					}

					// Get bitmap data except for color pallet
					dis.skipBytes(1);
					for (int j=0; j<totalSize; j++)
					{
						if(bReverse == true)
						{
							imgData[j] = (byte) (dis.read() ^ 0xFF);
						}
						else
						{
							imgData[j] = (byte) dis.read();
						}
					}

					// Convert to bmp data to be printed, rows from top to bottom
					// 32bit로 나누어 떨어지면 생짜로 카피.
					if(imgWidth % 32 == 0)
					{
						int result = 0;
						for(int rows=0; rows<imgHeight; rows++)
						{
							for(int cols=0; cols<trueWidth; cols++)
							{
								wrtData[result] = imgData[(totalSize-(trueWidth*(rows+1))) + cols]; 
								result++;
							}
						}
					}else{			// 32bit로 나누어 떨어지지 않은 것은 빠져야함.
						int result = 0;
						for(int rows=0; rows<imgHeight; rows++)
						{
							for(int cols=0; cols<trueWidth; cols++)
							{
								if(cols < (imgWidth/8))			// One by one coppied from converted data
								{
									wrtData[result] = imgData[(totalSize-(trueWidth*(rows+1))) + cols];
									result++;
								}
								else if(cols == (imgWidth/8))	// Keep only the used high bits of the last partial byte
								{
									wrtData[result] = (byte)(imgData[(totalSize-(trueWidth*(rows+1))) + cols] & (255 << (8 - imgWidth % 8)));
									result++;
								}else{							// Padding bytes become zero
									wrtData[result] = (byte)(imgData[(totalSize-(trueWidth*(rows+1))) + cols] << 8);
									result++;
								}
							}
						}
					}
					if(imgHeight < 256)
					{
						byte[] pageSetBuff1st = new byte[10];
						pageSetBuff1st[0] = 0x1b;
						pageSetBuff1st[1] = 0x57;
						pageSetBuff1st[2] = (byte)nL;			// 왼쪽여백
						pageSetBuff1st[3] = (byte)nH;
						pageSetBuff1st[4] = (byte)mL;
						pageSetBuff1st[5] = (byte)mH;
						pageSetBuff1st[6] = 0x64;
						pageSetBuff1st[7] = 0x03;
						pageSetBuff1st[8] = (byte)imgHeight;
						controlCommand(pageSetBuff1st, pageSetBuff1st.length);
						
						byte[] imgCmd = new byte[5];
						imgCmd[0] = 0x1b;									// escape code
						imgCmd[1] = 0x58;									// X
						imgCmd[2] = 0x34;									// 4
						imgCmd[3] = (byte)((byte)trueWidth & 0x00FF);		// Bitmap image Length
						imgCmd[4] = (byte)((byte)imgHeight & 0x00FF);
						res = controlCommand(imgCmd, imgCmd.length);
						if(res == SUCCESS)
						{
							res = controlCommand(wrtData, wrtData.length);
							if(res != SUCCESS)	buffPos -= imgCmd.length;
						}
					}
					else
					{
						// Lines per page
						int printingCount;
						printingCount = 255;

						// Data size of one page
						int dividedBufferSize;
						if(imgWidth % 32 == 0)	dividedBufferSize = (imgWidth/32)*1020;
						else					dividedBufferSize = (imgWidth/32+1)*1020;				
						
						// Dividing pages
						int divPagePos = 1;
						while(divPagePos <= imgHeight/255)
						{
							if(divPagePos == 1)
							{
								// Setting first printing area
								byte[] pageSetBuff1st = new byte[10];
								pageSetBuff1st[0] = 0x1b;
								pageSetBuff1st[1] = 0x57;
								pageSetBuff1st[2] = (byte)nL;			// 왼쪽여백
								pageSetBuff1st[3] = (byte)nH;			// 왼쪽여백
								pageSetBuff1st[4] = (byte)mL;
								pageSetBuff1st[5] = (byte)mH;
								pageSetBuff1st[6] = 0x64;
								pageSetBuff1st[7] = 0x03;
								pageSetBuff1st[8] = (byte)printingCount;
								controlCommand(pageSetBuff1st, pageSetBuff1st.length);
							}
							else
							{
								// Setting over first printing area
								byte[] pageSetBuff1st = new byte[10];
								pageSetBuff1st[0] = 0x1b;
								pageSetBuff1st[1] = 0x57;
								pageSetBuff1st[2] = (byte)nL;			// 왼쪽여백
								pageSetBuff1st[3] = (byte)nH;			// 왼쪽여백
								pageSetBuff1st[6] = 0x64;
								pageSetBuff1st[7] = 0x03;
								pageSetBuff1st[8] = (byte) 255;
								controlCommand(pageSetBuff1st, pageSetBuff1st.length);
							}

							controlCommand(feedBuff, feedBuff.length);

							// Dividing printing area
							byte[] overPrint1 = new byte[dividedBufferSize];
							System.arraycopy(wrtData, ((divPagePos-1)*dividedBufferSize), overPrint1, 0, dividedBufferSize);

							// 255 units printed
							// Inputting bitmap image
							byte[] overPagingHead = new byte[5];
							overPagingHead[0] = 0x1b;								// escape code
							overPagingHead[1] = 0x58;								// X
							overPagingHead[2] = 0x34;								// 4
							overPagingHead[3] = (byte)((byte)trueWidth & 0x00FF);	// Bitmap image Length
							overPagingHead[4] = (byte)0x00FF;
							controlCommand(overPagingHead, overPagingHead.length);
							controlCommand(overPrint1, overPrint1.length);

							// Printer buffer data and return default mode
							controlCommand(printPageBuff, printPageBuff.length);
							divPagePos = divPagePos + 1;
						}
						controlCommand(feedBuff, feedBuff.length);
						byte[] pageSetBuffLe = new byte[10];	// Setting last printing area
						pageSetBuffLe[0] = 0x1b;
						pageSetBuffLe[1] = 0x57;
						pageSetBuffLe[2] = (byte)nL;		// 왼쪽여백
						pageSetBuffLe[3] = (byte)nH;		// 왼쪽여백
						pageSetBuffLe[6] = 0x64;
						pageSetBuffLe[7] = 0x03;
						pageSetBuffLe[8] = (byte)(((byte)imgHeight-((byte)divPagePos-1)*255) & 0x00FF);
						controlCommand(pageSetBuffLe, pageSetBuffLe.length);
						controlCommand(feedBuff, feedBuff.length);

						byte[] remaiPrint = new byte[5];
						remaiPrint[0] = 0x1b;
						remaiPrint[1] = 0x58;
						remaiPrint[2] = 0x34;
						remaiPrint[3] = (byte)((byte)trueWidth & 0x00FF);
						remaiPrint[4] = (byte)(((byte)imgHeight-((byte)divPagePos-1)*255) & 0x00FF);
						controlCommand(remaiPrint, remaiPrint.length);						

						byte[] overPrint1 = new byte[wrtData.length-(dividedBufferSize*(divPagePos-1))];
						System.arraycopy(wrtData, ((divPagePos-1)*dividedBufferSize), overPrint1, 0, (wrtData.length-(dividedBufferSize*(divPagePos-1))));
						controlCommand(overPrint1, overPrint1.length);
					}
				}
				dis.close();
			}
			else
			{
				res = NOT_FOUND_IMAGE_FILE;
			}
		}
		return res;
	}

	/**
	 * Print out using start position code
	 * @param buffer The variable for byte data
	 * @param len Image length
	 * @param nL Width start position's lower bit
	 * @param nH Width start position's upper bit
	 * @param mL Height start position's lower bit
	 * @param mH Height start position's upper bit
	 */
	public int printBitmap(byte[] buffer, int len, int nL, int nH, int mL, int mH)
	{
		int res = SUCCESS;
		if(socketState == false)	res = NOT_OPEN_THE_PORT;
		else
		{
				byte[] selectPageBuff = {0x1b, 0x4c};		// ESC L (1B 4C) is Select Page mode
				byte[] feedBuff = {0x18};					// CAN (18)
				byte[] printPageBuff = {0x1b, 0x0c};		// ESC FF (1B 0C) is Printer buffer data and return default mode

				controlCommand(selectPageBuff, selectPageBuff.length);
				
				// Check the file size in the bitmap header against len
				int impLen0 = 0, impLen1 = 0, impLen2 = 0, impLen3 = 0;
				impLen0 = buffer[5];
				impLen1 = buffer[4];
				impLen2 = buffer[3];
				impLen3 = buffer[2];

				if(impLen0 < 0)			impLen0 = impLen0 + 0x100;
				else if(impLen1 < 0)	impLen1 = impLen1 + 0x100;
				else if(impLen2 < 0)	impLen2 = impLen2 + 0x100;
				else if(impLen3 < 0)	impLen3 = impLen3 + 0x100;

				int importLen = ((impLen3<<24>>>24)
						| (impLen2<<24>>>16)
						| (impLen1<<24>>>8)
						| (impLen0<<24));

				if((dataProtocol == true) && (importLen > 9999))
				{
					res = BUFFER_OVERFLOW;
				}
				else if(importLen != len)
				{
					res = DIFFERENT_IMAGE_SIZE;
				}
				else
				{
					impLen0 = buffer[21];
					impLen1 = buffer[20];
					impLen2 = buffer[19];
					impLen3 = buffer[18];

					if(impLen0 < 0)			impLen0 = impLen0 + 0x100;
					else if(impLen1 < 0)	impLen1 = impLen1 + 0x100;
					else if(impLen2 < 0)	impLen2 = impLen2 + 0x100;
					else if(impLen3 < 0)	impLen3 = impLen3 + 0x100;

					int imgWidth = ((impLen0<<24)
							| (impLen1<<24>>>8)
							| (impLen2<<24>>>16)
							| (impLen3<<24>>>24));

					impLen0 = buffer[25];
					impLen1 = buffer[24];
					impLen2 = buffer[23];
					impLen3 = buffer[22];

					if(impLen0 < 0)			impLen0 = impLen0 + 0x100;
					else if(impLen1 < 0)	impLen1 = impLen1 + 0x100;
					else if(impLen2 < 0)	impLen2 = impLen2 + 0x100;
					else if(impLen3 < 0)	impLen3 = impLen3 + 0x100;

					int imgHeight = ((impLen0<<24)
							| (impLen1<<24>>>8)
							| (impLen2<<24>>>16)
							| (impLen3<<24>>>24));

					int binWidth = imgWidth / 32;							// Image width to binary
					int trueWidth;											// Line size to print(Minimum 4 is necessary)

					if(imgWidth % 32 == 0)			trueWidth = (binWidth + 0) * 4;
					else							trueWidth = (binWidth + 1) * 4;

					int totalSize = trueWidth * imgHeight;
					byte[] imgData = new byte[totalSize];
					zeroBytes(imgData, imgData.length);
					byte[] wrtData = new byte[totalSize];
					zeroBytes(wrtData, wrtData.length);

					// A white first palette entry means the bits have to be inverted
					byte[] arImgStart = new byte[3];
					boolean bReverse = false;
					for (int j=0; j<3; j++)
					{
						arImgStart[j] = buffer[j + 58];
						if( (arImgStart[0] == (byte)0xFF) && (arImgStart[1] == (byte)0xFF) && (arImgStart[2] == (byte)0xFF) )
						{
							bReverse = true;
						}
					}
					// Get bitmap data except for color pallet
					for (int j=0; j<totalSize; j++)
					{
						if(bReverse == true)
						{
							imgData[j] = (byte) (buffer[j + 62] ^ 0xFF);
						}
						else
						{
							imgData[j] = buffer[j + 62];
						}
					}

					// Convert to bmp data to be printed, rows from top to bottom
					if(imgWidth % 32 == 0)
					{
						int result = 0;
						for(int rows=0; rows<imgHeight; rows++)
						{
							for(int cols=0; cols<trueWidth; cols++)
							{
								wrtData[result] = imgData[(totalSize-(trueWidth*(rows+1))) + cols]; 
								result++;
							}
						}
					}else{							// 32bit로 나누어 떨어지지 않은 것은 빠져야함.
						int result = 0;
						for(int rows=0; rows<imgHeight; rows++)
						{
							for(int cols=0; cols<trueWidth; cols++)
							{
								if(cols < (imgWidth/8))			// One by one coppied from converted data
								{
									wrtData[result] = imgData[(totalSize-(trueWidth*(rows+1))) + cols];
									result++;
								}
								else if(cols == (imgWidth/8))	// Keep only the used high bits of the last partial byte
								{
									wrtData[result] = (byte)(imgData[(totalSize-(trueWidth*(rows+1))) + cols] & (255 << (8 - imgWidth % 8)));
									result++;
								}else{							// Padding bytes become zero
									wrtData[result] = (byte)(imgData[(totalSize-(trueWidth*(rows+1))) + cols] << 8);
									result++;
								}
							}
						}
					}
					if(imgHeight < 256)
					{
						byte[] pageSetBuff1st = new byte[10];
						pageSetBuff1st[0] = 0x1b;
						pageSetBuff1st[1] = 0x57;
						pageSetBuff1st[2] = (byte)nL;		// 왼쪽여백
						pageSetBuff1st[3] = (byte)nH;		// 왼쪽여백
						pageSetBuff1st[4] = (byte)mL;
						pageSetBuff1st[5] = (byte)mH;
						pageSetBuff1st[6] = 0x64;
						pageSetBuff1st[7] = 0x03;
						pageSetBuff1st[8] = (byte) imgHeight;
						controlCommand(pageSetBuff1st, pageSetBuff1st.length);

						byte[] imgCmd = new byte[5];
						imgCmd[0] = 0x1b;									// escape code
						imgCmd[1] = 0x58;									// X
						imgCmd[2] = 0x34;									// 4
						imgCmd[3] = (byte)((byte)trueWidth & 0x00FF);		// Bitmap image Length
						imgCmd[4] = (byte)((byte)imgHeight & 0x00FF);
						res = controlCommand(imgCmd, imgCmd.length);
						if(res == SUCCESS)
						{
							res = controlCommand(wrtData, wrtData.length);
							if(res != SUCCESS)	buffPos -= imgCmd.length;
						}
					}
					else
					{
						// Data size of one page
						int dividedBufferSize;
						if(imgWidth % 32 == 0)	dividedBufferSize = (imgWidth/32)*1020;
						else					dividedBufferSize = (imgWidth/32+1)*1020;				

						// Lines per page
						int printingCount;
						printingCount = 255;

						// Dividing pages
						int divPagePos = 1;
						while(divPagePos <= imgHeight/255)
						{
							if(divPagePos == 1)
							{
								// Setting first printing area
								byte[] pageSetBuff1st = new byte[10];
								pageSetBuff1st[0] = 0x1b;
								pageSetBuff1st[1] = 0x57;
								pageSetBuff1st[2] = (byte)nL;		// 왼쪽여백
								pageSetBuff1st[3] = (byte)nH;		// 왼쪽여백
								pageSetBuff1st[4] = (byte)mL;
								pageSetBuff1st[5] = (byte)mH;
								pageSetBuff1st[6] = 0x64;
								pageSetBuff1st[7] = 0x03;
								pageSetBuff1st[8] = (byte)printingCount;
								controlCommand(pageSetBuff1st, pageSetBuff1st.length);
							}
							else
							{
								// Setting over first printing area
								byte[] pageSetBuff1st = new byte[10];
								pageSetBuff1st[0] = 0x1b;
								pageSetBuff1st[1] = 0x57;
								pageSetBuff1st[2] = (byte)nL;		// 왼쪽여백
								pageSetBuff1st[3] = (byte)nH;		// 왼쪽여백
								pageSetBuff1st[6] = 0x64;
								pageSetBuff1st[7] = 0x03;
								pageSetBuff1st[8] = (byte) 255;
								controlCommand(pageSetBuff1st, pageSetBuff1st.length);
							}

							controlCommand(feedBuff, feedBuff.length);

							// Dividing printing area
							byte[] overPrint1 = new byte[dividedBufferSize];
							System.arraycopy(wrtData, ((divPagePos-1)*dividedBufferSize), overPrint1, 0, dividedBufferSize);

							// 255 units printed
							// Inputting bitmap image
							byte[] overPagingHead = new byte[5];
							overPagingHead[0] = 0x1b;								// escape code
							overPagingHead[1] = 0x58;								// X
							overPagingHead[2] = 0x34;								// 4
							overPagingHead[3] = (byte)((byte)trueWidth & 0x00FF);	// Bitmap image Length
							overPagingHead[4] = (byte)0x00FF;
							controlCommand(overPagingHead, overPagingHead.length);
							controlCommand(overPrint1, overPrint1.length);

							// Printer buffer data and return default mode
							controlCommand(printPageBuff, printPageBuff.length);
							divPagePos = divPagePos + 1;
						}
						controlCommand(feedBuff, feedBuff.length);
						byte[] pageSetBuffLe = new byte[10];	// Setting last printing area
						pageSetBuffLe[0] = 0x1b;
						pageSetBuffLe[1] = 0x57;
						pageSetBuffLe[2] = (byte)nL;		// 왼쪽여백
						pageSetBuffLe[3] = (byte)nH;		// 왼쪽여백
						pageSetBuffLe[6] = 0x64;
						pageSetBuffLe[7] = 0x03;
						pageSetBuffLe[8] = (byte)(((byte)imgHeight-((byte)divPagePos-1)*255) & 0x00FF);
						controlCommand(pageSetBuffLe, pageSetBuffLe.length);

						byte[] remaiPrint = new byte[5];
						remaiPrint[0] = 0x1b;
						remaiPrint[1] = 0x58;
						remaiPrint[2] = 0x34;
						remaiPrint[3] = (byte)((byte)trueWidth & 0x00FF);
						remaiPrint[4] = (byte)(((byte)imgHeight-((byte)divPagePos-1)*255) & 0x00FF);
						controlCommand(remaiPrint, remaiPrint.length);						

						byte[] overPrint1 = new byte[wrtData.length-(dividedBufferSize*(divPagePos-1))];
						System.arraycopy(wrtData, ((divPagePos-1)*dividedBufferSize), overPrint1, 0, (wrtData.length-(dividedBufferSize*(divPagePos-1))));
						controlCommand(overPrint1, overPrint1.length);						
					}
				}
		}
		return res;
	}

	/**
	 * Image saving command
	 * @param nThreshold	Threshold passed to the image converter
	 * @param bitmap 	Bitmap to convert
	 * @param bmpAddr	Input bitmap path
	 * @param bmpName	Bitmap file name
	 * @param typeRev	Conversion type passed to the image converter
	 * @return Result of ZenratoImageConvertor.BMPConvert().<br>
	 * NOT_OPEN_THE_PORT, if RS232 does not assigned.
	 */
	public int saveConvertedImage(int nThreshold, Bitmap bitmap, String bmpAddr, String bmpName, String typeRev)
	{
		int res = SUCCESS;
		if(socketState == false)	res = NOT_OPEN_THE_PORT;
		else
		{
			res = zenratoImg.BMPConvert(nThreshold, bitmap, bmpAddr, bmpName, typeRev);
		}
		return res;
	}
	
	/**
	 * Single command with respect to Image processing and printing ZenratoImageConvertor
	 * @param nThreshold	Threshold passed to the image converter
	 * @param bitmap	Bitmap reference
	 * @param bmpAddr	Input bitmap path including file name.
	 * @return SUCCESS When the image was handed to printBitmap().<br>
	 * BUFFER_OVERFLOW When image size is more than  image data buffer size.<br>
	 * FAIL_IMAGE_PROCESSING If can't process with printing.<br>
	 * NOT_FOUND_IMAGE_FILE When you input wrong image path.
	 */

	public int printConvertedImage(int nThreshold, Bitmap bitmap, String bmpAddr)
	{		

		int res = SUCCESS;
		if(socketState == false)	res = NOT_OPEN_THE_PORT;
		else
		{
			File imgFile = new File(bmpAddr);
			if(imgFile.exists() == true)			
			{
				int bWidth = bitmap.getWidth();
				int bHeight = bitmap.getHeight();
				int trueWidth;
				int frmWidth = bWidth / 32;
				if(bWidth % 32 == 0)		trueWidth = 4 * (frmWidth + 0);
				else						trueWidth = 4 * (frmWidth + 1);
				int imgSize = (bHeight * trueWidth) + 62;

				byte[] bitBuff = new byte[imgSize];
				byte[] result = new byte[1];

				byte[] getBuff = zenratoImg.BMPConvert(nThreshold, bitmap, bmpAddr);

				if(dataProtocol == true)
				{
					if(getBuff.length > 9999)
					{
						res = BUFFER_OVERFLOW;
					}
					else
					{
						if(getBuff.length == 1)
						{
							result[0] = getBuff[0];
							if(result[0] == -4)			res = NOT_FOUND_IMAGE_FILE;
							else if(result[0] == -11)	res = IMAGE_WIDTH_SIZE_IS_LESS_THAN_195;
							else if(result[0] == -12)	res = IMAGE_WIDTH_SIZE_IS_LESS_THAN_385;
							else if(result[0] == -13)	res = IMAGE_WIDTH_SIZE_IS_LESS_THAN_577;
							else if(result[0] == -14)	res = IMAGE_WIDTH_SIZE_IS_LESS_THAN_833;
							else if(result[0] == -15)	res = INCORRECT_PAPER_SIZE_OF_PRINTER;
							else if(result[0] == -3)	res = BUFFER_OVERFLOW;
							else if(result[0] == -16)	res = FAIL_IMAGE_PROCESSING;
							else if(result[0] == -17)	res = FAIL_CREATE_BMP;
							else                		res = FAIL;
						}
						else
						{
							printBitmap(getBuff, imgSize);
						}
					}
				}
				else
				{
					if(getBuff.length == 1)
					{
						result[0] = getBuff[0];
						if(result[0] == -4)			res = NOT_FOUND_IMAGE_FILE;
						else if(result[0] == -11)	res = IMAGE_WIDTH_SIZE_IS_LESS_THAN_195;
						else if(result[0] == -12)	res = IMAGE_WIDTH_SIZE_IS_LESS_THAN_385;
						else if(result[0] == -13)	res = IMAGE_WIDTH_SIZE_IS_LESS_THAN_577;
						else if(result[0] == -14)	res = IMAGE_WIDTH_SIZE_IS_LESS_THAN_833;
						else if(result[0] == -15)	res = INCORRECT_PAPER_SIZE_OF_PRINTER;
						else if(result[0] == -3)	res = BUFFER_OVERFLOW;
						else if(result[0] == -16)	res = FAIL_IMAGE_PROCESSING;
						else if(result[0] == -17)	res = FAIL_CREATE_BMP;
						else                		res = FAIL;
					}
					else
					{
						printBitmap(getBuff, imgSize);
					}
				}
			}
			else
			{
				res = NOT_FOUND_IMAGE_FILE;
			}
		}
		return res;
	}	
}
