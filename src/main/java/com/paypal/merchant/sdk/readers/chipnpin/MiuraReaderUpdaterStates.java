/*
 * Names the states a Miura reader software update can report, covering file download and install,
 * terminal restart, encryption key setup, completion, and failure or cancellation outcomes.
 */
package com.paypal.merchant.sdk.readers.chipnpin;

/**
 * Enum to decide the current state of Miura software update progress
 */
public enum MiuraReaderUpdaterStates {

    /**
     * Declaration order sets each constant's ordinal, so inserting or reordering constants changes
     * ordinal() and compareTo results.
     */
    eUpdateStateInitializing,
    eUpdateStateCollectingFileSizes,
    eUpdateStateDownloadingFiles,
    eUpdateStateInstallingFiles,
    eUpdateStateRestartingTerminal,
    eUpdateStateInitializingEncryptionKeys,
    eUpdateStateFetchingEncryptionKeys,
    eUpdateStateInjectingEncryptionKeys,
    eUpdateStateFetchingUpdatedTerminalInfo,
    eUpdateStateDone,
    eUpdateStateRestartFailed,
    eUpdateStateUserCancelled,
    eUpdateStateConfiguringImages,
    eUpdateStateSoftwareStatusCheckFailed

}
