package com.fenrenix.webeecam.service;

import android.graphics.Bitmap;
import com.fenrenix.webeecam.service.UVCCallback;

interface UVCService2 {
    int registerCallback(UVCCallback callback);
    void close(int id);
    void open(int id);
    void startPreview(int id);
    void setEnabled(int id, boolean enable);
    void setResolution(int id, int index);
    void startCapture(int id);
    void setFocus(int id);
    void pause(int id);
    void setBrightness(int id, int brightness);
    void setOption(int id, boolean enable);
    void selectCamera(int id);
    void setOverlayBitmap(int id, in Bitmap bitmap);
    void setStreamFormat(int id, String streamingURL, int bitrate, int iframe, int videoformat);
    void reset(int id);
    void setParam(int id, int reqtype, int value);
    void stopCapture(int id);
    void resume(int id);
    void release(int id);
}
