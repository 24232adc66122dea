/*
 * Calls the WebView's JavaScript bridges directly, as the page's scripts would. Each answer is
 * checked through the last script the kiosk evaluated, expected as a ts.trigger call with an event
 * name and payload. Storage, camera, capture, location and the debug and window-size reports each
 * get a test. The face and picture shadows are on for the whole class; the fused-location shadow
 * is added only where a fix is needed. Permission flows are driven by feeding results to
 * onRequestPermissionsResult and pressing the rationale dialog's positive button.
 */
package com.brivador.android.catshark;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.brivador.android.catshark.fragments.KioskFragment;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.face.Contour;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.Landmark;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Base64;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The page's bridges, called as its JavaScript would. */
@Config(shadows = {DeviceShadows.FaceDetection.class, DeviceShadows.PictureCamera.class})
public class KioskBridgesTest extends KioskTestBase {

    @After
    public void clearDevice() {
        // The camera list and the detector's faces are static state, so they are reset here or
        // they would leak into the next test.
        ShadowCamera.clearCameraInfo();
        DeviceShadows.FaceDetection.faces.clear();
    }

    @Test
    public void storageBridgeAnswersFromStoredPreferences() {
        startKiosk();
        KioskFragment.KioskStorageInterface storage = bridge("AndroidStorage");
        // Each answer carries the request's id, and values come back as JSON.
        storage.set("1", "k", "v");
        assertEquals("ts.trigger('storageSet', {\"id\":\"1\"});", lastJs());
        storage.get("2", "k");
        assertEquals("ts.trigger('storageGet', {\"id\":\"2\",\"value\":\"v\"});", lastJs());
        storage.getAll("3");
        assertEquals("ts.trigger('storageGetAll', {\"id\":\"3\",\"value\":{\"k\":\"v\"}});", lastJs());
        storage.remove("4", "k");
        assertEquals("ts.trigger('storageRemove', {\"id\":\"4\"});", lastJs());
        // After remove, a missing key is answered with a JSON null value rather than an error.
        storage.get("5", "k");
        assertEquals("ts.trigger('storageGet', {\"id\":\"5\",\"value\":null});", lastJs());
        storage.set("6", "a", "1");
        // clearAll drops every key, including the one set just before it, so getAll then gives an
        // empty object.
        storage.clearAll("7");
        assertEquals("ts.trigger('storageClearAll', {\"id\":\"7\"});", lastJs());
        storage.getAll("8");
        assertEquals("ts.trigger('storageGetAll', {\"id\":\"8\",\"value\":{}});", lastJs());

        storage.set("9", "client_url", "acme"); // the kiosk URL follows: loaded when the screen comes back
        // The lifecycle round trip of pause, stop, restart, start and resume is what brings the
        // screen back here.
        controller.pause().stop().restart().start().resume();
        assertEquals("https://timeclock.vendor.example/kiosk?c=acme", loadedUrl());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void cameraBridgeAsksPermissionPlacesPreviewAndTracksFaces() {
        startKiosk();
        KioskFragment.KioskWebAppInterface page = bridge("Android");
        // A move before any start answers with error 6 instead of a position.
        page.moveCamera(5, 6, 100, 50);
        assertEquals("ts.trigger('error', {error: 6, message: 'Camera must been on to move.'});", lastJs());
        startCamera(page); // no permission yet: asked, refused, asked again from the dialog
        ShadowActivity.PermissionsRequest ask = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, ask.requestedPermissions);
        // A refusal opens the rationale dialog, whose positive button requests the permission
        // again; that shows up below as a new request object.
        activity.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog reAsk = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Camera is required to capture clock-in and out photos.",
                ((TextView) reAsk.findViewById(android.R.id.message)).getText().toString());
        reAsk.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNotSame(ask, shadowOf(activity).getLastRequestedPermission());

        // startCamera passes x 10 and y 20, then 300 and 200. At density 2 these come back as x
        // 20, y 40, height 600 and width 400, and the preview's layout width is that same 400
        // pixels.
        CameraSourcePreview preview = grantAndStartCamera(page); // xhdpi: density 2
        assertEquals("ts.trigger('setupSuccess', {data: {x:20, y:40, height:600, width:400}});", lastJs());
        assertEquals(View.VISIBLE, preview.getVisibility());
        assertEquals(400, preview.getLayoutParams().width);
        page.moveCamera(5, 6, 100, 50);
        // A move is doubled the same way: 5, 6, 100, 50 become x 10, y 12, height 200, width 100.
        assertEquals("ts.trigger('moveSuccess', {data: {x:10, y:12, height:200, width:100}});", lastJs());
        View box = shownFragment().requireView().findViewById(R.id.faceOverlay); // the face box moves with the preview
        // Compared as screen position plus size in one string, so a mismatch shows both
        // rectangles.
        assertEquals(onScreen(preview), onScreen(box));

