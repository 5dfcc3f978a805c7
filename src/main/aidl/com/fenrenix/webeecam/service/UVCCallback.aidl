package com.fenrenix.webeecam.service;

import com.fenrenix.webeecam.service.CameraDetails;
import com.fenrenix.webeecam.service.ControlList;

interface UVCCallback {
    void onPreviewReady(int vendorId, int productId, in CameraDetails details, int speed, String version);
    void onPreviewError(int code);
    void onManualControlsLoaded(in ControlList controls);
    void onAutoControlsLoaded(in ControlList controls);
    void onPermissionRequired();
    void onCaptureFinished();
    void onRecordingFinished();
    void onRecordingStarted(boolean success);
    void onPipModeChanged(boolean success, int position);
    void onControlAvailability(boolean success, boolean isPreviewStarted);
    void onReleased();
    void onDeviceDetached();
    void onDeviceAlreadyOpen();
}
