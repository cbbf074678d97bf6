/*
 * Shows LikeGiftItem entries in a grid, inflating one cell layout per item and binding its title,
 * subtitle, icon and badge image. Items are added with addItem and removed only by clear, and each
 * change calls notifyDataSetChanged so the grid asks getCount and getView again. getView reuses
 * recycled cells through a GridViewHolder kept as the view tag, and bindClick sends badge taps to
 * the single registered GridItemClickListener with that cell's position and holder.
 */
package com.torrora.android.sdk.facebook.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrora.android.sdk.res.ResourceIds;
import com.torrora.android.sdk.facebook.ui.item.LikeGiftItem;

import java.util.ArrayList;

public class GridAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    /**
     * clear replaces this list rather than emptying it, and addItem recreates it if null, but
     * getCount, getEntry and getView read it without that check.
     */
    private ArrayList<LikeGiftItem> items = new ArrayList<>();
    /**
     * May be null, in which case badge taps do nothing; it is read at tap time, so setting it
     * later also covers cells already bound.
     */
    private GridItemClickListener listener;

    public interface GridItemClickListener {
        void onItemClick(int position, View view, GridViewHolder holder);
    }

    public static class GridViewHolder {
        ImageView badge;
        ImageView icon;
        TextView subtitle;
        TextView title;
    }

    public GridAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Only the badge is made clickable here. Each bind installs a new listener that captures the
     * current position, so a recycled cell reports the item it shows now, not the one it was built
     * for.
     */
    private void bindClick(int position, GridViewHolder holder) {
        holder.badge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GridAdapter.this.listener != null) {
                    GridAdapter.this.listener.onItemClick(position, v, holder);
                }
            }
        });
    }

    public LikeGiftItem getEntry(int position) {
        // Throws IndexOutOfBoundsException for any position outside 0 to getCount() - 1.
        return this.items.get(position);
    }

    public void clear() {
        this.items = new ArrayList<>();
        notifyDataSetChanged();
    }

    public void setListener(GridItemClickListener listener) {
        this.listener = listener;
    }

    public void addItem(LikeGiftItem item) {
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
        // Ids are positions, so after clear the new first item gets id 0 again.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        GridViewHolder holder;
        if (convertView != null) {
            // A non-null convertView was built below on an earlier call, so its tag holds that
            // GridViewHolder.
            holder = (GridViewHolder) convertView.getTag();
        } else {
            holder = new GridViewHolder();
            // Inflating with a null parent means the root's layout_ attributes from the XML are
            // not applied.
            convertView = this.inflater.inflate(ResourceIds.Layout.likeGiftItem, null);
            holder.title = (TextView) convertView.findViewById(ResourceIds.Id.likeTitle);
            holder.subtitle = (TextView) convertView.findViewById(ResourceIds.Id.likeSubtitle);
            holder.icon = (ImageView) convertView.findViewById(ResourceIds.Id.likeIcon);
            holder.badge = (ImageView) convertView.findViewById(ResourceIds.Id.likeBadge);
            convertView.setTag(holder);
        }
        // All four views are rewritten on every bind because a recycled cell still shows the
        // previous item.
        holder.title.setText(this.items.get(position).getTitle());
        holder.subtitle.setText(this.items.get(position).getSubtitle());
        holder.icon.setImageResource(this.items.get(position).getIcon());
        holder.badge.setImageResource(this.items.get(position).getBadge());
        bindClick(position, holder);
        return convertView;
    }
}
