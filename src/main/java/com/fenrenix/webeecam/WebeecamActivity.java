package com.fenrenix.webeecam;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;

import com.fenvorio.Views.CameraPreview;
import com.fenvorio.WebeecamSDK.CameraControl;
import com.fenvorio.WebeecamSDK.VideoProperty;
import com.fenvorio.WebeecamSDK.WCS;
import com.fenvorio.WebeecamSDK.WcsError;
import com.fenrenix.webeecam.annotation.AnnotationView;
import com.fenrenix.webeecam.googleanalytics.AnalyticsApplication;
import com.fenrenix.webeecam.listeners.AnnotationCallbacks;
import com.fenrenix.webeecam.listeners.CameraControlListener;
import com.fenrenix.webeecam.listeners.CameraListener;
import com.fenrenix.webeecam.listeners.FormatCallbacks;
import com.fenrenix.webeecam.listeners.PipCallbacks;
import com.fenrenix.webeecam.listeners.PreviewCallbacks;
import com.fenrenix.webeecam.service.CameraController;
import com.fenrenix.webeecam.settings.AdvancedSettingsFragment;
import com.fenrenix.webeecam.settings.AnnotationFragment;
import com.fenrenix.webeecam.settings.CameraSettingsFragment;
import com.fenrenix.webeecam.settings.GalleryListener;
import com.fenrenix.webeecam.settings.ModeListener;
import com.fenrenix.webeecam.settings.RightSideFragment;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Main camera screen. SDK events arrive through cameraListener, and the settings fragments reach
 * it through the callback interfaces it implements. UI state lives in fields here and in the
 * static AppSettings, which outlives this activity.
 */
public class WebeecamActivity extends AppCompatActivity implements CameraControlListener, CameraListener, PreviewCallbacks, FormatCallbacks, PipCallbacks, AnnotationCallbacks, MediaScannerConnection.MediaScannerConnectionClient {
    /**
     * Every format, size and frame-rate combination the attached camera reported. onPreviewReady
     * replaces it wholesale; the fps helpers and getFpsOptions search it.
     */
    public static ArrayList<VideoProperty> videoProperties = new ArrayList<>();
    /**
     * Static so that the static trackEvent can use it; it stays null until onCreate fetches it
     * from the application, and until then every trackEvent call sends nothing.
     */
    private static Tracker analyticsTracker;

    static {
        // Turns on AppCompat vector-drawable support for drawables referenced from resources; the
        // setting is process-wide, so it is made once when the class loads.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        analyticsTracker = null;
    }

    /**
     * One private preferences file holds every first-time and first-of-the-day flag read by the
     * analytics code below, plus the last-opened date read by resetDailyFlags.
     */
    private static final String App_Prefs_File = "App_Life_Shared_Pref_File";

    private int captureHeight;
    private int fpsLimit;
    /**
     * Last speed given to onUsbSpeedChanged; it decides which preset preview sizes are removed
     * from the support flags.
     */
    private WCS.UsbSpeed usbSpeed;
    private RelativeLayout advanceSettingMenuLayout;
    private RelativeLayout settingMenuLayout;
    private RelativeLayout resolutionSettingLayout;
    private RelativeLayout uvcSettingMenuLayout;
    private RelativeLayout annotationControlLayout;
    private RelativeLayout pipControlLayout;
    private TextView fpsTextView;
    private TextView timerTextView;
    private Timer fpsTimer;
    private TimerTask fpsTimerTask;
    private CameraPreview cameraPreview;
    private RelativeLayout connectUsbLayout;
    private GifImageView connectUsbGif;
    /**
     * Device description from the last onPreviewReady, handed to the About dialog.
     */
    private String aboutInfo;
    private RelativeLayout transparentLayout;
    /**
     * Capability containers for MJPG and for every other format. fillResolutionMaps creates and
     * fills them, setPreviewOptions adds the preview choices, and the resolution menu reads them
     * through updateOptions; onDeviceDetached swaps in empty ones.
     */
    private FormatCapabilities mjpgCapabilities;
    private FormatCapabilities yuvCapabilities;
    /**
     * Name of the uncompressed format; parseResolutions keeps the last non-MJPG name it sees, and
     * format choice 51 in onResolutionSelected switches to it.
     */
    public String yuvFormat;
    /**
     * Absolute path of the file to open from the gallery; written by onGalleryClicked and read by
     * onMediaScannerConnected.
     */
    private String scanPath;
    /**
     * Connection for one gallery open at a time; onGalleryClicked disconnects any older one and
     * onScanCompleted disconnects and clears it.
     */
    private MediaScannerConnection mediaScanner;
    private Button recordingButton;
    private RelativeLayout blinkDotLayout;
    private AboutDialog aboutDialog;
    /**
     * Action to resume after a storage grant: 10 snapshot, 11 recording, 12 gallery, as set by
     * takeSnapshot, onRecordToggled and onGalleryClicked.
     */
    private int pendingPermissionRequest;
    /**
     * Media type saved with request 12 so the gallery can be reopened for the same type after the
     * grant.
     */
    private int pendingGalleryType;
    /**
     * Created once by initCameraSdk; most handlers use it without a null check, so they rely on
     * onCreate having run.
     */
    CameraController cameraController;
    private AnnotationView annotationView;
    /**
     * Only read by onResume: while this dialog is showing, the resume work is skipped.
     */
    androidx.appcompat.app.AlertDialog activeDialog;
    private ModeSelectionActivity.SelectionMode selectedMode;
    private androidx.appcompat.app.AlertDialog.Builder dialogBuilder;
    private int captureWidth;
    /**
     * Latest dialog from showDismissDialog or showQuitDialog; onPause dismisses and clears it.
     */
    private androidx.appcompat.app.AlertDialog dialog;
    /**
     * Cached storage grant, set in onCreate and then by a granted request 0 or by the result of
     * takeSnapshot's request; the snapshot, recording and gallery paths read this field instead of
     * asking the system each time.
     */
    private boolean storagePermitted = false;
    /**
     * Static and public; set by parseResolutions and onDeviceAlreadyOpen, cleared by
     * onDeviceDetached, and read by the back, touch and permission handlers.
     */
    public static Boolean cameraConnected = false;
    /**
     * Starts at 4208x3120, the largest size setResolutionFlag knows, shrinks in parseResolutions
     * and starts over on detach. setDefaultResolution uses it when no preset size is supported.
     */
    private int minMjpgWidth = 4208;
    private int minMjpgHeight = 3120;
    private int minYuvWidth = 4208;
    private int minYuvHeight = 3120;
    /**
     * Bit 0 marks 640x480, bit 1 marks 1280x720 and bit 2 marks 1920x1080, for MJPG here and for
     * other formats in the next field; parseResolutions sets the bits and onUsbSpeedChanged clears
     * some. Example: MJPG at 640x480 and 1920x1080 gives binary 101, which is 5.
     */
    private byte mjpgSupportFlags = 0;
    private byte yuvSupportFlags = 0;
    /**
     * Current preview format; null until parseResolutions takes the first reported format, and
     * null again after a detach, so the next attach chooses afresh.
     */
    private String previewFormat = null;
    /**
     * Format saved by takeSnapshot and copied back into previewFormat by onCaptureFinished.
     */
    private String lastCaptureFormat = null;
    /**
     * Current USB preview size; 0 before a default is chosen and after a detach.
     */
    private int previewWidth = 0;
    private int previewHeight = 0;
    /**
     * Built by createRecordTimer in onCreate; onRecordingStarted starts it and the stop paths
     * cancel it.
     */
    private CountDownTimer recordTimer = null;
    /**
     * Fragment references start null and are filled lazily by initFragment, which finds each
     * fragment by its container id.
     */
    private AdvancedSettingsFragment advancedSettingsFragment = null;
    private RightSideFragment settingsFragment = null;
    private ModeListener resolutionFragment = null;
    private CameraSettingsFragment uvcFragment = null;
    private AnnotationFragment annotationFragment = null;
    private GalleryListener pipFragment = null;
    /**
     * True for two seconds after the first back press; a second press inside that window exits.
     */
    private boolean exitPending = false;
    /**
     * One shared fade-in animation for the recording dot; startRecordingBlink makes it repeat and
     * stopRecordingBlink stops it.
     */
    private Animation blinkAnimation = new AlphaAnimation(0.0F, 1.0F);
    /**
     * Set by onStop when it hides a showing About dialog, so that onResume shows it again.
     */
    private Boolean aboutPending = false;
    /**
     * Stays true until the SDK calls onPermissionRequired; a camera grant then calls checkDevices
     * while it is true and requestPermission once it is cleared.
     */
    private boolean cameraStartPending = true;
    /**
     * Position sent again each time PIP is enabled; onPipAction updates it and a detach sets it
     * back to BOTTOM_RIGHT.
     */
    private PipPosition pipPosition = PipPosition.BOTTOM_RIGHT;
    /**
     * True while the session has only previewed; a snapshot or a recording attempt clears it, and
     * the Only Preview event is sent only while it is still true.
     */
    public boolean previewOnly = true;
    /**
     * Set after a storage grant; onPreviewReady or onDeviceAlreadyOpen then replays the
     * snapshot.
     */
    private Boolean snapshotPending = false;
    /**
     * Set after a storage or microphone grant while a camera is connected; onPreviewReady and
     * onDeviceAlreadyOpen then start recording, and onRecordToggled clears it once recording is
     * started.
     */
    private Boolean videoPending = false;
    /**
     * True after a camera grant made checkDevices run before onPermissionRequired; passed to the
     * PIP fragment by onDevicesChecked and cleared by onPreviewReady when the permission is held.
     */
    private Boolean cameraPermissionPending = false;

    /**
     * Shows the dot layout and makes the recording button blink: each fade lasts 500 ms, reversed
     * and repeated without end, so the dot fades in and out once a second until
     * stopRecordingBlink.
     */
    private void startRecordingBlink() {
        blinkDotLayout.setVisibility(View.VISIBLE);

        blinkAnimation.setDuration(500);
        blinkAnimation.setRepeatMode(Animation.REVERSE);
        blinkAnimation.setRepeatCount(Animation.INFINITE);
        recordingButton.setVisibility(View.VISIBLE);
        recordingButton.startAnimation(blinkAnimation);
        recordingButton.setBackgroundResource(R.drawable.blinkdot);

    }

    /**
     * Sets the four first-of-the-day flags back to true when daysSinceDate reports a positive gap
     * since the saved date; "0/0/0" is parsed when no date is saved. Because the gap is in
     * milliseconds, any positive difference counts.
     */
    private void resetDailyFlags() {
        SharedPreferences sharedPreferences = getSharedPreferences(App_Prefs_File, MODE_PRIVATE);
        long days = daysSinceDate(sharedPreferences.getString("AppLastOpenedDate", "0/0/0"));

        if (days > 0) {
            logDebug("Day Got Changed, Resetting Day Based Parameters!");
            SharedPreferences.Editor editor = sharedPreferences.edit();

            editor.putBoolean("first_camera_connection_of_the_day", true);
            editor.putBoolean("first_camera_preview_of_the_day", true);
            editor.putBoolean("first_snapshot_of_the_day", true);
            editor.putBoolean("first_video_of_the_day", true);
            editor.commit();
        }
    }

    /**
     * An install whose first-install time differs from its last-update time has been updated, so
     * the four first-time flags are set false and the First Time App Usage events are not sent for
     * it.
     */
    private void updateFirstInstallFlags() {
        if (!isFreshInstall()) {
            logDebug("This is Not a Fresh Install!");
            SharedPreferences.Editor editor = getSharedPreferences(App_Prefs_File, MODE_PRIVATE).edit();

            editor.putBoolean("first_time_camera_connected", false);
            editor.putBoolean("first_time_camera_preview", false);
            editor.putBoolean("first_time_snapshot", false);
            editor.putBoolean("first_time_video", false);
            editor.commit();
        } else {
            logDebug("This is a Fresh Install!");
        }
    }

    /**
     * The controller is created only once, so repeated calls keep the same listener. The key is
     * read from a raw resource by WCS.init.
     */
    private void initCameraSdk() {
        if (cameraController == null) {
            cameraController = new CameraController(this, cameraListener);
        }
        cameraController.initCamera(R.raw.webeecamsdkkey);
    }

