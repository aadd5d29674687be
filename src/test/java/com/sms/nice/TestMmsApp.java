package com.sms.nice;

import android.support.v4.content.FileProvider;

import com.sms.nice.data.Conversation;
import com.sms.nice.data.Recipient;
import com.sms.nice.dualsim.DetectorFactory;

import org.robolectric.util.ReflectionHelpers;

/**
 * The application Robolectric starts for each test (it picks up "Test" + the manifest's class):
 * a phone starts each process with empty thread and contact caches, no SIM detector and no file
 * provider roots yet, while
 * here the classes and their static state outlive one test's application, so they start afresh.
 */
public class TestMmsApp extends MmsApp {
    @Override
    public void onCreate() {
        // Clears both caches Conversation keeps, 0 and 1.
        Conversation.getCache(0).clear();
        Conversation.getCache(1).clear();
        Recipient.getCache().clear();
        // DetectorFactory detects again on its next use.
        ReflectionHelpers.setStaticField(DetectorFactory.class, "platform", null);
        ReflectionHelpers.setStaticField(DetectorFactory.class, "model", null);
        ReflectionHelpers.setStaticField(DetectorFactory.class, "initialized", false);
        // FileProvider keeps the file roots of the first run; each test has its own data folder
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // State is reset before super.onCreate, so the app's start sees it empty.
        super.onCreate();
    }
}
