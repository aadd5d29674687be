package com.sms.nice.security;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sms.nice.R;
import com.sms.nice.util.ActivityTracker;

/**
 * What the pattern screen and the PIN screen share: asking for the stored lock (MODE_CHECK),
 * asking for it and then setting a new one (MODE_CHANGE), or setting a new one twice
 * (MODE_SETUP). With no lock stored, every screen sets one. A right entry ends the screen with
 * RESULT_OK and marks its lock as passed; a wrong one leaves it open.
 */
public abstract class LockScreenActivity extends Activity {
    public static final String EXTRA_LOCK_TYPE = "lock_type";
    public static final String EXTRA_MODE = "lock_mode";
    /** In MODE_CHANGE: the kind of lock (LOCK_PATTERN or LOCK_PIN) to set after the old one. */
    public static final String EXTRA_NEW_KIND = "new_kind";
    public static final int MODE_CHECK = 0;
    public static final int MODE_CHANGE = 1;
    public static final int MODE_SETUP = 2;
    /**
     * Applies only when a lock is set: at least 4 points or 4 digits.
     */
    static final int MIN_LENGTH = 4;

    // Indexes into prompts().
    static final int PROMPT_CHECK = 0;
    /**
     * These must match the order of the arrays returned by prompts().
     */
    static final int PROMPT_NEW = 1;
    static final int PROMPT_CONFIRM = 2;
    static final int PROMPT_OLD = 3;
    static final int PROMPT_WRONG = 4;

    protected SecurityUtils.LockType lockType;
    private int mode;
    /**
     * The first of the two setup entries. It is null until one long enough was given.
     */
    private String firstEntry;
    private TextView prompt;

    public static Intent intentFor(Context context, int kind, SecurityUtils.LockType type, int mode) {
        Intent intent = new Intent(context, SecurityUtils.screenFor(kind));
        intent.putExtra(EXTRA_LOCK_TYPE, type.name());
        intent.putExtra(EXTRA_MODE, mode);
        // Starting an activity from a context that is not an activity needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /** The screen started by start(Context, LockType): the app lock's asks for the old lock and
     * sets a new one (its caller is "change password"); the private box's only asks. */
    public static Intent startIntent(Context context, int kind, SecurityUtils.LockType type) {
        return intentFor(context, kind, type,
                type == SecurityUtils.LockType.APP_LOCK ? MODE_CHANGE : MODE_CHECK);
    }

    /** SecurityUtils.LOCK_PATTERN or LOCK_PIN. */
    protected abstract int kind();

    /** String ids for PROMPT_CHECK, PROMPT_NEW, PROMPT_CONFIRM, PROMPT_OLD, PROMPT_WRONG. */
    protected abstract int[] prompts();

    /** The grid or pad, with its own OK and clear keys that end in onEntered. */
    protected abstract View createEntryView();

    protected abstract void clearEntry();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String type = getIntent().getStringExtra(EXTRA_LOCK_TYPE);
        // A missing type means the app lock. A name that is not a LockType makes valueOf throw.
        lockType = type == null ? SecurityUtils.LockType.APP_LOCK : SecurityUtils.LockType.valueOf(type);
        // With no lock stored, the requested mode is ignored and a new lock is set.
        mode = SecurityUtils.hasLock(this) ? getIntent().getIntExtra(EXTRA_MODE, MODE_CHECK) : MODE_SETUP;
        if (lockType == SecurityUtils.LockType.PRIVATE_BOX) {
            // The box stays shut until this screen is passed.
            SecurityUtils.setLockRequired(this, true, lockType);
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        prompt = new TextView(this);
        prompt.setGravity(Gravity.CENTER);
        prompt.setTextSize(18);
        prompt.setPadding(0, pad, 0, pad);
        root.addView(prompt, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(createEntryView(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        if (mode == MODE_SETUP) {
            // A new lock may be of the other kind.
            Button other = new Button(this);
            other.setTag("switch");
            other.setText(kind() == SecurityUtils.LOCK_PIN ? R.string.lock_use_pattern : R.string.lock_use_pin);
            other.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int otherKind = kind() == SecurityUtils.LOCK_PIN ? SecurityUtils.LOCK_PATTERN : SecurityUtils.LOCK_PIN;
                    openSetup(otherKind);
                }
            });
            root.addView(other);
        }
        setContentView(root);
        // Check asks for the lock, change asks for the old one, setup asks for a new one.
        showPrompt(prompts()[mode == MODE_CHECK ? PROMPT_CHECK : mode == MODE_CHANGE ? PROMPT_OLD : PROMPT_NEW]);
    }

    private void showPrompt(int resId) {
        prompt.setText(resId);
    }

    /** A finished entry (a drawn pattern or a typed PIN). */
    protected void onEntered(String entry) {
        // The entry is cleared before it is judged, so a wrong or short entry leaves an empty grid
        // or pad.
        clearEntry();
        if (mode == MODE_SETUP) {
            if (entry.length() < MIN_LENGTH) {
                showPrompt(R.string.lock_too_short);
            } else if (firstEntry == null) {
                firstEntry = entry;
                showPrompt(prompts()[PROMPT_CONFIRM]);
            } else if (firstEntry.equals(entry)) {
                SecurityUtils.saveLock(this, kind(), entry);
                unlocked();
            } else {
                // On a mismatch, setup starts again from the first entry.
                firstEntry = null;
                showPrompt(R.string.lock_mismatch);
            }
        } else if (!SecurityUtils.matches(this, kind(), entry)) {
            showPrompt(prompts()[PROMPT_WRONG]);
        } else if (mode == MODE_CHECK) {
            unlocked();
        } else {
            // MODE_CHANGE with the old lock passed. The new kind defaults to this screen's kind.
            int newKind = getIntent().getIntExtra(EXTRA_NEW_KIND, kind());
            if (newKind != kind()) {
                openSetup(newKind);
            } else {
                // Same kind: this screen carries on in setup, with firstEntry still null.
                mode = MODE_SETUP;
                showPrompt(prompts()[PROMPT_NEW]);
            }
        }
    }

    private void openSetup(int newKind) {
        Intent intent = intentFor(this, newKind, lockType, MODE_SETUP);
        // This screen finishes, so the setup screen's result goes straight to this screen's
        // caller.
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(intent);
        finish();
    }

    /**
     * The private box clears its stored flag. The app lock clears ActivityTracker's flag instead.
     */
    private void unlocked() {
        if (lockType == SecurityUtils.LockType.PRIVATE_BOX) {
            SecurityUtils.setLockRequired(this, false, lockType);
        } else {
            ActivityTracker.setLockRequired(false);
        }
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onBackPressed() {
        if (mode == MODE_CHECK && lockType == SecurityUtils.LockType.APP_LOCK) {
            // The locked app stays behind this screen: back leaves the app instead.
            moveTaskToBack(true);
        } else {
            super.onBackPressed();
        }
    }
}
