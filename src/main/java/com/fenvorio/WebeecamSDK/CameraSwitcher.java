package com.fenvorio.WebeecamSDK;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import java.io.IOException;

/**
 * The phone camera shown with the USB preview (picture-in-picture). A camera type is a facing of
 * Camera.CameraInfo: 0 back, 1 front. getCameraType() is -1 while no phone camera runs.
 */
class CameraSwitcher {
    private Camera camera;
    private int cameraType = -1;

    int getCameraType() {
        return cameraType;
    }

    boolean isValidCameraType(int type) {
        return type == Camera.CameraInfo.CAMERA_FACING_BACK || type == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    /**
     * Id of the first camera facing that way, or -1 if the phone has none.
     */
    private int findCamera(int type) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == type) return id;
        }
        return -1;
    }

    /**
     * Parameters of the camera of that type, or null if the phone has none. A camera that cannot be
     * opened raises EncodeException.
     */
    Camera.Parameters getParameters(int type) throws EncodeException {
        if (type == cameraType) return camera.getParameters();
        int id = findCamera(type);
        if (id < 0) return null;
        try {
            Camera probe = Camera.open(id);
            Camera.Parameters params = probe.getParameters();
            probe.release();
            return params;
        } catch (RuntimeException e) {
            throw new EncodeException("Camera " + type + " cannot be opened: " + e.getMessage());
        }
    }

    /**
     * Stops any running phone camera, then shows the camera of that type into the texture.
     */
    boolean startCamera(int type, Camera.Parameters params, SurfaceTexture texture) {
        stopCamera();
        int id = findCamera(type);
        if (id < 0) return false;
        try {
            camera = Camera.open(id);
            camera.setParameters(params);
            camera.setPreviewTexture(texture);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            if (camera != null) camera.release();
            camera = null;
            return false;
        }
        cameraType = type;
        return true;
    }

    void stopCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        cameraType = -1;
    }
}
