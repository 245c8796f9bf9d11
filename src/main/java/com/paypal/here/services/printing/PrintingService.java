package com.paypal.here.services.printing;

import android.content.Context;
import android.graphics.Bitmap;

import com.paypal.here.MyApp;
import com.paypal.here.R;
import com.paypal.here.domain.Printer;

/**
 * Printing entry point for the app. It covers the cash register, text and bitmap printing, printer
 * discovery, the default printer and listener registration.
 */
public interface PrintingService {

	/**
	 * Is there a fiscal printer currently attached that can open the cash
	 * register.
	 * 
	 * @return true if we have a fiscal printer attached false otherwise
	 */
	public boolean isCashRegisterEnabled();

	/**
	 * Set whether or not the user has chosen to enable/disable cash registry functionality (or
	 * we simply don't have a cash registry we can talk to).
	 * 
	 * @param enabled is it enabled or not
	 */
	public void setCashRegisterEnabled(final boolean enabled);

    /**
     * Given a cash register type and the printer name is the cash register valid?
     * @param printerType cash registration type
     * @param cashRegisterName name of the CRM currently attached
     * @return true if we understand how to talk to the discovered CRM else false.
     */
	public boolean isValidCashRegister(PrinterType printerType, String cashRegisterName, String cashRegisterModel);

    /**
     * Allows the fiscal printer to open the cash registry.
     *
     * @param context the current activity context
     */
    public void executeOpenCashRegister(Context context);

    /**
     * Executes the text only printing for non equal and fiscal printers
     *
     * @param text
     *            the text to be printed.
     * @throws PrintingException
     *             if there was an error printing
     */
    public boolean executePrint(String text) throws PrintingException;

	/**
	 * Executes the text only printing for non equal and fiscal printers
	 * 
	 * @param text
	 *            the text to be printed.
	 * @throws PrintingException
	 *             if there was an error printing
	 */
	public void print(String text) throws PrintingException;

	/**
     * Executes the bitmap only printing for non equal and fiscal printers.
     *
     * @param bitmap a Bitmap
     * @throws PrintingException if something fails
     */
    public void executePrint(Bitmap bitmap) throws PrintingException;
    
    /**
     * Get the list of Zenrato printers.
     */
    public void getZenratoPrinters();
    
    /**
     * Get the list of Star printers.
     */
    public void getStarPrinters();
    

    /**
     * Can we print?
     * 
     * @return True if we have somewhere to print to, false otherwise.
     */
	public boolean isPrintingServiceEnabledForPrinting();

	/**
	 * Connect to a printer.
	 */
	public void connectToIncross();

	
	/**
	 * Disconnect from a printer.
	 */
	public void disconnectIncross();

	/**
	 * Is the printing enabled via Settings. This is an app setting flag and will control the printing when there is no printer
     * attached to the user's device
     *
	 * @return true if it is enabled
	 */
	public boolean isPrintingEnabledInSettings();

    /**
     * Is the printing enabled via Settings. This is an app setting flag and will control the printing when there is no printer
     * attached to the user's device
     *
     * @param enabled
     */
	public void setPrintingEnabledInSettings(final boolean enabled);
	
	/**
	 * Sets a printer as the default printer.
	 * @param printer New default printer. Must be in the same format as the 
	 * Printer objects returned when calling getDefaultPrinter. 
	 */
	public void setDefaultPrinter(final Printer printer);
	
	/**
	 * Gets the default printer.
	 * @return Returns the default printer.
	 */
	public Printer getDefaultPrinter();

    /**
     * Whether the printer only prints text.
     *
     * @return true if only text can be printed
     */
    public boolean isPrinterTextOnly();

	/**
	 * Registers the listeners to the Printing Service.
	 * @param bluetoothPrinterListener The BluetoothPrinterListener.
	 * @param printingListener The PrintingListener
	 */
	public void registerToService(final BluetoothPrinterListener bluetoothPrinterListener, final PrintingListener printingListener);
	
	/**
	 * Unregisters the listeners to the Printing Service.
	 * @param bluetoothPrinterListener The BluetoothPrinterListener.
	 * @param printingListener The PrintingListener
	 */
	public void unregisterToService(final BluetoothPrinterListener bluetoothPrinterListener, final PrintingListener printingListener);
	

	/**
	 * Each type carries a lowercase key returned by getName, for example STARBM gives "starbm".
	 * Renaming a key changes what every caller of getName sees.
	 */
	public enum PrinterType {
		STARBM("starbm"),
		STARTEXT("startext"),
		INCROSS("incross"),
		NONE("none");

		private final String _name;

		PrinterType(final String name){
			_name = name;
		}

		public String getName(){
			return _name;
		}
	}

	/**
	 * Labels are read from app resources when this enum is first used. MyApp's context must exist
	 * by then, and the text keeps the locale of that moment.
	 */
	public enum ReceiptTransactionType {
        SALES(MyApp.getAppContext().getString(R.string.SalesReceipt)),
        PARTIAL_REFUND(MyApp.getAppContext().getString(R.string.PartialRefundReceipt)),
        FULL_REFUND(MyApp.getAppContext().getString(R.string.RefundReceipt));
		private String _name;

        ReceiptTransactionType(final String name){
			_name = name;
		}

		public String getName(){
			return _name;
		}
	}

	/**
	 * ALL has an empty label, while the other copies use resource strings. Like
	 * ReceiptTransactionType, it needs the app context when the enum is first used.
	 */
	public enum ReceiptCopyVersion {
        CREDITCARD_COMPANY(MyApp.getAppContext().getString(R.string.Invoice_CCCompCopy)),
        MERCHANT(MyApp.getAppContext().getString(R.string.Invoice_MerchantCopy)),
        CUSTOMER(MyApp.getAppContext().getString(R.string.Invoice_CustomerCopy)),
        ALL("");
		private String _name;

        ReceiptCopyVersion(final String name){
			_name = name;
		}

		public String getName(){
			return _name;
		}
	}
    


    /**
     * Removes BT listeners from the BT services
     * @param _btListener printer listener.
     * @param _printerUIListener data listener for UI updates.
     */
    void removeListeners(BluetoothPrinterListener _btListener, PrintingListener _printerUIListener);

    /**
     * Adds a listener that is notified when we found a discovered printer
     *
     * @param listener
     */
    void addDiscoverPrinterListener(final DiscoverPrinterListener listener);

    /**
     * Used on activities to unregister the listeners of the Printing Services.
     *
     * @param listener
     *            The listener of the application.
     */
    void removeDiscoverPrinterListener(final DiscoverPrinterListener listener);
        
}
