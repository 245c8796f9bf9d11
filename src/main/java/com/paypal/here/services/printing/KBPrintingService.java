/*
 * Discovers Star printers through the StarIO port search and a UDP broadcast on the local network,
 * and finds bonded Zenrato Bluetooth printers. It stores the chosen default printer as JSON in
 * shared preferences and sends text, bitmaps or cash-register commands to it. Most print and
 * connect paths start from getDefaultPrinter, so each call re-reads the preference, and the
 * printer's port string followed by its address forms the Star port name. Bitmap printing, Star
 * discovery and Zenrato connection run off the main thread and post their results to the
 * registered listeners on the main looper, while Star text printing and Zenrato printing block the
 * calling thread. The Zenrato driver in _zenratoPrinter is created on the first connect or print
 * and released after unregistering.
 */
package com.paypal.here.services.printing;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.paypal.android.base.Logging;
import com.paypal.android.base.commons.app.AppStatusService;
import com.paypal.android.base.util.SharedPreferenceUtil;
import com.paypal.android.base.util.StringUtils;
import com.paypal.here.MyApp;
import com.paypal.here.R;
import com.paypal.here.domain.Printer;
import com.paypal.here.printing.PrintingFunctions;
import com.paypal.here.services.AppConfigurationContext;
import com.starmicronics.stario.PortInfo;
import com.starmicronics.stario.StarIOPort;
import com.starmicronics.stario.StarIOPortException;
import com.zenrato.bt.ZenratoPrinter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Service for interacting with different printers: Star and Zenrato
 *
 */
public class KBPrintingService implements PrintingService {

    private static final String LOG_TAG = "KBPrintingService";
    private static final String GB_CURRENCY_NEW = "";
    private static final String GB_CURRENCY_OLD = "";
    private static final String JP_CURRENCY_OLD = "";
    private static final String JP_CURRENCY_NEW = "";

    /**
     * The listener lists are plain ArrayLists that are read and changed without locking; callbacks
     * that reach them run either on the main looper or on the thread that called the service.
     */
    private final List<BluetoothPrinterListener> _bluetoothPrinterListeners;
    private final List<PrintingListener> _printingListeners;
    private final List<DiscoverPrinterListener> _discoverPrinterListeners;
    private final AppConfigurationContext _appConfigurationContext;
    /**
     * Holds the broadcast socket of the most recent getStarTcpPrinter subscription; each
     * subscription creates a new one and assigns it here.
     */
    private DatagramSocket _socket;
    public static final String STAR_PREFIX = "";
    public static final String SMALL_STAR_PRINTER_1 = "";
    public static final String SMALL_STAR_PRINTER_2= "";
    /**
     * Both timeouts are in milliseconds: the search loop compares elapsed wall-clock time with
     * PRINTER_SEARCH_TIME_OUT, and SOCKET_TIME_OUT bounds each single receive.
     */
    public static final int PRINTER_SEARCH_TIME_OUT = 30000;
    public static final int SOCKET_TIME_OUT = 30000;

    /**
     * In case of zenrato connection, make sure to instantiate _zenratoPrinter
     */
    private ZenratoPrinter _zenratoPrinter;
    private final Context _context;
    /**
     * Set by getZenratoPrinters and used by startDiscovery, which runs only after that method has
     * found an enabled adapter.
     */
    private BluetoothAdapter _bluetoothAdapter;
    private final AppStatusService _appStatusService;
    private static final String STAR_PRINTER_L200 = "STAR L200";
    private static final String STAR_PRINTER_MICRONICS = "Star Micronics";
    private static final String SHIFT_JIS = "Shift_JIS";



    /**
     * The listener lists start empty; no printer connection or discovery is started here.
     */
    public KBPrintingService(Context context, AppStatusService appStatusService, AppConfigurationContext appConfigurationContext) {
        _context = context;
        _appStatusService = appStatusService;
        _appConfigurationContext = appConfigurationContext;
        _bluetoothPrinterListeners = new ArrayList<BluetoothPrinterListener>();
        _discoverPrinterListeners = new ArrayList<DiscoverPrinterListener>();
        _printingListeners = new ArrayList<PrintingListener>();
    }

    @Override
    public void registerToService(BluetoothPrinterListener bluetoothPrinterListener, PrintingListener printingListener) {
        // Null listeners are ignored and a listener already present is not added again, so
        // registering the same pair twice is harmless; the two parameters are handled
        // independently.
        if (bluetoothPrinterListener != null && !_bluetoothPrinterListeners.contains(bluetoothPrinterListener)) {
            _bluetoothPrinterListeners.add(bluetoothPrinterListener);
        }

        if (printingListener != null && !_printingListeners.contains(printingListener)) {
            _printingListeners.add(printingListener);
        }
    }

