/*
 * Shows the saved favourite messages in a list loaded by FavouriteDao.queryAll, and shows a hint
 * layout instead when there are none. The activity handles touches on each row itself. ACTION_DOWN
 * posts a delayed handler message that carries the row position. Unless a release or cancel sets
 * the moved flag first, the handler then opens a context menu. Menu choices go to
 * ItemMenuListener, which copies, forwards, replies or removes; removing reloads the list through
 * refreshList. The adapter stores each row's position as its content description so onTouch can
 * read it back.
 */
package com.sms.nice.favourite;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.DateUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.analytics.agent.Analytics;
import com.sms.nice.R;
import com.sms.nice.favourite.FavouriteDao.FavouriteRecord;
import com.sms.nice.popup.ContextMenuPopup;
import com.sms.nice.privatebox.PrivateBoxChecker;
import com.sms.nice.smspopup.util.ContactPhotoLoader;
import com.sms.nice.ui.ComposeMessageActivity;
import com.sms.nice.ui.MessageListItem;
import com.sms.nice.util.ActivityTracker;
import com.sms.nice.util.MessageUtils;

import java.util.ArrayList;

import android.text.TextUtils;

/**
 * 收藏页面
 */
public class FavouriteActivity extends AppCompatActivity implements View.OnTouchListener {
    
