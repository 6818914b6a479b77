package com.altavex.net.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.altavex.net.R;

/**
 * The first-run guide. Its button records the first run (prefs "IsFirstTime", "time" = "1", which
 * StartActivity reads) and goes on to the login.
 */
public class NavigationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation);
        findViewById(R.id.navigation_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSharedPreferences("IsFirstTime", MODE_PRIVATE).edit().putString("time", "1").apply();
                startActivity(new Intent(NavigationActivity.this, LoginActivity.class));
                finish();
            }
        });
    }
}
