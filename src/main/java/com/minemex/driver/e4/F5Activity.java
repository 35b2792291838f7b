/*
 * Displays one fixed layout when created, after the required super.onCreate call; it keeps no
 * state and handles no input.
 */
package com.minemex.driver.e4;

import android.app.Activity;
import android.os.Bundle;

import com.minemex.driver.R;

public class F5Activity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blm_com_minemex_driver_e4_activity_f5);
    }
}
