package com.ralrebex.qgs.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrebex.qgs.R;
import com.ralrebex.qgs.activity.PeriodVideosActivity;
import com.ralrebex.qgs.activity.VideoViewActivity;
import com.ralrebex.qgs.model.GroupColumnInfoTagIntent;
import com.ralrebex.qgs.model.TVColumnInfoTag;
import com.ralrebex.qgs.util.ContextUtil;
import com.ralrebex.qgs.util.ImageUtil;

/**
 * Period videos list adapter
 * 
 */
public class PeriodVideosAdapter extends BaseAdapter {
    PeriodVideosActivity mActivity;
    GroupColumnInfoTagIntent mGroupColumnInfoTagIntent;
    
    public PeriodVideosAdapter(PeriodVideosActivity activity, GroupColumnInfoTagIntent items) {
        mActivity = activity;
        mGroupColumnInfoTagIntent = items;
    }

    @Override
    public int getCount() {
        // items must be non-null, and rows follow its current size each time the list redraws.
        return mGroupColumnInfoTagIntent.items.size();
    }

    @Override
    public Object getItem(int position) {
        // No bounds check, so position must lie within items.
        return mGroupColumnInfoTagIntent.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final TVColumnInfoTag infoItem = mGroupColumnInfoTagIntent.items.get(position);
        if (convertView == null) {
            // Only the row view is reused, and its child views are looked up again on every call.
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.period_videos_list_item, null);
        }
        TextView textViewName = (TextView) convertView.findViewById(R.id.textView_period_videos_title);
        textViewName.setText(infoItem.name);
        ImageView imageViewPhoto = (ImageView) convertView.findViewById(R.id.imageView_period_videos_image);
        imageViewPhoto.setTag(position);
        
        // The listener is replaced on every bind, so a recycled row always opens the item it
        // currently shows.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(mActivity, VideoViewActivity.class);
                intent.putExtra("intent_name_url_video", infoItem.multipart);
                intent.putExtra("intent_name_copyright_video", infoItem.video_copy_right);
                intent.putExtra("intent_name_from", 2);
                intent.putExtra("intent_name_data", mGroupColumnInfoTagIntent);
                mActivity.startActivity(intent);
            }
            
        });
        
        // The black background and placeholder are applied on every bind, before the cover is
        // requested at the period_videos_cover dimen size.
        ContextUtil.addBackForImageView(imageViewPhoto, 0xff000000, R.drawable.bg_system_message_icon);
        ImageUtil.getInstance().setImage(mActivity, null, imageViewPhoto, infoItem.img, 
                mActivity.getResources().getDimensionPixelSize(R.dimen.period_videos_cover_width), 
                mActivity.getResources().getDimensionPixelSize(R.dimen.period_videos_cover_height));

        return convertView;
    }


}
