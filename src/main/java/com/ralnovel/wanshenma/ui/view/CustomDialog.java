/*
 * Shows a full-screen exit dialog with a confirm button and a cancel button. For a fixed list of
 * application metadata values, the cancel button becomes a "more game" action: it launches an
 * installed package, installs an APK that was downloaded earlier, or starts a two-step download.
 * In that download, a POST to the update endpoint returns a string that is used as the APK URL,
 * and HttpUtils then fetches the file while DownloadCallback reports progress. The dialog, its
 * views, the active HttpHandler and the isDowning flag are held in static fields, and isDowning is
 * also persisted in default SharedPreferences. ExitDialog must run before any callback or
 * DownloadCompleteRunnable touches those static views.
 */
package com.ralnovel.wanshenma.ui.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.SoundPool;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;
import com.ralnovel.framework.http.SvrInfo;
import com.ralnovel.framework.utils.Utils;
import com.ralnovel.tvgame29.R;

import java.io.File;
import java.util.HashMap;

/**
 * All members are static, so only one exit dialog and one transfer are tracked at a time; each
 * ExitDialog call overwrites the previous references.
 */
public class CustomDialog {
    /**
     * Handle of the running transfer, or null when none is active; both callbacks reset it to null
     * when they finish, and the cancel button treats null or cancelled as free to start a new
     * download.
     */
    static HttpHandler download;
    private static Animation myAnimation_Translate = null;
    static AlertDialog tips_dlg = null;
    static Button confrimbtn;
    static Button canclebtn;
    static ImageView backGameImage;
    static ImageView quitGameImage;
    /**
     * The selection image slides between these offsets; from_x keeps where the last animation
     * ended, so the next slide starts from there.
     */
    static int from_x = 0;
    static int to_x = 0;
    private static boolean isclickcancle = false;
    // 正在下载（true）?下载完成（false）
    static boolean isDowning = true;

    public static void ExitDialog(Context context, Activity activity, SoundPool soundPool, HashMap hashMap) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // Reads the persisted flag so a download finished during an earlier dialog still shows the
        // completed images; it defaults to true when nothing was stored.
        isDowning = settings.getBoolean("isDowning", true);
        isclickcancle = settings.getBoolean("isclickcancle", false);
        settings.getString("language", "");

