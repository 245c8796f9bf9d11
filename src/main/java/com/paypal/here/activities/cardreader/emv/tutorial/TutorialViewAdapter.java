/*
 * Grid adapter that shows each tutorial video as a thumbnail and a title, both clickable, and
 * forwards clicks to the TutorialView as a practice-swiping or video event. A thumbnail comes from
 * the bitmap already cached on the video; if there is none, it is downloaded through the image
 * service while a default image shows. Each thumbnail view is tagged with the position it
 * displays. A download that finishes after the view was recycled for another row therefore only
 * caches its bitmap on the video and does not draw it.
 */
package com.paypal.here.activities.cardreader.emv.tutorial;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.paypal.here.R;
import com.paypal.here.domain.tutorial.TutorialVideo;
import com.paypal.here.services.ImageDownloadingService;

import java.util.Arrays;

public class TutorialViewAdapter extends BaseAdapter {

    private TutorialVideo[] _videoList;
    private TutorialView _view;

    private final Context _context;
    private final LayoutInflater _layoutInflater;
    private final ImageDownloadingService _imageDownloadingService;

    public TutorialViewAdapter(final TutorialVideo[] videoList,
            final TutorialView tutorialView, final Context context, final ImageDownloadingService imageDownloadingService) {
        // A null list becomes an empty array, so getCount returns 0. Otherwise the array is
        // copied, so later changes to the caller's array don't reach the grid, though the
        // TutorialVideo objects are shared and receive downloaded thumbnails.
        if (videoList == null) {
            _videoList = new TutorialVideo[0];
        } else {
            _videoList = Arrays.copyOf(videoList, videoList.length);
        }
        _view = tutorialView;

        _context = context;
        _imageDownloadingService = imageDownloadingService;
        _layoutInflater = (LayoutInflater) _context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return _videoList.length;
    }

    @Override
    public TutorialVideo getItem(int position) {
        return _videoList[position];
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids can't tell rows apart.
        return 0;
    }

    /**
     * Download callback for one thumbnail, remembering the video, image view and row position it
     * was started for.
     */
    class VideoImageListener implements ImageListener {
        private TutorialVideo _video;
        private ImageView _imageView;
        int _position;

        public VideoImageListener(final TutorialVideo tutorialVideo,
                final ImageView imageView, int position) {
            _video = tutorialVideo;
            _imageView = imageView;
            _position = position;
        }

        /**
         * Errors are ignored; the default image set before the request stays in place.
         */
        @Override
        public void onErrorResponse(VolleyError error) {
        }

        @Override
        public void onResponse(ImageContainer response, boolean isImmediate) {
            Bitmap bitmap = response.getBitmap();
            // The image view's tag holds the position it now shows. A mismatch means the view was
            // reused; for example, a request started for position 2 now finds tag 7, so the bitmap
            // is only stored on video 2 for its next bind.
            if (!Integer.valueOf(_position).equals(_imageView.getTag())) {
                if (bitmap != null) {
                    _video.setThumbnailImage(bitmap);
                }
                return;
            }
            // Volley's immediate callback can carry a null bitmap; then the current row just keeps
            // the default image.
            if (bitmap != null) {
                _imageView.setBackgroundResource(R.color.white);
                _imageView.setImageBitmap(bitmap);
                // Caching on the video lets the next getView for this row show the image without a
                // new request.
                _video.setThumbnailImage(bitmap);
            } else {
                _imageView.setImageDrawable(_context.getResources().getDrawable(R.drawable.image_default_48));
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated and its holder stored under the view_holder key only when
        // convertView is null; a recycled row reuses its stored holder.
        View view = convertView;
        VideoViewHolder holder = null;

        if (view == null) {
            view = _layoutInflater.inflate(R.layout.tutorial_item, null);
            holder = new VideoViewHolder();

            holder.thumbnailView = (ImageView) view.findViewById(R.id.tutorial_image);
            holder.description = (TextView) view.findViewById(R.id.tutorial_txt);
            view.setTag(R.id.view_holder, holder);
        } else {
            holder = (VideoViewHolder) view.getTag(R.id.view_holder);
        }

        final TutorialVideo video = getItem(position);

        Bitmap thumbnailImage = video.getThumbnailImage();
        String description = video.getTitle();
        boolean isPracticeSwiping = video.getIsPracticeSwiping();

        // Runs on every bind, so a recycled row's thumbnail tag and image are reset for this
        // position before new listeners replace the old ones.
        initThumbnailImage(video, holder.thumbnailView, thumbnailImage, position);

        holder.description.setText(description);
        holder.description.setBackgroundResource(R.drawable.btn_grey_border_bg);

        // handle video button click
        if (isPracticeSwiping) {
            // The image and the text share one listener, so either one triggers the same action.
            OnClickListener onClickListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    _view.goToPracticeSwiping();
                }
            };
            holder.thumbnailView.setOnClickListener(onClickListener);
            holder.description.setOnClickListener(onClickListener);
        } else {
            OnClickListener onClickListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The captured final video means each click acts on the video bound in this
                    // getView call.
                    _view.goToVideoPlayer(video);
                }
            };

            holder.thumbnailView.setOnClickListener(onClickListener);
            holder.description.setOnClickListener(onClickListener);
        }

        return view;
    }

    private void initThumbnailImage(final TutorialVideo video,
            final ImageView thumbnailView, final Bitmap thumbnailImage, final int position) {
        String thumbnailUrl = video.getThumbnailURL();
        // The tag is set before any branch on every bind, so a pending download for the row's
        // previous position sees a mismatch.
        thumbnailView.setTag(Integer.valueOf(position));
        // A cached bitmap is used first; a thumbnail downloaded earlier for this video shows at
        // once with no request.
        if (thumbnailImage != null) {
            thumbnailView.setImageBitmap(thumbnailImage);
            thumbnailView.setBackgroundResource(R.color.white);
        } else if ((thumbnailUrl != null) && (!"".equals(thumbnailUrl))) {
            // The request is sized to the view's current width and height, which are 0 if the view
            // hasn't been laid out yet.
            thumbnailView.setImageDrawable(_context.getResources().getDrawable(R.drawable.image_default_48));
			_imageDownloadingService.get(thumbnailUrl, new VideoImageListener(video, thumbnailView, position), thumbnailView.getWidth(), thumbnailView.getHeight());
        } else {
            // With no cached bitmap and no non-empty URL, only the default image is shown.
            thumbnailView.setImageDrawable(_context.getResources().getDrawable(R.drawable.image_default_48));
        }
    }

    /**
     * Holds a row's image and text views so recycled rows skip the findViewById lookups.
     */
    public class VideoViewHolder {
        protected ImageView thumbnailView;
        protected TextView description;
    }
}
