/*
 * Backs a list view with checked-in clients, sorted by their natural order whenever a list is
 * supplied, and builds each row from the client's avatar, name and check-in time. The avatar is
 * loaded asynchronously. Its callback is stored as the image view's tag before the request starts.
 * Because rows are recycled, a response paints only if its callback is still that view's tag, so a
 * late image for an earlier client cannot overwrite the client now shown.
 */
package com.paypal.here.activities;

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
import com.paypal.here.services.ImageDownloadingService;
import com.paypal.here.util.DateTimeUtils;
import com.paypal.merchant.sdk.domain.CheckedInClient;

import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Populates the view with {@link CheckedInClient} entries
 */
public class KBCheckedInCustomerAdapter extends BaseAdapter {

	private List<CheckedInClient> _customers;
	private LayoutInflater _inflater;
	private Context _context;

	public KBCheckedInCustomerAdapter(Context context,
			LayoutInflater layoutInflater, List<CheckedInClient> checkedInCustomers) {
		super();
		_context = context;
		_customers = checkedInCustomers;
		_inflater = layoutInflater;
		// Sorts the caller's list in place, because the adapter keeps that same list reference.
		Collections.sort(_customers);
	}

	public void updateDataSource(List<CheckedInClient> checkedInCustomers) {
		_customers = checkedInCustomers;
		Collections.sort(_customers);
		// Makes the attached list view query getCount and getView again for the new, sorted data.
		notifyDataSetChanged();
	}

	/* (non-Javadoc)
	 * @see android.widget.BaseAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int section, View v, ViewGroup parent) {
		CheckedInClient checkedInClient = _customers.get(section);
		LinearLayout sectionView = (LinearLayout) v;
		// Reuses a recycled row when one is passed in and inflates a new one only otherwise.
		if (sectionView == null) {
			sectionView = (LinearLayout) _inflater.inflate(
					R.layout.checkin_customer_row, null);
		}

		if (checkedInClient != null) {
			getUserImage(checkedInClient, (ImageView) sectionView.findViewById(R.id.customer_icon));
			TextView clientName = (TextView) sectionView.findViewById(R.id.name);
			TextView checkinTime = (TextView) sectionView.findViewById(R.id.checkin_time);
			renderCheckinDate(checkinTime, checkedInClient.getCreatedDate());
			clientName.setText(checkedInClient.getClientsName());
			// Stores the client on the row under the binding_value key, so code holding the row
			// can read which client it shows.
			sectionView.setTag(R.id.binding_value, checkedInClient);
		}

		return sectionView;
	}

	private void renderCheckinDate(TextView checkinTime, Date date) {
		Date current = new Date();
		long timeOfCheckIn = date.getTime();
		// Gives whole elapsed minutes, truncated. For example, 150 seconds gives 2 and shows the
		// "now" text, 45 minutes gives 45 for the minutes-ago format, and 120 minutes shows the
		// clock time. A check-in time in the future gives a negative value and also shows "now".
		long difference = (current.getTime() - timeOfCheckIn) / (60 * 1000);
		//below 2 Minutes
		if (difference <= 2) {   
			checkinTime.setText(_context.getResources().getString(R.string.TimeOfCheckin_Now));
		} else if (difference < 90) {//over 2 and less than 90 minutes, we display the minutes
			checkinTime.setText(String.format(_context.getResources().getString(R.string.TimeOfCheckin_MinutesAgo), difference));
		} else {
			//Greater than 90 otherwise, we display the time of the day (12 hour clock)
			checkinTime.setText(DateTimeUtils.formatCustomDate("hh:mm a", new Date(timeOfCheckIn)));
		}
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		return _customers.size();
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		return _customers.get(position);
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		// Uses the position as the id, so an id follows the row's place in the sorted list, not
		// the client.
		return position;
	}


	private void getUserImage(CheckedInClient checkedInClient, ImageView imageView) {
		String avatarUrl = checkedInClient.getPhotoUrl();
		// With no photo URL, the tag is cleared so that any pending callback for this recycled
		// view is ignored, and the default avatar is shown.
		if(avatarUrl == null || "".equals(avatarUrl)){
			imageView.setTag(null);
			imageView.setImageDrawable(_context.getResources().getDrawable(R.drawable.ic_avatar));
		}else{
			CustomerPictureCallback callback = new CustomerPictureCallback(imageView);
			// The tag is set before the request, so even a response delivered during the get call
			// passes the tag check.
			imageView.setTag(callback);
			ImageDownloadingService.getInstance().get(avatarUrl, callback);
		}
	}

	/**
	 * Callback for downloading the customer picture
	 */
	public class CustomerPictureCallback implements ImageLoader.ImageListener {
		private ImageView imageView;

		public CustomerPictureCallback(ImageView imageView) {
			this.imageView = imageView;
		}

		@Override
		public void onResponse(ImageLoader.ImageContainer imageContainer, boolean arg1) {
			// Drops responses for a view that has since been rebound to another client or to no
			// photo.
			if (imageView.getTag() != this) {
				return;
			}
			Bitmap bitmap = imageContainer.getBitmap();
			// A response without a bitmap falls back to the default avatar.
			if(bitmap==null){
				imageView.setImageDrawable(_context.getResources().getDrawable(R.drawable.ic_avatar));
			}else{
				imageView.setImageBitmap(bitmap);
			}
			// Redraws only this image view after every image response, including one with no bitmap.
			imageView.invalidate();
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			// An error for a view that has been rebound is ignored, so it cannot reset that view's
			// current image.
			if (imageView.getTag() != this) {
				return;
			}
			imageView.setImageDrawable(_context.getResources().getDrawable(R.drawable.ic_avatar));
		}

	}
}
