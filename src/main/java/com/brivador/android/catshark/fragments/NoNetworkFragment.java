/*
 * Error screen. It inflates its layout through the base class helper, and its retry button asks
 * MainActivity to replace this screen with a new KioskFragment.
 */
package com.brivador.android.catshark.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivador.android.catshark.BrivaDorFragment;
import com.brivador.android.catshark.R;

/**
 * Shown when the kiosk page failed to load; Retry returns to the kiosk.
 */
public class NoNetworkFragment extends BrivaDorFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = super.onCreateView(R.layout.fragment_no_network, inflater, container, savedInstanceState);
        view.findViewById(R.id.noNetworkRetryButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Relies on the activity field set in onAttach. startFragment uses replace, so
                // this screen leaves the container and a KioskFragment without arguments takes its
                // place.
                activity.startFragment(KioskFragment.class, null);
            }
        });
        return view;
    }
}
