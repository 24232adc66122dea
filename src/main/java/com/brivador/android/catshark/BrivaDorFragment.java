/*
 * Base class for the app's screens. onAttach casts the host to MainActivity, and a subclass's
 * onCreateView calls the layout-taking overload, so both fields are set before the subclass wires
 * its listeners.
 */
package com.brivador.android.catshark;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

/**
 * Base of the app's screens: keeps the inflated view and the hosting MainActivity in fields.
 */
public abstract class BrivaDorFragment extends Fragment {
    protected View view;
    protected MainActivity activity;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the fragment is attached to any activity other than
        // MainActivity.
        activity = (MainActivity) context;
    }

    public View onCreateView(@LayoutRes int layoutRes, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(layoutRes, container, false);
        return view;
    }
}
