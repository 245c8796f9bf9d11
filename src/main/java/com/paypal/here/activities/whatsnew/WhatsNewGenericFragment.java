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

/**
 * A what's-new page with one image and one message.
 */
public class WhatsNewGenericFragment extends Fragment {

    private String _message;
    private Drawable _image;

    /**
     * Values are held in fields, not arguments, so a fragment the system recreates has a null
     * image and message.
     */
    public static WhatsNewGenericFragment newInstance(final Drawable image, final String message) {
        WhatsNewGenericFragment fragment = new WhatsNewGenericFragment();
        fragment._message = message;
        fragment._image = image;

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no parent, the root's XML layout params are not applied against the container.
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
