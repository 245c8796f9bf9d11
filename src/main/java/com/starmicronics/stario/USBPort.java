/*
 * Connects to a USB printer through Android's UsbManager and moves bytes over the bulk endpoints
 * of its first interface. The constructor stores the port name, timeout and context, then calls
 * openPort. openPort reads the name's prefix and suffix, picks a device by position or by an ID
 * string, asks for permission, finds the endpoints, opens a connection and claims the interface.
 * readPort, writePort and retreiveStatus each call openPort first, which does nothing while a
 * device is selected. closeNative clears the device so the next call reopens it. beginCheckedBlock
 * caches a status whose counter endCheckedBlock waits on.
 */
package com.starmicronics.stario;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Set;

class USBPort extends StarIOPort
{
	private final static int Vendor_ID = 1305 ;
	/**
	 * FindByNumber and findByDeviceID check these product IDs, along with PrinterClass_ProductID,
	 * against each device. Which list matches sets isVendorClass, which changes how openPort
	 * claims the interface and how readPort reads.
	 */
	private final static int[] VendorClass_ProductID = new int[]{2,4,6,10,14};
	private final static int[] PrinterClass_ProductID = new int[]{1,3,5,9};
	private static final String ACTION_USB_PERMISSION = "com.StarMicronics.StarIO.USB_PERMISSION";
	private String portName    ;
	private String portSettings;
	private int ioTimeout 		;
	private UsbDevice selectedDevice;
	private boolean isVendorClass  ;
	private UsbDeviceConnection connection;
	UsbManager manager;
	private StarPrinterStatus m_statusCashe;
	private Context  permissionContext;
	private UsbInterface interf;
	private UsbEndpoint end_in ;
	private UsbEndpoint end_out;
	/**
	 * Volatile because the receiver callback writes these two flags while requestPermission polls
	 * them in its wait loop.
	 */
	private volatile boolean permissionGranted;
	private volatile boolean permissionGrantedFinish;
	enum USBType{
		PRINTER,
		VENDOR,
		EITHER
	}
	/**
	 * openPort sets this from the port name prefix, and both search methods read it to choose
	 * which product ID lists to check.
	 */
	private USBType usbType;
	
