/*
 * Builds the manage-item screen's model, view, presenter and reporting descriptor, then passes
 * navigation, lifecycle events and returned activity results on to the presenter. initComponents
 * must run first, because every other method uses _presenter, _model or _reportingDescriptor. The
 * navigation methods start the variation, option, category and barcode screens with request codes,
 * and onActivityResult dispatches on those codes. Photo capture keeps its target file in
 * _itemImagePath, and the saved-instance bundle preserves it across recreation. The reporting
 * descriptor's model listener is attached in onResume and removed in onStop and onDestroy.
 */
package com.paypal.here.activities.manageitem;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.paypal.android.base.Logging;
import com.paypal.android.base.commons.patterns.mvc.MVPFactory;
import com.paypal.here.R;
import com.paypal.here.activities.DefaultController;
import com.paypal.here.activities.managecatalog.associations.categories.AssociateCategoryController;
import com.paypal.here.activities.managecatalog.associations.items.AssociateItemsController;
import com.paypal.here.activities.managevariations.variations.ManageVariationsController;
import com.paypal.here.commons.RequestCodes;
import com.paypal.here.handlers.dialog.PPHDialog;
import com.paypal.here.util.SystemUtils;
import com.paypal.merchant.sdk.domain.DefaultResponseHandler;
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchantcore.services.reporting.ReportingMetadata;
import com.valtano.zbar.view.ZBarScannerActivity;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * This class is responsible for handling navigation, activity results and image selection for the
 * manage item screen. It calls into the presenter for the actual handling.
 *
 */
public class ManageItemController extends DefaultController<ManageItemModel> implements ManageItem.Controller {

	private static final String LOG_TAG = ManageItemController.class.getName();

	/**
	 * Request code that onActivityResult treats as a camera result; no startActivityForResult call
	 * in this class passes it.
	 */
	private static final int REQUEST_TAKE_PHOTO = 1;

	private ManageItem.Presenter _presenter;
    @ReportingMetadata
    private ManageItemReportingDescriptor _reportingDescriptor;

    /**
     * Set from PPHDialog.launchImageCaptureDialog and read back by postProcessCameraAction when
     * the camera result arrives; it stays null if no capture was ever started.
     */
    File _itemImagePath = null;

	@Override
	public void initComponents() {

		// The model and the view both draw on the active user; the view gets that user's country.
		_model = new ManageItemModel(_domainServices.merchantService.getActiveUser());

		ManageItemView view = new ManageItemView(this, _domainServices.merchantService.getActiveUser().getCountry());


        // The descriptor picks the EditItem or AddItem page from whether the intent carries an
        // inventoryitemid extra.
        _reportingDescriptor = ManageItemReportingDescriptor.createNew(_model, getIntent(), _domainServices.trackingDispatcher);

		// The factory reads the same intent and builds the edit presenter when inventoryitemid is
		// present, or the add presenter otherwise.
		_presenter = ManageItemPresenterFactory.createManageItemPresenter(_model, view, this,
				_domainServices, _applicationServices, getIntent());
		
		// hookupMVP links the model, presenter and view, and its returned View becomes the
		// activity's content.
		View mvpHookup = MVPFactory.hookupMVP(this, _model, _presenter, view);

		setContentView(mvpHookup);
	}

    @Override
    public void goToVariations() {
        _presenter.setFocusOnItemName();
        Intent i = new Intent(this, ManageVariationsController.class);
        i.putExtra("inventoryitemid", _model.inventoryID.value());
        // Handled by the second switch in onActivityResult, whatever the result code.
        startActivityForResult(i, RequestCodes.EDIT_VARIATIONS);
    }

    @Override
    public void goToOptions() {
        _presenter.setFocusOnItemName();
        Intent associateItems = new Intent(this, AssociateItemsController.class);
        associateItems.putExtra("inventoryitemid", _model.inventoryID.value());
        associateItems.putExtra("ismanageitemadd", _model.isAddItem.value());

        // Handled by the second switch in onActivityResult, whatever the result code.
        startActivityForResult(associateItems, RequestCodes.EDIT_OPTIONS);
    }

    @Override
    public void goToCategories() {
        _presenter.setFocusOnItemName();
        Intent i = new Intent(this, AssociateCategoryController.class);
        i.putExtra("inventoryitemid", _model.inventoryID.value());
        i.putExtra("ismanageitemadd", _model.isAddItem.value());
        // Handled by the second switch in onActivityResult, whatever the result code.
        startActivityForResult(i, RequestCodes.EDIT_CATEGORIES);
    }

