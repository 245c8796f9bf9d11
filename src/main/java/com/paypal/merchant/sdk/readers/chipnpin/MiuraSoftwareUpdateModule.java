package com.paypal.merchant.sdk.readers.chipnpin;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Representation of what is returned by the Network to help communicate what Software updates are required.
 * Provides information about the Module to be updated to show on the screen, and keeps track of the download status of all
 * urls provided.
 */
public class MiuraSoftwareUpdateModule {

    // JSON tags
    private final String mNameTag = "name";
    private final String mVersionTag = "version";
    private final String mUrlsTag = "urls";
    private final String mSubComponentsTag = "subcomponents";
    private final String mTimeEstimateToInstallTag = "estimatedDuration";

    private String mModuleName;
    private String mVersion;
    private int mTimeEstimateToInstall;

    /**
     * List of the subcomponents of this module.
     */
    private ArrayList<SubComponent> mComponents;

    /**
     * List of the URLs to be downloaded when the module is given as plain urls.
     */
    private ArrayList<String> mFileUrls;

    /**
     * This is the map of urls that have been downloaded as well as their location on the device.
     * Only the downloaded files are included in this map.
     */
    private HashMap<String, File> mFileUrlMap;
    private int mTotalSizeInBytes;

    /**
     * Unlike the JSON constructor, this creates no SubComponent, so mComponents stays null for
     * such a module.
     */
    public MiuraSoftwareUpdateModule(String name, String version, ArrayList<String> fileUrls) {
        mModuleName = name;
        mVersion = version;
        mFileUrls = fileUrls;
    }

    public MiuraSoftwareUpdateModule(JSONObject object) {
        mComponents = new ArrayList<>();
        try {
            // optString and optInt give "" and 0 for missing keys. A JSONException is swallowed,
            // leaving fields set before it in place.
            mModuleName = object.optString(mNameTag);
            mVersion = object.optString(mVersionTag);
            mTimeEstimateToInstall = object.optInt(mTimeEstimateToInstallTag);
            JSONArray manifestUrlArray = object.optJSONArray(mUrlsTag);
            JSONArray subcomponentArray = null;


            // A "urls" array takes precedence; "subcomponents" is only read when "urls" is absent.
            if (manifestUrlArray == null) {
                subcomponentArray = object.optJSONArray(mSubComponentsTag);
            }

            // check for manifest urls, if present no need to check for subcomponents
            if (manifestUrlArray != null || subcomponentArray == null) {
                mFileUrls = new ArrayList<>();
                int length = manifestUrlArray == null ? 0 : manifestUrlArray.length();
                for (int i = 0; i < length; i++) {
                    mFileUrls.add(manifestUrlArray.get(i).toString());
                }

                // Plain urls are wrapped in one unnamed SubComponent, so callers can treat both
                // JSON shapes alike and tell them apart with isNamed.
                mComponents.add(new SubComponent(null, null, mFileUrls));
            } else {
                int length = subcomponentArray.length();
                for (int i = 0; i < length; i++) {
                    mComponents.add(new SubComponent(subcomponentArray.getJSONObject(i)));
                }
            }

        } catch (JSONException ex) {
        }
    }


    /**
     * Provides access to the name of the software update module.
     */
    public String getName() {
        return mModuleName;
    }

    /**
     * Provides access to the version information of the software update module.
     */
    public String getVersion() {
        return mVersion;
    }

    /**
     * Provides access to the time duration the module takes to get installed.
     */
    public int getTimeEstimateToInstall() {
        return mTimeEstimateToInstall;
    }

    /**
     * Provides access to all the url strings associated with this software update module.
     */
    public ArrayList<String> getModuleUpdateUrls() {
        // Builds a new list on every call, flattening the URLs of all subcomponents in order.
        ArrayList<String> moduleUpdateUrls = new ArrayList<>();
        if (mComponents == null) {
            moduleUpdateUrls.addAll(mFileUrls);
            return moduleUpdateUrls;
        }
        for ( int i = 0; i < mComponents.size(); i ++) {
            ArrayList<String> fileUrls = mComponents.get(i).mFileUrls;
            for (int j = 0; j < fileUrls.size(); j++) {
                moduleUpdateUrls.add(fileUrls.get(j));
            }
        }
        return moduleUpdateUrls;
    }

