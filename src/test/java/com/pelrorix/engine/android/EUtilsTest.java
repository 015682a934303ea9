/*
 * Robolectric tests of the EUtils helpers on a started app: each test calls a helper and checks
 * the messages logged under HoEngine, or the helper's effect on files, dialogs and MainActivity.
 */
package com.pelrorix.engine.android;

import static com.pelrorix.engine.android.AppStartTest.engineLog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.ContextThemeWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The helpers that the engine calls once the app has started. */
@RunWith(RobolectricTestRunner.class)
public class EUtilsTest {
    private MainActivity main;

    @Before
    public void startApp() {
        main = AppStartTest.start();
        // Clearing after start-up drops the start-up messages, so engineLog().get(0) is this
        // test's own first message.
        ShadowLog.clear();
    }

    @Test
    public void getFdInfoHandsNativeTheEntrysRangeInTheExpansionArchive() throws Exception {
        File obb = new File(Environment.getExternalStorageDirectory(),
                "Android/obb/com.pelrorix.engine.android/main.12.com.pelrorix.engine.android.obb");
        // The archive goes where AppStartTest expects the expansion path, so getFdInfo finds it.
        obb.getParentFile().mkdirs();
        byte[] data = "level one".getBytes(StandardCharsets.UTF_8);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb))) {
            ZipEntry entry = new ZipEntry("levels/1.dat");
            // STORED keeps the bytes uncompressed, so the entry's range in the file is its plain
            // text; such entries need a size and CRC before putNextEntry.
            entry.setMethod(ZipEntry.STORED);
            entry.setSize(data.length);
            CRC32 crc = new CRC32();
            crc.update(data);
            entry.setCrc(crc.getValue());
            zip.putNextEntry(entry);
            zip.write(data);
        }

        EUtils.getFdInfo("levels/2.dat");
        // A name that is not in the archive logs no message at all.
        assertTrue(engineLog().isEmpty());

        EUtils.getFdInfo("levels/1.dat");
        // The message splits on spaces; index 2 is read as the entry's offset in the file and
        // index 4 as its length.
        String[] info = engineLog().get(0).split(" ");
        assertEquals("nativeGetFdInfo:", info[0]);
        byte[] read = new byte[Integer.parseInt(info[4])];
        try (RandomAccessFile file = new RandomAccessFile(obb, "r")) {
            file.seek(Long.parseLong(info[2]));
            file.readFully(read);
        }
        // Reading that range from the raw file gives the entry's text, so the offset points past
        // the entry's zip header.
        assertEquals("level one", new String(read, StandardCharsets.UTF_8));
    }

    @Test
    public void loadFileFromAssetsHandsNativeTheBytesOrNull() throws Exception {
        EUtils.loadFileFromAssets("bfg_first_launch_settings.json");
        EUtils.loadFileFromAssets("missing.dat");

        String json = new String(Files.readAllBytes(new File("src/main/assets/bfg_first_launch_settings.json").toPath()),
                StandardCharsets.UTF_8);
        assertEquals("nativeSetLoadFileInfo: length " + json.length() + " data " + json, engineLog().get(0));
        // The missing file's message is at index 2, after two from the first call: length 0 and
        // data null.
        assertEquals("nativeSetLoadFileInfo: length 0 data null", engineLog().get(2));
    }

    @Test
    public void exportFileCopiesAFileAndAFolderToTheLogsFolder() throws Exception {
        File folder = new File(main.getFilesDir(), "saves");
        new File(folder, "slot").mkdirs();
        Files.write(new File(folder, "slot/1.sav").toPath(), "progress".getBytes(StandardCharsets.UTF_8));
        File single = new File(main.getFilesDir(), "game.log");
        Files.write(single.toPath(), "started".getBytes(StandardCharsets.UTF_8));

        EUtils.exportFile(folder.getPath());
        // A folder is copied with its subfolders and a plain file as a single file, both into the
        // logs folder on external storage.
        EUtils.exportFile(single.getPath());

        File logs = new File(Environment.getExternalStorageDirectory(), "Pelrorix_logs/com.pelrorix.engine.android");
        File[] exported = logs.listFiles();
        assertEquals(2, exported.length);
        for (File copy : exported) {
            // Each copy's name is its source's name, a dash, then a four-digit field and five
            // two-digit fields joined by dashes.
            assertTrue(copy.getName(), copy.getName().matches("(saves|game\\.log)-\\d{4}(-\\d\\d){5}"));
            File content = copy.isDirectory() ? new File(copy, "slot/1.sav") : copy;
            String expected = copy.isDirectory() ? "progress" : "started";
            assertEquals(expected, new String(Files.readAllBytes(content.toPath()), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void deviceQueriesDescribeTheDevice() {
        // Values that the default Robolectric device gives: API 35, the helper's text for an
        // unknown release, and the model.
        assertEquals(35, EUtils.checkAndroidVersionApi());
        assertEquals("Unkown", EUtils.checkAndroidVersion());
        assertEquals("Robolectric", EUtils.getDeviceName());
        assertTrue(Long.parseLong(EUtils.getSystemMemoryUsage()) > 0);
        // Without an argument the result is a size class: 2 for this normal screen, and below, 0
        // for xlarge, 1 for small and 3 for large.
        assertEquals(2, EUtils.getScreenSize());
        // With the activity the result is a diagonal in inches, under 5.5 here.
        assertTrue(EUtils.getScreenSize(main) < 5.5);

        // At mdpi a dp is one pixel at 160 per inch, so 800 by 1280 dp is 5 by 8 inches, a
        // diagonal of about 9.43.
        RuntimeEnvironment.setQualifiers("w800dp-h1280dp-xlarge-mdpi");
        assertEquals(0, EUtils.getScreenSize());
        assertEquals(Math.hypot(5, 8), EUtils.getScreenSize(main), 0.01);
        RuntimeEnvironment.setQualifiers("small");
        assertEquals(1, EUtils.getScreenSize());
        RuntimeEnvironment.setQualifiers("large");
        assertEquals(3, EUtils.getScreenSize());
    }

    @Test
    public void loadingDialogsShowAndHideInMyTheme() {
        EUtils.showDialogLoading(1);
        // The dialog is shown through the main looper, so the looper is idled before each check.
        ShadowLooper.idleMainLooper();
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(main.ActivityWillBeShown);
        assertEquals(R.style.MyTheme, ((ContextThemeWrapper) dialog.getContext()).getThemeResId());
        EUtils.showDialogLoading(0);
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertFalse(main.ActivityWillBeShown);

        // The screen dialog reverses the argument: 0 shows a new dialog and 1 hides it.
        EUtils.showDialogLoadingScreen(0);
        ShadowLooper.idleMainLooper();
        ProgressDialog screen = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(screen != dialog && screen.isShowing());
        EUtils.showDialogLoadingScreen(1);
        ShadowLooper.idleMainLooper();
        assertFalse(screen.isShowing());
    }

    @Test
    public void connectivityBroadcastsReachNative() {
        // After registration, each connectivity broadcast updates
        // InternetStateReceiver.hasInternet and logs one native message.
        EUtils.registerInternetStateReceiver();
        ConnectivityManager connectivity = main.getSystemService(ConnectivityManager.class);

        broadcast(connectivity, ConnectivityManager.TYPE_WIFI, true);
        assertTrue(InternetStateReceiver.hasInternet);
        broadcast(connectivity, ConnectivityManager.TYPE_MOBILE, false);
        assertFalse(InternetStateReceiver.hasInternet);
        broadcast(connectivity, ConnectivityManager.TYPE_ETHERNET, true);
        assertTrue(InternetStateReceiver.hasInternet);
        // One message per broadcast, in order: 1 when connected and 0 when not, whatever the
        // network type.
        assertEquals("[nativeInternetConnection: 1, nativeInternetConnection: 0, nativeInternetConnection: 1]",
                engineLog().toString());
    }

    /** The network of the broadcast is the device's only one. */
    private void broadcast(ConnectivityManager connectivity, int type, boolean connected) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(connectivity).setNetworkInfo(type, info);
        shadowOf(connectivity).setActiveNetworkInfo(connected ? info : null);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, type));
        // Broadcasts are delivered through the main looper, so idling runs the receiver before the
        // caller's checks.
        ShadowLooper.idleMainLooper();
    }
}
