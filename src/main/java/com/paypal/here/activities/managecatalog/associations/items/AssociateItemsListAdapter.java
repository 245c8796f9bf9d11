/*
 * Renders each row of the option-set association list as the option set's name plus a check mark,
 * shown only when the row is currently associated. Rows reuse recycled views through a ViewHolder
 * stored as the view's tag. The product image slot of the shared row layout is hidden.
 */
package com.paypal.here.activities.managecatalog.associations.items;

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
import com.paypal.here.domain.shopping.ProductOptionSet;

public class AssociateItemsListAdapter extends GenericManageAssociationsListAdapter {

    public AssociateItemsListAdapter(Context context, GenericManageAssociationsModel model,
                                     LayoutInflater inflater) {
        super(context, model, inflater);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Views are inflated and their children looked up only on first use. Recycled rows get the
        // holder back from the tag, which avoids repeated findViewById calls.
        if(convertView == null){
            viewHolder = new ViewHolder();
            convertView = _layoutInflater.inflate(R.layout.associate_list_item, parent, false);
            viewHolder.image = (ImageView) convertView.findViewById(R.id.product_image);
            viewHolder.name = (TextView) convertView.findViewById(R.id.item_name);
            viewHolder.check = (ImageView) convertView.findViewById(R.id.item_selected);

            // Hidden once at inflation; this adapter never makes it visible again, so recycled
            // rows keep it hidden.
            viewHolder.image.setVisibility(View.GONE);

            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }


        // The unchecked cast assumes the model's list holds ProductOptionSet elements, which is
        // how AssociateItemsPresenter fills it.
        GenericManageAssociationsPresenter.AssociatedElements<ProductOptionSet> assocElements =
                (GenericManageAssociationsPresenter.AssociatedElements<ProductOptionSet>) getItem(position);
        if(assocElements.isAssociated()){
            viewHolder.check.setVisibility(View.VISIBLE);
        }
        else{
            // INVISIBLE rather than GONE keeps the row layout the same size whether or not the
            // check is shown.
            viewHolder.check.setVisibility(View.INVISIBLE);
        }

        ProductOptionSet product = assocElements.getElement();
        viewHolder.name.setText(product.getName());

        return convertView;
    }

    static class ViewHolder{
        ImageView image;
        TextView name;
        ImageView check;
    }
}
