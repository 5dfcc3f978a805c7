/*
 * Holds the right-hand camera controls: the mode toggle, the capture button, the gallery button
 * with its thumbnail and, while recording, the mic button. AppSettings.cameraMode is the shared
 * state. Value 70 is the mode the toggle announces as "Capture Mode" and 71 the one announced as
 * "Video Mode". Capture clicks branch on this value, either taking a snapshot through the activity
 * or asking the CameraControlListener to toggle recording. The host must implement
 * CameraControlListener and be a WebeecamActivity; onAttach sets the callback, and onCreateView
 * must run before any public method that touches the buttons or the animation.
 */
package com.fenrenix.webeecam.settings;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageButton;

import com.fenrenix.webeecam.AppSettings;
import com.fenrenix.webeecam.R;
import com.fenrenix.webeecam.WebeecamActivity;
import com.fenrenix.webeecam.listeners.CameraControlListener;

import java.io.File;

/**
 * Right side UI fragment which contains mode toggle, camera snapshot/video capture, and gallery
 */
public class RightSideFragment extends Fragment {

    private AppCompatImageButton modeSwitchButton;
    public AppCompatImageButton captureButton;
    private AppCompatImageButton galleryButton;
    private Button galleryBackgroundButton;
    private AppCompatImageButton micButton;
    /**
     * The host activity, set in onAttach; the click handlers call it without null checks.
     */
    CameraControlListener callback;
    /**
     * Loaded in onCreateView and played each time a thumbnail is set.
     */
    Animation zoomOutAnimation;