        // The dialog is shown before its window is set up, so the custom layout set below replaces
        // the default AlertDialog content rather than being replaced by it.
        tips_dlg = new AlertDialog.Builder(context).create();
        tips_dlg.show();
        Window window = tips_dlg.getWindow();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        // Sizes the window to the whole display.
        window.setLayout(display.getWidth(), display.getHeight());
        window.setContentView(R.layout.exit_layout);
        ImageView select_image = window.findViewById(R.id.top_select_image);
        backGameImage = window.findViewById(R.id.backGameImage);
        quitGameImage = window.findViewById(R.id.quitGameImage);
        confrimbtn = window.findViewById(R.id.confirm_btn);
        canclebtn = window.findViewById(R.id.cancle_btn);
        TextView tv = window.findViewById(R.id.tv);
        ProgressBar bar = window.findViewById(R.id.downloadProgress);
        // Progress starts at 0 on every dialog, even while an earlier transfer is still running.
        bar.setProgress(0);
        String metaData = Utils.readMetaDataFromApplication(context);
        // Only these metadata values turn cancel into the "more game" button; for any other value
        // the layout's own text and images stay unchanged.
        if (metaData.equals("xiangkan_app_29") || metaData.equals("aijia_app_29") ||
                metaData.equals("shafa_app_29") || metaData.equals("qipo_app_29") ||
                metaData.equals("dangbei_app_29") || metaData.equals("qjh_app_29") ||
                metaData.equals("guowangtong_app_29") || metaData.equals("huanwang_app_29") ||
                metaData.equals("yingyongdaohang_app_29") || metaData.equals("dianshijia_bbs_29") ||
                metaData.equals("hdpfans_bbs_29") || metaData.equals("leshangwang_bbs_29") ||
                metaData.equals("funbox_app_29") || metaData.equals("shumashixun_app_29") ||
                metaData.equals("wangxunanzhuo_app_29")) {
            canclebtn.setText(context.getResources().getText(R.string.moreGame));
            // The completed look needs both the persisted flag to be false and the APK file to
            // exist; otherwise the download look is used.
            if (!isDowning && Utils.isFileExists(new File("/sdcard/tvgame/"), Utils.getApplicationName(context) + ".apk")) {
                backGameImage.setBackgroundResource(R.drawable.backgame_complete);
                quitGameImage.setBackgroundResource(R.drawable.quit_complete);
            } else {
                backGameImage.setBackgroundResource(R.drawable.moregame);
                quitGameImage.setBackgroundResource(R.drawable.quit_download);
            }
        }
        canclebtn.requestFocus();
        confrimbtn.setOnClickListener(new ConfirmClickListener(context, soundPool, hashMap, activity));
        canclebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.playSound(context, soundPool, hashMap, 1, 0);
                // The button's text decides its role, and it only matches when the metadata branch
                // above has relabelled it.
                if (canclebtn.getText().equals(context.getResources().getText(R.string.moreGame))) {
                    // If the package is already installed, its SplashActivity is launched directly
                    // and DownLoadTimeTask is started with the "open_wanyihui" label.
                    if (Utils.checkPackage(context, "com.ralnovel.tvgame")) {
                        Intent intent = new Intent();
                        intent.setComponent(new ComponentName("com.ralnovel.tvgame", "com.ralnovel.tvgame.ui.SplashActivity"));
                        intent.setAction(Intent.ACTION_VIEW);
                        context.startActivity(intent);
                        new DownLoadTimeTask().execute(Utils.MEATE_DATA, "open_wanyihui");
                    } else {
                        // A file that exists while isDowning is still true is treated as
                        // incomplete and is not installed.
                        if (Utils.isFileExists(new File("/sdcard/tvgame/"), Utils.getApplicationName(context) + ".apk") && !isDowning) {
                            tv.setVisibility(View.GONE);
                            bar.setVisibility(View.GONE);
                            Utils.installAPK(context, "/sdcard/tvgame/" + Utils.getApplicationName(context) + ".apk");
                        } else if (download == null || download.isCancelled()) {
                            tv.setVisibility(View.VISIBLE);
                            bar.setVisibility(View.VISIBLE);
                            new DownLoadTimeTask().execute(Utils.MEATE_DATA, "start_download");
                            downloadWYH(context, bar, tv);
                            MobclickAgent.onEventValue(context, "downwanyihui", new HashMap(), 1);
                        }
                    }
                } else {
                    // As a plain cancel, it aborts any running transfer before closing the dialog,
                    // so no callback keeps updating views that are gone.
                    if (download != null && !download.isCancelled()) {
                        download.cancel();
                        tips_dlg.cancel();
                    } else {
                        tips_dlg.cancel();
                    }
                }
            }
        });
        confrimbtn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (v.hasFocus()) {
                    // Re-reads the flag on each focus change, so a download that finishes while
                    // the dialog is open is shown in the images.
                    isDowning = settings.getBoolean("isDowning", true);
                    Utils.playSound(context, soundPool, hashMap, 2, 0);
                    // 动画
                    to_x = confrimbtn.getWidth();
                    // Slides the selection image from its last position to the confirm button's
                    // width; for example, with a width of 200 it goes 0→200 and from_x becomes
                    // 200.
                    setImageAnimation(select_image, from_x, to_x);
                    from_x = to_x;
                    String metaData = Utils.readMetaDataFromApplication(context);
                    if (metaData.equals("xiangkan_app_29") || metaData.equals("aijia_app_29") ||
                            metaData.equals("shafa_app_29") || metaData.equals("qipo_app_29") ||
                            metaData.equals("dangbei_app_29") || metaData.equals("qjh_app_29") ||
                            metaData.equals("guowangtong_app_29") || metaData.equals("huanwang_app_29") ||
                            metaData.equals("yingyongdaohang_app_29") || metaData.equals("dianshijia_bbs_29") ||
                            metaData.equals("hdpfans_bbs_29") || metaData.equals("leshangwang_bbs_29") ||
                            metaData.equals("funbox_app_29") || metaData.equals("shumashixun_app_29") ||
                            metaData.equals("wangxunanzhuo_app_29")) {
                        if (isDowning) {
                            backGameImage.setBackgroundResource(R.drawable.moregame);
                            quitGameImage.setBackgroundResource(R.drawable.quit_download);
                        } else {
                            backGameImage.setBackgroundResource(R.drawable.backgame_complete);
                            quitGameImage.setBackgroundResource(R.drawable.quit_complete);
                        }
                    }
                    // When confirm has focus, only the quit image is visible; the cancel listener
                    // below does the reverse.
                    backGameImage.setVisibility(View.GONE);
                    quitGameImage.setVisibility(View.VISIBLE);
                }
            }
        });

        canclebtn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (v.hasFocus()) {
                    isDowning = settings.getBoolean("isDowning", true);
                    Utils.playSound(context, soundPool, hashMap, 2, 0);
                    // 动画
                    to_x = 0;
                    // Slides the selection image back to 0, for example 200→0 after confirm had
                    // focus.
                    setImageAnimation(select_image, from_x, to_x);
                    from_x = to_x;
                    String metaData = Utils.readMetaDataFromApplication(context);
                    if (metaData.equals("xiangkan_app_29") || metaData.equals("aijia_app_29") ||
                            metaData.equals("shafa_app_29") || metaData.equals("qipo_app_29") ||
                            metaData.equals("dangbei_app_29") || metaData.equals("qjh_app_29") ||
                            metaData.equals("guowangtong_app_29") || metaData.equals("huanwang_app_29") ||
                            metaData.equals("yingyongdaohang_app_29") || metaData.equals("dianshijia_bbs_29") ||
                            metaData.equals("hdpfans_bbs_29") || metaData.equals("leshangwang_bbs_29") ||
                            metaData.equals("funbox_app_29") || metaData.equals("shumashixun_app_29") ||
                            metaData.equals("wangxunanzhuo_app_29")) {
                        if (isDowning) {
                            backGameImage.setBackgroundResource(R.drawable.moregame);
                            quitGameImage.setBackgroundResource(R.drawable.quit_download);
                        } else {
                            backGameImage.setBackgroundResource(R.drawable.backgame_complete);
                            quitGameImage.setBackgroundResource(R.drawable.quit_complete);
                        }
                    }
                    backGameImage.setVisibility(View.VISIBLE);
                    quitGameImage.setVisibility(View.GONE);
                }
            }
        });
        // Back-key handling is handed to BackKeyListener with the same sound resources.
        tips_dlg.setOnKeyListener(new BackKeyListener(context, soundPool, hashMap));
    }

    /**
     * False before the first ExitDialog call, and also after the dialog has been dismissed.
     */
    public static boolean ExitDialogIsExist() {
        return tips_dlg != null && tips_dlg.isShowing();
    }

    /**
     * 下载wanyihui
     */
    static void downloadWYH(Context context, ProgressBar bar, TextView tv) {
        // First step: the update endpoint's response supplies the APK URL, which
        // HttpRequestCallback passes to getDownLoadApk.
        HttpUtils httpUtils = new HttpUtils();
        // Stores this request's handle so the cancel button can abort it; getDownLoadApk later
        // replaces it with the file transfer's handle.
        download = httpUtils.send(HttpRequest.HttpMethod.POST,
                SvrInfo.UPDATE_API, new HttpRequestCallback(context, bar, tv));
    }

    /**
     * 下载Apk
     */
    public static void getDownLoadApk(Context context, String url, String packageName,
                                      ProgressBar bar, TextView tv, Dialog dialog) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        HttpUtils http = new HttpUtils();
        // The file is saved under the tvgame directory and named after the application name, the
        // same path that ExitDialog checks and installs from.
        download = http.download(url, "/sdcard/tvgame/" + packageName + ".apk",
                true, true, new DownloadCallback(sp, tv, bar));
    }

    /**
     * 退出，继续游戏广告UI图添加动画
     */
    static void setImageAnimation(ImageView iv, float x_from, float x_to) {
        // Moves only along x for 500 ms; fillAfter keeps the image drawn at the end offset,
        // because the view itself is not moved.
        myAnimation_Translate = new TranslateAnimation(x_from, x_to, 0, 0);
        myAnimation_Translate.setDuration(500);
        myAnimation_Translate.setFillAfter(true);
        iv.startAnimation(myAnimation_Translate);

    }

}

