/*
 * Collects an address from two autocomplete text fields and two spinners, one for city and one for
 * state, into a single retained Address object. Each focus loss on a text field and each spinner
 * pick passes that object to the host activity through OnFragmentInteractionListener. The two
 * spinners keep each other consistent through fixed position maps: picking a city selects its
 * state, and picking a state keeps the current city only if it belongs there, otherwise it jumps
 * to that state's first city. Suggestions for address_1 come from one adapter that is refilled
 * from LocalitiesMap whenever the city changes.
 */
package com.lanvovan.rideshare.common;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;

import com.lanvovan.rideshare.R;
import com.lanvovan.rideshare.bean.Address;
import com.lanvovan.rideshare.util.LocalitiesMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link AddressFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class AddressFragment extends Fragment {

    private AutoCompleteTextView address_1;
    private Spinner cityView;
    private Spinner stateView;
    private AutoCompleteTextView address_2;
    private String[] states;
    private String[] cities;
    /**
     * The single Address that every listener writes into and that every notification passes to the
     * host, so the host holds a reference that later edits keep changing.
     */
    private final Address startAddress = new Address();
    /**
     * Reused suggestion adapter; null means the next getArrayAdapter call builds a new one rather
     * than refilling the old one.
     */
    private ArrayAdapter<String> localities;

    public AddressFragment() {
    }

    // TODO: Rename and change types and number of parameters
    public static AddressFragment newInstance(String param1, String param2) {
        // The arguments bundle stays empty; param1 and param2 are not stored anywhere.
        AddressFragment fragment = new AddressFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both arrays are indexed by spinner position, and the listeners' maps use CITY and STATE
        // levelCode values as those positions, so the resource order must match the enum codes.
        this.cities = LocalitiesMap.getCities(getResources());
        this.states = LocalitiesMap.getStates(getResources());

        // Keeps this instance across configuration changes, so startAddress, states and cities
        // survive while the views are re-inflated.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View scheduleARoute = inflater.inflate(R.layout.address_fragment, container, false);

        address_1 = (AutoCompleteTextView) scheduleARoute.findViewById(R.id.address_1);
        address_1.setSelected(true);
        cityView = (Spinner) scheduleARoute.findViewById(R.id.city);
        stateView = (Spinner) scheduleARoute.findViewById(R.id.state);
        CityListener cityListener = new CityListener();
        cityView.setOnItemSelectedListener(cityListener);
        stateView.setOnItemSelectedListener(new StateListener());


        address_2 = (AutoCompleteTextView) scheduleARoute.findViewById(R.id.address_2);

        address_1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each edit updates address1 without notifying the host; the notification waits
                // for focus loss.
                String address1Val = address_1.getText().toString();
                startAddress.setAddress1(address1Val);
            }
        });

        address_1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Only losing focus sends the address, so typing alone never reaches the host.
                if (!hasFocus) {
                    String address1Val = address_1.getText().toString();
                    startAddress.setAddress1(address1Val);
                    if (mListener != null) {
                        mListener.onFragmentInteraction(startAddress);
                    }
                }
            }
        });

        address_2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    String address2Val = address_2.getText().toString();
                    startAddress.setAddress2(address2Val);
                    if (mListener != null) {
                        mListener.onFragmentInteraction(startAddress);
                    }
                }
            }
        });

        address_2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Keeps address2 current on every edit, so a later spinner notification carries it
                // even before this field loses focus.
                String address2Val = address_2.getText().toString();
                startAddress.setAddress2(address2Val);
            }
        });

        // The city spinner must already hold entries once inflated; with none, getSelectedItem
        // returns null and this line throws.
        // The localities adapter is built anew for each new view, with the activity it now has.
        localities = null;
        address_1.setAdapter(getArrayAdapter(cityView.getSelectedItem().toString()));

        return scheduleARoute;
    }

    /**
     * Builds the adapter on the first call and afterwards clears and refills the same instance, so
     * address_1, which is already bound to it, shows the new city's localities; setNotifyOnChange
     * makes each clear and addAll refresh the dropdown.
     */
    private ArrayAdapter<String> getArrayAdapter(String key) {
        if (localities == null) {
            localities = new ArrayAdapter<String>(
                    getContext(), android.R.layout.simple_dropdown_item_1line,
                    LocalitiesMap.get(key)
            );
            localities.setNotifyOnChange(true);
            return localities;
        } else {
            localities.clear();
            localities.addAll(LocalitiesMap.get(key));
            return localities;
        }
    }

    private OnFragmentInteractionListener mListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the interface; any other context makes attaching throw.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The listeners null-check mListener, so events arriving after detach update startAddress
        // but notify no one.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Address param1);
    }


    /**
     * Corrects the city spinner to match the chosen state, records the state and notifies the
     * host.
     */
    class StateListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View itemSelectedView, int position, long id) {
            Map<Integer, List<Integer>> cityStateMap = cityStateMap();
            String currentCityValue = cityView.getSelectedItem().toString();
            // Position must be a STATE levelCode from 0 to 2; any other position gives null here,
            // and values.size() then throws.
            List<Integer> values = cityStateMap.get(Integer.valueOf(position));
            boolean selectionValidated = false;
            // States with one city skip the check, so their only city is always reselected.
            // Example: picking UP (1) while city position 2 is shown finds 2 in [1, 2, 3] and
            // keeps it; picking HARYANA (2) finds no match in [5, 4] and selects position 5.
            if (values.size() > 1) {
                for (int aPosition : values) {
                    if (cities[aPosition].equals(currentCityValue)) {
                        selectionValidated = true;
                        break;
                    }
                }
            }
            if (!selectionValidated) {
                cityView.setSelection(cityStateMap.get(Integer.valueOf(position)).get(0), true);
            }


            // The state is written after any city correction, and the host is notified with both.
            startAddress.setState(states[position]);
            if (mListener != null) {
                mListener.onFragmentInteraction(startAddress);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }

        /**
         * Maps each state position to its city positions; the first entry in each list is the
         * default city used on a mismatch.
         */
        protected Map<Integer, List<Integer>> cityStateMap() {
            Map<Integer, List<Integer>> cityStates = new HashMap<>();
            cityStates.put(STATE.DELHI.levelCode, new ArrayList<Integer>() {{
                add(CITY.NEW_DELHI.levelCode);
            }});

            cityStates.put(STATE.UP.levelCode, new ArrayList<Integer>() {{
                add(CITY.GHAZIABAD.levelCode);
                add(CITY.NOIDA.levelCode);
                add(CITY.GREATER_NOIDA.levelCode);
            }});
            cityStates.put(STATE.HARYANA.levelCode, new ArrayList<Integer>() {{
                add(CITY.FARIDABAD.levelCode);
                add(CITY.GURGAON.levelCode);
            }});

            return cityStates;
        }
    }

    /**
     * Each levelCode is a state spinner position.
     */
    public enum STATE {
        DELHI(0),
        UP(1),
        HARYANA(2);

        private final int levelCode;

        STATE(int levelCode) {
            this.levelCode = levelCode;
        }
    }


    /**
     * Each levelCode is a city spinner position and an index into cities.
     */
    public enum CITY {
        NEW_DELHI(0),
        GHAZIABAD(1),
        NOIDA(2),
        GREATER_NOIDA(3),
        GURGAON(4),
        FARIDABAD(5);

        private final int levelCode;

        CITY(int levelCode) {
            this.levelCode = levelCode;
        }
    }

    /**
     * On a city pick, selects that city's state, records the city, notifies the host, then clears
     * address_1 and refreshes its suggestions.
     */
    class CityListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View itemSelectedView, int position, long id) {
            Map<Integer, Integer> cityStateMap = cityStateMap();
            // Example: position 3 (GREATER_NOIDA) maps to 1, so the state spinner moves to UP; a
            // position outside 0 to 5 gives null, and unboxing it throws.
            stateView.setSelection(cityStateMap.get(Integer.valueOf(position)), true);
            String city = cities[position];
            startAddress.setCity(city);
            if (mListener != null) {
                mListener.onFragmentInteraction(startAddress);
            }

            // The host has already been notified with the old address1; clearing the field then
            // empties address1 through the text watcher.
            address_1.setText("");
            // Skips the refresh until onCreateView has built the adapter.
            if (localities != null) {
                getArrayAdapter(city);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }

        /**
         * Maps each city position to the position of the state it belongs to.
         */
        protected Map<Integer, Integer> cityStateMap() {
            Map<Integer, Integer> cityStates = new HashMap<>();
            cityStates.put(CITY.NEW_DELHI.levelCode, STATE.DELHI.levelCode);
            cityStates.put(CITY.GHAZIABAD.levelCode, STATE.UP.levelCode);
            cityStates.put(CITY.NOIDA.levelCode, STATE.UP.levelCode);
            cityStates.put(CITY.GREATER_NOIDA.levelCode, STATE.UP.levelCode);
            cityStates.put(CITY.FARIDABAD.levelCode, STATE.HARYANA.levelCode);
            cityStates.put(CITY.GURGAON.levelCode, STATE.HARYANA.levelCode);

            return cityStates;
        }
    }


}
