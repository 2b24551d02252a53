/*
 * Shows a logout screen in two timed steps. A progress indicator runs for 2 s on a background
 * sleep. Then the loading layout with the logout message appears, and the activity finishes about
 * 1.2 s later, about 3.2 s after onCreate.
 */
package com.quarator.android.target.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarator.android.target.R;
import com.quarator.android.target.support.StringResources;

public class LogoutActivity extends BaseStatusActivity {

    private LinearLayout loadingLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading);
        setTitle("");

        // Kept so finishAfterDelay can make the message layout visible once the first wait ends.
        loadingLayout = (LinearLayout) findViewById(R.id.loadingLayout);

        TextView labelView = (TextView) findViewById(R.id.loadingLabel);
        labelView.setText(StringResources.getMessage("LogoutSuccessful"));

        showProgress();

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // The sleep runs off the UI thread so the screen keeps drawing. An interrupt
                    // only cuts the wait short.
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    // ignore
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // onPostExecute runs on the UI thread, so the views can be changed here and the
                // second timed step starts.
                finishAfterDelay();
            }
        }.execute();
    }

    private void finishAfterDelay() {
        hideProgress();
        loadingLayout.setVisibility(View.VISIBLE);

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    Thread.sleep(1200);
                } catch (InterruptedException e) {
                    // ignore
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Runs only after both waits have ended.
                finish();
            }
        }.execute();
    }
}
