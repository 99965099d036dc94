/*
 * Collects a driver's car details along with a start date, a start time and, on round trips, a
 * return time. It checks them and saves the car and two addresses through Parse before opening
 * DriveDetailActivity. onCreate unwraps both addresses from the intent, connects each picker
 * dialog to a listener that holds the chosen values, and fills the suggestion adapters.
 * saveSchedule runs validateCar, validateDateTime and validateCarRule in that order. It then
 * chains background saves: the car, the start address, and in commonCall the return address and
 * the start address again, so each address can store the other's object id. The saving flag keeps
 * runs from overlapping, and saveFailed clears it on any error.
 */
package com.lanvovan.rideshare.driver;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvovan.rideshare.R;
import com.lanvovan.rideshare.bean.Address;
import com.lanvovan.rideshare.bean.Car;
import com.lanvovan.rideshare.common.MenuActivity;
import com.lanvovan.rideshare.util.DateSetListener;
import com.lanvovan.rideshare.util.GeoUtils;
import com.lanvovan.rideshare.util.NumberUtils;
import com.lanvovan.rideshare.util.StringUtil;
import com.lanvovan.rideshare.util.TimeSetListener;
import com.lanvovan.rideshare.util.UIUtils;
import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.sleepbot.datetimepicker.time.TimePickerDialog;

import java.util.Calendar;
import java.util.Date;

import org.parceler.Parcels;

public class CarDetailsActivity extends MenuActivity {

    /**
     * Request code passed when commonCall starts DriveDetailActivity.
     */
    public static final int DRIVE_DETAIL = 0;
    private static final String TIMEPICKER_TAG = "timepicker";
    private static final String RETURN_TIMEPICKER_TAG = "return_timepicker";
	private static final String DATEPICKER_TAG = "datepicker";

	private Car car;
	private Spinner numberOfPassengers;
	private AutoCompleteTextView car_make;
	private EditText numberPlate;
	private TextView startDate = null;
	private TextView startTime = null;
    private TextView return_time = null;
	private Toolbar toolbar;
	
	private DateSetListener start_dateListener;
	private TimeSetListener startTimeSetListener;
	private TimeSetListener returnTimeSetListener;
    private boolean oneWay;
	private GeoUtils geo = new GeoUtils();
	
	/**
	 * Captured once at creation, so every picker opens at the hour, minute and day the activity
	 * was built, and the date picker's year range is based on that moment.
	 */
	final Calendar calendar = Calendar.getInstance();
	ParseGeoPoint startGeoPoint;
	ParseGeoPoint returnGeoPoint;
	private AutoCompleteTextView color = null;
		

	private String TAG = "CarDetailsActivity";

	private Address startAddress;
	private Address returnAddress;

    private Date startDateTime = null;
    private Date endDate = null;



   
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		car = new Car();
		
		setContentView(R.layout.car_details);
        return_time = (TextView) findViewById(R.id.cd_return_time);



        // A missing extra defaults to false, which means a round trip: the return time picker is
        // shown and validateDateTime builds and checks endDate.
        oneWay = getIntent().getBooleanExtra("oneWay", false);
		// Both address extras are required, because each unwrapped address is used straight away
		// without a null check.
		startAddress = Parcels.unwrap(getIntent().getParcelableExtra("startAddress"));
         geo.get(null, this, startAddress);
        startAddress.saveInBackground();
		returnAddress = Parcels.unwrap(getIntent().getParcelableExtra("returnAddress"));
        geo.get(null, this, returnAddress);
        returnAddress.saveInBackground();

