/*
 * Shows leads in a RecyclerView list and narrows them by a search text. The constructor keeps the
 * full list in mList and starts mListFilter as that same list. Binding and the item count read
 * only mListFilter. getFilter builds a Filter: performFiltering picks rows from mList, and
 * publishResults swaps the result into mListFilter and redraws the list. Each row carries its lead
 * id as a string tag and the one click listener set through setOnClickListener, so that listener
 * can tell rows apart by the clicked view's tag.
 */
package com.project.fasterlead.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.project.fasterlead.R;
import com.project.fasterlead.models.Leads;
import com.project.fasterlead.utils.MLog;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class SearchCreateLeadAdapter extends RecyclerView.Adapter<SearchCreateLeadAdapter.ViewHolder>
        implements Filterable {
    private static final String TAG = "SearchCreateLeadAdapter";
    private List<Leads> mList = new ArrayList<>();
    /**
     * Rows currently shown. After a filter runs, this is either mList itself or a new list holding
     * a subset of its entries.
     */
    private List<Leads> mListFilter = new ArrayList<>();
    private Context mContext;
    private View.OnClickListener onClickListener;

    public class ViewHolder extends RecyclerView.ViewHolder {
        public CircleImageView iv_avatar;
        public TextView tv_opportunity, tv_product_name, tv_phone_number, tv_email, tv_salesperson;
        public LinearLayout ll_item;

        public ViewHolder(View v) {
            super(v);
            iv_avatar = v.findViewById(R.id.iv_avatar);
            tv_opportunity = v.findViewById(R.id.tv_opportunity);
            tv_product_name = v.findViewById(R.id.tv_product_name);
            tv_phone_number = v.findViewById(R.id.tv_phone_number);
            tv_email = v.findViewById(R.id.tv_email);
            tv_salesperson = v.findViewById(R.id.tv_salesperson);
            ll_item = v.findViewById(R.id.ll_item);
        }
    }

    /**
     * Both fields refer to the same passed list object; no copy is made.
     */
    public SearchCreateLeadAdapter(Context mContext, List<Leads> list) {
        this.mList = list;
        this.mListFilter = list;
        this.mContext = mContext;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_search_create_lead, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        MLog.log(1, TAG + " onBindViewHolder:" + position);
        // Positions index mListFilter, so they count within the filtered rows, not the full list.
        Leads item = mListFilter.get(position);
        if (item != null) {
            // An empty or null thumbnail loads the bundled default avatar instead, so the avatar
            // is replaced on every bind, also in recycled holders.
            if (!TextUtils.isEmpty(item.getThumbnail()))
                Picasso.get().load(item.getThumbnail()).into(holder.iv_avatar);
            else
                Picasso.get().load(R.drawable.user_defualt).into(holder.iv_avatar);
            // Each text field is either shown with its value or set GONE when empty. Both branches
            // are needed because holders are reused and would otherwise keep an earlier lead's
            // visibility and text.
            if (!TextUtils.isEmpty(item.getOpportunity())) {
                holder.tv_opportunity.setVisibility(View.VISIBLE);
                holder.tv_opportunity.setText(item.getOpportunity());
            } else
                holder.tv_opportunity.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(item.getProduct_name())) {
                holder.tv_product_name.setVisibility(View.VISIBLE);
                holder.tv_product_name.setText(item.getProduct_name());
            } else
                holder.tv_product_name.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(item.getEmail())) {
                holder.tv_email.setVisibility(View.VISIBLE);
                holder.tv_email.setText(item.getEmail());
            } else
                holder.tv_email.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(item.getPhone())) {
                holder.tv_phone_number.setVisibility(View.VISIBLE);
                holder.tv_phone_number.setText(item.getPhone());
            } else
                holder.tv_phone_number.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(item.getSales_name())) {
                holder.tv_salesperson.setVisibility(View.VISIBLE);
                // The salesperson line is formatted from a string resource, with the name as its
                // argument.
                holder.tv_salesperson.setText(mContext.getString(R.string.salesperson_name, item.getSales_name()));
            } else
                holder.tv_salesperson.setVisibility(View.GONE);
            // The id is stored as a String tag on the row container, so the shared listener can
            // tell which lead was tapped from the clicked view's tag.
            holder.ll_item.setTag("" + item.getId());
            // The listener current at bind time is attached. Rows bound before setOnClickListener
            // get the new listener only when they are bound again.
            holder.ll_item.setOnClickListener(onClickListener);
        }
    }

    @Override
    public int getItemCount() {
        // Counts the filtered rows; a null list gives zero.
        if (mListFilter != null)
            return mListFilter.size();
        return 0;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // An empty query returns mList itself, so every lead shows, including leads with a
                // null opportunity.
                String charString = charSequence.toString();
                List<Leads> filtered;
                if (charString.isEmpty()) {
                    filtered = mList;

                } else {
                    ArrayList<Leads> filteredList = new ArrayList<>();

                    // Example: the query "ACME" and the opportunity "Acme Roofing" lower to "acme"
                    // and "acme roofing", so the row is kept. Rows with a null opportunity are
                    // skipped.
                    for (Leads row : mList) {

                        // case-insensitive match on the opportunity name only

                        if (row.getOpportunity() != null
                                && row.getOpportunity().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(row);
                        }
                    }

                    filtered = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = filtered;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The result replaces the shown list, and notifyDataSetChanged redraws every row
                // because the code does not track which positions changed.
                mListFilter = (ArrayList<Leads>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