    @Override
    public void removeListeners(BluetoothPrinterListener bluetoothPrinterListener, PrintingListener printingListener) {
        // Either argument may be null; only a non-null listener that is present is removed.
        if (bluetoothPrinterListener != null && _bluetoothPrinterListeners.contains(bluetoothPrinterListener)) {
            _bluetoothPrinterListeners.remove(bluetoothPrinterListener);
        }

        if (printingListener != null && _printingListeners.contains(printingListener)) {
            _printingListeners.remove(printingListener);
        }
    }

    @Override
    public void unregisterToService(BluetoothPrinterListener bluetoothPrinterListener, PrintingListener printingListener) {
        removeListeners(bluetoothPrinterListener, printingListener);
        // The Zenrato link is dropped on a new thread because UnregisterZenrato sleeps before
        // disconnecting; this happens whenever a driver exists, regardless of which listeners were
        // passed.
        if (_zenratoPrinter != null) {
            // disconnect on a separate thread
            Thread unregisterZenrato = new Thread(new UnregisterZenrato(), "unregisterZenrato");
            unregisterZenrato.start();
        }
    }

    /**
     * Adds a new DiscoverPrinterListener
     * @param discoverPrinterListener
     */
    @Override
    public void addDiscoverPrinterListener(DiscoverPrinterListener discoverPrinterListener) {
        // Unlike registerToService, there is no duplicate check here, so a listener added twice
        // receives each discovery event twice.
        _discoverPrinterListeners.add(discoverPrinterListener);
    }

    /**
     * Removes a specified DiscoverPrinterListener
     * @param discoverPrinterListener
     */
    @Override
    public void removeDiscoverPrinterListener(DiscoverPrinterListener discoverPrinterListener) {
        _discoverPrinterListeners.remove(discoverPrinterListener);
    }

    @Override
    public void getZenratoPrinters() {
        // If the device has no Bluetooth adapter, nothing happens and no listener is told; a
        // disabled adapter is reported as BLUETOOTH_OFF to the discovery listeners on the calling
        // thread.
        _bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (_bluetoothAdapter != null) {
            if (!_bluetoothAdapter.isEnabled()) {
                notifyDiscoverErrorListeners(PrinterError.BLUETOOTH_OFF);
            } else {
                startDiscovery();
            }
        }
    }

    public Observable<Printer> searchForStartBluetoothPrinters()
    {
        // The search runs when the observable is subscribed and emits one Printer for each
        // accepted port.
        return Observable.create(new Observable.OnSubscribe<Printer>()
        {
            @Override
            public void call(final Subscriber<? super Printer> OnSubscribe)
            {
                try
                {
                    // searchPrinter blocks the subscribing thread until it returns, and the list
                    // it returns decides which printers are found.
                    ArrayList<PortInfo> list = StarIOPort.searchPrinter("");
                    if (list.isEmpty()) //todo move out
                    {
                        OnSubscribe.onCompleted();
                    }
                    else
                    {
                        String modelName;
                        for (PortInfo printer : list)
                        {
                            String port = printer.getPortName();

                            // The model name reported by StarIO is preferred; when it is empty,
                            // the name is cut from the port string instead.
                            if (StringUtils.isNotEmpty(printer.getModelName()))
                            {
                                modelName = printer.getModelName();
                            }
                            else
                            {
                                modelName = port.substring("".length());
                            }

                            // Only ports that pass this prefix check are emitted; all others are
                            // skipped silently.
                            if (port.startsWith(""))
                            {
                                // The MAC address becomes the Printer address, which the print
                                // paths later append to the port string to form the Star port
                                // name.
                                OnSubscribe.onNext(buildStarPrinter(modelName, printer.getMacAddress(), ""));
                            }
                        }
                        OnSubscribe.onCompleted();
                    }
                }
                catch (StarIOPortException e)
                {
                    e.printStackTrace();
                    // A StarIOPortException ends the stream with onCompleted instead of onError,
                    // so getStarPrinters still goes on to the TCP search.
                    OnSubscribe.onCompleted();
                }
            }
        });
    }

