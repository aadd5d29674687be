package com.sms.nice;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.Telephony;
import android.view.View;

import com.android.providers.telephony.TelephonyProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: runs the app in Robolectric as the phone would and draws its screen to
 * target/shot.png. -Dsms="+15550001:Hello;+15550002:Are you there" puts those SMS in the
 * device's store as received messages; -Dincoming="+15550003:Hi" delivers SMS as the radio does
 * (SMS_DELIVER to the app's receiver); -Dactivity=FQN starts that screen instead of the
 * launcher. Run: mvn -o test -Dtest=Start -Dsms="..."
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A TelephonyProvider is set up for each authority, so the store answers on all of them.
        for (String authority : TelephonyProvider.AUTHORITIES) {
            Robolectric.setupContentProvider(TelephonyProvider.class, authority);
        }
        // An empty property splits to one empty entry, which has no colon and is skipped.
        putInbox(app, System.getProperty("sms", ""));
        com.sms.nice.smspopup.IncomingSms.receiveAll(RuntimeEnvironment.getApplication(), System.getProperty("incoming", ""));

        String name = System.getProperty("activity", "");
        // Without -Dactivity, the launcher's entry screen starts.
        Intent intent = name.isEmpty()
                ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent().setClassName(app, name);
        // asSubclass throws if the named class is not an Activity.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        settle();

        // Measured and laid out at exactly 480x800 to match the bitmap it is drawn into.
        View v = activity.getWindow().getDecorView();
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 800);
        Bitmap b = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        // The path is relative to the working directory, the module folder under Maven.
        try (FileOutputStream o = new FileOutputStream("target/shot.png")) {
            // PNG is lossless; the quality value is ignored.
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }

    /** "number:text;number:text" as received SMS, one second apart. */
    static void putInbox(Context context, String sms) {
        // Starts one minute back and adds 1000 before each insert. Three SMS get now-59s, now-58s
        // and now-57s.
        long date = System.currentTimeMillis() - 60_000L;
        for (String one : sms.split(";")) {
            int colon = one.indexOf(':');
            // Skips entries without a colon or with an empty number (colon at 0).
            if (colon <= 0) {
                continue;
            }
            ContentValues values = new ContentValues();
            values.put(Telephony.Sms.ADDRESS, one.substring(0, colon).trim());
            // Only the first colon splits, so the body keeps any later colons.
            values.put(Telephony.Sms.BODY, one.substring(colon + 1));
            values.put(Telephony.Sms.DATE, date += 1000);
            // Stored unread, as new received SMS are.
            values.put(Telephony.Sms.READ, 0);
            context.getContentResolver().insert(Telephony.Sms.Inbox.CONTENT_URI, values);
        }
    }

    /** Lets the delayed start, the store queries on their threads and the redraws finish. */
    static void settle() throws InterruptedException {
        // Thirty rounds advance about 3 s of looper time and 0.9 s of real time. The sleep gives
        // background queries real time to finish.
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(30);
        }
    }
}
