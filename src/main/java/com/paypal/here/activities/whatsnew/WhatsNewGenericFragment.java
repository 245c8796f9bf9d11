/*
 * A pager page that shows one image and one message. newInstance puts the drawable resource id and
 * the text in the fragment's arguments. onCreateView reads them back, loads the drawable and fills
 * the inflated layout, so each new view is rebuilt from the arguments alone.
 */
package com.paypal.here.activities.whatsnew;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.paypal.here.R;

public class WhatsNewGenericFragment extends Fragment {

    /**
     * These are refreshed from the arguments on each onCreateView, and then copied into the views
     * by initView.
     */
    private String _message;
    private Drawable _image;

    private static final String IMAGE_ID = "imageId";
    private static final String MESSAGE = "message";

    /**
     * Values are held in the arguments, so a fragment the system recreates has the same image and
     * message.
     */
    public static WhatsNewGenericFragment newInstance(final int imageId, final String message) {
        WhatsNewGenericFragment fragment = new WhatsNewGenericFragment();
        Bundle args = new Bundle();
        args.putString(MESSAGE, message);
        args.putInt(IMAGE_ID, imageId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _message = getArguments().getString(MESSAGE);
        // The stored id must name a drawable resource, or loading it throws
        // Resources.NotFoundException.
        _image = getResources().getDrawable(getArguments().getInt(IMAGE_ID));
        // The layout is inflated with no parent, so layout_ attributes on the root of the XML are
        // not applied.
        View root = inflater.inflate(R.layout.layout_whats_new_fragment, null);
        initView(root);

        return root;
    }

    private void initView(View v) {
        ImageView image = (ImageView) v.findViewById(R.id.image);
        TextView message = (TextView) v.findViewById(R.id.message);

        image.setImageDrawable(_image);
        message.setText(_message);
    }
}
