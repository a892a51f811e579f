/*
 * Shows a list of CallStatus choices as rows of list_call_status, each with a title and an icon
 * that Picasso loads from the status's icon value. Clicks on every row go to one shared listener
 * set through setOnClickListener. Each row's tag carries the status id as a string, so the
 * listener can tell rows apart by reading the tag of the clicked view. Set the listener before
 * rows are bound, because binding copies the field's current value into each row, and a later
 * change reaches only rows bound after it.
 */
package com.project.fasterlead.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.project.fasterlead.R;
import com.project.fasterlead.models.CallStatus;
import com.project.fasterlead.utils.MLog;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class CallStatusAdapter extends RecyclerView.Adapter<CallStatusAdapter.ViewHolder> {
    private static final String TAG = "CallStatusAdapter";

    private List<CallStatus> mList = new ArrayList<>();
    private Context mContext;
    private View.OnClickListener onClickListener;

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_name;
        public ImageView ic_icon;
        public LinearLayout ll_item;

        public ViewHolder(View itemView) {
            super(itemView);

            tv_name = itemView.findViewById(R.id.tv_name);
            ic_icon = itemView.findViewById(R.id.ic_icon);
            ll_item = itemView.findViewById(R.id.ll_item);
        }
    }

    public CallStatusAdapter(Context context, List<CallStatus> callStatuses) {
        mList = callStatuses;
        mContext = context;
    }

    @Override
    public CallStatusAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.list_call_status, parent, false);
        CallStatusAdapter.ViewHolder viewHolder = new CallStatusAdapter.ViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(CallStatusAdapter.ViewHolder holder, final int position) {
        MLog.log(1, TAG + " onBindViewHolder:" + position);

        CallStatus callStatus = mList.get(position);

        if (callStatus != null) {
            holder.tv_name.setText(callStatus.getTitle());
            if (!TextUtils.isEmpty(callStatus.getIcons())) {
                // Picasso ties each request to its ImageView, so this load takes the place of any
                // earlier request on the recycled view.
                Picasso.get().load(callStatus.getIcons()).into(holder.ic_icon);
            } else {
                // With no icon, any pending load on this recycled ImageView is cancelled first.
                // Otherwise an old image could arrive and overwrite the cleared view.
                Picasso.get().cancelRequest(holder.ic_icon);
                holder.ic_icon.setImageDrawable(null);
            }

            // Concatenating with an empty string turns the id into text; for example, id 7 gives
            // the tag "7".
            holder.ll_item.setTag(callStatus.getId() + "");
            holder.ll_item.setOnClickListener(onClickListener);
        }
    }

    @Override
    public int getItemCount() {
        if (mList != null) {
            return mList.size();
        }

        return 0;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
