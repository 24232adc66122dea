/*
 * Shared launch and read-back helpers for the kiosk tests. startKiosk seeds stored preferences,
 * starts the Firebase provider and builds MainActivity through its full setup. It keeps the
 * controller, the activity and the kiosk WebView in fields the tests read. The read-back helpers
 * go through the WebView's Robolectric shadow and drain the main looper first, so posted work is
 * done before a value is read.
 */
package com.brivador.android.catshark;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts the app as a device does (manifest Application, launcher activity) and reads what the kiosk did. */
@RunWith(RobolectricTestRunner.class)
public abstract class KioskTestBase {
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    protected WebView webView;

    @After
    public void clearFirebase() {
        // Firebase keeps its app instances statically; clearing them lets the next test's provider
        // start fresh.
        FirebaseApp.clearInstancesForTest();
    }

    /** Launches the kiosk with the given key/value pairs already stored. */
    protected void startKiosk(String... stored) {
        SharedPreferences.Editor editor = RuntimeEnvironment.getApplication()
                .getSharedPreferences(MainActivity.STORAGE_NAME, Context.MODE_PRIVATE).edit();
        // Arguments come as key then value; an odd count throws on the last key. commit writes
        // synchronously, before the activity starts and reads them.
        for (int i = 0; i < stored.length; i += 2) editor.putString(stored[i], stored[i + 1]);
        editor.commit();
        // a device starts the manifest's providers with the app: FirebaseInitProvider reads res/values' Firebase ids
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        // setup takes the activity through create, start and resume, and makes it visible.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Taken once per launch, so a second startKiosk in the same test refreshes it.
        webView = kioskWebView();
    }

    protected Fragment shownFragment() {
        idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.activity_layout_content);
    }

    protected WebView kioskWebView() {
        FrameLayout container = shownFragment().requireView().findViewById(R.id.kioskWebContainer);
        // The kiosk WebView is read as the container's first child.
        return (WebView) container.getChildAt(0);
    }

    @SuppressWarnings("unchecked")
    protected <T> T bridge(String name) {
        // T is fixed by the assignment at the call site; a wrong type fails there with a
        // ClassCastException.
        return (T) shadowOf(webView).getJavascriptInterface(name);
    }

    protected String loadedUrl() {
        return shadowOf(webView).getLastLoadedUrl();
    }

    protected String lastJs() {
        idle();
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    protected static String cookies(String url) {
        return CookieManager.getInstance().getCookie(url);
    }

    protected static void idle() {
        // Runs everything queued on the main looper, including fragment transactions and posted
        // script evaluations.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
