/*
 * Presents a settings panel for a connected camera: a grid of setting icons, a slider with step
 * buttons beside it, and an auto/manual switch. The host activity supplies CameraControl objects
 * through bindControls and then bindAutoControls, and the second call builds the grid. Picking an
 * icon calls showSetting, which maps the control's range onto the slider and records the numeric
 * setting id in currentSetting. Slider drags, held step buttons and switch flips turn into
 * onUvcValueChanged and onUvcControlChanged calls on the attached activity, which must implement
 * CameraListener. Views are created in onCreateView, and every other method depends on them.
 */
package com.fenrenix.webeecam.settings;

import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvorio.WebeecamSDK.CameraControl;
import com.fenrenix.webeecam.AppSettings;
import com.fenrenix.webeecam.R;
import com.fenrenix.webeecam.WebeecamActivity;
import com.fenrenix.webeecam.adapter.GridItem;
import com.fenrenix.webeecam.adapter.GridListAdapter;
import com.fenrenix.webeecam.adapter.ListItem;
import com.fenrenix.webeecam.listeners.CameraListener;
import com.fenrenix.webeecam.listener.GridSelectionListener;
import com.kyleduo.switchbutton.SwitchButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Acts as the grid's selection listener: the adapter is built with this fragment, and showSetting
 * and onFpsSelected are the callbacks it receives. Setting ids are plain ints: 1 brightness, 2
 * contrast, 3 saturation, 4 hue, 5/6 auto/manual white balance, 7 gamma, 8 gain, 9 sharpness,
 * 10/11 auto/manual exposure, 12/13 auto/manual focus, 14 zoom, 15 pan, 16 tilt, 17 backlight, 18
 * reset.
 */
public class CameraSettingsFragment extends Fragment implements GridSelectionListener
{
    /**
     * These hold the selected control's range and value, divided by its step so that each slider
     * tick is one step; valueScale holds the step and multiplies a tick back into a raw value.
     */
    protected int minValue;
    protected int maxValue;
    protected int currentValue;
    protected int valueScale;

    /**
     * Non-null only while a step button is held. Both buttons share this handler, so while one is
     * held the other's ACTION_DOWN is ignored.
     */
    private Handler repeatHandler;
    /**
     * Slider position that the held button is moving, kept in 0..seekBar max.
     */
    private int repeatProgress;
    /**
     * Ticks moved per repeat: 1 on bars up to 50 ticks, otherwise about one fiftieth of the bar.
     */
    private int repeatStep;

    private static final int GRID_ITEM_DIMEN = 61;
    /**
     * Each stays null until bindControls finds a matching entry. A null or unavailable control
     * gets no grid icon.
     */
    public CameraControl brightnessControl = null, contrastControl = null,
            hueControl = null, saturationControl = null,
            autoWhiteBalanceControl = null, whiteBalanceControl = null,
            gammaControl = null, gainControl = null,
            sharpnessControl = null, backlightControl = null,
            autoExposureControl = null, exposureControl = null,
            autoFocusControl = null, focusControl = null,
            zoomControl = null, panControl = null, tiltControl = null;

    /**
     * Set in onAttach; every change to a camera value is reported through it.
     */
    private CameraListener cameraListener = null;
    private WebeecamActivity activity;

    private RecyclerView recyclerView;
    private GridListAdapter menuAdapter;
    private List<ListItem> menuItems = new ArrayList<>();
    RelativeLayout.LayoutParams seekBarLayoutParams, increaseLayoutParams, decreaseLayoutParams;
    private SeekBar seekBar;
    private AppCompatImageButton increaseButton, decreaseButton, appInfoButton;

    private TextView titleText, selectedSettingText;
    private SwitchButton autoManualSwitch;

    /**
     * These flags remember whether each paired group was last left in auto mode, so showSetting
     * reopens the group the same way. resetControls and the reset dialog set them back to true.
     */
    private boolean autoWhiteBalanceEnabled = true, autoExposureEnabled = true, autoFocusEnabled = true;
    /**
     * currentSetting is the id sent with slider and switch events, and it can be an auto id (5,
     * 10, 12). selectedIndex is the highlighted grid id, and -1 means nothing is selected.
     */
    private int currentSetting, selectedIndex = -1;
    /**
     * True while a step button is held, so onProgressChanged forwards the slider changes made in
     * code and not by the user.
     */
    private boolean repeating = false;
    /**
     * Goes false when white balance is switched to manual. The next auto selection then sends the
     * auto command once and sets this back to true.
     */
    private Boolean whiteBalanceAutoSet = true;
    /**
     * Makes only the first buildMenu after a resetControls open a setting on its own; later
     * rebuilds only restore the highlight.
     */
    private boolean initialSelection = true;

    private Resources resources;

    /**
     * Cancels the toast stored in AppSettings before showing a new one, so quick messages replace
     * each other instead of queuing.
     */
    private void showToast(String message) {
        if (AppSettings.toast != null) {
            AppSettings.toast.cancel();
        }

        AppSettings.toast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
        AppSettings.toast.show();
    }

    /**
     * Builds the icon grid over menuItems. The adapter keeps a reference to this fragment and
     * receives its selection callbacks.
     */
    private void setupRecycler() {
        RecyclerView.RecycledViewPool recycledViewPool = new RecyclerView.RecycledViewPool();
        recyclerView.setRecycledViewPool(recycledViewPool);
        recyclerView.setHasFixedSize(true);

        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(layoutManager);
        menuAdapter = new GridListAdapter(menuItems, this, activity, GRID_ITEM_DIMEN);

        // The manager is created with 3 spans but switched to 4 before the adapter sets up its
        // span lookup, so the grid lays out in 4 columns.
        layoutManager.setSpanCount(4);
        menuAdapter.setupSpanLookup(4, layoutManager);
        recyclerView.setAdapter(menuAdapter);
    }

