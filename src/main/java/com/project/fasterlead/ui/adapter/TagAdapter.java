/*
 * Shows a list of tags in a RecyclerView, one row per entry of the list passed to the constructor,
 * each row showing the tag's title. Every row carries its tag id as a string tag on its container,
 * plus the single click listener set through setOnClickListener, so that listener can tell which
 * tag was tapped.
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
import com.project.fasterlead.models.Tag;
import com.project.fasterlead.utils.MLog;

import java.util.ArrayList;
import java.util.List;

public class TagAdapter extends RecyclerView.Adapter<TagAdapter.ViewHolder>{
    private static final String TAG = "TagAdapter";
    private List<Tag> mList = new ArrayList<>();
    private Context mContext;
    private View.OnClickListener onClickListener;

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_name;
        public LinearLayout ll_item;

        public ViewHolder(View v) {
            super(v);
            tv_name = v.findViewById(R.id.tv_name);
            ll_item = v.findViewById(R.id.ll_item);
        }
    }

    /**
     * The passed list is kept as is, not copied, and getItemCount reads its size on each call.
     */
    public TagAdapter(Context mContext, List<Tag> list) {
        this.mList = list;
        this.mContext = mContext;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_tags, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        MLog.log(1, TAG + " onBindViewHolder:" + position);
        Tag item = mList.get(position);
        if (item != null) {
            holder.tv_name.setText(item.getTitle());
            // The id is stored as a String tag, which the shared click listener can read back from
            // the clicked view.
            holder.ll_item.setTag("" + item.getId());
            // Rows bound before setOnClickListener keep the earlier listener until they are bound
            // again.
            holder.ll_item.setOnClickListener(onClickListener);
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows as zero rows.
        if (mList != null)
            return mList.size();
        return 0;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
