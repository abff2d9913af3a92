package com.ralrebex.qgs.adapter;

import android.widget.BaseAdapter;

/**
 * The adapter of a {@link com.ralrebex.qgs.widget.PagedView}: one view per page. notifyDataSetChanged
 * makes the PagedView build its pages again.
 */
public abstract class PagedAdapter extends BaseAdapter {
}
