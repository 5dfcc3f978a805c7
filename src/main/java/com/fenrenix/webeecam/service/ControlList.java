/*
 * Writes the map to a Parcel as a count, then for each entry its name, a 0/1 presence flag and,
 * when present, one int array. createFromParcel reads the same layout back in the same order and
 * rebuilds each CameraControl. Both sides must change together, or reading shifts off the written
 * fields.
 */
package com.fenrenix.webeecam.service;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvorio.WebeecamSDK.CameraControl;

import java.util.HashMap;
import java.util.Map;

/**
 * The control map (menu name to CameraControl) that CameraServer hands to UVCCallback clients. A
 * control the controller could not read is stored as null and travels as null.
 */
public class ControlList implements Parcelable {

    public final HashMap<String, CameraControl> controls;

    public ControlList(HashMap<String, CameraControl> controls) {
        // The map itself is copied, but the CameraControl objects in it are shared with the
        // caller.
        this.controls = new HashMap<String, CameraControl>(controls);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(controls.size());
        for (Map.Entry<String, CameraControl> entry : controls.entrySet()) {
            dest.writeString(entry.getKey());
            CameraControl control = entry.getValue();
            // The flag is what lets a null control survive the trip; without it the reader could
            // not tell whether an array follows.
            dest.writeInt(control == null ? 0 : 1);
            if (control != null) {
                // The array order must match the indices createFromParcel uses, with supported
                // written as 1 or 0.
                dest.writeIntArray(new int[]{control.getValue(), control.getDefaultValue(),
                        control.getMin(), control.getMax(), control.getStep(), control.isSupported() ? 1 : 0});
            }
        }
    }

    public static final Creator<ControlList> CREATOR = new Creator<ControlList>() {
        @Override
        public ControlList createFromParcel(Parcel in) {
            HashMap<String, CameraControl> map = new HashMap<String, CameraControl>();
            // Entries come out in whatever order the HashMap gave; reading does not depend on it,
            // since each name is stored with its own data.
            for (int n = in.readInt(); n > 0; n--) {
                String name = in.readString();
                CameraControl control = null;
                if (in.readInt() == 1) {
                    // current, default, min, max, step, supported
                    int[] v = in.createIntArray();
                    control = new CameraControl(v[0], v[1], v[2], v[3], v[4]);
                    // Supported is applied after construction, from the sixth array slot.
                    control.setSupported(v[5] == 1);
                }
                map.put(name, control);
            }
            return new ControlList(map);
        }

        @Override
        public ControlList[] newArray(int size) {
            return new ControlList[size];
        }
    };
}
