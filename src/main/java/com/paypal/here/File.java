/*
 * Persists serializable objects as ".bin" files and PNG screenshots, with the in-memory Registry
 * in front of object reads. save, delete and load share one lock, so a delete-then-write or
 * read-then-cache sequence on a key cannot interleave with another thread's. The key "user" is
 * stored through the Context's private file API, while every other key goes to a subfolder of the
 * app's files directory. Keys starting with "img_" go to disk but are never put into the Registry
 * by this class. Screenshots go to a folder on external storage, and the remaining helpers read
 * raw resources and remove directory trees.
 */
package com.paypal.here;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.paypal.android.base.Logging;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class File {

    private static final String BIN = ".bin";
    /**
     * One monitor for save, delete, load and the screenshot methods. save and load call delete
     * while already holding it, which works because Java monitors are reentrant.
     */
    private static final Object sync = new Object();
    private static final String PNG = ".png";
    private static final String PPH_DIRECTORY = "/paypalHere/";
    private static final String PPH_DIRECTORY_SCREENSHOT = "/paypalHere/screenshots/";
    private static final String USER = "user";

    private File() {
    }

    /**
     * Serializes contents and returns true only if the write and close both succeed. Any
     * exception, including a non-Serializable contents, is logged and gives false. The earlier
     * value is removed before writing, so it is gone even when the new write fails.
     */
    public static boolean save(Object contents, String filePath, Context context) {
        boolean success = false;

        synchronized (sync) {
            ObjectOutputStream objectOutStream = null;
            try {
                // Drops the Registry entry and, for ordinary keys, the old file before the stream
                // reopens the path.
                delete(filePath, context);

                if (!filePath.equals(USER)) {
                    java.io.File f = internalFile(filePath, context);

                    objectOutStream = new ObjectOutputStream(new BufferedOutputStream(
                            new FileOutputStream(f)));
                } else {
                    // the user object is always kept in private internal storage
                    context.deleteFile(filePath + BIN);
                    objectOutStream = new ObjectOutputStream(new BufferedOutputStream(
                            context.openFileOutput(filePath + BIN, Context.MODE_PRIVATE)));
                }

                objectOutStream.writeObject(contents);
                objectOutStream.close();

                // The Registry is updated only after close succeeds, so it never holds a value
                // whose write threw. For example, "img_logo" is written, but every later load of
                // it reads from disk.
                if (!filePath.startsWith("img_"))
                    Registry.put(filePath, contents);
                success = true;
            } catch (Exception e) {
                Logging.e(Logging.LOG_PREFIX, "Exception occured in save() - " + e.getMessage());
                if (objectOutStream != null) {
                    try {
                        objectOutStream.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        }

        return success;
    }

    /**
     * Returns false only when removing the Registry entry or deleting a non-user file throws. A
     * missing file is not an error, because java.io.File.delete just returns false. For "user",
     * errors deleting the private file are swallowed and the result stays true.
     */
    public static boolean delete(String filePath, Context context) {
        synchronized (sync) {
            try {
                Registry.remove(filePath);
                if (!filePath.equals(USER)) {
                    internalFile(filePath, context).delete();
                }
            } catch (Exception e) {
                Logging.e(Logging.LOG_PREFIX, "Exception occured in delete() - " + e.getMessage());
                return false;
            }

            try {
                if (filePath.equals(USER)) {
                    context.deleteFile(filePath + BIN);
                }
            } catch (Exception e) {
            }
        }
        return true;
    }

    /**
     * Writes the bitmap as PNG (the quality argument is ignored for PNG) to the screenshot folder
     * as path + ".png", replacing any older file. Returns false on any exception, such as
     * unavailable external storage.
     */
    public static boolean saveScreenShot(Bitmap screen, String path, Context context) {
        synchronized (sync) {
            try {
                File.makeScreenShotFolder();
                String filePath = Environment.getExternalStorageDirectory().getPath()
                        + PPH_DIRECTORY_SCREENSHOT + path + PNG;

                java.io.File file = new java.io.File(filePath);
                // Removes the old file before the output stream recreates it.
                File.deleteScreenShot(path, context);

                FileOutputStream out = new FileOutputStream(file);
                // The finally block closes the stream even when compress throws. That exception
                // then reaches the outer catch and yields false.
                try {
                    screen.compress(Bitmap.CompressFormat.PNG, 100, out);
                } finally {
                    out.close();
                }

                Logging.i("Saved Screenshot", path + PNG);

                return true;
            } catch (Exception e) {
                Logging.e(Logging.LOG_PREFIX, e.getMessage());
                return false;
            }
        }
    }

    /**
     * Builds the same path as saveScreenShot, so callers pass the bare name without ".png".
     * Returns true even when no such file existed.
     */
    public static boolean deleteScreenShot(String filePath, Context context) {
        synchronized (sync) {
            try {

                filePath = Environment.getExternalStorageDirectory().getPath() + PPH_DIRECTORY_SCREENSHOT
                        + filePath
                        + PNG;
                new java.io.File(filePath).delete();
            } catch (Exception e) {
                Logging.e(Logging.LOG_PREFIX,
                        "Exception occured in deleteScreenShot() - " + e.getMessage());
                return false;
            }
        }
        return true;
    }

    public static Object load(String filePath, Context context) {
        return load(filePath, context, false);
    }

    /**
     * optional is returned both when nothing readable is stored and when the stored object is
     * itself null.
     */
    public static Object loadOptional(String filePath, Object optional, Context context) {
        Object res = load(filePath, context, false);
        return res != null ? res : optional;
    }

    /**
     * When deleteCache is false, a Registry hit is returned without touching disk. When it is
     * true, the file is always read and the fresh object replaces the cached one (except for
     * "img_" keys). On any failure (missing file, corrupt stream, unknown class), the stream is
     * closed, the key is deleted from disk and from the Registry, and null is returned. A bad file
     * therefore fails once and is then simply absent.
     */
    public static Object load(String filePath, Context context, boolean deleteCache) {
        synchronized (sync) {
            InputStream in = null;
            try {
                // unless told otherwise, serve from the in-memory registry first
                if (!deleteCache) {
                    Object obj = Registry.get(filePath);
                    if (obj != null)
                        return obj;
                }

                ObjectInputStream objectInStream;
                if (!filePath.equals(USER)) {
                    java.io.File f = internalFile(filePath, context);
                    in = new FileInputStream(f);
                    objectInStream = new ObjectInputStream(new BufferedInputStream(in));
                } else {
                    in = context.openFileInput(filePath + BIN);
                    objectInStream = new ObjectInputStream(new BufferedInputStream(in));
                }

                Object obj = objectInStream.readObject();
                objectInStream.close();

                if (!filePath.startsWith("img_"))
                    Registry.put(filePath, obj);
                return obj;
            } catch (Exception e) {
                Logging.e(Logging.LOG_PREFIX, "Exception occured in load() - " + e.getMessage());
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception ignored) {
                    }
                }
            }
            // Reached only after an exception, since every successful path has already returned.
            delete(filePath, context);
            return null;
        }
    }

    /**
     * Creates the PPH_DIRECTORY subfolder on demand. For example, key "cart" maps to cart.bin
     * inside that folder under getFilesDir().
     */
    private static java.io.File internalFile(String filePath, Context context) {
        java.io.File dir = new java.io.File(context.getFilesDir(), PPH_DIRECTORY);
        dir.mkdirs();
        return new java.io.File(dir, filePath + BIN);
    }

    private static void makeScreenShotFolder() {
        java.io.File f = new java.io.File(
                Environment.getExternalStorageDirectory().getPath() + PPH_DIRECTORY_SCREENSHOT);

        if (!f.exists()) {
            f.mkdirs();
        }
    }

    /**
     * Returns true when the external storage root exists, creating the PPH_DIRECTORY folder there
     * as a side effect, and false otherwise.
     */
    public static boolean hasSDCard() {
        boolean success = false;
        java.io.File f = new java.io.File(Environment.getExternalStorageDirectory().getPath());
        if (!f.exists()) {
            success = false;
        } else {
            String path = Environment.getExternalStorageDirectory().getPath() + PPH_DIRECTORY;
            new java.io.File(path).mkdirs();
            success = true;
        }

        return success;
    }

    /**
     * Copies the resource byte by byte and decodes it with the platform default charset through
     * ByteArrayOutputStream.toString. Returns "" if reading throws.
     */
    public static String readRawString(int id, Context context) {
        InputStream is = context.getResources().openRawResource(id);
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();

        String str = "";
        try {
            int b = is.read();
            while (b != -1) {
                buffer.write(b);
                b = is.read();
            }
            is.close();
            str = buffer.toString();
        } catch (Exception e) {
            Logging.e(Logging.LOG_PREFIX, e.getMessage());
        }
        return str;
    }

    /**
     * Deletes depth first and returns the result of deleting dir itself. The result is false if
     * dir did not exist or if a child could not be removed, since a non-empty directory cannot be
     * deleted. When listFiles returns null, it returns true without deleting anything.
     */
    public static boolean deleteDirectory(java.io.File dir) {
        if (dir.exists()) {
            java.io.File[] files = dir.listFiles();
            if (files == null) {
                return true;
            }
            for (java.io.File file : files) {
                if (file.isDirectory()) {
                    deleteDirectory(file);
                } else {
                    file.delete();
                }
            }
        }
        return dir.delete();
    }
}