    public Observable<Printer> getStarTcpPrinter()
    {
        // Sends one UDP broadcast, then collects replies for about PRINTER_SEARCH_TIME_OUT ms,
        // emitting a TCP Star printer for each reply that yields both a name and an IP address.
        return Observable.create(new Observable.OnSubscribe<Printer>()
        {
            @Override
            public void call(final Subscriber<? super Printer> subscriber)
            {
                try
                {
                    _socket = new DatagramSocket();
                    _socket.setBroadcast(true);
                    // setSoTimeout makes each receive below throw after SOCKET_TIME_OUT ms without
                    // a reply, and that exception ends the search.
                    _socket.setSoTimeout(SOCKET_TIME_OUT);
                }
                catch (SocketException e)
                {
                    Logging.e(LOG_TAG, e.getMessage());
                }

                DatagramPacket datagramPacket;
                byte[] sendData = new byte[]{};
                InetAddress broadcastAddress;

                try
                {
                    // The broadcast target comes from a string resource; a failure to resolve it
                    // or to send is only logged, and the loop below still listens for replies.
                    broadcastAddress = InetAddress.getByName(_context.getString(R.string.star_printer_search_address));
                    datagramPacket = new DatagramPacket(sendData, sendData.length, broadcastAddress, 22222);
                    _socket.send(datagramPacket);
                }
                catch (IOException e)
                {
                    Logging.e(LOG_TAG, e.getMessage());
                }

                // Elapsed time is checked only after each receive, so a search can outlast
                // PRINTER_SEARCH_TIME_OUT by up to one receive timeout. With both values at 30000,
                // a quiet network ends the search at the first receive timeout, after about 30 s.
                long startTime = System.currentTimeMillis();
                long timeInMillis = 0;

                // search for Star printers within the specified time
                while (timeInMillis <= PRINTER_SEARCH_TIME_OUT)
                {
                    // Each reply is read into a fresh 302-byte buffer, and getPrinterName and
                    // getIPAddress read fixed offsets inside it.
                    byte[] rxBytes = new byte[302];
                    datagramPacket = new DatagramPacket(rxBytes, rxBytes.length);

                    try
                    {
                        _socket.receive(datagramPacket);
                        byte[] receivedData = datagramPacket.getData();
                        String printerName = getPrinterName(receivedData);
                        String ipAddr = getIPAddress(receivedData);
                        // A reply is dropped when either field is empty or the subscriber has
                        // gone. Unsubscribing does not stop the loop itself, which runs until the
                        // timeout or a receive error.
                        if (StringUtils.isNotEmpty(ipAddr) && StringUtils.isNotEmpty(printerName) && !subscriber.isUnsubscribed())
                        {
                            // The TCP: port prefix plus the IP address form the port name used
                            // later when printing.
                            subscriber.onNext(buildStarPrinter(printerName, ipAddr, "TCP:"));
                        }
                    }
                    catch (IOException e)
                    {
                        Logging.e(Logging.LOG_PREFIX, e.getMessage());
                        // Any receive error, including the socket timeout, returns without calling
                        // onCompleted, so the subscriber in getStarPrinters sees neither
                        // completion nor error from this search.
                        return;
                    }

                    timeInMillis = System.currentTimeMillis() - startTime;
                }

                if (!subscriber.isUnsubscribed())
                {
                    subscriber.onCompleted();
                }
            }
        });
    }

    /**
     * Searches for star Printers over TCP and BT and reports found printers to registered listeners
     */
    @Override
    public void getStarPrinters()
    {
        // startWith emits every printer from the StarIO search before the UDP search is
        // subscribed, so the two searches run one after the other, not in parallel. subscribeOn
        // starts them on a new thread, and observeOn hands each found printer to
        // notifyDiscoverListeners on the main thread.
        getStarTcpPrinter()
                .startWith(searchForStartBluetoothPrinters())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(new Subscriber<Printer>() {
            @Override
            public void onCompleted() {
                Logging.d(LOG_TAG, "onCompleted");
            }

            @Override
            public void onError(Throwable throwable)
            {
                Logging.e(LOG_TAG, throwable.getMessage());
            }

            @Override
            public void onNext(Printer printer)
            {
                notifyDiscoverListeners(printer);
            }
        });
    }

    @Override
    public boolean isPrinterTextOnly()
    {
        PrinterType printerType;
        boolean isPrinterTextOnly = false;

        // The simulator setting overrides the stored printer, and without a default printer the
        // answer is false. Only STARTEXT and INCROSS count as text-only, so print sends plain text
        // to those types and HTML to the listeners for every other type.
        if(_appConfigurationContext.isPrinterSimulatorEnabled()) {
            printerType =  _appConfigurationContext.getPrinterType();
        } else {
            Printer printer = getDefaultPrinter();

            if(printer == null) {
                return isPrinterTextOnly;
            }

            printerType = printer.getPrinterType();
        }

        if(printerType.equals(PrinterType.STARTEXT) || printerType.equals(PrinterType.INCROSS)) {
            isPrinterTextOnly = true;
        }

        return isPrinterTextOnly;
    }

    @Override
    public void disconnectIncross() {
        // Precondition: _zenratoPrinter must already exist, created by connectToIncross or
        // tryZenratoPrint and not yet cleared by UnregisterZenrato; otherwise this call throws a
        // NullPointerException.
        _zenratoPrinter.BTDisConnection();
    }

