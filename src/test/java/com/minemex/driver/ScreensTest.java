/*
 * Opens each listed screen activity under Robolectric and checks that its screen_name view shows
 * the string resource named after its package and class. Each entry is "package.Class"; the
 * activity class is that path plus "Activity" under com.minemex.driver.
 */
package com.minemex.driver;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private static final String[] SCREENS = {
        "a0.A0", "a0.B1", "a0.C2", "b1.B1", "b1.C2", "b1.D3", "c2.C2", "c2.D3", "c2.E4",
        "d3.D3", "d3.E4", "d3.F5", "e4.E4", "e4.F5", "e4.G6",
        "ab26.Ab26", "ab26.Bb27", "ab26.Cb28", "bb27.Bb27", "bb27.Cb28", "bb27.Db29",
        "cb28.Cb28", "cb28.Db29", "cb28.Eb30", "db29.Db29", "db29.Eb30", "db29.Fb31",
    };

    @Test
    public void eachScreenOpensWithItsOwnLayout() throws Exception {
        for (String screen : SCREENS) {
            String pkg = screen.substring(0, screen.indexOf('.'));
            String name = screen.substring(screen.indexOf('.') + 1);
            Class<? extends Activity> type = Class.forName("com.minemex.driver." + screen + "Activity")
                    .asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type).setup().get();
            // For "ab26.Bb27" this gives blm_com_minemex_driver_ab26_activity_bb27.
            String layout = "blm_com_minemex_driver_" + pkg + "_activity_" + name.toLowerCase();
            // getIdentifier returns 0 when no such string exists, and getString(0) then throws,
            // failing the test.
            int text = activity.getResources().getIdentifier(layout, "string", activity.getPackageName());
            TextView shown = activity.findViewById(R.id.screen_name);
            // The entry is the failure message, so a mismatch names the screen.
            assertEquals(screen, activity.getString(text), shown.getText().toString());
        }
    }
}