    /**
     * Rebuilds the grid from scratch using the currently bound controls. It uses the view fields
     * and the adapter, so it must run after onCreateView.
     */
    public void buildMenu() {
        menuAdapter.clear();

        Drawable brightness = getActivity().getResources().getDrawable(R.drawable.brightness);
        Drawable contrast = getActivity().getResources().getDrawable(R.drawable.contrast);
        Drawable saturation = getActivity().getResources().getDrawable(R.drawable.saturation);
        Drawable hue = getActivity().getResources().getDrawable(R.drawable.hue);
        Drawable whiteBalance = getActivity().getResources().getDrawable(R.drawable.white_balance);
        Drawable gamma = getActivity().getResources().getDrawable(R.drawable.gamma);
        Drawable gain = getActivity().getResources().getDrawable(R.drawable.gain);
        Drawable sharpness = getActivity().getResources().getDrawable(R.drawable.sharpness);
        Drawable exposure = getActivity().getResources().getDrawable(R.drawable.exposure);
        Drawable focus = getActivity().getResources().getDrawable(R.drawable.focus);
        Drawable zoom = getActivity().getResources().getDrawable(R.drawable.zoom);
        Drawable pan = getActivity().getResources().getDrawable(R.drawable.pan_horizontal);
        Drawable tilt = getActivity().getResources().getDrawable(R.drawable.pan_vertical);
        Drawable backlight = getActivity().getResources().getDrawable(R.drawable.backlight);
        Drawable resetBtn = getActivity().getResources().getDrawable(R.drawable.reset);

        // Icons are added in a fixed order, each carrying its setting id; ids 5, 10 and 12 get no
        // icon because they are reached through the switch on 6, 11 and 13.
        if (brightnessControl != null && brightnessControl.isAvailable())
            menuAdapter.addItem(new GridItem(brightness, 1, GRID_ITEM_DIMEN));
        if (contrastControl != null && contrastControl.isAvailable())
            menuAdapter.addItem(new GridItem(contrast, 2, GRID_ITEM_DIMEN));

        if (saturationControl != null && saturationControl.isAvailable())
            menuAdapter.addItem(new GridItem(saturation, 3, GRID_ITEM_DIMEN));
        if (hueControl != null && hueControl.isAvailable())
            menuAdapter.addItem(new GridItem(hue, 4, GRID_ITEM_DIMEN));
        if (whiteBalanceControl != null && whiteBalanceControl.isAvailable())
            menuAdapter.addItem(new GridItem(whiteBalance, 6, GRID_ITEM_DIMEN));
        if (gammaControl != null && gammaControl.isAvailable())
            menuAdapter.addItem(new GridItem(gamma, 7, GRID_ITEM_DIMEN));
        if (gainControl != null && gainControl.isAvailable())
            menuAdapter.addItem(new GridItem(gain, 8, GRID_ITEM_DIMEN));
        if (sharpnessControl != null && sharpnessControl.isAvailable())
            menuAdapter.addItem(new GridItem(sharpness, 9, GRID_ITEM_DIMEN));
        if (exposureControl != null && exposureControl.isAvailable())
            menuAdapter.addItem(new GridItem(exposure, 11, GRID_ITEM_DIMEN));
        if (focusControl != null && focusControl.isAvailable())
            menuAdapter.addItem(new GridItem(focus, 13, GRID_ITEM_DIMEN));
        if (zoomControl != null && zoomControl.isAvailable())
            menuAdapter.addItem(new GridItem(zoom, 14, GRID_ITEM_DIMEN));
        // Pan and tilt icons appear only when zoom is also present and available.
        if (zoomControl != null && panControl != null && zoomControl.isAvailable() && panControl.isAvailable())
            menuAdapter.addItem(new GridItem(pan, 15, GRID_ITEM_DIMEN));
        if (zoomControl != null && tiltControl != null && zoomControl.isAvailable() && tiltControl.isAvailable())
            menuAdapter.addItem(new GridItem(tilt, 16, GRID_ITEM_DIMEN));
        if (backlightControl != null && backlightControl.isAvailable())
            menuAdapter.addItem(new GridItem(backlight, 17, GRID_ITEM_DIMEN));

        // The reset icon is added even when no camera control is bound.
        menuAdapter.addItem(new GridItem(resetBtn, 18, GRID_ITEM_DIMEN));

        autoManualSwitch.setVisibility(View.INVISIBLE);

        // The default selection is the first bound control in this chain, with gain checked before
        // gamma. The chain tests only for null, not availability.
        if (brightnessControl != null) {
            selectedIndex = 1;

        } else if (contrastControl != null) {
            selectedIndex = 2;

        } else if (saturationControl != null) {
            selectedIndex = 3;

        } else if (hueControl != null) {
            selectedIndex = 4;

        } else if (whiteBalanceControl != null) {
            selectedIndex = 6;

        } else if (gainControl != null) {
            selectedIndex = 8;

        } else if (gammaControl != null) {
            selectedIndex = 7;

        } else if (sharpnessControl != null) {
            selectedIndex = 9;

        } else if (exposureControl != null) {
            selectedIndex = 11;

        } else if (focusControl != null) {
            selectedIndex = 13;

        } else if (zoomControl != null) {
            selectedIndex = 14;
        } else if (zoomControl != null && panControl != null) {
            selectedIndex = 15;
        } else if (zoomControl != null && tiltControl != null) {
            selectedIndex = 16;
        } else if (backlightControl != null) {
            selectedIndex = 17;
        }

        // Highlights the chosen icon on every rebuild, but it opens the setting only once per
        // resetControls cycle, so a later rebuild does not replace what the user is viewing.
        if (selectedIndex != -1) {
            menuAdapter.highlightGroup(selectedIndex, getActivity().getResources().getColor(R.color.selectedIconHighlightColor), GRID_ITEM_DIMEN);

            if (initialSelection) {
                initialSelection = false;
                showSetting(selectedIndex, GRID_ITEM_DIMEN);
            }
        }
    }

