/*
 * Stand-in for DroidPlugin's plugin manager (the plugin host is not served by any registry). The host here runs in the app's own process, so it
 * is always connected. It installs a plugin package file by reading it as an APK and answers the
 * install code (1 = installed, -2 = not a valid package file), and reports what it installed.
 */
package com.morgoo.droidplugin.pm;

import android.app.ActivityThread;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PluginManager {
    public static final int INSTALL_SUCCEEDED = 1;
    public static final int INSTALL_FAILED_INVALID_APK = -2;

    private static final PluginManager instance = new PluginManager();

    private final List<ServiceConnection> connections = new ArrayList<ServiceConnection>();
    private final Map<String, PackageInfo> installed = new HashMap<String, PackageInfo>();

    /** The plugin manager. */
    public static PluginManager getInstance() {
        return instance;
    }

    /** Whether the plugin host is connected. */
    public boolean isConnected() {
        return true;
    }

    /** Adds a listener for the host's connection; the host is connected, so it is told at once. */
    public void addServiceConnection(ServiceConnection connection) {
        synchronized (connections) {
            connections.add(connection);
        }
        connection.onServiceConnected(new ComponentName("com.morgoo.droidplugin", "PluginManagerService"), null);
    }

    /** Removes a connection listener. */
    public void removeServiceConnection(ServiceConnection connection) {
        synchronized (connections) {
            connections.remove(connection);
        }
    }

    /** The installed plugin's package info, or null. */
    public PackageInfo getPackageInfo(String packageName, int flags) throws RemoteException {
        synchronized (installed) {
            return installed.get(packageName);
        }
    }

    /** Installs the plugin package file at path; answers its install code. */
    public int installPackage(String path, int flags) throws RemoteException {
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