    @Override
    public void setPrintingEnabledInSettings(boolean isEnabled) {
        // Stored under the printerenabled key, which isPrintingEnabledInSettings and
        // isPrintingServiceEnabledForPrinting both read with a default of false.
        SharedPreferenceUtil.setPreference(_context, "printerenabled", isEnabled);
    }

    @Override
    public boolean isPrintingEnabledInSettings() {
        boolean printerEnabledInSettings = SharedPreferenceUtil.getBooleanPreference(_context, "printerenabled", false);
        boolean isPrinterSimulatorEnabled = _appConfigurationContext.isPrinterSimulatorEnabled();
        // The simulator makes printing count as enabled even when the preference is off.
        return printerEnabledInSettings || isPrinterSimulatorEnabled;
    }

    /**
     * Returns true if printer is enabled in prefs and a default printer is set, or if the printer simulator is enabled
     */
    @Override
    public boolean isPrintingServiceEnabledForPrinting()
    {
        // Unlike isPrintingEnabledInSettings, this also requires a stored default printer, which
        // costs a preference read and a JSON parse.
        boolean printerEnabledInSettingsAndValid = SharedPreferenceUtil.getBooleanPreference(_context, "printerenabled", false) && getDefaultPrinter() != null;
        boolean isPrinterSimulatorEnabled = _appConfigurationContext.isPrinterSimulatorEnabled();
        return printerEnabledInSettingsAndValid || isPrinterSimulatorEnabled;
    }

    /**
     * Set this to true if the internal cash register is enabled
     * @param isCashRegisterEnabled
     */
    @Override
    public void setCashRegisterEnabled(boolean isCashRegisterEnabled) {
        SharedPreferenceUtil.setPreference(_context, "cashregisterenabled", isCashRegisterEnabled);
    }

    /**
     * Checks if cash register is enabled
     * @return
     */
    @Override
    public boolean isCashRegisterEnabled() {
        return SharedPreferenceUtil.getBooleanPreference(_context, "cashregisterenabled", false);
    }

    /**
     * Executes printing
     * @param bitmap
     * @throws PrintingException
     */
    @Override
    public void executePrint(Bitmap bitmap) throws PrintingException {
        // Checking first keeps tryStarBitmapPrint, which dereferences the default printer, from
        // running without one. The print itself is asynchronous, so success or failure arrives
        // later through the printing listeners.
        if(getDefaultPrinter() == null) {
            throw new PrintingException(MyApp.getAppContext().getString(R.string.NoPrintersConnected));
        }

        tryStarBitmapPrint(bitmap);
    }

    /**
     * Opens the cash register attached to the default printer on a background thread
     * @param context
     */
    @Override
    public void executeOpenCashRegister(final Context context) {
        // Each getDefaultPrinter call below re-reads and re-parses the preference.
        if(getDefaultPrinter() != null) {
            String printerName = getDefaultPrinter().getName();
            String address = getDefaultPrinter().getAddress();
            // The Star port name is the printer's port string followed by its address, as in the
            // print paths.
            final StringBuilder portName = (new StringBuilder(getDefaultPrinter().getPort())).append(address);

            if(isValidCashRegister(getDefaultPrinter().getPrinterType(), printerName, address)) {
                try {
                    // openRegister runs on a new thread, so the catch below only sees failures to
                    // start that thread. Failures of the drawer command itself escape it, and no
                    // listener is told of the result.
                    new Thread() {
                        @Override
                        public void run() {
                            PrintingFunctions.openRegister(context, portName.toString(), "");
                        }
                    }.start();
                } catch (Exception e) {
                    Logging.e(LOG_TAG, e.getMessage());
                }
            }
        }
    }

    /**
     * Checks whether the printer can drive a cash register
     * @param printerType
     * @param printerName
     * @param address
     * @return
     */
    @Override
    public boolean isValidCashRegister(PrinterType printerType, String printerName, String address) {
        // All four conditions must hold; a null address alone makes the printer ineligible,
        // whatever its type or name.
        return printerType.name().startsWith("")
                && (!"".equalsIgnoreCase(printerName) || !"".equalsIgnoreCase(printerName))
                && address != null
                && !"".equals(address);
    }

