/*
 * First step of scheduling a driver's route: it collects a start address and a one-way or
 * round-trip choice, then opens ScheduleARouteReturnAddressActivity. The address either arrives
 * from AddressFragment through onFragmentInteraction or, if none was picked, is built in next from
 * the form fields. The map loads asynchronously and is given a default city once ready; later
 * picks go to GeoUtils with that same map. The oneWay flag, set by the radio buttons, travels on
 * as the "oneWay" extra, and the address is wrapped with Parceler under "startAddress".
 */
package com.lanvovan.rideshare.driver;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvovan.rideshare.R;
import com.lanvovan.rideshare.bean.Address;
import com.lanvovan.rideshare.common.AddressFragment;
import com.lanvovan.rideshare.common.MenuActivity;
import com.lanvovan.rideshare.util.GeoUtils;
import com.lanvovan.rideshare.util.StringUtil;
import com.lanvovan.rideshare.util.UIUtils;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

import org.parceler.Parcels;

public class ScheduleARouteActivity extends MenuActivity implements OnMapReadyCallback, AddressFragment.OnFragmentInteractionListener {

    /**
     * Null until an address is picked or built in next; next sets it back to null when the address
     * is incomplete.
     */
    private Address address;
    /**
     * Null until onMapReady runs, which can be after onCreate has returned.
     */
    private GoogleMap mMap;
    private GeoUtils geoUtils;
    private Toolbar toolbar;
    private TextView address1;
    private TextView address2;
    private Spinner city;
    private Spinner state;
    /**
     * Starts true, so a press of next with no radio button touched sends a one-way trip.
     */
    private boolean oneWay = true;

    private static final String TAG = "ScheduleARouteActivity";
    /**
     * Request code for the return-address step; the menu targets use 0 instead.
     */
    private static final int SCHEDULE_A_ROUTE_RETURN_ADDRESS= 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        geoUtils = new GeoUtils();

        setContentView(R.layout.activity_schedule_aroute);

        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.route_map);
        mapFragment.getMapAsync(this);

        toolbar = (Toolbar) findViewById(R.id.schedule_route_toolbar);
        toolbar.inflateMenu(R.menu.bottom_toolbar);
        UIUtils.layoutItems(this, toolbar);
        // The lookups go through the plan_route container, so these ids resolve inside the address
        // form.
        address1 = (TextView) findViewById(R.id.plan_route).findViewById(R.id.address_1);
        address2 = (TextView) findViewById(R.id.plan_route).findViewById(R.id.address_2);
        city = (Spinner) findViewById(R.id.plan_route).findViewById(R.id.city);
        state = (Spinner) findViewById(R.id.plan_route).findViewById(R.id.state);

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // UIUtils.getIntent gives null for items it has no screen for; returning false
                // then leaves the click unhandled.
                Intent theIntent = UIUtils.getIntent(ScheduleARouteActivity.this, item);
                if (theIntent != null) {
                    // This screen is closed before the menu target starts, so it is not left on
                    // the back stack.
                    finish();
                    startActivityForResult(theIntent, 0);
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    public void next(View view) {
        Log.d(TAG, "next");
        // An address picked through the fragment takes precedence. Otherwise one is built from the
        // form fields. A complete one is kept, so edits made before a later press are not read
        // again.
        if (address == null) {
            address = new Address();
            address.setAddress1(address1.getText().toString());
            address.setAddress2(address2.getText().toString());
            address.setCity(city.getSelectedItem().toString());
            address.setState(state.getSelectedItem().toString());
        }
        // Address.isComplete decides whether the flow moves on, whether the address came from the
        // fragment or from the fields.
        if (address != null && address.isComplete()) {
            Intent scheduleARouteReturnAddress = new Intent(this,
                    ScheduleARouteReturnAddressActivity.class);
            scheduleARouteReturnAddress.putExtra("oneWay", oneWay);
            Parcelable wrapped = Parcels.wrap(address);
            Bundle bundle = new Bundle();
            bundle.putParcelable("startAddress",wrapped);
            scheduleARouteReturnAddress.putExtras(bundle);
            startActivityForResult(scheduleARouteReturnAddress, SCHEDULE_A_ROUTE_RETURN_ADDRESS);
        } else {
            Toast err = Toast.makeText(this, "Please check your address fields", Toast.LENGTH_LONG);
            err.show();
            // Dropped, so the next press reads the fields again.
            address = null;
        }
    }
    /**
     * Manipulates the map once available.
     * This callback is triggered when the map is ready to be used.
     * Centers the map on a default city.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.setBuildingsEnabled(true);
        Address address = new Address();
        address.setCity("New Delhi");
        address.setState("Delhi");
        geoUtils.get(mMap, this, address);
    }
    /**
     * Only the button that ends up checked changes the flag; events for an unchecked button leave
     * it as it was.
     */
    public void onRadioButtonClicked(View view) {
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();

        // Check which radio button was clicked
        switch(view.getId()) {
            case R.id.one_way:
                if (checked)
                    oneWay = true;
                break;
            case R.id.round_trip:
                if (checked)
                    oneWay = false;
                break;
        }
    }

    @Override
    public void onFragmentInteraction(Address address) {
        // A pick without a first address line is ignored, so it cannot replace an address already
        // held.
        if (address != null && !StringUtil.isEmpty(address.getAddress1())) {
            this.address = address;
            Log.d(TAG, address.toString());
            geoUtils.get(mMap, this, address);
        }
    }
}