    /**
     * Counts down from one day in one-second ticks and turns the remaining time into elapsed time
     * on the timer text.
     */
    private void createRecordTimer() {
        recordTimer = new CountDownTimer(TimeUnit.DAYS.toMillis(1L), 1000L) {
            @Override
            public void onFinish() {
                timerTextView.setText("");
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Each field is its unit's maximum minus the remaining part: at the first tick
                // just under 86,400,000 ms remain, giving 23 hours, 1439 % 60 = 59 minutes and
                // 86399 % 60 = 59 seconds, so 24-1-23, 60-1-59, 60-1-59 shows 00:00:00; a second
                // later 86398 % 60 = 58 shows 00:00:01.
                String text = String.format("%02d:%02d:%02d", TimeUnit.DAYS.toHours(1L) - 1L - TimeUnit.MILLISECONDS.toHours(millisUntilFinished), TimeUnit.HOURS.toMinutes(1L) - 1L - TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % TimeUnit.HOURS.toMinutes(1L), TimeUnit.MINUTES.toSeconds(1L) - 1L - TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % TimeUnit.MINUTES.toSeconds(1L));
                timerTextView.setText(text);
                // The capture button, disabled when recording starts, comes back at the tick that
                // shows 00:00:01, about one second into the recording.
                if (text.equals("00:00:01")) {
                    settingsFragment.captureButton.setEnabled(true);
                }
            }
        };
    }

