/*
 * One tutorial page showing an image, a title and a message. newInstance stores the three values
 * in the fragment's arguments. onCreateView reads them back and inflates the page layout, and
 * initView binds the values to the image and text views.
 */
package com.paypal.here.activities.emvtutorial;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.paypal.here.R;

public class EMVTutorialBaseFragment extends Fragment {

    /**
     * These view references are looked up in initView each time a view is created.
     */
    private ImageView _imageView;
    private TextView _titleView;
    private TextView _messageView;

    /**
     * Copied from the arguments in onCreateView, before initView applies them.
     */
    private String _title;
    private String _message;
    private Drawable _image;

    /**
     * Argument keys shared by newInstance and onCreateView; changing a key on one side alone would
     * lose that value.
     */
    private static final String IMAGE_ID = "imageId";
    private static final String TITLE = "title";
    private static final String MESSAGE = "message";

    /**
     * Values are kept in the arguments, so a page the system recreates has them too, and are only
     * applied once the view is created in initView.
     */
    public static EMVTutorialBaseFragment newInstance(int imageId, String title, String message) {
    	
    	EMVTutorialBaseFragment instance = new EMVTutorialBaseFragment();
    	
    	Bundle args = new Bundle();
    	args.putInt(IMAGE_ID, imageId);
    	args.putString(TITLE, title);
    	args.putString(MESSAGE, message);
    	instance.setArguments(args);
    	
    	return instance;
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState) {
		
		// The arguments hold only the drawable's resource id, which is resolved to a Drawable here
		// each time the view is built.
		_image = getResources().getDrawable(getArguments().getInt(IMAGE_ID));
		_title = getArguments().getString(TITLE);
		_message = getArguments().getString(MESSAGE);
		// Inflated with no parent, so nothing is attached here; the caller adds the returned view.
		View view = inflater.inflate(R.layout.layout_emv_pairing_fragment, null);
		
		initView(view);
		
		return view;
	}

	/**
	 * Must run after the fields have been read from the arguments, as onCreateView does, or the
	 * views would receive nulls.
	 */
	private void initView(View view) {
		
		_imageView = (ImageView) view.findViewById(R.id.image);
	    _titleView = (TextView) view.findViewById(R.id.title);
	    _messageView = (TextView) view.findViewById(R.id.message);

	    _imageView.setImageDrawable(_image);
	    _titleView.setText(_title);
	    _messageView.setText(_message);
	}
}
