package com.lanvovan.rideshare.driver;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvovan.rideshare.R;
import com.lanvovan.rideshare.bean.Address;
import com.lanvovan.rideshare.bean.Car;
import com.lanvovan.rideshare.util.DateUtil;
import com.lanvovan.rideshare.util.StringUtil;

import java.util.Date;

import org.parceler.Parcels;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link PassengerAndCarRideDetails.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link PassengerAndCarRideDetails#newInstance} factory method to
 * create an instance of this fragment.
 */
public class PassengerAndCarRideDetails extends Fragment {
    private TextView pcrd_one_way_round_trip_title;
    private TextView pcrd_ride_date;
    private TextView pcrd_ride_start_time;
    private TextView pcrd_ride_return_time;
    private TextView pcrd_start_address;
    private TextView pcrd_end_address;
    private TextView pcrd_number_of_passengers;
    private TextView pcrd_number_plate;
    private TextView pcrd_color;
    private TextView pcrd_car_make;
    private TextView pcrd_return_time_title;
    private OnFragmentInteractionListener mListener;

    /**
     * Ride data read from the host activity's intent in onCreateView.
     */
    private Address startAddress;
    private Address returnAddress;
    private boolean oneWay;
    private Car car;
    private Date startDate;
    private Date returnDate;
    public PassengerAndCarRideDetails() {
        // Required empty public constructor
    }
    /**
     * Use this factory method to create a new instance of
     * this fragment. The parameters are not used.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment PassengerAndCarRideDetails.
     */
    public static PassengerAndCarRideDetails newInstance(String param1, String param2) {
        PassengerAndCarRideDetails fragment = new PassengerAndCarRideDetails();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_passenger_and_car_ride_details, container, false);
        // The ride comes from the host activity's intent, not from fragment arguments. The extras
        // "startAddress", "returnAddress" and "car" must all be present as Parceler-wrapped
        // values, because each one is dereferenced below.
        startAddress = Parcels.unwrap(getActivity().getIntent().getParcelableExtra("startAddress"));
        returnAddress = Parcels.unwrap(getActivity().getIntent().getParcelableExtra("returnAddress"));

        // When the extra is absent, the ride is shown as one way.
        oneWay = getActivity().getIntent().getBooleanExtra("one_way_round_trip", true);
        car = Parcels.unwrap(getActivity().getIntent().getParcelableExtra("car"));

        // Only a round trip reads the return departure time. For a one-way ride returnDate stays
        // null and is never formatted.
        startDate = startAddress.getDepartureTime();
        if (!oneWay) {
            returnDate = returnAddress.getDepartureTime();
        }

        pcrd_one_way_round_trip_title = (TextView) view.findViewById(R.id.pcrd_one_way_round_trip_title);
        pcrd_return_time_title = (TextView) view.findViewById(R.id.pcrd_return_time_title);
        pcrd_ride_date = (TextView) view.findViewById(R.id.pcrd_ride_date);
        String date_value = DateUtil.formattedDateDisplayString(startDate);
        pcrd_ride_start_time = (TextView) view.findViewById(R.id.pcrd_ride_start_time);
        String start_time_value = DateUtil.formattedTimeDisplayString(startDate);
        pcrd_ride_return_time = (TextView) view.findViewById(R.id.pcrd_ride_return_time);
        // Stays empty for a one-way ride, so the return-time view shows nothing.
        String return_time_value = "";

        if (oneWay) {
            pcrd_one_way_round_trip_title.setText(getResources().getString(R.string.one_way));
        } else {
            // Only this branch sets the return title. For a one-way ride the layout's own title
            // text remains.
            pcrd_one_way_round_trip_title.setText(getResources().getString(R.string.round_trip));
            pcrd_return_time_title.setText(getResources().getString(R.string.return_time_title));
            return_time_value = " " + DateUtil.formattedTimeDisplayString(returnDate);
        }
        pcrd_ride_date.setText(date_value);
        pcrd_ride_start_time.setText(start_time_value);
        pcrd_ride_return_time.setText(return_time_value);

        pcrd_start_address = (TextView) view.findViewById(R.id.pcrd_start_address);
        pcrd_end_address = (TextView) view.findViewById(R.id.pcrd_end_address);

        // Address2 is optional. When it is null or empty, both the value and its separator are
        // dropped, giving "12 Main St, Delhi" instead of "12 Main St, , Delhi".
        pcrd_start_address.setText(startAddress.getAddress1() + ", " +
                (StringUtil.isEmpty(startAddress.getAddress2()) ? "" : startAddress.getAddress2()) +
                (StringUtil.isEmpty(startAddress.getAddress2()) ? "" : ", ") +
                startAddress.getCity());
        // The end address always comes from returnAddress, so that extra is needed even for a
        // one-way ride.
        pcrd_end_address.setText(returnAddress.getAddress1() + ", " +
                (StringUtil.isEmpty(returnAddress.getAddress2()) ? "" : returnAddress.getAddress2())  +
                (StringUtil.isEmpty(returnAddress.getAddress2()) ? "" : ", ") +
                returnAddress.getCity());

        pcrd_number_of_passengers = (TextView) view.findViewById(R.id.pcrd_number_of_passengers);
        pcrd_number_plate = (TextView) view.findViewById(R.id.pcrd_number_plate);
        pcrd_color = (TextView) view.findViewById(R.id.pcrd_color);
        pcrd_car_make = (TextView) view.findViewById(R.id.pcrd_car_make);

        // Appending "" makes the count a string. Passing the bare int to setText would treat it as
        // a string resource id.
        pcrd_number_of_passengers.setText(car.getNumberOfPassengers() + "");
        pcrd_number_plate.setText(car.getNumberPlate());
        pcrd_color.setText(car.getColor());
        pcrd_car_make.setText(car.getMake());

        return view;
    }

    /**
     * Forwards the uri to the host activity. Does nothing while detached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement the listener fails immediately.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so the fragment keeps no reference to the old activity.
        mListener = null;
    }
    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     * <p/>
     * See the Android Training lesson <a href=
     * "http://developer.android.com/training/basics/fragments/communicating.html"
     * >Communicating with Other Fragments</a> for more information.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
