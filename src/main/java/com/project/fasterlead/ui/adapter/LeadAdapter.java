/*
 * Binds Leads records to rows of the list_follow_up layout. Each row shows an avatar, the
 * opportunity, product name, phone and registration date and time, plus star and warning buttons
 * whose backgrounds reflect the lead's levels. One click listener, set through setOnClickListener,
 * is shared by the row and both of its buttons. Each of the three views is tagged with the lead id
 * as a string, so the listener gets the clicked view and can read the lead from its tag. Optional
 * text fields with empty values are hidden rather than shown blank.
 */
package com.project.fasterlead.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.project.fasterlead.R;
import com.project.fasterlead.models.Leads;
import com.project.fasterlead.utils.MLog;
import com.project.fasterlead.utils.TimeUtils;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class LeadAdapter extends RecyclerView.Adapter<LeadAdapter.ViewHolder> {
    private static final String TAG = LeadAdapter.class.getSimpleName();

    private List<Leads> mList = new ArrayList<>();
    private Context mContext;
    /**
     * The row and both buttons in each row use this listener. Rows bound before setOnClickListener
     * keep the value they were bound with.
     */
    private View.OnClickListener onClickListener;

    public class ViewHolder extends RecyclerView.ViewHolder {
        public CircleImageView iv_avatar;
        public TextView tv_opportunity, tv_product_name, tv_phone_number, tv_date, tv_time;
        public Button btn_warning, btn_star;
        public LinearLayout ll_item;

        public ViewHolder(View itemView) {
            super(itemView);

            iv_avatar = itemView.findViewById(R.id.iv_avatar);
            tv_opportunity = itemView.findViewById(R.id.tv_opportunity);
            tv_product_name = itemView.findViewById(R.id.tv_product_name);
            tv_phone_number = itemView.findViewById(R.id.tv_phone_number);
            tv_date = itemView.findViewById(R.id.tv_date);
            tv_time = itemView.findViewById(R.id.tv_time);
            btn_warning = itemView.findViewById(R.id.btn_warning);
            btn_star = itemView.findViewById(R.id.btn_star);
            ll_item = itemView.findViewById(R.id.ll_item);
        }
    }

    public LeadAdapter(Context context, List<Leads> leads) {
        mList = leads;
        mContext = context;
    }

    @Override
    public LeadAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.list_follow_up, parent, false);
        LeadAdapter.ViewHolder viewHolder = new LeadAdapter.ViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(LeadAdapter.ViewHolder holder, final int position) {
        MLog.log(1, TAG + " onBindViewHolder:" + position);

        Leads leads = mList.get(position);

        if (leads != null) {
            if (!TextUtils.isEmpty(leads.getThumbnail())) {
                // Picasso replaces any pending request on this ImageView, so a recycled avatar
                // does not later show another lead's picture.
                Picasso.get().load(leads.getThumbnail()).into(holder.iv_avatar);
            } else {
                // A lead with no thumbnail gets the bundled default picture. It is also loaded
                // through Picasso, so it takes over from any earlier request on the view.
                Picasso.get().load(R.drawable.user_defualt).into(holder.iv_avatar);
            }

            // Each optional text view is shown only when its value is non-empty. The explicit
            // VISIBLE undoes a GONE left in this reused row by a previous lead.
            if (!TextUtils.isEmpty(leads.getOpportunity())) {
                holder.tv_opportunity.setVisibility(View.VISIBLE);
                holder.tv_opportunity.setText(leads.getOpportunity());
            } else {
                holder.tv_opportunity.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(leads.getProduct_name())) {
                holder.tv_product_name.setVisibility(View.VISIBLE);
                holder.tv_product_name.setText(leads.getProduct_name());
            } else {
                holder.tv_product_name.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(leads.getPhone())) {
                holder.tv_phone_number.setVisibility(View.VISIBLE);
                holder.tv_phone_number.setText(leads.getPhone());
            } else {
                holder.tv_phone_number.setVisibility(View.GONE);
            }

            // Both buttons go back to the layout's transparent background, since rows are reused.
            // Star levels 1, 2 and 3 each pick a background. Any other value shows no star.
            holder.btn_star.setBackgroundResource(android.R.color.transparent);
            holder.btn_warning.setBackgroundResource(android.R.color.transparent);
            // With star 3, this first chain matches nothing and the separate check below sets
            // star_3. With star 0, the transparent reset above stays in place.
            if (leads.getStar() == 1) {
                holder.btn_star.setBackgroundResource(R.drawable.star_1);
            } else if (leads.getStar() == 2) {
                holder.btn_star.setBackgroundResource(R.drawable.star_2);
            }

            if (leads.getStar() == 3) {
                holder.btn_star.setBackgroundResource(R.drawable.star_3);
            }

            // Warning levels 1 to 3 pick a background the same way. Other values show no warning.
            if (leads.getWarning() == 1) {
                holder.btn_warning.setBackgroundResource(R.drawable.warning_1);
            } else if (leads.getWarning() == 2) {
                holder.btn_warning.setBackgroundResource(R.drawable.warning_2);
            } else if (leads.getWarning() == 3) {
                holder.btn_warning.setBackgroundResource(R.drawable.warning_3);
            }

            // Both the wrapper and its date string are checked before parsing.
            // TimeUtils.parseTimes returns separate date and time strings for the two text views,
            // and a null result leaves those views as they were.
            if (leads.getRegister_time() != null && !TextUtils.isEmpty(leads.getRegister_time().getDate())) {
                TimeUtils.DateTime dateTime = TimeUtils.parseTimes(leads.getRegister_time().getDate());
                if (dateTime != null) {
                    holder.tv_date.setText(dateTime.date);
                    holder.tv_time.setText(dateTime.time);
                }
            }

            // All three clickable views get the same tag, the id as a string (id 42 becomes "42"),
            // so a click on any of them identifies the lead.
            holder.btn_star.setTag(leads.getId() + "");
            holder.btn_star.setOnClickListener(onClickListener);
            holder.btn_warning.setTag(leads.getId() + "");
            holder.btn_warning.setOnClickListener(onClickListener);
            holder.ll_item.setTag(leads.getId() + "");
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
