/*
 * Drives the hidden dev-mode picker through the kiosk's debug URL text. Taps come in bursts with a
 * simulated pause between them. A server name typed into the dialog and picked from its first row
 * becomes both the loaded and the stored URL. When the picker is opened a second time, its Cancel
 * row leaves both of them untouched. tapDebugUrl clicks the text the given number of times, then
 * drains the main looper so a dialog is showing before the asserts run.
 */
package com.brivador.android.catshark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;

/** Quick taps on the debug URL open the dev server picker; a picked server is stored and loaded. */
public class DevModeTest extends KioskTestBase {

    @Test
    public void quickTapsPickADevServerAndCancelKeepsTheUrl() {
        startKiosk();
        tapDebugUrl(4);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(4)); // too slow: the count starts over
        tapDebugUrl(4);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // The fifth tap since the pause is the one that opens the picker.
        tapDebugUrl(1);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(picker).getCustomTitleView().findViewById(R.id.devModeInput)).setText("abc");
        shadowOf(picker).clickOnItem(0); // Dev Server
        assertEquals("https://abc.dev-server.example", loadedUrl());
        assertEquals("https://abc.dev-server.example", activity.getStoragePreference("full_client_url"));
        assertTrue(cookies(loadedUrl()).contains("BRIVADOR_KIOSK_SOURCE_APP=catshark"));

        ShadowSystemClock.advanceBy(Duration.ofSeconds(4));
        tapDebugUrl(5);
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(picker, second);
        ListView rows = second.getListView();
        // Row 0's view is handed back as the recycled view for row 2, so the two checks below need
        // the adapter to reset visibility on reused rows.
        View cancelRow = rows.getAdapter().getView(2, rows.getAdapter().getView(0, null, rows), rows); // a recycled row
        assertEquals(View.VISIBLE, cancelRow.findViewById(R.id.cancelDevMode).getVisibility());
        assertEquals(View.GONE, cancelRow.findViewById(R.id.devModeFormalNameId).getVisibility());
        shadowOf(second).clickOnItem(2); // Cancel
        assertEquals("https://abc.dev-server.example", loadedUrl());
        assertEquals("https://abc.dev-server.example", activity.getStoragePreference("full_client_url"));
    }

    private void tapDebugUrl(int taps) {
        TextView debugUrl = shownFragment().requireView().findViewById(R.id.kioskDebugUrlTextView);
        for (int i = 0; i < taps; i++) debugUrl.performClick();
        idle();
    }
}
