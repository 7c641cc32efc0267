package flashlight.enlight.control;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import flashlight.enlight.LumosApplication;

/**
 * The camera torch as a light: start finds a camera with a flash unit (the back one first),
 * setActive switches its torch mode, stop switches it off and lets the camera go.
 * Failures are thrown as RuntimeExceptions whose cause is a TorchException when the device has
 * no torch, or the camera's own error otherwise.
 */
public class TorchDeviceImpl implements LightController {

    private CameraManager cameraManager;
    private String cameraId;

    @Override
    public void start() {
        cameraManager = (CameraManager) LumosApplication.Companion.getApplication()
                .getSystemService(Context.CAMERA_SERVICE);
        try {
            String found = null;
            for (String id : cameraManager.getCameraIdList()) {
                CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(id);
                // The key can be absent (null). Only an explicit true counts as a flash unit.
                if (!Boolean.TRUE.equals(characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE))) {
                    continue;
                }
                Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                // The first camera with a flash is taken, then replaced by any back-facing one.
                // With several back cameras, the last one listed wins.
                if (found == null || (facing != null && facing == CameraCharacteristics.LENS_FACING_BACK)) {
                    found = id;
                }
            }
            if (found == null) {
                // Wrapping TorchException lets callers tell "no torch" from a camera error by the
                // cause.
                throw new RuntimeException(new TorchException("no camera with a flash unit"));
            }
            // Set only on success. A failed start leaves cameraId as it was.
            cameraId = found;
        } catch (CameraAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void setActive(boolean activity) {
        if (cameraId == null) {
            throw new IllegalStateException("torch not started");
        }
        try {
            // An unknown id throws IllegalArgumentException, which is unchecked and passes through
            // unwrapped.
            cameraManager.setTorchMode(cameraId, activity);
        } catch (CameraAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void stop() {
        if (cameraId != null) {
            try {
                cameraManager.setTorchMode(cameraId, false);
            } catch (CameraAccessException | IllegalArgumentException e) {
                // The camera is gone or busy: its torch is not ours to switch off any more.
            }
        }
        // Cleared even when switching off failed, so isActive turns false either way.
        cameraId = null;
    }

    @Override
    public boolean isActive() {
        // This means started, not lit: it stays true after setActive(false).
        return cameraId != null;
    }

    public static class TorchException extends Exception {
        public TorchException(String message) {
            super(message);
        }
    }
}
