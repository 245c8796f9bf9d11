/*
 * Runs a card reader's software update as a state machine on one shared looper thread. It
 * downloads each module's files over HTTP into app-private storage, pushes them to the reader
 * through the Bond layer, then reboots and reconnects after every module. It may then configure
 * screen images. Next it initialises P2PE and injects keys obtained from a backend exchange,
 * re-reads the terminal's versions, and asks the backend to confirm that nothing is left. Bond
 * replies arrive through the TerminalStatusListener callbacks, which either step forward directly
 * or post PROGRESS_TO_NEXT_STEP so the switch on mCurrentState picks the next action. The listener
 * must be set before initialize, because the INIT message reports a state change through it at
 * once.
 */
package com.paypal.merchant.sdk.readers.chipnpin;

import android.bluetooth.BluetoothDevice;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;

import com.paypal.merchant.sdk.internal.SDKCore;
import com.paypal.merchant.sdk.internal.domain.EMVEncryptionKeysTransport;
import com.paypal.merchant.sdk.internal.service.CardReaderService;
import com.paypal.merchant.sdk.internal.service.CardReaderServiceImpl;
import com.paypal.merchant.sdk.internal.service.ServiceCallback;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.merchant.sdk.internal.util.SDKAssert;
import com.paypal.merchant.sdk.internal.util.StringUtil;
import com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport.Bond;
import com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport.ConfigurableImage;
import com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport.ConfigurableImageUtils;
import com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport.DeviceCapability;
import com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport.EMVConfigFile;
import com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport.TerminalKey;
import com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport.listeners.TerminalStatusListener;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Fields are read and written both from handler messages and directly from listener callbacks,
 * service callbacks and executor tasks. Only setInstallState, processConnectAfterRestart,
 * shutdownWakeupTimer, onWakeupTimerFired and the block in startWakeupTimer synchronize on the
 * instance.
 */
public class MiuraReaderUpdater implements TerminalStatusListener {

    private static final String LOG_TAG = "PPHSDK - " + MiuraReaderUpdater.class.getSimpleName();

    /** Directory under the app's files directory where the downloaded module files are stored. */
    private static final String LOCAL_DOWNLOADED_DIRECTORY = "software_modules";

    /**
     * Written at each key-installation step. Its only read is the INITIALIZING_P2PE test in
     * P2PEStatusResponseReceived, which keeps initP2PE from being issued a second time while an
     * init is pending.
     */
    enum P2PE_INSTALL_STATUS {

        UNKNOWN,
        CHECKING_P2PE_STATUS,
        INITIALIZING_P2PE,
        DOWNLOADING_DUKPT_FILES,
        WRITING_DUKPT_FILES,
        P2PE_INSTALL_DONE
    }

    /**
     * Milliseconds the wakeup timer waits after a non-config module's reboot before its first
     * reconnect check (55 seconds).
     */
    public static final int LONG_RESET_READER_DELAY = 55000;
    /**
     * Milliseconds before the single reconnect attempt scheduled after the CONFIG_MODULE module is
     * installed.
     */
    public static final int SHORT_RESET_READER_DELAY = 15000;
    /**
     * Milliseconds between wakeup timer checks. With the 50-attempt limit, the last check fires
     * 55000 + 49 * 6000 = 349000 ms, about 5.8 minutes, after the timer starts.
     */
    public static final int RECONNECT_RETRY_PERIOD = 6000;

    /**
     * Public codes for sendMessage. They share the handler's switch with the private codes 51 and
     * 52, so any new code needs a distinct value.
     */
    public static final int BEGIN_SOFTWARE_UPDATE = 1;
    public static final int CANCEL_SOFTWARE_UPDATE = 2;

    private static final int INIT_READER_UPDATER = 51;
    private static final int PROGRESS_TO_NEXT_STEP = 52;

    /**
     * One step is reported when a module's files are pushed (installUpdateFiles) and one when the
     * reader is rebooted (rebootReader).
     */
    private static final int NUM_STEPS_PER_MODULE = 2;
    /**
     * The three key steps are reported in P2PEStatusResponseReceived before initP2PE, in
     * fetchReaderFilesFromNetwork, and when the keys are imported. With two modules and RKI
     * needed, the total is 2 * 2 + 3 = 7.
     */
    private static final int NUM_STEPS_FOR_RKI = 3;


    /**
     * These methods are called directly, with no hand-off to the main thread. Calls come from the
     * updater's handler thread, from Bond and service callbacks, and from the wakeup timer's
     * executor thread, so implementations that touch UI must switch threads themselves.
     */
    public static interface  ReaderUpdaterListener {

        /** Called whenever the state of the update process changes. */
        public void onStatusChanged(MiuraReaderUpdaterStates state);

        /** Called after all the files have been downloaded, with the names of the modules to update and the total number of steps. */
        public void onUpgradeProcessBegin(String modulesForUpdate, int totalNoOfSteps);

        /** Called before the beginning of each installation step, with the current step and the total number of steps. */
        public void onInstallModuleBegin(int currentStep, int totalSteps);

        /** After the download of all the related files has been completed. */
        public void onDownloadCompleted();

        /** Called with the total number of bytes read so far and the total number of bytes in the size. */
        public void onDownloadProgress(int totalBytesRead, long totalBytes);

        public void onRestartingTerminal(boolean isRestarting);

        public void onFetchingNewKeys();

        public void onPreparingKeyInjection();

        /** Called after the key injection completed successfully. */
        public void onKeyInjectionSuccessful();

        /** Called after the key injection failed. */
        public void onKeyInjectionFailed();

        /** Called after the update is completed successfully. */
        public void onTerminalReadyForTransaction(MiuraMetaData updatedMetaData);

        /** Called with the current module index and the total module count before downloading a file. */
        public void onDownloadFileBegin(int currentFile, int totalFile);

        /** Called if a download failed. */
        public void onDownloadFailed(int currentFile, int totalFile, String reason);

        /** Called with the name of the module whose install completed successfully. */
        public void onInstallCompleted(String fileName);

        /** Called during the install. Called with the number of bytes written to the reader so far and the total size of the module that is being installed. */
        public void onInstallProgress(int sizeWrittenSoFar, int totalFileSize);

        /** Called when the installation failed, with the name of the module that failed or the reason of the failure. */
        public void onInstallFailed(boolean isInstallFailedBeforePostInstallCheck, String failedModuleName);

        /** Called when there is a low power level received from the reader. */
        public void onLowBatteryLevel(int currentBatteryLevel);

        /** Called if successful update confirmation from backend fails, with the modules that still need to be updated on the device. */
        public void onSuccessfulUpdateConfirmationCheckFailed(ArrayList<MiuraSoftwareUpdateModule> pendingUpModules);
    }

    /** Bond layer instance which is used for managing the bluetooth interaction with The Reader. */
    private Bond mBond;

    /**
     * Passed to Bond.connectToTerminal on every reconnect attempt after a reboot.
     */
    private BluetoothDevice mDeviceBeingUpdated;

    /** Update Specific listeners. */
    private ReaderUpdaterListener mReaderUpdaterListener;

    /** Reference to Metadata of the reader that is currently being updated. */
    private MiuraMetaData mDeviceMetaData;


    /** Current State of the reader. */
    private MiuraReaderUpdaterStates mCurrentState;

    /** Current Module that is being worked on (either downloading or installing). */
    private MiuraSoftwareUpdateModule mCurrentModule;

    /** Array of modules that needs to be either downloaded or installed. */
    private ArrayList<MiuraSoftwareUpdateModule> mModulesToUpdate;

    /** These Encryption keys contain info about some of the existing keys and these keys are used for getting the new encryption keys from the backend service. */
    private ArrayList<TerminalKey> mInitialEncryptionKeys;

    /** After getting the files from the backend service, these keys are applied to the reader. */
    private ArrayList<TerminalKey> mFinalEncryptionKeys;

    /** Current index of Software updating Modules array list. */
    private int mCurrentUpdateIndex;

    /** While doing the upgrade, Total number of steps to complete the updation of software to the Reader. */
    private int mTotalStepsToFinishUpdate;

    /** Before doing the install of each file in a module, this counter needs to be incremented so that the information sent back to the user would be accurate. */
    private int mCurrentStepForUIUpdate;

    /** 1-based index of the software update module that is currently being downloaded. */
    private int mCurrentDownloadIndex;

    /**
     * Set true when INIT_READER_UPDATER is handled and back to false only in resetUpdater;
     * isInstallInProgress exposes it.
     */
    private boolean mInstallInProgress;

    /** Set once the battery level has been received from the reader. */
    private boolean mIsBatteryLevelReceived = false;

    /** After each module's files are installed, we need to reboot the Reader before reconnecting again. This timer will be started once the reboot command is issued to the Reader. After the wake up time, Reader updater will check whether we are able to connect to the Reader again or not. If not, retry for some time or else fail update. */
    private ScheduledExecutorService _reconnectService = null;

    /** For every time the reader updater initiates the reboot command to a Reader, this flag will be set to True. A lost connection while this flag is not set fails the update. */
    private boolean mRebootIssued = false;

    /**
     * Set only on the instance whose constructor creates the shared thread; later instances leave
     * it null.
     */
    Thread mReaderUpdaterThread = null;

    /**
     * Static and shared by every instance. Each message carries its target updater in msg.obj, so
     * one thread serves all of them in queue order.
     */
    private static Handler sUpdaterHandler;

    private static final String THREAD_NAME = "ReaderUpdaterThread";

    private P2PE_INSTALL_STATUS _p2peInstallStatus = P2PE_INSTALL_STATUS.UNKNOWN;