    /**
     * Displays toast
     * @param msg information to be displayed
     */
    private void showToast(String msg) {
        // The previous shared toast is cancelled so a new message replaces it instead of waiting
        // behind it.
        if(AppSettings.toast!=null) {
            AppSettings.toast.cancel();
        }
        AppSettings.toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT);
        AppSettings.toast.show();
    }

    /**
     * Notifies the listener of a gallery button click: 0 in capture mode, 1 otherwise
     */
    private void onGalleryClick() {
        // In mode 70 the listener receives 0; in any other mode it receives 1.
        if(AppSettings.cameraMode == 70) {
            callback.onGalleryClicked(0);

        } else {
            callback.onGalleryClicked(1);
        }
    }

    /**
     * Toggles between Video and Image mode.  Only allows toggle when not recording/capturing.
     */
    private void toggleMode() {
        // Mode changes are refused with a toast while recording or capturing, so the mode cannot
        // switch in the middle of an operation.
        if(AppSettings.isRecording==true) {
            showToast(getString(R.string.OnRecording));
            return;
        } else if (AppSettings.isCapturing == true) {
            showToast(getString(R.string.OnCapturing));
            return;
        } else {
            /* Toggle modes and notify activity */
            if (AppSettings.cameraMode == 70) {
                AppSettings.cameraMode = 71;
                modeSwitchButton.setImageResource(R.drawable.video_toggle);
                captureButton.setImageResource(R.drawable.shutter_video_default);
                showToast("Video Mode");
                ((WebeecamActivity) getActivity()).trackEvent("Features", "Camera to Video", null);

                // Video mode shows the plain gallery icon. Switching back to capture mode asks the
                // activity to update from the last captured file instead.
                setGalleryThumbnail(null);
            } else {
                modeSwitchButton.setImageResource(R.drawable.camera_toggle);
                AppSettings.cameraMode = 70;
                captureButton.setImageResource(R.drawable.shutter_default);
                showToast("Capture Mode");
                ((WebeecamActivity) getActivity()).trackEvent("Features", "Video to Camera", null);

                ((WebeecamActivity) getActivity()).updateLastCapturedFile();
            }
        }
    }

    /**
     * Resets all controls to capture mode.
     */
    public void resetUi() {
        Log.d("SettingMenu", "onDetached");
        // Passing false to setControlsDisabled enables the buttons.
        AppSettings.cameraMode = 70;
        captureButton.setImageResource(R.drawable.shutter_default);
        modeSwitchButton.setImageResource(R.drawable.camera_toggle);
        setControlsDisabled(false);
        // setRecordingUi(false) shows the gallery, hides the mic and clears isMicOff, but it sets
        // the video icons. setModeIcons(false) must therefore run after it to leave the capture
        // icons in place.
        setRecordingUi(false);
        setModeIcons(false);
    }

    /**
     * Sets the capture mode icons
     */
    public void setCameraModeIcon(Boolean capturing) {
        // The capture icon is the same in both cases; only the mode button switches between two
        // drawables.
        if (capturing) {
            captureButton.setImageResource(R.drawable.shutter_default);
            modeSwitchButton.setImageResource(R.drawable.camera_toggle1);
        } else {
            captureButton.setImageResource(R.drawable.shutter_default);
            modeSwitchButton.setImageResource(R.drawable.camera_toggle);
        }
    }

    /**
     * Loads latest thumbnail onto the gallery button
     */
    public void setGalleryThumbnail(String filename) {
        Log.d("SettingMenu", "setGalleryBtnImage invoked");
        Bitmap thumbnail;
        // A null filename, which toggleMode passes when switching to video, shows the default
        // gallery icon.
        if (filename != null) {
            try {
                File file = new File(AppSettings.dcimPath, filename);
                Bitmap myBitmap;
                // Thumbnail size scales with the screen diagonal and density, so 5 inches at 3.0
                // gives 84 x 82 px.
                int newWidthHD = (int) (AppSettings.screenSizeInches * AppSettings.scaledDensity * 5.6);
                int newHeightHD = (int) (AppSettings.screenSizeInches * AppSettings.scaledDensity * 5.5);
                final BitmapFactory.Options options = new BitmapFactory.Options();
                // The file is decoded at a quarter of its width and height, a sixteenth of the
                // pixels, so the full photo is never held in memory before scaling.
                options.inSampleSize = 4;

                myBitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                Bitmap resized = Bitmap.createScaledBitmap(myBitmap, newWidthHD, newHeightHD, true);
                Matrix mat = new Matrix();
                // With an identity matrix, this yields a copy of the scaled bitmap at the same
                // size.
                thumbnail = Bitmap.createBitmap(resized, 0, 0, resized.getWidth(), resized.getHeight(), mat, true);

                galleryButton.setImageBitmap(thumbnail);
                galleryButton.startAnimation(zoomOutAnimation);

            } catch (Exception e) {
                galleryButton.setImageResource(R.drawable.gallery);
            }
        } else {
            galleryButton.setImageResource(R.drawable.gallery);
        }
    }

    /**
     * Disables the camera control buttons when {@code disabled} is true, enables them otherwise
     */
    public void setControlsDisabled(boolean disabled) {
        // The gallery background and the mic button are not touched here.
        modeSwitchButton.setEnabled(!disabled);
        captureButton.setEnabled(!disabled);
        galleryButton.setEnabled(!disabled);
    }

    /**
     * Start/Stop video recording, or takes a snapshot based on current mode.
     */
    public void onCaptureClick() {
        // In mode 70 the activity takes a snapshot. Otherwise the listener gets the opposite of
        // the current isRecording value; this fragment does not change that flag itself.
        if (AppSettings.cameraMode == 70) {
            ((WebeecamActivity) getActivity()).takeSnapshot();
        } else {
            callback.onRecordToggled(!AppSettings.isRecording);
        }
    }

    /**
     * Updates capture, mode and mic icons for the recording state and shows/hides Gallery/Mic buttons.
     */
    public void setRecordingUi(Boolean recording) {

        if (recording) {
            captureButton.setImageResource(R.drawable.stop_recording);
            modeSwitchButton.setImageResource(R.drawable.video_toggle1);
        } else {
            captureButton.setImageResource(R.drawable.shutter_video_default);
            modeSwitchButton.setImageResource(R.drawable.video_toggle);
            // The mic icon and flag are reset so the next recording starts with the mic on.
            micButton.setImageResource(R.drawable.mic);
            // Resetting the flag and icon does not call onMicToggled on the listener.
            AppSettings.isMicOff = false;
        }
        // While recording, the gallery button and its background are hidden and the mic button is
        // shown; otherwise the reverse.
        setRecordingVisibility(recording);
    }

    /**
     * Sets camera control icons to video or image mode icons
     */
    public void setModeIcons(boolean video) {
        if (video) {
            captureButton.setImageResource(R.drawable.shutter_video_default);
            modeSwitchButton.setImageResource(R.drawable.video_toggle);
        } else {
            captureButton.setImageResource(R.drawable.shutter_default);
            modeSwitchButton.setImageResource(R.drawable.camera_toggle);
        }
    }

    /**
     * Shows/Hides Gallery/Mic buttons based on recording mode.
     */
    public void setRecordingVisibility(boolean recording) {
        if (recording) {
            galleryButton.setVisibility(View.INVISIBLE);
            galleryBackgroundButton.setVisibility(View.INVISIBLE);
            micButton.setVisibility(View.VISIBLE);
        } else {
            galleryButton.setVisibility(View.VISIBLE);
            galleryBackgroundButton.setVisibility(View.VISIBLE);
            micButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that is not a CameraControlListener fails at attach time instead of at the first
        // click.
        if(activity instanceof CameraControlListener) {
            callback = (CameraControlListener)activity;
        } else {
            throw new ClassCastException();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rv =  inflater.inflate(R.layout.right_side_view, container, false);

        modeSwitchButton = rv.findViewById(R.id.modeSwitchBtn);
        captureButton = rv.findViewById(R.id.capturePreviewButton);
        galleryButton = rv.findViewById(R.id.galleryViewBtn);
        galleryBackgroundButton = rv.findViewById(R.id.galleryBackground);
        // The background is a square of 6.5 × screen inches × scaled density, centred in its
        // parent; 5 inches at 3.0 gives 97 px per side.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) (AppSettings.screenSizeInches * AppSettings.scaledDensity * 6.5), (int) (AppSettings.screenSizeInches * AppSettings.scaledDensity * 6.5));
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        galleryBackgroundButton.setLayoutParams(lp);
        // Kept disabled, so only galleryButton responds to taps.
        galleryBackgroundButton.setEnabled(false);
        micButton = rv.findViewById(R.id.videoMic);

        modeSwitchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleMode();
            }
        });

        captureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCaptureClick();
            }
        });

        /* Notify the listener when the gallery 'button' is clicked. */
        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onGalleryClick();
            }
        });
        // Loaded before the view is returned, so any setGalleryThumbnail call after onCreateView
        // can play it.
        zoomOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.zoom_out);

        micButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                // Each tap flips AppSettings.isMicOff. The listener receives true when the mic
                // comes back on and false when it goes off.
                if(AppSettings.isMicOff == false){
                    AppSettings.isMicOff = true;
                    micButton.setImageResource(R.drawable.mic_off);
                    callback.onMicToggled(false);
                    showToast("Microphone is OFF");
                }else {
                    AppSettings.isMicOff = false;
                    micButton.setImageResource(R.drawable.mic);
                    callback.onMicToggled(true);
                    showToast("Microphone is ON");
                }
            }
        });
        return rv;
    }
}
