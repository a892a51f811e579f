/*
 * Binds a list of History entries to rows of the list_action_log layout in a RecyclerView, one row
 * per entry. The adapter reads the list given to its constructor on every bind and count, so that
 * list is the data it shows. Each row shows the entry's creation date and its log text, and hides
 * either view when that text is empty. A status label comes from AppManager, which maps the
 * entry's status value to text.
 */
package com.project.fasterlead.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.project.fasterlead.R;
import com.project.fasterlead.models.History;
import com.project.fasterlead.utils.AppManager;
import com.project.fasterlead.utils.MLog;

import java.util.ArrayList;
import java.util.List;

public class ActionLogAdapter extends RecyclerView.Adapter<ActionLogAdapter.ViewHolder> {
    private static final String TAG = ActionLogAdapter.class.getSimpleName();

    /**
     * The constructor replaces this with its argument, so the empty list only stands until then.
     */
    private List<History> mList = new ArrayList<>();
    private Context mContext;

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_date_create, tv_logs, tv_status;

        public ViewHolder(View itemView) {
            super(itemView);

            tv_date_create = itemView.findViewById(R.id.tv_date_create);
            tv_logs = itemView.findViewById(R.id.tv_logs);
            tv_status = itemView.findViewById(R.id.tv_status);
        }
    }

    public ActionLogAdapter(Context context, List<History> histories) {
        mList = histories;
        mContext = context;
    }

    @Override
    public ActionLogAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.list_action_log, parent, false);
        ActionLogAdapter.ViewHolder viewHolder = new ViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ActionLogAdapter.ViewHolder holder, final int position) {
        MLog.log(1, TAG + " onBindViewHolder:" + position);

        // For a null entry at this position nothing below runs, and the recycled row keeps
        // whatever it showed before.
        History history = mList.get(position);

        if (history != null) {
            if (!TextUtils.isEmpty(history.getDate_create())) {
                // Visibility is set in both branches because a reused row may have been hidden by
                // an earlier entry that had no date.
                holder.tv_date_create.setVisibility(View.VISIBLE);
                holder.tv_date_create.setText(history.getDate_create());
            } else {
                holder.tv_date_create.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(history.getLogs())) {
                holder.tv_logs.setVisibility(View.VISIBLE);
                holder.tv_logs.setText(history.getLogs());
            } else {
                holder.tv_logs.setVisibility(View.GONE);
            }

            // Status text is set whatever the status is; AppManager.getCallStatus decides the
            // label for each value.
            holder.tv_status.setText(AppManager.getCallStatus(history.getStatus()));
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
}
