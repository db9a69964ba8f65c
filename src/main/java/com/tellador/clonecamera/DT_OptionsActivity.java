/*
 * Activity that only shows the dt_activity_options layout; it keeps no state and handles no input.
 */
package com.tellador.clonecamera;

import android.app.Activity;
import android.os.Bundle;

public class DT_OptionsActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dt_activity_options);
    }
}
