/*
 * Second step of finding a ride, where the user picks a return address. The start address arrives
 * in the intent and is drawn once the map is ready. Each non-null address from the shared address
 * fragment is stored and drawn together with the start address. If no callback has supplied an
 * address, next() builds one from the fragment's fields. next() checks that the address is
 * complete, then passes both addresses to RideDateTimeActivity.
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
import com.lanvovan.rideshare.util.UIUtils;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

import org.parceler.Parcels;

public class FindAReturnRideActivity extends MenuActivity implements OnMapReadyCallback, AddressFragment.OnFragmentInteractionListener {
    private final static String TAG = "FindAReturnRideActivity";

    private Spinner city, state;
    private TextView address1, address2;
    private Toolbar toolbar;
    private GoogleMap mMap;
    private GeoUtils geoUtils;
    private Address startAddress, returnAddress;
    private final static int RIDE_DATE_TIME = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        geoUtils = new GeoUtils();

        // Read under the same key that FindARideActivity.next puts it in; onMapReady and next()
        // both rely on it.
        startAddress = Parcels.unwrap(getIntent().getParcelableExtra("startAddress"));

        //Here we load the return address
        setContentView(R.layout.activity_schedule_aroute_return_address);
        // Both fragments come from the layout, so these lookups only work after setContentView.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.return_address_route_map);

        AddressFragment addressFragment = (AddressFragment) getSupportFragmentManager()
                .findFragmentById(R.id.plan_route);

        //remove trip selection button
        View addressFragmentView = addressFragment.getView();
        View onewayRoundTrip = addressFragmentView.findViewById(R.id.one_way_round_trip);
        ((ViewGroup) onewayRoundTrip.getParent()).removeView(onewayRoundTrip);

        TextView addressLabel = (TextView) addressFragmentView.findViewById(R.id.address_label);
        // The shared fragment's label is changed so the same form reads as a return address.
        addressLabel.setText(getResources().getString(R.string.return_address));

        toolbar = (Toolbar) findViewById(R.id.schedule_route_return_address_toolbar);
        toolbar.inflateMenu(R.menu.bottom_toolbar);
        UIUtils.layoutItems(this, toolbar);

        // These views sit inside the plan_route fragment; next() reads them only when no fragment
        // callback has supplied an address.
        address1 = (TextView) findViewById(R.id.plan_route).findViewById(R.id.address_1);
        address2 = (TextView) findViewById(R.id.plan_route).findViewById(R.id.address_2);

        city = (Spinner) findViewById(R.id.plan_route).findViewById(R.id.city);

        state = (Spinner) findViewById(R.id.plan_route).findViewById(R.id.state);

        // Set up the toolbar.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                boolean handled = false;
                // UIUtils gives null for items it does not map; returning false then leaves the
                // click unhandled.
                Intent theIntent = UIUtils.getIntent(FindAReturnRideActivity.this, item);
                if (theIntent != null) {
                    // Finishing first takes this screen off the back stack, so Back does not
                    // return to it.
                    finish();
                    startActivityForResult(theIntent, 0);
                    handled = true;
                }
                return handled;
            }
        });

        // mMap stays null until onMapReady runs, so geoUtils calls made earlier receive a null
        // map.
        mapFragment.getMapAsync(this);

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        // Clears markers from any earlier draw before the start address is shown.
        mMap.clear();
        mMap.setBuildingsEnabled(true);

        geoUtils.get(mMap, this, startAddress);
    }

    @Override
    public void onFragmentInteraction(Address returnAddress) {
        // A null address is ignored and the earlier return address is kept.
        if (returnAddress != null) {
            this.returnAddress = returnAddress;

            Log.d(TAG, returnAddress.toString());

            geoUtils.get(mMap, this, returnAddress, startAddress);
        }
    }

    public void next(View e) {
        Log.d(TAG, "XX");

        // Only used when the fragment never delivered an address; for example, text typed into the
        // fields with no callback yields an address built from the field values and spinner
        // selections.
        if (returnAddress == null) {
            returnAddress = new Address();

            returnAddress.setAddress1(address1.getText().toString());
            returnAddress.setAddress2(address2.getText().toString());

            returnAddress.setCity(city.getSelectedItem().toString());

            returnAddress.setState(state.getSelectedItem().toString());
        }

        if (returnAddress != null && returnAddress.isComplete()) {
            Intent rideDateTime = new Intent(this, RideDateTimeActivity.class);

            Parcelable startAddressWrap = Parcels.wrap(startAddress);
            Parcelable returnAddressWrap = Parcels.wrap(returnAddress);

            Bundle bundle = new Bundle();
            bundle.putParcelable("startAddress", startAddressWrap);
            bundle.putParcelable("returnAddress", returnAddressWrap);

            rideDateTime.putExtras(bundle);

            // Redraws the start and return route on the map just before moving on to choosing the
            // date and time.
            geoUtils.get(mMap, this, startAddress, returnAddress);
            startActivityForResult(rideDateTime, 0);
        } else {
            Toast err = Toast.makeText(this,
                    "Please check your address fields", Toast.LENGTH_LONG);
            err.show();
            // Dropped, so the next press reads the fields again.
            returnAddress = null;
        }


        Log.d(TAG, "XX");

    }

}
