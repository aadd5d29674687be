package com.sms.nice.util;

import android.content.AsyncQueryHandler;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.sms.nice.MmsApp;
import com.sms.nice.data.Conversation;
import com.sms.nice.data.DateMergeCursor;
import com.sms.nice.data.SmsMmsDbManager;
import com.sms.nice.ui.UiConstants;

/**
 * Results arrive through the implicit Handler() constructor's looper. It must be built on a thread
 * that has a Looper, or the Handler constructor throws.
 */
public abstract class DeleteCallback extends Handler {
    private static final String TAG = "SmsMmsAsyncQueryHandler";
    static final String[] projection = UiConstants.PROJECTION;

    /**
     * Only delete requests sleep, and they sleep on the shared worker thread, so every request
     * queued behind them is held up too.
     */
    public long delayMillis = 0;

    /**
     * Indicates that the delete operation is complete.
     * <p>
     * 表示删除操作已经完成
     */
    protected final static int EVENT_DELETE_COMPLETE = 4;
    protected int token;

    private Context context;
    private Handler workerHandler;
    private int subId;

    // Looper to use for this Handler
    private static Looper workerLooper = null;

    protected class QueryWorker extends Handler {
        public QueryWorker(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            QueryRequest request = (QueryRequest) msg.obj;
            int token = msg.what;
            int event = msg.arg1;

            // The sleep comes before the delete itself. An interrupt only ends the wait early.
            if (delayMillis != 0 && event == EVENT_DELETE_COMPLETE) {
                try {
                    Thread.sleep(delayMillis);
                } catch (InterruptedException e) {
                }
            }

            // Event 7 never touches the database. Its result of 0 is delivered through
            // onDeleteComplete.
            if (event == 7) {
                // 不访问数据库，直接返回0
                request.result = 0;
            } else if (event == 6) {
                // 构建会话游标
                ConversationQuery conversationQuery = (ConversationQuery) request.cookie;
                // For event 6 the cookie must be a ConversationQuery, or the cast fails on the
                // worker thread and no reply is sent.
                request.result = buildConversationCursor(conversationQuery.conversation,
                        conversationQuery.address,
                        conversationQuery.cursor,
                        conversationQuery.threadId,
                        conversationQuery.includeSms, conversationQuery.limit,
                        conversationQuery.includeMms, conversationQuery.mmsLimit);
            } else if (SmsMmsDbManager.isSmsUri(request.uri)) {
                executeRequest(event, request);
            } else {
                executeFallbackRequest(event, request);
            }
            // The reply keeps the original token and event, so handleMessage dispatches the same
            // callback the caller asked for.
            Message reply = request.replyTo.obtainMessage(token);
            reply.obj = request;
            reply.arg1 = msg.arg1;

            if (Log.isLoggable("Mms", Log.VERBOSE)) {
                Log.v(TAG,
                        "WorkerHandler.handleMsg: msg.arg1=" + msg.arg1 + ", reply.what=" + reply.what);
            }
            //发送结果给DeleteCallback处理
            reply.sendToTarget();
        }