    private ListView listView;
    private LayoutInflater inflater;
    private FavouriteAdapter adapter; 
    private ArrayList<FavouriteDao.FavouriteRecord> favourites;
    private LinearLayout explainLayout;
    /**
     * Raw screen coordinates of the last ACTION_DOWN, later passed with the ACTION_UP coordinates
     * to classify the tap.
     */
    private float downX, downY;
    /**
     * Reset to false on each ACTION_DOWN and set true on cancel or on any release that is not a
     * long click; the handler reads it to decide whether a pending long-press message still opens
     * the menu.
     */
    private boolean moved;
    private long downTime;
    /**
     * What-code of the long-press message; ACTION_DOWN removes any queued message with this code
     * before posting its own, so this path keeps at most one pending.
     */
    private int messageWhat = 0;
    /**
     * Row background colours for the pressed and resting states, loaded in refreshList, which
     * onCreate runs before any touch can arrive.
     */
    private int normalColor, pressedColor;
    private SparseArray<String> descriptions = new SparseArray<String>();
    private final int LONG_PRESS_DELAY = 500; // How long to wait until showing the context menu
    /**
     * Menu item ids that ItemMenuListener switches on; the literal ids 1 and 4 used in the handler
     * equal ACTION_COPY and ACTION_REMOVE.
     */
    private final int ACTION_COPY = 1;
    private final int ACTION_FORWARD = 2;
    private final int ACTION_REPLY = 3;
    private final int ACTION_REMOVE = 4;
    private Toolbar toolbar;
   
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The toolbar and views must exist before refreshList, because it toggles explainLayout
        // and notifies the adapter that initViews creates.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.favourite);
        setupToolbar();
        initViews();
        refreshList();
        ActivityTracker.addActivity(this);
    }

    private void initViews() {
        explainLayout = (LinearLayout) findViewById(R.id.explain_layout);
        listView = (ListView) findViewById(R.id.list_view);
        listView.setDivider(null);
        adapter = new FavouriteAdapter();
        listView.setAdapter(adapter);
        
    }
    /** 
     * 刷新收藏列表
     */ 
    private void refreshList() {
        // queryAll returns null rather than an empty list when there are no rows, so null is the
        // only empty case tested below.
        favourites = FavouriteDao.queryAll();
        //控件可见性显示
        if(favourites == null) {
            explainLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            explainLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
        // The adapter reads the favourites field directly, so replacing the field and notifying is
        // enough to rebind every row.
        adapter.notifyDataSetChanged();
        pressedColor = getResources().getColor(R.color.grey);
        normalColor = getResources().getColor(R.color.transparent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityTracker.onActivityResumed((Context) this);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityTracker.removeActivity(this);
    }

    /** 
     * 初始化toolbar
     */ 
    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        //设置阴影
        ViewCompat.setElevation(toolbar, 10);
        Drawable drawable = getResources().getDrawable(R.drawable.abc_ic_ab_back);
        toolbar.setNavigationIcon(drawable);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The back arrow only closes this activity, returning to whatever started it.
                finish();
            }
        });
        MessageUtils.applyThemeBackground(this, toolbar);
        
        //修改系统自带actionbar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }
    /** 
     * 打开收藏页面
     */ 
    public static void start(Context context) {
        Intent intent = new Intent(context, FavouriteActivity.class);
        context.startActivity(intent);
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // 这里从视图为RelativeLayout设置描述contentDescription提取行值
        String description = (String) v.getContentDescription();
        int position = 0;
        if (!TextUtils.isEmpty(description)) {
            try {
                position = Integer.valueOf(description);
            } catch (Exception e) {
                e.printStackTrace();
                return true;
            }
            switch (event.getAction()) {
            // 按下
            case MotionEvent.ACTION_DOWN: {
                downX = event.getRawX();
                downY = event.getRawY();
                downTime = System.currentTimeMillis();
                moved = false; // 刷新
                // 启动定时器来检测一个上下文菜单是否要显示的点击
                handler.removeMessages(messageWhat); // 移除其他待消息
                Message msg = handler.obtainMessage();
                msg.what = messageWhat;
                msg.arg1 = position;
                handler.sendMessageDelayed(msg, LONG_PRESS_DELAY);
                // 按下时的颜色
                v.setBackgroundColor(pressedColor);
                break;
            }
            // 鼠标举起
            case MotionEvent.ACTION_UP: {
                // 首先检查是否有一个上下文菜单显示
                float upX = event.getRawX();
                float upY = event.getRawY();
                long upTime = System.currentTimeMillis();
                // The same 500 ms used as LONG_PRESS_DELAY is passed as the threshold, and the
                // returned tap type picks the branch below.
                int type = MessageListItem.computeTapType(upX, upY, downX, downY, downTime, upTime, 500);
                // The pending long-press message is not removed here; setting moved makes it do
                // nothing when it fires.
                if (type != MessageListItem.LONG_CLICK) {
                    // 不是长按，取消上下文菜单
                    moved = true;
                }
                if (type == MessageListItem.CLICK) {
                    // 打开相关的信息，因为该项目是一个单一的点击
                    openItem(position);
                }
                v.setBackgroundColor(normalColor);
                break;
            }
            // 鼠标取消
            case MotionEvent.ACTION_CANCEL: {
                // A cancelled gesture (for example the list taking over a scroll) suppresses the
                // menu and restores the resting colour.
                moved = true;
                v.setBackgroundColor(normalColor);
                break;
            }
            default:
            }
        }
        // Returning true on ACTION_DOWN is what keeps the rest of the gesture, including ACTION_UP
        // and ACTION_CANCEL, coming to this listener.
        return true;
    }
    
    /**
     * The handler is created with the activity on the main thread, so handleMessage runs there and
     * can touch views directly.
     */
    private Handler handler = new Handler() {
        /**
         * 长按后显示上下文菜单
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (moved) {
                // 什么都不做
            } else {
                int id = msg.arg1;
                if (id >= 0) {
                    // msg.arg1 is an adapter position; getChildAt takes an index among the
                    // currently visible children.
                    View view = listView.getChildAt(id - listView.getFirstVisiblePosition());
                    if (view != null) {
                        view.setBackgroundColor(normalColor);
                    }
                    FavouriteRecord record = favourites.get(id);
                    ContextMenuPopup contextMenu = new ContextMenuPopup(
                            FavouriteActivity.this, view, 0, 0L);
                    contextMenu.setHeaderTitle(R.string.favorites);
                    ItemMenuListener menuListener = new ItemMenuListener(id);
                    contextMenu.add(0, 1, 0,
                            R.string.copy_message_text).setOnMenuItemClickListener(
                            menuListener);
                    // Forward is offered only when the record has an address, and reply
                    // additionally requires that the message was not sent by the user.
                    if(favourites != null && favourites.size() > 0 && (favourites.size() > id ) && favourites.get(id) != null) {
                        if (!TextUtils.isEmpty(record.address)) {
                            contextMenu.add(0, ACTION_FORWARD, 0,
                                    R.string.menu_forward).setOnMenuItemClickListener(menuListener);
                            if (!record.isMe) {
                                contextMenu.add(0, ACTION_REPLY, 0,
                                        R.string.menu_reply).setOnMenuItemClickListener(
                                                menuListener);
                            }
                        }
                    }

                    // Remove is added for every record, after copy and any forward or reply items.
                    contextMenu.add(0, 4, 0,
                            R.string.remove).setOnMenuItemClickListener(menuListener);
                    contextMenu.show();
                }
            }
        }
    };
    /**
     * Checks that the position is within the current list but takes no action for a single tap.
     */
    private void openItem(int id) {
        if(id >= 0) {
            if(favourites != null && favourites.size() > 0 && (favourites.size() > id ) && favourites.get(id) != null) {
                // 单击条目暂无操作
            }
        }
    }
    /**
     * Holds the adapter position from the long press and reads favourites when clicked, so it acts
     * on whatever record sits at that index at that moment.
     */
    private final class ItemMenuListener implements MenuItem.OnMenuItemClickListener {
        private int position;

        public ItemMenuListener(int position) {
            this.position = position;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            int action = item.getItemId();
            FavouriteRecord record = favourites.get(position);
            switch (action) {
                case ACTION_COPY: {
                    MessageUtils.copyToClipboard(FavouriteActivity.this, record.body);
                    Analytics.onEvent(FavouriteActivity.this, "Favorite_click_copy");
                    break;
                }
                case ACTION_FORWARD: {
                    String number = record.address;
                    if (!TextUtils.isEmpty(number)) {
                        // The private-box result is turned into 1 or 0 for createIntent, which
                        // also receives thread id 0L.
                        int isPrivateBoxAddress = PrivateBoxChecker.isPrivateNumber(number) ? 1 : 0;
                        // 转发
                        Intent intent = ComposeMessageActivity
                                .createIntent(FavouriteActivity.this, 0L, isPrivateBoxAddress);
                        // The extras mark the compose screen as a forward carrying the favourite's
                        // body and ask it to close once sent.
                        intent.putExtra("exit_on_sent", true);
                        intent.putExtra("forwarded_message", true);
                        intent.putExtra("sms_body", record.body);
                        startActivity(intent);
                        Analytics.onEvent(FavouriteActivity.this, "Favorite_click_forward");
                        break;
                    }
                    // An empty address skips the break, so no analytics event is logged and the
                    // method returns true instead of false.
                    return true;
                }
                case ACTION_REPLY: {
                    if (!TextUtils.isEmpty(record.address)) {
                        Intent intent = ContactPhotoLoader
                                .createReplyIntent(FavouriteActivity.this,
                                        record.address, 1);
                        startActivity(intent);
                    }
                    Analytics.onEvent(FavouriteActivity.this, "Favorite_click_reply");
                    break;
                }
                case ACTION_REMOVE: {
                    // Deletes by the record's database id and then reloads, so the positions of
                    // the rows below it shift up by one.
                    FavouriteDao.delete(String.valueOf(record.id));
                    //刷新收藏
                    refreshList();
                    Analytics.onEvent(FavouriteActivity.this, "Favorite_click_remove");
                    break;
                }
            }

            // Every handled action except forwarding with an empty address ends here and returns
            // false.
            return false;
        }
    }
    
    private class FavouriteAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // A null list, which is what refreshList stores when the table is empty, counts as
            // zero rows.
            return favourites != null ? favourites.size() : 0; 
        }

        @Override
        public Object getItem(int position) {
            return favourites != null ? favourites.get(position) : null; 
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; nothing here relies on row ids.
            return 0;
        }

        @Override
        public View getView(int position, View convertView,ViewGroup parent) {

            if (inflater == null){
                inflater =  LayoutInflater.from(FavouriteActivity.this);
            }
            
            if(convertView == null) {
                // Inflated without a parent, so the root layout parameters in favourite_item are
                // not applied.
                convertView = inflater.inflate(R.layout.favourite_item, null);
            }
            if(favourites != null) {
                // ViewFinder caches these lookups in the recycled view's tag, so repeated binds
                // skip findViewById.
                TextView nameText = ViewFinder.findView(convertView, R.id.name);
                TextView dateText = ViewFinder.findView(convertView, R.id.date);
                TextView bodyText = ViewFinder.findView(convertView, R.id.body);
                FavouriteRecord record = favourites.get(position);
                nameText.setText(record.name);
                
                //判断短信内容是否为空
                String body = record.body;
                if(!TextUtils.isEmpty(body)) {
                    bodyText.setText(body);
                }
                // 格式化短信时间
                String date = record.date;
                if (date != null) {
                    try {
                        // The stored date string is read as epoch milliseconds. A non-numeric
                        // value throws NumberFormatException, which is caught and leaves dateText
                        // unchanged.
                        CharSequence dateStr = DateUtils.formatDateTime(FavouriteActivity.this,
                                Long.valueOf(date), DateUtils.FORMAT_ABBREV_TIME);
                        if (!TextUtils.isEmpty(dateStr)) {
                            dateText.setText(dateStr);
                        }
                    } catch (NumberFormatException numberformatexception1) {
                    }
                }
                
                RelativeLayout relativeLayout = ((RelativeLayout)convertView.findViewById(R.id.aa));
                // 设置一些独特的描述符号，这允许我们确定哪个列表项正在被这个视图上事件触发器
                // 在我们的 onTouch()
                relativeLayout.setContentDescription(String.valueOf(position));
                
                relativeLayout.setOnTouchListener(FavouriteActivity.this);
               
            }
            
            
            return convertView;
        }
        
    }
    // 缓存findViewById的结果，减少重复查找
    public static class ViewFinder {
        @SuppressWarnings("unchecked")
        public static <T extends View> T findView(View container, int id) {
            SparseArray<View> views = (SparseArray<View>) container.getTag();
            if (views == null) {
                views = new SparseArray<View>();
                container.setTag(views);
            }
            View view = views.get(id);
            if (view == null) {
                view = container.findViewById(id);
                views.put(id, view);
            }
            return (T) view;
        }
    }
}
