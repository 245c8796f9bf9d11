/*
 * The first "what's new" page: it shows an image, message, title and subtitle read from its
 * arguments, and reports their combined height. WhatsNewActivity uses that height to size its
 * pager. The four views are kept as fields so they can be measured later. getContentHeight
 * therefore needs onCreateView to have run, and layout to have measured the views, before it gives
 * a useful value.
 */
package com.paypal.here.activities.whatsnew;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.paypal.here.R;

public class WhatsNewTitleFragment extends Fragment {

    /**
     * View references are kept after initView so getContentHeight can measure them later.
     */
    private ImageView _imageView;
    private TextView _messageView;
    private String _message;
    private Drawable _image;
    private TextView _titleView;
    private TextView _subtitleView;
    private String _title;
    private String _subtitle;

    private static final String IMAGE_ID = "imageId";
    private static final String MESSAGE = "message";
    private static final String TITLE = "title";
    private static final String SUBTITLE = "subtitle";

    /**
     * Values are held in the arguments, so a fragment the system recreates shows them too.
     */
    public static WhatsNewTitleFragment newInstance(final int imageId, final String message, final String title,
                                                    final String subtitle) {

        WhatsNewTitleFragment fragment = new WhatsNewTitleFragment();
        Bundle args = new Bundle();
        args.putString(MESSAGE, message);
        args.putInt(IMAGE_ID, imageId);
        args.putString(TITLE, title);
        args.putString(SUBTITLE, subtitle);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _message = getArguments().getString(MESSAGE);
        _image = getResources().getDrawable(getArguments().getInt(IMAGE_ID));
        _title = getArguments().getString(TITLE);
        _subtitle = getArguments().getString(SUBTITLE);
        // The layout is inflated with no parent, so layout_ attributes on the root of the XML are
        // not applied.
        View root = inflater.inflate(R.layout.layout_whats_new_title_fragment, null);
        initView(root);

        return root;
    }

    private void initView(View v) {
        _imageView = (ImageView) v.findViewById(R.id.image);
        _messageView = (TextView) v.findViewById(R.id.message);
        _titleView = (TextView) v.findViewById(R.id.title);
        _subtitleView = (TextView) v.findViewById(R.id.subtitle);

        _imageView.setImageDrawable(_image);
        _messageView.setText(_message);
        _titleView.setText(_title);
        _subtitleView.setText(_subtitle);
    }

    public int getContentHeight() {
        // These are the laid-out heights, and each reads 0 until the view has been measured.
        int height = _imageView.getHeight() + _messageView.getHeight() + _titleView.getHeight() +
                _subtitleView.getHeight();

        // The casts assume each view's parent is a LinearLayout.
        LinearLayout.LayoutParams imageParams = (LinearLayout.LayoutParams) _imageView.getLayoutParams();
        LinearLayout.LayoutParams titleParams = (LinearLayout.LayoutParams) _titleView.getLayoutParams();
        LinearLayout.LayoutParams subtitleParams = (LinearLayout.LayoutParams) _subtitleView.getLayoutParams();
        LinearLayout.LayoutParams messageParams = (LinearLayout.LayoutParams) _messageView.getLayoutParams();

        // Top and bottom margins are added only when all four views have layout params; otherwise
        // the result is just the sum of heights. For example, heights of 200, 40, 30 and 20 with
        // margins totalling 24 give 290 + 24 = 314.
        if (imageParams != null && titleParams != null && subtitleParams != null && messageParams != null) {
            height = height + imageParams.topMargin + imageParams.bottomMargin + titleParams.topMargin +
                    titleParams.bottomMargin + subtitleParams.topMargin + subtitleParams.bottomMargin +
                    messageParams.topMargin + messageParams.bottomMargin;
        }

        return height;
    }
}
