package com.sms.nice.store;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.sms.nice.R;
import com.sms.nice.cache.SkinPrefs;
import com.sms.nice.cache.ThemeManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The theme store with the default skin and one installed theme package, com.kksms.theme.blue,
 * built by aapt from src/test/theme/blue and installed with its APK so its resources are real.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeStoreTest {
    private static final String BLUE = "com.kksms.theme.blue";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The ThemeManager singleton is static. Clearing it keeps a theme applied in an earlier
        // test from carrying over.
        restartProcess();
    }

    @Test
    public void storeListsDefaultTickedAndInstalledThemeWhileConfigServerIsDown() throws Exception {
        installBlue();
        int closedPort;
        // Binding port 0 picks a free port. The socket is closed at once, so nothing listens there
        // and fetching the config fails.
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        setConfigUrl("http://127.0.0.1:" + closedPort + "/theme/theme_config.txt");

        ThemeTabActivity store = Robolectric.buildActivity(ThemeTabActivity.class).setup().get();
        // The activity starts the config service. It must be run here, or the config grid would
        // never be filled.
        runStartedConfigService();

        GridView grid = (GridView) store.findViewById(R.id.grid_view);
        ThemeListAdapter adapter = (ThemeListAdapter) grid.getAdapter();
        // Four entries: Default first and selected, the installed Blue last.
        assertEquals(4, adapter.getCount());
        assertEquals("Default", adapter.getTheme(0).label);
        assertTrue(adapter.getTheme(0).selected);
        assertEquals("Blue", adapter.getTheme(3).label);
        assertFalse(adapter.getTheme(3).selected);

        View row = adapter.getView(0, null, grid);
        assertEquals("Default", ((TextView) row.findViewById(R.id.theme_name)).getText().toString());
        // The apply icon is shown only on the selected theme.
        assertEquals(View.VISIBLE, row.findViewById(R.id.apply_icon).getVisibility());
        assertEquals(View.GONE, adapter.getView(3, null, grid).findViewById(R.id.apply_icon).getVisibility());
        assertEquals(0, configGrid(store).getAdapter().getCount());
    }

    @Test
    public void configThemesNotInstalledAreListedWithTheirSavedPreviewsAndATapOpensTheirStorePage() throws Exception {
        installBlue();
        // Port 0 lets the system pick a free port; base is built from the port actually bound.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        String config = "{\"config_version\":4,\"themes\":["
                + "{\"theme_name_en\":\"Sunset\",\"package_name\":\"com.kksms.theme.sunset\",\"theme_preview\":\"" + base + "/p/sunset.png\"},"
                + "{\"theme_name_en\":\"Blue\",\"package_name\":\"" + BLUE + "\",\"theme_preview\":\"" + base + "/p/blue.png\"},"
                + "{\"theme_name_en\":\"Ocean\",\"package_name\":\"com.kksms.theme.ocean\",\"theme_preview\":\"" + base + "/p/ocean.png\"}]}";
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 12, BufferedImage.TYPE_INT_RGB), "png", png);
        serve(server, "/theme/theme_config.txt", config.getBytes("UTF-8"));
        // The "/p/" context matches every path under it, so every preview gets the same 8x12 PNG.
        serve(server, "/p/", png.toByteArray());
        server.start();
        ThemeTabActivity store;
        try {
            setConfigUrl(base + "/theme/theme_config.txt");
            store = Robolectric.buildActivity(ThemeTabActivity.class).setup().get();
            runStartedConfigService();
        } finally {
            // The server stops only after the service has run. The previews are saved by then, so
            // decoding them later needs no network.
            server.stop(0);
        }
        // Delivers to the activity what the service posted back.
        shadowOf(Looper.getMainLooper()).idle();

        GridView grid = configGrid(store);
        ThemeListAdapter adapter = (ThemeListAdapter) grid.getAdapter();
        // Of the three config themes, the installed Blue is left out and the served order is kept.
        assertEquals(2, adapter.getCount());
        assertEquals("Sunset", adapter.getTheme(0).label);
        assertEquals("Ocean", adapter.getTheme(1).label);
        assertNotNull(BitmapFactory.decodeFile(adapter.getTheme(1).previewPath));

        // Position 1 is Ocean. Its store page is addressed by package name.
        grid.performItemClick(null, 1, 1);
        Intent market = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.kksms.theme.ocean", market.getDataString());
    }

    @Test
    public void sharingAnInstalledThemeNamesItAndLinksItsPackage() throws Exception {
        installBlue();
        ThemeTabActivity store = Robolectric.buildActivity(ThemeTabActivity.class).setup().get();
        ((GridView) store.findViewById(R.id.grid_view)).performItemClick(null, 3, 3);
        // The menu list is the first child of the dialog's custom container.
        ListView menu = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.custom)).getChildAt(0);
        menu.performItemClick(menu.getAdapter().getView(1, null, menu), 1, 1);

        // What the share starts is a chooser, and the share intent is wrapped in its EXTRA_INTENT.
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Try the theme Blue for Nice SMS: market://details?id=" + BLUE,
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void applyingInstalledThemeStoresItAndSkinsFromItsPackage() throws Exception {
        installBlue();
        ThemeTabActivity store = Robolectric.buildActivity(ThemeTabActivity.class).setup().get();
        GridView grid = (GridView) store.findViewById(R.id.grid_view);
        ThemeListAdapter adapter = (ThemeListAdapter) grid.getAdapter();

        grid.performItemClick(null, 3, 3);
        Dialog menuDialog = ShadowDialog.getLatestDialog();
        ListView menu = (ListView) ((ViewGroup) menuDialog.findViewById(R.id.custom)).getChildAt(0);
        // The menu has four items, and item 0 is Apply.
        assertEquals(4, menu.getAdapter().getCount());
        View apply = menu.getAdapter().getView(0, null, menu);
        menu.performItemClick(apply, 0, 0);

        assertEquals(BLUE, SkinPrefs.getSavedPackage(app, null));
        assertTrue(adapter.getTheme(3).selected);
        assertFalse(adapter.getTheme(0).selected);

        // After the simulated restart, getInstance reads the saved package and loads the skin from
        // the installed APK.
        restartProcess();
        ThemeManager theme = ThemeManager.getInstance(app);
        assertTrue(theme.isContextSet());
        // This is the value the Blue package's resources give for "arrow"; the default skin would
        // not return it.
        assertEquals(0xFF1565C0, theme.resolveColor("Color", "arrow", 0, store));
        assertNotNull(theme.loadDrawable("Drawable", "searchicon", 0, store));
        Toolbar toolbar = new Toolbar(store);
        theme.applySkin(toolbar, "ConversationList.Toolbar", 0, store);
        assertEquals(0xFF1565C0, ((ColorDrawable) toolbar.getBackground()).getColor());
    }

    @Test
    public void configServiceSavesTheServedThemesAndTheirPreviewIcons() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // config_version is saved as extra_theme_version, which is checked below.
        final String config = "{\"config_version\":3,\"themes\":["
                + "{\"theme_name_en\":\"Blue\",\"package_name\":\"" + BLUE + "\",\"theme_preview\":\"" + base + "/p/blue.png\"},"
                + "{\"theme_name_en\":\"Red\",\"package_name\":\"com.kksms.theme.red\",\"theme_preview\":\"" + base + "/p/red.png\"}]}";
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 12, BufferedImage.TYPE_INT_RGB), "png", png);
        serve(server, "/theme/theme_config.txt", config.getBytes("UTF-8"));
        serve(server, "/p/", png.toByteArray());
        server.start();
        try {
            setConfigUrl(base + "/theme/theme_config.txt");
            ThemeConfigService.startUpdate(app);
            runStartedConfigService();
        } finally {
            server.stop(0);
        }

        // The config text is saved exactly as it was served.
        assertEquals(config, ThemeConfigService.readConfig());
        assertEquals(3, PreferenceManager.getDefaultSharedPreferences(app).getInt("extra_theme_version", 0));
        for (String name : new String[] {"Blue", "Red"}) {
            // Preview icons are stored under the theme's name, not its package.
            File icon = new File(ThemeConfigService.getIconPath(name));
            assertTrue(name, icon.length() > 0);
            assertNotNull(name, BitmapFactory.decodeFile(icon.getPath()));
        }
    }

    /** What a process restart does to the app's theme: the next getInstance reads SkinPrefs anew. */
    private static void restartProcess() throws Exception {
        // The field is private and static, so it is set through reflection on a null target.
        Field instance = ThemeManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static GridView configGrid(ThemeTabActivity store) {
        return (GridView) store.findViewById(R.id.config_view).findViewById(R.id.grid_view);
    }

    private void setConfigUrl(String url) {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(ThemeConfigService.KEY_CONFIG_URL, url).commit();
    }

    private void runStartedConfigService() {
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ThemeConfigService.class.getName(), started.getComponent().getClassName());
        // handleIntent runs onHandleIntent on the test thread, so the fetch is done when it
        // returns.
        Robolectric.buildIntentService(ThemeConfigService.class, started).create().handleIntent();
    }

    private static void serve(HttpServer server, String path, final byte[] body) {
        // Every request on this path gets status 200 and the same bytes, with the length sent
        // before the body.
        server.createContext(path, exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    private void installBlue() throws Exception {
        File apk = new File(tmp.getRoot(), "blue.apk");
        // Compiles the theme's manifest and resources against the framework resources into an APK
        // (-f overwrites it). This needs aapt on the PATH and framework-res.apk at the given path.
        Process aapt = new ProcessBuilder("aapt", "package", "-f",
                "-M", "src/test/theme/blue/AndroidManifest.xml", "-S", "src/test/theme/blue/res",
                "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath())
                .inheritIO().start();
        // A non-zero exit would leave no APK behind for the package below to point at.
        assertEquals(0, aapt.waitFor());

        PackageInfo info = new PackageInfo();
        info.packageName = BLUE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = BLUE;
        // Both source paths point at the built APK, so the package's resources are read from it.
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.publicSourceDir = apk.getPath();
        shadowOf(app.getPackageManager()).installPackage(info);
        // Registering the filter on the activity makes a query for themeAction find Blue.
        ComponentName themeActivity = new ComponentName(BLUE, BLUE + ".ThemeActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(themeActivity);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(
                themeActivity, new IntentFilter(ThemeConfigService.themeAction));
    }
}
