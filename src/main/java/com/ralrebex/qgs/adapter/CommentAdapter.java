/*
 * Binds comments to comment_item rows. The constructor copies comments.commentList, so later
 * changes to that list never reach the adapter, and clear empties only the copy. getView fills the
 * head, text, images, reply and time of each row and hides parts that have no data. It starts
 * image loads through ImageUtil.setListImage with the row position.
 */
package com.ralrebex.qgs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrebex.qgs.R;
import com.ralrebex.qgs.model.Comment;
import com.ralrebex.qgs.model.Comments;
import com.ralrebex.qgs.util.Dates;
import com.ralrebex.qgs.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The comment rows of a column page: head, "name：text", picture, the reply and when and from where.
 * A blank Comment gives an empty row, which only keeps the list's header and footer shown.
 */
public class CommentAdapter extends BaseAdapter {
	private Context context;
	private List<Comment> list;

	public CommentAdapter(Context context, Comments comments) {
		this.context = context;
		this.list = new ArrayList<Comment>(comments.commentList);
	}

	/** No more rows; the column's own comments stay as they are. */
	public void clear() {
		list.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.comment_item, null);
		}
		Comment comment = list.get(position);
		// A null content marks a blank row. Its head, text and time line are hidden, while its
		// images and reply still follow their own fields.
		boolean blank = comment.content == null;
		ImageView head = (ImageView) convertView.findViewById(R.id.imageview_comment_item_head);
		head.setVisibility(blank ? View.GONE : View.VISIBLE);
		// The old bitmap is cleared before loading, so a recycled row does not keep the previous
		// comment's image while the new one is fetched. The tag holds the row position, which is
		// also passed to setListImage.
		head.setImageBitmap(null);
		head.setTag(position);
		ImageUtil.getInstance().setListImage(context, null, head, comment.headImg, position);
		TextView content = (TextView) convertView.findViewById(R.id.textview_comment_item_content);
		content.setVisibility(blank ? View.GONE : View.VISIBLE);
		content.setText(comment.nickName + "：" + comment.content);
		setImage((ImageView) convertView.findViewById(R.id.imageView_comment_item_img), comment.img, position);
		// The reply block shows only for a non-empty replyContent; its image depends only on
		// replyImg.
		boolean reply = comment.replyContent != null && comment.replyContent.length() > 0;
		convertView.findViewById(R.id.linearlayout_comment_item_reply).setVisibility(reply ? View.VISIBLE : View.GONE);
		((TextView) convertView.findViewById(R.id.textview_comment_item_reply_content)).setText(comment.replyContent);
		setImage((ImageView) convertView.findViewById(R.id.imageView_comment_item_reply_img), comment.replyImg, position);
		TextView dateAndSource = (TextView) convertView.findViewById(R.id.textview_comment_item_date_and_source);
		dateAndSource.setVisibility(blank ? View.GONE : View.VISIBLE);
		if (!blank) {
			// setTimeType writes the time first. The source is appended after two spaces and "来自",
			// only when it is non-empty.
			Dates.setTimeType(dateAndSource, comment.time, null);
			if (comment.source != null && comment.source.length() > 0) {
				dateAndSource.append("  来自" + comment.source);
			}
		}
		return convertView;
	}

	private void setImage(ImageView view, String url, int position) {
		// A null or empty url hides the view; setListImage is still called with that url.
		boolean has = url != null && url.length() > 0;
		view.setVisibility(has ? View.VISIBLE : View.GONE);
		view.setImageBitmap(null);
		view.setTag(position);
		ImageUtil.getInstance().setListImage(context, null, view, url, position);
	}
}
