/*
 * First step of finding a ride, where the user enters a start address. Once the map is ready it is
 * positioned using a fixed city and state. Addresses from the shared address fragment are stored,
 * and redrawn only when their first line has text. next() falls back to the form fields if nothing
 * was stored. It checks completeness and passes the address to FindAReturnRideActivity under
 * "startAddress".
 */
package com.lanvovan.rideshare.rider;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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

public class FindARideActivity extends MenuActivity implements OnMapReadyCallback, AddressFragment.OnFragmentInteractionListener {
    /**
     * Request code for the return-address screen.
     */
    private static final int RETURN_ADDRESS = 0;
    private static final String TAG = "FindARideActivity";

    private Spinner city, state;
    private TextView address1, address2;
    private Toolbar toolbar;
    private GoogleMap mMap;
    private GeoUtils geoUtils;
    private Address address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        geoUtils = new GeoUtils();

        //Here we load the start address
        setContentView(R.layout.activity_find_aride);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.find_a_ride_map);

        AddressFragment addressFragment = (AddressFragment) getSupportFragmentManager()
                .findFragmentById(R.id.plan_route);

        //remove trip selection button
        View onewayRoundTrip = addressFragment.getView().findViewById(R.id.one_way_round_trip);
        ((ViewGroup) onewayRoundTrip.getParent()).removeView(onewayRoundTrip);


        toolbar = (Toolbar) findViewById(R.id.find_a_ride_toolbar);
        toolbar.inflateMenu(R.menu.bottom_toolbar);
        UIUtils.layoutItems(this, toolbar);

        address1 = (TextView) findViewById(R.id.plan_route).findViewById(R.id.address_1);
        address2 = (TextView) findViewById(R.id.plan_route).findViewById(R.id.address_2);

        city = (Spinner) findViewById(R.id.plan_route).findViewById(R.id.city);
        state = (Spinner) findViewById(R.id.plan_route).findViewById(R.id.state);

        // Set up the toolbar.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                boolean handled = false;
                Intent theIntent = UIUtils.getIntent(FindARideActivity.this, item);
                if (theIntent != null) {
                    // Finishing before starting the chosen screen removes this one from the back
                    // stack.
                    finish();
                    startActivityForResult(theIntent, 0);
                    handled = true;
                }
                return handled;
            }
        });

        // mMap stays null until onMapReady, so an early fragment callback passes a null map to
        // geoUtils.
        mapFragment.getMapAsync(this);

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        // A local default that only positions the map; it shadows the field, so next() still reads
        // the form unless a callback has stored an address.
        Address address = new Address();
        address.setCity("New Delhi");
        address.setState("Delhi");

        geoUtils.get(mMap, this, address);
    }

    @Override
    public void onFragmentInteraction(Address address) {
        if (address != null) {
            // Stored even when the first line is empty, for example a city-only address; next()
            // then checks that address for completeness and does not reread the fields.
            this.address = address;

            // Only addresses with a first line are drawn, so partial input does not move the map.
            if (!StringUtil.isEmpty(address.getAddress1())) {
                Log.d(TAG, address.toString());

                geoUtils.get(mMap, this, address);
            }
        }
    }

    public void next(View e) {
        Log.d(TAG, "next");

        // Reached only when no fragment callback has stored an address; the address is then built
        // from the typed text and the spinner selections.
        if (address == null) {
            address = new Address();

            address.setAddress1(address1.getText().toString());
            address.setAddress2(address2.getText().toString());

            address.setCity(city.getSelectedItem().toString());

            address.setState(state.getSelectedItem().toString());
        }

        if (address != null && address.isComplete()) {

            Intent returnAddress = new Intent(this, FindAReturnRideActivity.class);
            // Draws the chosen start address before leaving, so the map reflects it if the user
            // comes back.
            geoUtils.get(mMap, this, address);

            Parcelable wrapped = Parcels.wrap(address);
            Bundle bundle = new Bundle();
            // FindAReturnRideActivity unwraps exactly this key, so the two must stay in step.
            bundle.putParcelable("startAddress", wrapped);

            returnAddress.putExtras(bundle);

            startActivityForResult(returnAddress, RETURN_ADDRESS);
        } else {
            Toast err = Toast.makeText(this,
                    "Please check your address fields", Toast.LENGTH_LONG);
            err.show();
            // Dropped, so the next press reads the fields again.
            address = null;
        }
    }
}
