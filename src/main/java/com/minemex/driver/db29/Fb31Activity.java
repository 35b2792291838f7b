/*
 * Displays one fixed layout when created, after the required super.onCreate call; it keeps no
 * state and handles no input.
 */
package com.minemex.driver.db29;

import android.app.Activity;
import android.os.Bundle;

import com.minemex.driver.R;

public class Fb31Activity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blm_com_minemex_driver_db29_activity_fb31);
    }
}
