/*
 * Builds the web onboarding, fulfillment, card-reader-replacement and handoff URLs for the app,
 * and offers helpers for the onboarding screens. The helpers read a picked contact or image,
 * inject a JavaScript bridge into a page, create tracking pages and links, and bind annotated
 * methods to onboarding commands. Each URL builder fills a MessageFormat template with values
 * drawn from the app default locale, Core, TokenManager and the SDK's device-compatibility model.
 * All members are static and keep no state between calls, so they can be called in any order.
 */
package com.paypal.here.domain.onboarding;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;

import com.paypal.android.base.Core;
import com.paypal.android.base.Logging;
import com.paypal.android.base.TokenManager;
import com.paypal.android.base.commons.lang.Optional;
import com.paypal.android.base.util.PlatformUtil;
import com.paypal.android.base.util.StringUtils;
import com.paypal.android.lib.riskcomponent.RiskComponent;
import com.paypal.here.domain.merchant.IMerchant;
import com.paypal.here.services.reporting.AdditionalReportingInfo;
import com.paypal.merchant.sdk.internal.compatibility.DeviceCompatibilityPrivate;
import com.paypal.merchant.sdk.internal.service.AllServers;
import com.paypal.merchant.sdkprivate.PayPalHereSDKPrivate;
import com.paypal.merchantcore.reporting.Link;
import com.paypal.merchantcore.reporting.LinkBuilder;
import com.paypal.merchantcore.reporting.Page;
import com.paypal.merchantcore.reporting.PageBuilder;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class OnboardingUtils {
    /**
     * MessageFormat template filled by getFulfillmentUrl in argument order: base URL, vid, device,
     * appVersion, locale, region value, locale country code, native version, session token. That
     * method passes the region value into {5} and the locale country into {6}.
     */
    public static final String FULFILLMENT_URL =
            "{0}mobilemerchant/activation/setup" + // base url
                    "?vid={1}" + // installation GUID
                    "&device={2}" +
                    "&appVersion={3}" +
                    "&locale.x={4}" + // locale
                    "&country.x={5}" +
                    "&region={6}" +
                    "&isNative=true" +
                    "&actLive=true" +
                    "&onbver={7}" +
                    "&session_token={8}" + // session token
                    "&force_web=true" +
                    "&tasks=cart";

    /**
     * Query-only template whose placeholders start at {1}. When it is passed to getFulfillmentUrl,
     * the base URL argument at index 0 is simply unused, because MessageFormat ignores arguments
     * that no placeholder references.
     */
    public static final String ORDER_CARD_READERS_PARAM =
            "vid={1}" + // installation GUID
                    "&device={2}" +
                    "&appVersion={3}" +
                    "&locale.x={4}" + // locale
                    "&country.x={5}" +
                    "&region={6}" +
                    "&isNative=true" +
                    "&actLive=true" +
                    "&onbver={7}" +
                    "&session_token={8}" + // session token
                    "&force_web=true" +
                    "&tasks=cart";

    /**
     * Holds the same placeholders as ORDER_CARD_READERS_PARAM but without tasks=cart. The
     * StringBuffer chain runs once, at class initialisation, and yields a constant string.
     */
    public static final String MANAGE_MULTI_USERS_PARAM =
            new StringBuffer("vid={1}")  // installation GUID
                    .append("&device={2}")
                    .append("&appVersion={3}")
                    .append("&locale.x={4}")  // locale
                    .append("&country.x={5}")
                    .append("&region={6}")
                    .append("&isNative=true")
                    .append("&actLive=true")
                    .append("&onbver={7}")
                    .append("&session_token={8}")  // session token
                    .append("&force_web=true")
                    .toString();

    /**
     * Has its own placeholder order, matching getReplacementReaderUrl's arguments: {1} locale, {2}
     * appVersion, {3} device, {4} locale country code, {5} region value, {6} session token. There
     * is no {0}, so the base URL argument is not used.
     */
    public static final String ORDER_REPLACEMENT_READER_PARAM =
            "locale.x={1}" + // locale
                    "&appVersion={2}" +
                    "&device={3}" +
                    "&isNative=true" +
                    "&region={4}" +
                    "&country.x={5}" +
                    "&session_token={6}" + // session token
                    "&tasks=cardreader" +
                    "&allow_additional=true";

    /**
     * getOnboardingUrl recognises this template by a case-insensitive string comparison and fills
     * all ten placeholders, {0} to {9}. It has no session token slot; only the pairing id is
     * appended after it.
     */
    public static final String NU_ONBOARDING_URL =
            "{0}mobilemerchant/page/mpa/ob/geturl" + // base url
                    "?vid={1}"    + // installation GUID
                    "&device={2}"  +
                    "&appVersion={3}" +
                    "&locale.x={4}"   + // locale
                    "&country.x={5}"   +
                    "&region={6}" +
                    "&isNative=true" +
                    "&actLive=true" +
                    "&onbver={7}" +
                    "&isModelInList={8}" + //true if device is in list
                    "&cardReaderType={9}" + // Syvivia, G3X, G4X
                    "&force_web=true";

    /**
     *  Replaces the server placeholders in the given URL with their index values and appends force_web=true.
     *
     * @param url
     * @return string - Complete URL
     *
     */
    public static String formatActionUrl(String url){
        // Each known marker is swapped for its argument index as plain text, for every occurrence.
        // For example, "t={SLIMTOKEN}&v={APPGUID}" becomes "t={0}&v={1}". Indices 0 to 3 line up
        // with the session token, vid, device and appVersion that getOnboardingUrl passes to
        // templates other than NU_ONBOARDING_URL.
        if(url.contains("SLIMTOKEN")){
            url = url.replace("SLIMTOKEN",String.valueOf(0));
        }
        if(url.contains("APPGUID")){
            url = url.replace("APPGUID",String.valueOf(1));
        }
        if(url.contains("ios|android")){
            url = url.replace("ios|android",String.valueOf(2));
        }
        if(url.contains("nativeAppVersion")){
            url = url.replace("nativeAppVersion",String.valueOf(3));
        }
        // Appended with a leading '&' unconditionally, whether or not the URL already has a query
        // string or already carries force_web.
        url += "&force_web=true";
        return url;
    }

    /**
     * Returns URL for Onboarding based on the env
     *
     * @return string - Onboarding URL
     *
     */
    public static String getOnboardingUrl(final String urlTemplate, final IMerchant merchant,
                                          final String userName){
        final String baseUrl = AllServers.getUrlForApi("BaseOnboardingUrl");
        final Locale applicatonDefaultLocale = PlatformUtil.getApplicatonDefaultLocale();
        // The locale attribute is language, underscore, country, e.g. "en_US". A locale without a
        // country gives "en_".
        final StringBuilder payPalAttributeLocale = new StringBuilder();
        final String countryCode = applicatonDefaultLocale.getCountry();
        payPalAttributeLocale
                .append(applicatonDefaultLocale.getLanguage())
                .append("_")
                .append(countryCode);
        final String nativeVersion = "2.1";
        final String appVersion = Core.getVersion();
        final String vid = Core.getInstallationGUID();
        final String device = "android";
        final String region = countryCode;
        final String country;
        // Without a merchant or merchant user details, the locale country stands in for the
        // country. Otherwise merchant.getCountry() must be non-null.
        if (merchant == null || merchant.getUserDetails() == null) {
            country = countryCode;
        } else {
            country = merchant.getCountry().getCode();
        }
        DeviceCompatibilityPrivate deviceCompatibilityModelPrivate = PayPalHereSDKPrivate.getDeviceCompatibilityModelPrivate();
        // Device compatibility is sent as the literal strings "true" or "false", together with a
        // comma-separated list of supported readers.
        String isModelInList = deviceCompatibilityModelPrivate.isDeviceFoundInList() ? "true" : "false";
        String cardReaderType = concatinateCompatibilityString(deviceCompatibilityModelPrivate.isSyviviaSupported(),deviceCompatibilityModelPrivate.isRoamG3XSupported(),deviceCompatibilityModelPrivate.isRoamG4XSupported());
        String onboardingUrl;

        // The NU template is detected by comparing the whole template text. Any other template
        // takes the hand-built path below.
        if(urlTemplate.equalsIgnoreCase(OnboardingUtils.NU_ONBOARDING_URL)) {
            // The ten values map positionally onto {0} to {9} of NU_ONBOARDING_URL, and a fresh
            // pairing id is appended after formatting.
            onboardingUrl = MessageFormat.format(urlTemplate,
                baseUrl, vid, device, appVersion, payPalAttributeLocale.toString(), country, region, nativeVersion, isModelInList, cardReaderType) + OnboardingUtils.getPairingId();
            Logging.d("APPH", onboardingUrl);

        } else {
        final String urlWithStatus;

            // Only {0} to {3} are filled here: session token, vid, device and appVersion. Every
            // remaining parameter is appended by hand, and a null userName becomes an empty email
            // value.
            urlWithStatus = MessageFormat.format(urlTemplate,
                    TokenManager.getSessionToken(),
                    vid,
                    device,
                    appVersion);

            final StringBuilder urlWithToken = new StringBuilder(urlWithStatus);
            urlWithToken
                    .append("&locale.x=").append(payPalAttributeLocale.toString())
                    .append("&country.x=").append(country)
                    .append("&region=").append(region)
                    .append("&onbver=").append(nativeVersion)
                    .append("&isModelInList=").append(isModelInList)
                    .append( "&cardReaderType=").append(cardReaderType)
                    .append("&email=").append(userName != null ? userName : "");

            // the URL carries the session token and e-mail, so it is not logged
            onboardingUrl = urlWithToken.toString() + OnboardingUtils.getPairingId();

        }
        return onboardingUrl;

    }

    public static String getPairingId() {
        // Each call asks the risk component to generate a pairing id, so two URLs built in a row
        // each carry their own call's id.
        return "&pairing_id=" + RiskComponent.getInstance().generatePairingId();
    }

    /**
     * Returns URL for Onboarding Fulfilment Page
     *
     * @return string - Onboarding URL
     *
     */
    public static String getFulfillmentUrl(String baseUrl, final String urlTemplate,
                                           final String regionCode){
        // A null or empty base URL falls back to the configured BaseOnboardingUrl.
        if(StringUtils.isEmpty(baseUrl)){
            baseUrl = AllServers.getUrlForApi("BaseOnboardingUrl");
        }
        final Locale applicatonDefaultLocale = PlatformUtil.getApplicatonDefaultLocale();
        final StringBuilder payPalAttributeLocale = new StringBuilder();
        final String countryCode = applicatonDefaultLocale.getCountry();
        payPalAttributeLocale
                .append(applicatonDefaultLocale.getLanguage())
                .append("_")
                .append(countryCode);
        final String nativeVersion = "2.1";
        final String appVersion = Core.getVersion();
        final String vid = Core.getInstallationGUID();
        final String device = "android";
        // An explicit non-empty regionCode wins; otherwise the app locale's country is used.
        final String region = StringUtils.isNotEmpty(regionCode) ? regionCode : countryCode;

        DeviceCompatibilityPrivate deviceCompatibilityModelPrivate = PayPalHereSDKPrivate.getDeviceCompatibilityModelPrivate();
        String isModelInList = deviceCompatibilityModelPrivate.isDeviceFoundInList() ? "true" : "false";
        String cardReaderType = concatinateCompatibilityString(deviceCompatibilityModelPrivate.isSyviviaSupported(),deviceCompatibilityModelPrivate.isRoamG3XSupported(),deviceCompatibilityModelPrivate.isRoamG4XSupported());

        // Arguments are passed by index, so a template decides which of these values appear simply
        // by which placeholders it contains.
        String fulfillmentUrl =
                MessageFormat.format(urlTemplate,
                        baseUrl,
                        vid,
                        device,
                        appVersion, payPalAttributeLocale.toString(), region, countryCode, nativeVersion, TokenManager.getSessionToken());

        // The reader compatibility parameters are added only when the chosen region is exactly
        // "US". This holds both for an explicit regionCode of "US" and for a US locale with no
        // regionCode.
        if ("US".equals(region)) {
            fulfillmentUrl += "&isModelInList=" + isModelInList + "&cardReaderType=" + cardReaderType;
        }
        return fulfillmentUrl;
    }

    public static String getReplacementReaderUrl(String baseUrl, final String urlTemplate,
                                           final String regionCode) {
        // An empty base URL falls back to the configured BaseOnboardingUrl, as in
        // getFulfillmentUrl.
        if (StringUtils.isEmpty(baseUrl)) {
            baseUrl = AllServers.getUrlForApi("BaseOnboardingUrl");
        }
        final Locale applicatonDefaultLocale = PlatformUtil.getApplicatonDefaultLocale();
        final StringBuilder payPalAttributeLocale = new StringBuilder();
        final String countryCode = applicatonDefaultLocale.getCountry();
        payPalAttributeLocale
                .append(applicatonDefaultLocale.getLanguage())
                .append("_")
                .append(countryCode);
        final String appVersion = Core.getVersion();
        final String device = "android";
        final String region = StringUtils.isNotEmpty(regionCode) ? regionCode : countryCode;

        // The argument order differs from getFulfillmentUrl: locale sits at index 1 and the
        // session token at index 6. A template used here must follow
        // ORDER_REPLACEMENT_READER_PARAM's numbering.
        String fulfillmentUrl =
                MessageFormat.format(urlTemplate,
                        baseUrl,
                        payPalAttributeLocale.toString(),
                        appVersion,
                        device,
                        countryCode,
                        region,
                        TokenManager.getSessionToken());
        return fulfillmentUrl;
    }

    public static String getOnboardingSetupUrl(final String urlTemplate, final String regionCode) {
        // Always supplies the configured base URL, so the empty-base fallback inside
        // getFulfillmentUrl is never needed on this path.
        return getFulfillmentUrl(AllServers.getUrlForApi("BaseOnboardingUrl"), urlTemplate, regionCode);
    }

    private static String concatinateCompatibilityString(boolean syviviaSupport,boolean g3xSupport,boolean g4xSupport) {
        // Readers are listed in a fixed order, Syvivia, then G3X, then G4X, each followed by a
        // comma until the final trim.
        final StringBuilder readerType = new StringBuilder();
        if(syviviaSupport) {
            readerType.append("Syvivia,");
        }

        if(g3xSupport) {
            readerType.append("G3X,");
        }

        if(g4xSupport) {
            readerType.append("G4X,");
        }

        // This drops the trailing comma, e.g. Syvivia and G4X give "Syvivia,G4X", and no supported
        // reader gives "".
        return readerType.length()>0 ? readerType.substring(0, readerType.length() - 1) : "";
    }

    /**
     * Formats and returns the Onboarding Return URL
     * with Parameters :
     * authToken
     * onboardingId
     *
     * @return String Complete Formatted URL
     *
     */
    public static String formatHandoffUrl(HandoffInfo handoffInfo){
        // Adding the Base URL
        String url = AllServers.getUrlForApi("BaseOnboardingUrl");
        // The result is the base URL, then the return URL, then "?authToken=...&onboardingId=...".
        // A null field is appended by StringBuilder as the text "null".
        StringBuilder formatedUrl = new StringBuilder(url);
        // Adding the return URL
        formatedUrl.append(handoffInfo.returnUrl);
        formatedUrl.append("?");
        // Adding Auth token param
        formatedUrl.append("authToken=");
        formatedUrl.append(handoffInfo.authToken);
        formatedUrl.append("&");
        // Adding Onboaring Id
        formatedUrl.append("onboardingId=");
        formatedUrl.append(handoffInfo.onboardingId);
        return formatedUrl.toString();
    }

    // Builds a javascript: URL that injects the bridge script into the page head
    public static String getNativeBridgeJS(Context context){
        StringBuilder stringBuilder = new StringBuilder();
        BufferedReader br = null;
        try {
            // The asset is opened relative to the app's assets folder. If it is missing, the
            // IOException is logged and the method returns an empty string, because nothing has
            // been appended yet.
            InputStream inputStream = context.getAssets().open("mweb/ppnative.js");
            br = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder strLine = new StringBuilder();
            String newLine;
            // readLine drops line terminators, and the lines are joined with nothing between them,
            // so the script arrives as a single line.
            while ((newLine = br.readLine()) != null) {
                strLine.append(newLine);
            }
            stringBuilder.append("javascript: (function() { ");
            stringBuilder.append("var script=document.createElement('script');");
            stringBuilder.append("script.type='text/javascript';");
            stringBuilder.append("var newContent = document.createTextNode(");
            // The script text is placed inside double quotes without escaping. Any double quote or
            // backslash in the asset therefore ends up raw inside the JavaScript string literal.
            stringBuilder.append("\"");
            stringBuilder.append(strLine);
            stringBuilder.append("\"");
            stringBuilder.append(");");
            stringBuilder.append("script.appendChild(newContent);");
            stringBuilder.append("document.getElementsByTagName('head').item(0).appendChild(script);");
            stringBuilder.append("})()");
        } catch (IOException ioException) {
            Logging.e(Logging.LOG_PREFIX, ioException.getMessage());
        } finally {
            // Closing the reader also closes the asset stream it wraps. A failure while closing is
            // only logged, and the already-built string is still returned.
            if (br != null) {
                try {
                    br.close();
                } catch (IOException ioException) {
                    Logging.e(Logging.LOG_PREFIX, ioException.getMessage());
                }
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Reads data from Contact URI and populates the ContactForm
     *
     * @param activity - Activity
     * @param data     - Contact Intent
     * @return Contact
     */
    public static PersonalInfo parseContactFromIntent(Activity activity, Intent data){
        // Every field starts as an empty string, so a field that cannot be found stays empty
        // rather than null.
        String firstName="";
        String lastName="";
        String phone="";
        String email="";
        String street="";
        String city="";
        String state="";
        String zipCode="";

        Uri contactData = data.getData();
        // Cursors from managedQuery are tied to the activity's lifecycle, and none of the cursors
        // in this method is closed explicitly.
        Cursor cursor = activity.managedQuery(contactData, null, null, null, null);
        // If the picked contact has no row, an all-empty PersonalInfo is returned.
        if (cursor.moveToFirst()) {
            String id =cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            String name = cursor.getString(cursor.getColumnIndex(
                    ContactsContract.Contacts.DISPLAY_NAME_ALTERNATIVE));

            String hasPhone = cursor.getString(cursor.getColumnIndex(
                    ContactsContract.Contacts.HAS_PHONE_NUMBER));

            // HAS_PHONE_NUMBER is compared with the string "1". Only when it matches are phone
            // rows queried by contact id.
            if (hasPhone.equals("1")) {
                Cursor phones = activity.managedQuery(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                        new String[]{id}, null);
                // Only the first phone row is used; any further numbers are ignored.
                if (phones.moveToFirst()) {
                    phone = phones.getString(phones.getColumnIndex(
                            ContactsContract.CommonDataKinds.Phone.NUMBER));
                }
            }

            Cursor emails = activity.managedQuery(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                    null,
                    ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = " + id, null, null);
            // Only the first email row is used.
            if (emails.moveToFirst()) {
                email = emails.getString(emails.getColumnIndex(
                        ContactsContract.CommonDataKinds.Email.DATA));
            }

                // The code reads data4 as the street, data7 as the city, data8 as the state and
                // data9 as the zip code. The column order in this projection does not matter,
                // because each value is looked up by column name.
                String[] postProjection = {
                        "data8",
                        "data4",
                        "data7",

                        "data9"

                };
                Cursor addresses = activity.managedQuery(
                        ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI,
                        postProjection, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id,
                        null, null);
                // Only the first postal address row is used.
                if (addresses.moveToFirst()) {
                    street = addresses.getString(addresses.getColumnIndex("data4"));
                    city = addresses.getString(addresses.getColumnIndex("data7"));
                    state = addresses.getString(addresses.getColumnIndex("data8"));
                    zipCode = addresses.getString(addresses.getColumnIndex("data9"));
                }
            // The alternative display name is split on a comma followed by whitespace. For
            // example, "Last, First" gives firstName "First" and lastName "Last". Any name that
            // does not split into exactly two parts leaves both names empty.
            String[] names = name.split(",\\s");
            if (names.length == 2) {
                firstName = names[1];
                lastName = names[0];
            }
        }

        PersonalInfo personalInfo = new PersonalInfo();
        personalInfo.setFirstName(firstName);
        personalInfo.setLastName(lastName);
        personalInfo.setPhone(phone);
        personalInfo.setEmail(email);
        personalInfo.setStreet(street);
        personalInfo.setCity(city);
        personalInfo.setState(state);
        personalInfo.setZip(zipCode);
        return personalInfo;
    }

    /**
     * The result is absent for a null URI, a null or empty cursor, a missing DATA column, or a
     * file that cannot be decoded.
     */
    public static Optional<Bitmap> getImage(Context context, Uri intent) {

        Bitmap bitmap=null;
        if(intent==null){
            return Optional.absent();
        }
        String imagePath = null;
        ContentResolver contentResolvers = context.getContentResolver();
        String[] proj = {MediaStore.Images.Media.DATA};
        // Only the DATA column is requested, and it is read as a file system path to the image.
        Cursor cursor= contentResolvers.query(intent,proj,null,null,null);
        if(cursor==null){
            return Optional.absent();
        }
        if(!cursor.moveToFirst()){
            cursor.close();
            return Optional.absent();
        }
        int indexDoc = cursor.getColumnIndex(proj[0]);
        if(indexDoc==-1){
            cursor.close();
            return Optional.absent();
        }
        imagePath = cursor.getString(indexDoc);
        cursor.close();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // decode the image at a quarter of its size
        options.inSampleSize = 4;
        // A sample size of 4 divides each dimension by 4. For example, a 4000x3000 image decodes
        // to 1000x750, which is one sixteenth of the pixels.
        bitmap = BitmapFactory.decodeFile(imagePath, options);
        if(bitmap == null){
            return Optional.absent();
        }
        return Optional.of(bitmap);
    }

    public static String getBase64Image(Bitmap bitmap){
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Compresses as JPEG at quality 100. The bitmap's full current pixels are encoded,
        // whatever the source format was.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        byte[] byteArray =  out.toByteArray();
        // Base64.DEFAULT inserts line breaks into the output, so the string contains newlines.
        return Base64.encodeToString(byteArray, Base64.DEFAULT);
    }


    /**
     * Creates a tracking page with the given name
     */
    public static Page getTrackingPage(String pageName) {
        // Creates a Page that holds only the given name.
        PageBuilder mainPageBuilder = new PageBuilder();
        mainPageBuilder.setName(pageName);
        return mainPageBuilder.create();
    }

    /**
     * Creates a tracking link with the given name on the given page
     *
     * @param page
     * @return
     */
    public static Link getTrackingLink(Page page , String actionName) {
        // Creates a Link that pairs the given page with the action name.
        LinkBuilder linkBuilder = new LinkBuilder();
        linkBuilder.setPage(page);
        linkBuilder.setName(actionName);
        return linkBuilder.create();
    }

    /**
     * Reflects over the given class and its superclass to find methods which have been annotated with
     * OnboardingCommand. These methods are then bound to an onboarding command and will be invoked when a host page
     * triggers an event that results in the execution of the annotated method.
     *
     * @param context Context used to invoke command handlers.
     * @return A map containing all the command handlers associated with a given OnboardingAction.
     */
    public static Map<OnboardingAction, OnboardingCommandHandler> loadCommands(final Context context, Class<?> cls) {
        // Only cls and its direct superclass are scanned. getDeclaredMethods includes private
        // methods but not inherited ones, so more distant ancestors contribute nothing.
        Map<OnboardingAction, OnboardingCommandHandler> commands = new HashMap<OnboardingAction, OnboardingCommandHandler>();

        // adding superclass method handlers
        for (final Method method : cls.getSuperclass().getDeclaredMethods()) {
            // The superclass is scanned first, so that entries for the same action from cls, added
            // afterwards, replace these.
            addCommandHandler(context, commands, method);
        }

        // adding method handlers of the class itself
        for (final Method method : cls.getDeclaredMethods()) {
            addCommandHandler(context, commands, method);
        }

        return commands;
    }

    private static void addCommandHandler(final Context context, Map<OnboardingAction, OnboardingCommandHandler> commands, final Method method) {
        // Methods without the OnboardingCommand annotation are skipped silently.
        if (method.isAnnotationPresent(OnboardingCommand.class)) {
            if (!method.isAccessible()) {
                // Making the method accessible lets private handler methods be invoked later
                // through reflection.
                method.setAccessible(true);
            }

            // The map key is the annotation's commandName. getDeclaredMethods returns methods in
            // no particular order, so if two methods of the same class declare one action, which
            // of them is kept is not defined.
            final OnboardingAction action = method.getAnnotation(OnboardingCommand.class).commandName();

            // The handler keeps the method and context. invoke uses the context as the receiver,
            // so the context must be an instance of the class that declares the method.
            OnboardingCommandHandler handler = new OnboardingCommandHandler() {
                Method commandMethod = method;
                Context commandContext = context;


                @Override
                public void invoke(String arg) {
                    try {
                        // A method with parameters receives arg as its single argument; a method
                        // without parameters is called with none.
                        if (method.getParameterTypes().length > 0) {
                            commandMethod.invoke(commandContext, arg);
                        } else {
                            commandMethod.invoke(commandContext);
                        }
                    } catch (IllegalAccessException iae) {
                        Logging.e(Logging.LOG_PREFIX, iae.getMessage());
                    } catch (InvocationTargetException ite) {
                        Logging.e(Logging.LOG_PREFIX, ite.getMessage());
                    }
                }


            };

            // a handler added later for the same action replaces the earlier one, so methods of the
            // derived class override those of the superclass.
            if (commands.containsKey(action)) {
                commands.remove(action);
            }
            commands.put(action, handler);
        }
    }

    public static Optional<AdditionalReportingInfo> getAdditionalVersionInfo(JSONObject additionalReportingInfo) {
        // optString returns an empty string when "version" is missing, which leads to an absent
        // result.
        String version = additionalReportingInfo.optString("version");
        if (!TextUtils.isEmpty(version)) {
            String appVersion;
            // Every occurrence of "iOS" is replaced with "Android". For example, "iOS build"
            // becomes "Android build"; any other string is kept unchanged.
            if (version.contains("iOS")) {
                // we are given the iOS version string...replace it with the Android string
                appVersion = version.replace("iOS", "Android");
            } else {
                appVersion = version;
            }

            AdditionalReportingInfo.Builder reportingBuilder = AdditionalReportingInfo.builder();
            reportingBuilder.setVersion(appVersion);
            AdditionalReportingInfo additionalReporting = reportingBuilder.build();
            return Optional.of(additionalReporting);
        }
        return Optional.absent();
    }
}
