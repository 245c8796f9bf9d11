/*
 * Stores queues of CalMessages as JSON arrays in app-private files through the Android Context,
 * with a current queue and a history queue under two file names set separately. The save methods
 * turn each message's toJsonObject into one bracketed array and overwrite the file. The read
 * methods load the whole file and rebuild a CalMessage from each array element. setFileName and
 * setHistoryFileName must be called first: until then saves do nothing and reads return null. I/O
 * and JSON errors are logged rather than thrown, so callers see only a missing write or a null
 * result.
 */
package com.paypal.merchant.sdk.internal.service.cal;

import android.content.Context;

import com.paypal.merchant.sdk.internal.util.Logging;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Persists CalMessages to local storage.
 */
public class CalLocalStorageDao {

    private Context appContext;
    /**
     * Used by saveToLocalStorage, readFromLocalStorage and deleteLocalStorage; while it is null,
     * the save does nothing and the read returns null.
     */
    private String fileName;
    /**
     * Plays the same role for the history queue, used by the history save, read and delete
     * methods.
     */
    private String historyFileName;

    /**
     * Constructor.
     *
     * @param context Context of calling activity
     */
    public CalLocalStorageDao(Context context) {
        this.appContext = context;
    }

    /**
     * Save a collection of CalMessages to local storage.
     *
     * @param messages {@link Collection} CalMessages to persist
     */
    public void saveToLocalStorage(Collection<CalMessage> messages) {

        // With no file name set, the messages are dropped without notice, so setFileName must run
        // before any save.
        if (fileName != null) {
            flushQueueToBufferStream(messages, fileName);
        }
    }

    /**
     * Save a collection of historical CalMessages to local storage.
     *
     * @param messages {@link Collection} historical CalMessages to persist
     */
    public void saveHistoryToLocalStorage(Collection<CalMessage> messages) {

        if (historyFileName != null) {
            flushQueueToBufferStream(messages, historyFileName);
        }
    }

    /**
     * Read from local storage.
     *
     * @return a collection of CalMessage objects.
     */
    public Collection<CalMessage> readFromLocalStorage() {

        // Null here means no file name is set, the same result as a missing or unreadable file, so
        // callers cannot tell these cases apart.
        if (fileName != null) {
            return readQueueFromStream(fileName);
        }

        return null;
    }

    /**
     * Read historical CalMessage objects from local storage.
     *
     * @return a collection of CalMessage objects
     */
    public Collection<CalMessage> readHistoryFromLocalStorage() {

        if (historyFileName != null) {
            return readQueueFromStream(historyFileName);
        }

        return null;
    }

    /**
     * Delete the local storage file.
     */
    public void deleteLocalStorage() {
        delete(fileName);
    }

    /**
     * Delete the history local storage file.
     */
    public void deleteHistoryLocalStorage() {
        delete(historyFileName);
    }

    private void flushQueueToBufferStream(Collection<CalMessage> messages, String location) {

        FileOutputStream fos = null;
        try {
            // MODE_PRIVATE replaces any existing contents, so each save rewrites the whole queue
            // instead of appending to it.
            fos = appContext.openFileOutput(location, Context.MODE_PRIVATE);
            final BufferedOutputStream bufferOutputStream = new BufferedOutputStream(fos);

            // Builds the array text by hand: two messages give "[{...},{...}]", with a comma only
            // between elements, and an empty collection gives "[]", which reads back as an empty
            // list.
            StringBuilder builder = new StringBuilder();
            builder.append("[");
            Iterator<CalMessage> iterator = messages.iterator();

            while (iterator.hasNext()) {

                builder.append(iterator.next().toJsonObject().toString());

                if (iterator.hasNext()) {
                    builder.append(",");
                }
            }

            builder.append("]");

            bufferOutputStream.write(builder.toString().getBytes());
            bufferOutputStream.flush();
            // Closing the buffered stream also closes fos; the finally block closes fos again so
            // the file is released even when the write throws before this line.
            bufferOutputStream.close();
        }
        catch (Exception e) {
            // Any failure, including a message that fails to serialize, is only logged at debug
            // level and the method returns normally, so the caller never learns of it.
            Logging.d("CalLoggingService", "Exception catched in flushQueueToBufferStream: " + e.toString());
        }
        finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            }
            catch (IOException e) {
                Logging.d("CalLoggingService", "IOException catched in closing FileOutputStream: " + e.toString());
            }
        }
    }

    private List<CalMessage> readQueueFromStream(String location) {
        FileInputStream fis = null;
        String formattedStream;

        try {
            fis = appContext.openFileInput(location);
            final BufferedInputStream bufferInputStream = new BufferedInputStream(fis);
            // Reads the file in 1024-byte chunks, decodes each chunk with the default charset and
            // joins them into the full JSON text.
            final byte[] readBuffer = new byte[1024];
            StringBuilder builder = new StringBuilder();

            int bytesRead;
            while ((bytesRead = bufferInputStream.read(readBuffer)) != -1) {
                builder.append(new String(readBuffer, 0, bytesRead));
            }

            formattedStream = builder.toString();
            // The whole text must be one JSON array; anything else throws JSONException and the
            // method returns null.
            JSONArray array = new JSONArray(formattedStream);

            List<CalMessage> queue = new ArrayList<CalMessage>();

            if (array != null) {
                for (int i = 0; i <= array.length()-1; i++) {

                    // Each element must be a JSON object, which the CalMessage constructor turns
                    // back into a message; file order is kept.
                    CalMessage message = new CalMessage(array.getJSONObject(i));
                    queue.add(message);
                }
            }

            return queue;
        }
        catch (final FileNotFoundException e) {
            // A missing file, as before the first save or after a delete, gives null rather than
            // an empty list.
            Logging.e("CalLoggingService", "FileNotFound exception catched in readQueueFromStream: " + e.toString());
            return null;
        }
        catch (final JSONException e) {
            Logging.e("CalLoggingService", "Json Exception catched in readQueueFromStream: " + e.toString());
            return null;
        }
        catch (final IOException e) {
            Logging.e("CalLoggingService", "IOException Exception catched in readQueueFromStream: " + e.toString());
            return null;
        }
        finally {

            try {
                if (fis != null) {
                    fis.close();
                }
            }
            catch (IOException e) {
                Logging.e("CalLoggingService", "IOException catched in closing FileInputStream: " + e.toString());
            }
        }
    }

    private void delete(String location) {
        appContext.deleteFile(location);
    }

    /**
     * @return the fileName
     */
    public String getFileName() {
        return fileName;
    }

    /**
     * @param fileName the fileName to set
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * @return the historyFileName
     */
    public String getHistoryFileName() {
        return historyFileName;
    }

    /**
     * @param historyFileName the historyFileName to set
     */
    public void setHistoryFileName(String historyFileName) {
        this.historyFileName = historyFileName;
    }
}
