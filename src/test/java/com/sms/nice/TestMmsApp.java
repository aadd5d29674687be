package com.sms.nice;

import com.sms.nice.data.Conversation;
import com.sms.nice.data.Recipient;

/**
 * The application Robolectric starts for each test (it picks up "Test" + the manifest's class):
 * a phone starts each process with empty thread and contact caches, while here the classes and
 * their static caches outlive one test's application, so they are emptied at its start.
 */
public class TestMmsApp extends MmsApp {
    @Override
    public void onCreate() {
        Conversation.getCache(0).clear();
        Conversation.getCache(1).clear();
        Recipient.getCache().clear();
        super.onCreate();
    }
}