    public boolean isInstallInProgress() {
        return mInstallInProgress;
    }

    /**
     * Starts from the metadata in initialize and is overwritten by each
     * P2PEStatusResponseReceived. It is written back into the metadata when the refreshed terminal
     * info arrives, and it decides whether notifyProcessBegin appends RKI.
     */
    private TerminalStatusListener.P2PEStatus mP2PEstatus;

    /**
     * Allows one extra full update run when the backend still lists modules after an update that
     * looked complete.
     */
    private static final int MAXIMUM_SOFTWARE_UPDATE_RETRY_COUNT = 1;

    private int mSoftwareUpdateRetryCount = 0;

    /**
     * The first instance starts the looper thread and blocks on the class monitor until that
     * thread publishes sUpdaterHandler and calls notify. Later instances find the handler already
     * set and return at once without waiting.
     */
    public MiuraReaderUpdater() {
        synchronized (MiuraReaderUpdater.class)
        {
            if (sUpdaterHandler == null) {
                mReaderUpdaterThread = new Thread( new ReaderUpdaterThread());
                mReaderUpdaterThread.setName(THREAD_NAME);
                mReaderUpdaterThread.start();
                try {
                    // wait releases the class monitor, which lets ReaderUpdaterThread enter its
                    // own synchronized block, build the handler and notify this thread.
                    MiuraReaderUpdater.class.wait();
                } catch (InterruptedException e) {
                    Logging.logSWUpdateErrorMessage("InterruptedException exception while waiting for thread creation in MiuraReader Updater");
                }
            }
        }
    }

    /**
     * Filled by shouldConfigureImages from the config module's URLs. configureImages sends the
     * first entry and each successful response removes it, so the list drains front to back.
     */
    private ArrayList<ConfigurableImage> mConfigurableImages;

    /**
     * Function to set the modules for update.
     * @param modulesToUpdate This determines which modules need to be updated.
     */
    public void
    setupModulesToUpdate(ArrayList<MiuraSoftwareUpdateModule> modulesToUpdate)
    {
        // Replaces the list outright, null included. A null list makes areAllFilesDownloaded
        // return true, and postDownloadFinish then goes straight to the P2PE check.
        mModulesToUpdate = modulesToUpdate;
        if (modulesToUpdate != null) {
            Logging.logSWUpdateInfoMessage("Setting " + modulesToUpdate.size() + " modules to be updated");
            for (MiuraSoftwareUpdateModule modUpdate : modulesToUpdate) {
                Logging.logSWUpdateInfoMessage("Setting Software module to be updated. Module Name: " + modUpdate.getName());
            }
        }
    }

    /**
     * Target P2PE status. RKI steps are counted, and keys initialised and injected, only while the
     * reader's status differs from this value.
     */
    private TerminalStatusListener.P2PEStatus mP2PEstatusToBeCheckedAgainst;

    /**
     * Makes beginSoftwareUpdate ask the backend for the module list once before anything else; it
     * is cleared before that request is sent.
     */
    private boolean fetchModules = false;

    public void
    initialize(BluetoothDevice deviceBeingUpdated, MiuraMetaData deviceMetaData, ArrayList<MiuraSoftwareUpdateModule> mModulesToUpdate)
    {
        // deviceBeingUpdated and deviceMetaData must be non-null, since both are dereferenced here
        // before anything is queued.
        Logging.logSWUpdateInfoMessage("Initializing the MiuraReaderUpdater Device: " + deviceBeingUpdated.getName());
        this.mDeviceMetaData = deviceMetaData;
        this.mModulesToUpdate = mModulesToUpdate;
        this.mDeviceBeingUpdated = deviceBeingUpdated;
        this.mP2PEstatus = mDeviceMetaData.getP2PEStatus();
        this.mP2PEstatusToBeCheckedAgainst = mDeviceMetaData.getP2PEstatusToBeCheckedAgainst();

        // A reader whose P2PE status is not the target needs key work, so the module list is
        // re-fetched from the backend when the update begins.
        if (this.mP2PEstatus != mP2PEstatusToBeCheckedAgainst) {
            fetchModules = true;
        }

        Logging.d(LOG_TAG, "Sending the message INIT_READER_UPDATER");
        // setInstallState ignores every change once the state is eUpdateStateUserCancelled.
        // Clearing it to null guarantees that the INIT handler's transition takes effect.
        this.mCurrentState = null;
        // A fresh initialize restores the single-retry budget. retryUpdate posts INIT directly
        // instead of calling this method, so its count survives.
        this.mSoftwareUpdateRetryCount = 0;
        // Only prepares the Bond and state. Downloads start when BEGIN_SOFTWARE_UPDATE arrives,
        // normally posted by the battery-level response.
        sendMessage(INIT_READER_UPDATER);
    }

    /**
     * Hosts the Looper on which every queued updater message runs one at a time, so work posted by
     * different threads never overlaps on this thread.
     */
    private class ReaderUpdaterThread implements Runnable {

        private static final int INITIALIZE = 0;
        private static final int REDUCE_PRIORITY = 1;
        private static final int RESUME_PRIORITY = 2;

        @Override
        public void run() {

            // The no-argument Handler below binds to the current thread's Looper, so prepare must
            // run before it is constructed.
            Looper.prepare();
            // Only one updater thread may ever create the handler; a second creation would leave
            // two loopers competing for the static field.
            SDKAssert.assertNull(sUpdaterHandler);
            synchronized (MiuraReaderUpdater.class) {
                sUpdaterHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {

                        // sendMessage always sets obj to the updater. A message without one throws
                        // a RuntimeException out of Looper.loop.
                        MiuraReaderUpdater updater = (MiuraReaderUpdater) msg.obj;

                        if (updater == null) {
                            throw new RuntimeException("ReaderUpdater can't run without the updater object!");
                        }

                        switch (msg.what) {

                            case INIT_READER_UPDATER: {
                                Logging.d(LOG_TAG, "handleMessage: INIT_READER_UPDATER");
                                updater.setInstallState(MiuraReaderUpdaterStates.eUpdateStateInitializing);

                                // Every later Bond command goes through this instance, so messages
                                // that use mBond must be queued after INIT_READER_UPDATER.
                                updater.mBond = Bond.getInstance(SDKCore.getContext());
                                updater.mInstallInProgress = true;

                                break;
                            }
                            // The action taken depends entirely on mCurrentState at the time the
                            // message is handled, not on who posted it.
                            case PROGRESS_TO_NEXT_STEP: {
                                Logging.d(LOG_TAG, "handleMessage: PROGRESS_TO_NEXT_STEP calling progressToNextStep");
                                updater.progressToNextStep();
                                break;
                            }
                            case BEGIN_SOFTWARE_UPDATE: {
                                Logging.d(LOG_TAG, "handleMessage: BEGIN_SOFTWARE_UPDATE");
                                updater.beginSoftwareUpdate();
                                break;
                            }
                            case CANCEL_SOFTWARE_UPDATE: {
                                // Runs only when a long-running handler task, such as a download
                                // loop, has returned, because this message waits in the same
                                // queue.
                                updater.onUserCancellingUpdate();
                                break;
                            }
                            default: {
                                Logging.d(LOG_TAG, "handleMessage: default");
                                break;
                            }
                        }
                    }
                };
                // Wakes the constructor waiting on the class monitor. It is called while the
                // monitor is held, as Object.notify requires.
                MiuraReaderUpdater.class.notify();
            }

