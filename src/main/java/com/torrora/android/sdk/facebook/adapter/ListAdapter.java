/*
 * Shows InviteGiftItem entries in a list, inflating one row layout per item and binding its title,
 * subtitle, icon, detail, extra text and either a badge image or a container. Items are appended
 * with addItem and dropped only by clear, each followed by notifyDataSetChanged. getView reuses
 * recycled rows through a ViewHolder kept as the view tag. bindClick sends taps on the badge or
 * the container to the single ItemClickListener, passing the row's position and holder, so the
 * listener can tell the two targets apart by the view argument.
 */
package com.torrora.android.sdk.facebook.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrora.android.sdk.res.ResourceIds;
import com.torrora.android.sdk.facebook.ui.item.InviteGiftItem;

import java.util.ArrayList;

public class ListAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    /**
     * clear swaps in a new list; addItem alone guards against null before use.
     */
    private ArrayList<InviteGiftItem> items = new ArrayList<>();
    /**
     * May be null; checked at tap time, so rows bound before setListener still reach a listener
     * set later.
     */
    private ItemClickListener listener;

    /**
     * Holds the seven child views found once at inflation, so a recycled row is rebound without
     * findViewById.
     */
    public static class ViewHolder {
        TextView detail;
        LinearLayout container;
        ImageView badge;
        TextView extra;
        ImageView icon;
        TextView subtitle;
        TextView title;
    }

    public interface ItemClickListener {
        void onItemClick(int position, View view, ViewHolder holder);
    }

    public ListAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    private void bindClick(int position, ViewHolder holder) {
        // One listener object serves both targets of this row and captures the position of the
        // current bind, so a recycled row reports the item it now shows.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ListAdapter.this.listener != null) {
                    ListAdapter.this.listener.onItemClick(position, v, holder);
                }
            }
        };
        holder.container.setOnClickListener(listener);
        holder.badge.setOnClickListener(listener);
    }

    public InviteGiftItem getEntry(int position) {
        // Throws IndexOutOfBoundsException for a position outside 0 to getCount() - 1.
        return this.items.get(position);
    }

    public void clear() {
        this.items = new ArrayList<>();
        notifyDataSetChanged();
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public void addItem(InviteGiftItem item) {
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        this.items.add(item);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return getEntry(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they are reused once clear empties the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView != null) {
            // A non-null convertView was made below on an earlier call, so its tag is that
            // ViewHolder.
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder();
            // A null parent means the root's layout_ attributes from the XML are not applied.
            convertView = this.inflater.inflate(ResourceIds.Layout.inviteGiftItem, null);
            holder.title = (TextView) convertView.findViewById(ResourceIds.Id.inviteTitle);
            holder.subtitle = (TextView) convertView.findViewById(ResourceIds.Id.inviteSubtitle);
            holder.icon = (ImageView) convertView.findViewById(ResourceIds.Id.inviteIcon);
            holder.badge = (ImageView) convertView.findViewById(ResourceIds.Id.inviteBadge);
            holder.detail = (TextView) convertView.findViewById(ResourceIds.Id.inviteDetail);
            holder.extra = (TextView) convertView.findViewById(ResourceIds.Id.inviteExtra);
            holder.container = (LinearLayout) convertView.findViewById(ResourceIds.Id.inviteContainer);
            convertView.setTag(holder);
        }
        holder.title.setText(this.items.get(position).getTitle());
        holder.subtitle.setText(this.items.get(position).getSubtitle());
        holder.icon.setImageResource(this.items.get(position).getIcon());
        // Without a badge image the container is shown instead
        if (this.items.get(position).getBadge() == null) {
            // Every bind sets both visibilities because recycled rows keep those of the last item
            // shown.
            holder.badge.setVisibility(View.GONE);
            holder.container.setVisibility(View.VISIBLE);
        } else {
            // Shows the badge and hides the container, the reverse of the branch above.
            holder.badge.setImageResource(this.items.get(position).getBadge());
            holder.badge.setVisibility(View.VISIBLE);
            holder.container.setVisibility(View.GONE);
        }
        // Text is set on every bind, since a recycled row still carries the previous item's
        // values.
        holder.detail.setText(this.items.get(position).getDetail());
        holder.extra.setText(this.items.get(position).getExtra());
        bindClick(position, holder);
        return convertView;
    }
}
