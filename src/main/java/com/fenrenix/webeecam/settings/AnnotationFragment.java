/*
 * Wires the toggle, the clear button and the five colour buttons to the host's
 * AnnotationCallbacks. A colour button's id comes from its place in COLOR_BUTTONS, 85 plus the
 * index. The toggle does not change its own label; the host must call setAnnotationEnabled, which
 * also shows or hides the colours and clear. setSelectedColor and setAnnotationEnabled use
 * rootView, so they work only after onCreateView.
 */
package com.fenrenix.webeecam.settings;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.fenrenix.webeecam.R;
import com.fenrenix.webeecam.listeners.AnnotationCallbacks;

/**
 * Annotation bar: drawing on/off, and while on the pencil colours (85 red, 86 green, 87 blue, 88
 * white, 89 black) and clear. The activity reports the resulting state through
 * setAnnotationEnabled.
 */
public class AnnotationFragment extends Fragment {
    /**
     * The order fixes the colour ids: index 2, penBlue, is 87.
     */
    private static final int[] COLOR_BUTTONS = {R.id.penRed, R.id.penGreen, R.id.penBlue, R.id.penWhite, R.id.penBlack};

    /**
     * Held on the fragment, so a rebuilt view gets the last choice back when onCreateView
     * reapplies it.
     */
    public int selectedColor = 85;
    private AnnotationCallbacks callback;
    private View rootView;
    private Button annotationButton;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement AnnotationCallbacks, or this cast throws
        // ClassCastException.
        callback = (AnnotationCallbacks) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.annotation_view, container, false);
        annotationButton = rootView.findViewById(R.id.annotationToggle);
        annotationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onAnnotationToggled();
            }
        });
        rootView.findViewById(R.id.annotationClear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onAnnotationCleared();
            }
        });
        for (int i = 0; i < COLOR_BUTTONS.length; i++) {
            // A final copy per loop pass, so each listener keeps its own id.
            final int color = 85 + i;
            rootView.findViewById(COLOR_BUTTONS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The bar highlights the choice itself before telling the host.
                    setSelectedColor(color);
                    callback.onPencilColorSelected(color);
                }
            });
        }
        setSelectedColor(selectedColor);
        // A fresh view always starts in the off state until the host reports otherwise.
        setAnnotationEnabled(false);
        return rootView;
    }

    /**
     * The selected colour shows at full strength, the others faded.
     */
    public void setSelectedColor(int color) {
        selectedColor = color;
        for (int i = 0; i < COLOR_BUTTONS.length; i++) {
            // For colour 87, index 2 gets alpha 1 and the other four 0.4.
            rootView.findViewById(COLOR_BUTTONS[i]).setAlpha(85 + i == color ? 1f : 0.4f);
        }
    }

    public void setAnnotationEnabled(boolean enabled) {
        annotationButton.setText(enabled ? R.string.annotation_on : R.string.annotation_off);
        // GONE, not INVISIBLE, so the hidden buttons take no room and the bar shrinks to the
        // toggle.
        int visibility = enabled ? View.VISIBLE : View.GONE;
        for (int id : COLOR_BUTTONS) {
            rootView.findViewById(id).setVisibility(visibility);
        }
        rootView.findViewById(R.id.annotationClear).setVisibility(visibility);
    }
}
