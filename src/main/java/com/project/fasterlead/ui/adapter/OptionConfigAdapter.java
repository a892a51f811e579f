/*
 * Shows OptionConfig items as rows of the list_tags layout, each showing a title. The row
 * container is tagged with the item's id as a string and wired to the one listener given through
 * setOnClickListener. A click therefore hands that listener the row view, whose tag names the
 * chosen item. The list passed to the constructor is read on every bind and count.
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
import com.project.fasterlead.models.OptionConfig;
import com.project.fasterlead.utils.MLog;

import java.util.ArrayList;
import java.util.List;

public class OptionConfigAdapter extends RecyclerView.Adapter<OptionConfigAdapter.ViewHolder> {
    private static final String TAG = OptionConfigAdapter.class.getSimpleName();

    private List<OptionConfig> mList = new ArrayList<>();
    private Context mContext;
    /**
     * Copied into each row at bind time, so set it before the list is first drawn.
     */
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

    public OptionConfigAdapter(Context context, List<OptionConfig> optionConfigs) {
        mList = optionConfigs;
        mContext = context;
    }

    @Override
    public OptionConfigAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.list_tags, parent, false);
        OptionConfigAdapter.ViewHolder viewHolder = new OptionConfigAdapter.ViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(OptionConfigAdapter.ViewHolder holder, final int position) {
        MLog.log(1, TAG + " onBindViewHolder:" + position);

        OptionConfig optionConfig = mList.get(position);

        if (optionConfig != null) {
            holder.tv_name.setText(optionConfig.getTitle());
            // Concatenating with an empty string turns the id into text; for example, 5 becomes
            // "5", which the listener reads back with getTag.
            holder.ll_item.setTag(optionConfig.getId() + "");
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
