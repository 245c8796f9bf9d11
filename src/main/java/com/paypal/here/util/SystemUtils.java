/*
 * Gathers static Android helpers for device state, image capture and selection, email and phone
 * intents; no field holds mutable state, so each call stands alone. In the gallery flow,
 * launchGalleryPicker starts the picker under SELECT_FROM_GALLERY, and the caller passes the
 * returned intent either to getSelectedGalleryImage for a local path or to
 * tryGetSelectedGalleryImage for a bounded bitmap. Both resolve the URI through the MediaStore
 * query in tryGetFilePath. The camera flow takes a file, such as one from createImageFile, and
 * launchCamera starts the capture under REQUEST_TAKE_PHOTO. The email and dial helpers cast the
 * given Context to Activity before starting activities for result, so callers must pass an
 * Activity.
 */
package com.paypal.here.util;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.paypal.android.base.util.PlatformUtil;
import com.paypal.android.base.util.StringUtils;
import com.paypal.here.MyApp;
import com.paypal.here.R;
import com.paypal.here.commons.RequestCodes;
import com.paypal.here.communication.data.remoteinstructions.FeatureMap;
import com.paypal.here.communication.data.remoteinstructions.ProductFeatures;
import com.paypal.here.domain.merchant.IMerchant;
import com.paypal.here.domain.merchant.MerchantSettings;
import com.paypal.merchant.sdk.domain.DefaultResponseHandler;
import com.paypal.merchant.sdk.domain.PPError;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class SystemUtils {
    public static final int ITEM_BOUNDS = 200;

    private SystemUtils() {
    }

    /**
     * Returns true when the airplane-mode setting reads non-zero and false when the setting is
     * absent; no other exception is caught.
     */
    public static boolean isAirplaneModeOn(Context context) {
        boolean airplaneModeDisabled;

        try { // a non-zero setting means airplane mode is on.
            airplaneModeDisabled = Settings.System.getInt(context.getContentResolver(), android.provider.Settings.Global.AIRPLANE_MODE_ON) != 0;
        } catch (Settings.SettingNotFoundException e) { // if not found, assume airplane mode off
            airplaneModeDisabled = false;
        }

        return airplaneModeDisabled;
    }

    /**
     * If the file cannot be created in the external storage directory, the IOException from
     * createTempFile reaches the caller.
     */
    public static File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "PPH_" + timeStamp + "_";
        return File.createTempFile(imageFileName, ".jpg", Environment.getExternalStorageDirectory());
    }

    /**
     * Returns the picked image's local path, or null after showing a long toast that asks the user
     * to try again from the gallery.
     */
    public static String getSelectedGalleryImage(Activity hostActivity, final Intent data) {
        String selectedImage = tryGetFilePath(hostActivity, data);

        // online pictures have no local path, so they are rejected.
        if (StringUtils.isEmpty(selectedImage) || selectedImage.startsWith("http")) {
            Toast.makeText(hostActivity, hostActivity.getResources().getString(R.string.try_again_from_gallery), Toast.LENGTH_LONG).show();
            selectedImage = null;
        }
        return selectedImage;
    }

    /**
     * Tries to process the gallery image on a background thread
     * and the result is dispatched to the onSuccess
     * call back of the provided response handler. If the
     * conversion to bitmap fails, onError is called on the
     * response handler.
     *
     * @param hostActivity  the host activity from which the flow was started
     * @param data          The ACTION_PICK result intent
     * @param responseHandler Implemented response handler interface
     */
    public static void tryGetSelectedGalleryImage(final Activity hostActivity, final Intent data,
                                                  final int itemBounds, final DefaultResponseHandler<WeakReference<Bitmap>, PPError<PPError.BasicErrors>> responseHandler) {

        // The decode runs on a new plain thread so the UI thread is not blocked; the handler is
        // invoked later through dispatchImageResult on the UI thread, never on this one.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap image;
                String selectedImage;
                Uri selectedImageUri = data.getData();

                // check if google photos is being used
                if (null != selectedImageUri && selectedImageUri.toString().startsWith("content://com.google.android.apps.photos.content")) {
                    // This branch decodes the stream behind the URI directly through the content
                    // resolver; every other URI goes through the DATA column path lookup below.
                    image = ImageUtils.createLocalBitmap(
                            hostActivity.getContentResolver(),
                            Uri.parse(selectedImageUri.toString()),
                            itemBounds);
                } else {
                    selectedImage = tryGetFilePath(hostActivity, data);
                    // The same itemBounds is passed as both the width and the height bound, and a
                    // null path from tryGetFilePath is passed on as is.
                    image = BitmapUtils.getScaledBitmapToFitBounds(itemBounds, itemBounds, selectedImage);
                }
                // A null bitmap from either branch becomes an onError call there.
                dispatchImageResult(image, hostActivity, responseHandler);
            }
        }).start();
    }

    /**
     * Because only a weak reference is handed to onSuccess, the handler should take a strong
     * reference to the bitmap at once; once no strong reference remains, the referent may be
     * cleared and get() returns null.
     */
    private static void dispatchImageResult(final Bitmap bitmap, Activity activity,
                                final DefaultResponseHandler<WeakReference<Bitmap>, PPError<PPError.BasicErrors>> responseHandler) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (null == bitmap) {
                    responseHandler.onError(new PPError<PPError.BasicErrors>(PPError.BasicErrors.Failure));
                } else {
                    responseHandler.onSuccess(new WeakReference<Bitmap>(bitmap));
                }
            }
        });
    }

    /**
     * Reads the MediaStore DATA column for the picked URI. Returns null when the URI or activity
     * is null or the query gives no cursor, no row or no data column.
     */
    private static String tryGetFilePath(Activity hostActivity, final Intent data) {
        // The intent itself must not be null, since getData is called on it before any check.
        Uri selectedImageUri = data.getData();
        String filePath = null;

        if (null != selectedImageUri && hostActivity != null) {
            String[] filePathColumn = { MediaStore.Images.Media.DATA };

            // Only the DATA column is projected, with no selection or sort order, and only the
            // first row is read below.
            Cursor cursor = hostActivity.getContentResolver().query(
                    selectedImageUri,
                    filePathColumn, null, null,
                    null);

            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        // getColumnIndex gives -1 when the provider returns no DATA column, which
                        // leaves filePath null.
                        if (columnIndex >= 0) {
                            filePath = cursor.getString(columnIndex);
                        }
                    }
                } finally {
                    // Closing in finally releases the cursor even if moveToFirst or getString
                    // throws.
                    cursor.close();
                }
            }
        }

        return filePath;
    }

    /**
     * Limits the picker to image types from external media storage; the pick returns to the host's
     * onActivityResult with request code SELECT_FROM_GALLERY.
     */
    public static void launchGalleryPicker(Activity hostActivity) {
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        galleryIntent.setType("image/*");
        hostActivity.startActivityForResult(galleryIntent, RequestCodes.SELECT_FROM_GALLERY);
    }

    /**
     * Returns the same file the camera is told to write to, or null when none was given; in that
     * case a long error toast is shown and no activity starts.
     */
    public static File launchCamera(Activity hostActivity, File photoFile) {
        Intent pictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (null != photoFile) { // because if the file is null, failed to create file, get toast.
            // EXTRA_OUTPUT asks the camera app to write the full-size image to this file URI
            // instead of returning only a thumbnail in the result.
            pictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
            hostActivity.startActivityForResult(pictureIntent, RequestCodes.REQUEST_TAKE_PHOTO);
        } else {
            Toaster.longToast(hostActivity.getString(R.string.Error_Camera_Failed), hostActivity);
            photoFile = null;
        }
        return photoFile;
    }

    /**
     * Reports only the platform FEATURE_CAMERA flag; it does not check that a camera app is
     * installed.
     */
    public static boolean hasCamera(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    /**
     * The country falls back to the default locale's country when there is no merchant or no user
     * details, while the language always comes from the default locale. String.format receives
     * language and then country, so the subject resource's placeholders must expect them in that
     * order.
     */
    public static void sendCustomerServiceEmail(IMerchant merchant, Context context) {
        Resources resources = context.getResources();
        String country;

        if (merchant == null || merchant.getUserDetails() == null) {
            country = PlatformUtil.getApplicatonDefaultLocale().getCountry();
        } else {
            country = merchant.getUserDetails().getPayerCountryCode();
        }
        String language = PlatformUtil.getApplicatonDefaultLocale().getLanguage();
        String subject = String.format(resources.getString(R.string.EmailFeedbackSubject), language, country);

        // The body opens with four newlines, then one line each for country, device model, OS
        // release and app version; each label resource is joined to its value with no separator.
        String body = String.format("\n\n\n\n%s\n%s\n%s\n%s", resources.getString(R.string.country)+country, resources.getString(R.string.device) + Build.MODEL,
                resources.getString(R.string.os)+ Build.VERSION.RELEASE, resources.getString(R.string.app_version)+ MyApp.getVersion());

        String[] to = new String[] { "feedback@example.com" };

        // Recipients go in the mailto URI built by sendEmail, not in EXTRA_EMAIL.
        sendEmail(subject, body, to, context);
    }

    /**
     * The chooser result comes back with request code 1029; if startActivityForResult throws
     * ActivityNotFoundException, a short err_10001 toast is shown in its place.
     */
    public static void sendEmail(String subject, String body, String[] to, Context context) {

        // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle mailto links.
        Intent emailIntent = buildSingleEmailIntent(subject, body, to);

        try {
            ((Activity) context).startActivityForResult(Intent
                .createChooser(emailIntent,
                        context.getResources().getString(R.string.FeedbackScreen_Sending)),
                        1029);

        } catch (ActivityNotFoundException ex) {
            Toaster.shortToast(
                context.getString(R.string.err_10001),
                context);

        }

    }

    public static void sendEmailWithAttachment(String title, String subject, String body, String[] to, Context context, String mime, String... path) {
        Intent emailIntent = buildEmailIntent(subject, body, to);
        // When mime is empty, the intent is left without a type.
        if (StringUtils.isNotEmpty(mime)) {
            emailIntent.setType(mime);
        }
        if (null != path) {
            ArrayList<Uri> attachments = new ArrayList<Uri>();
            for (String p : path) {
                attachments.add(Uri.parse("file://"+p));
            }
            emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, attachments);
        }
        try {
            ((Activity)context).startActivityForResult(Intent.createChooser(emailIntent, title), 1029);
        } catch (ActivityNotFoundException ex) {
            Toaster.shortToast(
                    context.getString(R.string.err_10001),
                    context);
        }
    }
    /**
     * Takes ready-made URIs, such as content URIs, instead of file paths; otherwise it follows the
     * path-based overload, except for the read grant below.
     */
    public static void sendEmailWithAttachment(String title, String subject, String body, String[] to, Context context, String mime, ArrayList<Uri> attachments) {
        Intent emailIntent = buildEmailIntent(subject, body, to);
        if (StringUtils.isNotEmpty(mime)) {
            emailIntent.setType(mime);
        }
        if (null != attachments) {
            // setFlags replaces every flag on the intent with the read grant, so the chosen app is
            // granted read access to the attached URIs.
            emailIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, attachments);

        }
        try {
            ((Activity)context).startActivityForResult(Intent.createChooser(emailIntent, title), 1029);
        } catch (ActivityNotFoundException ex) {
            Toaster.shortToast(
                    context.getString(R.string.err_10001),
                    context);
        }

    }

    /**
     * Builds one mailto URI from all recipients and carries the subject and body as extras.
     */
    private static Intent buildSingleEmailIntent(String subject, String body, String[] recipients) {
        Uri uri = generateRecipientsUri(Arrays.asList(recipients));

        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, uri);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, body);
        return emailIntent;
    }
    private static Intent buildEmailIntent(String subject, String body, String[] recipients) {
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);

        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, recipients);
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
        return emailIntent;
    }
    /**
     * Joins addresses with commas and puts none before the first, so ["a@x", "b@x"] gives the
     * scheme-specific part "a@x,b@x"; fromParts encodes that part as needed.
     */
    private static Uri generateRecipientsUri(List<String> recipients) {
        StringBuilder recipientsString = new StringBuilder();
        for (String recipient : recipients) {
            if (recipients.indexOf(recipient) > 0) {
                recipientsString.append(",");
            }
            recipientsString.append(recipient);
        }
        return Uri.fromParts("mailto", recipientsString.toString(), null);
    }

    /**
     * Known mobile carriers plus UNKNOWN, each with a display name returned by getName; getCarrier
     * picks one from the operator code.
     */
    public enum Carrier {
        T_MOBILE("t-mobile"),
        ATT("ATT"),
        VERIZON("Verizon"),
        SPRINT("Sprint"),
        ALLTEL("Alltel"),
        UNKNOWN("Unknown");

        String name;

        private Carrier(String name) {
            this.name = name;
        }

        public String getName() {
            return this.name;
        }
    }

    /**
     * Opens the dialer with the number chosen by getCustomerServiceNumber; context must be an
     * Activity.
     */
    public static void callCustomerService(IMerchant merchant, Context context) {
        String phone = getCustomerServiceNumber(merchant);
        SystemUtils.call(phone, context);
    }

    /**
     * Precedence is the support number from the remote feature map when it has a value, then the
     * merchant settings' number, then a built-in default. The merchant and its available features
     * must be non-null, as they are dereferenced unchecked.
     */
    public static String getCustomerServiceNumber(IMerchant merchant) {
        FeatureMap featureMap = merchant.getAvailableFeatures().getFeatureMap();
        String phone;
        if(featureMap.getValue(ProductFeatures.support_number).hasValue()) {
            phone = featureMap.getSupportNumber();
        } else {
            MerchantSettings settings = merchant.getMerchantSettings();
            if (settings != null && settings.getSupportNumber() != null) {
                phone = settings.getSupportNumber();
            } else {
                // fall back to the default support number
                phone = "1-800-555-0199";
            }
        }
        return phone;
    }

    /**
     * ACTION_DIAL only fills in the dialer, so the user still places the call. The number is
     * appended after "tel:" as given, the cast requires an Activity, and the result arrives with
     * request code 1028.
     */
    public static void call(String phone, Context context) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + phone));
        ((Activity) context).startActivityForResult(intent, 1028);
    }

    /**
     * Returns null only for a null application; otherwise it returns a Carrier, which is UNKNOWN
     * when the code is null or matches no list.
     */
    public static Carrier getCarrier(Application application) {
        if(application == null) {
            return null;
        }
        String carrierNumber;
        TelephonyManager telephonyManager = ((TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE));

        // A ready SIM's operator code is preferred; otherwise the code of the network the device
        // is registered on is used.
        if( telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY)
            carrierNumber = telephonyManager.getSimOperator();
        else
            carrierNumber = telephonyManager.getNetworkOperator();

        Carrier carrier = Carrier.UNKNOWN;
        if(carrierNumber != null) {
            // Codes are compared case-insensitively against fixed lists in order, and the first
            // match wins. For example, "310590" falls through the first four lists and sets
            // ALLTEL, while "310591" stays UNKNOWN.
            if (carrierNumber.equalsIgnoreCase("310026")
                    || carrierNumber.equalsIgnoreCase("310160")
                    || carrierNumber.equalsIgnoreCase("310170")
                    || carrierNumber.equalsIgnoreCase("310200")
                    || carrierNumber.equalsIgnoreCase("310210")
                    || carrierNumber.equalsIgnoreCase("310220")
                    || carrierNumber.equalsIgnoreCase("310230")
                    || carrierNumber.equalsIgnoreCase("310240")
                    || carrierNumber.equalsIgnoreCase("310250")
                    || carrierNumber.equalsIgnoreCase("310260")
                    || carrierNumber.equalsIgnoreCase("310270")
                    || carrierNumber.equalsIgnoreCase("310280")
                    || carrierNumber.equalsIgnoreCase("310290")
                    || carrierNumber.equalsIgnoreCase("310330")
                    || carrierNumber.equalsIgnoreCase("310490")
                    || carrierNumber.equalsIgnoreCase("310580")
                    || carrierNumber.equalsIgnoreCase("310660")
                    || carrierNumber.equalsIgnoreCase("310800")
                    || carrierNumber.equalsIgnoreCase("890126")
                    || carrierNumber.equalsIgnoreCase("310310")) {
                carrier = Carrier.T_MOBILE;
            } else if (carrierNumber.equalsIgnoreCase("310038")
                    || carrierNumber.equalsIgnoreCase("310090")
                    || carrierNumber.equalsIgnoreCase("310150")
                    || carrierNumber.equalsIgnoreCase("310380")
                    || carrierNumber.equalsIgnoreCase("310410")
                    || carrierNumber.equalsIgnoreCase("310680")
                    || carrierNumber.equalsIgnoreCase("310980")
                    || carrierNumber.equalsIgnoreCase("310990")) {
                carrier = Carrier.ATT;
            } else if (carrierNumber.equalsIgnoreCase("310004")
                    || carrierNumber.equalsIgnoreCase("310012")) {
                carrier = Carrier.VERIZON;
            } else if (carrierNumber.equalsIgnoreCase("310120")
                    || carrierNumber.equalsIgnoreCase("316010")) {
                carrier = Carrier.SPRINT;
            } else if (carrierNumber.equalsIgnoreCase("310590")) {
                carrier = Carrier.ALLTEL;
            }
        }
        return carrier;
    }

    /**
     * Returns the carrier name of this device. Will return empty string if the carrier name cannot
     * be reported.
     */
    public static String getCarrierOrDefault(Context context) {
        TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        // getNetworkOperatorName gives the registered network's display name, not a numeric code.
        String carrierNumber = telephonyManager.getNetworkOperatorName();

        if(carrierNumber == null) {
            carrierNumber = "";
        }

        return carrierNumber;
    }
}
