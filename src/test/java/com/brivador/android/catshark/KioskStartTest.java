/*
 * Launches the app through KioskTestBase and checks its first screen. That covers the application
 * singleton and the managers set up in onCreate, the kiosk fragment with the registration page
 * loaded, and the app's cookies. It also checks how the WebView's load callbacks drive the
 * progress bar and the debug URL text. A second test shows stored preferences choosing the kiosk
 * URL, and report prints a summary for reading a run by hand.
 */
package com.brivador.android.catshark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.brivador.android.catshark.appshell.AppFabricManager;
import com.brivador.android.catshark.auth.IdentityClientManager;
import com.brivador.android.catshark.fragments.KioskFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app from its launcher activity and prints what the kiosk screen loaded (README: run with
 * {@code mvn -B test -Dtest=KioskStartTest}).
 */
public class KioskStartTest extends KioskTestBase {
    /**
     * The page expected when no client is stored.
     */
    static final String REGISTRATION = "https://timeclock.vendor.example/kiosk_registration";

    @Test
    public void startShowsTheKioskOnItsRegistrationPage() {
        startKiosk();
        report();
        // The companion's singleton must be the very application object Robolectric created from
        // the manifest.
        assertSame(RuntimeEnvironment.getApplication(), QBTimeKioskApplication.Companion.getAppInstance());
        assertNotNull(IdentityClientManager.INSTANCE.getIdentityClient());
        assertNotNull(AppFabricManager.INSTANCE.getLoggingDelegate()); // the last step of onCreate
        assertTrue(shownFragment() instanceof KioskFragment);
        assertEquals(REGISTRATION, loadedUrl());
        assertKioskCookies(REGISTRATION);

        // the WebView reports the load: progress while loading, the URL in the debug text
        View screen = shownFragment().requireView();
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Called directly with the registration URL, since Robolectric's WebView fires no load
        // callbacks of its own.
        client.onPageStarted(webView, REGISTRATION, null);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.kioskProgressBar).getVisibility());
        assertEquals(REGISTRATION, ((TextView) screen.findViewById(R.id.kioskDebugUrlTextView)).getText().toString());
        client.onPageFinished(webView, REGISTRATION);
        assertEquals(View.GONE, screen.findViewById(R.id.kioskProgressBar).getVisibility());
    }

    @Test
    public void storedClientOpensItsKioskPage() {
        startKiosk("client_url", "acme");
        report();
        assertEquals("https://timeclock.vendor.example/kiosk?c=acme", loadedUrl());
        assertKioskCookies(loadedUrl());

        // The first launch's client_url is still stored, because startKiosk only adds keys, so
        // this launch has both keys and the full URL is chosen.
        startKiosk("full_client_url", "https://abc.dev-server.example"); // a full URL wins over client_url
        assertEquals("https://abc.dev-server.example", loadedUrl());
        assertKioskCookies(loadedUrl());
    }

    private void report() {
        // Printed to standard output, where it shows up in the test run's log.
        System.out.println("KioskStart: " + RuntimeEnvironment.getApplication().getClass().getSimpleName()
                + ".onCreate done; " + activity.getClass().getSimpleName() + " shows "
                + shownFragment().getClass().getSimpleName() + "\n  loaded URL: " + loadedUrl()
                + "\n  cookies: " + cookies(loadedUrl()));
    }

    private static void assertKioskCookies(String url) {
        String cookies = cookies(url);
        // The cookie string is the failure message, so a failing run shows what was set. Both the
        // source-app cookie and the version cookie are required for the given URL.
        assertTrue(cookies, cookies.contains("BRIVADOR_KIOSK_SOURCE_APP=catshark"));
        assertTrue(cookies, cookies.contains("BRIVADOR_KIOSK_APP_VERSION=2.1.7.20240918.RELEASE"));
    }
}
