/*
 * Defines the view, controller and presenter contracts for the business info editing screen. The
 * view raises PROFILE_IMAGE_PRESSED and SAVE_USER_EDITIONS events, and the presenter answers them.
 * The presenter pushes field highlighting, invalid-field markers, VAT state and the logo back into
 * the view. The controller handles leaving for the image picker and showing the camera error
 * toast.
 */
package com.paypal.here.activities.businessinfo;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.paypal.android.base.commons.patterns.events.EventType;
import com.paypal.android.base.commons.patterns.mvc.presenter.IPresenter;
import com.paypal.android.base.commons.patterns.mvc.presenter.NavigationController;
import com.paypal.android.base.commons.patterns.mvc.view.IView;

import java.lang.ref.WeakReference;

/**
 * Interface to shuttle between the MVC pieces.
 */
public interface BusinessInfo {

    interface View extends IView {

        public enum BusinessInfoActions implements EventType {
            PROFILE_IMAGE_PRESSED,
            SAVE_USER_EDITIONS
        }

        void highlightRequiredFields();

        /**
         * Each flag set to true marks that field as invalid; the presenter calls this only when at
         * least one flag is true.
         */
        void showInvalidFields(boolean invalidAddress1, boolean invalidCity, boolean invalidState,
                               boolean invalidZip, boolean invalidVAT);

        void setLogoBitmap(Bitmap logoBitmap);

        ImageView getLogoImageView();

        Bitmap getLogoBitmap();

        void setReturnPolicyVisibility(boolean visible);

        void setSoftDescriptorVisibility(boolean visible);

        void enableVAT(boolean enabled);

        void showAustralianTaxIdMessaging();

        /**
         * Pushes the values currently shown in the view into the model.
         */
        void refreshModel();

    }

    interface Controller extends NavigationController {

        void goToImagePicker();

        void toastCameraError();

    }

    interface Presenter extends IPresenter<View> {

        void onProfilePictureResult(String pathToImage);

        /**
         * The referenced bitmap may already be cleared by the time this runs; the presenter then
         * shows the camera error instead of a logo.
         */
        void onProfilePictureResult(WeakReference<Bitmap> reference);

        boolean validateFields();

        void saveInformation();

        /**
         * Returns true only when validation passed, in which case the edits have also been saved.
         */
        boolean backPressedWithValidation();

    }
}
