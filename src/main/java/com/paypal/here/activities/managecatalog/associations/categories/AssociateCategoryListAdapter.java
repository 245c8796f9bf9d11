/*
 * Category adapter that renders each AssociatedElements row as a category name, with a check mark
 * shown when the row is currently associated. Rows are recycled through a ViewHolder stored in the
 * row view's tag. Each row layout is therefore inflated and searched once, and later calls only
 * rebind the name and check.
 */
package com.paypal.here.activities.managecatalog.associations.categories;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.paypal.here.R;
import com.paypal.here.activities.managecatalog.associations.GenericManageAssociationsListAdapter;
import com.paypal.here.activities.managecatalog.associations.GenericManageAssociationsModel;
import com.paypal.here.activities.managecatalog.associations.GenericManageAssociationsPresenter;
import com.paypal.here.domain.shopping.ProductCategory;

public class AssociateCategoryListAdapter extends GenericManageAssociationsListAdapter {

    public AssociateCategoryListAdapter(Context ctx, GenericManageAssociationsModel model, LayoutInflater inflater) {
        super(ctx, model, inflater);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = _layoutInflater.inflate(R.layout.associate_list_item, parent, false);
            holder.image = (ImageView) convertView.findViewById(R.id.product_image);
            holder.name = (TextView) convertView.findViewById(R.id.item_name);
            holder.check = (ImageView) convertView.findViewById(R.id.item_selected);
            // The image is hidden only when the row is created; recycled rows keep that state and
            // nothing here shows it again.
            holder.image.setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        GenericManageAssociationsPresenter.AssociatedElements cat =
                (GenericManageAssociationsPresenter.AssociatedElements) getItem(position);

        if (cat.isAssociated()) {
            holder.check.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the check's layout space, so names stay aligned whether or not a row
            // is ticked.
            holder.check.setVisibility(View.INVISIBLE);
        }

        // This cast holds because the category presenter stores only ProductCategory elements in
        // the list.
        ProductCategory element = (ProductCategory)cat.getElement();
        holder.name.setText(element.getName());

        return convertView;

    }

    /**
     * Caches a row's child views so findViewById runs only on inflation.
     */
    static class ViewHolder {
        ImageView image;
        TextView name;
        ImageView check;
    }
}
