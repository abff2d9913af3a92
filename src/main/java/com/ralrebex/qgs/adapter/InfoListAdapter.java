/*
 * Lists Content_Channel items, each with a title, time, source and optional cover, in a list owned
 * by a TagInfoActivity, with an optional trailing row for loading more. Callers append items with
 * addAllItem and switch the trailing row with addMore and removeMore, and the row appears only
 * while at least one item is listed. As the list's item-click listener, it opens
 * TagContentActivity for an item. When the trailing row is clicked and no load is running, it sets
 * bAdding, redraws the row as a loading view and starts a GetChannelRunnable thread. bAdding is
 * never reset in this class, and while it is set, further clicks on the trailing row do nothing.
 */
package com.ralrebex.qgs.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrebex.qgs.R;
import com.ralrebex.qgs.activity.TagContentActivity;
import com.ralrebex.qgs.activity.TagInfoActivity;
import com.ralrebex.qgs.model.Content_Channel;
import com.ralrebex.qgs.model.TVColumnInfoTag;
import com.ralrebex.qgs.runnable.GetChannelRunnable;
import com.ralrebex.qgs.util.Dates;
import com.ralrebex.qgs.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class InfoListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    private LayoutInflater mInflater;
    /**
     * Asks for a trailing more row, which shows only while channels is non-empty.
     */
    private boolean bMore;
    /**
     * Set when a load starts from the more row. It picks the loading layout for that row and
     * blocks a second load.
     */
    public boolean bAdding;
    private TagInfoActivity activity;
    /**
     * True when the list has one header row at position 0, which onItemClick ignores and subtracts
     * from later positions.
     */
    private boolean hasHeader;
    private ArrayList<Content_Channel> channels;
    /**
     * Target size in pixels for cover images, read once from dimens.
     */
    private int width;
    private int height;
    /**
     * Tag whose id feeds the load thread and whose name goes to the content screen. The load is
     * skipped when it is null, but a content click still reads its name.
     */
    private TVColumnInfoTag item;

    public InfoListAdapter(Context context, boolean hasHeader, TVColumnInfoTag item) {
        // The context must be a TagInfoActivity or the cast throws, because its handler, timeStamp
        // and page are read later.
        this.activity = (TagInfoActivity) context;
        this.hasHeader = hasHeader;
        this.item = item;
        this.mInflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        bMore = false;
        bAdding = false;
        channels = new ArrayList<Content_Channel>();
        width = activity.getResources().getDimensionPixelSize(R.dimen.channel_icon_width);
        height = activity.getResources().getDimensionPixelSize(R.dimen.channel_icon_height);
    }

    public void addMore() {
        bMore = true;
    }

    public void removeMore() {
        bMore = false;
    }

    public void addAllItem(List<Content_Channel> channels) {
        this.channels.addAll(channels);
    }

    @Override
    public int getCount() {
        // For example, 20 items with bMore give 21 rows, the last (index 20) being the more row.
        // With no items the count stays 0 even if bMore is set.
        int rc = this.channels.size();
        if (bMore && this.channels.size() > 0)
            rc++;
        return rc;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for the more row and for any other index outside the list.
        return position < channels.size() && position >= 0 ? channels.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // false only for the trailing more row.
        boolean bContent = !(bMore && position == getCount() - 1);
        Holder holder = null;
        if (convertView == null) {
            // Content rows cache their views in a Holder set as the view's tag, and the more row
            // gets no tag.
            if (bContent) {
                convertView = this.mInflater.inflate(R.layout.info_list_item, null);
                holder = new Holder();
                holder.imageView = (ImageView) convertView.findViewById(R.id.info_list_item_pic);
                holder.title = (TextView) convertView.findViewById(R.id.info_list_item_title);
                holder.time = (TextView) convertView.findViewById(R.id.info_list_item_time);
                holder.source = (TextView) convertView.findViewById(R.id.info_list_item_source);
                holder.sourceIcon = (ImageView) convertView.findViewById(R.id.info_list_item_icon);
                convertView.setTag(holder);
            } else {
                // The more row is inflated fresh each time, so it always follows the current
                // bAdding: list_more while loading, list_more_click otherwise.
                if (bAdding)
                    convertView = LayoutInflater.from(this.activity).inflate(R.layout.list_more, null);
                else
                    convertView = LayoutInflater.from(this.activity).inflate(R.layout.list_more_click, null);
            }
        } else {
            // A recycled view without a tag came from the more row, so a content row cannot reuse
            // it and inflates a new one.
            if (bContent && convertView.getTag() == null) {
                convertView = this.mInflater.inflate(R.layout.info_list_item, null);
                holder = new Holder();
                holder.imageView = (ImageView) convertView.findViewById(R.id.info_list_item_pic);
                holder.title = (TextView) convertView.findViewById(R.id.info_list_item_title);
                holder.time = (TextView) convertView.findViewById(R.id.info_list_item_time);
                holder.source = (TextView) convertView.findViewById(R.id.info_list_item_source);
                holder.sourceIcon = (ImageView) convertView.findViewById(R.id.info_list_item_icon);
                convertView.setTag(holder);
            } else {
                if (!bContent) {

                    if (bAdding)
                        convertView = LayoutInflater.from(this.activity).inflate(R.layout.list_more, null);
                    else
                        convertView = LayoutInflater.from(this.activity).inflate(R.layout.list_more_click, null);
                } else {
                    holder = (Holder) convertView.getTag();
                }

            }
        }

        // Both images are emptied and the source icon reset to a placeholder before loading, so a
        // recycled row starts without the previous row's pictures.
        if (holder != null) {
            holder.imageView.setImageBitmap(null);
            holder.sourceIcon.setImageBitmap(null);

            holder.sourceIcon.setImageResource(R.drawable.bg_system_message_icon);
        }

        if (bContent) {
            Content_Channel channel = channels.get(position);

            holder.title.setText(channel.title);
            Dates.setTimeType(holder.time, channel.time, null);
            holder.source.setText(channel.source_name);
            holder.sourceIcon.setTag(Integer.valueOf(position));
            ImageUtil.getInstance().setListImage(this.activity, null, holder.sourceIcon, channel.source_image_id, position);

            // The cover shows only when it is non-null and non-empty. "".equals(null) is false, so
            // the order of the two tests does not matter.
            if (!"".equals(channel.cover) && channel.cover != null) {
                holder.imageView.setVisibility(View.VISIBLE);
                holder.imageView.setTag(Integer.valueOf(position));
                // Only covers are loaded at the dimen size and with the activity's handler.
                ImageUtil.getInstance().setListImage(this.activity, activity.handler, holder.imageView, channel.cover, width, height, position);

            } else {
                holder.imageView.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    /**
     * Same test as bContent in getView, applied to a position that already excludes any header.
     */
    public boolean isMoreItem(int position) {
        return bMore && position == getCount() - 1;
    }

    /**
     * Views of one content row, kept as the row's tag so a reused row skips the lookups.
     */
    public class Holder {
        ImageView imageView;
        TextView title;
        TextView time;
        TextView source;
        ImageView sourceIcon;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // For example, with a header, 20 items and the more row, list position 21 becomes 20, the
        // more row. Position 0 is the header and is ignored.
        if (hasHeader) {
            if (position == 0) {
                return;
            }
            position--;
        }
        if (isMoreItem(position)) {
            if (!bAdding) {
                // Set before notifyDataSetChanged so the redraw shows the loading layout, and so a
                // second click meanwhile does nothing.
                bAdding = true;
                notifyDataSetChanged();
                if (item != null) {
                    // Loads on a plain thread, passing the tag id, the activity's timeStamp and
                    // its page number as a string.
                    Thread loadThread = new Thread(new GetChannelRunnable(this.activity, item.tagId, activity.timeStamp , activity.page+""));
                    loadThread.start();
                }

            }
        } else {
            Intent it = new Intent(this.activity, TagContentActivity.class);
            Bundle bundle = new Bundle();
            // The clicked Content_Channel goes as a Serializable under intent_url along with the
            // tag name, so item must be non-null here.
            bundle.putSerializable("intent_url", (Content_Channel) getItem(position));
            bundle.putString("intent_name_tag", item.tagName);
            it.putExtras(bundle);
            activity.startActivity(it);
        }

    }

}
