/*
 * Shows a driver's start and return addresses on a map once a route has been saved. onCreate
 * unwraps both addresses from the intent extras, connects the bottom toolbar's navigation, and
 * then requests the map asynchronously. When the map is ready, onMapReady passes the map and both
 * addresses to GeoUtils. done closes this screen and opens UpcomingRides.
 */
package com.lanvovan.rideshare.driver;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.lanvovan.rideshare.R;
import com.lanvovan.rideshare.bean.Address;
import com.lanvovan.rideshare.common.MenuActivity;
import com.lanvovan.rideshare.common.activity.UpcomingRides;
import com.lanvovan.rideshare.util.GeoUtils;
import com.lanvovan.rideshare.util.UIUtils;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

import org.parceler.Parcels;

public class DriveDetailActivity extends MenuActivity implements
		OnMapReadyCallback, PassengerAndCarRideDetails.OnFragmentInteractionListener {


	public static final String TAG = "DriveDetailActivity";
	private GoogleMap mMap;

    private Address startAddress;
    private Address returnAddress;
    private GeoUtils geoUtils ;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        geoUtils = new GeoUtils();
        setContentView(R.layout.activity_drive_detail);

        // The addresses are unwrapped before getMapAsync is called, so they are already set when
        // onMapReady runs.
        startAddress = Parcels.unwrap(getIntent().getParcelableExtra("startAddress"));
		returnAddress = Parcels.unwrap(getIntent().getParcelableExtra("returnAddress"));

        SupportMapFragment mapFragment =
                   (SupportMapFragment) getSupportFragmentManager()
                           .findFragmentById(R.id.drive_detail_map);


        toolbar = (Toolbar) findViewById(R.id.drive_details_toolbar);
        toolbar.inflateMenu(R.menu.bottom_toolbar);
        UIUtils.layoutItems(this, toolbar);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {


                Intent theIntent = UIUtils.getIntent(DriveDetailActivity.this , item);

                // A null intent means the tapped item has no target screen, so the click is left
                // unhandled.
                if(theIntent != null){

                    // This screen closes before the selected one starts, so it does not stay on
                    // the back stack.
                    finish();
                    startActivityForResult(theIntent, 0);

                    return true;

                }

                return false;
            }
        });

        // Requested last, after the addresses and toolbar are set up; onMapReady is the callback
        // that receives the map.
        mapFragment.getMapAsync(this);
	}

	/**
	 * Called once the map is available; shows the start and return addresses on it.
	 */
	@Override
	public void onMapReady(GoogleMap googleMap) {

        mMap = googleMap;
		// Turns on 3D building display before the addresses are drawn.
		mMap.setBuildingsEnabled(true);
		geoUtils.get(mMap, this, startAddress , returnAddress);

	}

	/**
	 * Left empty; the method exists only to satisfy the fragment listener interface.
	 */
	@Override
	public void onFragmentInteraction(Uri uri) {

	}

	/**
	 * Takes a View, so it can serve as a click handler; it closes this screen and opens
	 * UpcomingRides.
	 */
	public void done(View view) {
        finish();
        startActivityForResult(new Intent(this, UpcomingRides.class), 0);
    }
}
