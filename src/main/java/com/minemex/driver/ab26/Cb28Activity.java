/*
 * Displays one fixed layout when created, after the required super.onCreate call; it keeps no
 * state and handles no input.
 */
package com.minemex.driver.ab26;

import android.app.Activity;
import android.os.Bundle;

import com.minemex.driver.R;

public class Cb28Activity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blm_com_minemex_driver_ab26_activity_cb28);
    }
}
