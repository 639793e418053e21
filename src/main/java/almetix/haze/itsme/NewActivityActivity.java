/*
 * Activity that only inflates the activity_new_activity layout and adds no behaviour of its own.
 */
package almetix.haze.itsme;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class NewActivityActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_activity);
    }
}
