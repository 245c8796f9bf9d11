/*
 * Backs the list of previously used logins. Each row shows the entry's display name and a logo
 * loaded asynchronously through ImageDownloadingService, with a default user image when there is
 * no logo or the load fails. The requested URL is stored as a tag on the ImageView and captured by
 * each CustomerPictureCallback, so a late response for a row that has since been rebound is
 * dropped. changePreviousLoginModel swaps the backing list without notifying observers.
 */
package com.paypal.here.activities.login;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.paypal.here.R;
import com.paypal.here.domain.merchant.PreviousLoginInfo;
import com.paypal.here.services.ImageDownloadingService;

import java.util.List;

public class PreviousLoginAdapter extends BaseAdapter
{
    private Context _context;
    private List<PreviousLoginInfo> _previousLoginInfoList;
    private LayoutInflater _inflater;


    public PreviousLoginAdapter(Context c, LayoutInflater inflater, List<PreviousLoginInfo> previousLoginInfoList) {
        this._context = c;
        this._previousLoginInfoList = previousLoginInfoList;
        this._inflater = inflater;
    }

    @Override
    public View getView(int position, View view, final ViewGroup viewGroup) {
        PreviousLoginInfo previousLoginInfo = _previousLoginInfoList.get(position);
        // A recycled row is reused as is, so a null list entry on a recycled row keeps the
        // previous entry's name, image and tag.
        LinearLayout row = (LinearLayout) view;

        if (view == null)
        {
            row = (LinearLayout) _inflater.inflate(R.layout.login_switch_user_row, null);
        }

        if (previousLoginInfo != null)
        {
            ImageView merchantImageView = (ImageView)row.findViewById(R.id.merchant_icon);
            getUserImage(previousLoginInfo, merchantImageView);

            TextView nameTextView = (TextView)row.findViewById(R.id.name);
            nameTextView.setText(previousLoginInfo.getDisplayName());


            // The row carries the entry it shows under R.id.binding_value, so code holding the row
            // can read that entry back.
            row.setTag(R.id.binding_value, previousLoginInfo);
        }

        return row;
    }

    @Override
    public int getCount() {
        return _previousLoginInfoList.size();
    }

    @Override
    public PreviousLoginInfo getItem(int position) {
        return _previousLoginInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable once the list is replaced.
        return position;
    }

    private void getUserImage(final PreviousLoginInfo previousLoginInfo, final ImageView iv_picture)
    {
        String imageUrl = previousLoginInfo.getLogoUrl();

        // The tag is cleared first, so a callback still pending for this ImageView sees isCurrent
        // as false and cannot overwrite the default image.
        if(imageUrl == null || "".equals(imageUrl))
        {
            iv_picture.setTag(R.id.binding_value, null);
            iv_picture.setImageDrawable(_context.getResources().getDrawable(R.drawable.img_default_user_64));
            return;
        }

        // The tag must be set before the callback is constructed, because its constructor reads
        // this tag as the URL it waits for.
        iv_picture.setTag(R.id.binding_value, imageUrl);
        ImageDownloadingService.getInstance().get(imageUrl, new CustomerPictureCallback(iv_picture));
    }

    public class CustomerPictureCallback implements ImageLoader.ImageListener
    {

        private ImageView imageView;
        private Object requestedUrl;

        public CustomerPictureCallback(ImageView imageView)
        {
            this.imageView = imageView;
            this.requestedUrl = imageView.getTag(R.id.binding_value);
        }

        /**
         * Example: a row is bound to URL A, recycled and rebound to URL B before A's image
         * arrives; the tag now holds B, so A's callback returns early and B's image is not
         * replaced.
         */
        private boolean isCurrent()
        {
            Object current = imageView.getTag(R.id.binding_value);
            return current != null && current.equals(requestedUrl);
        }

        @Override
        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate)
        {
            if(!isCurrent())
            {
                return;
            }

            Bitmap bounded = response.getBitmap();

            // Volley's ImageLoader calls back immediately with no bitmap when the image is not
            // cached, so the default shows until the network response arrives.
            if(bounded == null)
            {
                imageView.setImageDrawable(_context.getResources().getDrawable(R.drawable.img_default_user_64));
            }
            else
            {
                imageView.setImageBitmap(bounded);
            }

            // Runs after every non-immediate response and asks the list to redraw.
            if(!isImmediate)
            {
                notifyDataSetChanged();
            }

        }

        @Override
        public void onErrorResponse(VolleyError error) {
            if(!isCurrent())
            {
                return;
            }
            // set default user image
            imageView.setImageDrawable(_context.getResources().getDrawable(R.drawable.img_default_user_64));
        }
    }

    /**
     * Only the reference is replaced; the caller has to call notifyDataSetChanged for the list to
     * redraw.
     */
    public void changePreviousLoginModel(List<PreviousLoginInfo> previousLoginInfoList)
    {
        this._previousLoginInfoList = previousLoginInfoList;
    }

}
