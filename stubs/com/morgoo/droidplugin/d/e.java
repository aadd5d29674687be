/*
 * Stand-in for DroidPlugin's plugin manager (obfuscated name com.morgoo.droidplugin.d.e; the
 * plugin host is not served by any registry). The host here runs in the app's own process, so it
 * is always connected. It installs a plugin package file by reading it as an APK and answers the
 * install code (1 = installed, -2 = not a valid package file), and reports what it installed.
 */
package com.morgoo.droidplugin.d;

import android.app.ActivityThread;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class e {
    public static final int INSTALL_SUCCEEDED = 1;
    public static final int INSTALL_FAILED_INVALID_APK = -2;

    private static final e instance = new e();

    private final List<ServiceConnection> connections = new ArrayList<ServiceConnection>();
    private final Map<String, PackageInfo> installed = new HashMap<String, PackageInfo>();

    /** The plugin manager. */
    public static e e() {
        return instance;
    }

    /** Whether the plugin host is connected. */
    public boolean d() {
        return true;
    }

    /** Adds a listener for the host's connection; the host is connected, so it is told at once. */
    public void a(ServiceConnection connection) {
        synchronized (connections) {
            connections.add(connection);
        }
        connection.onServiceConnected(new ComponentName("com.morgoo.droidplugin", "PluginManagerService"), null);
    }

    /** Removes a connection listener. */
    public void b(ServiceConnection connection) {
        synchronized (connections) {
            connections.remove(connection);
        }
    }

    /** The installed plugin's package info, or null. */
    public PackageInfo a(String packageName, int flags) {
        synchronized (installed) {
            return installed.get(packageName);
        }
    }

    /** Installs the plugin package file at path; answers its install code. */
    public int g(String path, int flags) {
        PackageInfo info = ActivityThread.currentApplication().getPackageManager().getPackageArchiveInfo(path, 0);
        if (info == null || info.packageName == null) {
            return INSTALL_FAILED_INVALID_APK;
        }
        synchronized (installed) {
            installed.put(info.packageName, info);
        }
        return INSTALL_SUCCEEDED;
    }
}