    private boolean isFreshInstall() {
        try {
            // Equal first-install and last-update times mean the package has not been updated
            // since it was installed.
            long firstInstall = getPackageManager().getPackageInfo(getPackageName(), 0).firstInstallTime;
            long lastUpdate = getPackageManager().getPackageInfo(getPackageName(), 0).lastUpdateTime;

            Log.d("WebeecamActivity", "APK install Time: " + firstInstall + " " + lastUpdate);
            return firstInstall == lastUpdate;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Each fragment goes into its own container with a separate transaction; the instances are not
     * kept here, and initFragment finds them later by container id.
     */
    private void addSettingFragments() {
        ModeListener frg = new ModeListener();
        getFragmentManager().beginTransaction().add(R.id.resolutionSettingRelativeLayout, frg).commit();

        CameraSettingsFragment uvcSettingFrig = new CameraSettingsFragment();
        getFragmentManager().beginTransaction().add(R.id.uvcSettingMenuRelativeLayout, uvcSettingFrig).commit();

        AdvancedSettingsFragment advSettingFrig = new AdvancedSettingsFragment();
        getFragmentManager().beginTransaction().add(R.id.advanceSettingMenuContainer, advSettingFrig).commit();

        RightSideFragment settingFrig = new RightSideFragment();
        getFragmentManager().beginTransaction().add(R.id.settingMenuContainer, settingFrig).commit();

        AnnotationFragment anotFrig = new AnnotationFragment();
        getFragmentManager().beginTransaction().add(R.id.annotationControlMenuRelativeLayout, anotFrig).commit();

        GalleryListener pipFrig = new GalleryListener();
        getFragmentManager().beginTransaction().add(R.id.pipControlMenuRelativeLayout, pipFrig).commit();
    }

    /**
     * Clearing both fields is what lets startFpsUpdates schedule a new timer, since it only does
     * so when fpsTimerTask is null.
     */
    private void cancelFpsTimer() {
        if (fpsTimerTask != null) {
            fpsTimerTask.cancel();
            fpsTimerTask = null;
        }
        if (fpsTimer != null) {
            fpsTimer.cancel();
            fpsTimer = null;
        }
    }

    private void stopRecordingBlink() {
        blinkDotLayout.setVisibility(View.INVISIBLE);
        recordingButton.setBackgroundResource(0);
        recordingButton.setVisibility(View.INVISIBLE);
        blinkAnimation.setAnimationListener(null); //reset the listener
        blinkAnimation.cancel();
        // Drops the INFINITE repeat that startRecordingBlink set on the shared animation.
        blinkAnimation.setRepeatCount(0);
        recordingButton.animate().cancel();
    }

    /**
     * Highest frame rate listed for this exact format and size, or -1 when none is listed;
     * takeSnapshot runs the capture size at this rate. Example: entries at 15, 30 and 5 fps give
     * 30.
     */
    private int findMaxFps(String format, int width, int height) {
        int fps = -1;
        for (int i = 0; i < videoProperties.size(); i++) {
            if (videoProperties.get(i).getFormat().equals(format) &&
                    videoProperties.get(i).getWidth() == width &&
                    videoProperties.get(i).getHeight() == height) {
                if (videoProperties.get(i).getFps() > fps)
                    fps = videoProperties.get(i).getFps();
            }
        }
        return fps;
    }

    /**
     * Non-cancelable dialog whose Dismiss button also hides the camera controls and shows the
     * connect prompt through setControlsEnabled(false).
     */
    private void showDismissDialog(String title, String message) {
        dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(this);

        dialogBuilder.setTitle(title);
        dialogBuilder.setCancelable(false);
        dialogBuilder.setMessage(message);
        dialogBuilder.setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                setControlsEnabled(false);
            }
        });
        dialog = dialogBuilder.show();
    }

    /**
     * Sends nothing before onCreate has set the tracker. A null Action sends the category alone,
     * even when a Label is given; a null Label sends category and action.
     */
    public static void trackEvent(String Category, String Action, String Label) {
        if (analyticsTracker != null) {
            Map<String, String> map;
            if (Action == null) {
                com.google.android.gms.analytics.HitBuilders.EventBuilder builder = new com.google.android.gms.analytics.HitBuilders.EventBuilder();
                builder.setCategory(Category);
                map = builder.build();
            } else if (Label == null) {
                com.google.android.gms.analytics.HitBuilders.EventBuilder builder = new com.google.android.gms.analytics.HitBuilders.EventBuilder();
                builder.setCategory(Category);
                builder.setAction(Action);
                map = builder.build();
            } else {
                com.google.android.gms.analytics.HitBuilders.EventBuilder builder = new com.google.android.gms.analytics.HitBuilders.EventBuilder();
                builder.setCategory(Category);
                builder.setAction(Action);
                builder.setLabel(Label);
                map = builder.build();
            }

            analyticsTracker.send(map);
        }
    }

    /**
     * Walks the reported list once to note which formats exist, which of the three preset sizes
     * each format offers and the narrowest size per format, then lets onUsbSpeedChanged turn that
     * into preview options and a default size. The containers must exist first, which
     * onPreviewReady ensures by calling fillResolutionMaps before this.
     */
    private void parseResolutions(ArrayList<VideoProperty> resList, WCS.UsbSpeed speed) {
        cameraConnected = true;
        if (!resList.isEmpty()) {
            try {
                for (int i = 0; i < resList.size(); i++) {
                    switch (resList.get(i).getFormat()) {
                        case "MJPG":
                            // Both containers get the same availability flags, whichever format
                            // the entry has.
                            mjpgCapabilities.mjpgAvailable = true;
                            yuvCapabilities.mjpgAvailable = true;
                            break;
                        default:
                            // Any format name other than MJPG is treated as the uncompressed one;
                            // with several such names the last one wins.
                            yuvFormat = resList.get(i).getFormat();
                            mjpgCapabilities.uncompressedAvailable = true;
                            yuvCapabilities.uncompressedAvailable = true;
                            break;
                    }
                    if (resList.get(i).getWidth() == 1920 && resList.get(i).getHeight() == 1080) {
                        if (resList.get(i).getFormat().equals("MJPG")) {
                            mjpgSupportFlags |= (byte) (1 << 2);
                        } else {
                            yuvSupportFlags |= (byte) (1 << 2);
                        }
                    } else if (resList.get(i).getWidth() == 1280 && resList.get(i).getHeight() == 720) {
                        if (resList.get(i).getFormat().equals("MJPG")) {
                            mjpgSupportFlags |= (byte) (1 << 1);
                        } else {
                            yuvSupportFlags |= (byte) (1 << 1);
                        }
                    } else if (resList.get(i).getWidth() == 640 && resList.get(i).getHeight() == 480) {
                        if (resList.get(i).getFormat().equals("MJPG")) {
                            mjpgSupportFlags |= (byte) (1 << 0);
                        } else {
                            yuvSupportFlags |= (byte) (1 << 0);
                        }
                    }

                    // Keeps the entry with the smallest width per format, taking its height along;
                    // on equal widths the first stays. Example: 1280x720 then 640x480 against the
                    // 4208 seed leaves 640x480.
                    if (resList.get(i).getFormat().equals("MJPG")) {
                        if (minMjpgWidth > resList.get(i).getWidth()) {
                            minMjpgHeight = resList.get(i).getHeight();
                            minMjpgWidth = resList.get(i).getWidth();
                        }
                    } else {
                        if (minYuvWidth > resList.get(i).getWidth()) {
                            minYuvHeight = resList.get(i).getHeight();
                            minYuvWidth = resList.get(i).getWidth();
                        }
                    }
                }
                // Only a fresh attach picks a format, from the first entry; a format set earlier
                // stays until a detach sets it back to null.
                if (previewFormat == null) {
                    previewFormat = resList.get(0).getFormat();
                }

                logDebug("Preview Format : " + previewFormat);
                if (uvcFragment == null) {
                    initFragment(4);//uvc setting menu frag
                }
                // Runs the speed filtering and the default resolution, which read the
                // previewFormat set just above.
                onUsbSpeedChanged(speed);
            } catch (Exception e) {
                logDebug("Error in Paring resList = " + e.getMessage());
                e.printStackTrace();
            }
        } else {
            logDebug(" Nothing to Process ResolutionList");
        }
    }

    /**
     * Lowest frame rate listed for this format and size, or 300 when nothing matches. The preview
     * paths start at this rate, and it is what the fps text shows as the limit.
     */
    private int findMinFps(String format, int width, int height) {
        int fps = 300;
        for (int i = 0; i < videoProperties.size(); i++) {
            if (videoProperties.get(i).getFormat().equals(format) &&
                    videoProperties.get(i).getWidth() == width &&
                    videoProperties.get(i).getHeight() == height) {
                if (videoProperties.get(i).getFps() < fps)
                    fps = videoProperties.get(i).getFps();
            }
        }
        return fps;
    }

    private void logDebug(String msg) {
        Log.d("WebeecamActivity", msg);
    }

    private void showQuitDialog(String title, String message) {
        dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(this);

        dialogBuilder.setTitle(title);
        dialogBuilder.setCancelable(false);
        dialogBuilder.setMessage(message);
        dialogBuilder.setPositiveButton("Quit", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                android.os.Process.killProcess(android.os.Process.myPid());
                finish();
            }
        });
        dialog = dialogBuilder.show();
    }

    /**
     * Builds today as day/month/year from Calendar fields and parses it and the saved string with
     * the same dd/MM/yyyy pattern. The result is the gap in milliseconds, not days.
     */
    private long daysSinceDate(String lastday) {
        String today;
        Calendar now = Calendar.getInstance();

        today = now.get(Calendar.DAY_OF_MONTH) + "/" + now.get(Calendar.MONTH) + "/" + now.get(Calendar.YEAR);

        Log.d("WebeecamActivity", "lastSavedDate " + lastday);
        Log.d("WebeecamActivity", "CurrentDate " + today);
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        Date lastDate = null;
        Date todayDate = null;
        try {
            lastDate = format.parse(lastday);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        try {
            todayDate = format.parse(today);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return todayDate.getTime() - lastDate.getTime();
    }

    /**
     * Same search as findMaxFps but for the current previewFormat; setPreviewFormat reads a -1
     * result as the new format lacking the current preview size.
     */
    private int findMaxFpsForFormat(int width, int height) {

        int fps = -1;
        for (int i = 0; i < videoProperties.size(); i++) {
            if (videoProperties.get(i).getFormat().equals(previewFormat) &&
                    videoProperties.get(i).getWidth() == width &&
                    videoProperties.get(i).getHeight() == height) {
                if (videoProperties.get(i).getFps() > fps) {
                    fps = videoProperties.get(i).getFps();
                }
            }
        }
        return fps;
    }

    /**
     * Cancels the previous toast held in AppSettings, so rapid messages replace each other instead of
     * queuing.
     */
    private void showToast(String message) {
        if (AppSettings.toast != null) {
            AppSettings.toast.cancel();
        }
        AppSettings.toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        AppSettings.toast.show();
    }

    /**
     * Looks up a fragment by container id and stores it: 1 advanced settings, 2 right-side
     * settings, 3 resolution menu, 4 UVC settings, 5 annotation, 6 PIP. Other values do nothing.
     * Callers call it while the matching field is still null.
     */
    private void initFragment(int fragment) {
        switch (fragment) {
            case 1: //advSettingFrig
                advancedSettingsFragment = (AdvancedSettingsFragment) getFragmentManager().findFragmentById(R.id.advanceSettingMenuContainer);
                break;
            case 2: //settingFrig
                settingsFragment = (RightSideFragment) getFragmentManager().findFragmentById(R.id.settingMenuContainer);
                break;
            case 3: //frg
                resolutionFragment = (ModeListener) getFragmentManager().findFragmentById(R.id.resolutionSettingRelativeLayout);
                break;
            case 4: //uvcSettingFrig
                uvcFragment = (CameraSettingsFragment) getFragmentManager().findFragmentById(R.id.uvcSettingMenuRelativeLayout);
                break;
            case 5: //anotFrig
                annotationFragment = (AnnotationFragment) getFragmentManager().findFragmentById(R.id.annotationControlMenuRelativeLayout);
                break;
            case 6: //pipFrig
                pipFragment = (GalleryListener) getFragmentManager().findFragmentById(R.id.pipControlMenuRelativeLayout);
                break;
            default:
                break;
        }
    }

    /**
     * Below API 23 permissions are granted at
     * install, so the check returns true.
     */
    public boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
                logDebug("Permission is granted");
                return true;
            } else {
                logDebug("Permission is revoked");
                return false;
            }
        } else {
            logDebug("Permission is granted");
            return true;
        }
    }

    /**
     * Shows the name of the newest .jpg in the save directory in the settings fragment: names
     * carry the capture time, so it is the last in name order. It
     * shows null when storage is not permitted or there is no such file. The same file is also
     * sent to the media scanner so the gallery can find it.
     */
    public void updateLastCapturedFile() {

        String fileName;

        if (settingsFragment == null) {
            initFragment(2);
        }

        if (!storagePermitted) {
            settingsFragment.setGalleryThumbnail(null);
            return;
        }

        // Makes sure the save directory exists before it is listed.
        CameraController.ensureSaveDirectory();

        File destFolder = new File(AppSettings.dcimPath);

        File[] files = destFolder.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File file, String s) {
                return s.endsWith(".jpg");
            }
        });
        Arrays.sort(files);

        if (files.length > 0) {
            sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(files[files.length - 1])));
        }

        File[] sortedFiles = destFolder.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File file, String s) {
                return s.endsWith(".jpg");
            }
        });
        Arrays.sort(sortedFiles);

        if (sortedFiles.length > 0) {

            fileName = sortedFiles[sortedFiles.length - 1].getName();
            logDebug("fileName : " + fileName);
            settingsFragment.setGalleryThumbnail(fileName);
        } else {
            settingsFragment.setGalleryThumbnail(null);
        }
    }

    /**
     * Marks each reported size on the container for its format: "MJPG" entries go to
     * mjpgCapabilities, all others to yuvCapabilities. Flags are only ever set here;
     * onDeviceDetached replaces both containers.
     */
    public void fillResolutionMaps() {
        // Containers are created only when missing, so flags from earlier calls stay set.
        if (mjpgCapabilities == null) {
            mjpgCapabilities = new FormatCapabilities();
        }
        if (yuvCapabilities == null) {
            yuvCapabilities = new FormatCapabilities();
        }
        for (int i = 0; i < videoProperties.size(); i++) {
            // The key is width, uppercase X, height, matching the cases in setResolutionFlag;
            // sizes not listed there set nothing.
            setResolutionFlag(videoProperties.get(i).getWidth() + "X" + videoProperties.get(i).getHeight(),
                    videoProperties.get(i).getFormat().equals("MJPG") ? mjpgCapabilities : yuvCapabilities);
        }
    }

    /**
     * Codes 73 to 76 move the PIP window (73 bottom left, 74 bottom right, 75 top right, 76 top
     * left) and are tracked with the position name; 77 switches the Android camera and 78 sends
     * USB_SWITCH, and both return before the location event.
     */
    @Override
    public void onPipAction(int pos) {

        final String pipPosition;
        switch (pos) {
            case 73:
                pipPosition = "Bottom left";

                cameraController.handlePipAction(PipPosition.BOTTOM_LEFT.ordinal());
                this.pipPosition = PipPosition.BOTTOM_LEFT;
                showToast("PIP Position Changed");
                break;
            case 74:
                pipPosition = "Bottom right";
                cameraController.handlePipAction(PipPosition.BOTTOM_RIGHT.ordinal());

                this.pipPosition = PipPosition.BOTTOM_RIGHT;
                showToast("PIP Position Changed");
                break;
            case 75:
                pipPosition = "Top right";
                cameraController.handlePipAction(PipPosition.TOP_RIGHT.ordinal());

                this.pipPosition = PipPosition.TOP_RIGHT;
                showToast("PIP Position Changed");
                break;
            case 76:
                pipPosition = "Top left";
                cameraController.handlePipAction(PipPosition.TOP_LEFT.ordinal());

                this.pipPosition = PipPosition.TOP_LEFT;
                showToast("PIP Position Changed");
                break;
            case 77:
                // The event names the Android camera id current at this point: 0 is reported as
                // back, any other value as front.
                if (AppSettings.androidCameraId == 0)
                    trackEvent("PIP", "Switch Camera", "Android Camera Back");
                else
                    trackEvent("PIP", "Switch Camera", "Android Camera Front");

                // PIP is disabled and enabled again; when previewSource is 65 the USB_SWITCH
                // action follows, as it does for code 78.
                cameraController.handlePipAction(PipPosition.DISABLE.ordinal());
                cameraController.handlePipAction(PipPosition.ENABLE.ordinal());
                if (AppSettings.previewSource == 65) {
                    cameraController.handlePipAction(PipPosition.USB_SWITCH.ordinal());
                }
                return;
            case 78:
                // The preview view is sized from previewSource before USB_SWITCH is sent: 64 sizes
                // it to the USB preview, any other value to the Android preview size.
                if (AppSettings.previewSource == 64) {
                    trackEvent("PIP", "Switch Camera", "Camera USB");
                    cameraPreview.setPreviewSize(previewWidth, previewHeight);
                } else {
                    trackEvent("PIP", "Switch Camera", "Android Camera Front");
                    cameraPreview.setPreviewSize(AppSettings.androidPreviewWidth, AppSettings.androidPreviewHeight);
                }
                cameraController.handlePipAction(PipPosition.USB_SWITCH.ordinal());
                return;
            default:
                return;
        }
        trackEvent("PIP", "Location", pipPosition);
    }

    @Override
    public void onUvcControlChanged(int position, int degree) {
        // prepareUvcControl runs before the value is applied; onUvcValueChanged passes the same 81
        // to applyControl without that step.
        cameraController.prepareUvcControl();
        cameraController.applyControl(position, 81, degree);
    }

    /**
     * Turns support flags into preview choices on the container: 1 VGA, 2 HD, 3 VGA and HD, 4 FHD,
     * 5 VGA and FHD through the fall-through, 6 and 7 HD and FHD; 0 and other values set nothing.
     * Options are only set here, never cleared.
     */
    public void setPreviewOptions(int supportFlags, FormatCapabilities container) {
        switch (supportFlags) {
            case 1:
                container.vgaPreview = true;
                break;
            case 2:
                container.hdPreview = true;
                break;
            case 3:
                container.vgaPreview = true;
                container.hdPreview = true;
                break;
            case 5:
                container.vgaPreview = true;
                // falls through
            case 4:
                container.fhdPreview = true;
                break;
            case 6:
            case 7:
                container.fhdPreview = true;
                container.hdPreview = true;
                break;
            default:
                break;
        }
    }

    /**
     * Asks with request code 2 when the permission is not yet held and returns false; a later
     * grant reaches onRequestPermissionsResult, which sets videoPending while a camera is
     * connected.
     */
    public boolean requestRecordAudioPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission("android.permission.RECORD_AUDIO") == PackageManager.PERMISSION_GRANTED) {
                logDebug("Permission is granted");
                return true;
            } else {
                logDebug("Permission is revoked");
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.RECORD_AUDIO"}, 2);
                return false;
            }
        } else {
            logDebug("Permission is granted");
            return true;
        }
    }

    /**
     * Callbacks from the SDK. Bodies that touch views are posted with runOnUiThread.
     * onRecordingFinished and onPermissionRequired run on the calling thread.
     */
    private final CameraController.CameraListener cameraListener = new CameraController.CameraListener() {

        @Override
        public void onCaptureFinished() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Restores the format saved by takeSnapshot before the preview is rebuilt with
                    // it.
                    previewFormat = lastCaptureFormat;
                    trackEvent("Snapshots", "SnapShot Resolution", (captureWidth + " X " + captureHeight));
                    // Only when takeSnapshot switched the stream to another size is the preview
                    // set back; a capture at the preview size skips this.
                    if ((captureWidth != previewWidth) || (captureHeight != previewHeight)) {

                        // An fps limit of 0 means none was chosen yet, so the lowest rate listed
                        // for the preview size is used.
                        if (fpsLimit == 0) {
                            fpsLimit = (findMinFps(previewFormat, previewWidth, previewHeight));
                        }
                        cameraController.configurePreview(previewFormat, previewWidth, previewHeight, fpsLimit);
                        if (AppSettings.previewSource == 64) {
                            cameraPreview.setPreviewSize(previewWidth, previewHeight);
                        } else {
                            cameraPreview.setPreviewSize(AppSettings.androidPreviewWidth, AppSettings.androidPreviewHeight);
                        }
                    }
                    // Ends capture state, which unblocks the menus, annotation, gallery and back
                    // handling that check isCapturing.
                    AppSettings.isCapturing = false;
                    if (settingsFragment == null) {
                        initFragment(2);//settingFrig
                    }
                    settingsFragment.setCameraModeIcon(false);
                    // Refreshes the gallery thumbnail so it shows the new image.
                    updateLastCapturedFile();
                }
            });
        }

        @Override
        public void onPreviewError(final int errorCode) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A failed stream start gets the dismiss dialog; every other error code gets
                    // the quit dialog.
                    if (errorCode == WcsError.WCS_ERROR_START_STREAM_FAILED.getCode()) {
                        showDismissDialog("Camera Internal Error", "Please Replug the connected camera and Try Again.");
                    } else {
                        showQuitDialog("Camera Internal Error", "Please Restart the Application and Try Again.");
                    }
                }
            });
        }

        @Override
        public void onPreviewReady(final int vid, final int pid, final ArrayList<VideoProperty> resolutions, final int speed, final String aboutData) {
            // The speed ordinal becomes the enum on the calling thread; a value outside the enum
            // throws here.
            final WCS.UsbSpeed usbSpeed = WCS.UsbSpeed.values()[speed];
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // An empty list shows the low-memory dialog, but the steps below still run.
                    if (resolutions.size() == 0) {
                        showDismissDialog("Low memory Error", "Connected camera is not supported in this device. Required atleast 2GB RAM memory to use this camera.");
                    }
                    aboutInfo = aboutData;

                    // The reported list replaces the old one; the fps helpers and getFpsOptions
                    // read it from now on.
                    videoProperties = resolutions;

                    // fillResolutionMaps creates the containers that parseResolutions writes, and
                    // parseResolutions sets previewFormat and, through onUsbSpeedChanged, the
                    // default size before the connect UI and fps text appear. runOnUiThread runs
                    // its task at once when already on the UI thread, so these nested calls
                    // complete in this order.
                    fillResolutionMaps();
                    parseResolutions(resolutions, usbSpeed);
                    onCameraConnected(vid, pid);
                    startFpsUpdates();
                    // Replays an action held back for a storage or microphone grant.
                    if (snapshotPending) {
                        takeSnapshot();
                    }
                    if (videoPending) {
                        onRecordToggled(true);
                    }
                    // With the camera permission already held, checkDevices is asked for mic and
                    // external-camera state, which comes back in onDevicesChecked.
                    if (hasCameraPermission()) {
                        cameraController.checkDevices();
                        cameraPermissionPending = false;
                    }
                }
            });
        }

        @Override
        public void onControlsLoaded(final HashMap<String, CameraControl> controls) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (uvcFragment == null) {
                        initFragment(4);//uvcSettingFrig
                    }
                    uvcFragment.bindControls(controls);
                }
            });
        }

        @Override
        public void onAutoControlsLoaded(final HashMap<String, CameraControl> controls) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (uvcFragment == null) {
                        initFragment(4);//uvcSettingFrig
                    }
                    uvcFragment.bindAutoControls(controls);
                }
            });
        }

        @Override
        public void onRecordingStarted(final boolean recordingStarted) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The capture button stays disabled while recording until the timer's 00:00:01
                    // tick; a failed start enables it at once.
                    if (recordingStarted) {
                        AppSettings.isRecording = true;
                        recordTimer.start();
                        startRecordingBlink();
                        settingsFragment.setRecordingUi(true);
                        blinkDotLayout.setVisibility(View.VISIBLE);
                        showToast("Recording");
                    } else {
                        showToast("Something went wrong with recording. Please try again.");
                        settingsFragment.captureButton.setEnabled(true);
                    }
                }
            });
        }

        @Override
        public void onRecordingFinished() {
            AppSettings.isRecording = false;
        }

        @Override
        public void onImageSaved() {
        }

        @Override
        public void onCameraReleased() {
        }

        @Override
        public void onPermissionRequired() {
            // From here on a camera grant calls requestPermission instead of checkDevices.
            cameraStartPending = false;
            // With the permission already held the controller is asked at once; otherwise the
            // system dialog's result arrives as request 1.
            if (requestCameraPermission()) {
                cameraController.requestPermission();
            }
        }

        @Override
        public void onPipResult(final boolean pipEnabled, final int pipPosition) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    logDebug("onRequestedPIPControlFinished invoked");
                    // Controls are shown only when PIP came back enabled at a position other than
                    // DISABLE; any other result leaves them as they are.
                    if (pipEnabled && (PipPosition.values()[pipPosition] != PipPosition.DISABLE)) {
                        if (pipFragment == null) {
                            initFragment(6);//pipFrig
                        }
                        pipFragment.showPipControls();
                    }
                }
            });
        }

        @Override
        public void onDevicesChecked(final boolean micEnabled, final boolean externalCamEnabled) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (pipFragment == null) {
                        initFragment(6);//pipFrig
                    }
                    // Also passes whether the camera grant came in before onPermissionRequired, as
                    // recorded in onRequestPermissionsResult.
                    pipFragment.updatePipState(micEnabled, externalCamEnabled, cameraPermissionPending);
                }
            });
        }

        // The device is still open, so no list is read again: the saved format, size and fps limit
        // are sent once more and the view is sized by preview source.
        @Override
        public void onDeviceAlreadyOpen() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    logDebug("cameraAlreadyOpened invoked");
                    cameraConnected = true;
                    startFpsUpdates();
                    if (fpsLimit == 0) {
                        fpsLimit = findMinFps(previewFormat, previewWidth, previewHeight);
                    }
                    cameraController.configurePreview(previewFormat, previewWidth, previewHeight, fpsLimit);
                    if (AppSettings.previewSource == 64) {
                        cameraPreview.setPreviewSize(previewWidth, previewHeight);
                    } else {
                        cameraPreview.setPreviewSize(AppSettings.androidPreviewWidth, AppSettings.androidPreviewHeight);
                    }
                    // If an overlay menu was open, the annotation layer and fps text stay hidden
                    // under it.
                    if ((resolutionSettingLayout.getVisibility() == View.VISIBLE) || (pipControlLayout.getVisibility() == View.VISIBLE) || (uvcSettingMenuLayout.getVisibility() == View.VISIBLE)) {
                        annotationControlLayout.setVisibility(View.INVISIBLE);
                        annotationView.setVisibility(View.INVISIBLE);
                        fpsTextView.setVisibility(View.INVISIBLE);
                    }
                    if (snapshotPending) {
                        takeSnapshot();
                    }
                    if (videoPending) {
                        // The pending recording starts one second later, without holding up the
                        // UI thread.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                onRecordToggled(true);
                            }
                        }, 1000L);
                    }
                }
            });
        }

        // Puts every per-device field back to its start value so the next attach parses the camera
        // afresh, closes the About dialog and resets each fragment. The preview-only event below
        // runs on the calling thread, not inside this posted reset.
        @Override
        public void onDeviceDetached() {
            runOnUiThread(new TimerTask() {
                @Override
                public void run() {
                    logDebug("On dettached");
                    setControlsEnabled(false);
                    // Same values as the field initialisers: no preset sizes, the largest known
                    // size as the minimum seed, no format.
                    yuvSupportFlags = 0;
                    mjpgSupportFlags = 0;
                    minMjpgWidth = minYuvWidth = 4208;
                    minMjpgHeight = minYuvHeight = 3120;
                    previewWidth = 0;
                    previewHeight = 0;
                    previewFormat = null;
                    cameraConnected = false;
                    recordTimer.cancel();
                    timerTextView.setText("");
                    // New empty containers drop every size flag of the old camera.
                    mjpgCapabilities = null;
                    yuvCapabilities = null;
                    mjpgCapabilities = new FormatCapabilities();
                    yuvCapabilities = new FormatCapabilities();
                    cancelFpsTimer();

                    AppSettings.isCapturing = false;
                    AppSettings.pipEnabled = false;
                    // Restores the same start values onDestroy writes, because AppSettings outlives
                    // the connection.
                    AppSettings.previewSource = 64;

                    if (aboutDialog != null) {
                        if (aboutDialog.isShowing()) {
                            aboutDialog.dismiss();
                        }
                        aboutPending = false;
                    }
                    transparentLayout.setBackgroundColor(0x00000000);
                    if (pipFragment == null) {
                        initFragment(6);//pipFrig
                    }
                    pipFragment.resetPipState(false, true);
                    // 74 is the bottom-right code in onPipAction, matching the pipPosition reset
                    // below.
                    pipFragment.selectedPosition = 74;
                    annotationView.clearAnnotation();
                    annotationView.setAnnotationMode(false);

                    if (uvcFragment == null) {
                        initFragment(4);//uvcSettingFrig
                    }
                    uvcFragment.resetControls();
                    if (annotationFragment == null) {
                        initFragment(5);//anotFrig
                    }
                    // 85 is red in onPencilColorSelected and getAnnotationColor.
                    annotationFragment.setSelectedColor(85);
                    annotationFragment.setAnnotationEnabled(false);

                    if (advancedSettingsFragment == null) {
                        initFragment(1);//advSettingFrig
                    }
                    advancedSettingsFragment.resetMenu();
                    advancedSettingsFragment.setPencilState(false, -1);

                    if (settingsFragment == null) {
                        initFragment(2);//settingFrig
                    }
                    settingsFragment.resetUi();

                    pipPosition = PipPosition.BOTTOM_RIGHT;
                }
            });
            // Sent when the device leaves before any snapshot or recording in this session.
            if (previewOnly) {
                trackEvent("Only Preview", "No Capture/ Recording", null);
                previewOnly = true;
            }
        }
    };

    /**
     * Clears bit 2 (1920x1080) for a HIGH_SPEED_DEVICE link and bit 0 (640x480) for
     * FULL_SPEED_DEVICE, then applies the preview options and default size for the current format.
     * Example: flags 7 on high speed become 7 & 0xfb = 3, so VGA and HD remain and the default is
     * 640x480; on full speed 7 & 0xfe = 6 and the default is 1280x720.
     */
    public void onUsbSpeedChanged(final WCS.UsbSpeed speed) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                usbSpeed = speed;
                logDebug("usb speed : " + String.valueOf(speed));
                switch (usbSpeed) {
                    case HIGH_SPEED_DEVICE:
                        mjpgSupportFlags = (byte) (mjpgSupportFlags & 0xfb);
                        yuvSupportFlags = (byte) (yuvSupportFlags & 0xfb);
                        trackEvent("USB Connection type", "USB 2.0", null);
                        break;
                    case FULL_SPEED_DEVICE:
                        mjpgSupportFlags = (byte) (mjpgSupportFlags & 0xfe);
                        yuvSupportFlags = (byte) (yuvSupportFlags & 0xfe);
                        trackEvent("USB Connection type", "USB 3.0", null);
                        break;
                    default:
                        break;
                }
                // previewFormat must be set already, which parseResolutions does before calling
                // this.
                if (previewFormat.equals("MJPG")) {
                    setPreviewOptions(mjpgSupportFlags, mjpgCapabilities);
                    setDefaultResolution(mjpgSupportFlags);
                } else {
                    setPreviewOptions(yuvSupportFlags, yuvCapabilities);
                    setDefaultResolution(yuvSupportFlags);
                }
                // With source 65 the view keeps the Android preview size instead of the USB size
                // just set by setDefaultResolution.
                if (AppSettings.previewSource == 65) {
                    cameraPreview.setPreviewSize(AppSettings.androidPreviewWidth, AppSettings.androidPreviewHeight);
                }
                if (AppSettings.cameraMode == 70) {
                    updateLastCapturedFile();
                }
            }
        });
    }

    /**
     * Marks one supported size on the container from a width-X-height key; only the thirteen sizes
     * below are known, and 4208X3120 is the widest, matching the minimum-size seed.
     */
    public void setResolutionFlag(String res, FormatCapabilities cont) {
        switch (res) {
            case "320X240":
                cont.res320x240 = true;
                break;
            case "640X480":
                cont.res640x480 = true;
                break;
            case "960X540":
                cont.res960x540 = true;
                break;
            case "1280X720":
                cont.res1280x720 = true;
                break;
            case "1920X1080":
                cont.res1920x1080 = true;
                break;
            case "2048X1536":
                cont.res2048x1536 = true;
                break;
            case "2304X1536":
                cont.res2304x1536 = true;
                break;
            case "2688X1520":
                cont.res2688x1520 = true;
                break;
            case "2592X1944":
                cont.res2592x1944 = true;
                break;
            case "3264X2448":
                cont.res3264x2448 = true;
                break;
            case "4096X2160":
                cont.res4096x2160 = true;
                break;
            case "3840X2160":
                cont.res3840x2160 = true;
                break;
            case "4208X3120":
                cont.res4208x3120 = true;
                break;
        }
    }

    @Override
    public void onMicToggled(final Boolean isMicEnabled) {
        // Sets the controller's audio mode to the toggle value; the stop-recording paths set it
        // back to true.
        cameraController.setAudioMode(isMicEnabled);
        trackEvent("Features", "Mic", isMicEnabled ? "On" : "Off");
    }


    /**
     * Ignored until a camera has given a format. Switching keeps the preview size if the new
     * format lists it and otherwise falls back to that format's default; the capture size is set
     * to the preview size either way.
     */
    public void setPreviewFormat(String format) {
        if (previewFormat != null) {
            if (!previewFormat.equals(format)) {
                // previewFormat changes first because findMaxFpsForFormat and setDefaultResolution
                // below read it.
                previewFormat = format;
                fillResolutionMaps();
                captureWidth = previewWidth;
                captureHeight = previewHeight;
                // The menu's capture choice follows the preview width: 640 maps to 32, 1280 to 34,
                // 1920 to 35; other widths leave it unchanged.
                if (previewWidth == 640) {
                    resolutionFragment.captureResolutionId = 32;
                } else if (previewWidth == 1280) {
                    resolutionFragment.captureResolutionId = 34;
                } else if (previewWidth == 1920) {
                    resolutionFragment.captureResolutionId = 35;
                }
                if (format.equals("MJPG")) {
                    setPreviewOptions(mjpgSupportFlags, mjpgCapabilities);
                    resolutionFragment.updateOptions(mjpgCapabilities);
                } else {
                    setPreviewOptions(yuvSupportFlags, yuvCapabilities);
                    resolutionFragment.updateOptions(yuvCapabilities);
                }
                // -1 means the new format has no entry at the current size. Example: leaving MJPG
                // at 1920x1080 for a format with no 1920x1080 entry picks that format's default
                // size, and the annotation surface takes the new aspect ratio.
                if (findMaxFpsForFormat(previewWidth, previewHeight) == -1) {
                    setDefaultResolution(format.equals("MJPG") ? mjpgSupportFlags : yuvSupportFlags);
                    annotationView.clearAnnotation();
                    annotationView.setAspectRatio((double) previewWidth / (double) previewHeight);
                } else {
                    fpsLimit = findMinFps(previewFormat, previewWidth, previewHeight);
                    cameraController.configurePreview(previewFormat, previewWidth, previewHeight, fpsLimit);
                    cameraPreview.setPreviewSize(previewWidth, previewHeight);
                }

                showToast("Preview Format Set to " + format + " - " + previewWidth + "X" + previewHeight);

                // Annotation is on, so this call turns it off.
                if (annotationView.getAnnotationStatus()) {
                    onAnnotationToggled();
                }
                if (AppSettings.previewSource == 65) {
                    cameraPreview.setPreviewSize(AppSettings.androidPreviewWidth, AppSettings.androidPreviewHeight);
                }
            } else {
                showToast("Already in " + previewFormat + " Format");
            }
        }
    }

    @Override
    public void onPipToggled(boolean enabled) {
        String status;

        // The stored position is sent before ENABLE, so PIP opens where it was last placed.
        if (enabled) {
            trackEvent("PIP", "PIP ON", (AppSettings.androidCameraId == 0 ? "Android Camera Back" : "Android Camera Front"));
            trackEvent("PIP", "Switch Camera", "Camera USB");

            cameraController.handlePipAction(pipPosition.ordinal());
            cameraController.handlePipAction(PipPosition.ENABLE.ordinal());

            status = "PIP Enabled";
        } else {
            cameraController.handlePipAction(PipPosition.DISABLE.ordinal());
            status = "PIP Disabled";
            // Turning PIP off while source 65 is shown sets previewSource back to 64 and sizes the
            // view to the USB preview.
            if (AppSettings.previewSource == 65) {
                AppSettings.previewSource = 64;
                cameraPreview.setPreviewSize(previewWidth, previewHeight);
            }
        }
        showToast(status);
    }

    @Override
    public void onUvcValueChanged(int setting, int value) {
        cameraController.applyControl(setting, 81, value);
    }

    /**
     * Codes 50 and 51 switch format (MJPG or the uncompressed one), 31 to 45 set only the
     * still-capture size that takeSnapshot applies later, and 20, 21, 22 change the live preview
     * to 640x480, 1280x720 or 1920x1080 at the lowest listed rate. Each choice is tracked with a
     * status that names the current camera mode.
     */
    @Override
    public void onResolutionSelected(final int res) {

        String resolution, status;

        if (resolutionFragment == null) {
            initFragment(3);//frg
        }

        if (res == 50 || res == 51) {
            setPreviewFormat(res == 50 ? "MJPG" : yuvFormat);
        } else {
            switch (res) {
                case 31:
                    captureWidth = 320;
                    captureHeight = 240;
                    break;
                case 32:
                    captureWidth = 640;
                    captureHeight = 480;
                    break;
                case 33:
                    captureWidth = 960;
                    captureHeight = 540;
                    break;
                case 34:
                    captureWidth = 1280;
                    captureHeight = 720;
                    break;
                case 35:
                    captureWidth = 1920;
                    captureHeight = 1080;
                    break;
                case 38:
                    captureWidth = 2048;
                    captureHeight = 1536;
                    break;
                case 39:
                    captureWidth = 2304;
                    captureHeight = 1536;
                    break;
                case 40:
                    captureWidth = 2688;
                    captureHeight = 1520;
                    break;
                case 41:
                    captureWidth = 2592;
                    captureHeight = 1944;
                    break;
                case 42:
                    captureWidth = 3264;
                    captureHeight = 2448;
                    break;
                case 43:
                    captureWidth = 4096;
                    captureHeight = 2160;
                    break;
                case 44:
                    captureWidth = 3840;
                    captureHeight = 2160;
                    break;
                case 45:
                    captureWidth = 4208;
                    captureHeight = 3120;
                    break;
                case 20:
                    // Only the width is compared; choosing the current preset again is skipped
                    // with a toast.
                    if (previewWidth == 640) {
                        showToast("Already in VGA");
                        break;
                    }

                    previewWidth = 640;
                    previewHeight = 480;
                    fpsLimit = findMinFps(previewFormat, previewWidth, previewHeight);
                    cameraController.configurePreview(previewFormat, previewWidth, previewHeight, fpsLimit);

                    if (AppSettings.previewSource == 64) {
                        cameraPreview.setPreviewSize(previewWidth, previewHeight);
                    }

                    // A live annotation is turned off after the size change; enabling it again
                    // takes the new aspect ratio.
                    if (annotationView.getAnnotationStatus()) {
                        onAnnotationToggled();
                    }
                    break;
                case 21:
                    if (previewWidth == 1280) {
                        showToast("Already in HD");
                        break;
                    }

                    previewWidth = 1280;
                    previewHeight = 720;
                    fpsLimit = findMinFps(previewFormat, previewWidth, previewHeight);
                    cameraController.configurePreview(previewFormat, previewWidth, previewHeight, fpsLimit);

                    if (AppSettings.previewSource == 64) {
                        cameraPreview.setPreviewSize(previewWidth, previewHeight);
                    }

                    if (annotationView.getAnnotationStatus()) {
                        onAnnotationToggled();
                    }
                    break;
                case 22:
                    if (previewWidth == 1920) {
                        showToast("Already in FHD");
                        break;
                    }

                    previewWidth = 1920;
                    previewHeight = 1080;
                    fpsLimit = findMinFps(previewFormat, previewWidth, previewHeight);
                    cameraController.configurePreview(previewFormat, previewWidth, previewHeight, fpsLimit);

                    if (AppSettings.previewSource == 64) {
                        cameraPreview.setPreviewSize(previewWidth, previewHeight);
                    }

                    if (annotationView.getAnnotationStatus()) {
                        onAnnotationToggled();
                    }

                    break;
                default:
                    break;
            }
        }

        if (res == 50 || res == 51) {
            if (AppSettings.cameraMode == 70) {
                status = "Changed Preview Format in Still mode";
                resolution = previewFormat;
            } else {
                status = "Changed Preview Format in Video mode";
                resolution = previewFormat;
            }
        } else if ((res == 20) || (res == 21) || (res == 22)) {
            showToast("Preview Resolution Set to " + previewWidth + "X" + previewHeight);
            if (previewFormat.equals("MJPG")) {
                resolutionFragment.updateOptions(mjpgCapabilities);

            } else {
                resolutionFragment.updateOptions(yuvCapabilities);
            }
            // Cases 20 to 22 resize the view only for source 64; with source 65 the view keeps the
            // Android size.
            if (AppSettings.previewSource == 65) {
                cameraPreview.setPreviewSize(AppSettings.androidPreviewWidth, AppSettings.androidPreviewHeight);
            }
            if (AppSettings.cameraMode == 70) {
                resolution = previewWidth + "X" + previewHeight;
                status = "Changed Preview Resolution in Still mode";
            } else {
                resolution = previewWidth + "X" + previewHeight;
                status = "Changed Preview Resolution in Video mode";
            }
        } else {
            // Any other code, the capture sizes included, is reported with the current capture
            // size.
            showToast("Still Capture Resolution Set to " + captureWidth + "X" + captureHeight);
            resolution = captureWidth + "X" + captureHeight;
            if (AppSettings.cameraMode == 70) {
                status = "Changed Capture Resolution in Still mode";
            } else {
                status = "Changed Capture Resolution in Video mode";
            }
        }

        trackEvent("Resolution", status, resolution);
    }

    @Override
    public void onPencilColorSelected(int clr) {
        int penColor;

        // 85 to 89 pick a fixed colour; any other value is used as an ARGB colour itself.
        // getAnnotationColor uses the same table but falls back to red.
        switch (clr) {
            case 85:
                penColor = Color.RED;
                break;
            case 86:
                penColor = Color.GREEN;
                break;
            case 87:
                penColor = Color.BLUE;
                break;
            case 88:
                penColor = Color.WHITE;
                break;
            case 89:
                penColor = Color.BLACK;
                break;
            default:
                penColor = clr;
                break;
        }
        if (advancedSettingsFragment == null) {
            initFragment(1);//advSettingFrig
        }
        advancedSettingsFragment.setPencilState(true, penColor);
        annotationView.setPencilColor(penColor);
    }

    /**
     * Toggles annotation from the view's own status. Turning on is refused while a capture runs,
     * fits the drawing surface to the preview's aspect ratio and closes the overlay menus; turning
     * off clears the drawing.
     */
    @Override
    public void onAnnotationToggled() {
        if (advancedSettingsFragment == null) {
            initFragment(1);//advSettingFrig
        }
        if (annotationFragment == null) {
            initFragment(5);//anotFrig
        }
        if (settingsFragment == null) {
            initFragment(2);//settingFrig
        }
        annotationView.setVisibility(View.VISIBLE);
        if (!annotationView.getAnnotationStatus()) {
            if (AppSettings.isCapturing) {
                showToast(getString(R.string.OnCapturing));
                return;
            }
            annotationView.setAnnotationMode(true);
            if (AppSettings.isRecording) {
                trackEvent("Annotation", "Annotation Video Record", null);
            }
            trackEvent("Annotation", "Annotation ON", null);
            // Example: a 1280x720 preview gives a ratio of about 1.78.
            annotationView.setAspectRatio((double) previewWidth / (double) previewHeight);
            showToast("Annotation Enabled");
            advancedSettingsFragment.setPencilState(true, getAnnotationColor());
            settingsFragment.setControlsDisabled(false);
            annotationView.setVisibility(View.VISIBLE);
            annotationControlLayout.setVisibility(View.VISIBLE);
            uvcSettingMenuLayout.setVisibility(View.INVISIBLE);
            pipControlLayout.setVisibility(View.INVISIBLE);
            resolutionSettingLayout.setVisibility(View.INVISIBLE);
            fpsTextView.setVisibility(View.VISIBLE);
            transparentLayout.setBackgroundColor(0x00000000);
        } else {
            annotationView.clearAnnotation();
            annotationView.setAnnotationMode(false);
            showToast("Annotation Disabled");
            advancedSettingsFragment.setPencilState(false, -1);
            annotationView.setVisibility(View.INVISIBLE);
        }
        // These three lines copy the view's final status to the view mode, the controller and the
        // fragment, so all three agree whichever branch ran.
        annotationView.setAnnotationMode(annotationView.getAnnotationStatus());
        cameraController.setAnnotationMode(annotationView.getAnnotationStatus());
        annotationFragment.setAnnotationEnabled(annotationView.getAnnotationStatus());
    }

    @Override
    public void onAnnotationCleared() {
        annotationView.clearAnnotation();
    }

    /**
     * mediaType 0 opens the newest .jpg (the last in name order); any other value opens the newest
     * .mp4. Blocked while recording or capturing. Without storage permission the request is stored
     * as 12, with its media type, and replayed after the grant. A file is opened in three steps:
     * connect the scanner here, scan in onMediaScannerConnected, view in onScanCompleted.
     */
    @Override
    public void onGalleryClicked(final int mediaType) {

        int gallType = mediaType;

        try {
            if (!AppSettings.isRecording) {
                if (!AppSettings.isCapturing) {

                    if (settingsFragment == null) {
                        initFragment(2);//settingFrig
                    }
                    if (!storagePermitted) {
                        pendingPermissionRequest = 12;
                        pendingGalleryType = mediaType;
                        requestStoragePermission();
                        return;
                    }
                    CameraController.ensureSaveDirectory();
                    File destFolder = new File(AppSettings.dcimPath);
                    // A missing folder gives a toast for the requested type instead of opening
                    // anything.
                    if (!destFolder.exists()) {
                        if (gallType == 0) {
                            showToast("No Images Found!");
                        } else {
                            showToast("No Videos Found!");
                        }
                        return;
                    }

                    File[] files = destFolder.listFiles(new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String name) {
                            return name.endsWith((mediaType == 0) ? ".jpg" : ".mp4");
                        }
                    });
                    Arrays.sort(files);
                    if (files.length > 0) {
                        // Kept for onMediaScannerConnected, which scans it once the new connection
                        // is up.
                        scanPath = (destFolder.toString() + "/" + files[files.length - 1].getName());
                        logDebug("SCAN PATH = " + scanPath);

                        // An older connection is closed first so only one scan runs at a time.
                        if (mediaScanner != null) {
                            mediaScanner.disconnect();
                        }

                        mediaScanner = new MediaScannerConnection(this, this);
                        mediaScanner.connect();

                    } else {
                        if (gallType == 0) {
                            showToast("No Images Found!");
                        } else {
                            showToast("No Videos Found!");
                        }
                    }

                    trackEvent("Features", "Gallery", (gallType == 0 ? "Image Gallery" : "Video Gallery"));
                } else {
                    showToast(getString(R.string.OnCapturing));
                }

            } else {
                showToast(getString(R.string.OnRecording));
            }
        } catch (Exception e) {
            // Any failure while opening the gallery is only logged.
            logDebug("Error in Opening Gallery" + e);
        }
    }

    /**
     * Opens the scanned file with a VIEW intent when the scanner gave a content uri; either way
     * the connection is closed and cleared, so the next gallery click starts with a new one.
     */
    @Override
    public void onScanCompleted(String path, Uri uri) {
        try {
            logDebug("OnCompleted  path = " + path);
            if (uri != null) {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(uri);
                startActivity(intent);
            }
        } finally {
            logDebug("OnCompleted Disconnecting");
            mediaScanner.disconnect();
            mediaScanner = null;
        }
    }

    /**
     * Opens or closes the PIP menu by its current visibility. Opening hides the other two overlay
     * menus, the annotation layer and the fps text, dims the screen with half-transparent black
     * and disables the settings controls; closing brings those back and resets the left menu.
     */
    @Override
    public void onPipMenuToggled() {

        if (advancedSettingsFragment == null) {
            initFragment(1);//advSettingFrig
        }
        if (settingsFragment == null) {
            initFragment(2);//settingFrig
        }

        if (pipControlLayout.getVisibility() == View.INVISIBLE) {
            pipControlLayout.setVisibility(View.VISIBLE);
            annotationView.setVisibility(View.INVISIBLE);
            fpsTextView.setVisibility(View.INVISIBLE);


            uvcSettingMenuLayout.setVisibility(View.INVISIBLE);
            resolutionSettingLayout.setVisibility(View.INVISIBLE);
            annotationControlLayout.setVisibility(View.INVISIBLE);

            transparentLayout.setBackgroundColor(Color.parseColor("#80000000"));

            settingsFragment.setControlsDisabled(true);
        } else {
            annotationView.setVisibility(View.VISIBLE);
            fpsTextView.setVisibility(View.VISIBLE);
            annotationControlLayout.setVisibility(View.VISIBLE);
            pipControlLayout.setVisibility(View.INVISIBLE);
            transparentLayout.setBackgroundColor(0x00000000);

            settingsFragment.setControlsDisabled(false);
            advancedSettingsFragment.resetMenu();
        }
    }

    /**
     * aboutInfo comes from the last onPreviewReady and is null before any camera has attached.
     */
    @Override
    public void onAboutClicked() {
        // The dialog is created once and reused.
        if (aboutDialog == null) {
            aboutDialog = new AboutDialog(this);
        }
        trackEvent("Features", "About", null);
        aboutDialog.show();
        aboutDialog.setAboutInfo(aboutInfo);
    }

    /**
     * Same open and close scheme as onPipMenuToggled for the UVC menu, but refused with a toast
     * while recording or capturing.
     */
    @Override
    public void onCameraSettingsToggled() {

        if (!AppSettings.isRecording) {
            if (!AppSettings.isCapturing) {
                if (advancedSettingsFragment == null) {
                    initFragment(1);//advSettingFrig
                }
                if (settingsFragment == null) {
                    initFragment(2);//settingFrig
                }
                if (uvcSettingMenuLayout.getVisibility() == View.INVISIBLE) {
                    trackEvent("Features", "Camera Settings", null);
                    uvcSettingMenuLayout.setVisibility(View.VISIBLE);
                    annotationView.setVisibility(View.INVISIBLE);
                    fpsTextView.setVisibility(View.INVISIBLE);
                    pipControlLayout.setVisibility(View.INVISIBLE);
                    resolutionSettingLayout.setVisibility(View.INVISIBLE);
                    annotationControlLayout.setVisibility(View.INVISIBLE);

                    transparentLayout.setBackgroundColor(Color.parseColor("#80000000"));

                    settingsFragment.setControlsDisabled(true);
                } else {
                    annotationView.setVisibility(View.VISIBLE);
                    fpsTextView.setVisibility(View.VISIBLE);
                    annotationControlLayout.setVisibility(View.VISIBLE);
                    uvcSettingMenuLayout.setVisibility(View.INVISIBLE);

                    transparentLayout.setBackgroundColor(0x00000000);

                    settingsFragment.setControlsDisabled(false);
                    advancedSettingsFragment.resetMenu();
                }
                return;
            }
            showToast(getString(R.string.OnCapturing));
            return;
        }
        showToast(getString(R.string.OnRecording));
    }

    /**
     * true shows the preview and menus and hides the connect prompt; false does the reverse and
     * also hides every overlay menu and the recording dot. Enabling does not reopen the overlay
     * menus.
     */
    public void setControlsEnabled(final Boolean enabled) {
        if (enabled) {
            logDebug("UI controls Enabled");
            connectUsbLayout.setVisibility(View.INVISIBLE);
            cameraPreview.setVisibility(View.VISIBLE);
            fpsTextView.setVisibility(View.VISIBLE);
            advanceSettingMenuLayout.setVisibility(View.VISIBLE);

            settingMenuLayout.setVisibility(View.VISIBLE);

            annotationControlLayout.setVisibility(View.VISIBLE);
        } else {
            logDebug("UI controls Disabled");
            connectUsbLayout.setVisibility(View.VISIBLE);
            cameraPreview.setVisibility(View.INVISIBLE);
            fpsTextView.setVisibility(View.INVISIBLE);
            settingMenuLayout.setVisibility(View.INVISIBLE);
            advanceSettingMenuLayout.setVisibility(View.INVISIBLE);

            resolutionSettingLayout.setVisibility(View.INVISIBLE);
            uvcSettingMenuLayout.setVisibility(View.INVISIBLE);
            annotationControlLayout.setVisibility(View.INVISIBLE);

            pipControlLayout.setVisibility(View.INVISIBLE);
            blinkDotLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Starting needs storage first, then the microphone; a missing grant is requested and the
     * start is replayed later through pendingPermissionRequest 11 or videoPending. Stopping
     * cancels the timer, blink and recording UI and clears the recording flags.
     */
    @Override
    public void onRecordToggled(final boolean start) {
        if (settingsFragment == null) {
            initFragment(2);//settingFrig
        }

        // Any recording attempt ends the preview-only session.
        if (previewOnly) {
            previewOnly = false;
        }

        if (!storagePermitted && start) {
            pendingPermissionRequest = 11;
            requestStoragePermission();
        } else if (requestRecordAudioPermission()) {
            if (start) {
                trackEvent("Videos", "Video Resolution", (previewWidth + " X " + previewHeight));
                if (AppSettings.pipEnabled) {
                    trackEvent("PIP", "PIP Video Record", null);
                }
                if (annotationView.getAnnotationStatus()) {
                    // The current drawing goes to the controller before recording starts.
                    cameraController.setAnnotation(annotationView.getAnnotationBitmap());
                    trackEvent("PIP", "Annotation Video Record", null);
                }

                SharedPreferences sharedPreferences = getSharedPreferences(App_Prefs_File, MODE_PRIVATE);

                // The first-time flag defaults to true, so its event is sent once per install; the
                // first-of-day flag is set back by resetDailyFlags.
                if (sharedPreferences.getBoolean("first_time_video", true)) {
                    logDebug("First time Video");
                    sharedPreferences.edit().putBoolean("first_time_video", false).commit();
                    trackEvent("First Time App Usage", "Video", null);
                }

                if (sharedPreferences.getBoolean("first_video_of_the_day", true)) {
                    logDebug("First Video Of The Day");

                    sharedPreferences.edit().putBoolean("first_video_of_the_day", false).commit();
                    trackEvent("Unique App Usage", "Video", null);
                }

                cameraController.startRecording();
                // Enabled again by onRecordingStarted on failure or by the timer at 00:00:01.
                settingsFragment.captureButton.setEnabled(false);

                if (videoPending) {
                    videoPending = false;
                }
            } else {
                cameraController.stopRecording();
                // Audio mode goes back to true after each stop, whatever the mic toggle was.
                cameraController.setAudioMode(true);

                AppSettings.isRecording = false;

                AppSettings.isRecordingStarted = false;

                recordTimer.cancel();
                stopRecordingBlink();
                settingsFragment.setRecordingUi(false);
                blinkDotLayout.setVisibility(View.INVISIBLE);

                timerTextView.setText("");
            }
        }
    }

    /**
     * Same open and close scheme as the other overlay menus, for the resolution menu; refused
     * while recording or capturing.
     */
    @Override
    public void onResolutionMenuToggled() {

        if (!AppSettings.isRecording) {
            if (!AppSettings.isCapturing) {
                if (resolutionFragment == null) {
                    initFragment(3);//frg
                }
                if (advancedSettingsFragment == null) {
                    initFragment(1);//advSettingFrig
                }
                if (settingsFragment == null) {
                    initFragment(2);//settingFrig
                }
                if (resolutionSettingLayout.getVisibility() == View.INVISIBLE) {
                    resolutionSettingLayout.setVisibility(View.VISIBLE);
                    annotationView.setVisibility(View.INVISIBLE);
                    fpsTextView.setVisibility(View.INVISIBLE);
                    uvcSettingMenuLayout.setVisibility(View.INVISIBLE);
                    pipControlLayout.setVisibility(View.INVISIBLE);
                    annotationControlLayout.setVisibility(View.INVISIBLE);

                    transparentLayout.setBackgroundColor(Color.parseColor("#80000000"));
                    settingsFragment.setControlsDisabled(true);

                    trackEvent("Features", "Resolution Settings", null);
                } else {
                    annotationView.setVisibility(View.VISIBLE);
                    fpsTextView.setVisibility(View.VISIBLE);
                    annotationControlLayout.setVisibility(View.VISIBLE);
                    resolutionSettingLayout.setVisibility(View.INVISIBLE);
                    transparentLayout.setBackgroundColor(0x00000000);
                    settingsFragment.setControlsDisabled(false);
                    advancedSettingsFragment.resetMenu();
                }
                return;
            }
            showToast(getString(R.string.OnCapturing));
            return;
        }
        showToast(getString(R.string.OnRecording));
    }

    /**
     * Enables the UI and reports the camera's vendor and product ids in hex; for example a vid of
     * 4660 is sent as "VID: 1234". The first-time and first-of-day events carry the same ids.
     */
    public void onCameraConnected(int vid, int pid) {
        runOnUiThread(new TimerTask() {
            @Override
            public void run() {
                setControlsEnabled(true);
                if ((resolutionSettingLayout.getVisibility() == View.VISIBLE) || (pipControlLayout.getVisibility() == View.VISIBLE) || (uvcSettingMenuLayout.getVisibility() == View.VISIBLE)) {
                    annotationControlLayout.setVisibility(View.INVISIBLE);
                    fpsTextView.setVisibility(View.INVISIBLE);
                }
            }
        });
        trackEvent("Cameras", "VID: " + Integer.toHexString(vid), "PID: " + Integer.toHexString(pid));

        SharedPreferences sharedPreferences = getSharedPreferences(App_Prefs_File, MODE_PRIVATE);

        if (sharedPreferences.getBoolean("first_time_camera_connected", true)) {
            logDebug("First time Camera Connected");
            sharedPreferences.edit().putBoolean("first_time_camera_connected", false).commit();
            trackEvent("First Time App Usage", "Camera Connect", "VID:" + Integer.toHexString(vid) + "-PID:" + Integer.toHexString(pid));
        }
        if (sharedPreferences.getBoolean("first_camera_connection_of_the_day", true)) {
            logDebug("First Camera Connection Of The Day");
            sharedPreferences.edit().putBoolean("first_camera_connection_of_the_day", false).commit();
            trackEvent("Unique App Usage", "Camera Connect", "VID:" + Integer.toHexString(vid) + "-PID:" + Integer.toHexString(pid));
        }
    }

    /**
     * Only a new value reconfigures the stream; the fps text shows the new limit on its next tick.
     */
    @Override
    public void onFpsSelected(int fps) {
        if (fpsLimit != fps) {
            fpsLimit = fps;
            cameraController.configurePreview(previewFormat, previewWidth, previewHeight, fps);
        }
    }

    /**
     * Flags 1 or 3 give 640x480 (menu ids 20 and 32); any other value gives 1280x720 (21 and 34),
     * and 0 then swaps in the narrowest reported size of the current format. Example: flags 0 with
     * the narrowest MJPG entry at 800x600 runs the preview and capture at 800x600 and the lowest
     * rate listed for it.
     */
    public void setDefaultResolution(int supportFlags) {
        if (resolutionFragment == null) {
            initFragment(3);//frg
        }
        if (supportFlags == 1 || supportFlags == 3) {
            captureWidth = 640;
            previewWidth = 640;
            captureHeight = 480;
            previewHeight = 480;
            resolutionFragment.previewResolutionId = 20;
            resolutionFragment.captureResolutionId = 32;
        } else {
            captureWidth = 1280;
            previewWidth = 1280;
            captureHeight = 720;
            previewHeight = 720;
            resolutionFragment.previewResolutionId = 21;
            resolutionFragment.captureResolutionId = 34;
        }
        // no preset resolution supported: fall back to the smallest one reported
        if (supportFlags == 0) {
            if (previewFormat.equals("MJPG")) {
                previewWidth = captureWidth = minMjpgWidth;
                previewHeight = captureHeight = minMjpgHeight;
            } else {
                previewWidth = captureWidth = minYuvWidth;
                previewHeight = captureHeight = minYuvHeight;
            }
        }
        fpsLimit = findMinFps(previewFormat, previewWidth, previewHeight);
        cameraController.configurePreview(previewFormat, previewWidth, previewHeight, fpsLimit);
        trackEvent("Resolution", "Default Resolution", previewWidth + " X " + previewHeight);
        cameraPreview.setPreviewSize(previewWidth, previewHeight);
        // The menu's format id follows previewFormat: 50 for MJPG, 51 for any other.
        if (previewFormat.equals("MJPG")) {
            resolutionFragment.formatId = 50;
            resolutionFragment.updateOptions(mjpgCapabilities);
        } else {
            resolutionFragment.formatId = 51;
            resolutionFragment.updateOptions(yuvCapabilities);
        }

        SharedPreferences sharedPreferences = getSharedPreferences(App_Prefs_File, MODE_PRIVATE);

        if (sharedPreferences.getBoolean("first_time_camera_preview", true)) {
            logDebug("First Time Camera Preview");
            sharedPreferences.edit().putBoolean("first_time_camera_preview", false).commit();
            trackEvent("First Time App Usage", "Camera Preview", null);
        }
        if (sharedPreferences.getBoolean("first_camera_preview_of_the_day", true)) {
            logDebug("First Camera Preview Of The Day");
            sharedPreferences.edit().putBoolean("first_camera_preview_of_the_day", false).commit();
            trackEvent("Unique App Usage", "Camera Preview", null);
        }
    }

    /**
     * With a camera attached, back first closes an open overlay menu. Otherwise it is refused
     * while recording or capturing, and exiting takes two presses within two seconds.
     */
    @Override
    public void onBackPressed() {

        if (cameraConnected) {
            if ((resolutionSettingLayout.getVisibility() == View.VISIBLE) || (pipControlLayout.getVisibility() == View.VISIBLE) || (uvcSettingMenuLayout.getVisibility() == View.VISIBLE)) {
                resolutionSettingLayout.setVisibility(View.INVISIBLE);
                pipControlLayout.setVisibility(View.INVISIBLE);
                uvcSettingMenuLayout.setVisibility(View.INVISIBLE);
                if (advancedSettingsFragment != null) {
                    advancedSettingsFragment.resetMenu();
                }
                transparentLayout.setBackgroundColor(0x00000000);

                fpsTextView.setVisibility(View.VISIBLE);
                annotationView.setVisibility(View.VISIBLE);
                annotationControlLayout.setVisibility(View.VISIBLE);

                if (settingsFragment != null) {
                    settingsFragment.setControlsDisabled(false);
                }
                return;
            }
        }

        if (AppSettings.isRecording) {
            showToast(getString(R.string.OnRecording));
        } else if (AppSettings.isCapturing) {
            showToast(getString(R.string.OnCapturing));
        } else if (exitPending) {
            if (cameraController != null) {
                // Releasing the camera and clearing deviceInitialized lets a later start select
                // the device again in onResume.
                cameraController.releaseCamera();
            }
            super.onBackPressed();
            finish();
            AppSettings.deviceInitialized = false;
            logDebug("On Back Pressed");
        } else {
            exitPending = true;
            Toast.makeText(this, "Press again to exit", Toast.LENGTH_SHORT).show();
            // A delayed task on the main looper closes the two-second window.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitPending = false;
                }
            }, 2000);
        }
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.main);
        logDebug("OnCreate");

        cameraPreview = findViewById(R.id.cameraSurfaceView);
        annotationView = findViewById(R.id.annotationView);
        advanceSettingMenuLayout = findViewById(R.id.advanceSettingMenuContainer);

        settingMenuLayout = findViewById(R.id.settingMenuContainer);

        resolutionSettingLayout = findViewById(R.id.resolutionSettingRelativeLayout);
        uvcSettingMenuLayout = findViewById(R.id.uvcSettingMenuRelativeLayout);
        annotationControlLayout = findViewById(R.id.annotationControlMenuRelativeLayout);
        pipControlLayout = findViewById(R.id.pipControlMenuRelativeLayout);
        transparentLayout = findViewById(R.id.transparentLayout);
        blinkDotLayout = findViewById(R.id.blinkDotLayout);
        connectUsbGif = findViewById(R.id.connectusbView);
        connectUsbLayout = findViewById(R.id.connectUsbLayout);
        recordingButton = findViewById(R.id.videoRecordingDot);
        try {
            // A missing gif resource is only reported with a toast; the rest of the layout still
            // loads.
            GifDrawable gifFromResource = new GifDrawable(getResources(), R.drawable.usbconnectiongif);
            connectUsbGif.setBackground(gifFromResource);
        } catch (IOException e) {
            showToast("Resource is missing");
            e.printStackTrace();
        }
        fpsTextView = findViewById(R.id.fpsValueTextView);
        // Text sizes scale with the screen size; example: 5.0 inches gives (int)(5.0 * 2.6) = 13.
        fpsTextView.setTextSize((int) (AppSettings.screenSizeInches * 2.6));

        timerTextView = findViewById(R.id.videoTimerTextView);
        timerTextView.setTextSize((float) (AppSettings.screenSizeInches * 4.0));

        RelativeLayout.LayoutParams connectUsbParms = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        connectUsbParms.addRule(RelativeLayout.ABOVE, fpsTextView.getId());
        connectUsbParms.bottomMargin = (int) (AppSettings.screenSizeInches * 8.0);

        connectUsbLayout.setLayoutParams(connectUsbParms);

        // Menu widths scale with screen size and density; example: 5.0 inches at density 2.0 make
        // the left menu 5 * 2 * 15 = 150 px wide and the right menu 200 px.
        RelativeLayout.LayoutParams layParms1 = new RelativeLayout.LayoutParams((int) (AppSettings.screenSizeInches * AppSettings.scaledDensity * 15.0), RelativeLayout.LayoutParams.WRAP_CONTENT);

        layParms1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        advanceSettingMenuLayout.setLayoutParams(layParms1);

        RelativeLayout.LayoutParams layParms2 = new RelativeLayout.LayoutParams((int) (AppSettings.screenSizeInches * AppSettings.scaledDensity * 20.0), RelativeLayout.LayoutParams.WRAP_CONTENT);

        layParms2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        settingMenuLayout.setLayoutParams(layParms2);

        // One LayoutParams object is shared by the three overlay menus, placing each between the
        // left and right menus.
        RelativeLayout.LayoutParams layParms3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layParms3.addRule(RelativeLayout.LEFT_OF, settingMenuLayout.getId());
        layParms3.addRule(RelativeLayout.RIGHT_OF, advanceSettingMenuLayout.getId());
        layParms3.bottomMargin = ((int) (AppSettings.screenSizeInches * 15.0));
        layParms3.topMargin = ((int) (AppSettings.screenSizeInches * 10.0));
        resolutionSettingLayout.setLayoutParams(layParms3);
        uvcSettingMenuLayout.setLayoutParams(layParms3);
        pipControlLayout.setLayoutParams(layParms3);

        RelativeLayout.LayoutParams fpsParms = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        fpsParms.bottomMargin = ((int) (AppSettings.screenSizeInches * AppSettings.scaledDensity * 2.0));
        fpsParms.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        fpsParms.addRule(RelativeLayout.CENTER_HORIZONTAL);
        fpsTextView.setLayoutParams(fpsParms);

        RelativeLayout.LayoutParams videoTimerParms = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        videoTimerParms.topMargin = ((int) (AppSettings.screenSizeInches * 2.0));
        videoTimerParms.addRule(RelativeLayout.CENTER_HORIZONTAL);
        timerTextView.setLayoutParams(videoTimerParms);

        RelativeLayout.LayoutParams blinkDotParms = new RelativeLayout.LayoutParams((int) (AppSettings.screenSizeInches * AppSettings.scaledDensity * 2.0), (int) (AppSettings.screenSizeInches * AppSettings.scaledDensity * 2.0));
        blinkDotParms.topMargin = ((int) (AppSettings.screenSizeInches * AppSettings.scaledDensity * 2.5));
        blinkDotParms.rightMargin = 20;
        blinkDotParms.addRule(RelativeLayout.LEFT_OF, timerTextView.getId());
        blinkDotLayout.setLayoutParams(blinkDotParms);

        // Storage permission is read once here and then kept in storagePermitted.
        storagePermitted = isStoragePermissionGranted();

        // The tracker comes first, so the mode-selection event below is sent.
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        analyticsTracker = application.getTracker(AnalyticsApplication.TrackerId.APP_TRACKER);

        // The starting intent must carry a SelectionMode under "SelectedMode"; it is stored as
        // AppSettings.appMode 80 or 81.
        selectedMode = ((ModeSelectionActivity.SelectionMode) getIntent().getExtras().getSerializable("SelectedMode"));
        switch (selectedMode) {
            case NORMAL_MODE:
                logDebug("Normal Mode Selected");
                AppSettings.appMode = 80;

                trackEvent("Mode Selection", "Normal mode", null);
                break;
            case ADVANCED_MODE:
                logDebug("Advanced Mode Selected");
                AppSettings.appMode = 81;

                trackEvent("Mode Selection", "Advanced mode", null);
                break;
            default:
                break;
        }
        // The record timer exists before any recording callback can start it, the controller
        // exists before onResume uses it, and the controls start hidden behind the connect prompt.
        updateFirstInstallFlags();
        resetDailyFlags();
        createRecordTimer();
        initCameraSdk();

        addSettingFragments();
        setControlsEnabled(false);
    }

    /**
     * AppSettings is static and outlives this activity, so PIP, source, capture mode and camera id go
     * back to their start values (source 64, mode 70, camera 1).
     */
    @Override
    public void onDestroy() {
        AppSettings.pipEnabled = false;
        AppSettings.permissionRequested = false;
        AppSettings.previewSource = 64;
        AppSettings.cameraMode = 70;
        AppSettings.androidCameraId = 1;

        logDebug("on Destroy");
        super.onDestroy();
        // The preview-only event is sent when the session ends without a snapshot or recording and
        // onResume has not already sent it.
        if (previewOnly) {
            trackEvent("Only Preview", "No Capture/ Recording", null);
            previewOnly = true;
            Log.e("WebeecamActivity", "Event sent for just Previewed, on Time out");
        }
    }

    @Override
    public void onMediaScannerConnected() {
        logDebug("onMediaScannerConnected");
        // The connection is up, so the path saved by onGalleryClicked is scanned; a null mime type
        // lets the scanner infer the type from the extension.
        mediaScanner.scanFile(scanPath, null);
    }

    /**
     * Stops an active recording, ends capture state, cancels the timers, stops the preview and
     * dismisses toasts and dialogs. settingsFragment was looked up when recording or capturing
     * began, so it is set in those branches.
     */
    @Override
    public void onPause() {
        super.onPause();

        // The screen may sleep again while paused; onResume sets the flag back.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (AppSettings.isRecording) {
            settingsFragment.setRecordingUi(false);
            if (cameraController != null) {
                cameraController.stopRecording();
                cameraController.setAudioMode(true);
            }
            blinkDotLayout.setVisibility(View.INVISIBLE);
            settingsFragment.captureButton.setEnabled(true);
            recordingButton.setVisibility(View.VISIBLE);
            AppSettings.isRecording = false;
        }
        if (annotationView.getAnnotationStatus()) {
            annotationView.setVisibility(View.INVISIBLE);
        }
        if (AppSettings.isCapturing) {
            settingsFragment.setCameraModeIcon(false);
            AppSettings.isCapturing = false;
        }
        AppSettings.isPaused = true;
        logDebug("On Pause");
        if (recordTimer != null) {
            recordTimer.cancel();
            timerTextView.setText("");
        }
        if (cameraController != null) {
            cameraController.stopPreview();
        }
        cancelFpsTimer();
        if (AppSettings.toast != null) {
            AppSettings.toast.cancel();
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Request codes: 0 storage, 1 camera, 2 microphone. A storage grant resumes the action in
     * pendingPermissionRequest. 10 and 11 only set a pending flag while a camera is connected, and
     * onPreviewReady or onDeviceAlreadyOpen replays it; 12 reopens the image gallery. A grant
     * is a result of 0, PERMISSION_GRANTED.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 0:
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    showToast("Permission Denied");
                    return;
                }
                // storagePermitted is set before the pending action is resumed, so the replay
                // passes its storage check.
                storagePermitted = true;
                switch (pendingPermissionRequest) {
                    case 10:
                        if (cameraConnected) {
                            snapshotPending = true;
                            return;
                        }
                        return;
                    case 11:
                        if (cameraConnected) {
                            // videoPending is true only when the microphone is already held;
                            // otherwise the audio request goes out and its grant sets videoPending
                            // in case 2.
                            videoPending = requestRecordAudioPermission();
                            return;
                        }
                        return;
                    case 12:
                        onGalleryClicked(pendingGalleryType);
                        return;
                    default:
                        return;
                }
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (cameraConnected) {
                        // Before onPermissionRequired has arrived the grant only triggers
                        // checkDevices and marks cameraPermissionPending; after it,
                        // requestPermission is called.
                        if (cameraStartPending) {
                            cameraController.checkDevices();
                            cameraPermissionPending = true;
                            return;
                        }
                        cameraController.requestPermission();
                        return;
                    }
                    return;
                }
                showToast("Permission Denied");
                return;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    logDebug("isCameraConnected : " + cameraConnected);
                    // A microphone grant marks the recording for replay by the next preview
                    // callback, only while a camera is connected.
                    videoPending = cameraConnected;
                    return;
                }
                showToast("Permission Denied");
                return;
            default:
                return;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        logDebug("On Resume");
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // All resume work waits while activeDialog is showing.
        if (activeDialog == null || !activeDialog.isShowing()) {
            AppSettings.isPaused = false;
            // The device is selected only if it is not initialised yet, the controller exists and
            // no permission request is outstanding.
            if (!AppSettings.deviceInitialized && cameraController != null && !AppSettings.permissionRequested) {
                cameraController.selectDevice(0);
                logDebug("Initialize device");
            }
            if (annotationView.getAnnotationStatus()) {
                annotationView.setVisibility(View.VISIBLE);
            }
            // Reopens the About dialog that onStop hid.
            if (aboutPending) {
                aboutDialog.show();
                aboutPending = false;
            }
            // Only after a camera has been previewed.
            if (previewOnly && cameraConnected) {
                trackEvent("Only Preview", "No Capture/ Recording", null);
                // Clearing the flag keeps onDestroy and onDeviceDetached from sending the same
                // event again.
                previewOnly = false;
                logDebug("Event sent for just Previewed, on Time out");
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (aboutDialog != null && aboutDialog.isShowing()) {
            aboutPending = true;
            aboutDialog.dismiss();
        }
        logDebug("on stop");
    }

    /**
     * Any touch that no view consumed shows the left menu while a camera is connected; the event
     * is always reported as handled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (cameraConnected) {
            advanceSettingMenuLayout.setVisibility(View.VISIBLE);
        }
        return true;
    }

    /**
     * Maps the annotation fragment's selected colour code to a colour, red for unknown codes;
     * annotationFragment must be looked up first, as onAnnotationToggled does.
     */
    public int getAnnotationColor() {
        int annotationColor;

        switch (annotationFragment.selectedColor) {
            case 85:
                annotationColor = Color.RED;
                break;
            case 86:
                annotationColor = Color.GREEN;
                break;
            case 87:
                annotationColor = Color.BLUE;
                break;
            case 88:
                annotationColor = Color.WHITE;
                break;
            case 89:
                annotationColor = Color.BLACK;
                break;
            default:
                annotationColor = Color.RED;
                break;
        }
        return annotationColor;
    }

    /**
     * Checks only, without asking; below API 23 the permission counts as held.
     */
    public boolean hasCameraPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission("android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
            return false;
        }
        return true;
    }

    /**
     * Every rate listed for the current format and size, in list order and with any duplicates;
     * empty before a camera is parsed or when the size is not listed.
     */
    public List<Integer> getFpsOptions() {
        List<Integer> options = new ArrayList<>();

        for (int i = 0; i < videoProperties.size(); i++) {
            if (videoProperties.get(i).getFormat().equals(previewFormat) &&
                    videoProperties.get(i).getWidth() == previewWidth &&
                    videoProperties.get(i).getHeight() == previewHeight) {
                options.add(videoProperties.get(i).getFps());
            }
        }
        return options;
    }

    /**
     * Refreshes the fps text once a second as "current fps/ limit fps". The timer thread reads
     * AppSettings.currentFps and the view is updated on the UI thread. Only one timer runs at a time.
     */
    public void startFpsUpdates() {
        // The fps text is made visible on each call, even when a timer already runs.
        fpsTextView.setVisibility(View.VISIBLE);
        if (fpsTimerTask == null) {
            fpsTimerTask = new TimerTask() {
                @Override
                public void run() {
                    final int fpsValue = AppSettings.currentFps;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // fpsLimit is read when the text is set, so a new limit shows on the
                            // next tick without restarting the timer.
                            fpsTextView.setText(String.valueOf(fpsValue) + " fps/ " + fpsLimit + " fps ");
                        }
                    });
                }
            };

            fpsTimer = new Timer();
            // Runs at once and then every second on the timer's own thread.
            fpsTimer.schedule(fpsTimerTask, 0, 1000);
        }
    }

    /**
     * Returns true when the permission is held; otherwise asks with request code 1 and returns
     * false.
     */
    public boolean requestCameraPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission("android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED) {
                logDebug("Permission is granted");
                return true;
            } else {
                logDebug("Permission is revoked");
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.CAMERA"}, 1);
                return false;
            }
        } else {
            logDebug("Permission is granted");
            return true;
        }
    }

    /**
     * Asks with request code 0 when the permission is not held and returns false; the grant
     * resumes pendingPermissionRequest in onRequestPermissionsResult.
     */
    public boolean requestStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
                logDebug("Permission is granted");
                return true;
            } else {
                logDebug("Permission is revoked");
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 0);
                return false;
            }
        } else {
            logDebug("Permission is granted");
            return true;
        }
    }

    /**
     * When the capture size differs from the preview, the stream switches to the capture size at
     * its highest listed rate, and onCaptureFinished switches it back. previewFormat is saved
     * first so completion can restore it. Without storage permission the request is stored as 10.
     */
    public void takeSnapshot() {
        // A second snapshot while one is running is refused.
        if (AppSettings.isCapturing) {
            showToast(getString(R.string.OnCapturing));
        } else {
            if (AppSettings.pipEnabled) {
                trackEvent("PIP", "PIP Snapshot", (captureWidth + " X " + captureHeight));
            }
            if (annotationView.getAnnotationStatus()) {
                trackEvent("Annotation", "Annotation Snapshot", null);
            }

            SharedPreferences sharedPreferences = getSharedPreferences(App_Prefs_File, MODE_PRIVATE);

            if (sharedPreferences.getBoolean("first_time_snapshot", true)) {
                logDebug("First time SnapShot");

                sharedPreferences.edit().putBoolean("first_time_snapshot", false).commit();
                trackEvent("First Time App Usage", "Snapshot", null);
            }
            if (sharedPreferences.getBoolean("first_snapshot_of_the_day", true)) {
                logDebug("First Snapshot Of The Day");

                sharedPreferences.edit().putBoolean("first_snapshot_of_the_day", false).commit();
                trackEvent("Unique App Usage", "Snapshot", null);
            }
            if (previewOnly) {
                previewOnly = false;
            }
            lastCaptureFormat = previewFormat;
            if (!storagePermitted) {
                pendingPermissionRequest = 10;
                // Even when the request finds the permission already held, this call returns
                // without capturing; the cached flag is then true for the next attempt.
                storagePermitted = requestStoragePermission();
                return;
            }

            if (settingsFragment == null) {
                initFragment(2);//settingFrig
            }
            settingsFragment.setCameraModeIcon(true);
            // isCapturing blocks the menus, annotation, gallery and back until onCaptureFinished
            // clears it.
            AppSettings.isCapturing = true;

            if (annotationView.getAnnotationStatus()) {
                cameraController.setAnnotation(annotationView.getAnnotationBitmap());
            }

            if ((captureWidth != previewWidth) || (captureHeight != previewHeight)) {
                // Example: preview 1280x720 with capture 1920x1080 switches the stream to
                // 1920x1080 at the highest rate listed for it; with no entry for that size the
                // rate passed is -1.
                cameraController.configurePreview(previewFormat, captureWidth, captureHeight, findMaxFps(previewFormat, captureWidth, captureHeight));
                cameraPreview.setPreviewSize(captureWidth, captureHeight);
            }
            cameraController.captureImage();
            // A replayed snapshot clears its pending flag here.
            if (snapshotPending) {
                snapshotPending = false;
            }
        }
    }

    @Override
    public void onRestoreDefaults() {
        cameraController.resetSettings();
    }


    public enum FeatureType {
        FEATURE_PIP,
        FEATURE_ANNOTATION,
        FEATURE_LICENSED_MODE,
        FEATURE_PIP_AND_ANNOTATION,
        FEATURE_PIP_AND_LICENSED_MODE,
        FEATURE_ANNOTATION_AND_LICENSED_MODE,
        FEATURE_ALL_PRODUCTS
    }

    /**
     * handlePipAction sends these ordinals to the SDK, and onPipResult reads them back, so
     * the order of the constants must not change.
     */
    public enum PipPosition {
        ENABLE,
        DISABLE,
        BOTTOM_LEFT,
        BOTTOM_RIGHT,
        TOP_RIGHT,
        TOP_LEFT,
        USB_SWITCH
    }
}
