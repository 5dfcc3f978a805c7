package com.fenrenix.webeecam.settings;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenrenix.webeecam.AppSettings;
import com.fenrenix.webeecam.R;
import com.fenrenix.webeecam.WebeecamActivity;
import com.fenrenix.webeecam.adapter.GridItem;
import com.fenrenix.webeecam.adapter.GridListAdapter;
import com.fenrenix.webeecam.adapter.ListItem;
import com.fenrenix.webeecam.listener.GridSelectionListener;
import com.fenrenix.webeecam.listeners.PipCallbacks;

import java.util.ArrayList;
import java.util.List;

/**
 * Picture-in-picture menu: PIP on/off, the inset's corner (73 bottom left, 74 bottom right, 75
 * top right, 76 top left), switch phone camera (77) and swap main and inset (78). The corner and
 * action grid shows once the activity reports PIP running (showPipControls).
 */
public class GalleryListener extends Fragment implements GridSelectionListener {
    /** Corners share one size, so one of them is highlighted; the two actions share another. */
    private static final int CORNER = 1, ACTION = 2;
    private static final int[] ICONS = {R.drawable.pip_bottom_left, R.drawable.pip_bottom_right,
            R.drawable.pip_top_right, R.drawable.pip_top_left, R.drawable.pip_switch_camera, R.drawable.pip_swap};

    public int selectedPosition = 74;
    private PipCallbacks callback;
    private ToggleButton pipToggle;
    private RecyclerView pipGrid;
    private GridListAdapter adapter;
    private final List<ListItem> items = new ArrayList<>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        callback = (PipCallbacks) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pip_view, container, false);
        pipToggle = view.findViewById(R.id.pipToggle);
        pipGrid = view.findViewById(R.id.pipGrid);
        pipGrid.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        adapter = new GridListAdapter(items, this, (WebeecamActivity) getActivity(), 4);
        pipGrid.setAdapter(adapter);
        listItems(true);
        pipToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!pipToggle.isChecked()) {
                    pipGrid.setVisibility(View.INVISIBLE);
                }
                callback.onPipToggled(pipToggle.isChecked());
            }
        });
        return view;
    }

    /**
     * Switching the phone camera is offered only when both of them exist.
     */
    private void listItems(boolean canSwitchCamera) {
        adapter.clear();
        for (int i = 0; i < ICONS.length; i++) {
            if (i != 4 || canSwitchCamera) {
                adapter.addItem(new GridItem(getResources().getDrawable(ICONS[i]), 73 + i, i < 4 ? CORNER : ACTION));
            }
        }
        adapter.highlightGroup(selectedPosition, getResources().getColor(R.color.selectedIconHighlightColor), CORNER);
    }

    public void showPipControls() {
        pipToggle.setChecked(true);
        pipGrid.setVisibility(View.VISIBLE);
        adapter.highlightGroup(selectedPosition, getResources().getColor(R.color.selectedIconHighlightColor), CORNER);
    }

    /**
     * frontFound and backFound tell which phone cameras (ids 1 and 0) exist. PIP needs one of
     * them. permissionPending (the camera permission came after the attach) changes nothing here.
     */
    public void updatePipState(boolean frontFound, boolean backFound, boolean permissionPending) {
        pipToggle.setEnabled(frontFound || backFound);
        listItems(frontFound && backFound);
    }

    public void resetPipState(boolean pipOn, boolean hideControls) {
        pipToggle.setChecked(pipOn);
        if (hideControls) {
            pipGrid.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The shared state is turned first, so the activity acts on the new phone camera (77) or the
     * new main source (78: 64 USB, 65 phone).
     */
    @Override
    public void showSetting(int action, int size) {
        if (size == CORNER) {
            selectedPosition = action;
            adapter.highlightGroup(action, getResources().getColor(R.color.selectedIconHighlightColor), CORNER);
        } else if (action == 77) {
            AppSettings.androidCameraId = 1 - AppSettings.androidCameraId;
        } else {
            AppSettings.previewSource = AppSettings.previewSource == 64 ? 65 : 64;
        }
        callback.onPipAction(action);
    }

    @Override
    public void onFpsSelected(int fps) {
        // the PIP menu lists no frame rates
    }
}
