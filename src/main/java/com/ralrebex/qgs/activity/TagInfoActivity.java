/*
 * Shows one tag's content list. The tag arrives as a serialized TVColumnInfoTag in the
 * "intent_url" extra, and its baike summaries become a list header: a swipeable PagedView with
 * indicator dots when there are several, or a single view when there is one. A GetChannelRunnable
 * thread fetches pages of channels, and loading state runs through the handler. startLoading shows
 * the waiting view and starts a checker thread that reports failure if no result arrives within
 * WAITING_TIME. A success message appends items, advances page and timeStamp, and stops the
 * checker. onCreate must call findView, init and setListener in that order, because init needs the
 * views and setListener needs the adapter and pager that init builds.
 */
package com.ralrebex.qgs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrebex.qgs.RalreBexApplication;
import com.ralrebex.qgs.R;
import com.ralrebex.qgs.adapter.InfoListAdapter;
import com.ralrebex.qgs.adapter.PagedAdapter;
import com.ralrebex.qgs.debug.Console;
import com.ralrebex.qgs.model.Baike;
import com.ralrebex.qgs.model.ContentChannels;
import com.ralrebex.qgs.model.ListViewCursor;
import com.ralrebex.qgs.model.TVColumnInfoTag;
import com.ralrebex.qgs.runnable.GetChannelRunnable;
import com.ralrebex.qgs.util.Constants;
import com.ralrebex.qgs.util.ContextUtil;
import com.ralrebex.qgs.widget.PagedView;

import java.util.ArrayList;
import java.util.List;

