/*
 * Robolectric shadows that stand in for device services in the kiosk tests. Tests put data in
 * static fields (faces, jpeg) that the shadows hand back. FaceDetection also records the last
 * detector that was asked whether it is operational, so a test can push frames into that instance.
 * These statics outlive a single test; KioskBridgesTest clears faces after each one.
 */
package com.brivador.android.catshark;

import android.app.Activity;
import android.hardware.Camera;
import android.location.LocationManager;
import android.util.SparseArray;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Tasks;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;

import java.lang.reflect.Proxy;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/** What a device gives and Robolectric can't: Play services' face detection and fused location, a camera picture. */
public final class DeviceShadows {
    private DeviceShadows() {}

    /** Play services' face module: operational, finds the faces a test puts in {@link #faces}. */
    @Implements(FaceDetector.class)
    public static class FaceDetection {
        static final SparseArray<Face> faces = new SparseArray<>();
        static FaceDetector lastOperational;
        @RealObject private FaceDetector real;

        @Implementation
        protected boolean isOperational() {
            // A detector is recorded only once it has been asked isOperational; sendFrames in the
            // bridge tests needs such a detector to exist.
            lastOperational = real;
            return true;
        }

        @Implementation
        protected SparseArray<Face> detect(Frame frame) {
            // A copy, so later changes to faces by a test don't alter a result already handed out.
            return faces.clone();
        }
    }

    /** Play services' fused provider: answers the last location with the LocationManager's last GPS fix. */
    @Implements(LocationServices.class)
    public static class FusedLocation {
        @Implementation
        protected static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
            LocationManager locationManager = activity.getSystemService(LocationManager.class);
            return (FusedLocationProviderClient) Proxy.newProxyInstance(FusedLocationProviderClient.class.getClassLoader(),
                    new Class<?>[]{FusedLocationProviderClient.class}, (proxy, method, args) -> {
                        // A no-argument call reaches the handler with null args. Each call reads
                        // the GPS provider's current last fix, which is null until a test sets
                        // one.
                        if (method.getName().equals("getLastLocation") && args == null) {
                            return Tasks.forResult(locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
                        }
                        // Any other client method throws, naming the method.
                        throw new UnsupportedOperationException(method.getName());
                    });
        }
    }

    /** A camera that takes the picture given in {@link #jpeg}. */
    @Implements(Camera.class)
    public static class PictureCamera extends ShadowCamera {
        static byte[] jpeg;
        @RealObject private Camera real;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                                   Camera.PictureCallback postview, Camera.PictureCallback jpegCallback) {
            if (shutter != null) shutter.onShutter();
            // The jpeg callback gets the very array the test stored, synchronously. The raw and
            // postview callbacks are never called.
            jpegCallback.onPictureTaken(jpeg, real);
        }
    }
}
