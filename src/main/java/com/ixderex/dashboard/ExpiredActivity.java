/*
 * Displays the activity_expired layout and nothing else; it keeps no state and handles no input.
 */
package com.ixderex.dashboard;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class ExpiredActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expired);
    }
}