public class TagInfoActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener {
    /**
     * A result whose originalLength reaches this size is taken as a full page, so the more entry
     * is kept; a shorter result removes it.
     */
    private static final int MAX_NUM_ADDING_LIST = 30;
    /**
     * Line limit passed to ContextUtil.setEllipsize for each baike summary.
     */
    private static final int TITLE_MAX_LINENUM = 5;
    /**
     * Base for the indicator dot view ids: dot i gets id i + 14, so each dot can be laid out
     * relative to the dot before it.
     */
    private static final int PREFIX_POINT_ID = 14;
    private ListView list;
    private ImageButton back;
    private TextView title;
    private InfoListAdapter mAdapter;
    private TVColumnInfoTag item;
    private View viewWaiting;
    private View viewErrorInfo;
    private Thread loadThread, loadingCheckerThread;
    private RalreBexApplication application;
    /**
     * Paging cursor from the last successful result. Null means no page has loaded yet, and the
     * failure case uses that to decide whether to show the error view.
     */
    public String timeStamp ;
    /**
     * Reset to 1 on each init and raised by one for each success message.
     */
    public int page;
    private RelativeLayout relativeLayoutPageIndicator;
    /**
     * Indicator dots, one per baike page in page order; the page change listener indexes them by
     * page number.
     */
    private List<ImageView> points = new ArrayList<ImageView>();
    /**
     * Holds the last visible row and the total row count from the latest onScroll.
     */
    private ListViewCursor cursorListView = new ListViewCursor();
    private static final String TAG ="TagInfoActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tag_info);
        findView();
        init();
        setListener();
    }

    @Override
    protected void onDestroy() {
        // A load still running must not time out onto, or update, this closed screen.
        stopLoadingChecker();
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public void findView() {
        back = (ImageButton) findViewById(R.id.tag_info_back);
        title = (TextView) findViewById(R.id.tag_info_title);
        list = (ListView) findViewById(R.id.tag_info_list);
        list.setDividerHeight(0);
        viewWaiting = findViewById(R.id.view_tag_info_waiting);
        viewErrorInfo = findViewById(R.id.view_tag_info_error_info);
    }

    public void setListener() {
        back.setOnClickListener(this);
        list.setOnItemClickListener(mAdapter);
        list.setOnScrollListener(this);

        // init has already run here, so the pager exists only when the tag had more than one baike
        // entry. This listener selects the dot whose index equals the new page and unselects the
        // rest.
        if (baikePagedView != null) {
            baikePagedView.setOnPageChangeListener(new PagedView.OnPagedViewChangeListener() {
                public void onStopTracking(PagedView pagedView) {
                }

                public void onStartTracking(PagedView pagedView) {
                }

                public void onPageChanged(PagedView pagedView, int previousPage, int newPage) {
                    int pageNum = points.size();
                    Console.d(TAG, "previousPage " + previousPage + ", newPage " + newPage);
                    for (int i = 0; i < pageNum; i++) {
                        if (i == newPage) {
                            points.get(i).setImageResource(R.drawable.bt_page_indicator_selected);
                        } else {
                            points.get(i).setImageResource(R.drawable.bt_page_indicator_unselected);
                        }
                    }

                }
            });
        }

        // Tapping the error view retries the first page.
        viewErrorInfo.setOnClickListener(new ErrorInfoListener());
    }

    class ErrorInfoListener implements View.OnClickListener {
        public void onClick(View v) {
            // Re-running init resets page and timeStamp and starts a fresh load. mAdapter is
            // already set, so the header and adapter are not rebuilt and only the fetch repeats.
            init();
            v.setVisibility(View.GONE);
        }
    }

    public void init() {
        application = (RalreBexApplication) getApplication();
        // Clearing timeStamp makes the next request start from the first page.
        timeStamp = null;
        page = 1;
        // The start message is queued before initData starts the fetch thread, so it is handled
        // ahead of any message that thread posts to the handler.
        startLoading();
        initData();
        initUI();
    }

    /**
     * 初始化信息部分数据
     */
    private void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            item = (TVColumnInfoTag) bundle.getSerializable("intent_url");
            // The adapter and header are built only once; a retry finds mAdapter set and goes
            // straight to the fetch below.
            if (item != null && mAdapter == null) {
                // Only tagType 0 shows baike summaries as a header. Every other type gets an
                // adapter built with false and no header.
                if (item.tagType == 0) {
                    mAdapter = new InfoListAdapter(this, true, item);
                    final int size = item.baikeList.size();
                    View view = LayoutInflater.from(getActivity()).inflate(R.layout.tag_info_page_indicator, null);
                    LinearLayout ll = (LinearLayout) view.findViewById(R.id.linearlayout_tag_info_page_indicator);

                    // With several entries, each summary becomes one page of a PagedView at the
                    // top of the header layout, with one indicator dot per page.
                    if (size > 1) {
                        baikePagedView = new PagedView(this);

                        for (int i = 0; i < size; i++) {
                            View pageView = LayoutInflater.from(getActivity()).inflate(R.layout.tag_info_head, null);
                            TextView txtBaike = ((TextView) pageView.findViewById(R.id.tag_info_baike));
                            final Baike baikeInfo = item.baikeList.get(i);
                            txtBaike.setText(baikeInfo.baikeSum);
                            ContextUtil.setEllipsize(txtBaike, TITLE_MAX_LINENUM);
                            pageView.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    String url = baikeInfo.baikeUrl;
                                    Intent intent = new Intent(TagInfoActivity.this, WebViewActivity.class);
                                    intent.putExtra("intent_url", url);
                                    startActivity(intent);
                                }
                            });
                            // BaikePageAdapter reads its pages from viewList.
                            viewList.add(pageView);
                        }

                        mPageAdapter = new BaikePageAdapter();
                        relativeLayoutPageIndicator = (RelativeLayout) view
                                .findViewById(R.id.relativelayout_tag_info_page_indicator_2);

                        ll.addView(baikePagedView, 0);

                        baikePagedView.setAdapter(mPageAdapter);
                        baikePagedView.setOnPageChangeListener(new PagedView.OnPagedViewChangeListener() {
                            public void onStopTracking(PagedView pagedView) {
                            }

                            public void onStartTracking(PagedView pagedView) {
                            }

                            public void onPageChanged(PagedView pagedView, int previousPage, int newPage) {
                                Console.d(TAG, "previousPage " + previousPage + ", newPage " + newPage);
                            }
                        });

                        for (int i = 0; i < size; i++) {
                            ImageView indexImageView = new ImageView(this);
                            // For example, dot 2 gets id 16 and is placed to the right of id 15,
                            // which is the dot before it.
                            indexImageView.setId(i + PREFIX_POINT_ID);

                            indexImageView.setImageResource(R.drawable.bt_page_indicator_unselected);
                            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            lp.addRule(RelativeLayout.RIGHT_OF, i + PREFIX_POINT_ID - 1);
                            lp.setMargins(10, 0, 0, 0);
                            relativeLayoutPageIndicator.addView(indexImageView, lp);
                            points.add(indexImageView);
                            // The first dot starts selected, matching page 0.
                            if (i == 0) {
                                indexImageView.setImageResource(R.drawable.bt_page_indicator_selected);
                            } else {
                                indexImageView.setImageResource(R.drawable.bt_page_indicator_unselected);
                            }

                        }
                        relativeLayoutPageIndicator.setVisibility(View.VISIBLE);

                        // The whole indicator layout, holding the pager and the dots, becomes the
                        // list header.
                        list.addHeaderView(ll);
                    } else if (size == 1) {
                        final Baike baike = item.baikeList.get(0);
                        View pageView = LayoutInflater.from(getActivity()).inflate(R.layout.tag_info_head, null);
                        TextView txtBaike = ((TextView) pageView.findViewById(R.id.tag_info_baike));
                        txtBaike.setText(baike.baikeSum);
                        ContextUtil.setEllipsize(txtBaike, TITLE_MAX_LINENUM);
                        pageView.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                String url = baike.baikeUrl;
                                Intent intent = new Intent(TagInfoActivity.this, WebViewActivity.class);
                                intent.putExtra("intent_url", url);
                                startActivity(intent);
                            }
                        });
                        ll.addView(pageView, 0);
                        list.addHeaderView(ll);
                    } else {
                        mAdapter = new InfoListAdapter(this, false, item);
                    }
                } else {
                    mAdapter = new InfoListAdapter(this, false, item);
                }
                list.setAdapter(mAdapter);
            }
            // The fetch runs on every init, retries included. timeStamp is null at that point, so
            // the request asks for the first page.
            if (item != null) {
                loadThread = new Thread(new GetChannelRunnable(this, item.tagId, timeStamp, null));
                loadThread.start();
            }
        }
    }

    /**
     * Runs on the main thread. The checker thread changes the loading and error views only by
     * posting messages here.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
            case Constants.MSG_HANDLER_LOADING_BLOCK_START: // start load
                viewErrorInfo.setVisibility(View.GONE);
                viewWaiting.setVisibility(View.VISIBLE);
                // WAITING_TIME bounds how long the waiting view stays up before a failure is
                // reported.
                startLoadingChecker(WAITING_TIME);
                break;
            case Constants.MSG_HANDLER_LOADING_BLOCK_STOP: // stop load
                // Interrupting the checker makes it post one more stop message as it exits; that
                // message finds the view already hidden.
                stopLoadingChecker();
                viewWaiting.setVisibility(View.GONE);
                break;
            case Constants.MSG_HANDLER_FAILED_GET_DATA: // if loading is error
                stopLoadingChecker();
                viewWaiting.setVisibility(View.GONE);
                // bAdding is cleared here just as in the success case, so a failed page leaves the
                // adapter in the same state as a loaded one.
                if (mAdapter != null) {
                    mAdapter.bAdding = false;
                    mAdapter.notifyDataSetChanged();
                }
                // Only a failure before any page has loaded shows the error view. Once timeStamp
                // is set, a failed later page leaves the loaded list in place.
                if (timeStamp == null) {
                    viewErrorInfo.setVisibility(View.VISIBLE);
                }
                break;
            case Constants.MSG_HANDLER_SUCCESS_GET_DATA:
                // A page that comes after the timeout replaces its error view.
                viewErrorInfo.setVisibility(View.GONE);
                ContentChannels newChannels = (ContentChannels) msg.obj;
                // page advances even when msg.obj is null, while timeStamp and the items change
                // only when a result is present.
                page++;
                if (newChannels != null) {
                    timeStamp = newChannels.timeStamp;
                    mAdapter.addAllItem(newChannels.contentChannelList);
                }
                mAdapter.bAdding = false;
                // For example, an originalLength of 30 keeps the more entry for another page,
                // while 12, or a null result, removes it.
                if (newChannels != null && newChannels.originalLength >= MAX_NUM_ADDING_LIST) {
                    mAdapter.addMore();
                } else {

                    mAdapter.removeMore();
                }
                mAdapter.notifyDataSetChanged();
                // stopLoading posts a stop message, which interrupts the checker so that no
                // timeout failure follows.
                stopLoading();
                break;
            case Constants.MSG_HANDLER_SHOW_ERROR_INFO:
                viewErrorInfo.setVisibility(View.VISIBLE);
                break;
            case Constants.MSG_HANDLER_HIDE_ERROR_INFO:
                viewErrorInfo.setVisibility(View.GONE);
                break;
            default:
                break;
            }
        }
    };

    /**
     * 初始化UI
     */
    private void initUI() {
        if (item != null) {
            title.setText(item.name);
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tag_info_back:
            finish();
            break;
        default:
            break;
        }
    }

    private List<View> viewList = new ArrayList<View>();

    /**
     * These helpers only post messages, so any thread can call them and the views still change on
     * the main thread.
     */
    protected void showErrorInfo() {
        handler.sendEmptyMessage(Constants.MSG_HANDLER_SHOW_ERROR_INFO);
    }

    protected void hideErrorInfo() {
        handler.sendEmptyMessage(Constants.MSG_HANDLER_HIDE_ERROR_INFO);
    }

    protected void startLoading() {
        handler.sendEmptyMessage(Constants.MSG_HANDLER_LOADING_BLOCK_START);
    }

    protected void stopLoading() {
        handler.sendEmptyMessage(Constants.MSG_HANDLER_LOADING_BLOCK_STOP);
    }

    /**
     * Starts a timer thread that waits time ms, then hides the waiting view and posts a failure.
     * It is skipped while an earlier checker is still alive, so at most one timer runs at a time.
     */
    private void startLoadingChecker(final long time) {
        Runnable runnable = new Runnable() {
            public void run() {
                try {
                    Thread.sleep(time);
                    stopLoading();
                    Message msg = new Message();
                    msg.what = Constants.MSG_HANDLER_FAILED_GET_DATA;
                    handler.sendMessage(msg);
                } catch (InterruptedException e) {
                    stopLoading();
                }
            }
        };
        if (loadingCheckerThread == null || !loadingCheckerThread.isAlive()) {
            loadingCheckerThread = new Thread(runnable);
            loadingCheckerThread.start();
        }
    }

    private void stopLoadingChecker() {
        if (loadingCheckerThread != null && loadingCheckerThread.isAlive()) {
            loadingCheckerThread.interrupt();
        }
    }

    /**
     * Supplies the PagedView with the prebuilt baike pages in viewList, one per position.
     */
    class BaikePageAdapter extends PagedAdapter {
        public BaikePageAdapter() {
            if (item == null) {}
        }

        public int getCount() {
            return viewList == null ? 0 : viewList.size();
        }

        public Object getItem(int position) {
            return viewList == null ? null : viewList.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            if (viewList != null && viewList.size() != 0 && position < viewList.size()) {
                // A prebuilt page may still sit inside a parent, so it is detached before being
                // returned. A convertView that already is this page is returned unchanged.
                if (convertView == null || !convertView.equals(viewList.get(position))) {
                    parent.removeView(viewList.get(position));
                    convertView = viewList.get(position);

                }
            } else {
                // Positions out of range get an empty placeholder view.
                convertView = new View(TagInfoActivity.this);
            }
            return convertView;
        }

    }

    private PagedView baikePagedView;

    private BaikePageAdapter mPageAdapter;

    /**
     * Stores the visible row range on the application object, widened by one row on each side
     * where the list allows it.
     */
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        if (view.getId() == R.id.tag_info_list) {
            // For example, first 5, visible 4 and total 20 give lastItem 8, start 4 and end 9.
            // With total 9, lastItem is the final row, so end stays 8.
            cursorListView.lastItem = firstVisibleItem + visibleItemCount - 1;
            if (firstVisibleItem == 0) {
                application.listViewIndexStart = firstVisibleItem;
            } else {
                application.listViewIndexStart = firstVisibleItem - 1;
            }
            if (cursorListView.lastItem == totalItemCount - 1) {
                application.listViewIndexEnd = cursorListView.lastItem;
            } else {
                application.listViewIndexEnd = cursorListView.lastItem + 1;
            }
            cursorListView.totalItemCount = totalItemCount;
        }
    }


    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

}
