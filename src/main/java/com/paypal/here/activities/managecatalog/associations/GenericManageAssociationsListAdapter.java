/*
 * Base list adapter that reads rows straight from the shared model's elementList, so subclasses
 * supply only getView. Count and items always reflect whichever list the model holds at the moment
 * of the call, so replacing the list needs only a redraw.
 */
package com.paypal.here.activities.managecatalog.associations;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

public abstract class GenericManageAssociationsListAdapter extends BaseAdapter {

    protected GenericManageAssociationsModel _model;
    public final LayoutInflater _layoutInflater;
    public Context _context;

    public GenericManageAssociationsListAdapter (Context ctx,
                                                 GenericManageAssociationsModel model,
                                                 LayoutInflater inflater) {

        _model = model;
        _layoutInflater = inflater;
        _context = ctx;

    }

    @Override
    public int getCount() {
        return _model.elementList.value().size();
    }

    @Override
    public Object getItem(int position) {
        return _model.elementList.value().get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so rows are told apart only by position.
        return 0;
    }
}
