/*
 * Second step of scheduling a route: it takes the start address and oneWay flag from the first
 * step, collects a return address, and passes both on to CarDetailsActivity. It reuses the
 * AddressFragment form but removes its trip-type control and relabels it for a return address.
 * When the map is ready it shows the start address; a picked return address is then sent to
 * GeoUtils together with the start address. In next, a picked address wins, otherwise the form
 * fields are read, and only a complete address lets the flow continue.
 */
package com.lanvovan.rideshare.driver;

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
import com.lanvovan.rideshare.util.UIUtils;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

import org.parceler.Parcels;

public class ScheduleARouteReturnAddressActivity extends MenuActivity implements OnMapReadyCallback, AddressFragment.OnFragmentInteractionListener {
    private static final String TAG = "SchedARouteReturnAddrs";
    /**
     * Request code for the car-details step.
     */
    private static final int CAR_MAKE_MODEL = 1;

    private GeoUtils geoUtils;
    private Toolbar toolbar;
    private TextView address1;
    private TextView address2;
    private Spinner city;
    private Spinner state;

    /**
     * Set from the intent in onCreate before the map is requested, so onMapReady can use it.
     */
    private Address startAddress;
    /**
     * Null until picked or built in next; set back to null when it is incomplete.
     */
    private Address returnAddress;
    private GoogleMap mMap;
    private boolean oneWay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        geoUtils = new GeoUtils();

        // A missing extra gives false here, while the first step defaults to true and always puts
        // this extra.
        oneWay = getIntent().getBooleanExtra("oneWay", false);
        startAddress = Parcels.unwrap(getIntent().getParcelableExtra("startAddress"));

        // Set up the UI elements
        setContentView(R.layout.activity_schedule_aroute_return_address);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.return_address_route_map);

        // Get hold of the address fragment view
        AddressFragment addressFragment =
                (AddressFragment) getSupportFragmentManager().findFragmentById(R.id.plan_route);
        // This needs the layout holding the fragment to have been inflated, which is why it comes
        // after setContentView.
        View addressFragmentView = addressFragment.getView();

        // Remove the one way / round trip layout
        View onewayRoundTrip = addressFragmentView.findViewById(R.id.one_way_round_trip);
        ((ViewGroup)onewayRoundTrip.getParent()).removeView(onewayRoundTrip);

        // Set the address label
        TextView addressLabel = (TextView) addressFragmentView.findViewById(R.id.address_label);
        addressLabel.setText(getResources().getString(R.string.return_address));

        toolbar = (Toolbar) findViewById(R.id.schedule_route_return_address_toolbar);
        toolbar.inflateMenu(R.menu.bottom_toolbar);
        UIUtils.layoutItems(this, toolbar);
        address1 = (TextView) findViewById(R.id.plan_route).findViewById(R.id.address_1);
        address2 = (TextView) findViewById(R.id.plan_route).findViewById(R.id.address_2);
        city = (Spinner) findViewById(R.id.plan_route).findViewById(R.id.city);
        state = (Spinner) findViewById(R.id.plan_route).findViewById(R.id.state);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent theIntent = UIUtils.getIntent(ScheduleARouteReturnAddressActivity.this, item);
                if (theIntent != null) {
                    finish();
                    startActivityForResult(theIntent, 0);
                    return true;
                } else {
                    return false;
                }
            }
        });

        // Requested last, after startAddress is set, because onMapReady draws that address.
        mapFragment.getMapAsync(this);
    }

    /**
     * Manipulates the map once available.
     * This callback is triggered when the map is ready to be used.
     * Clears the map and shows the start address.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // Clears anything already drawn before the start address is shown.
        mMap.clear();
        mMap.setBuildingsEnabled(true);
        geoUtils.get(mMap, this, startAddress);
    }

    @Override
    public void onFragmentInteraction(Address address) {
        // Unlike the first step, there is no first-line check: any non-null pick replaces the held
        // return address.
        if (address != null) {
            this.returnAddress = address;
            Log.d(TAG, address.toString());
            geoUtils.get(mMap, this, startAddress, returnAddress);
        }
    }

    public void next(View view) {
        Log.d(TAG, "XX");
        // Same rule as the start step: a selected address wins, otherwise the form fields are read
        // until they make a complete address.
        if (returnAddress == null) {
            returnAddress = new Address();
            returnAddress.setAddress1(address1.getText().toString());
            returnAddress.setAddress2(address2.getText().toString());
            returnAddress.setCity(city.getSelectedItem().toString());
            returnAddress.setState(state.getSelectedItem().toString());
        }
        if (returnAddress != null && returnAddress.isComplete()) {
            Intent carMakeModel = new Intent(this, CarDetailsActivity.class);
            // Both addresses go through GeoUtils with no map, before being wrapped, so the extras
            // carry them as they are after these calls.
            geoUtils.get(null, this, returnAddress);
            geoUtils.get(null, this, startAddress);

            carMakeModel.putExtra("oneWay", oneWay);

            Parcelable startAddressWrap = Parcels.wrap(startAddress);
            Parcelable returnAddressWrap = Parcels.wrap(returnAddress);

            Bundle bundle = new Bundle();
            // These keys match the ones PassengerAndCarRideDetails reads from its activity's
            // intent.
            bundle.putParcelable("startAddress", startAddressWrap);
            bundle.putParcelable("returnAddress", returnAddressWrap);

            carMakeModel.putExtras(bundle);
            
            startActivityForResult(carMakeModel, CAR_MAKE_MODEL);
        } else {
            Toast err = Toast.makeText(this, "Please check your address fields", Toast.LENGTH_LONG);
            err.show();
            // Dropped, so the next press reads the fields again.
            returnAddress = null;
        }
    }
}
