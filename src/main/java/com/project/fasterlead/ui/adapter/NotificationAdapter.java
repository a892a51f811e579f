/*
 * Lists Logs entries as rows of the list_notification layout. Each row shows the log text and a
 * creation time formatted by TimeUtils.convertTimeNotification. The list passed to the constructor
 * is read directly on every bind and count, so changes to it show up after the adapter is
 * notified.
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
import com.project.fasterlead.models.Logs;
import com.project.fasterlead.utils.MLog;
import com.project.fasterlead.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ViewHolder> {
    private static final String TAG = NotificationAdapter.class.getSimpleName();

    private List<Logs> mList = new ArrayList<>();
    private Context mContext;
    private View.OnClickListener onClickListener;

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_name, tv_date;
        public LinearLayout ll_item;

        public ViewHolder(View itemView) {
            super(itemView);

            tv_name = itemView.findViewById(R.id.tv_name);
            tv_date = itemView.findViewById(R.id.tv_date);
            ll_item = itemView.findViewById(R.id.ll_item);
        }
    }

    public NotificationAdapter(Context context, List<Logs> logs) {
        mList = logs;
        mContext = context;
    }

    @Override
    public NotificationAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.list_notification, parent, false);
        NotificationAdapter.ViewHolder viewHolder = new NotificationAdapter.ViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(NotificationAdapter.ViewHolder holder, final int position) {
        MLog.log(1, TAG + " onBindViewHolder:" + position);

        // A null entry skips binding, and the recycled row keeps the text it showed before.
        Logs logs = mList.get(position);

        if (logs != null) {
            holder.tv_name.setText(logs.getLogs());
            // The creation time is reached through getCreateAt().getDate() with no null check, so
            // every non-null entry must carry a creation-time object. The raw date string goes to
            // TimeUtils, which produces the text shown.
            holder.tv_date.setText(TimeUtils.convertTimeNotification(logs.getCreateAt().getDate()));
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
