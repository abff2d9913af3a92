/*
 * Runs the main screen: a horizontally paged set of TV columns with a row of dots, a title line
 * for the selected column, a slide-out side menu, a sliding notice banner and an
 * interactive-activity ball on each column page. Loader threads and two daemon threads all get the
 * same `columns` object that `mAdapter` renders, and every view change they cause goes through the
 * `handler` field on the UI thread. Index 0 of `columns.columns` can hold a specified column,
 * which a notification, an advertisement, an EPG pick or a message-list pick sets up; the
 * recommended columns follow it. Waiting and error views are driven by loading messages, and a
 * checker thread turns a wait that runs too long into the error view. `onCreate` must call
 * `findView` before `setListener` and `init`, because those two use the views and the adapter it
 * creates.
 */
package com.ralrebex.qgs.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrebex.qgs.RalreBexApplication;
import com.ralrebex.qgs.R;
import com.ralrebex.qgs.adapter.MainAdapter;
import com.ralrebex.qgs.debug.Console;
import com.ralrebex.qgs.model.Account;
import com.ralrebex.qgs.model.ActionNeededData;
import com.ralrebex.qgs.model.AdvMessage;
import com.ralrebex.qgs.model.GroupColumnInfoTag;
import com.ralrebex.qgs.model.GroupColumnInfoTagIntent;
import com.ralrebex.qgs.model.IntentEPG;
import com.ralrebex.qgs.model.InteractiveEntry;
import com.ralrebex.qgs.model.SysMessage;
import com.ralrebex.qgs.model.SysMessages;
import com.ralrebex.qgs.model.TVColumn;
import com.ralrebex.qgs.model.TVColumnInfoItems;
import com.ralrebex.qgs.model.TVColumnInfoTag;
import com.ralrebex.qgs.model.TVColumns;
import com.ralrebex.qgs.runnable.DaemonLiveStreamRunnable;
import com.ralrebex.qgs.runnable.DaemonMsgRunnable;
import com.ralrebex.qgs.runnable.RecommendColumnRunnable;
import com.ralrebex.qgs.runnable.SpecifyColumnRunnable;
import com.ralrebex.qgs.service.AlarmService;
import com.ralrebex.qgs.util.Constants;
import com.ralrebex.qgs.util.ContextUtil;
import com.ralrebex.qgs.util.DateUtil;
import com.ralrebex.qgs.util.FileUtil;
import com.ralrebex.qgs.util.LogRecord;
import com.ralrebex.qgs.util.PreferenceUtil;
import com.ralrebex.qgs.util.StringUtil;
import com.ralrebex.qgs.util.URLHelper;
import com.ralrebex.qgs.widget.ColumnOrderWidget;
import com.ralrebex.qgs.widget.ControlledMarqueeText;
import com.ralrebex.qgs.widget.RalrebexToast;
import com.ralrebex.qgs.widget.PagedView;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "MainActivity";

    /**
     * One receiver handles two broadcast actions, and `init` registers it once for each action.
     * The batch-delete action passes its string extra straight to the adapter. The open action
     * sets `isActionActivityOpened`, which stops the message handler from opening `ActionActivity`
     * on its own. Null intents are ignored.
     */
    private class DeleteBatchFavBroadCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if ("action_delete_batch_fav".equals(intent.getAction())) {
                    String tvIds = intent.getStringExtra("action_delete_batch_fav");
                    mAdapter.updateLiveStreamFavouriteState(tvIds);
                } else if ("intent.open.action.activity".equals(intent.getAction())) {
                    // Cleared again in `onActivityResult` when the result is
                    // `RESULT_CODE_FINISH_ACTION_ACTIVITY`.
                    isActionActivityOpened = true;
                }
            }
        }

    }

    /**
     * Keeps the arguments of the last load call so that a tap on the error view can repeat that
     * load. The stored `type` is one of the SHOW_INFO_* values, and the switch tests it against
     * the TYPE_* constants. The two sets share numbers (1 selects the specified load, 2 the
     * recommended load), so renumbering either set changes which reload runs.
     */
    public class ErrorInfoListener implements android.view.View.OnClickListener {

        private int type;
        private boolean fromLocal;
        private String tvId;
        private String columnId;
        private String pageType;
        private String lastId;

        ErrorInfoListener() {
        }

        /**
         * Plain setter with no validation. A null `tvId` or `columnId` is stored as given and
         * passed on unchanged to `loadSpecifyColumn`.
         */
        public void setErrorInfo(int type, boolean fromLocal, String tvId, String columnId, String pageType,
                String lastId) {
            this.type = type;
            this.fromLocal = fromLocal;
            this.tvId = tvId;
            this.columnId = columnId;
            this.pageType = pageType;
            this.lastId = lastId;
        }

        @Override
        public void onClick(View v) {
            // Shows the matching waiting view before the load is started again. Each load method
            // does nothing while its own thread is still alive, so a fast second tap only shows
            // the spinner.
            startLoad(type);
            switch (type) {
            case TYPE_NONE_INTERACTION_ENTRY:
                break;

            case TYPE_SPECIFY_COLUMN:
                loadSpecifyColumn(fromLocal, tvId, columnId, pageType, lastId);
                break;

            case TYPE_RECOMMEND_COLUMN:
                loadRecommendColumn(fromLocal);
                break;
            }
            // The tapped error view is hidden whether or not a new load thread actually started.
            v.setVisibility(View.GONE);
        }

    }

    /**
     * Retry kinds tested in `ErrorInfoListener.onClick`. With 0 the retry only shows the loading
     * state and loads nothing.
     */
    public static final int TYPE_NONE_INTERACTION_ENTRY = 0;

    public static final int TYPE_SPECIFY_COLUMN = 1;

    public static final int TYPE_RECOMMEND_COLUMN = 2;

    /**
     * 在页面中显示错误及等待信息
     */
    public static final int SHOW_INFO_IN_PAGE = 1;

    /**
     * 在主Activity中显示错误及等待信息
     */
    public static final int SHOW_INFO_IN_ROOT = 2;

    /** 行为提示音 */
    private static final String ACTION_START_SOUND = "start.mp3";

    /** 行为提示音 */
    private static final String ACTION_MESSAGE_SOUND = "message.mp3";

    /**
     * 服务器递送的数据
     */
    private TVColumns columns = new TVColumns();

    private ImageButton imageViewMore;
    private ImageButton imageViewMenu;

    private RelativeLayout relativeLayoutMenuMask;
    private RelativeLayout relativeLayoutMain;

    /**
     * Filled in by `viewStubMenu.inflate()` on the first `showMenu` call. Menu text views stay
     * null until that call.
     */
    private View menu;

    private TextView textViewNoticeCount;
    private TextView textViewColumnName;
    private TextView textViewColumnTips;
    private TextView textViewNotice;
    private TextView textViewMenuSettingAccount;
    private TextView textViewMenuSettingApp;
    private TextView textViewMenuUsername;
    private TextView textViewMenuSysMsg;
    private TextView textViewMenuSysMsgCount;
    private TextView textViewMenuRank;
    private TextView textViewMenuMyFavorite;
    private TextView textViewMenuPersonalCenter;
    private TextView textViewMenuScore;
    private TextView textViewMenuScoreNew;

    // 下面的两个选择画面
    private TextView textViewSelectToMedia;
    private TextView textViewSelectToEPG;
    /**
     * Inflated without a parent and never added to the main layout. `init` uses it as the content
     * of `mPopupWindow`.
     */
    private View linearLayoutSelectView;
    private View viewWaiting;
    private View viewErrorInfo;
    private View viewColumnOrder;
    private ViewStub viewStubMenu;
    private MediaPlayer mMediaPlayer;

    public FrameLayout mainLayout;

    public ColumnOrderWidget orderWidget;

    /**
     * True between `onResume` and `onPause`. Sounds and the automatic opening of an interactive
     * activity only happen while it is true.
     */
    private boolean isActivityShown;
    /**
     * Set only by `showMenu` and `hideMenu`. It decides what the back key and the menu key do, and
     * it blocks sounds and auto-open while the menu is out.
     */
    private boolean isMenuShown;
    /**
     * Armed by the first back press and cleared by `MSG_HANDLER_EXIT_NOT` after
     * `Constants.TIMEOUT_EXIT`. A second back press inside that window exits the app.
     */
    private boolean isExit;

    private PagedView pagedView;

    /**
     * While true, a status-2 message does not open `ActionActivity` on its own. This keeps the
     * screen from stacking a second copy on top of the first.
     */
    private boolean isActionActivityOpened;
    /**
     * 账号信息是否发生改变
     */
    private boolean isAccountChanged;

    /**
     * 加载推荐栏目后是否跳转至选中的页卡
     */
    private boolean isRedirect2ZeroIndex = true;

    /**
     * 上一次加载的推荐栏目id
     */
    private String recommendIds;

    /**
     * Ids of the last specified load. After a login they are used to load that column again, and a
     * logout sets both to null.
     */
    private String specialColumnIdCache;
    private String specialTVIdCache;

    /**
     * Dot views. The dot at index i stands for `columns.columns` index i, and
     * `updatePageIndicator` keeps both lists the same length.
     */
    private List<ImageView> points = new ArrayList<ImageView>();

    private RalrebexToast toast;

    public MainAdapter mAdapter;

    private IntentEPG intentEPG;
    private AdvMessage mAdvMessage;

    private ErrorInfoListener errorInfoListener;
    public ErrorInfoListener specifyErrorInfoListener;

    private BroadcastReceiver deleteBatchBroadCastReceiver;

    public String systemTime;

    /**
     * Makes sure a notification carried by one intent is handled only once. `onNewIntent` resets
     * it before it handles the new intent.
     */
    private boolean isHandled;

    /**
     * Dot i gets view id i + 13 and a RIGHT_OF rule to id i + 12. That places each dot just to the
     * right of the one before it.
     */
    private static final int PREFIX_POINT_ID = 13;

    private RalreBexApplication application;

    // Location
    private LocationManager mLocationManager;
    private LocationListener mLocationListener;

    private Thread daemonMsgThread;

    private Thread daemonLiveStreamThread;

    private Thread loadingCheckerThread;
    private Thread loadRecommendColumnThread;
    private Thread loadSpecifyColumnThread;

    /**
     * Marks the activity visible, so message sounds and the automatic opening of interactive
     * activities are allowed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isActivityShown = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActivityShown = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        Console.d(TAG, "通知->onCreate()");
        super.onCreate(savedInstanceState);
        // The views must exist before `findView` looks them up. `getGPSInfo` can run first because
        // `handler` is a field initializer that already exists at this point.
        setContentView(R.layout.main);
        getGPSInfo();
        findView();
        setListener();
        init();
    }

    /**
     * Milliseconds to wait for a first fix. After this a `MSG_LOCATION_UPDATE_TIMEOUT` message
     * removes the listener.
     */
    private static final int LOCATION_UPDATE_MAXTIME = 30000;

    /**
     * Fills the static coordinates in `URLHelper` once. It tries GPS and then the network
     * provider, and uses the last known fix when there is one. Otherwise it asks for updates every
     * 2000 ms with no distance limit and posts a 30 s timeout. If neither provider is enabled,
     * nothing is done and the coordinates keep their old values.
     */
    private void getGPSInfo() {
        String serviceName = Context.LOCATION_SERVICE;
        mLocationManager = (LocationManager) getSystemService(serviceName);
        // Location info update receiver
        mLocationListener = new LocationListener() {

            @Override
            public void onLocationChanged(Location mLocation) {
                Console.e("GPSINFO", "onLocationChanged");
                if (mLocation != null) {
                    UpdateLocationInofo(mLocation);
                }
                // A single fix is enough, so the listener removes itself after its first callback,
                // even when the location is null.
                mLocationManager.removeUpdates(this);
            }

            @Override
            public void onProviderDisabled(String provider) {
                Console.e("GPSINFO", "onProviderDisabled");
            }

            @Override
            public void onProviderEnabled(String provider) {
                Console.e("GPSINFO", "onProviderEnabled");
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                // Stops listening as soon as the provider reports that it is out of service or not
                // available for now.
                if (status == LocationProvider.OUT_OF_SERVICE || status == LocationProvider.TEMPORARILY_UNAVAILABLE) {
                    Console.e("GPSINFO", "OUT_OF_SERVICE or TEMPORARILY_UNAVAILABLE");
                    mLocationManager.removeUpdates(this);
                }
            }
        };
        // 判断GPS模块是否开启
        if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Location mLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (mLocation != null) {
                UpdateLocationInofo(mLocation);
            } else {
                Console.e("GPSINFO", "GPS_PROVIDER");
                try {
                    // If this call throws, the timeout message on the next lines is never posted.
                    // The exception is only printed.
                    mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 0, mLocationListener);
                    Message msg = Message.obtain();
                    msg.what = Constants.MSG_LOCATION_UPDATE_TIMEOUT;
                    handler.sendMessageDelayed(msg, LOCATION_UPDATE_MAXTIME);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }

        } else if (mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            Location mLocation = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (mLocation != null) {
                UpdateLocationInofo(mLocation);
            } else {
                Console.e("GPSINFO", "NETWORK_PROVIDER");
                try {
                    mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 2000, 0, mLocationListener);
                    Message msg = Message.obtain();
                    msg.what = Constants.MSG_LOCATION_UPDATE_TIMEOUT;
                    handler.sendMessageDelayed(msg, LOCATION_UPDATE_MAXTIME);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Stores the coordinates as `Double.toString` text, so a latitude of 31.25 becomes "31.25" in
     * `URLHelper.LATITUDE`.
     */
    private void UpdateLocationInofo(Location location) {
        Console.e("GPSINFO", "Current Latitude = " + location.getLatitude());
        URLHelper.LATITUDE = Double.toString(location.getLatitude());
        Console.e("GPSINFO", "Current Longitude = " + location.getLongitude());
        URLHelper.LONGITUDE = Double.toString(location.getLongitude());
    }

    /**
     * 更新第一栏目名称
     * 
     * @param column
     */
    private void updateTVColumnTitle(TVColumn column) {
        // A null column or an empty name clears both the title and the tips text. Otherwise the
        // tips read "MM月dd日 HH:mm-HH:mm", with month, day and start time taken from `begin` and
        // the end time from `end`. Both values are parsed as "yyyy-MM-dd HH:mm:ss".
        if (column == null) {
            textViewColumnName.setText("");
            textViewColumnTips.setText("");
        } else {
            String name = column.name;
            if (name == null || "".equals(name)) {
                textViewColumnName.setText("");
                textViewColumnTips.setText("");
            } else {
                textViewColumnName.setText(column.name);
                textViewColumnTips.setText(
                        DateUtil.format("yyyy-MM-dd HH:mm:ss", "MM", column.begin) + "月"
                                + DateUtil.format("yyyy-MM-dd HH:mm:ss", "dd", column.begin) + "日 "
                                + DateUtil.format("yyyy-MM-dd HH:mm:ss", "HH:mm", column.begin) + "-"
                                + DateUtil.format("yyyy-MM-dd HH:mm:ss", "HH:mm", column.end));
            }
        }

    }

    @Override
    public void findView() {
        relativeLayoutPageIndicator = (RelativeLayout) findViewById(R.id.relativelayout_main_page_indicator);
        relativeLayoutMain = (RelativeLayout) findViewById(R.id.relativelayout_main);
        viewStubMenu = (ViewStub) findViewById(R.id.viewstub_menu);
        relativeLayoutMenuMask = (RelativeLayout) findViewById(R.id.relativelayout_main_menu_mask);
        imageViewMenu = (ImageButton) findViewById(R.id.imageview_main_menu);
        imageViewMore = (ImageButton) findViewById(R.id.imageview_main_more);

        pagedView = (PagedView) findViewById(R.id.pageView_main);

        // The adapter gets the same `columns` object that the loaders fill. Any change to
        // `columns.columns` must be matched by the adapter page call (`clearPage`,
        // `createEmptyPage`, `update`) and by `updatePageIndicator`.
        mAdapter = new MainAdapter(this, columns);
        pagedView.setAdapter(mAdapter);

        textViewNoticeCount = (TextView) findViewById(R.id.textview_main_notice_count);
        textViewColumnName = (TextView) findViewById(R.id.textview_main_column_name);
        textViewColumnTips = (TextView) findViewById(R.id.textview_main_column_tips);

        textViewNotice = (TextView) findViewById(R.id.textview_main_notice);
        viewWaiting = findViewById(R.id.view_main_waiting);
        viewErrorInfo = findViewById(R.id.view_main_error_info);

        // 推荐栏目排序
        viewColumnOrder = findViewById(R.id.layout_column_order);

        // Inflated with no parent because it only becomes visible as the popup's content.
        linearLayoutSelectView = LayoutInflater.from(this).inflate(R.layout.popwindow_select, null);
        textViewSelectToMedia = (TextView) linearLayoutSelectView.findViewById(R.id.textview_selectview1);
        textViewSelectToEPG = (TextView) linearLayoutSelectView.findViewById(R.id.textview_selectview2);

        mainLayout = (FrameLayout) findViewById(R.id.main_layout);
    }

    @Override
    public void setListener() {

        textViewNotice.setOnClickListener(this);
        textViewNoticeCount.setOnClickListener(this);
        imageViewMenu.setOnClickListener(this);
        relativeLayoutMenuMask.setOnClickListener(this);
        imageViewMore.setOnClickListener(this);

        textViewSelectToEPG.setOnClickListener(this);
        textViewSelectToMedia.setOnClickListener(this);

        pagedView.setOnPageChangeListener(new PagedView.OnPagedViewChangeListener() {

            @Override
            public void onStopTracking(PagedView pagedView) {
            }

            @Override
            public void onStartTracking(PagedView pagedView) {

            }

            @Override
            public void onPageChanged(PagedView pagedView, int previousPage, int newPage) {
                int pageNum = points.size();
                Console.d(TAG, "previousPage " + previousPage + ", newPage " + newPage);

                if (previousPage < 0) {
                    previousPage = 0;
                }

                if (newPage < 0) {
                    newPage = 0;
                }
                mAdapter.setPageSelected(newPage);
                LogRecord.getInstance(MainActivity.this).setLogData(MainActivity.this, "25",
                        columns.columns.get(previousPage).id, "", "", "", "", "", "",
                        columns.columns.get(newPage).id);
                // Only the new page's dot is marked, with a different selected drawable for
                // recommended and non-recommended columns. The title line follows the same column.
                for (int i = 0; i < pageNum; i++) {
                    if (i == newPage) {
                        TVColumn column = columns.columns.get(i);
                        ImageView indexImageView = points.get(i);
                        if (column.isRecommend) {
                            indexImageView.setImageResource(R.drawable.bt_page_indicator_selected);
                        } else {
                            indexImageView.setImageResource(R.drawable.bt_page_indicator_selected_yellow);
                        }
                        updateTVColumnTitle(column);
                    } else {
                        points.get(i).setImageResource(R.drawable.bt_page_indicator_unselected);
                    }
                }

                // Lets the adapter show or hide its order view for the page that is now current.
                mAdapter.showOrderView(newPage, true);
            }
        });

        // Two listener objects are kept. Only `errorInfoListener` is attached to the root error
        // view here; `loadSpecifyColumn` sets retry data on both.
        errorInfoListener = new ErrorInfoListener();
        specifyErrorInfoListener = new ErrorInfoListener();
        viewErrorInfo.setOnClickListener(errorInfoListener);

    }

    @Override
    public void init() {
        Console.d(TAG, "init");
        ContextUtil.setStartCountRecord(this);
        LogRecord.getInstance(this).setLogData(this, "1", "", "", "", "", "", "", "", "");
        initTips();
        toast = new RalrebexToast(this);
        application = (RalreBexApplication) getApplication();
        viewWaiting.setVisibility(View.GONE);
        viewErrorInfo.setVisibility(View.GONE);
        // The same receiver object is registered once per action, and `unregisterReceiver` in
        // `onDestroy` removes both registrations.
        deleteBatchBroadCastReceiver = new DeleteBatchFavBroadCastReceiver();
        IntentFilter filter = new IntentFilter("action_delete_batch_fav");
        registerReceiver(deleteBatchBroadCastReceiver, filter);
        IntentFilter action = new IntentFilter("intent.open.action.activity");
        registerReceiver(deleteBatchBroadCastReceiver, action);

        startRootLoading();

        // The menu width is the screen width minus the menu button drawable's width minus 10 px.
        // For example, 480 - 60 - 10 = 410. `showMenu` and `hideMenu` slide the main layout by the
        // same offset.
        viewStubMenu.getLayoutParams().width = ContextUtil.getDisplayWidth(this)
                - ContextUtil.getDrawableWidth(this, R.drawable.bt_menu) - 10;
        FileUtil.createRalreBexTVFolder(this);
        // Removes any wake-up alarm that the exit path of `onBackPressed` may have set on an
        // earlier run.
        cancelAlarm();
        handleNotification(getIntent());
        handleAdvertisement(getIntent());
        // `false` asks the loader not to use local data only. The result arrives later as a
        // handler message, after the notification and advertisement handling above.
        loadRecommendColumn(false);

        // One player is shared by every `playSound` thread. They lock on this object, so they take
        // turns using it.
        mMediaPlayer = new MediaPlayer();
        daemonMsgThread = new Thread(new DaemonMsgRunnable(MainActivity.this, columns));
        daemonMsgThread.start();
        daemonLiveStreamThread = new Thread(new DaemonLiveStreamRunnable(MainActivity.this, columns));
        daemonLiveStreamThread.start();

        // The popup fills the screen and is not focusable. `mPopupWindow` must be created here
        // before any click or back press touches it.
        mPopupWindow = new PopupWindow(linearLayoutSelectView, ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT, false);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.update();

        // The popup layout has a view with the same id as the main layout's `relativelayout_main`.
        // Only this popup view gets the listener, so the `R.id.relativelayout_main` case in
        // `onClick` dismisses the popup.
        linearLayoutSelectView.findViewById(R.id.relativelayout_main).setOnClickListener(this);

        // Tapping the order widget reorders the adapter's columns and then hides the widget.
        orderWidget = ColumnOrderWidget.getInstance(viewColumnOrder);
        orderWidget.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mAdapter.orderColumn();
                orderWidget.hide();
            }
        });

    }

    /**
     * Builds a PendingIntent with the same request code (0) and the same AlarmService intent that
     * `onBackPressed` schedules. Because they match, `am.cancel` removes that alarm.
     */
    private void cancelAlarm() {
        PendingIntent mAlarmSender = PendingIntent.getService(getApplicationContext(), 0, new Intent(getApplicationContext(),
                AlarmService.class), 0);
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        if (mAlarmSender != null) { // 说明有服务开着
            Console.d(TAG, "取消站外服务");
            am.cancel(mAlarmSender);
        }
    }

    /**
     * Handles a `SysMessage` passed under the extra "key". `isRedirect2ZeroIndex` is cleared so
     * that a later recommended result does not scroll away from the page this notice opens. The
     * notice id is stored both on the account and in the "key_msg_latest" preference before the
     * action runs.
     */
    private void handleNotification(Intent intent) {

        SysMessage value = (SysMessage) intent.getSerializableExtra("key");
        // isHandled is cleared by onNewIntent, so each notification that arrives there is acted on.
        if (value == null || isHandled)
            return;
        isRedirect2ZeroIndex = false;
        isHandled = true;
        Console.d(TAG, "通知栏-> " + value.content);
        // Only action type 2 writes a log entry; both types still reach `handleNoticeAction`.
        if (2 == value.actionType) {

            LogRecord.getInstance(this).setLogData(this, "10", "", "", value.actionId, "", "",
                    "", "", "");
        }
        getAccount().noticeId = value.noticeId;
        PreferenceUtil.getInstance(this).putString("key_msg_latest", value.noticeId);
        handleNoticeAction(value.actionType, value.actionId, value.apiDomain);
    }

    private void handleAdvertisement(Intent intent) {
        // Advertisement types: 1 inserts `tagGoods` into the current page. If no columns are
        // loaded yet, it keeps the message so the next recommended or specified result can put the
        // tag first. 2 jumps to the column and keeps the message, so the tag is added when that
        // column's data arrives. 0 only jumps. Any other type just turns off the redirect.
        AdvMessage advMessage = (AdvMessage) intent.getSerializableExtra("intent_name_adv");
        if (advMessage != null) {
            isRedirect2ZeroIndex = false;
            switch (advMessage.type) {
            case 1:
                int size = columns.columns.size();
                // 插入tag后需要加载节目单
                if (size > 0) {
                    mAdapter.insertTag(advMessage.tagGoods);
                } else {
                    mAdvMessage = advMessage;
                }
                break;
            case 2:
                goToColumn(advMessage.columnId);
                mAdvMessage = advMessage;
                break;
            case 0:
                goToColumn(advMessage.columnId);
                break;
            }
        }
    }

    /**
     * 模拟推荐栏目，跳转至指定的栏目
     * 
     * @param columnId
     */
    private void goToColumn(String columnId) {
        // Index 0 is kept for a specified column. For example, [R1, R2] becomes [placeholder, R1,
        // R2] with a new empty page, and [S, R1] becomes [placeholder, R1] after S's page is
        // cleared. The empty `TVColumn` has no name, so the title stays blank until the load
        // result replaces it. pageType "1" and lastId "-1" are the values every caller here uses.
        Console.d(TAG, "跳转到栏目");
        int size = columns.columns.size();
        if (size > 0) {
            Console.d(TAG, "跳转到栏目-> 已经有多个栏目");
            TVColumn tvColumn = columns.columns.get(0);
            if (!tvColumn.isRecommend) {
                columns.columns.remove(0);
                // 当删除第一个时，向后作相应调整
                mAdapter.clearPage((View) mAdapter.getItem(0));
            } else {
                Console.d(TAG, "跳转到栏目-> 添加空view");
                mAdapter.createEmptyPage();
            }
        } else {
            mAdapter.createEmptyPage();
        }
        // The placeholder must go in before `updatePageIndicator`, because the dot count is taken
        // from `columns.columns`.
        columns.columns.add(0, new TVColumn());
        mAdapter.setPageSelected(0);
        pagedView.scrollToPage(0);

        updatePageIndicator();
        loadSpecifyColumn(false, null, columnId, "1", "-1");
    }

    /**
     * 清空小圆点指示条
     */
    private void removePageIndicator() {
        // Removes all dots. The next `updatePageIndicator` call then goes down its first-build
        // branch and marks dot 0.
        relativeLayoutPageIndicator.removeAllViews();
        points.clear();

    }

    /**
     * Holds the dot ImageViews in the same order as `points`. The shrink and repaint branches
     * below read dots from here by child index.
     */
    private RelativeLayout relativeLayoutPageIndicator;

    /**
     * 更新小圆点指示条
     */
    private void updatePageIndicator() {

        // Brings the dots into line with `columns.columns` and repaints the selection. With no
        // columns it returns at once. With no dots it builds them all. Otherwise it appends dots,
        // removes them from the end, or only repaints, depending on the count difference.
        int dataNum = columns.columns.size();

        if (dataNum < 1) {
            return;
        }
        int pageIndicatorViewNum = points.size();
        int pos = 0;
        Console.d(TAG, "pageNum " + dataNum);

        // First build: every column gets an unselected dot, then dot 0 is marked and the title is
        // taken from column 0. The adapter's selected page is not read on this path.
        if (pageIndicatorViewNum <= 0) {

            for (int i = 0; i < dataNum; i++) {
                // 第一次进行时
                ImageView indexImageView = new ImageView(this);
                // Ids start at 13, so dot 0 points its RIGHT_OF rule at id 12. No dot has that id,
                // and dot 0 sits at the left edge.
                indexImageView.setId(i + PREFIX_POINT_ID);
                indexImageView.setImageResource(R.drawable.bt_page_indicator_unselected);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.RIGHT_OF, i + PREFIX_POINT_ID - 1);
                lp.setMargins(10, 0, 0, 0);
                relativeLayoutPageIndicator.addView(indexImageView, lp);
                points.add(indexImageView);
            }
            // 没有初始化数据，自动加载首个，设置title和小圆点

            if (pageIndicatorViewNum == 0) {
                TVColumn column = columns.columns.get(0);
                updateTVColumnTitle(column);
                if (column.isRecommend) {
                    points.get(0).setImageResource(R.drawable.bt_page_indicator_selected);
                } else {
                    points.get(0).setImageResource(R.drawable.bt_page_indicator_selected_yellow);
                }
            }

        } else {
            // 当新的pageNum大于原始pageCount时
            int minus = dataNum - pageIndicatorViewNum;
            // Growing example: 2 dots and 4 columns. Two dots with ids 15 and 16 are added, to the
            // right of 14 and 15. Dots 0 and 1 are reset, and the adapter's selected index is
            // marked.
            pos = pageIndicatorViewNum;
            // Growing keeps the existing dots and appends new ones, with ids continuing from the
            // current count. The old dots are then cleared and the adapter's selected page marked.
            if (minus > 0) {
                for (int i = 0; i < minus; i++) {
                    ImageView indexImageView = new ImageView(this);
                    indexImageView.setId(pos + PREFIX_POINT_ID);
                    indexImageView.setImageResource(R.drawable.bt_page_indicator_unselected);
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.addRule(RelativeLayout.RIGHT_OF, pos + PREFIX_POINT_ID - 1);
                    lp.setMargins(10, 0, 0, 0);
                    relativeLayoutPageIndicator.addView(indexImageView, lp);
                    points.add(indexImageView);
                    pos++;
                }

                // The selected index comes from the adapter and must be below the new column
                // count; `columns.columns.get` and `points.get` are both indexed with it.
                int selected = mAdapter.getPageSelected();
                TVColumn column = columns.columns.get(selected);
                for (int i = 0; i < pageIndicatorViewNum; i++) {
                    points.get(i).setImageResource(R.drawable.bt_page_indicator_unselected);
                }
                if (column.isRecommend) {
                    points.get(selected).setImageResource(R.drawable.bt_page_indicator_selected);
                } else {
                    points.get(selected).setImageResource(R.drawable.bt_page_indicator_selected_yellow);
                }

                updateTVColumnTitle(column);

            } else if (minus < 0) {

                // Shrinking example: 5 dots and 3 columns. Child 4 and then child 3 are removed
                // from both the layout and `points`. All remaining dots are then repainted.
                pos = relativeLayoutPageIndicator.getChildCount() - 1;
                minus = -minus;
                for (int i = 0; i < minus; i++) {
                    relativeLayoutPageIndicator.removeViewAt(pos);
                    points.remove(pos);
                    pos--;
                }

                // 设置titile
                for (int i = 0; i < dataNum; i++) {
                    // Repaints by reading the layout's children, which holds because dots are only
                    // added with `addView` and removed in step with `points`.
                    TVColumn column = columns.columns.get(i);
                    ImageView indexImageView = (ImageView) relativeLayoutPageIndicator.getChildAt(i);
                    if (i == mAdapter.getPageSelected()) {

                        updateTVColumnTitle(column);

                        if (column.isRecommend) {
                            indexImageView.setImageResource(R.drawable.bt_page_indicator_selected);
                        } else {
                            indexImageView.setImageResource(R.drawable.bt_page_indicator_selected_yellow);
                        }
                    } else {
                        indexImageView.setImageResource(R.drawable.bt_page_indicator_unselected);
                    }
                }

            } else {
                // 设置titile
                for (int i = 0; i < dataNum; i++) {
                    // The count has not changed, so only the selection and title are refreshed,
                    // for example after the selected page changed.
                    TVColumn column = columns.columns.get(i);
                    ImageView indexImageView = (ImageView) relativeLayoutPageIndicator.getChildAt(i);
                    if (i == mAdapter.getPageSelected()) {
                        updateTVColumnTitle(column);

                        if (column.isRecommend) {
                            indexImageView.setImageResource(R.drawable.bt_page_indicator_selected);
                        } else {
                            indexImageView.setImageResource(R.drawable.bt_page_indicator_selected_yellow);
                        }
                    } else {
                        indexImageView.setImageResource(R.drawable.bt_page_indicator_unselected);
                    }
                }
            }
        }
    }

    /**
     * 加载开机推荐栏目
     * 
     * @param fromLocal
     *            是否直接从本地数据读取
     */
    private void loadRecommendColumn(boolean fromLocal) {
        // Starts only if no recommended load thread is running; otherwise the call does nothing
        // and the retry data is left as it was. The retry data is stored before the thread starts,
        // so a failure can be retried with the same `fromLocal`.
        if (loadRecommendColumnThread == null || !loadRecommendColumnThread.isAlive()) {
            startLoad(SHOW_INFO_IN_ROOT);
            errorInfoListener.setErrorInfo(SHOW_INFO_IN_ROOT, fromLocal, null, null, null, null);
            loadRecommendColumnThread = new Thread(new RecommendColumnRunnable(this, fromLocal));
            loadRecommendColumnThread.start();
        }
    }

    /**
     * 加载指定tv台的列表
     * 
     * @param fromLocal
     *            是否直接从本地数据读取
     * @param tvId
     *            tvid
     * @param columnId
     *            columnid
     */
    private void loadSpecifyColumn(final boolean fromLocal, final String tvId, final String columnId, String pageType,
            String lastId) {
        // Same single-thread guard as the recommended load. The ids are cached for a later
        // re-login, and both retry listeners get the same arguments.
        Console.d(TAG, "加载指定栏目 " + columnId);
        if (loadSpecifyColumnThread == null || !loadSpecifyColumnThread.isAlive()) {
            startLoad(SHOW_INFO_IN_PAGE);
            errorInfoListener.setErrorInfo(SHOW_INFO_IN_PAGE, fromLocal, tvId, columnId, pageType, lastId);
            specialColumnIdCache = columnId;
            specialTVIdCache = tvId;
            specifyErrorInfoListener.setErrorInfo(SHOW_INFO_IN_PAGE, fromLocal, tvId, columnId, pageType, lastId);
            loadSpecifyColumnThread = new Thread(new SpecifyColumnRunnable(this, fromLocal, tvId, columnId, pageType, lastId));
            loadSpecifyColumnThread.start();
        }
    }

    /**
     * Created in `init` and used by `onClick` and `onBackPressed` without null checks.
     */
    private PopupWindow mPopupWindow;

    /**
     * Dispatches on view id. Menu items can only reach this after `showMenu` has inflated them and
     * attached this listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // 互动
        case R.id.imageview_column_interactive:
            // The tag is the `InteractiveEntry` that the message handler stores on this image when
            // it shows the ball.
            InteractiveEntry entry = (InteractiveEntry) v.getTag();
            LogRecord.getInstance(this).setLogData(this, "11", "", "", entry.activityId, "",
                    "", "", "", "");
            Intent i = new Intent(MainActivity.this, ActionActivity.class);
            ActionNeededData data = new ActionNeededData();
            data.mActionId = entry.activityId;
            data.mActionHostUrl = entry.apiDomain;
            i.putExtra("data_sent_by_intent", data);
            startActivityForResult(i, Constants.REQUEST_CODE_START_ACTION_ACTIVITY);
            break;
        // 直播选择画面
        case R.id.relativelayout_main:
            // The full-screen layout inside the popup closes it when tapped.
            if (mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            }
            break;
        case R.id.imageview_main_menu:
        case R.id.textview_main_notice_count:
            showMenu();
            break;

        case R.id.imageview_main_more:

            // Opens the EPG screen with the last EPG state, if any, and the server time. Its
            // result comes back with `RESULT_CODE_EPG` in `onActivityResult`. Each press also
            // toggles the visibility of the popup's content view.
            Intent intent = new Intent(getActivity(), EPGSingleActivity.class);
            if (intentEPG != null) {
                intent.putExtra("intent_name_epg", intentEPG);
            }
            intent.putExtra("intent_name_system_time", systemTime);
            startActivityForResult(intent, Constants.REQUEST_CODE_EPG);
            if (linearLayoutSelectView.getVisibility() == View.GONE) {
                linearLayoutSelectView.setVisibility(View.VISIBLE);
            } else {
                linearLayoutSelectView.setVisibility(View.GONE);

            }
            break;

        case R.id.relativelayout_main_menu_mask:
            if (isMenuShown) {
                hideMenu();
            }
            break;
        case R.id.textview_main_notice:

            // The tag is set just before the banner slides in, so a tap acts on the first message
            // of the latest batch.
            SysMessages sysMsgs = (SysMessages) v.getTag();
            if (sysMsgs != null) {

                SysMessage msg = sysMsgs.messageList.get(0);
                if (2 == msg.actionType && sysMsgs != null) {
                    LogRecord.getInstance(this).setLogData(this, "12",
                            "", "", sysMsgs.columnActivityId, "", "", "", "", "");
                }
                handleNoticeAction(msg.actionType, msg.actionId, msg.apiDomain);
                // The banner slides out and is set invisible, so `SysMsgNoticeTask.onPostExecute`
                // sees it as not shown and does not animate it again.
                textViewNotice.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.right_2_right));
                textViewNotice.setVisibility(View.INVISIBLE);
            }
            break;
        case R.id.textview_menu_item_personal_center:
            startActivityForResult(new Intent(MainActivity.this, PersonalCenterActivity.class), Constants.REQUEST_CODE_PERSONAL_CENTER);
            break;
        case R.id.textview_menu_item_rank:
            startActivity(new Intent(MainActivity.this, RankActivity.class));
            break;
        case R.id.textview_menu_item_my_favorite:
            startActivity(new Intent(MainActivity.this, MyFavoriteActivity.class));
            break;
        case R.id.textview_menu_item_message:
            startActivityForResult(new Intent(MainActivity.this, SystemMessageActivity.class), Constants.REQUEST_CODE_SYS_MSG);
            // Opening the message list counts as reading the messages, so both badges are cleared.
            if (textViewNoticeCount.isShown()) {
                textViewMenuSysMsgCount.setText("");
                textViewNoticeCount.setText("");
                textViewMenuSysMsgCount.setVisibility(View.INVISIBLE);
                textViewNoticeCount.setVisibility(View.INVISIBLE);
            }
            break;
        case R.id.textview_menu_item_score:
            LogRecord.getInstance(this).setLogData(this, "28", "", "", "", "", "", "", "", "");
            // The score page URL is the stored path with `URLHelper.getUrlParameter()` appended.
            // If no path is stored, nothing opens, but the "new" badge is still hidden.
            String scorePath = PreferenceUtil.getInstance(this).getString("user_score_path", "");
            if (scorePath != null && scorePath.length() > 0) {
                String sign = URLHelper.getUrlParameter();
                final Intent i1 = new Intent(this, WebViewActivity.class);
                i1.putExtra("intent_url", scorePath + sign);
                startActivity(i1);
            }

            textViewMenuScoreNew.setVisibility(View.INVISIBLE);
            break;
        case R.id.textview_menu_item_setting_app:
            LogRecord.getInstance(this).setLogData(this, "29", "", "", "", "", "", "", "","");
            startActivity(new Intent(MainActivity.this, SettingActivity.class));
            break;
        case R.id.textview_menu_item_setting_account:
            // An empty nickname means no user is logged in, so the login screen opens. Otherwise
            // the account settings screen opens. The two screens come back with different request
            // codes.
            String nickName = application.account.nickName;
            if (nickName == null || "".equals(nickName)) {
                LogRecord.getInstance(this).setLogData(this, "30", "", "", "", "", "", "", "","");
                Intent it = new Intent(this, LoginActivity.class);
                it.putExtra("wei_login", 1);
                startActivityForResult(it, Constants.REQUEST_CODE_LOGIN_WEIBO);
            } else {
                startActivityForResult(new Intent(MainActivity.this, AccountSettingActivity.class), Constants.REQUEST_CODE_ACCOUNT_SETTING);
            }
            break;
        case R.id.textview_selectview1:
            // First popup option: it dismisses the popup before it starts the identify screen.
            LogRecord.getInstance(this).setLogData(this, "31","", "", "", "", "", "", "","");
            mPopupWindow.dismiss();
            Intent i1 = new Intent(MainActivity.this, EPGIdentifyActivity.class);
            startActivity(i1);
            break;
        // Second popup option: it does the same as the more button, but also dismisses the popup.
        case R.id.textview_selectview2:
            LogRecord.getInstance(this).setLogData(this, "32","", "", "", "", "", "", "","");
            mPopupWindow.dismiss();
            Intent intent1 = new Intent(getActivity(), EPGSingleActivity.class);
            if (intentEPG != null) {
                intent1.putExtra("intent_name_epg", intentEPG);
            }
            intent1.putExtra("intent_name_system_time", systemTime);
            startActivityForResult(intent1, Constants.REQUEST_CODE_EPG);
            break;

        }
    }

    /**
     * 隐藏菜单
     */
    private void hideMenu() {

        // The mask is hidden and disabled first, so it stops catching taps before the main layout
        // slides back.
        relativeLayoutMenuMask.setVisibility(View.GONE);
        relativeLayoutMenuMask.setEnabled(false);
        int offset = ContextUtil.getDisplayWidth(this) - ContextUtil.getDrawableWidth(this, R.drawable.bt_menu) - 10;
        pagedView.setEnable(true);
        // Slides the main layout from the menu offset back to x = 0 over 400 ms. `setFillAfter`
        // keeps it there once the animation ends.
        Animation animation = new TranslateAnimation(offset, 0, 0, 0);
        isMenuShown = false;
        animation.setFillAfter(true);
        animation.setDuration(400);
        relativeLayoutMain.clearAnimation();
        relativeLayoutMain.startAnimation(animation);
        // The root error view can be tapped for a retry again once the menu no longer covers the
        // screen.
        viewErrorInfo.setClickable(true);
    }

    /**
     * 显示菜单,初始化view
     */
    private void showMenu() {
        // The menu stub is inflated only once. A null `textViewMenuUsername` marks the first call,
        // and it is assigned below the block, so later calls skip the inflation.
        LogRecord.getInstance(this).setLogData(this, "23", "", "", "", "", "", "", "","");
        if (textViewMenuUsername == null) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT);
            // The mask fills the area to the right of the menu, so a tap beside the open menu
            // reaches `relativelayout_main_menu_mask` and closes it.
            lp.addRule(RelativeLayout.RIGHT_OF, R.id.linearlayout_menu);
            relativeLayoutMenuMask.setLayoutParams(lp);
            menu = viewStubMenu.inflate();
            textViewMenuSettingAccount = (TextView) menu.findViewById(R.id.textview_menu_item_setting_account);
            textViewMenuSettingApp = (TextView) menu.findViewById(R.id.textview_menu_item_setting_app);
            textViewMenuPersonalCenter = (TextView) menu.findViewById(R.id.textview_menu_item_personal_center);
            textViewMenuMyFavorite = (TextView) menu.findViewById(R.id.textview_menu_item_my_favorite);
            textViewMenuSysMsg = (TextView) menu.findViewById(R.id.textview_menu_item_message);
            textViewMenuSysMsgCount = (TextView) menu.findViewById(R.id.textview_menu_sys_msg_count);
            textViewMenuRank = (TextView) menu.findViewById(R.id.textview_menu_item_rank);
            textViewMenuScore = (TextView) menu.findViewById(R.id.textview_menu_item_score);
            textViewMenuScoreNew = (TextView) menu.findViewById(R.id.textview_menu_sys_score_new);
            textViewMenuSysMsg.setOnClickListener(this);
            textViewMenuPersonalCenter.setOnClickListener(this);
            textViewMenuRank.setOnClickListener(this);
            textViewMenuMyFavorite.setOnClickListener(this);
            textViewMenuSettingAccount.setOnClickListener(this);
            textViewMenuSettingApp.setOnClickListener(this);
            textViewMenuScore.setOnClickListener(this);

            // 判断My积分是否有新添加项目
            String score_new = PreferenceUtil.getInstance(this).getString("user_score_new", "");
            if (score_new != null && score_new.equals("1")) {
                textViewMenuScoreNew.setVisibility(View.VISIBLE);
            }
        }
        // Copies the notice count into the menu badge only while the main badge is on screen.
        // Otherwise the menu badge is cleared and hidden.
        String count = textViewNoticeCount.getText().toString();
        if (textViewNoticeCount.isShown()) {
            textViewMenuSysMsgCount.setText(count);
            textViewMenuSysMsgCount.setVisibility(View.VISIBLE);
        } else {
            textViewMenuSysMsgCount.setText("");
            textViewMenuSysMsgCount.setVisibility(View.GONE);
        }
        textViewMenuUsername = (TextView) menu.findViewById(R.id.textview_menu_item_title);
        String nickName = application.account.nickName;
        if (nickName == null || "".equals(nickName)) {
            textViewMenuUsername.setText(getString(R.string.ralrebex_nickname_default));
            textViewMenuSettingAccount.setText(getString(R.string.ralrebex_register_login));
        } else {
            // The nickname is shortened by `StringUtil.getLimitedString` with a limit of 8 before
            // the app name is appended.
            String limited = StringUtil.getLimitedString(nickName, 8);
            textViewMenuUsername.setText(limited + "的" + getString(R.string.app_name));
            textViewMenuSettingAccount.setText(getString(R.string.account_setting));

        }
        // Opening a menu that is already open only refreshes its texts; the slide animation does
        // not run again.
        if (!isMenuShown) {
            relativeLayoutMenuMask.setVisibility(View.VISIBLE);
            relativeLayoutMenuMask.setEnabled(true);
            int offset = ContextUtil.getDisplayWidth(this) - ContextUtil.getDrawableWidth(this, R.drawable.bt_menu) - 10;
            pagedView.setEnable(false);
            Animation animation = new TranslateAnimation(0, offset, 0, 0);
            isMenuShown = true;
            animation.setFillAfter(true);
            animation.setDuration(400);
            relativeLayoutMain.clearAnimation();
            relativeLayoutMain.startAnimation(animation);
        }
        // While the menu is open, taps on the root error view do not start a retry.
        viewErrorInfo.setClickable(false);

    }

    /**
     * 处理通知的action
     * 
     * @param actionType
     * @param actionId
     */
    private void handleNoticeAction(int actionType, String actionId, String apiDomain) {
        // Type 1 moves a column into slot 0 and loads it. Type 2 opens the interactive activity
        // with its id and API domain. Other types do nothing.
        if (actionType == 1) {
            goToColumn(actionId);
        } else if (actionType == 2) {
            Console.d(TAG, "跳转到互动");
            Intent i = new Intent(MainActivity.this, ActionActivity.class);
            ActionNeededData data = new ActionNeededData();
            data.mActionId = actionId;
            data.mActionHostUrl = apiDomain;
            i.putExtra("data_sent_by_intent", data);
            startActivityForResult(i, Constants.REQUEST_CODE_START_ACTION_ACTIVITY);
        }

    }

    /**
     * Dispatches on `resultCode` alone; `requestCode` only reaches the adapter. Every path,
     * including those that return nothing here, ends with `mAdapter.authResult`, except the early
     * return for EPG without data.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        int size;
        String columnId;
        if (resultCode == Constants.RESULT_CODE_EPG || resultCode == Constants.RESULT_CODE_COLUMN_INFO_PREVIOUS_COLUMN_LIST) {

            // Closing the EPG screen without data forgets the stored EPG state.
            if (data == null) {
                intentEPG = null;
                return;
            }
            // A column picked in the EPG replaces slot 0 in the same way as `goToColumn`, but with
            // the picked column's tvId. Here the dots are updated before the selection is reset to
            // 0.
            Serializable co = data.getSerializableExtra("intent_name_column_info_column");
            if (co != null) {
                TVColumn column = (TVColumn) co;
                size = columns.columns.size();
                if (size > 0) {
                    TVColumn tvColumn = columns.columns.get(0);
                    if (!tvColumn.isRecommend) {
                        columns.columns.remove(0);
                        // 当删除第一个时，向后作相应调整
                        mAdapter.clearPage((View) mAdapter.getItem(0));
                    } else {
                        mAdapter.createEmptyPage();
                    }
                } else {
                    mAdapter.createEmptyPage();
                }
                columns.columns.add(0, new TVColumn());
                updatePageIndicator();
                mAdapter.setPageSelected(0);
                pagedView.scrollToPage(0);
                loadSpecifyColumn(false, column.tvId, column.id, "1", "-1");
            }

            Serializable eo = data.getSerializableExtra("intent_name_epg");
            if (eo != null) {
                intentEPG = (IntentEPG) eo;
            } else {
                intentEPG = null;
            }

        } else if (resultCode == Constants.RESULT_CODE_LOGIN_WEIBO) {

            // After a login, everything tied to the old user is dropped and the recommended
            // columns are loaded again. `isAccountChanged` sends that result to page 0.
            // `textViewMenuUsername` is used without a null check, so this path expects the menu
            // to have been inflated already.
            String limited = StringUtil.getLimitedString(application.account.nickName, 8);
            textViewMenuUsername.setText(limited + "的" + getString(R.string.app_name));
            textViewMenuSettingAccount.setText("账号管理");
            textViewNoticeCount.setText("");
            textViewNoticeCount.setVisibility(View.GONE);
            // Clearing `recommendIds` makes the next recommended result count as new.
            recommendIds = "";
            columns.columns.clear();
            columns.columnsIds = "";
            mAdapter.removeAll();
            removePageIndicator();
            updateTVColumnTitle(null);
            loadRecommendColumn(false);
            isAccountChanged = true;
            // 换账户后，自动加载指定栏目
            if (specialColumnIdCache != null && specialTVIdCache != null) {
                // If a specified column was loaded before, a placeholder is put first again and
                // the column is reloaded with the cached ids.
                mAdapter.createEmptyPage();
                columns.columns.add(0, new TVColumn());
                updatePageIndicator();
                mAdapter.setPageSelected(0);
                pagedView.scrollToPage(0);
                loadSpecifyColumn(false, specialTVIdCache, specialColumnIdCache, "1", "-1");
            }
            hideMenu();
        } else if (resultCode == Constants.RESULT_CODE_SYS_MSG_ACTIVITY || resultCode == Constants.RESULT_CODE_SYS_MSG_COLUMN) {
            // The message list returns the id of a column, which replaces slot 0 in the same way
            // as in `goToColumn`, with no tvId. `data` is used without a null check here.
            columnId = data.getStringExtra("intent_name_column_id");
            if (isMenuShown) {
                textViewNoticeCount.setText("");
                textViewMenuSysMsgCount.setText("");
                textViewNoticeCount.setVisibility(View.GONE);
                textViewMenuSysMsgCount.setVisibility(View.GONE);
                hideMenu();
            }
            size = columns.columns.size();
            if (size > 0) {
                TVColumn tvColumn = columns.columns.get(0);
                if (!tvColumn.isRecommend) {
                    columns.columns.remove(0);
                    // 当删除第一个时，向后作相应调整
                    mAdapter.clearPage((View) mAdapter.getItem(0));
                } else {
                    mAdapter.createEmptyPage();
                }
            } else {
                mAdapter.createEmptyPage();
            }
            columns.columns.add(0, new TVColumn());
            updatePageIndicator();
            mAdapter.setPageSelected(0);
            pagedView.scrollToPage(0);
            loadSpecifyColumn(false, null, columnId, "1", "-1");
        } else if (resultCode == Constants.RESULT_CODE_SYS_ACCOUNT_LOGOUT) {
            // A logout clears the account and the cached specified ids, so, unlike after a login,
            // no specified column is brought back.
            clearAccount();
            textViewMenuUsername.setText(getString(R.string.ralrebex_nickname_default));
            textViewMenuSettingAccount.setText(getString(R.string.ralrebex_register_login));
            recommendIds = "";
            specialColumnIdCache = null;
            specialTVIdCache=null;

            isAccountChanged = true;
            columns.columns.clear();
            columns.columnsIds = "";
            mAdapter.removeAll();
            updateTVColumnTitle(null);
            removePageIndicator();
            hideMenu();
            loadRecommendColumn(false);
        } else if (resultCode == Constants.RESULT_CODE_ACCOUNT_INFO) {// 修改用户的昵称
            if (textViewMenuUsername != null) {
                String limited = StringUtil.getLimitedString(application.account.nickName, 8);
                textViewMenuUsername.setText(limited + "的" + getString(R.string.app_name));
            }
        } else if (resultCode == Constants.RESULT_CODE_IMAGE_SHOW) {// 喜爱

            // Passes the returned tag to the adapter together with the selected page.
            TVColumnInfoTag column = (TVColumnInfoTag) data.getSerializableExtra("intent_name_tag_info_item");
            mAdapter.updateLiveStreamFavouriteState(mAdapter.getPageSelected(), column);
       
        } else if (resultCode == Constants.RESULT_CODE_SYS_MSG_TO_ACTION) {
            if (isMenuShown) {
                hideMenu();
            }
        } else if (resultCode == Constants.RESULT_CODE_FINISH_ACTION_ACTIVITY) {// 互动页面退出
            // The interactive screen has closed, so auto-open is allowed again. The screen is set
            // to light, the daemon threads are woken, and the application is touched.
            isActionActivityOpened = false;
            setScreen(RalreBexApplication.SCREEN_LIGHT);
            wakeUp();
            application.touch();
        } else if (resultCode == Constants.RESULT_CODE_GROUP_GOODS_COVER_FAV_CHANGED) {// 团购信息返回
            // Updates the adapter only when the returned group data names a column.
            GroupColumnInfoTagIntent groupGoods = (GroupColumnInfoTagIntent) data
                    .getSerializableExtra("intent_name_group_goods");
            if (groupGoods.columnId != null) {
                Console.d(TAG, "groupGoods columnId " + groupGoods.columnId);
                mAdapter.updateGroupGoods(groupGoods);
            }
        } else if (resultCode == Constants.RESULT_CODE_ADV) {
          // An advertisement returned by another screen is handled as if it came in a launch
          // intent.
          handleAdvertisement(data);
        }
        mAdapter.authResult(requestCode, resultCode, data);
    }

    /**
     * 清理账号信息
     */
    private void clearAccount() {
        // Resets the user to the logged-out state in three places: the in-memory `Account`,
        // `URLHelper.USER_ID` for later requests, and the stored preferences. All of them get
        // empty or false values.
        textViewNoticeCount.setText("");
        textViewMenuSysMsgCount.setText("");
        textViewNoticeCount.setVisibility(View.GONE);
        textViewMenuSysMsgCount.setVisibility(View.GONE);
        Account account = application.account;
        account.userId = "";
        account.nickName = "";
        account.isSweiboCheck = false;
        account.isQweibocheck = false;
        account.isQZonecheck = false;
        URLHelper.USER_ID = account.userId;
        PreferenceUtil.getInstance(getActivity()).putString("key_uid", account.userId);
        PreferenceUtil.getInstance(getActivity()).putString("key_nickname", account.nickName);
        PreferenceUtil.getInstance(getActivity()).putBoolean("key_is_sweibo_check", account.isSweiboCheck);
        PreferenceUtil.getInstance(getActivity()).putBoolean("key_is_qweibo_check", account.isQweibocheck);
        PreferenceUtil.getInstance(getActivity()).putBoolean("key_is_qzweibo_check", account.isQZonecheck);
    }

    /**
     * Returns the application's shared account object, not a copy, so callers change the live
     * account.
     */
    public Account getAccount() {
        return application.account;
    }

    /**
     * Does nothing unless the "key_sound_check" preference is on; it is on by default. The asset
     * descriptor is opened on the calling thread. Setup and playback run on a new thread, so
     * prepare() does not block the caller. If the asset is missing, the IOException is swallowed
     * and nothing plays.
     */
    private void playSound(final String fileName) {
        boolean sound = PreferenceUtil.getInstance(this).getBoolean("key_sound_check", true);
        if (sound) {
            AssetManager am = getResources().getAssets();
            try {
                final AssetFileDescriptor fd = am.openFd(fileName);

                Thread t = new Thread() {

                    @Override
                    public void run() {
                        // The player is shared and reused, so one sound at a time takes it.
                        synchronized (mMediaPlayer) {
                            try {
                                // reset returns it to idle so setDataSource is allowed again. The
                                // descriptor is closed in any case, and any failure just leaves the
                                // sound unplayed.
                                mMediaPlayer.reset();
                                mMediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                                mMediaPlayer.prepare();
                                mMediaPlayer.start();
                            } catch (IllegalArgumentException e) {

                            } catch (IllegalStateException e) {

                            } catch (IOException e) {

                            } finally {
                                try {
                                    fd.close();
                                } catch (IOException e) {
                                }
                            }
                        }
                    }

                };
                t.start();

            } catch (IOException e) {
            }
        }
    }

    /**
     * Set true only after a bind, so `doUnbindService` does not unbind a service that was never
     * bound.
     */
    boolean mIsBound;

    private void doUnbindService() {
        if (mIsBound) {
            unbindService(mConnection);
            mIsBound = false;
        }
    }

    /**
     * Handles messages for `mMessenger` by passing them straight to the base class.
     */
    class IncomingHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            super.handleMessage(msg);
        }
    };

    /**
     * Target we publish for clients to send messages to IncomingHandler.
     */
    final Messenger mMessenger = new Messenger(new IncomingHandler());

    /**
     * Back press order: an open menu closes, then an open popup is dismissed, then a second press
     * inside the exit window quits, and otherwise the first press arms the window and shows a
     * hint.
     */
    @Override
    /** 退出一次 **/
    public void onBackPressed() {
        if (isMenuShown) {
            hideMenu();
        } else if (mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        } else if (isExit) {

            boolean isNotify = PreferenceUtil.getInstance(this).getBoolean("key_notify_check", true);

            // When notifications are on (the default), the AlarmService is scheduled to wake the
            // device `Constants.TIME_WAKEUP` ms from now. `cancelAlarm` removes it the next time
            // this screen starts.
            if (isNotify) {
                PendingIntent mAlarmSender = PendingIntent.getService(getApplicationContext(), 0, new Intent(
                        getApplicationContext(), AlarmService.class), 0);
                AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
                am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + Constants.TIME_WAKEUP, mAlarmSender);
            }
            LogRecord.getInstance(MainActivity.this).setLogData(MainActivity.this, "2", "", "", "", "", "", "", "","");
            LogRecord.getInstance(MainActivity.this).onPauseState(MainActivity.this);
            // Stops cache cleaning and location updates before the process is ended.
            application.stopCleaningCache();
            if(mLocationManager!=null&&mLocationListener!=null)
            {
            	mLocationManager.removeUpdates(mLocationListener);
            }
            
            finish();
            // `System.exit(0)` ends the whole process right after `finish`, so the daemon and
            // loader threads end with it.
            System.exit(0);
        } else {
            // The exit window is re-armed on each press. `MSG_HANDLER_EXIT_NOT` clears it after
            // `Constants.TIMEOUT_EXIT`.
            isExit = true;
            toast.showToast("再按一次退出程序");
            handler.sendEmptyMessageDelayed(Constants.MSG_HANDLER_EXIT_NOT, Constants.TIMEOUT_EXIT);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add("menu");// 必须创建一项
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The menu key toggles the side menu.
     */
    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        if (isMenuShown) {
            hideMenu();
        } else {
            showMenu();
        }
        return false;// 返回为true 则显示系统menu
    }

    /**
     * Ball widths in pixels, shared between the show animation and its delayed hide. An initial
     * width of 0 means it is measured again from the layout the next time.
     */
    public int mBallBackgroundInitialWidth;
    public int mBallBackgroundFinalWidth;

    /**
     * Posts a message instead of changing views, so it can be called from any thread. The handler
     * then shows the root waiting view and starts the timeout checker.
     */
    protected void startRootLoading() {
        Message msg = new Message();
        msg.what = Constants.MSG_HANDLER_LOADING_BLOCK_START;
        msg.arg1 = SHOW_INFO_IN_ROOT;
        handler.sendMessage(msg);
    }

    protected void stopRootLoading() {
        Message msg = new Message();
        msg.what = Constants.MSG_HANDLER_LOADING_BLOCK_STOP;
        msg.arg1 = SHOW_INFO_IN_ROOT;
        handler.sendMessage(msg);
    }

    /**
     * With no pages in the adapter there is nothing to put a page spinner on, so both kinds use
     * the root waiting view. When pages exist, only the page kind reaches the adapter; the root
     * kind then shows nothing.
     */
    protected void startLoad(int type) {
        switch (type) {
        case SHOW_INFO_IN_ROOT:

            // This runs synchronously, but the waiting view itself only appears once the handler
            // processes the posted message.
            if (mAdapter.getCount() <= 0) {
                startRootLoading();
            }
            break;

        case SHOW_INFO_IN_PAGE:
            if (mAdapter.getCount() <= 0) {
                startRootLoading();
            } else {
                mAdapter.startPageLoading();
            }
            break;
        }
    }

    /**
     * Changes views directly, so it must run on the UI thread; here it is only called from
     * `handler`. Which views it hides depends on whether the adapter has pages at the time of the
     * call.
     */
    protected void stopLoadInUI(int type) {
        switch (type) {
        case SHOW_INFO_IN_ROOT:

            if (mAdapter.getCount() <= 0) {
                stopLoadingChecker();
                viewWaiting.setVisibility(View.GONE);
            }
            break;

        case SHOW_INFO_IN_PAGE:
            if (mAdapter.getCount() <= 0) {
                stopLoadingChecker();
                viewWaiting.setVisibility(View.GONE);
            } else {
                if (viewErrorInfo.getVisibility() == View.VISIBLE) {
                    viewErrorInfo.setVisibility(View.GONE);
                }

                if (viewWaiting.getVisibility() == View.VISIBLE) {
                    stopLoadingChecker();
                    viewWaiting.setVisibility(View.GONE);
                }
                mAdapter.stopPageLoadingInUI();
            }
            break;
        }
    }

    /**
     * Takes a snapshot of the stop action before the handler changes the adapter. For example, the
     * first recommended result gives state 3 while the count is still 0, so the root spinner is
     * stopped even though pages exist afterwards. A root stop with pages already present gives -1,
     * which does nothing.
     */
    protected int getStopLoadInUI(int type) {
        int state = -1;
        switch (type) {
        case SHOW_INFO_IN_ROOT:
            if (mAdapter.getCount() <= 0) {
                state = 3;
            }
            break;

        case SHOW_INFO_IN_PAGE:
            if (mAdapter.getCount() <= 0) {
                state = 1;
            } else {
                state = 2;
            }
            break;
        }
        return state;
    }

    /**
     * Applies a state from `getStopLoadInUI`. Cases 1 and 3 both stop the root spinner, case 2
     * clears root views and stops the page spinner, and -1 matches no case.
     */
    private void doStopLoadInUI(int state) {
        switch (state) {
        // 直接停止等待动画
        case 1:
            stopLoadingChecker();
            viewWaiting.setVisibility(View.GONE);
            break;

        // 停止等待动画并隐藏错误信息
        case 2:
            if (viewErrorInfo.getVisibility() == View.VISIBLE) {
                viewErrorInfo.setVisibility(View.GONE);
            }
            if (viewWaiting.getVisibility() == View.VISIBLE) {
                stopLoadingChecker();
                viewWaiting.setVisibility(View.GONE);
            }
            mAdapter.stopPageLoadingInUI();

            break;

        // 直接停止等待动画
        case 3:
            stopLoadingChecker();
            viewWaiting.setVisibility(View.GONE);
            break;
        }
    }

    /**
     * 开始监听加载错误情况
     * 
     * @param time
     */
    private void startLoadingChecker(final long time) {
        // A normal sleep means the wait timed out: loading stops and the root error view is shown.
        // An interrupt from `stopLoadingChecker` only stops the loading.
        Runnable runnable = new Runnable() {

            @Override
            public void run() {

                try {
                    Thread.sleep(time);
                    stopRootLoading();
                    Message msg = new Message();
                    msg.what = Constants.MSG_HANDLER_SHOW_ERROR_INFO;
                    msg.arg1 = SHOW_INFO_IN_ROOT;
                    handler.sendMessage(msg);
                } catch (InterruptedException e) {
                    stopRootLoading();
                }
            }
        };
        // Only one checker runs at a time. A second start while one is alive is ignored, so the
        // timeout counts from the first start.
        if (loadingCheckerThread == null || !loadingCheckerThread.isAlive()) {
            loadingCheckerThread = new Thread(runnable);
            loadingCheckerThread.start();
        }

    }

    /**
     * Interrupting ends the checker's sleep early, which takes the path that only stops loading.
     */
    private void stopLoadingChecker() {
        if (loadingCheckerThread != null && loadingCheckerThread.isAlive()) {
            loadingCheckerThread.interrupt();
        }
    }

    /**
     * 首次进入时显示引导图
     */
    private void initTips() {
        // The guide image is shown on the first start only. The flag is saved right away, so the
        // guide does not come back even if it was never tapped away. The tap hides it and recycles
        // its bitmap.
        final boolean tips = PreferenceUtil.getInstance(this).getBoolean("user_start_main_tips", false);
        if (!tips) {
            final ImageView imageViewTips = (ImageView) findViewById(R.id.main_tips);
            imageViewTips.setVisibility(View.VISIBLE);
            final Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.main_guide_bottom);
            imageViewTips.setImageBitmap(bitmap);
            imageViewTips.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    imageViewTips.setVisibility(View.GONE);
                    bitmap.recycle();
                }
            });
            PreferenceUtil.getInstance(this).putBoolean("user_start_main_tips", true);
        }

    }

    /**
     * Removes both receiver registrations and the location listener before the base class tears
     * down.
     */
    @Override
    protected void onDestroy() {
        if(deleteBatchBroadCastReceiver!=null)
        {
            unregisterReceiver(deleteBatchBroadCastReceiver);
        }
        if(mLocationManager!=null)
        {
        	mLocationManager.removeUpdates(mLocationListener);
        }
        
        super.onDestroy();
    }

    /**
     * Interrupts both daemon threads; if either is sleeping or waiting, the interrupt ends that
     * early.
     */
    @Override
    public void wakeUp() {
        // 唤醒守护线程
        daemonMsgThread.interrupt();
        daemonLiveStreamThread.interrupt();

    }

    /**
     * `isHandled` is reset because the new intent may carry a new notification. An advertisement
     * is handled without such a guard.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        Console.d(TAG, "通知->onNewIntent");
        if (intent != null) {
            // A new notification must not be blocked by the guard left from the previous one.
            isHandled = false;
            handleNotification(intent);
            handleAdvertisement(intent);
        }
    }

    /**
     * Each frame sets the ball background width and the margin view width by linear interpolation.
     * The text is only shown once the margin is wide enough for it.
     */
    private class ExpandAnimation extends Animation {
        private View mBallBackgroundView;
        private TextView mMessageView;
        private int mStartWidth;
        private int mDeltaWidth;
        private int mStartMargin;
        private int mDeltaMargin;
        private String mTextDesc;
        private TextView mMarginView;

        public ExpandAnimation(View view, TextView messageView, String message, TextView marginView) {
            mBallBackgroundView = view;
            mMessageView = messageView;
            mTextDesc = message;
            mMarginView = marginView;
        }

        /**
         * Stores the start margin and the change to apply. A negative change makes
         * `applyTransformation` use the faster shrink.
         */
        public void setMarginTextWidth(int startMargin, int endMargin) {
            mStartMargin = startMargin;
            mDeltaMargin = endMargin - startMargin;
        }

        /**
         * Set the width of the ball background at the start of the
         * animation and the end of the animation.
         * 
         * @param start
         *            The initial width of the target before animation.
         * @param end
         *            The width of the target after the animation completes.
         */
        public void setBallWidth(int start, int end) {
            mStartWidth = start;
            mDeltaWidth = end - start;
        }

        /**
         * Called every frame of the animation. Adjust the width by an
         * appropriate factor, based on how much of the animation has finished.
         */
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // Width example: start 80, end 360, interpolated time 0.5 gives 80 + 280 * 0.5 = 220.
            ViewGroup.LayoutParams lp = mBallBackgroundView.getLayoutParams();
            lp.width = (int) (mStartWidth + mDeltaWidth * interpolatedTime);
            mBallBackgroundView.setLayoutParams(lp);

            lp = mMarginView.getLayoutParams();
            // A positive change grows the margin at normal speed; a change of 0 or below takes the
            // faster, clamped branch.
            if (mDeltaMargin > 0) {
                lp.width = (int) (mStartMargin + mDeltaMargin * interpolatedTime);
            } else {
                // Shrinking moves the margin 1.5 times as fast. E.g. 80 to 0 reaches 0 at two
                // thirds of the duration and stays there.
                lp.width = Math.max(0, (int) (mStartMargin + 1.5 * mDeltaMargin * interpolatedTime));
            }
            mMarginView.setLayoutParams(lp);

            // The text shows while a growing margin is above 50 px or a shrinking one is above 40
            // px. With a change of 0, the text stays empty.
            if ((mDeltaMargin > 0 && lp.width > 50) || (mDeltaMargin < 0 && lp.width > 40)) {
                mMessageView.setText(mTextDesc);
            } else {
                mMessageView.setText("");
            }
        }

        /**
         * Returning true marks this animation as one that changes the view's bounds, matching the
         * layout width changes made on each frame.
         */
        @Override
        public boolean willChangeBounds() {
            return true;
        }
    }

    /**
     * 查找栏目在整个数据结构中的位置
     * 
     * @param size
     * @param columnId
     * @return 如果不存在返回，-1
     */
    private int getPage(int size, String columnId) {
        // Finds the index of the column with the given id. If the id appears more than once, the
        // selected page wins, otherwise the first match. It returns -1 when there is no match.
        // Example: ids [A, B, A]; for A with page 2 selected it returns 2, and with page 1
        // selected it returns 0.
        int page = -1;
        // 记录一个columnId在数据中存在多次
        List<Integer> bufferPages = new ArrayList<Integer>();
        for (int i = 0; i < size; i++) {
            TVColumn tv = columns.columns.get(i);
            if (tv != null && tv.id != null && tv.id.equals(columnId)) {
                bufferPages.add(i);
            }
        }

        if (bufferPages.size() == 1) {
            return bufferPages.get(0);
        } else if (bufferPages.size() > 1) {
            for (int i = 0; i < bufferPages.size(); i++) {
                if (bufferPages.get(i) == mAdapter.getPageSelected()) {
                    page = bufferPages.get(i);
                    break;
                }
            }
            if (page < 0) {
                page = bufferPages.get(0);
            }
            return page;
        } else {
            return page;
        }

    }

    /**
     * 判断columnId 对应的的栏目是否显示
     * 
     * @param columnId
     * @return
     */
    private boolean isColumnDisplay(String columnId) {
        // Compares the selected page's column id with the given id. A null id on the selected
        // column counts as not shown.
        String selectedColumn = columns.columns.get(mAdapter.getPageSelected()).id;
        return selectedColumn != null ? selectedColumn.equals(columnId) : false;
    }

    /**
     * 
     * @param newColumn
     *            服务器获得的最新数据
     * @param oldColumn
     *            本地暂存的数据
     */
    private void updateNewGroup(TVColumn newColumn, TVColumn oldColumn) {
        // Merges newly fetched groups into the stored column. A group with the same id gets the
        // new cover id, and the new items are put ahead of its old ones. Groups not seen before
        // are appended. Example: stored {g1:[a]}, new {g1:[b], g2:[c]} gives {g1:[b, a], g2:[c]}.
        Iterator<GroupColumnInfoTag> i = newColumn.groups.iterator();
        while (i.hasNext()) {
            boolean isCreate = true;
            GroupColumnInfoTag newGroupItem = i.next();
            Iterator<GroupColumnInfoTag> it = oldColumn.groups.iterator();
            while (it.hasNext()) {
                GroupColumnInfoTag oldGroupItem = it.next();
                if (newGroupItem.groupId == oldGroupItem.groupId) {
                    isCreate = false;
                    oldGroupItem.coverId = newGroupItem.coverId;
                    oldGroupItem.items.addAll(0, newGroupItem.items);
                    break;
                }
            }
            if (isCreate) {
                oldColumn.groups.add(newGroupItem);
            }

        }
    }

    /**
     * Created on the UI thread with the activity, so every case here may change views. Loader,
     * daemon and checker threads only reach the screen through messages sent to it.
     */
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int state = -1;
            int size;
            TVColumns recommend = null;

            switch (msg.what) {
            // 退出确认超时
            case Constants.MSG_HANDLER_EXIT_NOT:
                // The exit window has run out, so the next back press only arms it again.
                isExit = false;
                break;
            // 指定栏目数据
            case Constants.MSG_HANDLER_SUCCESS_COLUMN_SPECIFIC:
                // The stop state is read before `mAdapter.update` adds a page, for the reason
                // given at `getStopLoadInUI`.
                state = getStopLoadInUI(SHOW_INFO_IN_PAGE);
                TVColumn column = (TVColumn) msg.obj;
                if (column != null) {
                    systemTime = column.timeStamp;
                    application.systemTime = systemTime;
                    // A pending advertisement for this column puts its tag first. The tag takes
                    // the play time of the column's current first item, if there is one. The
                    // message is then dropped so the tag is added only once.
                    if (mAdvMessage != null && mAdvMessage.tagGoods != null && mAdvMessage.columnId.equals(column.id)) {
                        if (column.infoItems.tags.infoList.size() > 0) {
                            mAdvMessage.tagGoods.playTime = column.infoItems.tags.infoList.get(0).playTime;
                        }

                        column.infoItems.tags.infoList.add(0, mAdvMessage.tagGoods);
                        mAdvMessage = null;
                    }
                    mAdapter.update(column);
                    updatePageIndicator();
                }
                doStopLoadInUI(state);
                break;
            // 推荐栏目数据
            case Constants.MSG_HANDLER_SUCCESS_COLUMN_RECOMMEND:
                // A null result skips the stop step here as well, so the waiting view stays until
                // the checker times out.
                state = getStopLoadInUI(SHOW_INFO_IN_ROOT);
                recommend = (TVColumns) msg.obj;
                if (recommend != null) {
                    systemTime = recommend.timeStamp;
                    application.systemTime = systemTime;
                    // A pending advertisement with no column restriction goes into the first
                    // recommended column.
                    if (mAdvMessage != null && mAdvMessage.tagGoods != null && recommend.columns.size() > 0) {

                        if (recommend.columns.get(0).infoItems.tags.infoList.size() > 0) {
                            mAdvMessage.tagGoods.playTime = recommend.columns.get(0).infoItems.tags.infoList.get(0).playTime;
                        }
                        recommend.columns.get(0).infoItems.tags.infoList.add(0, mAdvMessage.tagGoods);
                        mAdvMessage = null;
                    }
                    // When the account is unchanged and the ids differ from the last ones (or this
                    // is the first load), the adapter's returned index is scrolled to, but only if
                    // no notification or advertisement turned the redirect off. In every other
                    // case, including the same ids, the view goes to page 0 and the account-change
                    // flag is cleared.
                    if (!isAccountChanged && (recommendIds == null || !recommendIds.equals(recommend.columnsIds))) {
                        int uPageSelected = mAdapter.update(recommend);
                        if (uPageSelected >= 0 && isRedirect2ZeroIndex) {
                            mAdapter.setPageSelected(uPageSelected);
                            pagedView.scrollToPage(uPageSelected);
                        }
                        // The redirect is switched back on after each new set, so a notification
                        // only holds off one recommended result.
                        isRedirect2ZeroIndex = true;
                    } else {
                        mAdapter.update(recommend);
                        mAdapter.setPageSelected(0);
                        pagedView.scrollToPage(0);
                        isAccountChanged = false;
                    }
                    updatePageIndicator();
                    // Remembered for the comparison with the server's ids in
                    // `MSG_HANDLER_SUCCESS_MSG`, which reloads when they differ.
                    recommendIds = recommend.columnsIds;
                    doStopLoadInUI(state);
                }
                break;
            // 当前栏目直播信息更新
            case Constants.MSG_HANDLER_SUCCESS_COLUMN_LIVE_TAG: {
                TVColumn c = (TVColumn) msg.obj;
                // Live data is only applied to the selected page, and only when its column id
                // matches the incoming one. Updates for pages not on screen are dropped.
                if (columns != null && columns.columns.size() >= 1) {
                    TVColumn prev = columns.columns.get(mAdapter.getPageSelected());
                    if (prev != null && prev.id != null && prev.id.equals(c.id)) {
                        systemTime = c.timeStamp;
                        application.systemTime = systemTime;
                        int pageSelected = mAdapter.getPageSelected();
                        TVColumn old = columns.columns.get(pageSelected);
                        // 节目信息
                        old.begin = c.begin;
                        old.end = c.end;
                        old.isAttention = c.isAttention;
                        old.isOrder = c.isOrder;

                        // Group 信息
                        updateNewGroup(c, old);
                        mAdapter.updateToolbar(pageSelected);
                        
                        TVColumnInfoItems itemTempNew=c.infoItems;
                        // The live stream list is refreshed only when info items are present;
                        // times, flags and groups are updated in any case.
                        if(itemTempNew!=null)
                        {
                            mAdapter.updateLiveStream(itemTempNew, c.votes);
                        }
                        

                    }
                }

                break;
            }

            case Constants.MSG_HANDLER_FAILED_CREATE_RALREBEX_FOLDER:
                toast.showToast("请安装SDCARD");
                break;

            case Constants.MSG_HANDLER_SUCCESS_MSG:

                // 独立出去的通知信息
                final SysMessages sysMsgs = (SysMessages) msg.obj;
                // Each message batch also carries the server time, which is stored on the activity
                // and on the application.
                systemTime = sysMsgs.timeStamp;
                application.systemTime = systemTime;
                if (sysMsgs.count != null && !"".equals(sysMsgs.count)) {
                    int count = Integer.valueOf(sysMsgs.count);
                    if (count > 0) {
                        // The badge is capped at two digits, so a count of "150" shows as 99. A
                        // count of 0 leaves the badge as it was.
                        if (count > 99) {
                            count = 99;
                        }
                        textViewNoticeCount.setText(String.valueOf(count));
                        textViewNoticeCount.setVisibility(View.VISIBLE);
                    }
                }
                // 系统时间以＊：00，＊：30广播
                String time = DateUtil.format("yyyy-MM-dd HH:mm:ss", "HH:mm", systemTime);
                Console.d(TAG, "system time -> " + time);
                if (time != null) {
                    // Keeps the minutes after the colon: "14:30" becomes "30". At minute 00 or 30
                    // a broadcast carries the current server time.
                    time = time.substring(time.indexOf(":") + 1, time.length());
                    if ("00".equals(time) || "30".equals(time)) {
                        Console.d(TAG, "system time 整点 " + time + " 发布广播");
                        Intent intent = new Intent("action_time_hour_half");
                        intent.putExtra("intent_name_current_time", systemTime);
                        sendBroadcast(intent);
                    }

                }

                size = columns.columns.size();
                if (size > 0) {
                    Console.d(TAG, "服务器  " + sysMsgs.recommendTVIds + ", 本地 " + recommendIds);
                    // 客户端与服务器端存储的id不一致
                    if (recommendIds != null && sysMsgs.recommendTVIds != null && sysMsgs.recommendTVIds.length() > 0
                            && !recommendIds.equals(sysMsgs.recommendTVIds)) {
                        // A mismatch with the ids last loaded reloads the recommended columns. The
                        // load guard drops the request if a recommended load is already running.
                        loadRecommendColumn(false);
                    }

                    // Finds the page of the activity's column before the banner and ball are
                    // handled.
                    int page = getPage(size, sysMsgs.columnId);
                    if (sysMsgs.messageList.size() > 0) {
                        SysMessage sm = sysMsgs.messageList.get(0);
                        // The banner is shown only when the first message's action is not the
                        // column's current activity. That activity is shown by the ball instead.
                        if (sm.actionId != null && !sm.actionId.equals(sysMsgs.columnActivityId)) {
                            textViewNotice.setText(sm.content);
                            if (sm.actionType == 1) {
                                textViewNotice.setBackgroundResource(R.drawable.bg_notice_column);
                            } else {
                                textViewNotice.setBackgroundResource(R.drawable.bg_notice_interaction);
                            }
                            textViewNotice.setTag(sysMsgs);
                            // Each run shows the banner for about 5 seconds and then slides it
                            // out.
                            SysMsgNoticeTask sysMsgTask = new SysMsgNoticeTask();
                            sysMsgTask.execute();
                        }
                    }

                    // 活动所在栏目已在页卡中
                    if (page >= 0) {
                        // The ball views are looked up inside the page view at index `page`. The
                        // tag's `resourceId` records which image is shown, so a repeat of the same
                        // status does not restart the animation.
                        View view = (View) mAdapter.getItem(page);
                        ImageView interactiveEntry = (ImageView) view.findViewById(R.id.imageview_column_interactive);
                        final LinearLayout ballBackgrounLayout = (LinearLayout) view
                                .findViewById(R.id.ll_interactive_ball_and_message);
                        final ControlledMarqueeText messageView = (ControlledMarqueeText) view.findViewById(R.id.tv_message);
                        final TextView marginView = (TextView) view.findViewById(R.id.tv_margin);
                        InteractiveEntry entry = (InteractiveEntry) interactiveEntry.getTag();
                        if (entry == null) {
                            entry = new InteractiveEntry();
                        }
                        // Status 0 hides the ball. Statuses 1, 3 and 4 show the "unstart" image
                        // with a rotation. Status 2 shows the "start" image, then expands the
                        // message, plays a sound and may open the activity.
                        switch (sysMsgs.columnActivityStatus) {
                        case 0:
                            // Setting `resourceId` to 0 makes the next non-zero status show the
                            // ball and animate it again.
                            interactiveEntry.setImageBitmap(null);
                            ballBackgrounLayout.setVisibility(View.GONE);
                            interactiveEntry.setVisibility(View.INVISIBLE);
                            entry.resourceId = 0;
                            interactiveEntry.setTag(entry);
                            break;
                        case 1:
                        case 4:
                            if (entry.resourceId != R.drawable.unstart) {
                                interactiveEntry.setImageResource(R.drawable.unstart);
                                final Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate);
                                interactiveEntry.startAnimation(anim);
                                interactiveEntry.setVisibility(View.VISIBLE);
                                ballBackgrounLayout.setVisibility(View.VISIBLE);
                                textViewNotice.setVisibility(View.GONE);
                                entry.resourceId = R.drawable.unstart;
                                entry.activityId = sysMsgs.columnActivityId;
                                entry.apiDomain = sysMsgs.apiDomain;
                                interactiveEntry.setTag(entry);
                                interactiveEntry.setOnClickListener(MainActivity.this);
                            }
                            break;
                        case 2:
                            // The "start" ball animates only when it was not already showing.
                            if (entry.resourceId != R.drawable.start) {
                                interactiveEntry.setImageResource(R.drawable.start);
                                final Animation anim2 = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate);
                                // The message expands only after the rotation has ended, so the
                                // two animations do not overlap.
                                anim2.setAnimationListener(new Animation.AnimationListener() {

                                    @Override
                                    public void onAnimationStart(Animation animation) {
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {
                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        showInteractiveMessageAnimation(sysMsgs.columnActivityDesc, ballBackgrounLayout,
                                                messageView, marginView);
                                    }
                                });
                                interactiveEntry.startAnimation(anim2);
                                interactiveEntry.setVisibility(View.VISIBLE);
                                ballBackgrounLayout.setVisibility(View.VISIBLE);
                                textViewNotice.setVisibility(View.GONE);
                                entry.resourceId = R.drawable.start;
                                entry.activityId = sysMsgs.columnActivityId;
                                entry.apiDomain = sysMsgs.apiDomain;
                                interactiveEntry.setTag(entry);
                                interactiveEntry.setOnClickListener(MainActivity.this);

                                // 活动开始提示音
                                if (isActivityShown && !isMenuShown) {
                                    // Same conditions as the message sound: the screen is visible
                                    // and the menu is closed.
                                    playSound(ACTION_START_SOUND);
                                }

                                // 打开本活动栏目下的活动
                                if ("1".equals(sysMsgs.activity_enter) && !isActionActivityOpened && isActivityShown
                                        && !isMenuShown && isColumnDisplay(sysMsgs.columnId)) {
                                    // Opens only when the server sets activity_enter to "1", no
                                    // interactive screen is already open, the screen is visible,
                                    // the menu is closed and the activity's column is the one
                                    // displayed.
                                    Intent i = new Intent(getActivity(), ActionActivity.class);
                                    ActionNeededData data = new ActionNeededData();
                                    data.mActionId = entry.activityId;
                                    data.mActionHostUrl = entry.apiDomain;
                                    i.putExtra("data_sent_by_intent", data);
                                    startActivityForResult(i, Constants.REQUEST_CODE_START_ACTION_ACTIVITY);
                                }
                            }

                            break;
                        case 3:
                            // Status 3 uses the same check as statuses 1 and 4.
                            if (entry.resourceId == 0 || entry.resourceId != R.drawable.unstart) {
                                interactiveEntry.setImageResource(R.drawable.unstart);
                                final Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate);
                                interactiveEntry.startAnimation(anim);
                                interactiveEntry.setVisibility(View.VISIBLE);
                                ballBackgrounLayout.setVisibility(View.VISIBLE);
                                textViewNotice.setVisibility(View.GONE);
                                entry.resourceId = R.drawable.unstart;
                                entry.activityId = sysMsgs.columnActivityId;
                                entry.apiDomain = sysMsgs.apiDomain;
                                interactiveEntry.setTag(entry);
                                interactiveEntry.setOnClickListener(MainActivity.this);
                            }
                            break;
                        }

                    }
                }

                break;

            // 更多直播
            case Constants.MSG_HANDLER_SUCCESS_COLUMN_LIVE_TAG_MORE:
                // Extra live tags go to the page of the column that `column.id` names.
                column = (TVColumn) msg.obj;
                mAdapter.updateMoreStreamTag(column.infoItems, column.id);
                break;
            case Constants.MSG_HANDLER_FAILED_COLUMN_LIVE_TAG_MORE:
                if (msg.obj != null) {
                    mAdapter.changeAddingState((String) msg.obj);
                }
                break;

            // 添加操作完成
            case Constants.MSG_HANDLER_SUCCESS_GET_DATA:
                // arg1 picks the operation kind and `true` goes to the adapter as the result.
                // Follow and order pass the id in `msg.obj`. Favourite passes the column id and
                // tag in the Bundle and the image in `msg.obj`.
                switch (msg.arg1) {
                case MainAdapter.TYPE_FOLLOW:
                    mAdapter.processOperation(MainAdapter.TYPE_FOLLOW, (String) msg.obj, true, null, null);
                    break;
                case MainAdapter.TYPE_ORDER:
                    mAdapter.processOperation(MainAdapter.TYPE_ORDER, (String) msg.obj, true, null, null);
                    break;
                case MainAdapter.TYPE_FAV: {
                    Bundle bundle = msg.getData();
                    mAdapter.processOperation(MainAdapter.TYPE_FAV, bundle.getString("bundle_name_tvcolumnid"), true,
                            (TVColumnInfoTag) bundle.getSerializable("bundle_name_tvcolumninfotag"),
                            (ImageView) msg.obj);
                    break;
                }
                }
                break;

            // 删除操作完成
            case Constants.MSG_HANDLER_FAILED_GET_DATA:
                // Same dispatch as the case above, with `false` as the result.
                switch (msg.arg1) {
                case MainAdapter.TYPE_FOLLOW:
                    mAdapter.processOperation(MainAdapter.TYPE_FOLLOW, (String) msg.obj, false, null, null);
                    break;
                case MainAdapter.TYPE_ORDER:
                    mAdapter.processOperation(MainAdapter.TYPE_ORDER, (String) msg.obj, false, null, null);
                    break;
                case MainAdapter.TYPE_FAV: {
                    Bundle bundle = msg.getData();
                    mAdapter.processOperation(MainAdapter.TYPE_FAV, bundle.getString("bundle_name_tvcolumnid"), false,
                            (TVColumnInfoTag) bundle.getSerializable("bundle_name_tvcolumninfotag"),
                            (ImageView) msg.obj);
                    break;
                }
                }
                break;

            // 开始显示等待信息
            case Constants.MSG_HANDLER_LOADING_BLOCK_START: {
                // The root kind hides the error view, shows the waiting view and starts the
                // timeout checker. The page kind clears the root views and lets the adapter show
                // its own spinner.
                switch (msg.arg1) {
                case SHOW_INFO_IN_ROOT:
                    if (viewErrorInfo != null) {
                        viewErrorInfo.setVisibility(View.GONE);
                    }
                    viewWaiting.setVisibility(View.VISIBLE);
                    startLoadingChecker(WAITING_TIME);
                    break;

                case SHOW_INFO_IN_PAGE:
                    if (viewErrorInfo.getVisibility() == View.VISIBLE) {
                        viewErrorInfo.setVisibility(View.GONE);
                    }
                    if (viewWaiting.getVisibility() == View.VISIBLE) {
                        stopLoadingChecker();
                        viewWaiting.setVisibility(View.GONE);
                    }
                    mAdapter.startPageLoadingInUI();
                    break;
                }
                break;
            }

            // 停止显示等待信息
            case Constants.MSG_HANDLER_LOADING_BLOCK_STOP: {
                // Stopping the root kind also interrupts the checker, so no error view follows.
                switch (msg.arg1) {
                case SHOW_INFO_IN_ROOT:
                    stopLoadingChecker();
                    viewWaiting.setVisibility(View.GONE);
                    break;

                case SHOW_INFO_IN_PAGE:
                    if (viewErrorInfo.getVisibility() == View.VISIBLE) {
                        viewErrorInfo.setVisibility(View.GONE);
                    }

                    if (viewWaiting.getVisibility() == View.VISIBLE) {
                        stopLoadingChecker();
                        viewWaiting.setVisibility(View.GONE);
                    }
                    mAdapter.stopPageLoadingInUI();
                    break;
                }

                break;
            }

            // 推荐栏目加载失败
            case Constants.MSG_HANDLER_FAILED_COLUMN_RECOMMEND:
                // The root error view appears only if there are no pages to fall back on.
                stopLoadInUI(SHOW_INFO_IN_ROOT);
                if (mAdapter.getCount() <= 0) {
                    viewErrorInfo.setVisibility(View.VISIBLE);
                }
                break;

            // 加载超时，显示错误信息
            case Constants.MSG_HANDLER_SHOW_ERROR_INFO: {
                // The timeout message from `startLoadingChecker` always uses the root kind; the
                // page kind goes to the adapter.
                switch (msg.arg1) {
                case SHOW_INFO_IN_ROOT:
                    viewErrorInfo.setVisibility(View.VISIBLE);
                    break;
                case SHOW_INFO_IN_PAGE:
                    mAdapter.showPageErrorInfoInUI();
                    break;
                }

                break;

            }
            // 指定栏目加载失败
            case Constants.MSG_HANDLER_FAILED_COLUMN_SPECIFY: {
                // With no pages the error goes to the root view, otherwise onto the current page.
                stopLoadInUI(SHOW_INFO_IN_PAGE);
                if (mAdapter.getCount() <= 0) {
                    viewErrorInfo.setVisibility(View.VISIBLE);
                } else {
                    mAdapter.showPageErrorInfoInUI();
                }
                break;
            }
            case Constants.MSG_HANDLER_NO_DATA_RECOMMEND:
                // An empty recommended result only stops the waiting view and shows no error.
                stopLoadInUI(SHOW_INFO_IN_ROOT);
                break;

            // 定位超时
            case Constants.MSG_LOCATION_UPDATE_TIMEOUT:
                // Fired 30 s after updates were requested. It removes the listener whether or not
                // a fix has come in.
                if(mLocationManager!=null&&mLocationListener!=null)
                {
                	Console.e("GPSINFO", "MSG_LOCATION_UPDATE_TIMEOUT");
                	mLocationManager.removeUpdates(mLocationListener);
                }            
                break;
            }
        }

    };

    /**
     * Grows the ball to show `textMessage`, runs the marquee, waits 2 s and shrinks the ball back.
     * `synchronized` locks on the activity, so two calls cannot set the shared width fields at the
     * same time.
     */
    private synchronized void showInteractiveMessageAnimation(String textMessage, final LinearLayout messageLayout,
            final ControlledMarqueeText messageView, final TextView marginView) {
        // A null or empty description is replaced with a fixed default; two spaces are then
        // appended to every text before it is measured.
        if (textMessage == null || textMessage != null && "".equals(textMessage)) {
            textMessage = "互动活动正在进行中...";
        }
        textMessage = textMessage + "  ";

        // The start width is read from the layout only when it is 0. The hide step resets it to 0,
        // so the next ball measures its real width again.
        if (mBallBackgroundInitialWidth == 0) {
            mBallBackgroundInitialWidth = messageLayout.getWidth();
        }
        // 360 px is the default final width. Shorter texts get a width fitted to them below.
        mBallBackgroundFinalWidth = 360;
        final String strDesc = textMessage;
        TextView tempView = new TextView(MainActivity.this);
        tempView.setText(textMessage);
        // The text is measured with the paint of a new TextView made for this purpose.
        int tempWidth = (int) tempView.getPaint().measureText(textMessage);
        // Example at density 1: start 60 and text 100 give 60 + 100 + 20 = 180, below 360, so the
        // final width is 60 + 100 + 50 = 210. A text 300 px wide would keep 360.
        if (mBallBackgroundInitialWidth + tempWidth
                + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()) < mBallBackgroundFinalWidth) {
            mBallBackgroundFinalWidth = (int) (mBallBackgroundInitialWidth
                    + tempWidth
                    + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, MainActivity.this.getResources()
                            .getDisplayMetrics()));
        }
        // The grow step widens the ball from start to final width and the margin from 0 to the
        // start width, over 400 ms.
        Animation showAnimation = new ExpandAnimation(messageLayout, messageView, strDesc, marginView);
        ((ExpandAnimation) showAnimation).setBallWidth(mBallBackgroundInitialWidth, mBallBackgroundFinalWidth);
        ((ExpandAnimation) showAnimation).setMarginTextWidth(0, mBallBackgroundInitialWidth);
        showAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The marquee starts once the ball is fully open. Its end callback schedules the
                // shrink.
                messageView.startFromBeginning(new ControlledMarqueeText.IMarqueeListener() {

                    @Override
                    public void onMarqueeEnd() {
                        // The open ball stays 2 s before it closes, without holding up the UI thread.
                        messageLayout.postDelayed(new Runnable() {
                            public void run() {
                                // The shrink reverses both widths over 500 ms. Its margin change
                                // is negative, so the faster shrink branch in
                                // `applyTransformation` is used.
                                Animation hideAnimation = new ExpandAnimation(messageLayout, messageView, strDesc, marginView);
                                ((ExpandAnimation) hideAnimation).setBallWidth(mBallBackgroundFinalWidth,
                                        mBallBackgroundInitialWidth);
                                ((ExpandAnimation) hideAnimation).setMarginTextWidth(mBallBackgroundInitialWidth, 0);
                                hideAnimation.setDuration(500);
                                messageLayout.startAnimation(hideAnimation);
                                mBallBackgroundInitialWidth = 0;
                            }
                        }, 2000);
                    }

                });
            }
        });
        showAnimation.setDuration(400);
        messageLayout.startAnimation(showAnimation);
    }

    /**
     * Slides the notice banner in, holds it for 5 s on a background thread, then slides it out.
     */
    class SysMsgNoticeTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the wait. The message sound plays only while the screen
            // is visible.
            textViewNotice.setVisibility(View.VISIBLE);
            if (isActivityShown) {
                playSound(ACTION_MESSAGE_SOUND);
            }
            textViewNotice.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.right_2_left));
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // An interrupt only cuts the wait short; the banner still slides out afterwards.
                Thread.sleep(5 * 1000);
            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // A banner already made invisible by a tap in `onClick` is not animated again.
            if (textViewNotice.isShown()) {
                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.right_2_right);
                animation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        textViewNotice.setVisibility(View.INVISIBLE);
                    }
                });
                textViewNotice.startAnimation(animation);
            }

        }

    }

    /**
     * The service's Messenger, valid only between connect and disconnect.
     */
    Messenger mService = null;

    /**
     * On connect, sends `AlarmService.MSG_EXIT` to the service and unbinds straight away. A
     * RemoteException is ignored, and the connection then stays bound.
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            mService = new Messenger(service);
            Message msg;
            try {
                Console.d(TAG, "已获得站外服务->发送退出消息");
                msg = Message.obtain(null, AlarmService.MSG_EXIT);
                mService.send(msg);
                // 解绑站外服务
                doUnbindService();
            } catch (RemoteException e) {
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            mService = null;
        }
    };

}