    /**
     * Provides access to the number of total files that need to be downloaded for this module.
     */
    public int getUpdateFilesCount() {
        return getModuleUpdateUrls().size();
    }

    /**
     * Provides access to the number of files that have already been downloaded for this module.
     */
    public int getDownloadedFilesCount() {
        // Counts distinct recorded URLs. Re-adding a URL replaces its location without raising the
        // count.
        if (null != mFileUrlMap) {
            return mFileUrlMap.size();
        }
        return 0;
    }

    /**
     * Splits the url string and returns only the name of the file.
     */
    public String getFileName(String filePath) {
        // "a/b/c.bin" gives "c.bin", a string without "/" is returned whole, and "a/b/" gives "b"
        // because split drops trailing empty strings.
        String[] split = filePath.split("/");
        int length = split.length;
        return split[length-1];
    }

    /**
     * Provides access to the rough estimate of how many bytes are requiring to be downloaded when updating this module.
     */
    public int getTotalSize() {
        return mTotalSizeInBytes;
    }

    /**
     * Adds to the total associated download size (will increment as files are download so full size isn't known until after completion).
     *
     * @param sizeInBytesOfFile
     */
    public void addToTotalSize(int sizeInBytesOfFile) {
        // An int sum, so totals beyond Integer.MAX_VALUE bytes wrap negative.
        mTotalSizeInBytes += sizeInBytesOfFile;
    }

    /**
     * Records a downloaded file together with its local location.
     *
     * @param url
     * @param location
     */
    public void addToFileUrlMap(String url, File location) {
        // Created on first use, so getFileUrlMap returns null until a download is recorded.
        if (null == mFileUrlMap) {
            mFileUrlMap = new HashMap<>();
        }
        mFileUrlMap.put(url, location);
    }

    /**
     * This is how you access the mapping of urls to locations for use in sending the actual bytes down to the
     * hardware device.
     */
    public HashMap<String, File> getFileUrlMap() {
        // Returns the internal map itself; changes made through it affect getDownloadedFilesCount.
        return mFileUrlMap;
    }

    /**
     * Provides access to the ArrayList of subcomponents And their relevant URLs to download files from.
     */
    public ArrayList<SubComponent> getSubComponents() {
        return mComponents;
    }

    /**
     * Inner class that reads the outer class's JSON tag fields.
     */
    public class SubComponent {

        private String mName;
        private String mVersion;

        /**
         * List of urls of manifest/files associated with this particular subcomponent.
         */
        private ArrayList<String> mFileUrls;

        public SubComponent(String name, String version, ArrayList<String> fileUrls) {
            mFileUrls = fileUrls;
            mName = name;
            mVersion = version;
        }

        public SubComponent(JSONObject object) {
            mFileUrls = extractUrlsFromSubcomponents(object);
            mName = object.optString(mNameTag);
            mVersion = object.optString(mVersionTag);
        }

        /**
         * Provides access to the name of this subcomponent.
         */
        public String getName() { return mName; }

        /**
         * Provides access to the version of this subcomponent.
         */
        public String getVersion() { return mVersion; }

        /**
         * Checks if this subcomponent is named/versioned or not.
         */
        public boolean isNamed() {
            // Only the wrapper built from plain urls has a null name. JSON-built subcomponents get
            // at least "" from optString.
            return mName != null;
        }

        private ArrayList<String> extractUrlsFromSubcomponents(JSONObject object) {
            JSONArray fileUrlArray;
            ArrayList<String> fileUrls = new ArrayList<>();

            try {
                fileUrlArray = object.optJSONArray(mUrlsTag);
                int length = fileUrlArray == null ? 0 : fileUrlArray.length();
                for (int i = 0; i < length; i++) {
                    // Each entry is converted with toString, so non-string entries are stored in
                    // their JSON text form.
                    fileUrls.add(fileUrlArray.get(i).toString());
                }
            } catch (JSONException e) {
            }
            return fileUrls;
        }
    }
}
