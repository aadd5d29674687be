package com.sms.nice.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.widget.TextView;

import com.sms.nice.R;

/**
 * The thread screen: the messages of one thread and the composer (thread id 0: a new message).
 * Thin version kept in the build until transaction.PushReceiver and TransactionUtils exist and
 * ui.SnapMessageDisplayActivity is in the build (MessageListItem needs them); the real screen is
 * src/pending-h13/main/com/sms/nice/ui/ComposeMessageActivity.java.
 */
public class ComposeMessageActivity extends AppCompatActivity {
    public static final String EXTRA_THREAD_ID = "thread_id";
    public static final String EXTRA_STRANGER = "stranger";
    public static final String EXTRA_SIM = "sim";

    /** Set while the GIF download shows its progress. */
    public static boolean progressEnabled;
    /** Set while the composer is on screen. */
    public static boolean composerVisible;

    public static Intent createIntent(Context context, long threadId, int sim) {
        Intent intent = new Intent(context, ComposeMessageActivity.class);
        intent.putExtra(EXTRA_THREAD_ID, threadId);
        intent.putExtra(EXTRA_SIM, sim);
        return intent;
    }

    /** Opens a thread from the strangers' list. */
    public static Intent createStrangerIntent(Context context, long threadId, int sim) {
        return createIntent(context, threadId, sim).putExtra(EXTRA_STRANGER, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setGravity(Gravity.CENTER);
        title.setText(R.string.compose_title);
        setContentView(title);
    }

    @Override
    protected void onResume() {
        super.onResume();
        composerVisible = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        composerVisible = false;
    }
}