            // The thread then stays in this loop, serving messages for every updater instance
            // created afterwards.
            Looper.loop();
        }
    }

    /**
     * Queues the code with this instance attached, so the handler runs the work on the updater
     * thread in arrival order. A constructor must already have created sUpdaterHandler.
     */
    public void
    sendMessage(int messageType)
    {
        Message msg = sUpdaterHandler.obtainMessage(messageType);
        msg.obj = this;
        sUpdaterHandler.sendMessage(msg);
    }


    /**
     * Connect the Background threads for the Reader updater with the UI.
     * @param cardReaderListener Software Reader update request callbacks will be passed through these callbacks.
     */
    public void
    setReaderUpdaterListener(ReaderUpdaterListener cardReaderListener)
    {
        mReaderUpdaterListener = cardReaderListener;
    }

    /**
     * Joins module names with commas; modules A and B with status UNINITIALIZED give "A,B,RKI".
     * mModulesToUpdate must be non-null.
     */
    private void
    notifyProcessBegin()
    {
        StringBuilder modules = new StringBuilder ();
        for (int i = 0; i < mModulesToUpdate.size(); i++) {
            modules.append(mModulesToUpdate.get(i).getName());
            if (i != mModulesToUpdate.size()-1) {
                modules.append(",");
            }
        }

        // RKI is named only for the UNINITIALIZED status, while addStepsForRKI counts key steps
        // whenever the status differs from the target.
        if (mP2PEstatus == TerminalStatusListener.P2PEStatus.UNINITIALIZED) {
            modules.append(",");
            modules.append("RKI");
        }
        Logging.logSWUpdateInfoMessage("Notifying about software update process TotalStepsToFinishUpdate: " + mTotalStepsToFinishUpdate);
        mReaderUpdaterListener.onUpgradeProcessBegin(modules.toString(), mTotalStepsToFinishUpdate);
    }

    /**
     * Reads the status from the metadata rather than mP2PEstatus. It adds three steps each time it
     * runs, so callers invoke it once per total they build.
     */
    private void
    addStepsForRKI()
    {
        if (mDeviceMetaData.getP2PEStatus() != mP2PEstatusToBeCheckedAgainst) {
            Logging.logSWUpdateInfoMessage("Adding the steps to update RKI");
            mTotalStepsToFinishUpdate += NUM_STEPS_FOR_RKI;
        }
    }

    // This function will be called after downloading of all the files have finished successfully.
    private void
    postDownloadFinish()
    {
        // With no module list there are no install steps, so the total holds only the RKI steps
        // and neither onUpgradeProcessBegin nor onDownloadCompleted is sent.
        if (mModulesToUpdate == null) {
            addStepsForRKI();
            onModuleUpdateDone();
        }
        else {
            // Assigned, not added, so a retry starts from a fresh count. For example, three
            // modules with a P2PE mismatch give 3 * 2 + 3 = 9 steps.
            mTotalStepsToFinishUpdate = (mModulesToUpdate.size() * NUM_STEPS_PER_MODULE);
            addStepsForRKI();
            notifyProcessBegin();
            mReaderUpdaterListener.onDownloadCompleted();
            Logging.logSWUpdateInfoMessage("Downloading of all the files completed. Starting the installation process");
            // Installation walks a zero-based index of its own, separate from the one-based
            // download index.
            mCurrentUpdateIndex = 0;
            setInstallState(MiuraReaderUpdaterStates.eUpdateStateInstallingFiles);
            resumeInstall();
        }
    }

    // Resuming the installation process after one module got installed.
    private void
    resumeInstall()
    {
        Logging.logSWUpdateInfoMessage("Starting to install file. CurrentUpdateIndex: " + mCurrentDownloadIndex + " ModulesToUpdate Size: " + mModulesToUpdate.size());
        // Installs one module per pass. terminalUpdated advances the index and reboots the reader,
        // and the reconnect path posts PROGRESS_TO_NEXT_STEP in eUpdateStateInstallingFiles, which
        // returns here. Once the index reaches the list size, images or keys follow.
        if (mCurrentUpdateIndex < mModulesToUpdate.size()) {
            installUpdateFiles();
        }
        else {
            checkForConfigurableImages();
        }
    }

    private void
    checkForConfigurableImages()
    {
        // Posts a message instead of calling configureImages, so image setup runs as its own
        // handler message under eUpdateStateConfiguringImages.
        if (shouldConfigureImages()) {
            Logging.d(LOG_TAG, "progressToNextStep, CurrentState:eUpdateStateInstallingFiles. mInstallInProgress is FALSE. Hence changing the state to eUpdateStateConfiguringImages");
            setInstallState(MiuraReaderUpdaterStates.eUpdateStateConfiguringImages);
            sendMessage(PROGRESS_TO_NEXT_STEP);
        }
        else {
            Logging.d(LOG_TAG, "progressToNextStep, CurrentState:eUpdateStateInstallingFiles. mInstallInProgress is FALSE. Hence changing the state to eUpdateStateInitializingEncryptionKeys");
            onModuleUpdateDone();
        }
    }

    /**
     * Looks for a module whose name matches CONFIG_MODULE ignoring case and whose subcomponents
     * include bitmaps.cfg, then parses that module's URLs into mConfigurableImages as a side
     * effect. Modules without the file are skipped, and the first qualifying module ends the
     * search. If none qualifies, the result is false and mConfigurableImages is left as it was.
     */
    private boolean
    shouldConfigureImages()
    {
        boolean shouldConfigureImages = false;

        // Iterate through all modules to find the Miura_CONFIG module.
        Iterator<MiuraSoftwareUpdateModule> iterator = mModulesToUpdate.iterator();

        while (iterator.hasNext()) {
            MiuraSoftwareUpdateModule module = iterator.next();
            if (!module.getName().equalsIgnoreCase(CONFIG_MODULE)) {
                continue;
            }

            // If the Miura_Config was found, let's check if bitmaps.cfg was present at all.
            ArrayList<MiuraSoftwareUpdateModule.SubComponent> subComponents = module.getSubComponents();
            if (subComponents == null) {
                continue;
            }

            Iterator<MiuraSoftwareUpdateModule.SubComponent> subComponentIterator = subComponents.iterator();
            boolean shouldConfigure = false;
            while (subComponentIterator.hasNext()) {
                MiuraSoftwareUpdateModule.SubComponent subComponent = subComponentIterator.next();
                if (subComponent.getName().equalsIgnoreCase("bitmaps.cfg")) {
                    shouldConfigure = true;
                    break;
                }
            }

            // bitmaps.cfg should be present in the list for us to configure any images from the downloaded files.
            if (!shouldConfigure) {
                continue;
            }

            ArrayList<String> moduleFiles = module.getModuleUpdateUrls();
            mConfigurableImages = ConfigurableImageUtils.parseImageUrls(moduleFiles);
            shouldConfigureImages = (mConfigurableImages != null) && (mConfigurableImages.size() > 0);
            break;
        }

        return shouldConfigureImages;
    }

    // Called for setting the installation step for each installation of file to the Reader.
    private void
    reportNextStepForUIUpdate()
    {
        // When no module steps have been counted, only the RKI steps are taken into account.
        if (mTotalStepsToFinishUpdate == 0) {
            // Happens when no module steps were counted, for instance after resetUpdater zeroed
            // the total before a key-only run.
            addStepsForRKI();
        }

        // Stops at the total. With a total of 7 and step 7 already reported, further calls notify
        // nothing.
        if (mCurrentStepForUIUpdate != mTotalStepsToFinishUpdate) {
            // Pre-increment, so the listener sees one-based steps: the first call after a reset
            // reports step 1.
            mReaderUpdaterListener.onInstallModuleBegin(++mCurrentStepForUIUpdate, mTotalStepsToFinishUpdate);
            Logging.logSWUpdateInfoMessage("Reporting UI about begin of installing the module. mCurrentStepForUIUpdate: " + mCurrentStepForUIUpdate + " mTotalStepsToFinishUpdate: " + mTotalStepsToFinishUpdate);
        }
    }

    // This function will be invoked after all the modules have been installed to the Reader.
    private void
    onModuleUpdateDone()
    {
        Logging.logSWUpdateInfoMessage("Installation of all modules completed. Now checking for P2PE status");
        // The state must be set before checkP2PE, because P2PEStatusResponseReceived branches on
        // eUpdateStateInitializingEncryptionKeys to decide whether to initialise keys or skip
        // ahead.
        setInstallState(MiuraReaderUpdaterStates.eUpdateStateInitializingEncryptionKeys);
        _p2peInstallStatus = P2PE_INSTALL_STATUS.CHECKING_P2PE_STATUS;
        mBond.checkP2PE();
    }

    // Updates the current state and notifies the listener. Once the user cancelled, the state is no longer changed.
    private synchronized void
    setInstallState(MiuraReaderUpdaterStates installState)
    {
        // Synchronized because it is called from the handler, Bond callbacks, service callbacks
        // and the timer thread. Once cancelled, later transitions are dropped silently until
        // initialize clears the field or resetUpdater writes it directly.
        if (mCurrentState == null || mCurrentState != MiuraReaderUpdaterStates.eUpdateStateUserCancelled) {
            mCurrentState = installState;
            mReaderUpdaterListener.onStatusChanged(mCurrentState);
        }
    }

    private void
    progressToNextStep()
    {
        Logging.logSWUpdateInfoMessage("Progressing to next step. CurrentState: " + mCurrentState);
        // mCurrentState must be non-null here, because switching on a null enum value throws
        // NullPointerException.
        switch (mCurrentState) {
            case eUpdateStateCollectingFileSizes: {
                Logging.d(LOG_TAG, "progressToNextStep, CurrentState:eUpdateStateCollectingFileSizes");
                break;
            }
            // A null or empty module list counts as fully downloaded. An empty list then runs
            // postDownloadFinish, finds no module to install, no images to configure, and moves to
            // the P2PE check.
            case eUpdateStateInitializing: {
                Logging.d(LOG_TAG, "progressToNextStep, CurrentState:eUpdateStateInitializing");
                if (areAllFilesDownloaded()) {
                    Logging.logSWUpdateInfoMessage("Download of all files completed. Proceeding further to postDownload process");
                    postDownloadFinish();
                } else {
                    Logging.logSWUpdateInfoMessage("Starting to download the one of the file in background");
                    // The download index is one-based. downloadFilesInCurrentStep subtracts one to
                    // reach the list entry.
                    mCurrentDownloadIndex = 1; // The updater download index always starts from 1.
                    setInstallState(MiuraReaderUpdaterStates.eUpdateStateDownloadingFiles);
                    downloadFilesInBackground();
                }
                break;
            }
            // Reached by the direct call at the end of downloadFilesInCurrentStep, so each
            // module's download is followed by the next module's on the same thread without
            // returning to the handler loop.
            case eUpdateStateDownloadingFiles: {
                if (areAllFilesDownloaded()) {
                    Logging.logSWUpdateInfoMessage("Download of all files completed. Proceeding further to postDownload process");
                    postDownloadFinish();
                } else {
                    Logging.logSWUpdateInfoMessage("Starting to download the one of the file in background");
                    // Advances to the next one-based module index; with three modules the sequence
                    // is 1, 2, 3, after which the counts match and installation begins.
                    mCurrentDownloadIndex++;
                    downloadFilesInBackground();
                }
                break;
            }
            // Reached after a reader reconnects following a reboot, since
            // processConnectAfterRestart sets this state before posting.
            case eUpdateStateInstallingFiles: {
                Logging.logSWUpdateInfoMessage("Starting to install one of the file");
                resumeInstall();
                break;
            }
            case eUpdateStateConfiguringImages: {
                Logging.d(LOG_TAG, "progressToNextStep, CurrentState:eUpdateStateConfiguringImages");
                configureImages();
                break;
            }
            // No action is taken; the reconnect path first moves the state to
            // eUpdateStateInstallingFiles before posting.
            case eUpdateStateRestartingTerminal: {
                Logging.logSWUpdateInfoMessage("Restarting the terminal");
                break;
            }
            case eUpdateStateFetchingUpdatedTerminalInfo: {
                Logging.logSWUpdateInfoMessage("Fetching the updated terminal info from terminal");
                // Starts the refresh chain: the EMV config reply requests the software version,
                // and that reply asks the backend for any remaining modules.
                mBond.asyncGetEMVConfigVersion();
                break;
            }
            // Reached when P2PEKeysInitialised stores the reader's initial keys and posts, after
            // initP2PE was issued.
            case eUpdateStateInitializingEncryptionKeys: {
                if (mInitialEncryptionKeys != null) {
                    Logging.logSWUpdateInfoMessage("Starting to fetch reader files related to dukput keys from network");
                    fetchReaderFilesFromNetwork();
                } else {
                    Logging.logSWUpdateErrorMessage("Current state is set to UpdateStateInitializingEncryptionKeys but mInitialEncryptionKeys is null. Deadlock!!!");
                }
                break;
            }
            // Reached when the backend key exchange stores the final keys and posts. The import
            // reply then leads to importKeySuccessful, which checks P2PE again.
            case eUpdateStateFetchingEncryptionKeys: {
                if (mFinalEncryptionKeys != null) {
                    Logging.logSWUpdateInfoMessage("Starting to import(write)/inject dukput files/keys to reader");
                    _p2peInstallStatus = P2PE_INSTALL_STATUS.WRITING_DUKPT_FILES;
                    mBond.asyncImportDUKPTKeys(mFinalEncryptionKeys);
                    reportNextStepForUIUpdate();
                    // P2PEStatusResponseReceived only advances after an import when it finds
                    // eUpdateStateInjectingEncryptionKeys.
                    setInstallState(MiuraReaderUpdaterStates.eUpdateStateInjectingEncryptionKeys);
                }
                else {
                    Logging.logSWUpdateErrorMessage("Current state is set to UpdateStateFetchingEncryptionKeys but mFinalEncryptionKeys is null. Deadlock!!!");
                }
                break;
            }
            // Reached when the P2PE status matches the target after keys were imported.
            case eUpdateStateInjectingEncryptionKeys: {
                Logging.logSWUpdateInfoMessage("Key Injection successful. Now proceeding further to fetch the updated terminal info");
                setInstallState(MiuraReaderUpdaterStates.eUpdateStateFetchingUpdatedTerminalInfo);
                mReaderUpdaterListener.onKeyInjectionSuccessful();
                sendMessage(PROGRESS_TO_NEXT_STEP);
                break;
            }
            // Set by beginSoftwareUpdate when the backend module request returned errors; the
            // non-empty reason reaches the listener verbatim.
            case eUpdateStateSoftwareStatusCheckFailed: {
                onUpdateFailed("Unable to fetch software update status");
                break;
            }
            case eUpdateStateDone: {
                Logging.logSWUpdateInfoMessage("Software Update Process Success");
                mDeviceMetaData.setMandatoryUpdate(false);
                mReaderUpdaterListener.onTerminalReadyForTransaction(mDeviceMetaData);
                // Runs after the listener has the refreshed metadata. resetUpdater then clears
                // counters and deletes the downloaded files.
                resetUpdater();
                break;
            }
            default: {
                Logging.logSWUpdateErrorMessage("ProcessToNextStep Default case. Dead Lock!!!");
                break;
            }
        }
    }

    /**
     * Compares the sum of expected file counts with the sum of downloaded counts over all modules.
     * For modules expecting 2 and 1 files with 2 downloaded, 3 is not 2, so the result is false. A
     * null or empty list returns true.
     */
    private boolean
    areAllFilesDownloaded()
    {
        boolean areAllFilesDownloaded = true;

        Logging.d(LOG_TAG, "areAllFilesDownloaded IN");

        if (mModulesToUpdate != null) {

            Logging.logSWUpdateInfoMessage("areAllFilesDownloaded. Modules to update size: " + mModulesToUpdate.size());

            if (mModulesToUpdate.size() == 0) {
                Logging.d(LOG_TAG, "areAllFilesDownloaded mModulesToUpdate Size is Zero. Means we don't have modules to update. So Continuing to update Encryption Keys");
            } else {
                int totalFiles = 0;

                for (int i = 0; i < mModulesToUpdate.size(); i++) {
                    totalFiles += mModulesToUpdate.get(i).getUpdateFilesCount();
                }

                int totalFilesDownloaded = 0;

                for (int i = 0; i < mModulesToUpdate.size(); i++) {
                    totalFilesDownloaded += mModulesToUpdate.get(i).getDownloadedFilesCount();
                }

                Logging.logSWUpdateInfoMessage("areAllFilesDownloaded Total Files: " + totalFiles + " Downloaded Files: " + totalFilesDownloaded);

                areAllFilesDownloaded = (totalFiles == totalFilesDownloaded);
            }
        }
        else {
            Logging.logSWUpdateErrorMessage("areAllFilesDownloaded: mModulesToUpdate is null. Warning!! Warning!!");
        }
        return areAllFilesDownloaded;
    }

    /**
     * Runs synchronously on the calling thread, which is the updater's handler thread, so queued
     * messages such as a cancel wait until all downloads finish.
     */
    private void
    downloadFilesInBackground()
    {
        Logging.d(LOG_TAG, "downloadFilesInBackground IN. Calling downloadFilesInCurrentStep");
        downloadFilesInCurrentStep();
    }

    private void
    downloadFilesInCurrentStep()
    {
        Logging.d(LOG_TAG, "downloadFilesInCurrentStep IN");
        // An index past the end of the list fails the update with a fixed, non-empty reason.
        if (mCurrentDownloadIndex <= mModulesToUpdate.size()) {

            // Converts the one-based download index to a list position; index 1 is entry 0.
            mCurrentModule = mModulesToUpdate.get(mCurrentDownloadIndex-1);

            ArrayList<String> fileUrls = mCurrentModule.getModuleUpdateUrls();
            Logging.logSWUpdateInfoMessage("Starting to download the files of the current module: " + mCurrentModule.getName() + " No of files in current module: " + fileUrls.size());

            for (int i = 0; i < fileUrls.size(); i++) {
                String fileUrl = fileUrls.get(i);
                Logging.logSWUpdateInfoMessage("Downloading the file: " + fileUrl);
                // Reports the module number once per file, so a module with three files reports
                // the same pair three times.
                mReaderUpdaterListener.onDownloadFileBegin(mCurrentDownloadIndex, mModulesToUpdate.size());
                File downloadedFile = downloadFile(fileUrl);
                if (downloadedFile == null) {
                    Logging.logSWUpdateErrorMessage("Download failed for the file: " + fileUrl);
                    // The first failed file stops the whole update; later files and modules are
                    // not tried.
                    downloadFailed(fileUrl);
                    return;
                }
            }

            Logging.logSWUpdateInfoMessage("Downloading all the files of the current module completed. Module Name: " + mCurrentModule.getName());
            // Returns into the state machine, which either downloads the next module or runs
            // postDownloadFinish. Call depth grows by one level per module.
            progressToNextStep();
        }
        else {
            onUpdateFailed("Update failed");
        }
    }

    /**
     * Reports the failing URL as the reason, then resets, which deletes every file downloaded so
     * far, including those of earlier modules.
     */
    private void
    downloadFailed(String fileUrl)
    {
        Logging.logSWUpdateErrorMessage("Download failed for the file: " + fileUrl + " Informing the same to listener and resetting the updater. Exiting...");
        mReaderUpdaterListener.onDownloadFailed(mCurrentDownloadIndex, mModulesToUpdate.size(), fileUrl);
        resetUpdater();
    }

    private static final String CONFIG_MODULE = "Miura_CONFIG";

    /**
     * Stores the file as module name + version + getFileName(url) in the storage directory. It
     * returns the local file on success and null on any failure. On success it adds the byte count
     * to the module total and records url → file in the module's map.
     */
    private File
    downloadFile(String fileUrl)
    {
        int totalSize = 0;
        DataInputStream dataInputStream = null;
        FileOutputStream fileOutputStream = null;

        Logging.logSWUpdateInfoMessage("Starting to download the file: " + fileUrl);
        MiuraSoftwareUpdateModule module = mModulesToUpdate.get(mCurrentDownloadIndex-1);
        String fileName = module.getName() + module.getVersion() + module.getFileName(fileUrl);
        File localFile = new File(getLocalStorageDir(), fileName);
        HttpClient client = null;

        try {
            Logging.logSWUpdateInfoMessage("downloadFile: Storing the downloaded file to the local path: " + localFile.getAbsolutePath());

            // A file left over from an earlier run is removed. If deletion fails, a millisecond
            // timestamp prefix replaces the name and version so the new file does not collide.
            if (localFile != null && localFile.exists()) {
                Logging.logSWUpdateInfoMessage("downloadFile: Already file " + localFile.getAbsolutePath() + " exist at this location. Hence deleting.");

                if (!localFile.delete()) {
                    fileName = System.currentTimeMillis() + module.getFileName(fileUrl);
                    localFile = new File(getLocalStorageDir(), fileName);
                    Logging.logSWUpdateInfoMessage("downloadFile: Attempt to delete the file failed. Hence storing at different location: " + localFile.getAbsolutePath());
                }
            }

            // Each call builds its own client, and the finally block shuts down its connection
            // manager.
            client = new DefaultHttpClient();
            HttpGet get = new HttpGet(fileUrl);

            // Access the file using Get Request
            HttpResponse response = client.execute(get);
            // Only status 200 counts as success; any other status returns null.
            if (response != null && response.getStatusLine().getStatusCode() == 200) {
                HttpEntity entity = response.getEntity();
                Header[] headers = response.getAllHeaders();
                // A response with no headers at all is also treated as a failure.
                if (headers != null && headers.length > 0) {
                    // HttpEntity reports a negative length when the size is unknown, and that
                    // value is passed unchanged as the total to onDownloadProgress.
                    long length = entity.getContentLength();
                    dataInputStream = new DataInputStream(entity.getContent());

                    // Up to 10 KB are read in one iteration.
                    byte[] buffer = new byte[10240];
                    int bytesRead = 0;

                    fileOutputStream = new FileOutputStream(localFile);

                    // Writes and reports cumulative bytes per chunk. A 25000-byte file reports
                    // 10240, 20480 and then 25000.
                    while ((bytesRead = dataInputStream.read(buffer)) > 0) {
                        fileOutputStream.write(buffer, 0, bytesRead);
                        totalSize += bytesRead;
                        fileOutputStream.flush();
                        mReaderUpdaterListener.onDownloadProgress(totalSize, length);
                    }

                    Logging.logSWUpdateInfoMessage("downloadFile: Download complete. URL:" + fileUrl + " .Saved to File: " + fileName + " Bytes Written to File: " + totalSize);

                    // Consumes whatever remains of the entity so its connection is released before
                    // shutdown.
                    entity.consumeContent();
                    // At this stage, we can be sure that the given file is downloaded and available
                    // in the device local file storage.
                    module.addToTotalSize(totalSize);
                    // installUpdateFiles later reads this map to push each downloaded file to the
                    // reader.
                    module.addToFileUrlMap(fileUrl, localFile);
                }
                else {
                    localFile = null;
                    Logging.logSWUpdateErrorMessage("downloadFile: file download failed. No response from server for download GET request");
                }
            }
            else {
                localFile = null;
                Logging.logSWUpdateErrorMessage("downloadFile: File download GET request failed. Status Code: " + response.getStatusLine().getStatusCode());
            }
        }
        catch (Exception e) {
            Logging.logSWUpdateErrorMessage("downloadFile: Exception while downloading the file. Exception:  " + e.getMessage());
            // Every exception becomes a null return. A partly written file stays on disk until
            // cleanupLocalStorageDir runs.
            localFile = null;
        }
        finally {
            // Both streams are closed even when the body was never read, and a close error is only
            // logged.
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
                if (dataInputStream != null) {
                    dataInputStream.close();
                }
            }
            catch (IOException e) {
                Logging.d(LOG_TAG, "downloadFile: IOException while closing the file streams. Exception: " + e.getMessage());
            }
            if (client != null) {
                client.getConnectionManager().shutdown();
            }
        }
        return localFile;
    }

    // Defining the Software-updates directory on each devices, to store the newly downloaded files.
    private File
    getLocalStorageDir()
    {
        Logging.d(LOG_TAG, "getLocalStorageDir IN");
        String localSUDirectory = SDKCore.getContext().getFilesDir().getAbsolutePath() + "/" + LOCAL_DOWNLOADED_DIRECTORY;
        File localSUDir = new File(localSUDirectory);
        if (!localSUDir.exists()) {
            localSUDir.mkdirs();
        }

        Logging.logSWUpdateInfoMessage("getLocalStorageDir returning " + localSUDir.getAbsolutePath());

        return localSUDir;
    }

    // Deletes the downloaded module files and their directory.
    private void
    cleanupLocalStorageDir()
    {
        Logging.logSWUpdateInfoMessage("cleanupLocalStorageDir IN");
        String localSUDirectory = SDKCore.getContext().getFilesDir().getAbsolutePath() + "/" + LOCAL_DOWNLOADED_DIRECTORY;
        File localSUDir = new File(localSUDirectory);
        if (localSUDir.exists() && localSUDir.isDirectory()) {
            for (File child : localSUDir.listFiles()) {
                Logging.logSWUpdateInfoMessage("cleanupLocalStorageDir deleting the file " + child.getAbsolutePath());
                child.delete();
            }
        }
        localSUDir.delete();
    }

    /**
     * Divides free bytes by 1,048,576, so 5,242,880 free bytes returns 5.0. Below API 18 the block
     * size is multiplied by a long cast of the block count, keeping the product in 64-bit
     * arithmetic.
     */
    @SuppressWarnings("deprecation")
    private double
    getAvailableSizeInKB()
    {
        File path = getLocalStorageDir();
        StatFs statFs = new StatFs(path.getPath());
        long availableSize = Build.VERSION.SDK_INT < 18 ? statFs.getBlockSize() * (long)statFs.getAvailableBlocks() : statFs.getAvailableBytes();
        // Convert Bytes to Mega Bytes
        return availableSize / 1.048576E06F;
    }

    /**
     * Sets the step to index * 2 and reports it plus one; the second module (index 1) reports step
     * 3. Entries are removed from the returned map as they are queued. updateModule then receives
     * the module's summed size, and the outcome arrives via terminalUpdated or
     * terminalUpdateFailed.
     */
    private void
    installUpdateFiles()
    {
        int currentStep = mCurrentUpdateIndex * NUM_STEPS_PER_MODULE;
        mCurrentStepForUIUpdate = currentStep;
        reportNextStepForUIUpdate();

        MiuraSoftwareUpdateModule currentModule = mModulesToUpdate.get(mCurrentUpdateIndex);
        // Total size of all the files associated with this updatePackage. This value should be
        // updated everytime a file is added.
        HashMap<String, File> fileUrlMap = currentModule.getFileUrlMap();
        Logging.logSWUpdateInfoMessage("Installing the module to reader. Module Name: " + currentModule.getName() + " No of files in module: " + fileUrlMap.size());
        // Push each of these files to MIURA

        Iterator<Map.Entry<String, File>> iitr = fileUrlMap.entrySet().iterator();
        while (iitr.hasNext()) {
            Map.Entry<String, File>entry = iitr.next();
            File mapEntryData = entry.getValue();
            String fileUrlName = entry.getKey();

            iitr.remove();

            String fileName = currentModule.getFileName(fileUrlName);

            Logging.logSWUpdateInfoMessage("Pushing the file: " + fileUrlName + " to reader");

            // Only queues the file with the Bond layer; the transfer starts when updateModule is
            // called after the loop.
            mBond.addUpdateFile(fileName, mapEntryData);
        }

        mBond.updateModule(currentModule.getTotalSize());
        Logging.logSWUpdateInfoMessage("Install of the current module is done. Module Name: " + currentModule.getName());
    }

    // This function handles new connection to the Reader after every reboot issued to the Reader to complete the update of a module.
    synchronized void
    processConnectAfterRestart()
    {
        Logging.logSWUpdateInfoMessage("Processing connect After Restart and shutting down wake up timer");
        setInstallState(MiuraReaderUpdaterStates.eUpdateStateInstallingFiles);
        // Let's shutdown the wakeup timer.
        shutdownWakeupTimer();

        sendMessage(PROGRESS_TO_NEXT_STEP);
    }

    // This function is also called from the wakeup timer thread, hence it is synchronized.
    synchronized void
    shutdownWakeupTimer()
    {
        mRebootIssued = false;
        try {
            if (_reconnectService != null) {
                Logging.logSWUpdateInfoMessage("Shutting down the reconnect service");
                _reconnectService.shutdown();
                _reconnectService = null;
            }
        } catch (Exception e) {}
    }

    /**
     * Stops the timer first, so no later tick calls connectToTerminal once the reader is back.
     */
    private void
    onConnectedAfterRestart()
    {
        Logging.logSWUpdateInfoMessage("onConnectedAfterRestart. Shutting down wake up timer");
        shutdownWakeupTimer();
        if (mCurrentState == MiuraReaderUpdaterStates.eUpdateStateRestartingTerminal) {
            Logging.logSWUpdateInfoMessage("onConnectedAfterRestart. CurrentState is UpdateStateRestartingTerminal. Hence proceeding further");
            processConnectAfterRestart();
        }
        else {
            Logging.logSWUpdateErrorMessage("onConnectedAfterRestart: CurrentState != UpdateStateRestartingTerminal. Hence not doing anything.");
        }
    }

    // Called by the wakeup timer every RECONNECT_RETRY_PERIOD until maxRetries is reached.
    synchronized void
    onWakeupTimerFired(int numOfRetries, int maxRetries)
    {
        Logging.logSWUpdateInfoMessage("onWakeupTimerFired numberOfRetries: " + numOfRetries + " MaxRetries: " + maxRetries);
        if (!mBond.isTerminalConnected()) {

            if (numOfRetries == maxRetries) {
                shutdownWakeupTimer();
                setInstallState(MiuraReaderUpdaterStates.eUpdateStateRestartFailed);
                onUpdateFailed("");
                Logging.logSWUpdateErrorMessage("onWakeupTimerFired: maxRetries reached trying to connect to terminal. Hence failing the update");
            }
            else {
                Logging.logSWUpdateInfoMessage("onWakeupTimerFired: Calling Bond layer to connectToTerminal");
                mBond.connectToTerminal(mDeviceBeingUpdated);
            }
        }
        else if (_reconnectService != null) {
            Logging.logSWUpdateInfoMessage("onWakeupTimerFired: Terminal already connected. proceeding further calling onConnectedAfterRestart");
            // If already connected, then the reconnect service has done its job
            // and need not handle any more retries
            onConnectedAfterRestart();
        }
    }

    // For auto-connection, this function will be called.
    private void
    startWakeupTimer()
    {
        Logging.logSWUpdateInfoMessage("startWakeupTimer: Starting Wakeup Timer");
        if (_reconnectService != null) {
            Logging.logSWUpdateInfoMessage("startWakeupTimer: reconnectService!= null. Hence shutting down reconnectService first");
            // If it is not null and this function is still being called,
            // then just shut it down and restart.
            shutdownWakeupTimer();
        }
        // Let's assume that reboot has been initiated.
        mRebootIssued = true;

        Runnable task = new Runnable() {

            int numberOfRetries = 0;

            @Override
            public void run()
            {
                ++numberOfRetries;
                // At most 50 attempts before the update is failed.
                onWakeupTimerFired(numberOfRetries, 50);
            }
        };

        // Let's instantiate the wakeupTimer.
        synchronized (this) {
            // A new single-thread executor is created on each start; shutdownWakeupTimer is what
            // disposes of it.
            _reconnectService = Executors.newSingleThreadScheduledExecutor();
            // Let's schedule the task that needs to be run every period of (RECONNECT_RETRY_PERIOD) time.
            _reconnectService.scheduleAtFixedRate(task, LONG_RESET_READER_DELAY, RECONNECT_RETRY_PERIOD, TimeUnit.MILLISECONDS);
            Logging.logSWUpdateInfoMessage("startWakeupTimer: starting the reconnectService with wakeupDelay: " + LONG_RESET_READER_DELAY);
        }
    }

    /**
     * terminalUpdated has already advanced the index, so index - 1 names the module just
     * installed. The name check is an exact, case-sensitive match. The config module gets one
     * connect attempt after SHORT_RESET_READER_DELAY; every other module starts the retrying
     * wakeup timer.
     */
    private void
    checkForConfigModule()
    {
        int retryDelay = 0;
        String moduleName = mModulesToUpdate.get(mCurrentUpdateIndex-1).getName();
        if (moduleName.equals(CONFIG_MODULE)) {

            class ConfigModuleInstalled implements Runnable {

                @Override
                public void run()
                {
                    Logging.logSWUpdateInfoMessage("Currently installed module is config module. Hence calling the bond layer to connect to terminal after SHORT_RESET_READER_DELAY");
                    mBond.connectToTerminal(mDeviceBeingUpdated);
                }
            }

            ConfigModuleInstalled task = new ConfigModuleInstalled();
            // For the Config Module, we should try to reconnect after the SHORT_RESET_READER_DELAY is passed
            // for the current module that was installed.
            retryDelay= SHORT_RESET_READER_DELAY;
            ScheduledExecutorService service = Executors.newSingleThreadScheduledExecutor();
            service.schedule(task, retryDelay, TimeUnit.MILLISECONDS);
            // A ScheduledThreadPoolExecutor still runs already-scheduled delayed tasks after
            // shutdown by default, so this only stops new submissions and lets the thread end
            // after the single run.
            service.shutdown();
            Logging.logSWUpdateInfoMessage("Currently installed module is Config module. Hence scheduling the runnable with wakeupDelay: " + SHORT_RESET_READER_DELAY);
        }
        else {
            startWakeupTimer();
        }
    }

    /**
     * Reports the module's second step and sets eUpdateStateRestartingTerminal before the reset.
     * The battery response and wakeup timer only resume the install when they see that state.
     */
    private void
    rebootReader()
    {
        reportNextStepForUIUpdate();
        setInstallState(MiuraReaderUpdaterStates.eUpdateStateRestartingTerminal);
        mBond.resetDevice();
        mRebootIssued = true;
        Logging.logSWUpdateInfoMessage("rebootReader: Reboot issued to reader");
    }

    /**
     * Sends the first queued image; the response handler removes it and calls back here. With two
     * images this sends twice, then an empty list moves on to the P2PE check.
     */
    private void
    configureImages()
    {
        if (mConfigurableImages.size() > 0) {
            ConfigurableImage image = mConfigurableImages.get(0);
            mBond.asyncConfigureImageOnTerminal(image.getScreenIndex(), image.getImageName());
        }
        else {
            Logging.d(LOG_TAG, "progressToNextStep, CurrentState:eUpdateStateInstallingFiles. mInstallInProgress is FALSE. Hence changing the state to eUpdateStateInitializingEncryptionKeys");
            onModuleUpdateDone();
        }
    }

    @Override
    public void connecting(String deviceName)
    {
        Logging.d(LOG_TAG, "connecting IN. Device Name: " + deviceName);
    }

    /**
     * Every connection, including reconnects after a reboot, asks for the battery level. The
     * response decides whether to fail, resume the install or begin the update.
     */
    @Override
    public void connected(String deviceName)
    {
        Logging.logSWUpdateInfoMessage("Got connected callback from bond layer. Calling getTerminalBatteryLevel");
        mBond.asyncGetTerminalBatteryLevel();
    }

    @Override
    public void connectionFailed()
    {
        // The terminal may still be rebooting, so the update is not failed here.
        Logging.logSWUpdateInfoMessage("Failed to connect to terminal. May be terminal is still in reboot cycle. Let's wait and see..");
    }

    /**
     * With a reboot expected and a timer already running, the loss is ignored. The config-module
     * path starts no timer of its own, so its first drop starts one here.
     */
    @Override
    public void connectionLost()
    {
        // If a connection failed or connection lost event happens, then something is wrong.
        // Let's assume that Reboot Timer started already by terminalUpdated callback has to handle it.
        if (!mRebootIssued) {
            Logging.logSWUpdateErrorMessage("Bluetooth connection lost with terminal and we are not expecting it now. Hence failing the update");
            onUpdateFailed("");
        }
        else if (_reconnectService == null) {
            // Lets start up a wakeupTimer to check for the connection one more time.
            Logging.logSWUpdateInfoMessage("Bluetooth connection lost with terminal and we are expecting it to happen. Starting the wake up timer to check for reader after some time");
            startWakeupTimer();
        }
    }

    @Override
    public void batteryLow(int batteryLevel)
    {
        Logging.logSWUpdateErrorMessage("batteryLow: Got low battery warning from terminal. Level: " + batteryLevel);

        // Call the same callback that is called whenever getBatteryLevel JSON command is successful
        terminalBatteryLevelResponseReceived(TerminalStatusListener.BatteryStatus.BATTERY_LOW, batteryLevel);
    }

    @Override
    public void updatingTerminal(long moduleSize)
    {
        Logging.d(LOG_TAG, "updatingTerminal IN updateSize: " + moduleSize);
    }

    /**
     * The long is cast to int for the listener. The total is the module's summed download size, so
     * 300000 of 1200000 bytes reports one quarter done.
     */
    @Override
    public void reportUpdateProgress(long sizeWritten)
    {
        Logging.d(LOG_TAG, "reportUpdateProgress. sizeWrittenSoFar: " + sizeWritten);
        MiuraSoftwareUpdateModule module = mModulesToUpdate.get(mCurrentUpdateIndex);
        mReaderUpdaterListener.onInstallProgress((int)sizeWritten, module.getTotalSize());
    }

    /**
     * The index advances before the reboot, so the reconnect path installs the next module and
     * checkForConfigModule reads index - 1 for the one just finished.
     */
    @Override
    public void terminalUpdated()
    {
        MiuraSoftwareUpdateModule currentModule = mModulesToUpdate.get(mCurrentUpdateIndex);
        // Current module is updated successfully. Let's reboot the reader now.
        mReaderUpdaterListener.onInstallCompleted(currentModule.getName());
        Logging.logSWUpdateInfoMessage("Terminal got updated with current module: " + currentModule.getName() + ". Issuing reboot to the terminal");
        ++mCurrentUpdateIndex;
        rebootReader();
        checkForConfigModule();
    }

    /**
     * The empty reason makes onUpdateFailed look up a module name. In eUpdateStateInstallingFiles
     * the failed index is mCurrentUpdateIndex + 1, which maps back to the current module.
     */
    @Override
    public void terminalUpdateFailed()
    {
        Logging.logSWUpdateErrorMessage("Terminal Update failed for the current module: " + mModulesToUpdate.get(mCurrentUpdateIndex).getName() + ". Failing the update process");
        onUpdateFailed("");
    }

    @Override
    public void onConfirmPressed() {}
    @Override
    public void onCancelPressed() {}

    @Override
    public void onNumericDataReceived(String data) {}

    /**
     * The branch taken depends on the battery status and on whether a reboot is in progress.
     */
    @Override
    public void terminalBatteryLevelResponseReceived(BatteryStatus batteryStatus, int batteryLevel)
    {
        // Once set, beginSoftwareUpdate proceeds without asking the terminal for the battery level again.
        mIsBatteryLevelReceived = true;

        // Only applies when running on battery: level 20 aborts and level 21 proceeds, while any
        // other status proceeds at any level.
        if (batteryLevel<= 20 && batteryStatus == TerminalStatusListener.BatteryStatus.ON_BATTERY) {
            Logging.logSWUpdateErrorMessage("Terminal battery level is <=20. Hence not starting the update and resetting the reader updater. Failing the software update");
            mReaderUpdaterListener.onLowBatteryLevel(batteryLevel);
            resetUpdater();
        }
        else if (mCurrentState != null && mCurrentState == MiuraReaderUpdaterStates.eUpdateStateRestartingTerminal) {
            Logging.logSWUpdateInfoMessage("Got the battery level response after restarting the terminal as expected. Hence calling processConnectAfterRestart");
            processConnectAfterRestart();
        }
        else {
            Logging.logSWUpdateInfoMessage("Got the battery level and it is good to go. Hence starting software update process");
            // beginSoftwareUpdate will now see the flag set and step the state machine, unless a
            // module fetch is still pending.
            sendMessage(BEGIN_SOFTWARE_UPDATE);
        }
    }

    /**
     * Acts only in eUpdateStateFetchingUpdatedTerminalInfo. It copies the reported versions and
     * the last P2PE status into the metadata, then asks the backend for remaining modules. Errors
     * or an empty list finish the update, while a null or non-empty list leads to retryUpdate.
     */
    @Override
    public void getTerminalSoftwareVersionResponseReceived(final String sn, final String apiVersion, final String libraryVersion)
    {
        Logging.logSWUpdateInfoMessage("getTerminalSoftwareVersionResponseReceived IN. MPIVersion = " + libraryVersion + " OSVersion: " + apiVersion + " SerialNumber: " + sn);
        if (mDeviceMetaData != null && mCurrentState == MiuraReaderUpdaterStates.eUpdateStateFetchingUpdatedTerminalInfo) {

            mDeviceMetaData.setSerialNumber(sn);
            mDeviceMetaData.setOSVersion(apiVersion);
            mDeviceMetaData.setSerialNumber(sn);
            mDeviceMetaData.setMPIVersion(libraryVersion);
            mDeviceMetaData.extractFirmwareVersion();
            mDeviceMetaData.setP2PEStatus(mP2PEstatus);
            mDeviceMetaData.setMandatoryUpdate(false);

            // Verify with the backend that no more modules need to be updated.
            CardReaderServiceImpl.getInstance()
                    .determineSoftwareStatus(mDeviceMetaData, new ServiceCallback<ArrayList<MiuraSoftwareUpdateModule>>() {
                        @Override
                        public void invoke(ArrayList<MiuraSoftwareUpdateModule> updateModules) {

                            Logging.logSWUpdateInfoMessage("invoke of determineSoftwareStatus. Success: " + isSuccess() + " Response Size: " + (updateModules != null ? updateModules.size() : null));

                            if (getErrors().size() > 0) {

                                Logging.logSWUpdateErrorMessage("invoke of determineSoftwareStatus: we got errors while checking for updated on Backend. Need to handle errors!!!. But we are marking the software update as success..");

                                // Errors from the backend check still mark the update as done.
                                onSuccessfulConfirmationOfSWUpdate();
                            }
                            else if (updateModules != null && updateModules.size() <= 0) {
                                Logging.logSWUpdateInfoMessage("invoke of determineSoftwareStatus: response size is <=0. Hence changing the mCurrentState to eUpdateStateDone");
                                // There is no error and the response size == 0 means that all the updates have been done. Hence updating the software status.
                                onSuccessfulConfirmationOfSWUpdate();
                            }
                            else {
                                Logging.logSWUpdateInfoMessage("invoke of determineSoftwareStatus: Error during software update. The update seems to have completed but, the verification with the backend tells otherwise.");
                                // The retry downloads only the modules the backend still lists,
                                // not the whole original set.
                                mModulesToUpdate = updateModules;

                                if (mModulesToUpdate != null) {
                                    Logging.logSWUpdateErrorMessage("invoke of determineSoftwareStatus: still the backend says the udpate is needed for following files");

                                    for (MiuraSoftwareUpdateModule module : mModulesToUpdate) {

                                        Logging.logSWUpdateErrorMessage("invoke of determineSoftwareStatus: Module Name: " + module.getName());

                                        ArrayList<String> fileNames = module.getModuleUpdateUrls();
                                        for (String fileName : fileNames) {
                                            Logging.logSWUpdateErrorMessage("invoke of determineSoftwareStatus: ModuleName: " + module.getName() + " File Name: " + fileName);
                                        }
                                    }
                                }
                                Logging.logSWUpdateInfoMessage("Since the backend says there are some more modules to update, we are trying one more time to push the new modules.");

                                // Let's try doing the update for one more time so that modules has been transferred to the Reader again.
                                retryUpdate();
                            }
                        }
                    });
        }
    }

    /**
     * Called from a service callback, so it posts instead of running the done step inline; the
     * done branch then runs on the handler thread.
     */
    void
    onSuccessfulConfirmationOfSWUpdate()
    {
        setInstallState(MiuraReaderUpdaterStates.eUpdateStateDone);
        sendMessage(PROGRESS_TO_NEXT_STEP);
    }

    /**
     * configFiles must be non-null, since its size is logged before any check.
     */
    @Override
    public void getEMVConfigVersionResponseReceived(ArrayList<EMVConfigFile> configFiles)
    {
        Logging.logSWUpdateInfoMessage("getEMVConfigVersionResponseReceived: files received = " + configFiles.size() );
        if (mDeviceMetaData != null && mCurrentState == MiuraReaderUpdaterStates.eUpdateStateFetchingUpdatedTerminalInfo) {
            Logging.logSWUpdateInfoMessage("getEMVConfigVersionResponseReceived: mDeviceMetaData is NOT NULL and mCurrentState is eUpdateStateFetchingUpdatedTerminalInfo. Hence calling mBond.asyncGetTerminalSoftwareVersion");
            mDeviceMetaData.setEMVConfigFiles(configFiles);
            mBond.asyncGetTerminalSoftwareVersion();
        }
        else {
            Logging.logSWUpdateErrorMessage("getEMVConfigVersionResponseReceived: Either mDeviceMetaData is NULL or mCurrentState != eUpdateStateFetchingUpdatedTerminalInfo. Need to handle the error!!. mCurrentState: " + mCurrentState);
        }
    }

    @Override
    public void getTerminalInformationResponseReceived(Map<DeviceCapability, String> deviceCapabilities) {}

    /**
     * A failure passes a non-empty reason, so the listener receives this text rather than a module
     * name.
     */
    @Override
    public void getConfigurableImageResponseReceived(boolean isSucess) {
        if (isSucess) {
            // Removing the head entry before recursing is what lets configureImages reach the next
            // image and, finally, the empty-list branch.
            mConfigurableImages.remove(0);
            configureImages();
        }
        else {
            Logging.logSWUpdateErrorMessage("getConfigurableImageResponseReceived had a failure.");
            onUpdateFailed("Failed to configure images on the terminal.");
        }
    }

    @Override
    public void keyPressed(int keyCode)
    {
        Logging.d(LOG_TAG, "keyPressed IN. keyCode: " + keyCode );
    }

    /**
     * Reply to initP2PE. The keys are sent to the backend in fetchReaderFilesFromNetwork, and
     * posting lets the handler run that step under eUpdateStateInitializingEncryptionKeys.
     */
    @Override
    public void P2PEKeysInitialised(ArrayList<TerminalKey> initialEncryptionKeys)
    {
        Logging.logSWUpdateInfoMessage("P2PEKeyInitialised IN sending the message PROGRESS_TO_NEXT_STEP");
        mInitialEncryptionKeys = initialEncryptionKeys;
        sendMessage(PROGRESS_TO_NEXT_STEP);
    }

    /**
     * Answers both checkP2PE calls. After module installs, in
     * eUpdateStateInitializingEncryptionKeys, a mismatch starts initP2PE and a match skips to the
     * terminal info refresh. After an import, in eUpdateStateInjectingEncryptionKeys, a match
     * reports key injection success.
     */
    @Override
    public void P2PEStatusResponseReceived(TerminalStatusListener.P2PEStatus status)
    {
        if (status == mP2PEstatusToBeCheckedAgainst) {
            // A matching status marks key installation done whatever the current state.
            _p2peInstallStatus = P2PE_INSTALL_STATUS.P2PE_INSTALL_DONE;
        }
        mP2PEstatus = status;

        if (status != mP2PEstatusToBeCheckedAgainst && mCurrentState == MiuraReaderUpdaterStates.eUpdateStateInitializingEncryptionKeys) {
            // Prevents a repeated status reply from issuing initP2PE again and from counting the
            // same UI step twice.
            if (_p2peInstallStatus != P2PE_INSTALL_STATUS.INITIALIZING_P2PE) {

                _p2peInstallStatus = P2PE_INSTALL_STATUS.INITIALIZING_P2PE;
                Logging.logSWUpdateInfoMessage("P2PEStatusResponseReceived: status != " + mP2PEstatusToBeCheckedAgainst + " and mCurrentState = eUpdateStateInitializingEncryptionKeys. Calling mBond.initP2PE");
                reportNextStepForUIUpdate();
                mBond.initP2PE();
            }
        }
        else if (status == mP2PEstatusToBeCheckedAgainst && mCurrentState == MiuraReaderUpdaterStates.eUpdateStateInitializingEncryptionKeys) {
            Logging.logSWUpdateInfoMessage("P2PEStatusResponseReceived: status == " + mP2PEstatusToBeCheckedAgainst + " and mCurrentState = eUpdateStateInitializingEncryptionKeys. Hence Changing mCurrentSate to eUpdateStateFetchingUpdatedTerminalInfo and calling PROGRESS_TO_NEXT_STEP");
            setInstallState(MiuraReaderUpdaterStates.eUpdateStateFetchingUpdatedTerminalInfo);
            sendMessage(PROGRESS_TO_NEXT_STEP);
        }
        else if (mCurrentState == MiuraReaderUpdaterStates.eUpdateStateInjectingEncryptionKeys && status == mP2PEstatusToBeCheckedAgainst) {
            Logging.logSWUpdateInfoMessage("P2PEStatusResponseReceived: mCurrentState = eUpdateStateInjectingEncryptionKeys and status == " + mP2PEstatusToBeCheckedAgainst + ". Calling PROGRESS_TO_NEXT_STEP");
            sendMessage(PROGRESS_TO_NEXT_STEP);
        }
        else {
            Logging.logSWUpdateErrorMessage("P2PEStatusResponseReceived. Not handed else condition. Take a look!!!");
        }
    }

    /**
     * Resets without onInstallFailed, so the listener hears only onKeyInjectionFailed.
     */
    @Override
    public void initP2PEFailed(TerminalStatusListener.InitP2PEException e)
    {
        Logging.logSWUpdateErrorMessage("initP2PEFailed IN exception = " + e + " .Calling resetUpdater and failing the update process");
        mReaderUpdaterListener.onKeyInjectionFailed();
        resetUpdater();
    }

    @Override
    public void importKeySuccessful()
    {
        Logging.logSWUpdateInfoMessage("importKeySuccessful IN. Calling mBond.checkP2PE");
        // Success is confirmed by reading the P2PE status back instead of being assumed from the
        // import reply.
        _p2peInstallStatus = P2PE_INSTALL_STATUS.CHECKING_P2PE_STATUS;
        mBond.checkP2PE();
    }

    @Override
    public void importKeyFailed(TerminalStatusListener.ImportKeyException e)
    {
        Logging.logSWUpdateErrorMessage("importKeyFailed IN Exception: " + e + " .Calling resetUpdater and failing the update process");
        mReaderUpdaterListener.onKeyInjectionFailed();
        resetUpdater();
    }

    @Override
    public void P2PEFailed(P2PEException e)
    {
        Logging.logSWUpdateErrorMessage("P2PEFailed! exception = " + e);
        // Each failure in this state issues initP2PE again, without reporting a step; in any other
        // state it is only logged.
        if (mCurrentState == MiuraReaderUpdaterStates.eUpdateStateInitializingEncryptionKeys) {
            Logging.logSWUpdateInfoMessage("P2PEFailed callback and mCurrentState = eUpdateStateInitializingEncryptionKeys. Calling initP2PE");
            mBond.initP2PE();
        }
    }

    /**
     * Reports the second key step and asks the backend to exchange the reader's initial keys for
     * final ones. The reply arrives on the service callback: a response stores the final keys and
     * posts, while null fails the update with reason "RKI".
     */
    private void
    fetchReaderFilesFromNetwork()
    {
        Logging.logSWUpdateInfoMessage("fetchReaderFilesFromNetwork starting to exchange encryption keys");
        // Time to call the delegate for getting EMV reader files from backend.
        final CardReaderService service = CardReaderServiceImpl.getInstance();

        // Now we will be notifying the UI about the Key exchange step.
        _p2peInstallStatus = P2PE_INSTALL_STATUS.DOWNLOADING_DUKPT_FILES;
        reportNextStepForUIUpdate();
        // The state is set before the request, so the callback's PROGRESS_TO_NEXT_STEP lands in
        // the eUpdateStateFetchingEncryptionKeys branch.
        setInstallState(MiuraReaderUpdaterStates.eUpdateStateFetchingEncryptionKeys);
        EMVEncryptionKeysTransport request = new EMVEncryptionKeysTransport(mInitialEncryptionKeys, true);
        service.exchangeEncryptionKeys(request, new ServiceCallback<EMVEncryptionKeysTransport>() {
            @Override
            public void invoke(EMVEncryptionKeysTransport response) {
                Logging.logSWUpdateInfoMessage("invoke of exchangeEncryptionKeys. response: " + response);
                if (response != null) {
                    mFinalEncryptionKeys = response.getFinalEncryptionKeys();
                    sendMessage(PROGRESS_TO_NEXT_STEP);
                }
                else {
                    Logging.logSWUpdateErrorMessage("invoke of exchangeEncryptionKeys failed. Calling resetUpdater and failing update process");
                    onUpdateFailed("RKI");
                }
            }
        });
    }

    /**
     * Stops the timer first so a tick cannot resume the install. The cancelled state then blocks
     * further transitions, and the empty reason reports the module at mCurrentDownloadIndex: index
     * 2 of 3 names the second module.
     */
    private void
    onUserCancellingUpdate()
    {
        Logging.logSWUpdateErrorMessage("onUserCancellingUpdate cancelling the update and failing the update process");
        shutdownWakeupTimer();
        setInstallState(MiuraReaderUpdaterStates.eUpdateStateUserCancelled);
        onUpdateFailed("");
    }

    /**
     * The failed index is one-based: mCurrentUpdateIndex + 1 while installing, otherwise the
     * download index. With an empty reason and that index in range, the module's name is sent; any
     * other case sends the reason, which may be empty.
     */
    private void
    onUpdateFailed(String reason)
    {
        Logging.logSWUpdateErrorMessage("onUpdate Failed. Notifying the listener that update has been failed due to '" + reason + "'");
        // Without a reason, the module being installed (or else downloaded) is reported as the failed one.
        int failedIndex = (mCurrentState == MiuraReaderUpdaterStates.eUpdateStateInstallingFiles) ? mCurrentUpdateIndex + 1 : mCurrentDownloadIndex;
        if (StringUtil.isEmpty(reason) &&
                mReaderUpdaterListener != null &&
                mModulesToUpdate != null &&
                mModulesToUpdate.size() > 0 &&
                failedIndex > 0 &&
                failedIndex <= mModulesToUpdate.size()) {
            MiuraSoftwareUpdateModule module = mModulesToUpdate.get(failedIndex-1);
            mReaderUpdaterListener.onInstallFailed(true, module.getName());
        }
        else {
            mReaderUpdaterListener.onInstallFailed(true, reason);
        }
        resetUpdater();
    }

    // All the instance variables of the update process are re-initialized here.
    private void
    resetUpdater()
    {
        Logging.logSWUpdateInfoMessage("resetUpdater resetting the update process");
        shutdownWakeupTimer(); // This call handles the cancellation of reconnect service.
        mCurrentUpdateIndex = 0;
        mCurrentStepForUIUpdate = 0;
        mTotalStepsToFinishUpdate = 0;
        // Downloads count from 1, so the next run reads list entry 0 first.
        mCurrentDownloadIndex = 1; // For download operation, this value has to start from 1 and goes to N
        mInstallInProgress = false;
        mIsBatteryLevelReceived = false;
        mRebootIssued = false;
        mSoftwareUpdateRetryCount = 0;
        mCurrentState = MiuraReaderUpdaterStates.eUpdateStateInitializing;
        // Any retry must download every file again, since they are deleted here.
        cleanupLocalStorageDir();
    }

    /**
     * resetUpdater zeroes the count, so it is saved and restored around the reset. The first call
     * raises it from 0 to 1 and queues a new run; the next call finds 1, not below the limit of 1,
     * and hands the pending modules to the listener.
     */
    private void
    retryUpdate()
    {
        Logging.logSWUpdateInfoMessage("retryUpdate retrying sw update one more time");
        int retryCount = mSoftwareUpdateRetryCount;
        resetUpdater();
        mSoftwareUpdateRetryCount = retryCount;

        if (MAXIMUM_SOFTWARE_UPDATE_RETRY_COUNT > mSoftwareUpdateRetryCount) {

            ++mSoftwareUpdateRetryCount;

            // Setup for the initialization of the updater.
            sendMessage(INIT_READER_UPDATER);

            // Start the updater.
            sendMessage(BEGIN_SOFTWARE_UPDATE);
        }
        else {
            mSoftwareUpdateRetryCount = 0;
            Logging.logSWUpdateErrorMessage("retryUpdate still there are some more modules from backend to update. Hence failing the update");
            mReaderUpdaterListener.onSuccessfulUpdateConfirmationCheckFailed(mModulesToUpdate);
        }
    }

    /**
     * On the first call after a P2PE mismatch it asks the backend for modules, and on success
     * replaces the list and re-posts BEGIN. Later calls request the battery level if unknown,
     * otherwise they step the state machine, which is in eUpdateStateInitializing at that point.
     */
    private void
    beginSoftwareUpdate()
    {
        if (fetchModules) {
            // Cleared before the request, so the re-posted BEGIN takes the battery path instead of
            // fetching again.
            fetchModules = false;
            Logging.d(LOG_TAG, "Fetching modules");
            CardReaderServiceImpl.getInstance().determineSoftwareStatus(mDeviceMetaData, new ServiceCallback<ArrayList<MiuraSoftwareUpdateModule>>() {
                @Override
                public void invoke(ArrayList<MiuraSoftwareUpdateModule> result) {
                    Logging.d(LOG_TAG, "Done Fetching modules");
                    if (hasErrors()) {
                        setInstallState(MiuraReaderUpdaterStates.eUpdateStateSoftwareStatusCheckFailed);
                        sendMessage(PROGRESS_TO_NEXT_STEP);
                    }
                    else {
                        setInstallState(MiuraReaderUpdaterStates.eUpdateStateInitializing);
                        mModulesToUpdate = result;
                        sendMessage(BEGIN_SOFTWARE_UPDATE);
                    }
                }
            });
        }
        else {
            Logging.d(LOG_TAG, "beginSoftwareUpdate");
            // Without a known battery level the update does not start; the response posts BEGIN
            // again with the flag set.
            if (!mIsBatteryLevelReceived) {
                Logging.d(LOG_TAG, "handleMessage: BEGIN_SOFTWARE_UPDATE: calling mBond.asyncGetTerminalBatteryLevel");
                mBond.asyncGetTerminalBatteryLevel();
            } else {
                Logging.d(LOG_TAG, "handleMessage: BEGIN_SOFTWARE_UPDATE: calling progressToNextStep");
                progressToNextStep();
            }
        }
    }
}
