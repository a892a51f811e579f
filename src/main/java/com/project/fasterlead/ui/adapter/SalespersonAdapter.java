/*
 * Lists salespeople by full name in rows of list_salesperson and filters them by a typed search
 * text. Two lists are kept: mList holds every salesperson and is the source for filtering, while
 * rows and the count are drawn from mListFilter. getFilter builds a Filter that does the matching
 * in performFiltering. Its result replaces mListFilter in publishResults, followed by a full
 * refresh. Row clicks go to the listener from setOnClickListener, with the salesperson id as the
 * row's tag.
 */
package com.project.fasterlead.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.project.fasterlead.R;
import com.project.fasterlead.models.Salesperson;
import com.project.fasterlead.utils.MLog;

import java.util.ArrayList;
import java.util.List;

public class SalespersonAdapter extends RecyclerView.Adapter<SalespersonAdapter.ViewHolder> implements Filterable  {
    private static final String TAG = "SalespersonAdapter";

    private List<Salesperson> mList = new ArrayList<>();
    /**
     * Starts as the same list object as mList, so every salesperson shows until a filter runs.
     */
    private List<Salesperson> mListFilter = new ArrayList<>();
    private Context mContext;
    private View.OnClickListener onClickListener;

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_name;
        public LinearLayout ll_item;

        public ViewHolder(View itemView) {
            super(itemView);

            tv_name = itemView.findViewById(R.id.tv_name);
            ll_item = itemView.findViewById(R.id.ll_item);
        }
    }

    public SalespersonAdapter(Context context, List<Salesperson> salespersons) {
        mList = salespersons;
        // Both fields point at one list here, so until filtering replaces mListFilter, changes to
        // the caller's list show in both.
        mListFilter = mList;
        mContext = context;
    }

    @Override
    public SalespersonAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.list_salesperson, parent, false);
        SalespersonAdapter.ViewHolder viewHolder = new SalespersonAdapter.ViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(SalespersonAdapter.ViewHolder holder, final int position) {
        MLog.log(1, TAG + " onBindViewHolder:" + position);

        // The position indexes the filtered list, so names and tags come from the subset currently
        // shown.
        Salesperson salesperson = mListFilter.get(position);

        if (salesperson != null) {
            holder.tv_name.setText(salesperson.getFullname());
            holder.ll_item.setTag(salesperson.getId() + "");
            holder.ll_item.setOnClickListener(onClickListener);
        }
    }

    @Override
    public int getItemCount() {
        if (mListFilter != null) {
            return mListFilter.size();
        }


        return 0;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Filter runs this on a worker thread. It only reads mList and builds a new list
                // for a non-empty query.
                String charString = constraint.toString();
                List<Salesperson> filtered;
                // An empty query gives back the full list object itself rather than a copy.
                if (charString.isEmpty()) {
                    filtered = mList;
                } else {
                    List<Salesperson> filteredList = new ArrayList<>();
                    for (Salesperson row : mList) {
                        // Both sides are lowercased, so this is a case-insensitive substring test;
                        // for example, the query "TH" matches any full name containing "th" in any
                        // case.
                        if (row.getFullname().toLowerCase().contains(charString.toLowerCase())) {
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
                // Filter calls publishResults on the main thread, so swapping the list and calling
                // notifyDataSetChanged here keeps the RecyclerView's reads on that thread.
                mListFilter = (ArrayList<Salesperson>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
