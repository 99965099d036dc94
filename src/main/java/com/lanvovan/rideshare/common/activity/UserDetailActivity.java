/*
 * Shows the signed-in user's profile (name, phone, email, picture, an odd_even switch and ID
 * status) and lets them change the picture and upload an ID image. Both image choices open the
 * gallery with different request codes, and onActivityResult routes the result. The picture goes
 * through ImageUtil.loadImage; an ID first has its current file backed up by uploadId, then is
 * uploaded and the user saved, after which setIdStatus refreshes the ID button's label.
 * readyToCarpool moves on to CarpoolSetupActivity only when the user has a profile picture.
 */
package com.lanvovan.rideshare.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvovan.rideshare.R;
import com.lanvovan.rideshare.RideShare;
import com.lanvovan.rideshare.common.MenuActivity;
import com.lanvovan.rideshare.util.ImageUtil;
import com.lanvovan.rideshare.util.RoundedCornersDrawable;
import com.lanvovan.rideshare.util.StringUtil;
import com.parse.GetCallback;
import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseImageView;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.ArrayList;

public class UserDetailActivity extends MenuActivity {
	 private static final String TAG = "UserDetail";
	/**
	 * Request codes for the two gallery picks, so onActivityResult can tell them apart.
	 */
	private static final int REQUEST_IMAGE_SELECTOR = 0;
	private static final int REQUEST_UPLOAD_ID = 1;

	/**
	 * Request code used when starting CarpoolSetupActivity.
	 */
	public static final int READY_TO_CARPOOL = 0;