        // With one face in the shadow's list, detect returns it for every frame until the list is
        // cleared.
        DeviceShadows.FaceDetection.faces.put(1, new Face(1, new PointF(40, 30), 80, 100, 0, 0, 0,
                new Landmark[0], new Contour[0], -1, -1, -1, 1));
        sendFrames(1);
        assertEquals("ts.trigger('faceDetected');", lastJs());
        DeviceShadows.FaceDetection.faces.clear();
        sendFrames(4); // missing for more frames than the tracker waits
        assertEquals("ts.trigger('faceGone');", lastJs());

        page.stopCamera();
        idle();
        // Stopping hides the preview once the main looper has run.
        assertEquals(View.GONE, preview.getVisibility());
    }

    @Test
    public void captureSendsTheBase64Jpeg() throws Exception {
        startKiosk();
        KioskFragment.KioskWebAppInterface page = bridge("Android");
        page.captureImage();
        // Capturing with no camera started answers with error 5.
        assertEquals("ts.trigger('error', {error: 5, message: 'Attempting to take picture when camera is off.'});", lastJs());

        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A real 8 by 6 JPEG built with ImageIO, so the test can decode what the page receives and
        // check its width.
        ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        DeviceShadows.PictureCamera.jpeg = jpeg.toByteArray();
        // The preview's first child is taken as the SurfaceView the camera draws on.
        SurfaceView surface = (SurfaceView) grantAndStartCamera(page).getChildAt(0);
        SurfaceHolder holder = surface.getHolder(); // the surface appears: the camera starts on it
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // Any AsyncTask started by the capture runs inline on this thread, so the captured trigger
        // is already there when lastJs reads it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        page.captureImage();
        String js = lastJs();
        String prefix = "ts.trigger('captured', {data: 'data:image/jpeg;base64,";
        assertTrue(js, js.startsWith(prefix) && js.endsWith("'});"));
        // Cutting off the prefix and the four closing characters leaves only the base64 text. A
        // width of 8 shows the bytes are the shadow camera's picture.
        byte[] image = Base64.getDecoder().decode(js.substring(prefix.length(), js.length() - 4));
        assertEquals(8, ImageIO.read(new ByteArrayInputStream(image)).getWidth());
    }

    @Test
    @Config(shadows = DeviceShadows.FusedLocation.class)
    public void locationBridgeChecksProviderAndPermission() {
        startKiosk();
        KioskFragment.KioskLocationInterface location = bridge("AndroidLocation");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        location.get("0"); // asked before start: answered, no fix yet
        assertEquals("ts.trigger('locationGet', { id: '0', value: 'Unavailable'} );", lastJs());
        // With permission denied and both providers off, start answers Disabled. The next two
        // answers show the provider check comes before the permission check.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLocationManager locationManager = shadowOf(activity.getSystemService(LocationManager.class));
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        location.start("1");
        assertEquals("ts.trigger('locationStart', { id: '1', value: 'Disabled'} );", lastJs());
        // Turning GPS on alone is enough to pass the provider check.
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        location.start("2");
        assertEquals("ts.trigger('locationStart', { id: '2', value: 'Denied'} );", lastJs());
        location.get("3");
        assertEquals("ts.trigger('locationGet', { id: '3', value: 'Denied'} );", lastJs());

        location.permission("4"); // refused: the dialog asks again
        ShadowActivity.PermissionsRequest ask = shadowOf(activity).getLastRequestedPermission();
        // One result per requested permission, here both refused, which brings up the rationale
        // dialog.
        activity.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        AlertDialog reAsk = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Location is required to clock-in and clock-out.",
                ((TextView) reAsk.findViewById(android.R.id.message)).getText().toString());
        reAsk.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNotSame(ask, shadowOf(activity).getLastRequestedPermission());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // With fine location already granted, permission answers Authorized on the spot.
        location.permission("5");
        assertEquals("ts.trigger('locationStart', { id: '5', value: 'Authorized'} );", lastJs());

        location.start("6");
        assertEquals("ts.trigger('locationStart', { id: '6', value: 'Success'} );", lastJs());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        // The fix set on the GPS provider reaches get through the fused shadow, and its longitude
        // and latitude come back as plain numbers.
        fix.setLongitude(-122.25);
        fix.setLatitude(37.5);
        locationManager.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        location.get("7");
        assertEquals("ts.trigger('locationGet', { id: '7', value: { longitude: -122.25, latitude: 37.5}} );", lastJs());
    }

    @Test
    public void lastLocationFailureReachesThePage() throws Exception {
        startKiosk(); // no Play services here: the fused client fails after a moment
        KioskFragment.KioskLocationInterface location = bridge("AndroidLocation");
        location.permission("0");
        ShadowActivity.PermissionsRequest ask = shadowOf(activity).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // Coarse is granted both in the permission state and in the result, while fine is refused;
        // the Authorized answer shows that an approximate grant is enough.
        activity.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED}); // approximate only
        assertEquals("ts.trigger('locationStart', { id: '0', value: 'Authorized'} );", lastJs());
        // Granted before start, so start and get go past the permission check.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        location.start("1");
        location.get("2");
        // The failure arrives after a delay, so this polls in real time. It checks every 20 ms for
        // up to 10 seconds (500 polls), and each lastJs call drains the main looper first.
        for (int waited = 0; !lastJs().contains("locationGet") && waited < 10_000; waited += 20) Thread.sleep(20);
        // Only the start of the value is fixed; the rest is the failure's own text.
        assertTrue(lastJs(), lastJs().startsWith("ts.trigger('locationGet', { id: '2', value: '17: "));
    }

    @Test
    public void debugSettingIsStoredAndWindowSizeIsSent() {
        startKiosk("webview_debug_enabled", "true"); // stored as text by the storage bridge: read as true
        KioskFragment.KioskWebAppInterface page = bridge("Android");
        page.setDebug(false);
        // Calling false and then true leaves the stored setting at true.
        page.setDebug(true);
        KioskFragment.KioskStorageInterface storage = bridge("AndroidStorage");
        storage.getAll("1"); // stored, and answered as a string like every stored value
        assertEquals("ts.trigger('storageGetAll', {\"id\":\"1\",\"value\":{\"webview_debug_enabled\":\"true\"}});", lastJs());

        View content = activity.findViewById(R.id.activity_layout_content);
        content.getLayoutParams().height = 1; // the visible frame changed
        // The layout is dispatched by hand. The expected numbers come from the same visible
        // display frame, so the assertion holds for any screen size.
        content.getViewTreeObserver().dispatchOnGlobalLayout();
        Rect frame = new Rect();
        content.getWindowVisibleDisplayFrame(frame);
        assertEquals("ts.trigger('windowSize', {width: " + frame.width() + ", height: " + frame.height() + " });", lastJs());
    }

    private static void startCamera(KioskFragment.KioskWebAppInterface page) {
        // As the density-2 answers show, the first four arguments are x, y, height and width in
        // page units. The remaining arguments are not checked by these tests.
        page.startCamera(10, 20, 300, 200, "#00FF00", 2, 80, "#000000", 1, 50, 2, 2);
        idle();
    }

    private CameraSourcePreview grantAndStartCamera(KioskFragment.KioskWebAppInterface page) {
        // Grants the camera permission and registers camera 0 as front-facing so one exists to
        // open. It then starts the camera and returns the preview view.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        startCamera(page);
        return shownFragment().requireView().findViewById(R.id.cameraPreview);
    }

    private static String onScreen(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        // Gives text of the form x,y WxH, so two views can be compared with one assertEquals.
        return at[0] + "," + at[1] + " " + view.getWidth() + "x" + view.getHeight();
    }

    private static void sendFrames(int count) {
        // A blank 16 by 16 NV21 frame: 256 luma bytes plus 128 chroma bytes make the 384
        // allocated. The pixels don't matter, since the shadow's detect ignores the frame.
        Frame frame = new Frame.Builder().setImageData(ByteBuffer.allocate(16 * 16 * 3 / 2), 16, 16, ImageFormat.NV21)
                .setTimestampMillis(SystemClock.elapsedRealtime()).build();
        // Frames go to the detector last recorded by isOperational, so the camera must be started
        // first; while lastOperational is null this line throws.
        for (int i = 0; i < count; i++) DeviceShadows.FaceDetection.lastOperational.receiveFrame(frame);
        idle();
    }
}