	private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
            if (ACTION_USB_PERMISSION.equals(action))
            {
                UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
				
                if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) 
                {
                    // A grant that arrives without a device extra leaves permissionGranted at the
                    // false value that requestPermission set.
                    if (device != null) 
                    {
                        permissionGranted = true;
                    }
                }
                else {
                    permissionGranted = false;
                }
                // The receiver unregisters itself so that a later requestPermission call can
                // register it again.
                try
                {
                    permissionContext.unregisterReceiver(mUsbReceiver);
                }
                catch (IllegalArgumentException e)
                {
                    // already unregistered after the wait timed out
                }
            }
			
            // This sits outside the action check, so the wait loop ends once any broadcast reaches
            // the receiver; only ACTION_USB_PERMISSION is registered.
            permissionGrantedFinish = true;
		}
	};
	
	/**
	 * Returns the first device with the set vendor ID whose product ID is in an allowed list. The
	 * printer list is checked before the vendor list. isVendorClass records which list matched.
	 * The count runs across all devices.
	 */
	private UsbDevice FindByNumber(int portNumber ,String[] keys ,HashMap< String ,UsbDevice > deviceList){
		
		// number is compared after each product ID comparison. For example, with portNumber 2, a
		// first device with product 1 raises number to 1, and a second device with product 3
		// raises it to 2 and is returned. Device order follows the HashMap key set.
		int index=0;
		int number=0;
		for(index=0;index<keys.length;index++){
			UsbDevice device = deviceList.get(keys[index]);
			if(device.getVendorId() != Vendor_ID)continue;
			if(usbType == USBType.EITHER || usbType == USBType.PRINTER)
			{
				for(int i=0;i<PrinterClass_ProductID.length;i++){
					if(PrinterClass_ProductID[i] == device.getProductId()){
						number++;
					}
					if(number == portNumber)
					{
						isVendorClass = false;
						return device;
					}
				}
			}
			if(usbType == USBType.EITHER || usbType == USBType.VENDOR)
			{
				
				for(int j=0;j<VendorClass_ProductID.length;j++){
					if(VendorClass_ProductID[j] == device.getProductId()){
						number++;
					}
					if(number == portNumber)
					{
						isVendorClass = true;
						return device;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Returns true for an empty string; openPort only calls it with at least one character after
	 * the colon.
	 */
	private boolean IsNumber(String str){
		for(int i=0;i<str.length();i++){
			char ch=str.charAt(i);
			if(Character.isDigit(ch)==false) 
			{
				return false;
			}
		}
		return true;
	}
	
	public static boolean MatchPort(String portName)
	{
		// The prefix match ignores case, so "usbprn:1" matches as well.
		if (portName.toUpperCase().startsWith("USB:") || 
			portName.toUpperCase().startsWith("USBVEN:") || 
			portName.toUpperCase().startsWith("USBPRN:") )
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * For each candidate device this may wait up to ioTimeout for permission. It then opens a
	 * short-lived connection and compares text read from the device with deviceID.
	 */
	private UsbDevice findByDeviceID(String deviceID,String[] keys ,HashMap< String ,UsbDevice > deviceList) throws StarIOPortException{
		
		int index=0;
		for(index=0;index<keys.length;index++){
			UsbDevice device = deviceList.get(keys[index]);
			if(device.getVendorId() != Vendor_ID)continue;
			if(usbType == USBType.EITHER || usbType == USBType.PRINTER)
			{
				for(int i=0;i<PrinterClass_ProductID.length;i++){
					if(PrinterClass_ProductID[i] == device.getProductId()){
							if(requestPermission(device)){
							if(device.getInterfaceCount()>0)
							{
								UsbInterface interfc = device.getInterface(0);
								UsbDeviceConnection conection = manager.openDevice(device);
								conection.claimInterface(interfc,true);
								byte[] tmp = new byte[257];
								// Reads up to 257 bytes. A negative result leaves the following
								// loop empty, so str stays "".
								int length = conection.controlTransfer(	0xa1 , 0, 0, 0 ,tmp, 257, 200);
								conection.releaseInterface(interfc);
								conection.close();
								String str="";
			
								// Text starts at index 2, so the first two returned bytes are
								// never compared. Each byte becomes one char.
								for(int x=2;x<length;x++){
									str+=(char)tmp[x];
								}
								// Printer-class devices match when deviceID appears anywhere in
								// the text; vendor-class devices below match only when the text
								// starts with it.
								if(str.contains(deviceID)){
									isVendorClass = false;
									return device;
								}
							}	
						}
					}
				}
			}
			if(usbType == USBType.EITHER || usbType == USBType.VENDOR)
			{
				for(int i=0;i<VendorClass_ProductID.length;i++){
					if(VendorClass_ProductID[i] == device.getProductId()){
						if(requestPermission(device)){
							if(device.getInterfaceCount()>0)
							{
								UsbInterface interfc = device.getInterface(0);
								UsbDeviceConnection conection = manager.openDevice(device);
								conection.claimInterface(interfc,true);
								byte[] tmp = new byte[257];
								int length = conection.controlTransfer(	0xc0,0, 0, 0 ,tmp, 257, 200);
								conection.releaseInterface(interfc);
								conection.close();
								String str="";
			
								for(int x=2;x<length;x++){
									str+=(char)tmp[x];
								}
								if(str.startsWith(deviceID)){
									isVendorClass = true;
									return device;
								}
							}
						}
					}
				}
			}
		}
		
		return null;
	}

	private void openPort() throws StarIOPortException{

		// Runs only when no device is selected, so repeated I/O calls reuse one open connection
		// until closeNative clears it.
		if (selectedDevice == null)
		{
			// A name with none of these prefixes leaves usbType unchanged, and a null usbType
			// matches neither branch in the search methods.
			if (portName.toUpperCase().startsWith("USB:")) 
			{
				usbType = USBType.EITHER;
			}
			else if (portName.toUpperCase().startsWith("USBVEN:")) 
			{
				usbType = USBType.VENDOR;
			}
			else if (portName.toUpperCase().startsWith("USBPRN:")) 
			{
				usbType = USBType.PRINTER;
			}
			
			String str="";
			// a positive value selects the printer by number, 0 selects it by device ID
			int findNumber=1;
			// For example, "USB:2" gives findNumber 2, "USBPRN:ABC" gives findNumber 0 with str
			// "ABC", and "USB:" keeps findNumber 1. A digit-only "0" also selects by device ID,
			// with str "0".
			int idx = portName.indexOf(":");
			if(portName.length() > idx +1 )
			{
				String param = portName.substring(idx+1);
				try
				{
					if(IsNumber(param)){
						findNumber = Integer.parseInt(param);
					}
					else
					{
						findNumber = 0;
					}
					// When parseInt overflows, the exception skips this line, so findNumber stays
					// 1 and str stays empty.
					str = (findNumber != 0) ? "" : param;
				}
				catch (NumberFormatException e)
				{
					// too large to be a number: fall back to the first printer
				}
			}
	
			manager = (UsbManager)permissionContext.getSystemService("usb");
			
			HashMap< String ,UsbDevice > deviceList= manager.getDeviceList();
			
			if(deviceList.isEmpty()){
				throw new StarIOPortException("Cannot find printer");
			}
			
			// The keys are copied into an array so the search methods can walk the devices by
			// index.
			Set<String> set = deviceList.keySet();
			String[] keys = new String[set.size()];
			set.toArray(keys);
			
			if(findNumber > 0){
				selectedDevice= FindByNumber(findNumber,keys,deviceList);
			}
			else
			{
				selectedDevice= findByDeviceID(str,keys,deviceList);	
			}
			
			 if(selectedDevice == null)
			 {
				 throw new StarIOPortException("Cannot find star micronics printer");
			 }
			
			if(selectedDevice.getInterfaceCount() == 0){
				throw new StarIOPortException("Cannot find printer");
			}
			
			interf = selectedDevice.getInterface(0);
			
			int count = interf.getEndpointCount();
			
			// When one direction has several endpoints, the last one found is kept.
			for(int i=0 ;i<count ;i++ )
			{
				UsbEndpoint endpiont = interf.getEndpoint(i);
				if(endpiont .getDirection() == UsbConstants.USB_DIR_IN)
				{
					end_in = endpiont;
				}
				else if(endpiont .getDirection() == UsbConstants.USB_DIR_OUT)
				{
					end_out = endpiont;
				}
			}
		

			if(end_in == null || end_out == null)
			{
				throw new StarIOPortException("Missing usb endpiont");
			}
			
			
			// The boolean result is ignored here because hasPermission is checked directly on the
			// next line.
			requestPermission(selectedDevice);
			
			if (!manager.hasPermission(selectedDevice)){
				selectedDevice=null;
				throw new StarIOPortException("Permission denied");
			}
			
			connection = manager.openDevice(selectedDevice);
			
			if (connection  == null)
			{
				selectedDevice=null;
				throw new StarIOPortException("unable to connect to printer");
			}
			
			// The second claimInterface argument is the force flag: true for printer-class devices
			// and false for vendor-class ones.
			if (isVendorClass)
			{
				if (!connection.claimInterface(interf, false))
				{
					// closeNative also clears selectedDevice, so the next I/O call retries the
					// whole open sequence.
					closeNative();
					throw new StarIOPortException("unable to claim interface");
				}
			}
			else
			{
				if (!connection.claimInterface(interf, true))
				{
					closeNative();
					throw new StarIOPortException("unable to claim interface");
				}
			}
			
		}
	}
	
	/**
	 * Returns true at once if permission is already held. Otherwise it registers the receiver,
	 * asks the system, and polls every 100 ms until the receiver runs, permission appears, or
	 * ioTimeout ms pass. For example, a 10000 ms timeout allows about 100 polls.
	 */
	private boolean requestPermission(UsbDevice device) throws StarIOPortException
	{
		boolean result=true;
		
		if (!manager.hasPermission(device))
		{
			permissionGrantedFinish = false;
			permissionGranted = false;
			
			PendingIntent mPermissionIntent = PendingIntent.getBroadcast(permissionContext, 0, new Intent(ACTION_USB_PERMISSION), 0);
			IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
			permissionContext.registerReceiver(mUsbReceiver, filter);
			manager.requestPermission(device, mPermissionIntent);
			
			Calendar calendar = Calendar.getInstance();
			calendar.add(Calendar.MILLISECOND, ioTimeout);
			
			// wait for the user's answer until the timeout expires
	        while (!permissionGrantedFinish && !manager.hasPermission(device)) 
	        {
	        	try
	            {
	                Thread.sleep(100);
	            }
	            catch (InterruptedException e)
	            {
	                throw new StarIOPortException("Firmware check firmware");
	            }
	            
	            Calendar currentCalender = Calendar.getInstance();
	        	if (calendar.before(currentCalender)) {
	        		break;
	        	}	  
	        }
	        
	        // When the timeout ends the wait first, the receiver is unregistered here so it is not
	        // left registered.
	        if (!permissionGrantedFinish)
	        {
	        	try
	        	{
	        		permissionContext.unregisterReceiver(mUsbReceiver);
	        	}
	        	catch (IllegalArgumentException e)
	        	{
	        		// already unregistered by the receiver
	        	}
	        }
	        
	        if (permissionGranted)
			{
		        // After a grant broadcast, this waits with no time limit until the manager reports
		        // the permission.
		        while (!manager.hasPermission(device)) 
		        {
		        	try
		            {
		                Thread.sleep(100);
		            }
		            catch (InterruptedException e)
		            {
		                throw new StarIOPortException("Firmware check firmware");
		            }
		        }
			}
	        
	        // The result comes from the manager, not from the receiver's flags.
	        result = manager.hasPermission(device);
		}

		return result;
	}

	public StarPrinterStatus beginCheckedBlock() throws StarIOPortException 
	{
		// On success the status is cloned into m_statusCashe, giving endCheckedBlock the starting
		// ETB counter.
		StarPrinterStatus status = retreiveStatus();

		if (status.etbAvailable == false)
		{
			throw new StarIOPortException("Checked block is not avaible for this printer");
		}
		else
		{
			m_statusCashe = (StarPrinterStatus)status.clone();
		}
		return status;
	}

	@Override
	protected void closeNative() throws StarIOPortException {
		if(connection != null){
				connection.releaseInterface(interf);
				connection.close();
				
		}
		selectedDevice = null;
		interf = null;
		connection = null;		
	}

	/**
	 * Reads m_statusCashe, so beginCheckedBlock must have run first on this port.
	 */
	public StarPrinterStatus endCheckedBlock() throws StarIOPortException 
	{
		byte[] command = new byte[1];
		command[0]=0x17; // ETB

		writePort(command, 0, command.length);
		
		// The counter wraps at 32; for example, a cached etbCounter of 31 makes the expected value
		// 0.
		short counter = (short)((m_statusCashe.etbCounter + 1) % 32);
		StarPrinterStatus status;
		for (;;)
		{
			// If retreiveStatus throws, this empty status is what gets marked offline and
			// returned.
			status = new StarPrinterStatus();
			try
			{
				status = retreiveStatus();
				if (status.etbCounter == counter || status.offline == true)
				{
					return status;
				}
			}
			catch (StarIOPortException e)
			{
				// the printer may be disconnected; its state is checked below
			}

			//check power-switch of printer
			byte[] resources = new byte[1];
			// A null connection, for example after a failed write closed the port, is treated the
			// same as a failed transfer.
			int receivedSize = (connection == null) ? -1 : connection.controlTransfer(	0xc0 , 1, 0, 0 ,resources, resources.length, ioTimeout);
			if (receivedSize<0)
			{
				closeNative();
				status.offline = true;
				return status;
			}
			// stop waiting if not standby, no paper-end flag, or cover open
			if ((resources[0] & 0x08)==0 || (resources[0] & 0x10)==0 || (resources[0] & 0x20)!=0)
			{
				break;
			}
			
			try
            {
                // No overall time limit applies; the loop ends only on a counter match, an offline
                // status, a failed transfer or a flag change.
                Thread.sleep(200);
            }
            catch (InterruptedException e)
            {
                throw new StarIOPortException("Unfinished checked block");
            }
		}

		// The port is closed so the next call reopens the device.
		closeNative();
		status.offline = true;
		return status;
	}

	public int readPort(byte[] readBuffer, int offset, int size)  throws StarIOPortException 
	{
		openPort();
		int receivedSize = 0;
		byte[] resources =new byte[2];

		if (isVendorClass)
		{
			// For vendor-class devices, size goes only into this control request; if both returned
			// bytes are zero, no bulk read is attempted.
			connection.controlTransfer(	0xc0 , 3, size, 0 ,resources, resources.length, ioTimeout);
			
			if(resources[0]==0&&resources[1]==0)
			{
				return 0;
			}
		}
		
		if (offset == 0)
		{
			// The bulk read ignores size and can fill the whole of readBuffer.
			receivedSize = connection.bulkTransfer(end_in,readBuffer,readBuffer.length,ioTimeout);
			if(receivedSize < 0)
			{
				receivedSize = 0;
			}
		}
		else
		{
			// On this path a negative transfer result is returned unchanged, because the copy loop
			// does not run.
			byte[] temporaryBuffer = new byte[readBuffer.length - offset];
			int size_temporary = connection.bulkTransfer(end_in,temporaryBuffer,temporaryBuffer.length,ioTimeout);
			for (int i = 0; i < size_temporary ; i++)
			{
				readBuffer[offset+i] = temporaryBuffer[i];
			}
			receivedSize = size_temporary;
		}
		return receivedSize;
	}

	public StarPrinterStatus retreiveStatus() throws StarIOPortException 
	{
		openPort();
		StarPrinterStatus status = new StarPrinterStatus();
		int rc;
		byte[] readBuffer = new byte[100];

		// discard any pending data
		rc = readPort(readBuffer, 0, readBuffer.length); 
		
		rc = readPort(status.raw, 0, status.raw.length); 
		status.rawLength = rc;

		// Parsing happens only when at least 7 status bytes arrived; otherwise the command below
		// is sent and the read is retried once.
		if (status.rawLength >= 7)
		{
			Util.BuildParsedStatus(status);
		}
		else
		{
			byte[] command = new byte[4];
	
			command[0] = 0x1b;
			command[1] = 0x1e;
			command[2] = 0x61;
			command[3] = 0x02;
			writePort(command, 0, command.length);

			try
            {
                Thread.sleep(200);
            }
            catch (InterruptedException e)
            {
                throw new StarIOPortException("Firmware check firmware");
            }

			// Bytes received during the 200 ms wait are discarded before the status read.
			readPort(readBuffer, 0, readBuffer.length);
			rc = readPort(status.raw, 0, status.raw.length); 
			
			status.rawLength = rc;

			if (status.rawLength < 7)
			{
				throw new StarIOPortException ("unable to read status");
			}
			else
			{	
				Util.BuildParsedStatus(status);	
			}
		}
		return status;		
	}	
	
	public void writePort(byte[] buffer, int offset, int size)throws StarIOPortException 
	{
		openPort();

		// The slice is copied first, so a size of 0 skips the send loop entirely.
		byte[] temporaryBuffer = new byte[size];
		for (int i = 0; i < size; i++)
		{
			temporaryBuffer[i] = buffer[offset + i];
		}
		for (int sent=0, toSend=temporaryBuffer.length; toSend > 0;)
		{
			// After a partial write, the buffer is rebuilt from the unsent bytes. For example,
			// with size 100 and 64 bytes sent, the next transfer carries buffer[offset+64] through
			// buffer[offset+99].
			int send = (connection.bulkTransfer(end_out, temporaryBuffer, temporaryBuffer.length, ioTimeout));
			// A transfer of zero bytes ends the loop without an error, even if bytes remain
			// unsent.
			if (send == 0)break;
			if (send < 0)
			{
				closeNative();
				throw new StarIOPortException("unable to claim write");
			}
			
			sent += send;
			toSend = size - sent;
			temporaryBuffer = new byte[size - sent];
			
			for (int i = 0; i < temporaryBuffer.length;i++)
			{
				temporaryBuffer[i] = buffer[offset+i+sent];
			}
		}
	}
	
	public USBPort(String portName,String portSettings,int ioTimeoutMillis, Context portContext ) throws StarIOPortException
	{
		this.portName = portName;
		this.portSettings = portSettings;
		this.ioTimeout = ioTimeoutMillis;
		this.permissionContext = portContext;
		
		this.selectedDevice=null;
		
		// The device is opened during construction, so a missing printer, a denied permission or a
		// failed claim throws from the constructor.
		openPort();
	}
}