    private ParseUser currentUser;
	private Switch odd_even;
	


    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_detail);

        currentUser = ParseUser.getCurrentUser();
        TextView name = (TextView) findViewById(R.id.profile_name);
        final ParseImageView pfv = (ParseImageView) findViewById(R.id.profilePicturePreview);
        // setIdStatus finds the upload_id button itself, so it can run before the other views are
        // set up.
        setIdStatus();
        odd_even = (Switch)findViewById(R.id.odd_even);
        String oddOrEven = currentUser.getString("odd_even");
        
        // Only a stored value of exactly "on" checks the switch; a missing value or "off" leaves
        // it off.
        odd_even.setChecked("on".equals(oddOrEven));
        odd_even.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					ParseUser.getCurrentUser().put("odd_even","on");
				}else{
					ParseUser.getCurrentUser().put("odd_even","off");

				}
				// Each toggle is saved at once in the background, and no callback reports a failed
				// save.
				ParseUser.getCurrentUser().saveInBackground();
				
			}
		});
        pfv.setPlaceholder(getResources().getDrawable(R.drawable.default_profile_pic));
        pfv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The intent is kept in the shared galleryIntent field, and each click replaces
                // it.
                galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(galleryIntent, REQUEST_IMAGE_SELECTOR);
            }
        });

        final ParseFile pf = currentUser.getParseFile("profile_pic");
        if(pf != null){
            // The file is downloaded in the background, so onCreate does not wait for the bytes.
            pf.getDataInBackground(new GetDataCallback() {
                @Override
                public void done(byte[] data, ParseException e1) {
                    if(data != null){
                        // Decoded at full size. The same bitmap feeds the rounded preview and is
                        // stored in the application cache under this user's id, where
                        // UpcomingRides looks up driver pictures.
                        final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length );
                        RoundedCornersDrawable drawable = new RoundedCornersDrawable(getResources(), bitmap);
                        pfv.setImageDrawable(drawable);
                        ((RideShare)getApplication()).mMemoryCache.put(currentUser.getObjectId(),bitmap);
                    }else if(e1 != null){
                        Log.e(TAG, e1.getLocalizedMessage(), e1);
                    }
                }
            });
        }

        final Button uploadId = (Button) findViewById(R.id.upload_id);
        uploadId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(galleryIntent, REQUEST_UPLOAD_ID);
            }
        });

        final String userName = (String) currentUser.get("name");
        name.setText(userName);

        final TextView phone = (TextView) findViewById(R.id.profile_phone);
        final String phnumber = (String) currentUser.get("phoneNumber");
        phone.setText(phnumber);

        final TextView email = (TextView) findViewById(R.id.profile_email);
        email.setText(currentUser.getEmail());

        // Fields that already hold a value are disabled, so only empty ones can be filled in here.
        if(!StringUtil.isEmpty(userName)) name.setEnabled(false);
        if(!StringUtil.isEmpty(currentUser.getEmail())) email.setEnabled(false);
        if(!StringUtil.isEmpty(phnumber)) phone.setEnabled(false);

    }


    public void readyToCarpool(View view) {

        final ParseFile profile_pic = currentUser.getParseFile("profile_pic");

        // Checks the user object held by this screen, so a picture counts once profile_pic is set
        // on it.
        if(profile_pic == null){
            Toast.makeText(this,"Please choose a profile picture",Toast.LENGTH_LONG).show();
        }
        else{
            final Intent carpoolIntent = new Intent(this, CarpoolSetupActivity.class);
            // Finishing right after starting removes this screen from the back stack.
            startActivityForResult(carpoolIntent, READY_TO_CARPOOL);
            finish();
        }
    }

    private Intent galleryIntent;

    /**
     * Adds the current id_data file to the list on the user's IdBackup object, creating that
     * object and linking it to the user on first use. Nothing is backed up when there is no file
     * or when its data downloads empty; both saves use saveEventually, so they can complete later.
     */
    public void uploadId() {
        final ParseFile pf = currentUser.getParseFile("id_data");
        if (null != pf) {

            pf.getDataInBackground(new GetDataCallback() {
                @Override
                public void done(byte[] data, ParseException e) {
                    ArrayList<ParseFile> previousUploads = new ArrayList<ParseFile>();
                    previousUploads.add(pf);

                    if (null != data && data.length > 0) {
                        ParseObject pf_backup = currentUser.getParseObject("id_data_backup");
                        if (null == pf_backup) {
                            pf_backup = ParseObject.create("IdBackup");
                            currentUser.put("id_data_backup", pf_backup);
                        }
                        pf_backup.addAll("id_data_backup", previousUploads);
                        pf_backup.put("userId", currentUser.getObjectId());
                        pf_backup.saveEventually();
                        currentUser.saveEventually();
                    }

                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case REQUEST_IMAGE_SELECTOR:
                if (Activity.RESULT_OK == resultCode && null != data && null != data.getData()){

                    final ImageView imageView = (ImageView) findViewById(R.id.profilePicturePreview);
                    ImageUtil.loadImage(data.getData(), 160, 160, this, imageView, true);

                }
                break;

            case REQUEST_UPLOAD_ID:
                if (Activity.RESULT_OK == resultCode && null != data && null != data.getData()) {

                    // uploadId reads id_data before the upload step starts, so the file it backs
                    // up is the one already on the user.
                    uploadId();
                    ImageUtil.uploadImage(data.getData(), 160, 160, this);
                    // On a successful save the button label is refreshed; otherwise a toast
                    // reports the failure.
                    currentUser.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            if(e == null)setIdStatus();
                            else{
                                Toast.makeText(UserDetailActivity.this, "Failed to upload Id", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
                break;

        }
        // The superclass still gets every result, including request codes this screen does not
        // handle.
        super.onActivityResult(requestCode, resultCode, data);

    }

    private void setIdStatus(){
        final Button idStatus = (Button) findViewById(R.id.upload_id);
        // To make sure the id status is up to date
        currentUser.fetchInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e) {
                // getBoolean also yields false for a missing key, so the check below also tests
                // get("id_status") to tell a rejected ID from one not yet reviewed.
                final Boolean status = currentUser.getBoolean("id_status");

                final ParseFile pf = currentUser.getParseFile("id_data");
                if (null != pf) {
                    pf.getDataInBackground(new GetDataCallback() {
                        @Override
                        public void done(byte[] data, ParseException e) {
                            // An ID file that downloads as empty leaves the label unchanged.
                            if (null == data || data.length <= 0) return;
                            if (Boolean.TRUE.equals(status)) idStatus.setText("ID Validated");
                            else if (currentUser.get("id_status") != null && Boolean.FALSE.equals(status) && data.length > 0) {
                                idStatus.setText("ID Invalid");
                            } else {
                                idStatus.setText("ID uploaded");
                            }
                        }
                    });
                } else {
                    // No ID has been uploaded yet
                    idStatus.setText("ID Required.");
                }
            }
        });
    }

}
