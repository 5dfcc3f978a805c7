/*
 * Builds a four-column RecyclerView grid in onCreateView. updateOptions clears the grid and
 * rebuilds four sections, each under a header: preview sizes, capture sizes, formats, and the
 * frame rates from WebeecamActivity.getFpsOptions. The selected ids live in fields, so they
 * survive each rebuild and are highlighted again at its end. Taps come back through
 * GridSelectionListener: showSetting stores the id for its section and forwards it, and
 * onFpsSelected only forwards. updateOptions needs the adapter made in onCreateView, so it must
 * come after it.
 */
package com.fenrenix.webeecam.settings;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenrenix.webeecam.FormatCapabilities;
import com.fenrenix.webeecam.R;
import com.fenrenix.webeecam.WebeecamActivity;
import com.fenrenix.webeecam.adapter.GridItem;
import com.fenrenix.webeecam.adapter.GridListAdapter;
import com.fenrenix.webeecam.adapter.HeaderItem;
import com.fenrenix.webeecam.adapter.ListItem;
import com.fenrenix.webeecam.adapter.SpinnerItem;
import com.fenrenix.webeecam.listener.GridSelectionListener;
import com.fenrenix.webeecam.listeners.FormatCallbacks;

import java.util.ArrayList;
import java.util.List;

/**
 * Resolution menu: preview sizes (ids 20-22), still capture sizes (31-45), formats (50 MJPG, 51
 * uncompressed) and the frame rates of the current preview size. The activity sets the selected
 * ids and calls updateOptions with what the camera offers.
 */
public class ModeListener extends Fragment implements GridSelectionListener {
    /** Items of one section share a size, so highlightGroup keeps one selection per section. */
    private static final int PREVIEW = 1, CAPTURE = 2, FORMAT = 3, FPS = 4;
    /**
     * This array, CAPTURE_ICONS and the sizes array in updateOptions line up by index, 13 entries
     * each. Index 5, for example, is id 38, icon res_2048x1536 and caps.res2048x1536. Ids 36 and
     * 37 are not used.
     */
    private static final int[] CAPTURE_IDS = {31, 32, 33, 34, 35, 38, 39, 40, 41, 42, 43, 44, 45};
    private static final int[] CAPTURE_ICONS = {R.drawable.res_320x240, R.drawable.res_640x480,
            R.drawable.res_960x540, R.drawable.res_1280x720, R.drawable.res_1920x1080,
            R.drawable.res_2048x1536, R.drawable.res_2304x1536, R.drawable.res_2688x1520,
            R.drawable.res_2592x1944, R.drawable.res_3264x2448, R.drawable.res_4096x2160,
            R.drawable.res_3840x2160, R.drawable.res_4208x3120};

    /**
     * -1 until the activity or a tap sets them.
     */
    public int previewResolutionId = -1, captureResolutionId = -1, formatId = -1;
    private FormatCallbacks callback;
    private GridListAdapter adapter;
    private final List<ListItem> items = new ArrayList<>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement FormatCallbacks, or this cast throws.
        callback = (FormatCallbacks) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recyclerView = new RecyclerView(getActivity());
        // Four columns, the same count given to the adapter and to setupSpanLookup.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 4);
        recyclerView.setLayoutManager(layoutManager);
        // Creating the adapter casts the host to WebeecamActivity, so this fragment works only
        // inside one.
        adapter = new GridListAdapter(items, this, (WebeecamActivity) getActivity(), 4);
        adapter.setupSpanLookup(4, layoutManager);
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }

    /**
     * Lists the options the camera offers in the current format and highlights the selected ids.
     */
    public void updateOptions(FormatCapabilities caps) {
        // The adapter is cleared first, so repeated calls do not stack duplicate items.
        adapter.clear();
        adapter.addItem(new HeaderItem(getString(R.string.preview_resolution)));
        // A size the camera does not offer adds nothing, but its section header is still added.
        addOption(caps.vgaPreview, R.drawable.res_vga, 20, PREVIEW);
        addOption(caps.hdPreview, R.drawable.res_hd, 21, PREVIEW);
        addOption(caps.fhdPreview, R.drawable.res_fhd, 22, PREVIEW);
        adapter.addItem(new HeaderItem(getString(R.string.capture_resolution)));
        boolean[] sizes = {caps.res320x240, caps.res640x480, caps.res960x540, caps.res1280x720,
                caps.res1920x1080, caps.res2048x1536, caps.res2304x1536, caps.res2688x1520,
                caps.res2592x1944, caps.res3264x2448, caps.res4096x2160, caps.res3840x2160,
                caps.res4208x3120};
        for (int i = 0; i < sizes.length; i++) {
            addOption(sizes[i], CAPTURE_ICONS[i], CAPTURE_IDS[i], CAPTURE);
        }
        adapter.addItem(new HeaderItem(getString(R.string.preview_format)));
        addOption(caps.mjpgAvailable, R.drawable.format_mjpg, 50, FORMAT);
        addOption(caps.uncompressedAvailable, R.drawable.format_yuv, 51, FORMAT);
        adapter.addItem(new HeaderItem(getString(R.string.frame_rate)));
        // The frame rates come from the activity at each rebuild, not from caps.
        for (int fps : ((WebeecamActivity) getActivity()).getFpsOptions()) {
            adapter.addItem(new SpinnerItem(fps, FPS, getResources().getDrawable(R.drawable.fps_background)));
        }
        int color = getResources().getColor(R.color.selectedIconHighlightColor);
        // Highlighting runs after every item exists, so the stored ids find their items.
        adapter.highlightGroup(previewResolutionId, color, PREVIEW);
        adapter.highlightGroup(captureResolutionId, color, CAPTURE);
        adapter.highlightGroup(formatId, color, FORMAT);
    }

    /**
     * The section value doubles as the item's size, which later tells showSetting and
     * highlightGroup what section a tap belongs to.
     */
    private void addOption(boolean offered, int icon, int id, int section) {
        if (offered) {
            adapter.addItem(new GridItem(getResources().getDrawable(icon), id, section));
        }
    }

    /**
     * A tapped size or format becomes the selected id of its section before the activity applies it.
     */
    @Override
    public void showSetting(int setting, int size) {
        // Every GridItem added here is PREVIEW, CAPTURE or FORMAT, so the last branch covers
        // formats.
        if (size == PREVIEW) {
            previewResolutionId = setting;
        } else if (size == CAPTURE) {
            captureResolutionId = setting;
        } else {
            formatId = setting;
        }
        // The highlight moves before the activity applies the choice.
        adapter.highlightGroup(setting, getResources().getColor(R.color.selectedIconHighlightColor), size);
        callback.onResolutionSelected(setting);
    }

    @Override
    public void onFpsSelected(int fps) {
        // The frame rate is not stored or highlighted here; it goes straight to the activity.
        callback.onFpsSelected(fps);
    }
}
