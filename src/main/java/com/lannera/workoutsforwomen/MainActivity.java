/*
 * Shows the Bookmarks list in frame_container. If the launching intent carries an "ids" string, it
 * then replaces the list with a DetailsSearchFragment that holds that id. The details are added to
 * the back stack, so Back brings the list back.
 */
package com.lannera.workoutsforwomen;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

/** Starts on the Bookmarks screen; the string extra "ids" opens that workout's details over it. */
public class MainActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (savedInstanceState != null) {
            // After recreation the fragment manager restores the fragments itself, so adding them
            // again would stack duplicates.
            return;
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_container, new FindPeopleFragment()).commit();
        String ids = getIntent().getStringExtra("ids");
        if (ids != null) {
            Bundle arguments = new Bundle();
            arguments.putString("ids", ids);
            Fragment fragment = new DetailsSearchFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frame_container, fragment).addToBackStack(null).commit();
        }
    }
}
