package com.lanvovan.rideshare.common;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the screens that carry the bottom toolbar menu; each screen inflates and handles the menu
 * itself.
 */
public class MenuActivity extends AppCompatActivity {
}
