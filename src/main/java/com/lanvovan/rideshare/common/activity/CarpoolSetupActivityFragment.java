/*
 * Fragment that only inflates the fixed carpool setup layout.
 */
package com.lanvovan.rideshare.common.activity;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanvovan.rideshare.R;

/**
 * A placeholder fragment containing a simple view.
 */
public class CarpoolSetupActivityFragment extends Fragment {

    public CarpoolSetupActivityFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Passes false for attachToRoot because the framework adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.fragment_carpool_setup, container, false);
    }
}
