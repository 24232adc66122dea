/*
 * Hosts a full-screen WebView kiosk page and exposes camera, face-detection, key-value storage and
 * location features to it through three JavaScript bridge objects. The page calls bridge methods,
 * which hop to the UI thread and drive private helpers. The helpers answer asynchronously by
 * evaluating `ts.trigger(...)` calls back into the page. The stored client URL decides which page
 * is loaded and which cookies are set, and it is re-derived whenever those preferences change.
 * Camera setup can be deferred behind a runtime permission prompt whose result resumes it from the
 * saved configuration, and `onPause` always tears the camera down.
 */
package com.brivador.android.catshark.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.intuit.uxfabric.logging.interfaces.LogLevelType;
import com.brivador.android.catshark.CameraConfiguration;
import com.brivador.android.catshark.CameraSourcePreview;
import com.brivador.android.catshark.FaceTrackerView;
import com.brivador.android.catshark.R;
import com.brivador.android.catshark.BrivaDorFragment;
import com.brivador.android.catshark.appshell.AppFabricManager;
import com.brivador.android.catshark.enums.JSEvent;
import com.brivador.android.catshark.tasks.ProcessImageTask;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;

import org.json.JSONException;
import org.json.JSONObject;

import static com.brivador.android.catshark.DevModeKt.showDevMode;

public class KioskFragment extends BrivaDorFragment {
    /**
     * Page address derived by `setClientUrl`; loaded in `onStart`, used as a cookie domain in
     * `setCookies` and included in Crashlytics error reports.
     */
    private String url;
    /**
     * Built in code from the application context rather than inflated, and destroyed and nulled in
     * `onDestroy`; every JS event sender checks it for null so late callbacks become no-ops.
     */
    private WebView kioskWebView;

    private ProgressBar progressBar;
    private CameraSourcePreview cameraSourcePreview;
    private FaceTrackerView faceTrackerView;
    /**
     * Non-null only while a preview is running; `moveCameraPreview` and `takePicture` use it as
     * their "camera is on" test.
     */
    private CameraSource cameraSource;
    private FrameLayout kioskWebContainer;

    /**
     * False between `onStart`/`onResume` and `onPause`; `onReceivedError` only navigates away when
     * the fragment is visible and this is false.
     */
    private Boolean isPaused = true;
    /**
     * Saved by `setupCamera` so that `createCamera` can still run with the same settings when it
     * is reached later from the permission-result callback.
     */
    private CameraConfiguration cameraConfiguration;
    private FirebaseCrashlytics crashlytics;
    /**
     * Kept as a field because the location permission result in `onRequestPermissionsResult` must
     * call back into this same instance.
     */
    private KioskLocationInterface locationInterface;
    /**
     * Held so that `onDestroyView` can detach exactly this listener from the activity's content
     * view.
     */
    private ViewTreeObserver.OnGlobalLayoutListener windowSizeListener;

    private final static String clientSelectionUrl = "https://timeclock.vendor.example/kiosk_registration";
    /**
     * Both cookie strings are set twice: natively in `setCookies`, and again through
     * `document.cookie` at every page start.
     */
    private String appCookie =  "BRIVADOR_KIOSK_SOURCE_APP=catshark;";
    private String versionCookie = "BRIVADOR_KIOSK_APP_VERSION=2.1.7.20240918.RELEASE;";

    /**
     * Tap counter and window start for the hidden dev-mode gesture on the debug URL label.
     */
    private int debugTaps = 0;
    private long startMillis = 0L;