    @Override
    public void onFpsSelected(int fps) {
        // do nothing
    }

    @Override
    public void showSetting(final int setting, int imageWidth) {
        // Each case may clear the slider flag (auto modes, reset) or set the switch flag (groups
        // with an auto control); both flags are applied after the switch.
        boolean visibleSeekBar = true, visibleSwitch = false;
        switch (setting) {
            case 1:
                // Java integer division, so the ends are truncated toward zero. Example: min -64,
                // max 64, step 2, value 10 gives minValue -32, maxValue 32, currentValue 5, and
                // the bar below becomes max 64 with progress 37.
                maxValue = brightnessControl.getMax()/brightnessControl.getStep();
                minValue = brightnessControl.getMin()/brightnessControl.getStep();
                currentValue = brightnessControl.getValue()/brightnessControl.getStep();
                valueScale = brightnessControl.getStep();

                WebeecamActivity.trackEvent("Features", "Brigtness", null);

                selectedSettingText.setText(resources.getString(R.string.menu_brightness));
                break;
            case 2:
                maxValue = contrastControl.getMax()/contrastControl.getStep();
                minValue = contrastControl.getMin()/contrastControl.getStep();
                currentValue = contrastControl.getValue()/contrastControl.getStep();
                valueScale = contrastControl.getStep();

                // The activity field is refreshed from getActivity here and in most later cases;
                // onAttach sets it only when the host is a WebeecamActivity.
                activity = (WebeecamActivity) getActivity();
                WebeecamActivity.trackEvent("Features", "Contrast", null);

                selectedSettingText.setText(resources.getString(R.string.menu_contrast));
                break;
            case 3:
                maxValue = saturationControl.getMax()/saturationControl.getStep();
                minValue = saturationControl.getMin()/saturationControl.getStep();
                currentValue = saturationControl.getValue()/saturationControl.getStep();
                valueScale = saturationControl.getStep();

                activity = (WebeecamActivity) getActivity();
                WebeecamActivity.trackEvent("Features", "Saturation", null);

                selectedSettingText.setText(resources.getString(R.string.menu_saturation));
                break;
            case 4:
                maxValue = hueControl.getMax()/hueControl.getStep();
                minValue = hueControl.getMin()/hueControl.getStep();
                currentValue = hueControl.getValue()/hueControl.getStep();
                valueScale = hueControl.getStep();

                activity = (WebeecamActivity) getActivity();
                WebeecamActivity.trackEvent("Features", "Hue", null);

                selectedSettingText.setText(resources.getString(R.string.menu_hue));
                break;
            case 6:
                maxValue = whiteBalanceControl.getMax()/whiteBalanceControl.getStep();
                minValue = whiteBalanceControl.getMin()/whiteBalanceControl.getStep();
                currentValue = whiteBalanceControl.getValue()/whiteBalanceControl.getStep();
                valueScale = whiteBalanceControl.getStep();

                // Requires autoWhiteBalanceControl to be bound whenever white balance is shown, so
                // bindAutoControls must already have run.
                if (autoWhiteBalanceControl.isAvailable() && autoWhiteBalanceEnabled) {
                    // currentSetting is assigned before setChecked, so if the switch's listener
                    // fires, onAutoModeChanged sees the mode being entered and makes no change.
                    currentSetting = 5;
                    autoManualSwitch.setChecked(true);
                    // The auto command is sent only when manual mode was chosen earlier; otherwise
                    // showing the setting sends nothing.
                    if (!whiteBalanceAutoSet) {
                        cameraListener.onUvcValueChanged(currentSetting, 1);
                        whiteBalanceAutoSet = true;
                    }
                    selectedSettingText.setText(resources.getString(R.string.menu_auto_whitebalance));
                    visibleSwitch = true;
                    visibleSeekBar = false;
                } else {
                    currentSetting = 6;
                    selectedSettingText.setText(resources.getString(R.string.menu_whitebalance));
                    if (autoWhiteBalanceControl.isAvailable()) {
                        visibleSwitch = true;
                        autoManualSwitch.setChecked(false);
                    }
                }

                activity = (WebeecamActivity) getActivity();
                WebeecamActivity.trackEvent("Features", "WhiteBalance", null);

                break;
            case 7:
                maxValue = gammaControl.getMax()/gammaControl.getStep();
                minValue = gammaControl.getMin()/gammaControl.getStep();
                currentValue = gammaControl.getValue()/gammaControl.getStep();
                valueScale = gammaControl.getStep();

                activity = (WebeecamActivity) getActivity();
                WebeecamActivity.trackEvent("Features", "Gamma", null);

                selectedSettingText.setText(resources.getString(R.string.menu_gamma));
                break;
            case 8:
                maxValue = gainControl.getMax()/gainControl.getStep();
                minValue = gainControl.getMin()/gainControl.getStep();
                currentValue = gainControl.getValue()/gainControl.getStep();
                valueScale = gainControl.getStep();

                activity = (WebeecamActivity) getActivity();
                WebeecamActivity.trackEvent("Features", "Gain", null);

                selectedSettingText.setText(resources.getString(R.string.menu_gain));
                break;
            case 9:
                maxValue = sharpnessControl.getMax()/sharpnessControl.getStep();
                minValue = sharpnessControl.getMin()/sharpnessControl.getStep();
                currentValue = sharpnessControl.getValue()/sharpnessControl.getStep();
                valueScale = sharpnessControl.getStep();

                activity = (WebeecamActivity) getActivity();
                WebeecamActivity.trackEvent("Features", "Sharpness", null);

                selectedSettingText.setText(resources.getString(R.string.menu_sharpness));
                break;
            case 11:
                maxValue = exposureControl.getMax()/exposureControl.getStep();
                minValue = exposureControl.getMin()/exposureControl.getStep();
                currentValue = exposureControl.getValue()/exposureControl.getStep();
                valueScale = exposureControl.getStep();

                if (autoExposureControl.isAvailable() && autoExposureEnabled) {
                    currentSetting = 10;
                    autoManualSwitch.setChecked(true);
                    // Unlike white balance, exposure re-sends its auto command each time the
                    // setting is shown in auto mode. Exposure uses 2 for auto, while the other
                    // pairs use 1.
                    cameraListener.onUvcValueChanged(currentSetting, 2);
                    selectedSettingText.setText(resources.getString(R.string.menu_auto_exposure));
                    visibleSwitch = true;
                    visibleSeekBar = false;
                } else {
                    currentSetting = 11;
                    selectedSettingText.setText(resources.getString(R.string.menu_exposure));
                    if (autoExposureControl.isAvailable()) {
                        visibleSwitch = true;
                        autoManualSwitch.setChecked(false);
                    }
                }

                activity = (WebeecamActivity) getActivity();
                WebeecamActivity.trackEvent("Features", "Exposure", null);

                break;
            case 13:
                maxValue = focusControl.getMax()/focusControl.getStep();
                minValue = focusControl.getMin()/focusControl.getStep();
                currentValue = focusControl.getValue()/focusControl.getStep();
                valueScale = focusControl.getStep();

                if (autoFocusControl.isAvailable() && autoFocusEnabled) {
                    currentSetting = 12;
                    autoManualSwitch.setChecked(true);
                    // Focus also re-sends its auto command, value 1, every time it is shown in
                    // auto mode.
                    cameraListener.onUvcValueChanged(currentSetting, 1);
                    selectedSettingText.setText(resources.getString(R.string.menu_auto_focus));
                    visibleSwitch = true;
                    visibleSeekBar = false;
                } else {
                    currentSetting = 13;
                    selectedSettingText.setText(resources.getString(R.string.menu_focus));
                    if (autoFocusControl.isAvailable()) {
                        visibleSwitch = true;
                        autoManualSwitch.setChecked(false);
                    }
                }

                activity = (WebeecamActivity) getActivity();
                WebeecamActivity.trackEvent("Features", "Focus", null);
                break;
            case 14:
                maxValue = zoomControl.getMax()/zoomControl.getStep();
                minValue = zoomControl.getMin()/zoomControl.getStep();
                currentValue = zoomControl.getValue()/zoomControl.getStep();
                valueScale = zoomControl.getStep();

                activity = (WebeecamActivity) getActivity();
                WebeecamActivity.trackEvent("Features", "Zoom", null);
                selectedSettingText.setText(resources.getString(R.string.menu_zoom));

                break;
            case 15:
                // While zoom is at its minimum, pan returns here before any field, text, highlight
                // or slider change, so the previous selection stays shown.
                if(zoomControl.getValue()<=zoomControl.getMin()){
                    showToast("Perform zoom to use Pan");
                    return;
                }
                maxValue = panControl.getMax()/panControl.getStep();
                minValue = panControl.getMin()/panControl.getStep();
                currentValue = panControl.getValue()/panControl.getStep();
                valueScale = panControl.getStep();
                selectedSettingText.setText(resources.getString(R.string.menu_pan));

                activity = (WebeecamActivity) getActivity();
                WebeecamActivity.trackEvent("Features", "Pan", null);

                break;
            case 16:
                // Tilt returns the same way as pan while zoom is at its minimum.
                if(zoomControl.getValue()<=zoomControl.getMin()){
                    showToast("Perform zoom to use Tilt");
                    return;
                }
                maxValue = tiltControl.getMax()/tiltControl.getStep();
                minValue = tiltControl.getMin()/tiltControl.getStep();
                currentValue = tiltControl.getValue()/tiltControl.getStep();
                valueScale = tiltControl.getStep();
                selectedSettingText.setText(resources.getString(R.string.menu_tilt));

                activity = (WebeecamActivity) getActivity();
                WebeecamActivity.trackEvent("Features", "Tilt", null);

                break;
            case 17:
                maxValue = backlightControl.getMax()/backlightControl.getStep();
                minValue = backlightControl.getMin()/backlightControl.getStep();
                currentValue = backlightControl.getValue()/backlightControl.getStep();
                valueScale = backlightControl.getStep();
                activity = (WebeecamActivity) getActivity();
                WebeecamActivity.trackEvent("Features", "Backlight", null);
                selectedSettingText.setText(resources.getString(R.string.menu_backlight));
                break;
            case 18:
                // Reset hides the slider and switch but still becomes the selected and highlighted
                // item; the actual reset waits for the dialog.
                visibleSeekBar = false;
                visibleSwitch = false;

                autoManualSwitch.setVisibility(View.INVISIBLE);
                selectedSettingText.setText("Reset");

                // The dialog is asynchronous, so showSetting finishes before either button is
                // pressed.
                final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                alertDialog.setTitle("Reset");
                alertDialog.setMessage("Do you want to reset the Camera Settings?");
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The listener restores defaults first, and refreshControlValues
                                // then copies each default into the bound control objects.
                                cameraListener.onRestoreDefaults();
                                // Runs after onRestoreDefaults so each bound control's stored value
                                // equals its default. The auto flags are then restored, so the
                                // next selection of white balance, exposure or focus opens in auto
                                // mode.
                                refreshControlValues();
                                showToast("Camera Settings has been reset to default");
                                WebeecamActivity.trackEvent("Features", "Reset Settings", null);
                                autoFocusEnabled = true;
                                autoExposureEnabled = true;
                                autoWhiteBalanceEnabled = true;
                                whiteBalanceAutoSet = true;
                            }
                        });
                alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                alertDialog.show();
                break;
        }

        // Shows the slider and buttons first, then hides them again for auto modes and reset; only
        // the final state matters.
        setControlsVisible(true);

        if (!visibleSeekBar)
            setControlsVisible(false);

        if (!visibleSwitch)
            autoManualSwitch.setVisibility(View.INVISIBLE);
        else
            autoManualSwitch.setVisibility(View.VISIBLE);

        // For 6, 11 and 13 the case above already chose between the auto id and the manual id, so
        // only the other settings copy the grid id.
        if (setting != 6 && setting != 11 && setting != 13)
            currentSetting = setting;
        menuAdapter.highlightGroup(setting, getActivity().getResources().getColor(R.color.selectedIconHighlightColor), imageWidth);
        selectedIndex = setting;

        // Shifts the range to start at zero. Example: minValue -32 and maxValue 32 give a bar of
        // 0..64, and currentValue 5 sits at progress 37.
        seekBar.setMax(maxValue-minValue);
        seekBar.setProgress(currentValue-minValue);
    }

    /**
     * Looks up the three auto controls by their localized menu names and then rebuilds the grid.
     * It runs after bindControls, because buildMenu reads the controls that bindControls sets.
     */
    public void bindAutoControls(Map<String,CameraControl> settings) {
        autoWhiteBalanceControl = settings.get(getString(R.string.menu_auto_whitebalance));
        autoExposureControl = settings.get(getString(R.string.menu_auto_exposure));
        autoFocusControl = settings.get(getString(R.string.menu_auto_focus));
        buildMenu();
    }

    /**
     * Called by the switch. It acts only when the new position differs from the mode in
     * currentSetting; for example, isAuto true while on 5 does nothing. Each transition swaps the
     * slider visibility, updates the group flag, moves currentSetting to the partner id and
     * notifies the listener.
     */
    public void onAutoModeChanged(boolean isAuto) {
        switch (currentSetting) {
            case 5:
                if (!isAuto) {
                    setControlsVisible(true);
                    autoWhiteBalanceEnabled = false;
                    whiteBalanceAutoSet = false;
                    currentSetting = 6;
                    // Leaving auto mode first sends the auto id with 0 and then resends the stored
                    // manual value, so the camera returns to the last manual setting.
                    cameraListener.onUvcValueChanged(5, 0);
                    cameraListener.onUvcValueChanged(6, whiteBalanceControl.getValue());

                    selectedSettingText.setText(resources.getString(R.string.menu_whitebalance));
                    WebeecamActivity.trackEvent("Features", "White Balance mode switched to", "Manual");
                }
                break;
            case 6:
                if (isAuto) {
                    setControlsVisible(false);
                    autoWhiteBalanceEnabled = true;
                    whiteBalanceAutoSet = true;
                    currentSetting = 5;
                    // Entering auto mode sends only the auto id with 1; the manual value stays
                    // stored in whiteBalanceControl.
                    cameraListener.onUvcValueChanged(5, 1);

                    selectedSettingText.setText(resources.getString(R.string.menu_auto_whitebalance));
                    WebeecamActivity.trackEvent("Features", "White Balance mode switched to", "Auto");
                }
                break;
            case 10:
                if (!isAuto) {
                    setControlsVisible(true);
                    autoExposureEnabled = false;
                    currentSetting = 11;
                    // Exposure uses 1 as its manual value here and 2 for auto, unlike the 0/1
                    // pairs for white balance and focus.
                    cameraListener.onUvcValueChanged(10, 1);
                    cameraListener.onUvcValueChanged(11, exposureControl.getValue());

                    selectedSettingText.setText(resources.getString(R.string.menu_exposure));
                    WebeecamActivity.trackEvent("Features", "Expsoure mode switched to", "Manual");
                }
                break;
            case 11:
                if (isAuto) {
                    setControlsVisible(false);
                    autoExposureEnabled = true;
                    currentSetting = 10;
                    cameraListener.onUvcValueChanged(10, 2);

                    selectedSettingText.setText(resources.getString(R.string.menu_auto_exposure));
                    WebeecamActivity.trackEvent("Features", "Expsoure mode switched to", "Auto");
                }
                break;
            case 12:
                if (!isAuto) {
                    setControlsVisible(true);
                    autoFocusEnabled = false;
                    currentSetting = 13;
                    // Focus follows the same 0 for manual, 1 for auto pattern as white balance.
                    cameraListener.onUvcValueChanged(12, 0);
                    cameraListener.onUvcValueChanged(13, focusControl.getValue());

                    selectedSettingText.setText(resources.getString(R.string.menu_focus));
                    WebeecamActivity.trackEvent("Features", "Focus mode switched to", "Manual");
                }
                break;
            case 13:
                if (isAuto) {
                    setControlsVisible(false);
                    autoFocusEnabled = true;
                    currentSetting = 12;
                    cameraListener.onUvcValueChanged(12, 1);

                    selectedSettingText.setText(resources.getString(R.string.menu_auto_focus));
                    WebeecamActivity.trackEvent("Features", "Focus mode switched to", "Auto");
                }
                break;
        }
    }

    /**
     * Clears all bound controls and the selection state
     */
    public void resetControls()
    {
        // After this, buildMenu shows only the reset icon until controls are bound again.
        brightnessControl = null;
        contrastControl = null;
        saturationControl = null;
        hueControl = null;
        autoWhiteBalanceControl = null;
        whiteBalanceControl = null;
        gammaControl = null;
        gainControl = null;
        sharpnessControl = null;
        autoExposureControl = null;
        exposureControl = null;
        autoFocusControl = null;
        focusControl = null;
        zoomControl = null;
        panControl = null;
        tiltControl = null;
        backlightControl = null;
        // With selectedIndex cleared and initialSelection restored, the next buildMenu opens the
        // first bound setting again.
        selectedIndex = -1;
        initialSelection = true;
        autoManualSwitch.setVisibility(View.INVISIBLE);

        // whiteBalanceAutoSet is not touched here, so it keeps its last value.
        autoExposureEnabled = true;
        autoFocusEnabled = true;
        autoWhiteBalanceEnabled = true;
    }

    /**
     * Sets the value to the respective system settings
     * @param setting - Which setting to change
     * @param value - The value of setting to set
     */
    public void setControlValue(int setting, int value)
    {
        // Ids with no case (5, 10, 12, 18) and controls that are not bound are ignored, so calls
        // for auto ids or reset change nothing.
        switch (setting)
        {
            case 1:
                if (brightnessControl != null)
                    brightnessControl.setValue(value);
                break;
            case 2:
                if (contrastControl != null)
                    contrastControl.setValue(value);
                break;
            case 3:
                if (saturationControl != null)
                    saturationControl.setValue(value);
                break;
            case 4:
                if (hueControl != null)
                    hueControl.setValue(value);
                break;
            case 6:
                if (whiteBalanceControl != null)
                    whiteBalanceControl.setValue(value);
                break;
            case 7:
                if (gammaControl != null)
                    gammaControl.setValue(value);
                break;
            case 8:
                if (gainControl != null)
                    gainControl.setValue(value);
                break;
            case 9:
                if (sharpnessControl != null)
                    sharpnessControl.setValue(value);
                break;
            case 11:
                if (exposureControl != null)
                    exposureControl.setValue(value);
                break;
            case 13:
                if (focusControl != null)
                    focusControl.setValue(value);
                break;
            case 14:
                if (zoomControl != null)
                    zoomControl.setValue(value);
                break;
            case 15:
                if (panControl != null)
                    panControl.setValue(value);
                break;
            case 16:
                if (tiltControl != null)
                    tiltControl.setValue(value);
                break;
            case 17:
                if (backlightControl != null)
                    backlightControl.setValue(value);
                break;
        }
    }

    /**
     * Binds all the Camera Settings instances
     * @param settings - Camera Settings instances which has to be bound
     */
    public void bindControls(Map<String, CameraControl> settings)
    {
        // Keys are the localized menu strings, so the map must use the same names; an absent key
        // leaves that field null through Map.get. This call does not rebuild the grid, and
        // bindAutoControls does that afterwards.
        brightnessControl = settings.get(getString(R.string.menu_brightness));
        contrastControl = settings.get(getString(R.string.menu_contrast));
        saturationControl = settings.get(getString(R.string.menu_saturation));
        hueControl = settings.get(getString(R.string.menu_hue));
        whiteBalanceControl = settings.get(getString(R.string.menu_whitebalance));
        gammaControl = settings.get(getString(R.string.menu_gamma));
        gainControl = settings.get(getString(R.string.menu_gain));
        sharpnessControl = settings.get(getString(R.string.menu_sharpness));
        exposureControl = settings.get(getString(R.string.menu_exposure));
        focusControl = settings.get(getString(R.string.menu_focus));
        zoomControl = settings.get(getString(R.string.menu_zoom));
        panControl = settings.get(getString(R.string.menu_pan));
        tiltControl = settings.get(getString(R.string.menu_tilt));
        backlightControl = settings.get(getString(R.string.menu_backlight));
    }

    /**
     * Changes the visibility of the system setting
     * @param visible - Make visible if <code>true</code>, otherwise hide
     */
    public void setControlsVisible(boolean visible)
    {
        // INVISIBLE, not GONE, so the layout rules that place the buttons beside the seek bar
        // still hold while it is hidden.
        if (visible)
        {
            seekBar.setVisibility(View.VISIBLE);
            increaseButton.setVisibility(View.VISIBLE);
            decreaseButton.setVisibility(View.VISIBLE);
        }
        else
        {
            seekBar.setVisibility(View.INVISIBLE);
            increaseButton.setVisibility(View.INVISIBLE);
            decreaseButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Writes each control's default value back to the control
     */
    public void refreshControlValues()
    {
        // A control the camera lacks is not bound and is skipped.
        if (brightnessControl != null) setControlValue(1, brightnessControl.getDefaultValue());
        // Each default goes through setControlValue, which calls setValue on the same control; no
        // listener call is made here.
        if (contrastControl != null) setControlValue(2, contrastControl.getDefaultValue());
        if (saturationControl != null) setControlValue(3, saturationControl.getDefaultValue());
        if (hueControl != null) setControlValue(4, hueControl.getDefaultValue());
        if (whiteBalanceControl != null) setControlValue(6, whiteBalanceControl.getDefaultValue());
        if (gammaControl != null) setControlValue(7, gammaControl.getDefaultValue());
        if (gainControl != null) setControlValue(8, gainControl.getDefaultValue());
        if (sharpnessControl != null) setControlValue(9, sharpnessControl.getDefaultValue());
        if (exposureControl != null) setControlValue(11, exposureControl.getDefaultValue());
        if (focusControl != null) setControlValue(13, focusControl.getDefaultValue());
        if (zoomControl != null) setControlValue(14, zoomControl.getDefaultValue());
        if (panControl != null) setControlValue(15, panControl.getDefaultValue());
        if (tiltControl != null) setControlValue(16, tiltControl.getDefaultValue());
        if (backlightControl != null) setControlValue(17, backlightControl.getDefaultValue());
    }

    @Override
    public void onAttach(Activity activity)
    {
        // The activity field is set only for a WebeecamActivity, but any host must implement
        // CameraListener.
        if (activity instanceof WebeecamActivity)
            this.activity = (WebeecamActivity) activity;
        super.onAttach(activity);
        // Fails fast when attached to an activity that cannot receive camera changes.
        if (!(activity instanceof CameraListener)){
            throw new ClassCastException();
        }else
            cameraListener = (CameraListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // View lookups and listener setup all happen here, so every method that touches views must
        // run after this returns.
        final View rootView = inflater.inflate(R.layout.uvc_setting_view, container, false);
        seekBar = rootView.findViewById(R.id.settingSeekBar);
        increaseButton = rootView.findViewById(R.id.increaseBtn);
        decreaseButton = rootView.findViewById(R.id.decreaseBtn);
        appInfoButton = rootView.findViewById(R.id.appInfo);
        titleText = rootView.findViewById(R.id.cameraSettingText);
        titleText.setText("Camera Settings - ");
        // Text sizes are in sp and scale with screen diagonal: a 5-inch screen gives 17.5 for the
        // title and 15 for the selected setting name.
        titleText.setTextSize((float) (AppSettings.screenSizeInches*3.5));

        selectedSettingText = rootView.findViewById(R.id.cameraSelectedSettingText);
        selectedSettingText.setText("");
        selectedSettingText.setTextSize((float) (AppSettings.screenSizeInches*3.0));

        autoManualSwitch = rootView.findViewById(R.id.autoManualSwitch);
        recyclerView = rootView.findViewById(R.id.recyclerView);

        autoManualSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onAutoModeChanged(isChecked);
            }
        });

        appInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cameraListener.onAboutClicked();
            }
        });

        RelativeLayout.LayoutParams recyclerLayoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        recyclerLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Margins scale with both screen size and scaledDensity; for example, 5 inches at density
        // 3.0 gives a top margin of 5 × 3.0 × 7 = 105 px.
        recyclerLayoutParams.topMargin = (int) (AppSettings.screenSizeInches * AppSettings.scaledDensity *7.0);
        recyclerView.setLayoutParams(recyclerLayoutParams);

        RelativeLayout.LayoutParams titleTextLayoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        titleTextLayoutParams.leftMargin = (int) (AppSettings.screenSizeInches * AppSettings.scaledDensity * 4.0);
        titleTextLayoutParams.topMargin = (int) (AppSettings.screenSizeInches * AppSettings.scaledDensity);
        titleText.setLayoutParams(titleTextLayoutParams);

        RelativeLayout.LayoutParams selectedSettingTextParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        selectedSettingTextParams.topMargin = (int) (AppSettings.screenSizeInches * AppSettings.scaledDensity * 1.3);
        selectedSettingTextParams.addRule(RelativeLayout.RIGHT_OF, titleText.getId());

        selectedSettingText.setLayoutParams(selectedSettingTextParams);
        RelativeLayout.LayoutParams appInfoButtonParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        appInfoButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        appInfoButtonParams.rightMargin = (int) (AppSettings.screenSizeInches * AppSettings.scaledDensity * 4.0);
        appInfoButtonParams.topMargin = (int) (AppSettings.screenSizeInches * AppSettings.scaledDensity);
        appInfoButton.setLayoutParams(appInfoButtonParams);

        // The slider width uses the same scaling: 5 inches at density 3.0 gives 900 px, centred
        // under the switch.
        seekBarLayoutParams = new RelativeLayout.LayoutParams((int) (AppSettings.screenSizeInches * AppSettings.scaledDensity * 60.0), LinearLayout.LayoutParams.WRAP_CONTENT);
        seekBarLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        seekBarLayoutParams.addRule(RelativeLayout.BELOW, autoManualSwitch.getId());
        seekBarLayoutParams.topMargin = (int) (AppSettings.screenSizeInches * AppSettings.scaledDensity * 1.5);
        seekBar.setLayoutParams(seekBarLayoutParams);

        increaseLayoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The step buttons are placed to the right and left of the seek bar by its id, and all
        // three sit below the switch.
        increaseLayoutParams.addRule(RelativeLayout.RIGHT_OF, seekBar.getId());
        increaseLayoutParams.addRule(RelativeLayout.BELOW, autoManualSwitch.getId());
        increaseLayoutParams.topMargin = (int) (AppSettings.screenSizeInches * AppSettings.scaledDensity * 0.75);
        increaseButton.setLayoutParams(increaseLayoutParams);

        decreaseLayoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        decreaseLayoutParams.addRule(RelativeLayout.LEFT_OF, seekBar.getId());
        decreaseLayoutParams.addRule(RelativeLayout.BELOW, autoManualSwitch.getId());
        decreaseLayoutParams.topMargin = (int) (AppSettings.screenSizeInches * AppSettings.scaledDensity * 0.75);
        decreaseButton.setLayoutParams(decreaseLayoutParams);


        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            int value;
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Changes made in code, such as the setProgress in showSetting, are not sent
                // unless a step button is repeating, so opening a setting never pushes a value.
                if (!fromUser && !repeating)
                    return;

                // Turns the tick back into a raw value. Example: progress 40 with minValue -32 and
                // valueScale 2 gives (40 - 32) × 2 = 16.
                value = (progress + minValue) * valueScale;
                // Each tick during a drag goes to the listener, but the control object is not
                // updated until the drag ends.
                cameraListener.onUvcValueChanged(currentSetting, value);

            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                // A touch that moves nothing commits the bar's own value.
                value = (seekBar.getProgress() + minValue) * valueScale;
            }

            public void onStopTrackingTouch(SeekBar seekBar)
            {
                // value is the field set at the touch and by each onProgressChanged call, so it
                // carries the last value applied while dragging. The control's own value is
                // updated before onUvcControlChanged is called.
                setControlValue(currentSetting, value);
                cameraListener.onUvcControlChanged(currentSetting, value);
            }
        });

        increaseButton.setOnTouchListener(new View.OnTouchListener() {

            Runnable repeatRunnable = new Runnable() {

                @Override
                public void run() {
                    // The bounds check is always true, and Math.min keeps the bar clamped at its
                    // max.
                    if (repeatProgress <= seekBar.getMax()) {
                        repeatProgress = Math.min(repeatProgress + repeatStep, seekBar.getMax());
                        seekBar.setProgress(repeatProgress);
                    }
                    // Reposts itself every time, even after the bar has reached its end; only
                    // ACTION_UP or ACTION_CANCEL stops the cycle.
                    repeatHandler.postDelayed(this, 200);
                }
            };

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean clickEventAction = false;
                // Returns false for handled press and release events and true only when the event
                // is ignored.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // A second ACTION_DOWN while any repeat is running, from either button, is
                        // ignored.
                        if (repeatHandler != null)
                            return true;

                        repeatHandler = new Handler();
                        repeating = true;
                        // For example, a max of 255 gives ceil(255 / 50.0) = 6 ticks per step, and
                        // a max of 40 gives 1.
                        repeatStep = seekBar.getMax() > 50 ? (int) Math.ceil(seekBar.getMax() / 50.0) : 1;
                        // Starts from the bar's current position, so a drag followed by a press
                        // continues from where the drag ended.
                        repeatProgress = seekBar.getProgress();
                        if (repeatProgress <= seekBar.getMax()) {
                            repeatProgress = Math.min(repeatProgress + repeatStep, seekBar.getMax());
                            seekBar.setProgress(repeatProgress);
                        }
                        // The first step is applied at once on touch. The runnable then repeats it
                        // every 200 ms until ACTION_UP or ACTION_CANCEL removes it.
                        repeatHandler.postDelayed(repeatRunnable, 200);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (repeatHandler == null)
                            return true;
                        // repeating is cleared first, so the slider no longer forwards code-made
                        // changes once the button is released.
                        repeating = false;
                        // Stores the final raw value in the control. The listener has already
                        // received each step through onProgressChanged, and onUvcControlChanged is
                        // not called here.
                        setControlValue(currentSetting, (repeatProgress+minValue)*valueScale);
                        repeatHandler.removeCallbacks(repeatRunnable);
                        // Clearing the handler lets the next ACTION_DOWN on either button start a
                        // new repeat.
                        repeatHandler = null;

                        break;
                }
                return clickEventAction;
            }
        });

        decreaseButton.setOnTouchListener(new View.OnTouchListener() {

            Runnable repeatRunnable = new Runnable() {

                @Override
                public void run() {
                    // Mirror of the increase runnable: the check always holds and Math.max clamps
                    // at 0, while the repost continues until release.
                    if (repeatProgress >= 0) {
                        repeatProgress = Math.max(repeatProgress - repeatStep, 0);
                        seekBar.setProgress(repeatProgress);
                    }
                    // Reposts itself every 200 ms, even after reaching 0, until ACTION_UP or
                    // ACTION_CANCEL removes it.
                    repeatHandler.postDelayed(this, 200);
                }
            };

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean clickEventAction = false;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (repeatHandler != null)
                            return true;

                        repeatHandler = new Handler();
                        repeating = true;
                        // Uses the same step rule as the increase button, so both directions move
                        // by equal amounts.
                        repeatStep = seekBar.getMax() > 50 ? (int) Math.ceil(seekBar.getMax() / 50.0) : 1;
                        repeatProgress = seekBar.getProgress();
                        if (repeatProgress >= 0) {
                            repeatProgress = Math.max(repeatProgress - repeatStep, 0);
                            seekBar.setProgress(repeatProgress);
                        }
                        repeatHandler.postDelayed(repeatRunnable, 200);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (repeatHandler == null)
                            return true;
                        repeating = false;
                        // Commits the final position to the control, the same way the increase
                        // button does.
                        setControlValue(currentSetting, (repeatProgress+minValue)*valueScale);
                        repeatHandler.removeCallbacks(repeatRunnable);
                        repeatHandler = null;

                        break;
                }
                return clickEventAction;
            }
        });


        // Runs after recyclerView is found, so that buildMenu has an adapter to fill.
        setupRecycler();

        // Assigned last; showSetting reads it for labels, so no setting can be shown before
        // onCreateView returns.
        resources = getActivity().getResources();
        return rootView;
    }
}
