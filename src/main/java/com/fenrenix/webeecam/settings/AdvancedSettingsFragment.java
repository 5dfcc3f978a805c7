package com.fenrenix.webeecam.settings;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenrenix.webeecam.R;
import com.fenrenix.webeecam.listeners.PreviewCallbacks;

/**
 * Left menu: opens and closes the resolution, camera settings and PIP menus, opens About, and
 * shows the pencil in its colour while annotation is on. The button of the menu last opened is
 * highlighted until the activity closes the menu (resetMenu).
 */
public class AdvancedSettingsFragment extends Fragment {
    private PreviewCallbacks callback;
    private View[] menuButtons;
    private ImageView pencilView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        callback = (PreviewCallbacks) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.left_menu_view, container, false);
        pencilView = view.findViewById(R.id.pencilState);
        menuButtons = new View[]{view.findViewById(R.id.resolutionMenuBtn), view.findViewById(R.id.cameraSettingsBtn), view.findViewById(R.id.pipMenuBtn)};
        View.OnClickListener menuClick = new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                for (View b : menuButtons) {
                    b.setSelected(b == button);
                }
                if (button == menuButtons[0]) {
                    callback.onResolutionMenuToggled();
                } else if (button == menuButtons[1]) {
                    callback.onCameraSettingsToggled();
                } else {
                    callback.onPipMenuToggled();
                }
            }
        };
        for (View b : menuButtons) {
            b.setOnClickListener(menuClick);
        }
        view.findViewById(R.id.aboutBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                callback.onAboutClicked();
            }
        });
        return view;
    }

    public void resetMenu() {
        for (View b : menuButtons) {
            b.setSelected(false);
        }
    }

    /**
     * Shows the pencil tinted with the ARGB color while enabled, hides it otherwise.
     */
    public void setPencilState(boolean enabled, int color) {
        pencilView.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
        if (enabled) {
            pencilView.setColorFilter(color);
        }
    }
}
