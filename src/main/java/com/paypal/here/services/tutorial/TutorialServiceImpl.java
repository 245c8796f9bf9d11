/*
 * Loads tutorial video lists from a raw JSON resource chosen by country. The constructor works out
 * the resource ID once, from the last good login country or else the device locale. It then calls
 * the three setters, and each one parses the whole file with Gson and custom deserializers and
 * keeps one list. The getters return the stored arrays, so they reflect the country as it was at
 * construction, and the file is parsed three times at startup.
 */
package com.paypal.here.services.tutorial;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.paypal.android.base.util.PlatformUtil;
import com.paypal.here.MyApp;
import com.paypal.here.domain.tutorial.TutorialData;
import com.paypal.here.domain.tutorial.TutorialDeserializer;
import com.paypal.here.domain.tutorial.TutorialVideo;
import com.paypal.here.domain.tutorial.TutorialVideoDeserializer;
import com.paypal.here.util.TutorialVideoCountry;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public class TutorialServiceImpl implements ITutorialService {
    private final Context _context;
    /**
     * The resource ID is fixed at construction, so a later change of login country does not change
     * which file the setters read.
     */
    private int _localFileID;
    private TutorialVideo[] _v1ChipTutorialList;
    private TutorialVideo[] _v2ChipTutorialList;
    private TutorialVideo[] _mobileTutorialList;

    public TutorialServiceImpl(Context context) {
        _context = context;
        // This must run before the setters, because parseJsonToJava opens the resource through
        // _localFileID.
        _localFileID = getLocalFileID();
        setV1ChipTutorialVideoList();
        setV2ChipTutorialVideoList();
        setMobileTutorialVideoList();
    }

    public void setV1ChipTutorialVideoList() {
        // Each setter reparses the full file and keeps only its own list, so calling one again
        // reloads just that list.
        _v1ChipTutorialList = parseJsonToJava().getV1ChipEMVList();
    }

    public TutorialVideo[] getV1ChipTutorialVideoList() {
        return _v1ChipTutorialList;
    }

    public void setV2ChipTutorialVideoList() {
        _v2ChipTutorialList = parseJsonToJava().getV2ChipEMVList();
    }

    public TutorialVideo[] getV2ChipTutorialVideoList() {
        return _v2ChipTutorialList;
    }

    public void setMobileTutorialVideoList() {
        _mobileTutorialList = parseJsonToJava().getMobileEMVList();
    }

    public TutorialVideo[] getMobileTutorialVideoList() {
        return _mobileTutorialList;
    }

    private TutorialData parseJsonToJava() {
        GsonBuilder builder = new GsonBuilder();
        // Registering deserializers for both the top-level TutorialData and each TutorialVideo
        // makes Gson use the custom parsing at both levels.
        builder.registerTypeAdapter(TutorialData.class, new TutorialDeserializer());
        builder.registerTypeAdapter(TutorialVideo.class, new TutorialVideoDeserializer());
        Gson myGson = builder.create();
        InputStream inputStream = _context.getResources().openRawResource(_localFileID);
        // InputStreamReader without a charset decodes the resource with the platform default
        // charset.
        Reader reader = new BufferedReader(new InputStreamReader(inputStream));

        try {
            return myGson.fromJson(reader, TutorialData.class);
        } finally {
            try {
                reader.close();
            } catch (IOException ignored) {
            }
        }
    }

    private int getLocalFileID() {
        return getFeatureMapLanguage().getId();
    }

    // Picks the tutorial set from the last logged in country, or the device locale country
    private TutorialVideoCountry getFeatureMapLanguage() {
        // The last good login country is preferred, and the device locale country is used only
        // when there is none.
        final String country = (MyApp.getLastGoodLoginCountry() != null ? MyApp.getLastGoodLoginCountry() :
                    PlatformUtil.getDeviceLocaleCountry()).getLocale().getCountry();
        // The match ignores case, so "gb" maps to UK, and any country not listed, such as "CA",
        // falls back to US.
        return country.equalsIgnoreCase("US") ? TutorialVideoCountry.US :
                country.equalsIgnoreCase("AU") ? TutorialVideoCountry.AU :
                        country.equalsIgnoreCase("GB") ? TutorialVideoCountry.UK :
                                country.equalsIgnoreCase("HK") ? TutorialVideoCountry.HK :
                                        country.equalsIgnoreCase("JP") ? TutorialVideoCountry.JP :
                                                TutorialVideoCountry.US;  // default case
    }
}
