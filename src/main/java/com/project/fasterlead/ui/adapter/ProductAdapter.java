/*
 * Shows Product items as rows of the list_product_item layout, each showing the product name. The
 * row container is tagged with the product id as a string and given the listener from
 * setOnClickListener, so a click passes that listener a view whose tag identifies the product. The
 * list passed to the constructor is read on every bind and count.
 */
package com.project.fasterlead.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.project.fasterlead.R;
import com.project.fasterlead.models.Product;
import com.project.fasterlead.utils.MLog;

import java.util.ArrayList;
import java.util.List;

public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ViewHolder> {
    private static final String TAG = ProductAdapter.class.getSimpleName();

    private List<Product> mList = new ArrayList<>();
    private Context mContext;
    /**
     * Each row gets this value when it is bound, so it must be set before binding to reach every
     * row.
     */
    private View.OnClickListener onClickListener;

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView product_name;
        public LinearLayout ll_item;

        public ViewHolder(View itemView) {
            super(itemView);

            product_name = itemView.findViewById(R.id.product_name);
            ll_item = itemView.findViewById(R.id.ll_item);
        }
    }

    public ProductAdapter(Context context, List<Product> products) {
        mList = products;
        mContext = context;
    }

    @Override
    public ProductAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.list_product_item, parent, false);
        ProductAdapter.ViewHolder viewHolder = new ProductAdapter.ViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ProductAdapter.ViewHolder holder, final int position) {
        MLog.log(1, TAG + " onBindViewHolder:" + position);

        Product product = mList.get(position);

        if (product != null) {
            holder.product_name.setText(product.getProduct_name());
            // Concatenating with an empty string turns the id into text; for example, id 12 gives
            // the tag "12".
            holder.ll_item.setTag(product.getId() + "");
            holder.ll_item.setOnClickListener(onClickListener);
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of throwing.
        if (mList != null) {
            return mList.size();
        }

        return 0;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