    public KioskFragment() {

    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class inflates the layout and may return null; the whole view setup below is
        // skipped in that case, but the window listener is still attached.
        view = super.onCreateView(R.layout.fragment_kiosk, inflater, container, savedInstanceState);

        if (view != null) {
            // Link up views
            progressBar = view.findViewById(R.id.kioskProgressBar);
            crashlytics = FirebaseCrashlytics.getInstance();

            cameraSourcePreview = view.findViewById(R.id.cameraPreview);
            faceTrackerView = view.findViewById(R.id.faceOverlay);

            kioskWebContainer = view.findViewById(R.id.kioskWebContainer);
            // The application context is used instead of the activity, and the container is
            // emptied in `onDestroy` before the view is destroyed.
            kioskWebView = new WebView(activity.getApplicationContext());
            kioskWebContainer.addView(kioskWebView);

            // The debugging flag is stored by the page through `setDebug`, so a value saved in an
            // earlier session takes effect here at creation.
            if (activity.getBooleanStoragePreference("webview_debug_enabled")) {
                WebView.setWebContentsDebuggingEnabled(true);
            }

            // Setup web view
            kioskWebView.setWebViewClient(new KioskWebViewClient());
            WebSettings kioskSettings = kioskWebView.getSettings();
            kioskSettings.setJavaScriptEnabled(true);
            kioskSettings.setDomStorageEnabled(true);

            // Add JS bridge
            kioskWebView.addJavascriptInterface(new KioskWebAppInterface(), "Android");
            // Each bridge object is exposed as a global on the page, so the page calls for example
            // `Android.captureImage()` or `AndroidStorage.get(id, key)`.
            kioskWebView.addJavascriptInterface(new KioskStorageInterface(), "AndroidStorage");
            locationInterface = new KioskLocationInterface();
            kioskWebView.addJavascriptInterface(locationInterface, "AndroidLocation");

            // Quick taps on the debug URL open the dev server picker; a picked URL is stored and loaded
            view.findViewById(R.id.kioskDebugUrlTextView).setOnClickListener(v -> {
                long now = SystemClock.elapsedRealtime();
                // The 3000 ms window is counted from the first tap of a burst, not from the latest
                // one. With taps at 0, 500, 900, 1400 and 1800 ms, the fifth tap makes the count 5
                // and opens the picker. A burst that is still short of five taps after 3 s starts
                // over at the next tap.
                if (now - startMillis > 3000) { startMillis = now; debugTaps = 0; }
                // The check uses `==`, so sixth and later taps in the same window do not reopen
                // the picker.
                if (++debugTaps == 5) showDevMode(activity, view, inflater, pickedUrl -> {
                    // An empty result is ignored. A picked URL overrides any client code because
                    // `setClientUrl` prefers `full_client_url`.
                    if (!pickedUrl.isEmpty()) {
                        activity.saveStoragePreference("full_client_url", pickedUrl);
                        setClientUrl();
                        // The cookies must be reset after `setClientUrl`, because `setCookies`
                        // also writes them for the new `url`.
                        setCookies();
                        kioskWebView.loadUrl(url);
                    }
                    return Unit.INSTANCE;
                });
            });

            // Get preset url
            setClientUrl();

            // Setup cookies
            setCookies();

            // Clear translucent system bars
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            // Clearing these flags makes the system bars opaque, which changes the visible frame
            // that the layout listener below measures.
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        // setup window size change listener
        final View contentView =activity.getWindow().getDecorView().findViewById(R.id.activity_layout_content);
        // Resizes the content view to match the window's visible display frame, which shrinks
        // when, for example, a soft keyboard covers part of the screen.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(windowSizeListener = new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                Rect r = new Rect();
                contentView.getWindowVisibleDisplayFrame(r);
                // Example: a visible frame of top 24 and bottom 1200 gives a height of 1176 and a
                // top margin of 24.
                int newHeight = r.bottom - r.top;
                RelativeLayout.LayoutParams contentLayout = (RelativeLayout.LayoutParams)contentView.getLayoutParams();

                // Updating only on a change matters: `setLayoutParams` triggers another layout
                // pass and therefore another call here, and this test stops that from looping and
                // from sending duplicate events.
                if (contentLayout.height != newHeight || contentLayout.topMargin != r.top) {
                    contentLayout.topMargin = r.top;
                    contentLayout.height = newHeight;
                    contentView.setLayoutParams(contentLayout);
                    // The payload is a JS object literal spliced directly into the `ts.trigger`
                    // call, not a quoted JSON string.
                    sendJSEvent(JSEvent.WINDOW_SIZE, "{width: " + (r.right - r.left) + ", height: " + newHeight + " }");
                }
            }
        });

        return view;
    }

    /**
     * Picks the page address with this precedence: a stored full URL first, then the kiosk URL
     * built from the stored client code as the `c` query value, and otherwise the registration
     * page. Null and empty strings are both treated as unset.
     */
    private void setClientUrl() {
        String client = activity.getStoragePreference("client_url");
        String fullUrl = activity.getStoragePreference("full_client_url");
        if (fullUrl == null || fullUrl.isEmpty()) {
            if (client == null || client.isEmpty()) {
                fullUrl = clientSelectionUrl;
            } else {
                fullUrl = "https://timeclock.vendor.example/kiosk?c=" + client;
            }
        }
        this.url = fullUrl;
    }

    /**
     * Every existing WebView cookie is wiped first, then the source-app and version cookies are
     * written for both base domains and for the current page URL. The method depends on `url`
     * having been set beforehand.
     */
    private void setCookies() {
        // `CookieSyncManager` is created here so that the `sync()` call at the end has an instance
        // to flush.
        CookieSyncManager.createInstance(activity);

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeAllCookie();
        cookieManager.setCookie(".timeclock.example", appCookie);
        cookieManager.setCookie(".timeclock.example", versionCookie);
        cookieManager.setCookie(".vendor.example", appCookie);
        cookieManager.setCookie(".vendor.example", versionCookie);
        cookieManager.setCookie(this.url, appCookie);
        cookieManager.setCookie(this.url, versionCookie);

        CookieSyncManager.getInstance().sync();
    }

    @Override
    public void onStart() {
        super.onStart();

        isPaused = false;
        // The page is reloaded on every start, not only the first one, so returning to the
        // fragment starts the kiosk page fresh.
        kioskWebView.loadUrl(url);
    }

    @Override
    public void onResume() {
        super.onResume();

        isPaused = false;
    }

    @Override
    public void onPause() {
        super.onPause();

        isPaused = true;
        // The camera is released on every pause; the page must call `startCamera` again to get the
        // preview back after the fragment resumes.
        releaseCamera();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Looks up the same content view used in `onCreateView` so that the listener, which holds
        // a reference to this fragment, is detached when the view goes away.
        activity.getWindow().getDecorView().findViewById(R.id.activity_layout_content)
                .getViewTreeObserver().removeOnGlobalLayoutListener(windowSizeListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (kioskWebContainer != null) {
            // The WebView is removed from its parent before `destroy()`.
            kioskWebContainer.removeAllViews();
        }
        if (kioskWebView != null) {
            kioskWebView.destroy();
            kioskWebView = null;
        }
    }

    /**
     * The Mobile Vision multiprocessor asks this factory for one tracker per detected face, and
     * each tracker draws into the shared overlay view.
     */
    private class GraphicFaceTrackerFactory implements MultiProcessor.Factory<Face> {
        @Override
        public Tracker<Face> create(Face face) {
            return new GraphicFaceTracker(faceTrackerView);
        }
    }

    private class GraphicFaceTracker extends Tracker<Face> {
        private FaceTrackerView trackerView;

        GraphicFaceTracker(FaceTrackerView faceTrackerView) {
            trackerView = faceTrackerView;
        }

        @Override
        public void onNewItem(int faceId, Face item) {
            Log.i("GraphicFaceTracker", "New face detected.");
            // Posted to the UI thread because WebView methods must be called there; the overlay
            // update below is made directly.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sendJSEvent(JSEvent.FACE_DETECTED, null);
                }
            });
            trackerView.updateFace(item);
        }

        @Override
        public void onUpdate(Detector.Detections<Face> detectionResults, Face face) {
            trackerView.updateFace(face);
        }

        @Override
        public void onMissing(Detector.Detections<Face> detectionResults) {
            // A missing frame only clears the box; `FACE_GONE` is sent from `onDone`, once the
            // tracker gives the face up.
            trackerView.updateFace(null);
        }

        @Override
        public void onDone() {
            Log.i("GraphicFaceTracker", "Face gone.");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sendJSEvent(JSEvent.FACE_GONE, null);
                }
            });
            trackerView.updateFace(null);
        }
    }

    /**
     * Entry point for the page's `startCamera`. The configuration is stored first; when permission
     * is missing, a request is started instead and `onRequestPermissionsResult` calls
     * `createCamera` once it is granted.
     */
    private void setupCamera(int camera_x_position,
                             int camera_y_position,
                             int camera_height,
                             int camera_width,
                             String face_box_color,
                             int face_box_width,
                             int face_box_opacity,
                             String face_box_shadow_color,
                             int face_box_shadow_width,
                             int face_box_shadow_opacity,
                             int face_box_shadow_horizontal_position,
                             int face_box_shadow_vertical_position) {

        cameraConfiguration = new CameraConfiguration(camera_x_position,
                                                      camera_y_position,
                                                      camera_height,
                                                      camera_width,
                                                      face_box_color,
                                                      face_box_width,
                                                      face_box_opacity,
                                                      face_box_shadow_color,
                                                      face_box_shadow_width,
                                                      face_box_shadow_opacity,
                                                      face_box_shadow_horizontal_position,
                                                      face_box_shadow_vertical_position);

        if (requestCameraPermission()) {
            createCamera();
        }
    }

    /**
     * Moves and resizes a running preview. The page's coordinates are multiplied by display
     * density to get pixels, and error code 6 is reported when no camera is running.
     */
    private void moveCameraPreview(int x, int y, int height, int width) {

        if (cameraSource == null) {
            sendJSError(6, "Camera must been on to move.");
            Log.e("KioskFragment", "Camera not on to move.");
            return;
        }

        // Calculate the actual pixel position based on the device's density
        Resources r = this.getContext().getResources();
        float scale = r.getDisplayMetrics().density;

        // Example: at density 2.0, x=10, y=20, height=240 and width=320 give margins of 20 and 40
        // and a 640×480 preview; those pixel values are echoed back in `MOVE_SUCCESS`.
        int origin_x = Math.round(x * scale);
        int origin_y = Math.round(y * scale);
        int camera_height = Math.round(height * scale);
        int camera_width = Math.round(width * scale);

        // Calculate placement and add to layout
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(camera_width, camera_height);
        layoutParams.setMargins(origin_x, origin_y, 0, 0);

        cameraSourcePreview.setLayoutParams(layoutParams);

        String data = "{data: {x:" + origin_x + ", y:" + origin_y + ", height:" + camera_height + ", width:" + camera_width + "}}";
        sendJSEvent(JSEvent.MOVE_SUCCESS, data);

    }

    /**
     * Builds the face detector and camera source from `cameraConfiguration` and places the
     * preview. Every failure returns early with error code 1 or 2, and success sends
     * `SETUP_SUCCESS` with the pixel geometry.
     */
    private void createCamera()
    {
        if (this.cameraConfiguration == null) {
            sendJSError(1, "Camera configuration is null.");
            Log.e("KioskFragment", "Camera configuration is null.");
            return;
        }

        // Releasing first keeps at most one camera source alive when the page calls `startCamera`
        // repeatedly.
        releaseCamera();

        // Tracking with only the prominent face means the tracker callbacks follow a single face
        // at a time.
        FaceDetector faceDetector =
                new FaceDetector.Builder(activity)
                        .setTrackingEnabled(true)
                        .setProminentFaceOnly(true)
                        .build();

        // Attach a tracker for each detected face
        faceDetector.setProcessor(
                new MultiProcessor.Builder<>(new GraphicFaceTrackerFactory())
                        .build());

        if (!faceDetector.isOperational()) {
            // The native face detection library is not available on the device yet
            faceDetector.release();
            sendJSError(1, "Native face tracking library not yet downloaded.");
            Log.e("KioskFragment", "Native face tracking library not yet downloaded.");
            return;
        }

        // Setup the camera
        faceTrackerView.updateConfiguration(this.cameraConfiguration);

        // `Camera.open()` opens the first back-facing camera, or returns null if there is none. It
        // is used here only to read the supported preview sizes and is released before the camera
        // source is built.
        Camera camera = Camera.open();
        if (camera == null) {
            sendJSError(1, "Camera is null.");
            Log.e("KioskFragment", "Camera is null.");
            return;
        }

        List<Camera.Size> supportedPreviewSizes = camera.getParameters().getSupportedPreviewSizes();
        camera.release();
        // Assumes at least one supported size, since the list is indexed without a size check.
        Camera.Size matchSize = supportedPreviewSizes.get(0);

        // Pick a 4:3-divisible size that is not at least as large as the current match
        for	(Camera.Size size : supportedPreviewSizes) {
            // Trace with sizes 1920×1080, 1280×720 and 640×480 in that order: the first is skipped
            // because it is not smaller than itself, 1280×720 is taken (1280 % 4 = 0 and 720 % 3 =
            // 0), and then 640×480 is taken, so the result depends on the list order.
            if (matchSize.width > size.width || matchSize.height > size.height) {
                if ((size.width % 4) == 0 && (size.height % 3) == 0) {
                    matchSize = size;
                }
            }
        }

        // The detector is handed to the source, which feeds it frames from the front camera;
        // `releaseCamera` later releases the source.
        cameraSource =
            new CameraSource.Builder(activity, faceDetector)
                .setFacing(CameraSource.CAMERA_FACING_FRONT)
                .setRequestedFps(30.0f)
                .setRequestedPreviewSize(matchSize.width, matchSize.height)
                .build();

        // Calculate the actual pixel position based on the device's density
        Resources r = this.getContext().getResources();
        float scale = r.getDisplayMetrics().density;

        // This is the same density scaling as `moveCameraPreview`, applied to the stored
        // configuration.
        int origin_x = Math.round(this.cameraConfiguration.getX() * scale);
        int origin_y = Math.round(this.cameraConfiguration.getY() * scale);
        int camera_width = Math.round(this.cameraConfiguration.getWidth() * scale);
        int camera_height = Math.round(this.cameraConfiguration.getHeight() * scale);

        // Calculate placement and add to layout
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(camera_width, camera_height);
        layoutParams.setMargins(origin_x, origin_y, 0, 0);

        cameraSourcePreview.setLayoutParams(layoutParams);
        // Made visible before `start`; `releaseCamera` hides it again.
        cameraSourcePreview.setVisibility(View.VISIBLE);

        try {
            cameraSourcePreview.start(cameraSource, faceTrackerView);
        } catch (IOException e) {
            // On failure, `cameraSource` stays assigned even though the preview never started.
            sendJSError(2, "Failed to open camera.");
            Log.e("KioskFragment", "Camera failed to open: " + e.getLocalizedMessage());
            return;
        }

        String data = "{data: {x:" + origin_x + ", y:" + origin_y + ", height:" + camera_height + ", width:" + camera_width + "}}";
        sendJSEvent(JSEvent.SETUP_SUCCESS, data);
    }

    /**
     * Safe to call repeatedly: the preview is always hidden, and the source is released only once
     * because it is nulled afterwards.
     */
    private void releaseCamera() {

        cameraSourcePreview.setVisibility(View.GONE);

        if (cameraSource != null) {
            cameraSource.release();
            cameraSource = null;
        }
    }

    /**
     * Returns true only when permission is already granted. Otherwise it starts an asynchronous
     * request with code 1, which `onRequestPermissionsResult` handles.
     */
    private boolean requestCameraPermission() {
        // Check for the camera permission before accessing the camera.  If the
        // permission is not granted yet, request permission.
        int rc = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
        if (rc == PackageManager.PERMISSION_GRANTED) {
            return true;
        }

        final String[] permissions = new String[]{Manifest.permission.CAMERA};
        // The fragment's own `requestPermissions` is used so that the result comes back to this
        // fragment's `onRequestPermissionsResult`.
        requestPermissions(permissions, 1);

        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Code 1 is the camera request made in `requestCameraPermission`, and code 2 is the
        // location request made in `requestLocationPermission`.
        if (requestCode == 1) {

            // Permission granted, proceed with camera request
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // This uses the configuration saved by the `setupCamera` call that triggered the
                // request.
                createCamera();

            // If permission is not granted, show permission request dialog.
            } else {
                // Denial is answered with a dialog whose OK button asks again, using the same
                // permissions and code, so the loop continues until permission is granted or the
                // system stops showing prompts.
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Request permission to access camera
                        requestPermissions(permissions, requestCode);
                    }
                };
                new AlertDialog.Builder(activity)
                        .setMessage("Camera is required to capture clock-in and out photos.")
                        .setPositiveButton("OK", listener)
                        .create()
                        .show();
            }

        } else if (requestCode == 2) {

            // Permission granted (precise or approximate), proceed with location request
            if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED
                    || grantResults[grantResults.length - 1] == PackageManager.PERMISSION_GRANTED)) {
                // Passing null makes the helper fall back to `lastPermissionId`, so the
                // "Authorized" reply reaches the page call that started the request.
                locationInterface.requestLocationPermission(null);

            // If permission is not granted, show permission request dialog.
            } else {
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Request permission to access location
                        requestPermissions(permissions, requestCode);
                    }
                };
                new AlertDialog.Builder(activity)
                        .setMessage("Location is required to clock-in and clock-out.")
                        .setPositiveButton("OK", listener)
                        .create()
                        .show();
            }
        }
    }

    // Take image from camera while processing in background
    private void takePicture() {

        // Error code 5 reports a capture attempted while no preview is running.
        if (cameraSource == null) {
            sendJSError(5, "Attempting to take picture when camera is off.");
            return;
        }

        try {

            // The picture callback receives the JPEG bytes; they are encoded in `ProcessImageTask`
            // off the calling path, and the page receives them as a data URL in a `CAPTURED`
            // event.
            cameraSource.takePicture(null,
                    new CameraSource.PictureCallback() {
                        @Override
                        public void onPictureTaken(byte[] imageBytes) {

                            ProcessImageTask.ProcessImageCompleted completed = new ProcessImageTask.ProcessImageCompleted() {
                                @Override
                                public void imageFinishedProcessing(String base64image) {
                                    // The base64 text is placed inside single quotes, so the
                                    // payload is `{data: 'data:image/jpeg;base64,…'}`.
                                    String data = "{data: 'data:image/jpeg;base64," + base64image + "'}";
                                    sendJSEvent(JSEvent.CAPTURED, data);
                                }
                            };
                            new ProcessImageTask(completed).execute(imageBytes);
                        }
                    });
        } catch (RuntimeException e) {
            // A `RuntimeException` from the camera source is turned into error code 7 instead of
            // propagating.
            sendJSError(7, "Take picture failed.");
        }
    }

    private void sendJSError(int code, String desc) {
        // Each error is recorded in Crashlytics with the page URL before it is sent to the page.
        crashlytics.recordException(new Exception("Client Url: " + this.url +
                                                  " Error Code: " + code +
                                                  " Desc: " + desc));

        sendJSEvent(JSEvent.ERROR, null, code, desc);
    }

    // Send a javascript event to the web view
    private void sendJSEvent(JSEvent event, String data){
        // A convenience overload for non-error events; its null code and description would make an
        // `ERROR` event be dropped.
        sendJSEvent(event, data, null, null);
    }

    /**
     * Builds the script `ts.trigger('<event>'[, payload]);`. For errors, the code and message form
     * the payload; otherwise `data` is appended as is. For example, `sendJSError(2, "Failed to
     * open camera.")` produces `ts.trigger('<event>', {error: 2, message: 'Failed to open
     * camera.'});`.
     */
    private void sendJSEvent(JSEvent event, String data, Integer errorCode, String errorDesc){
        if (kioskWebView == null) {
            return;
        }

        String js = "ts.trigger('" + event.toString() + "'";

        if (event == JSEvent.ERROR) {
            // Error events need a code of at least 1 and a non-empty description; otherwise
            // nothing is sent and only a log line is written.
            if (errorCode == null || errorCode <= 0 || errorDesc == null || errorDesc.isEmpty()) {
                Log.e("KioskFragment", "Error event does not contain error code or message. Not sending.");
                return;
            }
            js += ", {error: " + errorCode + ", message: '" + errorDesc + "'}";
        }
        else if (data != null) {
            js += ", " + data;
        }

        js += ");";

        kioskWebView.evaluateJavascript(js, null);
    }

    /* WebView class implementation */
    public class KioskWebViewClient extends WebViewClient {

        /**
         * Shows the spinner while a page loads and hides it when loading finishes, re-applies the
         * cookies inside the page, and mirrors the loading URL into the debug label.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progressBar.setVisibility(View.VISIBLE);

            // The cookies are set from JavaScript as well, so they exist in the page's own
            // `document.cookie` for the URL being loaded.
            String js = "document.cookie = '" + appCookie + "'; " +
                        "document.cookie = '" + versionCookie + "';";
            kioskWebView.evaluateJavascript(js, null);

            // `getView()` can be null if the view has already been torn down, and the label update
            // is skipped then.
            View v = getView();
            if (v != null) {
                TextView urlText = v.findViewById(R.id.kioskDebugUrlTextView);
                urlText.setText(url);
            }
        }

        @Override
        public void onReceivedError(final WebView view, int errorCode, final String description, final String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Log.e("KioskFragment", "Error: " + description + " - Error code: " + errorCode);

            // Reports the stored client code rather than the full URL, and uses "unknown" when
            // none is stored.
            String clientUrl = activity.getStoragePreference("client_url");
            if (clientUrl == null || clientUrl.isEmpty()) {
                clientUrl = "unknown";
            }

            Map<String, Object> logInfo = new HashMap<String, Object>();
            logInfo.put("client_url", clientUrl);
            logInfo.put("error_code", errorCode);
            logInfo.put("error_description", description);
            logInfo.put("failing_url", failingUrl);
            AppFabricManager.INSTANCE.getLoggingDelegate().log(LogLevelType.error, "Kiosk failed to render", logInfo);

            crashlytics.recordException(new Exception("Client Url: " + clientUrl +
                                                      " Error Code: " + errorCode +
                                                      " Desc: " + description +
                                                      " Fail Url: " + failingUrl));

            // A load error only switches to the no-network screen while the fragment is visible
            // and not paused, so errors that happen in the background do not navigate.
            if (isVisible() && !isPaused) {
                activity.startFragment(NoNetworkFragment.class, null);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
        }
    }

    /* Javascript -> Android Bridge */
    public class KioskWebAppInterface {
        /**
         * Bridge methods are called on a WebView-owned background thread, so each method posts its
         * work to the UI thread. The twelve values are the preview position and size in
         * density-independent units, followed by the face-box and shadow styling.
         */
        @JavascriptInterface
        public void startCamera(final int camera_x_position,
                                final int camera_y_position,
                                final int camera_height,
                                final int camera_width,
                                final String face_box_color,
                                final int face_box_width,
                                final int face_box_opacity,
                                final String face_box_shadow_color,
                                final int face_box_shadow_width,
                                final int face_box_shadow_opacity,
                                final int face_box_shadow_horizontal_position,
                                final int face_box_shadow_vertical_position) {

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setupCamera(camera_x_position, camera_y_position, camera_height, camera_width,
                            face_box_color, face_box_width, face_box_opacity, face_box_shadow_color,
                            face_box_shadow_width, face_box_shadow_opacity,
                            face_box_shadow_horizontal_position, face_box_shadow_vertical_position);
                }
            });
        }

        @JavascriptInterface
        public void moveCamera(final int x, final int y, final int height, final int width) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    moveCameraPreview(x, y, height, width);
                }
            });
        }

        @JavascriptInterface
        public void stopCamera() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    releaseCamera();
                }
            });
        }

        @JavascriptInterface
        public void captureImage() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    takePicture();
                }
            });
        }

        /**
         * Lets the page ask for camera permission ahead of `startCamera`. The result still flows
         * into `onRequestPermissionsResult`, which then calls `createCamera` once permission is
         * granted.
         */
        @JavascriptInterface
        public void requestCameraPermission() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    KioskFragment.this.requestCameraPermission();
                }
            });
        }

        @JavascriptInterface
        public void setDebug(final boolean enable) {
            // The stored flag is read on the bridge thread, so a request matching the current
            // value does nothing.
            boolean currentlyEnabled = activity.getBooleanStoragePreference("webview_debug_enabled");
            if (currentlyEnabled == enable) {
                return;
            }

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.saveStoragePreference("webview_debug_enabled", enable);
                    // The new value is always saved. It is applied now only while the fragment is
                    // visible; otherwise it takes effect at the next `onCreateView`.
                    if (isVisible()) {
                        WebView.setWebContentsDebuggingEnabled(enable);
                    }
                }
            });
        }
    }

    /* Javascript -> Android Storage Bridge */
    public class KioskStorageInterface {
        /**
         * Each operation echoes the caller's `id` in its reply event so the page can match replies
         * to requests. For example, `get("7", key)` for a stored "abc" replies with
         * `{"id":"7","value":"abc"}`, and a missing key gives `"value":null`.
         */
        @JavascriptInterface
        public void get(final String id, final String key) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String value = activity.getStoragePreference(key);
                    sendJSStorageEvent(JSEvent.STORAGE_GET, getEventData(id, value));
                }
            });
        }

        @JavascriptInterface
        public void set(final String id, final String key, final String value) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.saveStoragePreference(key, value);
                    sendJSStorageEvent(JSEvent.STORAGE_SET, getEventData(id));
                    // Changing either URL key recomputes `url` and resets the cookies, but the
                    // page is not reloaded here; the new address is used at the next `onStart` or
                    // load.
                    if (key.equals("client_url") || key.equals("full_client_url")) {
                        setClientUrl();
                        setCookies();
                    }
                }
            });
        }

        @JavascriptInterface
        public void remove(final String id, final String key) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.removeStoragePreference(key);
                    sendJSStorageEvent(JSEvent.STORAGE_REMOVE, getEventData(id));
                }
            });
        }

        @JavascriptInterface
        public void clearAll(final String id) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.clearAllStoragePreferences();
                    sendJSStorageEvent(JSEvent.STORAGE_CLEAR_ALL, getEventData(id));
                }
            });
        }

        @JavascriptInterface
        public void getAll(final String id) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Map<String, String> storage = activity.getAllStoragePreferences();
                    // The map becomes a nested JSON object, so the reply looks like
                    // `{"id":"9","value":{"k1":"v1"}}`.
                    sendJSStorageEvent(JSEvent.STORAGE_GET_ALL, getEventData(id, storage));
                }
            });
        }

        /* Interface Helpers */
        // Send a javascript event to the web view
        private void sendJSStorageEvent (JSEvent event, String data){
            // Unlike `sendJSEvent`, this has no error branch: `data` is always a JSON string
            // appended as the second argument.
            if (kioskWebView == null) {
                return;
            }

            String js = "ts.trigger('" + event.toString() + "'";

            if (data != null) {
                js += ", " + data;
            }

            js += ");";

            kioskWebView.evaluateJavascript(js, null);
        }

        // Creates new event JSON object with id property
        private JSONObject getIdJson(String id) {
            // A JSON error is logged to Crashlytics and the object is still returned, possibly
            // without an `id`.
            JSONObject json = new JSONObject();
            try {
                json.put("id", id);
            } catch (JSONException error) {
                logJsonErrorToCrashlytics(error);
            }
            return json;
        }

        // Return string representation of json object
        private String getEventData(String id) {
            JSONObject json = getIdJson(id);
            if (json == null) {
                return "";
            }

            return json.toString();
        }

        // Return string representation of json object with `value` key pointing to a string value
        private String getEventData(String id, String value) {
            JSONObject json = getIdJson(id);
            if (json == null) {
                return "";
            }

            try {
                // A null value is stored as `JSONObject.NULL`, so the key stays present and
                // serializes as `null`.
                json.put("value", value == null ? JSONObject.NULL : value);
            } catch (JSONException error) {
                logJsonErrorToCrashlytics(error);
            }

            return json.toString();
        }

        // Return string representation of json object with `value` key pointing to a json object
        private String getEventData(String id, Map<String, String> value) {
            JSONObject json = getIdJson(id);
            if (json == null) {
                return "";
            }

            try {
                json.put("value", new JSONObject(value));
            } catch (JSONException error) {
                logJsonErrorToCrashlytics(error);
            }

            return json.toString();
        }

        // Log error when creating JSON to crashlytics
        private void logJsonErrorToCrashlytics(JSONException error) {

            // Errors are tagged with the stored client code, falling back to "unknown", the same
            // way as in `onReceivedError`.
            String clientUrl = activity.getStoragePreference("client_url");
            if (clientUrl == null || clientUrl.isEmpty()) {
                clientUrl = "unknown";
            }

            crashlytics.recordException(new Exception("Client Url: " + clientUrl +
                                                      " Error: " + Log.getStackTraceString(error)));
        }
    }

    /* Javascript -> Android Location Bridge */
    public class KioskLocationInterface {
        /**
         * Created lazily by `startService` or `getLastKnownLocation`, whichever runs first.
         */
        private FusedLocationProviderClient fusedLocationClient;
        /**
         * Remembers the id of the most recent `permission` call, so the answer sent after the
         * system permission dialog can be addressed to that call.
         */
        private String lastPermissionId;

        @JavascriptInterface
        public void start(final String id) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startService(id);
                }
            });
        }

        @JavascriptInterface
        public void get(final String id) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getLastKnownLocation(id);
                }
            });
        }

        /**
         * Stores the id first, because the grant can arrive later through
         * `onRequestPermissionsResult`, which has no id of its own.
         */
        @JavascriptInterface
        public void permission(final String id) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    lastPermissionId = id;
                    requestLocationPermission(id);
                }
            });
        }

        /* Interface Helpers */

        // Send a location event to the web view
        private void sendJSLocationEvent(JSEvent event, String id, String value, String longitude, String latitude){
            if (kioskWebView == null) {
                return;
            }

            // Example: id "3" with value "Denied" produces `ts.trigger('<event>', { id: '3',
            // value: 'Denied'} );`. With coordinates instead, the value becomes an object such as
            // `value: { longitude: -122.1, latitude: 37.4}`.
            String js = "ts.trigger('" + event.toString() + "', { id: '" + id + "'";

            if (value != null) {
                js += ", value: '" + value + "'";
            }

            if (longitude != null && latitude != null) {
                // The numbers are inserted unquoted, so the page receives numeric longitude and
                // latitude.
                js += ", value: { longitude: " + longitude + ", latitude: " + latitude + "}";
            }

            js += "} );";

            kioskWebView.evaluateJavascript(js, null);
        }

        // Request user location permission
        private void requestLocationPermission(String id) {

            // A null id means the call came from the permission result, so the id saved by
            // `permission` is used.
            String localId = id;
            if (localId == null) {
                localId = lastPermissionId;
            }

            // Check if permission is already granted
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                final String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
                // When neither location permission is held, no event is sent now; the reply comes
                // from `onRequestPermissionsResult` with code 2.
                requestPermissions(permissions, 2);

            // Permission already authorized - tell the app the user's location is started now
            } else {
                sendJSLocationEvent(JSEvent.LOCATION_START, localId, "Authorized", null, null);
            }
        }

        // Request checks location provider and permission - send status update to web client via event callback
        private void startService(String id) {

            // Check location service is enabled
            final LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            // Reports "Disabled" when both the GPS and network providers are off, before checking
            // permission; with either provider on, the page gets "Denied" or "Success" depending
            // on permission.
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !locationManager.isProviderEnabled (LocationManager.NETWORK_PROVIDER)) {
                sendJSLocationEvent(JSEvent.LOCATION_START, id, "Disabled", null, null);
                return;
            }

            fusedLocationClient = LocationServices.getFusedLocationProviderClient(activity);

            // Check if permission is already granted
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                sendJSLocationEvent(JSEvent.LOCATION_START, id, "Denied", null, null);

            // Permission already authorized - tell the app the user's location is started now
            } else {
                sendJSLocationEvent(JSEvent.LOCATION_START, id, "Success", null, null);
            }
        }


        // Gets user's last known location (geolocation)
        private void getLastKnownLocation(final String id) {

            // Check if permission is not granted
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Having neither fine nor coarse permission is answered with "Denied" without
                // asking; the page must call `permission` to trigger a prompt.
                sendJSLocationEvent(JSEvent.LOCATION_GET, id, "Denied", null, null);
                return;
            }

            if (fusedLocationClient == null) {
                fusedLocationClient = LocationServices.getFusedLocationProviderClient(activity);
            }
            // Only the cached last fix is read and no new fix is requested, so a null result is
            // possible and is reported as "Unavailable".
            fusedLocationClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    if (location != null) {
                        sendJSLocationEvent(JSEvent.LOCATION_GET, id, null, Double.toString(location.getLongitude()), Double.toString(location.getLatitude()));
                    } else {
                        sendJSLocationEvent(JSEvent.LOCATION_GET, id, "Unavailable", null, null);
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    // On failure, the exception's localized message is sent as the value, in place
                    // of a status word.
                    sendJSLocationEvent(JSEvent.LOCATION_GET, id, e.getLocalizedMessage(), null, null);
                }
            });

        }
    }



}
