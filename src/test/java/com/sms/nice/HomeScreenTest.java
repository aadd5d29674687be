package com.sms.nice;

import android.widget.ListView;

import com.android.providers.telephony.TelephonyProvider;
import com.sms.nice.ui.ConversationListItem;
import com.sms.nice.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    @Test
    public void listsTheThreadsOfTheStore() throws Exception {
        for (String authority : TelephonyProvider.AUTHORITIES) {
            Robolectric.setupContentProvider(TelephonyProvider.class, authority);
        }
        Start.putInbox(RuntimeEnvironment.getApplication(),
                "+15550001:Hello;+15550002:Are you there;+15550001:Still there?");

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Start.settle();

        ListView list = (ListView) activity.findViewById(android.R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(800, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            ConversationListItem item = (ConversationListItem) list.getChildAt(i).findViewById(R.id.conversationListItem);
            rows.add(item.getConversation().getRecipients().joinWith(","));
        }
        assertTrue(rows.toString(), rows.contains("+15550001") && rows.contains("+15550002"));
    }
}