/**
 * Receives the update endpoint's string response and treats it as the APK download URL.
 */
class HttpRequestCallback extends RequestCallBack<String> {
    final Context context;
    final ProgressBar bar;
    final TextView tv;

    HttpRequestCallback(Context context, ProgressBar bar, TextView tv) {
        this.context = context;
        this.bar = bar;
        this.tv = tv;
    }

    public void onSuccess(ResponseInfo<String> responseInfo) {
        CustomDialog.getDownLoadApk(context, responseInfo.result, Utils.getApplicationName(context),
                bar, tv, CustomDialog.tips_dlg);
    }

    /**
     * Clears the handle so the next "more game" press can retry, and shows the failure text in
     * place of progress.
     */
    public void onFailure(HttpException error, String msg) {
        CustomDialog.download = null;
        tv.setText(R.string.downloadFailed);
    }
}

class DownloadCallback extends RequestCallBack<File> {
    final SharedPreferences sp;
    final TextView progressText;
    final ProgressBar progressBar;

    DownloadCallback(SharedPreferences sp, TextView progressText, ProgressBar progressBar) {
        this.sp = sp;
        this.progressText = progressText;
        this.progressBar = progressBar;
    }

    public void onLoading(long total, long current, boolean isUploading) {
        // The long multiplication avoids int overflow on large files, and an unknown or zero total
        // shows 0; for example, 500,000 of 2,000,000 bytes gives 50.
        int percent = total > 0 ? (int) (current * 100 / total) : 0;
        progressBar.setProgress(percent);
        progressText.setText(progressText.getContext().getString(R.string.downloading, percent));
    }

    public void onSuccess(ResponseInfo<File> responseInfo) {
        CustomDialog.download = null;
        // commit writes the flag synchronously, so later dialogs and focus listeners reading the
        // preference see that the download finished.
        sp.edit().putBoolean("isDowning", false).commit();
        CustomDialog.isDowning = false;
        // run() is called directly on the current thread, not posted to another one.
        new DownloadCompleteRunnable(this).run();
    }

    /**
     * On failure isDowning is left unchanged, so the download look stays and a retry is allowed.
     */
    public void onFailure(HttpException error, String msg) {
        CustomDialog.download = null;
        progressText.setText(R.string.downloadFailed);
    }
}