        /**
         * 根据消息内容做 ContentProvider操作
         *
         * @param event   事件 -- ID
         * @param request 请求内容
         */
        private void executeRequest(int event, QueryRequest request) {
            // An event with no case here leaves result null.
            switch (event) {
                case 1: // 查询
                    Cursor cursor = SmsMmsDbManager.query(context, request.uri,
                            request.projection,
                            request.selection,
                            request.selectionArgs,
                            request.sortOrder,
                            subId);
                    if (cursor != null) {
                        // Touch the cursor to force the data to be loaded.
                        cursor.getCount();
                    }
                    request.result = cursor;
                    break;
                case 2: // 插入
                    // A failed insert leaves result null, so onInsertComplete receives a null Uri.
                    try {
                        Uri insertedUri = SmsMmsDbManager.insert(
                                context,
                                request.uri, request.values, subId);
                        request.result = insertedUri;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 3: // 更新
                    // Update and delete exceptions are not caught here, so no reply is posted and
                    // no callback runs.
                    int updated = SmsMmsDbManager.update(context, request.uri, request.values,
                            request.selection, request.selectionArgs,
                            subId);
                    request.result = updated;
                    break;
                case EVENT_DELETE_COMPLETE:
                    int deleted = SmsMmsDbManager.delete(context, request.uri,
                            request.selection, request.selectionArgs, subId);
                    request.result = deleted;
                    break;
            }
        }

        private void executeFallbackRequest(int event, QueryRequest request) {
            switch (event) {
                case 1: // 查询
                    Cursor cursor = SmsMmsDbManager.query(context, request.uri,
                            request.projection,
                            request.selection,
                            request.selectionArgs,
                            request.sortOrder,
                            subId);
                    if (cursor != null) {
                        // Touch the cursor to force the data to be loaded.
                        cursor.getCount();
                    }
                    request.result = cursor;
                    break;
                case 2: // 插入
                    try {
                        Uri insertedUri = SmsMmsDbManager.insert(
                                context,
                                request.uri, request.values, subId);
                        request.result = insertedUri;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 3: // 更新
                    int updated = SmsMmsDbManager.update(context, request.uri, request.values,
                            request.selection, request.selectionArgs,
                            subId);
                    request.result = updated;
                    break;
                case EVENT_DELETE_COMPLETE:
                    int deleted = SmsMmsDbManager.delete(context, request.uri,
                            request.selection, request.selectionArgs, subId);
                    request.result = deleted;
                    break;
            }
        }

        /**
         * 构建一个会话的消息游标
         *
         * @param conversation 会话
         * @param address      地址（电话号码）
         * @param cursor       已经查询出的游标
         * @param threadId     会话ID
         * @param includeSms   是否包含短信
         * @param limit        查询的数量
         * @param includeMms   是否包含彩信
         * @param mmsLimit     查询的数量上限
         * @return 按时间合并的游标--时间有序
         */
        private Cursor buildConversationCursor(Conversation conversation,
                                               String address,
                                               Cursor cursor,
                                               long threadId,
                                               boolean includeSms, int limit, boolean includeMms, int mmsLimit) {
            if (conversation == null) {
                return null;
            }

            Uri messageUri = conversation.getUri();
            Cursor cursorMess = queryConversation(threadId, limit, includeMms, mmsLimit);
            // Null only when both sources are null. Otherwise the merge cursor takes whichever
            // exist.
            if (cursor == null && cursorMess == null) {
                return null;
            }

            DateMergeCursor mergeCursor = new DateMergeCursor(cursor, cursorMess,
                    includeSms, limit, context, messageUri);
            if (mergeCursor != null) {
                // Counting forces the merge to run on the worker instead of the receiving thread.
                mergeCursor.getCount();
            }
            return mergeCursor;
        }

        private Cursor queryConversation(long threadId, int limit, boolean includeMms, int mmsLimit) {
            final String selection;

            String[] projection = DeleteCallback.projection;
            String sortOrder;
            // The limit rides in the sort order string, e.g. mmsLimit 50 gives "_id desc limit
            // 50". With MMS, only SMS rows come from this query and MMS rows are merged in from a
            // second one.
            if (includeMms) {
                sortOrder = "_id desc limit " + mmsLimit;
                selection = "transport_type = 'sms'";
            } else {
                sortOrder = "normalized_date desc, _id desc limit " + mmsLimit;
                selection = null;
            }

            // The thread id becomes the last path segment.
            Uri uri = ContentUris.withAppendedId(android.provider.Telephony.Threads.CONTENT_URI, threadId);

            Cursor cursor = null;
            try {
                cursor = SmsMmsDbManager.query(context, uri,
                        projection,
                        selection, null, sortOrder, subId);
                if (includeMms) {
                    Cursor cursor2 = queryMmsMessages(uri, mmsLimit);
                    cursor = new DateMergeCursor(cursor, cursor2, false, limit, context, uri);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return cursor;
        }

        private Cursor queryMmsMessages(Uri uri, int limit) {
            final String selection;

            String[] projection = DeleteCallback.projection;
            String sortOrder = "_id desc limit " + limit;
            selection = "transport_type = 'mms'";

            // Errors here give a null cursor, which is still passed to the merge.
            Cursor cursor = null;
            try {
                cursor = SmsMmsDbManager.query(context, uri, projection, selection,
                        null, sortOrder, subId);
            } catch (Exception e) {
                e.getMessage();
                e.printStackTrace();
            }

            return cursor;
        }
    }

    public DeleteCallback(int subId) {
        this.subId = subId;
        // The application context is held, so no caller activity is kept alive by pending
        // requests.
        context = MmsApp.getContext();
        // Only one worker thread is started for all instances. Every instance shares it, so all
        // requests run one at a time in the order they were sent.
        synchronized (AsyncQueryHandler.class) {
            if (workerLooper == null) {
                HandlerThread thread = new HandlerThread("SmsMmsAsyncQueryHandler");
                thread.start();
                workerLooper = thread.getLooper();
            }
        }
        // Called from the constructor, so an override runs before the subclass's own fields are
        // initialised.
        workerHandler = createWorkerHandler(workerLooper);
    }

    public void setToken(int token) {
        this.token = token;
    }

    public void setDelayMillis(long delayMillis) {
        this.delayMillis = delayMillis;
    }

    /**
     * @param looper The looper to use when creating the worker handler. This
     *               must not be null.
     * @return A new worker handler that will be used in
     * {@link #startQuery(int, Object, Uri, String[], String, String[], String)}, and
     * {@link #startDelete(int, Object, Uri, String, String[])}.
     * <p>
     * This method may be overriden to provide different or configured
     * subclasses of query workers.
     */
    protected Handler createWorkerHandler(Looper looper) {
        return new QueryWorker(looper);
    }

    /**
     * Begin an asynchronous query with no delay. When the query is done
     * {@link #onQueryComplete(int, Object, Cursor)} is called if the query was
     * not cancelled before it returned.
     *
     * @param token         An identifier for this query.
     * @param cookie        An object that gets passed into
     *                      {@link #onQueryComplete(int, Object, Cursor)}.
     * @param uri           The URI, using the content:// scheme, for the provider to query.
     * @param projection    A list of which columns to return. Passing null will return all
     *                      columns, which is discouraged to prevent reading data from storage
     *                      that isn't going to be used.
     * @param selection     A filter declaring which rows to return, formatted as an SQL
     *                      WHERE clause (excluding the WHERE itself). Passing null will
     *                      return all rows for the given URI.
     * @param selectionArgs You may include ?s in selection, which will be replaced by
     *                      the values from selectionArgs, in order that they appear in the
     *                      selection. The values will be bound as Strings.
     * @param orderBy       How to order the rows, formatted as an SQL ORDER BY clause
     *                      (excluding the ORDER BY itself). Passing null will use the
     *                      default sort order, which may be unordered.
     */
    public void startQuery(int token, Object cookie, Uri uri,
                           String[] projection, String selection, String[] selectionArgs,
                           String orderBy) {
        startQueryDelayed(token, cookie, uri, projection, selection, selectionArgs, orderBy, 0);
    }

    /**
     * Begin an asynchronous query. When the query is done
     * {@link #onQueryComplete(int, Object, Cursor)} is called if the query was
     * not cancelled before it returned.
     *
     * @param token         An identifier for this query.
     * @param cookie        An object that gets passed into
     *                      {@link #onQueryComplete(int, Object, Cursor)}.
     * @param uri           The URI, using the content:// scheme, for the provider to query.
     * @param projection    A list of which columns to return. Passing null will return all
     *                      columns, which is discouraged to prevent reading data from storage
     *                      that isn't going to be used.
     * @param selection     A filter declaring which rows to return, formatted as an SQL
     *                      WHERE clause (excluding the WHERE itself). Passing null will
     *                      return all rows for the given URI.
     * @param selectionArgs You may include ?s in selection, which will be replaced by
     *                      the values from selectionArgs, in order that they appear in the
     *                      selection. The values will be bound as Strings.
     * @param orderBy       How to order the rows, formatted as an SQL ORDER BY clause
     *                      (excluding the ORDER BY itself). Passing null will use the
     *                      default sort order, which may be unordered.
     * @param delay         How much time the query should be delayed to begin after
     *                      the startQuery method is called. If the value is zero then
     *                      the query should be started without any delay.
     */
    public void startQueryDelayed(int token, Object cookie, Uri uri,
                                  String[] projection, String selection, String[] selectionArgs,
                                  String orderBy, long delay) {
        // Use the token as the argument to cancelOperation, so we can
        // be sure of being able to cancel it later
        Message message = workerHandler.obtainMessage(token);
        message.arg1 = 1; // 查询
        QueryRequest queryRequest = new QueryRequest();
        queryRequest.replyTo = this;
        queryRequest.uri = uri;
        queryRequest.projection = projection;
        queryRequest.selection = selection;
        queryRequest.selectionArgs = selectionArgs;
        queryRequest.sortOrder = orderBy;
        queryRequest.cookie = cookie;
        message.obj = queryRequest;

        // Zero or negative delays send immediately.
        if (delay > 0) {
            workerHandler.sendMessageDelayed(message, delay);
        } else {
            workerHandler.sendMessage(message);
        }
    }

    /**
     * 取消某个的异步操作
     *
     * @param token A token identifying the query to cancel.
     */
    public final void cancelOperation(int token) {
        // Removes only requests still queued on the worker under this token, of any type. A
        // request already running or replied to still reaches its callback.
        workerHandler.removeMessages(token);
    }

    /**
     * 开始一个异步删除.
     * <p>
     * {@link #onDeleteComplete} is called with {@code cookie} when the delete
     * completes.
     *
     * @param token         An identifier for this operation, that can be used by
     *                      {@link #cancelOperation(int)}.
     * @param cookie        An object that gets passed into {@link #onDeleteComplete}.
     * @param uri           The URI, using the content:// scheme, for the provider to
     *                      delete.
     * @param selection     with {@code selectionArgs}, filters what rows are deleted.
     * @param selectionArgs When Non-{@code null}, the number of '?' in selection must
     *                      match the number of elements in selectionArgs.
     */
    public final void startDelete(int token, Object cookie, Uri uri,
                                  String selection, String[] selectionArgs) {
        // Use the token as the argument to cancelOperation, so we can
        // be sure of being able to cancel it later
        Message msg = workerHandler.obtainMessage(token);
        // Deletes take no delay argument; only delayMillis on the worker can hold them back.
        msg.arg1 = EVENT_DELETE_COMPLETE;
        QueryRequest request = new QueryRequest();
        request.replyTo = this;
        request.uri = uri;
        request.cookie = cookie;
        request.selection = selection;
        request.selectionArgs = selectionArgs;
        msg.obj = request;

        workerHandler.sendMessage(msg);
    }

    /**
     * 当查询结束时被调用
     *
     * @see #startQuery(int, Object, Uri, String[], String, String[], String)
     */
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
    }

    /**
     * Called when an asynchronous insert has completed.
     */
    protected void onInsertComplete(int token, Object cookie, Uri uri) {
    }

    /**
     * Called when an asynchronous update has completed.
     */
    protected void onUpdateComplete(int token, Object cookie, int result) {
    }

    /**
     * Called when progress of an operation is reported.
     */
    protected void onProgressUpdate(int action, int progress) {
    }

    /**
     * Called when an asynchronous delete has completed.
     *
     * @see #startDelete(int, Object, Uri, String, String[])
     */
    protected void onDeleteComplete(int token, Object cookie, int result) {
    }

    /*
     * Handle events back from the worker thread. Call the appropriate
     * client-side method depending on what event completed.
     */
    @Override
    public void handleMessage(Message msg) {
        QueryRequest queryRequest = (QueryRequest) msg.obj;
        int token = msg.what;
        int event = msg.arg1;

        if (Log.isLoggable("Mms", Log.VERBOSE)) {
            Log.v(TAG, "AsyncQueryHandler.handleMessage: msg.what=" + msg.what
                    + ", msg.arg1=" + msg.arg1);
        }

        switch (event) {
            case 1: // 查询
                onQueryComplete(token, queryRequest.cookie, (Cursor) queryRequest.result);
                break;
            case 2: // 插入
                onInsertComplete(token, queryRequest.cookie, (Uri) queryRequest.result);
                break;
            case 3: // 更新
                // The Integer result is unboxed, so a null result would throw here.
                onUpdateComplete(token, queryRequest.cookie, (Integer) queryRequest.result);
                break;
            case EVENT_DELETE_COMPLETE:
            case 7:
                onDeleteComplete(token, queryRequest.cookie, (Integer) queryRequest.result);
                break;
            // Progress passes the token as the action and arg2 as the amount.
            case 5:
                // 进度
                onProgressUpdate(token, msg.arg2);
                break;
            case 6: // 会话游标构建完成
                onQueryComplete(token, queryRequest.cookie, (Cursor) queryRequest.result);
                break;
        }
    }

    /**
     * result holds a Cursor for events 1 and 6, a Uri for 2, and an Integer for 3, 4 and 7.
     * handleMessage casts it by event.
     */
    protected static final class QueryRequest {
        public Handler replyTo;
        public Uri uri;
        public String[] projection;
        public String selection;
        public String[] selectionArgs;
        public String sortOrder;
        public ContentValues values;
        public Object cookie;
        public Object result;
    }

    /**
     * Non-static, so creating one needs an enclosing DeleteCallback instance. It is read only as
     * the cookie of event 6.
     */
    public class ConversationQuery {
        public Conversation conversation;
        public String address;
        public Cursor cursor;
        public long threadId;
        public boolean includeSms;
        public int limit;
        public boolean includeMms;
        public int mmsLimit;
    }

    public int getSubId() {
        return subId;
    }
}
