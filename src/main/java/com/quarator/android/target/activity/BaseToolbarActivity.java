/*
 * Base activity that puts every screen inside a shared toolbar layout. onCreate installs that
 * layout and wires the toolbar's navigation button to finish the activity. The overridden
 * setContentView then inflates a subclass's layout into the content_frame container, so subclasses
 * must call it after super.onCreate.
 */
package com.quarator.android.target.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.quarator.android.target.R;

public class BaseToolbarActivity extends AppCompatActivity {

    protected Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Calls the superclass directly because the override below would inflate the base layout
        // into content_frame, which does not exist yet.
        super.setContentView(R.layout.activity_base_toolbar);

        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (this.toolbar != null) {
            setSupportActionBar(this.toolbar);

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // Passing null makes the action bar use the theme's default up indicator.
            getSupportActionBar().setHomeAsUpIndicator(null);

            this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    @Override
    public void setContentView(int layoutResId) {
        FrameLayout parent = (FrameLayout) findViewById(R.id.content_frame);
        //noinspection ConstantConditions
        getLayoutInflater().inflate(layoutResId, parent);
    }
}