    /**
     * Tries to print a Star bitmap
     * @param bitmap
     */
    private void tryStarBitmapPrint(final Bitmap bitmap) {
        // Assumes a default printer exists, which executePrint(Bitmap) checks just before calling
        // this.
        Printer printer = getDefaultPrinter();
        String modelName = printer.getAddress();
        final StringBuilder portName = (new StringBuilder(printer.getPort())).append(modelName);
        // The handler posts results to the main looper, so printing listeners are called on the
        // main thread whichever thread started the print.
        final Handler handler = new Handler(Looper.getMainLooper());

        new Thread() {
            public void run() {
                super.run();
                try {
                    PrintingFunctions.PrintBitmap(
                            MyApp.getAppContext(),
                            portName.toString(),
                            "",
                            bitmap,
                            576);

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            notifyPrintingSuccess("");
                        }
                    });
                } catch (final StarIOPortException e) {
                    // Only StarIOPortException becomes a Printing_Failed callback; any other
                    // exception ends the thread without notifying the listeners.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            notifyPrintingError(_context.getString(R.string.Printing_Failed));
                        }
                    });
                }
            }
        }.start();
    }

    private void notifyPrintingSuccess(String message) {
        // Iterates over a copy, so a listener may register or remove listeners from inside its
        // callback without breaking the loop; the other notify methods iterate the live list.
        List<PrintingListener> printingListeners =  new ArrayList<PrintingListener>(_printingListeners);
        for (PrintingListener i: printingListeners) {
            i.printingSuccess(message);
        }
    }


    private Printer buildStarPrinter(final String printerName, final String address, final String printerPort)
    {
        // The printer type is chosen from the printer name by StarPrinterHelper.
        return new Printer(printerName, address, printerPort, StarPrinterHelper.getStarPrinterType(printerName));
    }

    /**
     * Executes text printing for either Star or Zenrato printer
     * @param text
     * @return true if the text was successfully sent
     * @throws PrintingException if the text couldn't be sent to the printer
     */
    @Override
    public boolean executePrint(final String text) throws PrintingException {

        // With no default printer, nothing is printed and the method still returns true. It never
        // returns false: failures surface only as a PrintingException.
        Printer printer = getDefaultPrinter();

        if(printer != null) {
            String address = printer.getAddress();

            // A null or empty address is treated the same as having no printer connected.
            if (address == null || "".equals(address)) {
                throw new PrintingException(MyApp.getAppContext().getString(R.string.NoPrintersConnected));
            }

            // Only STARTEXT goes to the Star text path; every other type, INCROSS included, is
            // sent to the Zenrato printer.
            if(printer.getPrinterType().equals(PrinterType.STARTEXT)) {
                tryStarTextPrint(text, printer);
            } else {
                // Try Zenrato print
                if (!tryZenratoPrint(text)) {
                    throw new PrintingException(MyApp.getAppContext().getString(R.string.NoPrintersConnected));
                }
            }
        }

        return true;
    }

    /**
     * Executes printing of a Star text printer
     * @param text
     * @param printer
     * @throws PrintingException
     */
    private void tryStarTextPrint(final String text, final Printer printer) throws PrintingException {
        String modelName = printer.getAddress();
        // This runs on the calling thread and reports success synchronously. Any exception from
        // PrintText is logged and rethrown as a PrintingException carrying Printing_Failed.
        String portName = (new StringBuilder(printer.getPort())).append(modelName).toString();
        byte[] encodedData = addNecessaryEncodingBytes(printer, text);
        try {
            PrintingFunctions.PrintText(
                    _context,
                    portName,
                    "",
                    false,
                    false,
                    false,
                    false,
                    false,
                    false,
                    0,
                    0,
                    (byte)0,
                    PrintingFunctions.Alignment.Left,
                    encodedData);
            notifyPrintingSuccess("");
        } catch (Exception e) {
            Logging.e(LOG_TAG, e.getMessage());
            throw new PrintingException(MyApp.getAppContext().getString(R.string.Printing_Failed));
        }
    }

    private byte[] addNecessaryEncodingBytes(final Printer printer, final String text) {
        byte[] encodedData;

        //convert the text to either CP1252 or the default charset based on specific printer model
        List<byte[]> list = new ArrayList<byte[]>();
        // The printer name decides the encoding. A name containing STAR L200, or equal to Star
        // Micronics ignoring case, gets the first list entry followed by CP1252 text; any other
        // name gets the platform default charset.
        if (printer.getName().contains(STAR_PRINTER_L200)) {
            list.add(new byte[] {});
            list.add(createCp1252(text));
        } else if (STAR_PRINTER_MICRONICS.equalsIgnoreCase(printer.getName())) {
            list.add(new byte[] {});
            list.add(createCp1252(text));
        } else {
            list.add(text.getBytes());
        }

        // The list is flattened in order, so the first entry precedes the encoded text.
        encodedData = convertFromListByteArrayTobyteArray(list);

        return encodedData;
    }

    /**
     * Encodes the string in the CP1252 charset, falling back to the platform default charset
     * @param s the string input
     * @return the bytes of the string encoded in CP1252
     */
    private static byte[] createCp1252(String s) {
        byte[] bytes;
        try {
            // Windows-1252 uses one byte per character; characters it cannot map are replaced, as
            // String.getBytes does for unmappable input.
            bytes = s.getBytes("Windows-1252");
        } catch (UnsupportedEncodingException e) {
            // The fallback uses the platform default charset, which may encode the same text
            // differently.
            bytes = s.getBytes(); // this should hopefully never happen
        }

        return bytes;
    }

    private static byte[] convertFromListByteArrayTobyteArray(List<byte[]> ByteArray) {
        // Works in two passes: it first sums the lengths to size the result exactly, then copies
        // each array at the running offset. For arrays of 2 and 3 bytes, the result has 5 bytes
        // and the second array starts at index 2; an empty list gives an empty array.
        int dataLength = 0;
        for (int i = 0; i < ByteArray.size(); i++) {
            dataLength += ByteArray.get(i).length;
        }

        byte[] byteArray = new byte[dataLength];

        int index = 0;
        for (int i = 0; i < ByteArray.size(); i++) {
            System.arraycopy(ByteArray.get(i), 0, byteArray, index, ByteArray.get(i).length);
            index += ByteArray.get(i).length;
        }

        return byteArray;
    }

    /**
     * Tries to connect to a Zenrato printer and execute printing
     * WARNING: This needs to be run synchronously.
     * @param text
     * @return true if it finished printing, false otherwise
     * @throws PrintingException if there's a problem connecting to printer
     */
    private boolean tryZenratoPrint(final String text) throws PrintingException {
        boolean printCompleted = false;
        // The latch lets this thread wait for connectToIncross, which counts it down in its
        // finally block, or at once when no default printer is stored. When a driver already
        // exists, the latch is counted down here so the spin loop that follows exits immediately.
        final CountDownLatch connectionLatch = new CountDownLatch(1);

        // Try to connect to Zenrato printer
        if (_zenratoPrinter == null) {
            _zenratoPrinter = new ZenratoPrinter();
            connectToIncross(connectionLatch);
        } else {
            connectionLatch.countDown();
        }

        // wait for the connection attempt to finish
        //noinspection StatementWithEmptyBody
        while (connectionLatch.getCount() > 0) {}
        // Replace unsupported characters
        String message = text.replace(GB_CURRENCY_OLD, GB_CURRENCY_NEW).replace(JP_CURRENCY_OLD, JP_CURRENCY_NEW);

        // Connect to printer
        int connected = _zenratoPrinter.BTConnection(getDefaultPrinter().getAddress(), false);

        // After the asynchronous attempt, the connection is made again on this thread. Only a
        // result of -6 lets printing continue; any other value is passed to the Bluetooth
        // listeners as an error code before the exception is thrown.
        if (connected != -6) {
            notifyErrorBluetoothListeners(connected);
            throw new PrintingException(MyApp.getAppContext().getString(R.string.ZenratoPrinter_PleasePairPrinter));
        }

        // Reset printer
        byte[] reset = {0x1b, 0x40};
        // Commands are sent in this order: reset, the text spooled as Shift_JIS, two single-byte
        // feeds, then printSpool.
        _zenratoPrinter.controlCommand(reset, reset.length);

        // Send spool
        _zenratoPrinter.saveSpool(SHIFT_JIS, message, 0, false);

        // Feed Extra Lines
        byte[] feedAndCut = {0x0a};
        _zenratoPrinter.controlCommand(feedAndCut, feedAndCut.length);
        _zenratoPrinter.controlCommand(feedAndCut, feedAndCut.length);

        // Print
        int printStatus = _zenratoPrinter.printSpool(true);
        // Only a status of 1 counts as printed; any other status returns false, which executePrint
        // turns into a PrintingException.
        if (printStatus == 1) {
            printCompleted = true;
            notifyPrintingSuccess("");
        }

        return printCompleted;
    }

    /**
     * Gets default printer from prefs
     * @return
     */
    @Override
    public Printer getDefaultPrinter() {
        // The default printer is stored as a JSON string under defaultprinter. An empty string,
        // which setDefaultPrinter(null) writes, means there is none, and the method returns null.
        String defaultPrinterString = SharedPreferenceUtil.getStringPreference(MyApp.getAppContext(), "defaultprinter", "");

        JSONObject printerJsonObject = null;
        Printer printer = null;

        if (!"".equals(defaultPrinterString)) {
            try{
                printerJsonObject = new JSONObject(defaultPrinterString);
            }
            catch (JSONException e){
                // A malformed string is only logged, and the converter is then given a null
                // object.
                Logging.e(Logging.LOG_PREFIX, e.getMessage());
            }
            printer =  Printer.Converter.fromJsonObject(printerJsonObject);
        }
        return printer;
    }

    /**
     * Save Default printer in SharedPreference
     */
    @Override
    public void setDefaultPrinter(Printer printer) {
        // Storing an empty string for null clears the default, which matches the empty check in
        // getDefaultPrinter.
        if(printer != null) {
            JSONObject printerJsonObject = Printer.Converter.toJsonObject(printer);
            SharedPreferenceUtil.setPreference(MyApp.getAppContext(), "defaultprinter", printerJsonObject.toString());
        } else {
            SharedPreferenceUtil.setPreference(MyApp.getAppContext(), "defaultprinter", "");
        }

    }

    @Override
    public void print(String html) throws PrintingException {
        // Text-only printers receive the HTML string as plain text; for other printers, rendering
        // is left to the printing listeners through loadHTML.
        if(isPrinterTextOnly()) {
            executePrint(html);
        } else {
            notifyLoadHtml(html);
        }
    }

    /**
     * Connects to default printer
     */
    @Override
    public void connectToIncross() {
        // Starts a background connection without waiting for it: the latch created here is never
        // awaited, and the outcome reaches only the Bluetooth listeners.
        if (_zenratoPrinter == null) {
            _zenratoPrinter = new ZenratoPrinter();
        }

        final CountDownLatch connectionLatch = new CountDownLatch(1);

        connectToIncross(connectionLatch);
    }
    /**
     * Connects to default printer
     */
    private void connectToIncross(final CountDownLatch connectionLatch) {
        // Counting down at once when no default printer is stored keeps a waiting tryZenratoPrint
        // from spinning forever.
        if (getDefaultPrinter() == null) {
            connectionLatch.countDown();
        } else {
            final Handler handler = new Handler(Looper.getMainLooper());

            new Thread() {
                @Override
                public void run() {
                    String address = null;
                    address = getDefaultPrinter().getAddress();
                    try {
                        // Here a result of 1 is success; any other value is posted as an error
                        // code to the Bluetooth listeners on the main looper.
                        int connected = _zenratoPrinter.BTConnection(address, false);

                        if (connected == 1) {
                            handler.post(notifySuccessBluetoothListeners());
                        } else {
                            handler.post(getNotifyErrorBluetoothListenersRunnable(connected));
                        }
                    } catch (Exception e) {
                        // Exceptions are only logged, and no listener is told.
                        Logging.e(Logging.LOG_PREFIX, e.getMessage());
                    } finally {
                        // Counting down in finally releases a waiting tryZenratoPrint even when
                        // the connection attempt throws.
                        connectionLatch.countDown();
                    }
                }
            }.start();
        }
    }

    /**
     * Starts discovery for nearby Bluetooth devices and reports bonded Zenrato printers
     */
    private void startDiscovery() {
        // Discovery is started, but the printers reported here come only from the bonded-device
        // list, which is read right away.
        _bluetoothAdapter.startDiscovery();

        for (BluetoothDevice bluetoothDevice : _bluetoothAdapter.getBondedDevices()) {
            // Each bonded device named ZENRATO, ignoring case, is reported as an INCROSS printer
            // with a localized display name and its MAC address; several such devices produce
            // several events.
            if ("ZENRATO".equalsIgnoreCase(bluetoothDevice.getName())) {
                String printerName = MyApp.getAppContext().getString(R.string.Incross_Zenrato);
                String printerAddress = bluetoothDevice.getAddress();

                notifyDiscoverListeners(new Printer(printerName, printerAddress, PrintingService.PrinterType.INCROSS));
            }
        }
    }

    /**
     * returns the printer name in string
     * @param data byte data received from network
     * @return
     */
    private String getPrinterName(byte[] data)
    {
        // The name field spans bytes 204 to 267 of the reply, and all 64 bytes are first copied
        // into byteName.
        int startOfName = 204;
        int sizeOfName = 268;

        // copy bytes for the printer name from data
        int firstNull = 0;
        int indexCopy = 0;
        byte[] byteName = new byte[64]; //printer name is max 64 bytes

        for (int i = startOfName; i < sizeOfName; i++)
        {
            boolean foundNullByte = false;
            byte firstByte = data[i];
            byte secondByte = (byte) 255;

            if (i < (sizeOfName - 1) )
            {
                secondByte = data[i + 1];
            }

            // firstNull records the first index where two zero bytes in a row begin. At the last
            // byte of the field, the partner byte is taken as 255, so a pair cannot run past the
            // field.
            if (firstByte == (byte) 0 & secondByte == (byte) 0)
            {
                foundNullByte = true;
            }

            // found a word null code
            if (foundNullByte & firstNull == 0)
            {
                firstNull = i;
            }

            byteName[indexCopy] = data[i];
            indexCopy++;
        }

        ByteArrayOutputStream trimmedName = new ByteArrayOutputStream();
        // Writing 64 - (268 - firstNull) bytes keeps exactly the bytes before that pair; for
        // example, a double zero at index 210 keeps bytes 204 to 209, six characters.
        trimmedName.write(byteName, 0, byteName.length - (sizeOfName - firstNull));

        // The kept bytes are decoded as US-ASCII.
        return new String(trimmedName.toByteArray(), Charset.forName("US-ASCII"));
    }

    /**
     * Get the IP Address String
     * @param buffer
     * @return
     */
    private String getIPAddress(byte[] buffer) {
        int i;
        // Bytes 88 to 91 of the reply hold the IPv4 address, highest-order byte first.
        int startOfIp = 88;
        int endOfIp = 92;

        int indexCopy = 0;
        byte[] byteIp = new byte[4];// IP Address occupies 4 bytes

        for(i = startOfIp; i < endOfIp; i++) {
            byteIp[indexCopy] = buffer[i];

            indexCopy++;
        }

        // The four bytes become eight hex digits, which are parsed back two at a time to give each
        // byte as 0 to 255. For example, bytes C0 A8 01 0A give C0A8010A and then 192.168.1.10.
        String hexIp = byteArrayToString(byteIp);

        int ip1 = Integer.parseInt(hexIp.substring(0 , 2) , 16);//value of highest order byte
        int ip2 = Integer.parseInt(hexIp.substring(2 , 4) , 16);
        int ip3 = Integer.parseInt(hexIp.substring(4 , 6) , 16);
        int ip4 = Integer.parseInt(hexIp.substring(6 , 8) , 16);

        StringBuilder ret = new StringBuilder();
        ret.append(ip1).append(".").append(ip2).append(".").append(ip3).append(".").append(ip4);

        return ret.toString();
    }

    /**
     * Converts byte array to hex string
     * @param bytes
     * @return
     */
    private String byteArrayToString(byte[] bytes) {
        char[] hex = new char[2 * bytes.length];
        int index = 0;

        for (byte b : bytes) {
            // Masking with 0xFF turns a negative byte into 0 to 255 before the two nibbles are
            // looked up, so -64 becomes 192 and is written as C0; the output always has two
            // characters per byte.
            int v = b & 0xFF;
            hex[index++] = "0123456789ABCDEF".charAt(v >>> 4);
            hex[index++] = "0123456789ABCDEF".charAt(v & 0xF);
        }

        return new String(hex);
    }

    private void notifyLoadHtml(String html) {
        // Iterates the live list, so a listener that adds or removes printing listeners from
        // inside this callback makes the loop throw a ConcurrentModificationException.
        for(PrintingListener i : _printingListeners) {
            i.loadHTML(html);
        }
    }

    private void notifyPrintingError(String message) {
        for(PrintingListener i : _printingListeners) {
            i.printingError(message);
        }
    }

    private void notifyDiscoverErrorListeners(PrinterError error) {
        for (DiscoverPrinterListener i: _discoverPrinterListeners) {
            i.printerErrorEvent(error);
        }
    }

    private void notifyDiscoverListeners(Printer printer)
    {
        for (DiscoverPrinterListener i: _discoverPrinterListeners) {
            i.printerFoundEvent(printer);
        }
    }


    /**
     * Returns a Runnable so the callback can be posted to the main looper; the listener list is
     * read when the Runnable runs, not when it is created.
     */
    private Runnable notifySuccessBluetoothListeners() {
        return new Runnable() {
            @Override
            public void run() {
                for (BluetoothPrinterListener bluetoothPrinterListener : _bluetoothPrinterListeners) {
                    bluetoothPrinterListener.onConnectionSuccess();
                }
            }
        };
    }

    private Runnable getNotifyErrorBluetoothListenersRunnable(final int errorCode) {
        return new Runnable() {
            @Override
            public void run() {
                notifyErrorBluetoothListeners(errorCode);
            }
        };
    }

    /**
     * Called directly from tryZenratoPrint on the printing thread, and through
     * getNotifyErrorBluetoothListenersRunnable on the main looper from connectToIncross.
     */
    private void notifyErrorBluetoothListeners(int errorCode) {
        for (BluetoothPrinterListener bluetoothPrinterListener : _bluetoothPrinterListeners) {
            bluetoothPrinterListener.onConnectionError(errorCode);
        }
    }

    /**
     * unregister Zenrato
     */
    class UnregisterZenrato extends Thread{
        /**
         * Only the enclosing class creates it; unregisterToService wraps it in a plain Thread, so
         * its run method executes on that thread.
         */
        private UnregisterZenrato() {}

        @Override
        public void run() {
            // The 3-second sleep comes before the disconnect. _zenratoPrinter is cleared even if
            // the disconnect fails, so the next print or connect builds a new driver.
            if (_zenratoPrinter != null) {
                try {
                    Thread.sleep(3000);
                    _zenratoPrinter.BTDisConnection();
                } catch (Exception e) {
                    Logging.e(Logging.LOG_PREFIX, e.getMessage());
                }
            }
            // release _zenratoPrinter after disconnecting
            _zenratoPrinter = null;
        }
    }

}