    @Override
    public void gotoPhotoSelector() {
        try {
            _itemImagePath = PPHDialog.launchImageCaptureDialog(this);
        } catch (IOException e) {
            // On IOException the assignment never happens, so _itemImagePath keeps whatever value
            // it held before.
            Logging.e(LOG_TAG, "Exception creating file for Camera " + e.getMessage());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a set path is written, so onRestoreInstanceState finds no key and leaves the field
        // null.
        if (_itemImagePath != null) {
            outState.putString("itemImagePath", _itemImagePath.getAbsolutePath());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        String path = savedInstanceState.getString("itemImagePath");
        if (path != null) {
            _itemImagePath = new File(path);
        }
    }

    private void postProcessCameraAction() {
        // Requires _itemImagePath to have been set by gotoPhotoSelector (onSaveInstanceState
        // keeps it across a recreation). It is dereferenced without a null check.
        String absolutePath = _itemImagePath.getAbsolutePath();
        Logging.i(LOG_TAG, "Image Image Path: " + absolutePath);
        _presenter.setItemImageFromPath(absolutePath);
    }

    private void postProcessGallerySelection(Intent data) {

        // The bitmap arrives through the handler, not as a return value; success hands the weak
        // reference to the presenter, and failure only shows a toast.
        SystemUtils.tryGetSelectedGalleryImage(this, data, 200, new DefaultResponseHandler<WeakReference<Bitmap>, PPError<PPError.BasicErrors>>() {

            @Override
            public void onSuccess(WeakReference<Bitmap> reference) {
                _presenter.setItemImage(reference);
            }

            /**
             * Any error while retrieving the image is indicated to the user.
             */
            @Override
            public void onError(PPError<PPError.BasicErrors> ppError) {
                Toast
                        .makeText(
                                ManageItemController.this,
                                getResources().getString(R.string.try_again_from_gallery),
                                Toast.LENGTH_LONG).show();
            }
        });
    }
	
	@Override
	public void handleManageItemSuccess() {
		// ManageItemEditPresenter calls this after a successful save and after every delete
		// attempt, so in those cases the caller sees RESULT_OK.
		setResult(Activity.RESULT_OK);
		finish();
	}

    /**
     * This shows a toast, indicating camera could not be launched.
     */
    @Override
    public void toastCameraError() {
        Toast.makeText(this, getResources().getString(R.string.external_photo_error),
                Toast.LENGTH_LONG).show();
    }

	@Override
	public void onBackPressed() {
        // super.onBackPressed is not called, so the activity closes only if the presenter leads to
        // finish.
        _presenter.onBackKeyPressed();
	}

	@SuppressWarnings("incomplete-switch")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled camera, gallery, tax-rate or barcode screens fall through here with no effect.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
	        case REQUEST_TAKE_PHOTO:
	            postProcessCameraAction();
	            break;
	        case RequestCodes.SELECT_FROM_GALLERY:
	            postProcessGallerySelection(data);
	            break;
			case RequestCodes.GET_TAX_RATE:
				_presenter.handleTaxRateChanges(data);
				break;
	        case RequestCodes.SCAN_FOR_BARCODE:
	            // The scanner returns its text in the "Barcode" extra; a missing value is ignored
	            // rather than passed on.
	            String strBarcodeResult = data.getStringExtra("Barcode");
	            if (strBarcodeResult != null) {
	                _presenter.handleBarCodeScanned(strBarcodeResult);
	            }
	            break;
			}
		}
		
		// returning from variations, options or categories is handled whatever the result
		switch(requestCode){
        case RequestCodes.EDIT_VARIATIONS:
        case RequestCodes.EDIT_OPTIONS:
        case RequestCodes.EDIT_CATEGORIES:
            _presenter.onReturnFromVariationsOptionsCategories();
            break;
		}
	}


    @Override
    protected void onStart() {
        super.onStart();
        _presenter.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Detaches the descriptor's model listener, so item-type changes are not logged while the
        // screen is hidden.
        _reportingDescriptor.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        _reportingDescriptor.onDestroy();
    }

    @Override
	protected void onResume() {
		super.onResume();
		_presenter.onResume();
        // Re-attaches the listener that onStop removed.
        _reportingDescriptor.onResume();
	}

    @Override
    public void launchBarcodeScan() {
        Intent barcodeIntent = new Intent(this, ZBarScannerActivity.class);
        // This request code is read back in onActivityResult as the scanned barcode.
        startActivityForResult(barcodeIntent, RequestCodes.SCAN_FOR_BARCODE);
    }

}
