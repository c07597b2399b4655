/*
 * Robolectric tests that drive MainActivity's back-key exit dialog through its buttons, its focus
 * changes and the more-games download path. A local UpdateServer serves target/hub.apk and records
 * the last report query, and MobclickAgent is shadowed to record event IDs. Each test starts with
 * the dialog open after one back press. Tests that change the channel or the saved files close the
 * dialog and press back again so the new state is read.
 */
package com.ralnovel.wanshenma.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.*;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.ralnovel.tvgame29.R;
import com.umeng.analytics.MobclickAgent;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.*;
import java.util.function.BooleanSupplier;

import updateserver.UpdateServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ExitDialogTest.ShadowMobclickAgent.class, instrumentedPackages = "com.umeng")
public class ExitDialogTest {
    /**
     * UpdateServer serves files from this file's folder, and /update advertises the newest .apk
     * there.
     */
    static final File SERVED = new File("target/hub.apk");
    /**
     * Where the downloaded hub is expected to be saved; it is deleted after each test.
     */
    static final File SAVED = new File("/sdcard/tvgame/TV Game 29.apk");
    MainActivity activity;
    SharedPreferences prefs;
    Dialog dialog;

    @Implements(MobclickAgent.class)
    public static class ShadowMobclickAgent {
        /**
         * Event IDs in call order. The list is static and shared across tests, so a test that
         * checks it clears it first.
         */
        static List<String> events = new ArrayList<>();

        @Implementation
        protected static void onEventValue(Context context, String id, Map<String, String> map, int value) {
            events.add(id);
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system pick a free port. The property must be set before SvrInfo is
        // first loaded, because its URLs are fixed at class load.
        int port = UpdateServer.start(0, SERVED.getParentFile()).getAddress().getPort();
        System.setProperty("svr.url", "http://127.0.0.1:" + port);
    }

    @Before
    public void openDialog() throws Exception {
        // Rewritten before every test because failedDownloadIsRetriedNextTime deletes it.
        Files.writeString(SERVED.toPath(), "hub apk");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        pressBack();
    }

    @After
    public void tearDown() {
        dialog.dismiss();
        SAVED.delete();
    }

    void pressBack() {
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        // Idling runs the posted work, so the dialog is shown before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        dialog = ShadowDialog.getLatestDialog();
    }

    View view(int id) {
        return dialog.findViewById(id);
    }

    boolean played(int sound) {
        return shadowOf(activity.soundPool).wasResourcePlayed(sound);
    }

    void clickCancelUntil(BooleanSupplier done) throws InterruptedException {
        view(R.id.cancle_btn).performClick();
        // Waits up to about 10 seconds (500 × 20 ms). It idles the main looper on each pass so
        // that callbacks posted from worker threads run.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void backOpensOneDialogAndClosesIt() {
        assertTrue(view(R.id.cancle_btn).isFocused());
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(dialog.isShowing());
        // One shown dialog in total proves that the first back press opened exactly one.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void confirmQuitsTheGame() {
        view(R.id.confirm_btn).performClick();
        assertTrue(played(R.raw.click) && activity.isFinishing());
    }

    @Test
    public void otherChannelCancelClosesTheDialog() throws Exception {
        // Sets the channel meta-data to "other", then reopens the dialog so that the new value is
        // read.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.putString("UMENG_CHANNEL", "other");
        dialog.dismiss();
        pressBack();
        clickCancelUntil(() -> played(R.raw.click) && !dialog.isShowing());
    }

    @Test
    public void focusShowsTheButtonsPicture() {
        view(R.id.confirm_btn).requestFocus();
        assertTrue(played(R.raw.move) && view(R.id.backGameImage).getVisibility() == View.GONE);
        assertEquals(R.drawable.quit_download, shadowOf(view(R.id.quitGameImage).getBackground()).getCreatedFromResId());
    }

    @Test
    public void moreGamesOpensInstalledHub() throws Exception {
        shadowOf(activity.getPackageManager()).addPackage("com.ralnovel.tvgame");
        // Passes once the report's query reaches the server, with the installed hub present so
        // nothing has to be downloaded.
        clickCancelUntil(() -> "channel=dangbei_app_29&event=open_wanyihui".equals(UpdateServer.lastReport));
        assertEquals("com.ralnovel.tvgame", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void moreGamesDownloadsHub() throws Exception {
        ShadowMobclickAgent.events.clear();
        view(R.id.cancle_btn).performClick();
        clickCancelUntil(() -> view(R.id.tv).getVisibility() == View.GONE);
        assertEquals("hub apk", Files.readString(SAVED.toPath()));
        // A default of true makes a missing key fail this check.
        assertFalse(prefs.getBoolean("isDowning", true));
        assertEquals(List.of("downwanyihui"), ShadowMobclickAgent.events);
    }

    @Test
    public void downloadedHubIsInstalled() throws Exception {
        SAVED.getParentFile().mkdirs();
        Files.copy(SERVED.toPath(), SAVED.toPath());
        // With the file already saved and isDowning false, the click is expected to install the
        // file, not fetch it.
        prefs.edit().putBoolean("isDowning", false).commit();
        dialog.dismiss();
        pressBack();
        // A condition of true skips polling, because the install is expected to start during the
        // click itself.
        clickCancelUntil(() -> true);
        assertEquals(SAVED.getPath(), shadowOf(activity).getNextStartedActivity().getData().getPath());
    }

    @Test
    public void failedDownloadIsRetriedNextTime() throws Exception {
        // Removing the served file makes /apk/ answer 404, so the download fails.
        SERVED.delete();
        clickCancelUntil(() -> "Download failed".contentEquals(((TextView) view(R.id.tv)).getText()));
        assertTrue(prefs.getBoolean("isDowning", true));
    }
}