		startAddress.setStart(true);
		// On a round trip both addresses are flagged as start points; on a one-way trip only the
		// first one is.
		returnAddress.setStart(!oneWay);
        if (oneWay) {
            // INVISIBLE keeps the view's space in the layout. returnTimeSetListener stays null on
            // one-way trips, which is why validateDateTime reads it only when oneWay is false.
            return_time.setVisibility(View.INVISIBLE);
        } else {
            return_time.setVisibility(View.VISIBLE);

            returnTimeSetListener = new TimeSetListener(return_time);
            final TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(returnTimeSetListener,
                    calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
                    false, false);
            return_time.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    timePickerDialog.setVibrate(true);
                    timePickerDialog.setCloseOnSingleTapMinute(true);
                    timePickerDialog.show(getSupportFragmentManager(), RETURN_TIMEPICKER_TAG);
                }
            });

        }



        numberOfPassengers = (Spinner) findViewById(R.id.cd_number_of_passengers);
		ArrayAdapter<CharSequence> numberOfPassengersAdapter = ArrayAdapter.createFromResource(this, 
				R.array.number_of_passengers, android.R.layout.simple_spinner_item);
		numberOfPassengersAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		numberOfPassengers.setAdapter(numberOfPassengersAdapter);

		startDate = (TextView)	findViewById(R.id.cd_start_date);
        start_dateListener = new DateSetListener(startDate);
        // Date.getYear counts from 1900, so adding 1900 gives the calendar year. setYearRange
        // below then allows only that year and the next one.
        final int year = (calendar.getTime().getYear() + 1900);
        final DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                start_dateListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), true);

        startDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePickerDialog.setVibrate(true);
                datePickerDialog.setYearRange(year, year + 1);
                datePickerDialog.setCloseOnSingleTapDay(true);
                datePickerDialog.show(getSupportFragmentManager(), DATEPICKER_TAG);
            }

        });

		startTime = (TextView) findViewById(R.id.cd_start_time);
		startTimeSetListener = new TimeSetListener(startTime);
        final TimePickerDialog startTimePickerDialog = TimePickerDialog.newInstance(startTimeSetListener,
                calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
                false, false);
        startTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startTimePickerDialog.setVibrate(true);
                startTimePickerDialog.setCloseOnSingleTapMinute(true);
                startTimePickerDialog.show(getSupportFragmentManager(), TIMEPICKER_TAG);
            }

        });
		
		car_make = (AutoCompleteTextView) findViewById(R.id.cd_car_make);
		// The makes and colours are only suggestions; validateCar accepts any non-empty text.
		String[] carMakes = getResources().getStringArray(R.array.car_makes);
		ArrayAdapter<String> carmakeAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line, carMakes);
		car_make.setAdapter(carmakeAdapter);
		
		numberPlate = (EditText) findViewById(R.id.cd_number_plate);
		
		 color = (AutoCompleteTextView) findViewById(R.id.cd_car_color);
			String[] colors = getResources().getStringArray(R.array.car_color);
			ArrayAdapter<String> colorAdapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_dropdown_item_1line, colors);
			color.setAdapter(colorAdapter);
		
		
		toolbar = (Toolbar) findViewById(R.id.car_details_toolbar);
		toolbar.inflateMenu(R.menu.bottom_toolbar);
		UIUtils.layoutItems(this, toolbar);
		toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {

                // UIUtils.getIntent chooses a target screen for the tapped item. A null result
                // means the item has no target, so the click is reported as unhandled.
                Intent theIntent = UIUtils.getIntent(CarDetailsActivity.this, item);

                if(theIntent != null){

                    // Passing zero for both animations turns off the transition animation before
                    // this screen closes and the chosen one opens.
                    overridePendingTransition(0,0);
                    finish();
                    startActivityForResult(theIntent, 0);

                    return true;

                }
                return false;
            }
		});
	}






    /**
     * Re-entry guard for repeated taps on save. Every failed validation or save resets it, and
     * commonCall resets it after navigating away.
     */
    boolean saving = false;
    public void saveSchedule(View view) throws InterruptedException, ParseException, java.text.ParseException {


        if (!saving) {
            saving = true;

            if (!validateCar()) {
                saving = false;
            }
            else
            {
                if (!validateDateTime()) {
                    saving = false;
                }
                else {
                    // The plate rule is checked against startDateTime and, on round trips, again
                    // against endDate. endDate is built from the same year, month and day, so both
                    // checks see the same weekday and day-of-month parity.
                    if (!validateCarRule(startDateTime)) {
                        saving = false;
                    } else {
                        boolean validateCarRule_oneway = false;
                        if (!oneWay) {
                            validateCarRule_oneway = validateCarRule(endDate);
                            if (!validateCarRule_oneway) {
                                saving = false;
                            }
                        }
                        if (oneWay || validateCarRule_oneway) {

                            // pu is the user read when the activity was constructed; its object id
                            // tags both addresses as belonging to this driver.
                            startAddress.put("driver", pu.getObjectId());
                            returnAddress.put("driver", pu.getObjectId());


                            // Only the start address gets its departure time here. The return
                            // address receives endDate later, inside the start address save
                            // callback.
                            startAddress.setDepartureTime(startDateTime);
                            // The car is saved first so that its object id exists before it is
                            // written onto both addresses.
                            car.saveInBackground(new SaveCallback() {
                                public void done(ParseException e) {
                                    if (saveFailed(e)) return;

                                    startAddress.put("car", car.getObjectId());
                                    returnAddress.put("car", car.getObjectId());

                                    // Fresh addresses holding only address1, city and state are
                                    // passed to geo.get. Their latitude and longitude then build
                                    // the geopoints set on the originals, and the originals are
                                    // the ones saved.
                                    Address startAddressTemp = copy(startAddress);
                                    Address endAddressTemp = copy(returnAddress);

                                    geo.get(null, CarDetailsActivity.this, startAddressTemp);
                                    startGeoPoint = new ParseGeoPoint(startAddressTemp.getLatitude(), startAddressTemp.getLongitude());
                                    geo.get(null, CarDetailsActivity.this, endAddressTemp);
                                    returnGeoPoint = new ParseGeoPoint(endAddressTemp.getLatitude(), endAddressTemp.getLongitude());


                                    startAddress.setGeopoint(startGeoPoint);
                                    returnAddress.setGeopoint(returnGeoPoint);


                                    // Saving the start address gives it an object id. On round
                                    // trips the return address stores that id as its destination.
                                    // endDate is assigned only when oneWay is false, so it stays
                                    // null on one-way trips and that step is skipped.
                                    startAddress.saveInBackground(new SaveCallback() {
                                        public void done(ParseException e) {
                                            if (saveFailed(e)) return;
                                            if (endDate != null) {
                                                returnAddress.put("destination", startAddress.getObjectId());
                                                returnAddress.setDepartureTime(endDate);
                                                commonCall();
                                            } else {
                                                commonCall();
                                            }

                                        }
                                    });

                                }


                                // Throws instead of returning null, so the geocoding step never
                                // runs on a missing address.
                                private Address copy(Address address) {
                                    if (address == null) {
                                        throw new RuntimeException("Address missing");
                                    }
                                    Address tmpaddress = new Address();

                                    tmpaddress.setAddress1(address.getAddress1());
                                    tmpaddress.setCity(address.getCity());
                                    tmpaddress.setState(address.getState());

                                    return tmpaddress;
                                }


                            });
                        }
                    }
                }
            }
        }
    }

    /**
     * Saves the return address first so that its object id exists. The start address then stores
     * that id as its destination and is saved a second time. Only after both saves succeed does
     * the screen move on, passing the wrapped car, both addresses and the trip type under
     * "one_way_round_trip". saving is cleared just before this activity finishes.
     */
    private void commonCall() {
        returnAddress.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (saveFailed(e)) return;
                startAddress.put("destination", returnAddress.getObjectId());
                startAddress.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        if (saveFailed(e)) return;
                        Intent driveDetail = new Intent(
                                CarDetailsActivity.this,
                                DriveDetailActivity.class);
                        // If DriveDetailActivity is already in the task, the activities above it
                        // are cleared rather than a new copy being stacked on top.
                        driveDetail.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        Parcelable returnAddressWrap = Parcels
                                .wrap(returnAddress);
                        Parcelable startAddressWrap = Parcels
                                .wrap(startAddress);
                        Bundle bundle = new Bundle();
                        Parcelable carWrap = Parcels.wrap(car);
                        bundle.putParcelable("returnAddress",
                                returnAddressWrap);
                        bundle.putParcelable("startAddress",
                                startAddressWrap);
                        bundle.putParcelable("car", carWrap);
                        driveDetail.putExtra("one_way_round_trip",
                                oneWay);
                        driveDetail.putExtras(bundle);
                        startActivityForResult(driveDetail, DRIVE_DETAIL);
                        saving = false;
                        finish();

                    }
                });

            }
        });

    }


    /**
     * A failed save stops the chain with a toast, and the user may save again.
     */
    private boolean saveFailed(ParseException e) {
        // A null exception is Parse's success signal, so the chain continues.
        if (e == null) return false;
        Toast.makeText(this, "Failed to save the route. Please try again", Toast.LENGTH_LONG).show();
        saving = false;
        return true;
    }

    /**
     * Read once when the activity object is constructed, not on each save.
     */
    ParseUser pu = ParseUser.getCurrentUser();

    /**
     * Checks, in order, the plate length, whether the plate's last character is a digit, the make,
     * the colour and the passenger count. The first failure shows a toast and returns false.
     * Fields are written to car as each check passes, so a failure partway leaves the earlier
     * fields set; the next attempt overwrites them. On success, availableRides starts equal to the
     * number of passengers.
     */
    private boolean validateCar() {
        boolean isValid = false;
        // The selected spinner text must parse as a number; anything else produces the
        // choose-passengers toast.
        String number_of_passengers = numberOfPassengers.getSelectedItem().toString();

        if (StringUtil.isEmpty(numberPlate.getText().toString().trim())
                || numberPlate.getText().length() < 4) {
            Toast.makeText(CarDetailsActivity.this,
                    "Please enter at least last 4 digits of numberplate",
                    Toast.LENGTH_LONG).show();
        } else {
            String tempNumber = numberPlate.getText().toString().trim();
            // Only the last character of the trimmed plate is checked, so "AB 12" passes with "2"
            // and "1234A" is rejected.
            String lastDigit = tempNumber.substring(tempNumber.length() - 1);

            if (!NumberUtils.isNumber(lastDigit)) {
                Toast.makeText(
                        this,
                        "Your numberplate last " + tempNumber.length()
                                + " digits are wrong. Please try again",
                        Toast.LENGTH_LONG).show();
            } else {
                car.setNumberPlate(numberPlate.getText().toString());
                if (!StringUtil.isEmpty(car_make.getText().toString())) {
                    car.setMake(car_make.getText().toString());
                    if (!StringUtil.isEmpty(color.getText().toString())) {
                        car.setColor(color.getText().toString());
                        if (NumberUtils.isNumber(number_of_passengers)) {
                            int numpassenger = Integer
                                    .parseInt(number_of_passengers);
                            car.setNumberOfPassengers(numpassenger);
                            car.setAvailableRides(numpassenger);

                            isValid = true;

                        } else {
                            Toast.makeText(
                                    CarDetailsActivity.this,
                                    "Please choose number of passengers",
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(CarDetailsActivity.this,
                                "Please enter car color", Toast.LENGTH_LONG)
                                .show();
                    }
                } else {
                    Toast.makeText(CarDetailsActivity.this,
                            "Please enter car make", Toast.LENGTH_LONG).show();
                }
            }
        }
        return isValid;
    }
	
	/**
	 * Builds startDateTime from the picked date and start time. On round trips it also builds
	 * endDate. Any negative picker field is treated as not chosen.
	 */
	private boolean validateDateTime() 
	{
		boolean isValid = false;
		if (start_dateListener.getDay() >=0 &&
				start_dateListener.getMonth() >= 0	&& 
				start_dateListener.getYear() >= 0) 
		{
			if (startTimeSetListener.getHour()>=0 && startTimeSetListener.getMinute() >= 0) {
				
	         Date now = new Date();
				
				 startDateTime =
				new Date(start_dateListener.getYear(),start_dateListener.getMonth(),
				start_dateListener.getDay(), startTimeSetListener.getHour(),
						startTimeSetListener.getMinute(), 0);
				
				// Any start moment earlier than the current time is rejected, including a time
				// earlier today.
				if(startDateTime.before(now))
				{
					Toast.makeText(this, "Start date cannot be before current date", Toast.LENGTH_LONG).show();
				}
				else
				{
				  if (!oneWay) {
					if (returnTimeSetListener.getHour() >= 0	&& returnTimeSetListener.getMinute() >= 0) {
						 // The return time is placed on the start date and never rolls over to the
						 // next day. For example, a start of 22:00 with a return of 06:00 gives an
						 // endDate before startDateTime and is rejected.
						 endDate =
						new Date(start_dateListener.getYear(),start_dateListener.getMonth(),
								start_dateListener.getDay(),returnTimeSetListener.getHour(),
								returnTimeSetListener.getMinute(), 0);
						// The past-time check runs before the ordering check, so a return time
						// that is both in the past and before the start shows only the first
						// message.
						if(endDate.before(now))
						{
							Toast.makeText(this, "End date cannot be before current date", Toast.LENGTH_LONG).show();
						}
						else if (endDate.before(startDateTime)) {
							Toast.makeText(this,"End date cannot be before start date",Toast.LENGTH_LONG).show();
						} 
						else
						{
							isValid = true;
						}
					} 
					else 
					{
						Toast.makeText(this,"Please choose return  time",	Toast.LENGTH_LONG).show();
					}
				  }
				  else
				  {
					 isValid= true;
				  }
					
				}
			} 
			else 
			{
				Toast.makeText(this, "Please choose start time",Toast.LENGTH_LONG).show();
			}
		}
		
		else 
		{
			Toast.makeText(this, "Please choose start date",
					Toast.LENGTH_LONG).show();
		}
		
		
		return isValid;
	}

	// Odd/even plate rule: unless turned off for the user, the plate's last digit must match the day's parity (Sundays exempt).
	private boolean validateCarRule(Date date) 
	{
		boolean isValid = true;
		// A missing or empty value keeps the rule on, and so does any value other than "off" after
		// trimming.
		String odd_even = ParseUser.getCurrentUser().getString("odd_even");
		if(StringUtil.isEmpty(odd_even) || !odd_even.trim().equals("off"))
		{
			Calendar c = Calendar.getInstance();
			c.setTime(date);
			int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
			// Sundays skip the rule entirely, so isValid stays true.
			if(dayOfWeek != Calendar.SUNDAY)
			{
				// The day of the month, from 1 to 31, decides the parity.
				int theDate = date.getDate();
				String tempNumber = numberPlate.getText().toString().trim();
				String lastDigit = tempNumber.substring(tempNumber.length() - 1);
				if (!NumberUtils.isNumber(lastDigit))
				{
					Toast.makeText(
							this,
							"Your numberplate last " + tempNumber.length()
							+ " digits are wrong. Please try again",
							Toast.LENGTH_LONG).show();
					isValid = false;
				}
				else
				{
					int digit = Integer.parseInt(lastDigit);
	
					// Even days need an even last digit and odd days need an odd one. For example,
					// on the 14th a plate ending in 7 fails with the odd-days message, while a
					// plate ending in 4 passes.
					if(	theDate % 2 ==0)
					{
						if(digit % 2 !=0)
						{
							Toast.makeText(this, "Your car can drive only on odd days. Please check date", Toast.LENGTH_LONG).show();
							isValid = false;
						}
					}
					else
					{
						if(digit %2 ==0)
						{
							Toast.makeText(this, "Your car can drive only on even days. Please check date", Toast.LENGTH_LONG).show();
							isValid = false;
						}
					}
				}
			
			}
		}
		return isValid;
	}
	

}
