/*
 * Shows the tutorial in a ViewPager; its adapter has a single page. The start button calls
 * finishTutorial, which sets the "tutorial_checked" flag in MyPreferences, opens
 * NavigationActivity and finishes this activity.
 */
package com.zaldeto.dop;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.zaldeto.dop.AppFlow.NavigationActivity;
import com.zaldeto.dop.Tutorial.PageThreeFragment;

/* The tutorial shown after the first sign-in; leaving it marks it as seen and opens the app */
public class TutorialPagerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial_pager);

        ViewPager pager = (ViewPager) findViewById(R.id.tutorial_pager);
        pager.setAdapter(new TutorialAdapter(getSupportFragmentManager()));

        findViewById(R.id.tutorial_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishTutorial();
            }
        });
    }

    private void finishTutorial() {
        // apply() writes asynchronously; the flag is set before navigation starts.
        getSharedPreferences("MyPreferences", MODE_PRIVATE).edit().putBoolean("tutorial_checked", true).apply();
        Intent navigation = new Intent(this, NavigationActivity.class);
        // If NavigationActivity is already in the task, the activities above it are cleared and it
        // is brought forward.
        navigation.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(navigation);
        // Removes the tutorial so back does not return to it.
        finish();
    }

    private static class TutorialAdapter extends FragmentPagerAdapter {

        TutorialAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // getCount returns 1, so this is reached only for position 0.
            return new PageThreeFragment();
        }

        @Override
        public int getCount() {
            return 1;
        }
    }
}
