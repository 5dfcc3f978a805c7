package com.fenrenix.webeecam.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;
import android.util.SparseArray;

public class UVCService extends Service {

	private final static SparseArray<CameraServer> services = new SparseArray<CameraServer>();
	private final static Object lock = new Object();
    /**
     * onBind returns this one stub to every client, so all clients share one registration id.
     * Each client's callback is kept under its calling process id.
     */
    UVCService2.Stub binder = new UVCService2.Stub() {
        private final SparseArray<UVCCallback> callbacks = new SparseArray<UVCCallback>();
        @Override
        public void close(int id) {
            final CameraServer service = getService(id);
            if (service != null) {
				service.stopCamera();
			}
        }
        @Override
        public int registerCallback(UVCCallback callback) {
            CameraServer service = null;
			// The id is this stub's hashCode, so repeated registrations map to the same
			// CameraServer entry.
			int id = this.hashCode();
			synchronized (lock) {
				callbacks.put(Binder.getCallingPid(), callback);
				service = services.get(id);
				if (service == null) {

					// create new interface object
					int key = this.hashCode();
					// The lock is reentrant here because the outer block already holds it.
					synchronized (lock) {
						service = services.get(key);
						if (service == null) {
							service = CameraServer.create(UVCService.this);

							services.append(key, service);
						} else
							Log.w("UVCService", "service already exist before connection");
						// Wakes any getService call that is waiting for this id to be registered.
						lock.notifyAll();
					}

					service = services.get(key);
					// A null from CameraServer.create leaves no usable entry, and the client
					// receives -1 instead of an id.
					if (service == null) {
						// notify failed error to camera client
						Log.e("UVCService", "failed to open USB device(has no permission) and notify to cameraclient");
						return  -1;
					}
				}
			}
			if (service != null) {
				service.registerCallback(callback);
			}
            return id;
        }
        @Override
        public void open(int id) {
            final CameraServer service = getService(id);
            if (service != null) {
                service.beginRecording();
            }
        }

        @Override
        public void startPreview(int id) {
            final CameraServer service = getService(id);
            if (service != null) {
                service.openCamera();
            }
        }
        @Override
        public void setEnabled(int id, boolean enable) {
            final CameraServer service = getService(id);
            if (service != null) {
                service.setAnnotationMode(enable);
            }
        }
        @Override
        public void setResolution(int id, int index) {
            final CameraServer service = getService(id);
            if (service != null) {
                service.initCamera(index);
            }
        }
        @Override
        public void startCapture(int id) {
            final CameraServer service = getService(id);
            if (service != null) {
                service.stopPreview();
            }
        }
        @Override
        public void setFocus(int id) {
			// The server is removed and shut down only when unregisterCallback returns true. The
			// calling client's stored callback is cleared in either case.
			synchronized (lock) {
				UVCCallback callback = callbacks.get(Binder.getCallingPid());
				callbacks.remove(Binder.getCallingPid());
				CameraServer service = services.get(id);
				// A client that registered nothing has nothing to remove.
				if (service != null && callback != null) {
					// remove callback from serveice
					if (service.unregisterCallback(callback)) {
						// remove service from client list
						services.remove(id);
						if (service !=null)
							service.shutdown();
					}
				}
			}
		}
        @Override
        public void pause(int id) {
            final CameraServer service = getService(id);
            if (service != null) {
                service.startRecording();
            }
        }
        @Override
        public void setBrightness(int id, int brightness) {
            final CameraServer service = getService(id);
            if (service != null) {
                service.setDisplayMode(brightness);
            }
        }
        @Override
        public void setOption(int id, boolean enable) {
            final CameraServer service = getService(id);
            if (service != null) {
                service.setAudioMode(enable);
            }
        }
        @Override
        public void selectCamera(int id) {
            final CameraServer service = getService(id);
            if (service != null) {
                service.checkDevices();
            }
        }
        @Override
        public void setOverlayBitmap(int id, Bitmap bitmap) {
            final CameraServer service = getService(id);
            if (service != null) {
                service.setOverlayBitmap(bitmap);
            }
        }
        @Override
        public void setStreamFormat(int id, String streamingURL, int bitrate, int iframe, int videoformat) {
            final CameraServer service = getService(id);
            if (service != null) {
                service.configurePreview(streamingURL, bitrate, iframe, videoformat);
            }
        }
        @Override
        public void reset(int id) {
            final CameraServer service = getService(id);
            if (service != null) {
                service.stopRecording();
            }
        }
        @Override
        public void setParam(int id, int reqtype, int value) {
            final CameraServer service = getService(id);
            if (service != null) {
                service.setCameraParameter(reqtype, value);
            }
        }
        @Override
        public void stopCapture(int id) {
            final CameraServer service = getService(id);
            if (service != null) {
                service.resetCamera();
            }
        }
        @Override
        public void resume(int id) {
            final CameraServer service = getService(id);
            if (service != null) {
                service.cancelPendingParameter();
            }
        }
        @Override
        public void release(int id) {
            final CameraServer service = getService(id);
            if (service != null) {
                service.requestCapture();
            }
        }
    };

    /**
     * Id 0 picks the first registered server, if one exists. Any other id that is not yet
     * registered waits once on the lock, for at most a second. That wait ends when a registration
     * calls notifyAll, at the timeout, or when the thread is interrupted. After that, the result
     * is looked up again and may still be null.
     */
    private static CameraServer getService(final int id) {
        CameraServer service = null;
        synchronized (lock) {
			if (id == 0 && services.size() > 0) {
				service = services.valueAt(0);
			} else {
				// wait once for the service to be registered
				if (services.get(id) == null) {
					try {
						// wait releases the lock, which lets registerCallback enter and append the
						// server.
						lock.wait(1000);
					} catch (final InterruptedException e) {
					}
				}
				service = services.get(id);
			}
		}
        return service;
    }

	@Override
	public IBinder onBind(Intent intent) {
		Log.d("UVCService", "On bind");
		return binder;
	}

}
