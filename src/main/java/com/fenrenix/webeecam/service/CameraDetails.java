package com.fenrenix.webeecam.service;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvorio.WebeecamSDK.VideoProperty;

import java.util.ArrayList;

/**
 * The camera's modes that CameraServer hands to UVCCallback#onPreviewReady. A copy of the list is
 * kept, so a later clear of the controller's shared list does not empty it.
 */
public class CameraDetails implements Parcelable {

    public final ArrayList<VideoProperty> videoProperties;

    public CameraDetails(ArrayList<VideoProperty> videoProperties) {
        this.videoProperties = new ArrayList<VideoProperty>(videoProperties);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(videoProperties.size());
        for (VideoProperty property : videoProperties) {
            dest.writeString(property.getFormat());
            dest.writeInt(property.getWidth());
            dest.writeInt(property.getHeight());
            dest.writeInt(property.getFps());
        }
    }

    public static final Creator<CameraDetails> CREATOR = new Creator<CameraDetails>() {
        @Override
        public CameraDetails createFromParcel(Parcel in) {
            ArrayList<VideoProperty> list = new ArrayList<VideoProperty>();
            // Arguments are read left to right: format, width, height, fps.
            for (int n = in.readInt(); n > 0; n--) {
                list.add(new VideoProperty(in.readString(), in.readInt(), in.readInt(), in.readInt()));
            }
            return new CameraDetails(list);
        }

        @Override
        public CameraDetails[] newArray(int size) {
            return new CameraDetails[size];
        }
    };
}
