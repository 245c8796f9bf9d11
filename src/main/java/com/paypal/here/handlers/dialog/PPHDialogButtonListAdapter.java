package com.paypal.here.handlers.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.paypal.here.R;

import java.util.List;

/**
 * Draws each PPHDialog.ButtonHolder as a button with its text and click listener. The list is
 * held, not copied.
 */
public class PPHDialogButtonListAdapter extends BaseAdapter {

	Context _context;
	List<PPHDialog.ButtonHolder> _buttonList;

	public PPHDialogButtonListAdapter(Context c, List<PPHDialog.ButtonHolder> list){

		_context=c;
		_buttonList=list;
	}

	/**
	 * Returns the number of the buttons this list adapter displays
	 */
	@Override
	public int getCount() {

		return _buttonList.size();
	}

	/**
	 * Returns the ButtonHolder at the index passed as paramter
	 */
	@Override
	public Object getItem(int position) {
		return _buttonList.get(position);
	}

	/**
	 * Returns item id position
	 */
	@Override
	public long getItemId(int position) {

		// The position serves as the id, so ids change when the list changes.
		return position;
	}

	/**
	 * Returns a view for a given button in the list
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call, and convertView is not reused.
		View v = inflater.inflate(R.layout.dialog_button_list_item, null);
		Button button = null;
		String label = _buttonList.get(position).getText();
		// The layout must contain a Button with id positiveBtn, or setText fails.
		button = (Button)v.findViewById(R.id.positiveBtn);

		button.setText(label);
		button.setOnClickListener(_buttonList.get(position).getListener());

		return v;
	}

}
