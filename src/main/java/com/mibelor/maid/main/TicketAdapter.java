/*
 * Binds a list of Ticket coupons to rows of an AdapterView such as a ListView, looking up the row
 * layout, views, strings, colors and drawables by resource name at runtime. A row's look depends
 * on isAvailable and on the ticket's end time compared with now, which setNow supplies in the same
 * seconds unit. Live tickets get a use button and a countdown icon in their last three days, while
 * the rest are greyed out. The ticket type picks the number, unit and title text, and a tap on the
 * use button reports the row position to the listener set with setOnItemClickListener.
 */
package com.mibelor.maid.main;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibelor.maid.main.model.ResourceUtil;

import java.text.SimpleDateFormat;
import java.util.List;

public class TicketAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Package-private and replaced by setTickets; a null list shows zero rows.
     */
    List<Ticket> tickets;
    /**
     * Current time in seconds, matching Ticket.getEndTime. It stays 0 until setNow is called, so
     * before that any ticket with a positive end time counts as unexpired.
     */
    private long now;
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public TicketAdapter(Context context, List<Ticket> tickets) {
        this.context = context;
        this.tickets = tickets;
    }

    /**
     * 获取优惠券列表中的某一个优惠券
     */
    public Ticket getTicket(int position) {
        // A null list gives null; an index outside the list throws from List.get.
        return tickets != null ? tickets.get(position) : null;
    }

    /**
     * 获取优惠券列表
     */
    public List<Ticket> getTickets() {
        return tickets;
    }

    public static String formatDate(long timestamp) {
        // Ticket times are in seconds while SimpleDateFormat takes milliseconds, so 86400 becomes
        // 86400000.
        timestamp *= 1000L;
        // Formats in the device's default time zone; a formatting error is printed and null is
        // returned.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
        String rst = null;
        try {
            rst = sdf.format(timestamp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rst;
    }

    public void setNow(long now) {
        this.now = now;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setTickets(List<Ticket> tickets) {
        // Only swaps the reference; the list redraws once the caller calls notifyDataSetChanged.
        this.tickets = tickets;
    }

    @Override
    public int getCount() {
        return tickets != null ? tickets.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getTicket(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the row's place and not the ticket.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            Log.d("ActivityTicketAdapter", "null position = " + position);
            // getIdentifier returns 0 when this package has no "item_ticket" layout, and inflate
            // then throws.
            int id = context.getResources().getIdentifier("item_ticket", "layout", context.getPackageName());
            convertView = LayoutInflater.from(context).inflate(id, null);
            viewHolder = new ViewHolder();
            viewHolder.statusIcon = convertView.findViewById(ResourceUtil.getId(context, "iv_ticket_status"));
            viewHolder.numberView = (TextView) convertView.findViewById(ResourceUtil.getId(context, "tv_number"));
            viewHolder.unitView = (TextView) convertView.findViewById(ResourceUtil.getId(context, "tv_unit"));
            viewHolder.titleView = (TextView) convertView.findViewById(ResourceUtil.getId(context, "tv_title"));
            viewHolder.detailView = (TextView) convertView.findViewById(ResourceUtil.getId(context, "tv_ticket_detial"));
            viewHolder.contentView = (TextView) convertView.findViewById(ResourceUtil.getId(context, "tv_content"));
            viewHolder.timeTitleView = (TextView) convertView.findViewById(ResourceUtil.getId(context, "tv_time_title"));
            viewHolder.dueTimeView = (TextView) convertView.findViewById(ResourceUtil.getId(context, "tv_due_time"));
            viewHolder.goToUseView = (TextView) convertView.findViewById(ResourceUtil.getId(context, "tv_go_to_use"));
            // The holder is stored on the view, so a recycled convertView skips the findViewById
            // lookups.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (tickets != null) {
            Ticket ticket = tickets.get(position);
            // A ticket is expired once its end time is at or before now; end time 1000 with now
            // 1000 counts as expired.
            boolean isExpire = ticket.getEndTime() - this.now <= 0;
            // A recycled row may still show an icon from an earlier ticket, so the icon is hidden
            // first and shown again only where a case below needs it.
            viewHolder.statusIcon.setVisibility(View.GONE);
            if (!isExpire && ticket.isAvailable()) {
                viewHolder.goToUseView.setVisibility(View.VISIBLE);
                String userId = UserInfoPrefs.getInstance().getUserId(context);
                int bindAppId = ticket.getBindAppId();
                Log.d("ActivityTicketAdapter", "getView: " + userId + ", " + bindAppId);
                // The button reads "go_to_use" only for a logged-in user whose id string equals
                // the bound app id in decimal, for example user "42" and bind id 42; otherwise it
                // reads "not_bind_ticket".
                if (UserInfoPrefs.getInstance().isLoggedIn(context) && userId.equals("" + bindAppId)) {
                    viewHolder.goToUseView.setText(ResourceUtil.getString(context, "go_to_use"));
                } else {
                    viewHolder.goToUseView.setText(ResourceUtil.getString(context, "not_bind_ticket"));
                }
                long difftime = ticket.getEndTime() - this.now;
                // Remaining time is rounded up to whole days: 90000 seconds gives 1.04, so 2, and
                // exactly 86400 gives 1. This branch requires an unexpired ticket, so the
                // difference is positive and the result is at least 1.
                int lastTime = (int) Math.ceil((difftime * 1.0) / (24 * 60 * 60));
                Log.d("ActivityTicketAdapter", "lastTime = " + lastTime + ", difftime = " + (difftime));
                // Only 1 to 3 days left picks an icon, named "ticket_duetime_01" to
                // "ticket_duetime_03"; with 4 or more days the icon stays hidden.
                if (lastTime <= 3 && lastTime > 0) {
                    viewHolder.statusIcon.setImageResource(ResourceUtil.getDrawable(context, "ticket_duetime_0" + lastTime));
                    viewHolder.statusIcon.setVisibility(View.VISIBLE);
                }
                viewHolder.numberView.setTextColor(ResourceUtil.getColor(context, "ticket_number_life_color"));
                viewHolder.unitView.setTextColor(ResourceUtil.getColor(context, "ticket_number_life_color"));
                viewHolder.titleView.setTextColor(ResourceUtil.getColor(context, "ticket_title_life_color"));
                viewHolder.contentView.setTextColor(ResourceUtil.getColor(context, "ticket_content_life_color"));
                viewHolder.timeTitleView.setTextColor(ResourceUtil.getColor(context, "ticket_time_space_life_color"));
                viewHolder.dueTimeView.setTextColor(ResourceUtil.getColor(context, "ticket_time_space_life_color"));
            } else {
                viewHolder.goToUseView.setVisibility(View.GONE);
                // A ticket that is unavailable but not yet expired is greyed out with no status
                // icon.
                if (isExpire) {
                    viewHolder.statusIcon.setImageResource(ResourceUtil.getDrawable(context, "ticket_duetime"));
                    viewHolder.statusIcon.setVisibility(View.VISIBLE);
                }

                int color = ResourceUtil.getColor(context, "ticket_gone_color");
                viewHolder.numberView.setTextColor(color);
                viewHolder.unitView.setTextColor(color);
                viewHolder.titleView.setTextColor(color);
                viewHolder.contentView.setTextColor(color);
                viewHolder.timeTitleView.setTextColor(color);
                viewHolder.dueTimeView.setTextColor(color);
            }
            int type = ticket.getType();
            String time = formatDate(ticket.getEndTime());
            // The description row is shown only when its text is non-empty.
            viewHolder.contentView.setVisibility(!TextUtils.isEmpty(ticket.getDescription()) ? View.VISIBLE : View.GONE);
            viewHolder.contentView.setText(ticket.getDescription());
            viewHolder.dueTimeView.setText(time);
            // A type other than 1 to 4 sets none of these views, so a recycled row keeps the
            // number, unit, title and detail of the ticket it showed before.
            switch (type) {
                case 1:
                    viewHolder.numberView.setText("" + ticket.getDiscount());
                    viewHolder.unitView.setText("折");
                    viewHolder.titleView.setText("折扣券");
                    viewHolder.detailView.setText("");
                    viewHolder.detailView.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    // The cast drops any fraction, so 9.9 shows as 9.
                    viewHolder.numberView.setText("" + (int) ticket.getFixedValue());
                    viewHolder.unitView.setText("元");
                    viewHolder.titleView.setText("定额券");
                    viewHolder.detailView.setText("");
                    viewHolder.detailView.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    viewHolder.numberView.setText("" + (int) ticket.getReduceValue());
                    viewHolder.unitView.setText("元");
                    viewHolder.titleView.setText("满减券");
                    try {
                        Log.d("ActivityTicketAdapter", "fullPrice = " + ticket.getFullPrice());
                        // Example: full price 100 and reduce value 20 give "(满100减20)", with both
                        // values cut to whole numbers.
                        viewHolder.detailView.setText("(满" + (int) ticket.getFullPrice() + "减" + (int) ticket.getReduceValue() + ")");
                        viewHolder.detailView.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 4:
                    viewHolder.numberView.setText("" + ticket.getExperienceDays());
                    viewHolder.unitView.setText("天");
                    viewHolder.titleView.setText("体验券");
                    viewHolder.detailView.setText("");
                    viewHolder.detailView.setVisibility(View.GONE);
                    break;
            }
        }
        // A new listener is set on every bind so that a recycled button reports the row's current
        // position. The listener field is read at click time, so a listener set after binding
        // still receives clicks.
        viewHolder.goToUseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });
        return convertView;
    }

    /**
     * Holds one row's views; it is created once per inflated row and reused while that view is
     * recycled.
     */
    class ViewHolder {
        ImageView statusIcon;
        TextView numberView;
        TextView unitView;
        TextView titleView;
        TextView detailView;
        TextView contentView;
        TextView timeTitleView;
        TextView dueTimeView;
        TextView goToUseView;
    }
}
