/*
 * Displays a feedback contact page with up navigation in the action bar. It attaches link spans to
 * the phone, second phone and email text views through MyURLSpan.setSpan. onCreate must look up
 * the views before ctrlClickListener runs, since the spans are set on those fields; the QQ view is
 * looked up but gets no span.
 */
package com.vk.hexbot.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import com.vk.hexbot.R;
import com.vk.hexbot.util.MyURLSpan;

/**
 * FeedBackActivity show feed back information.
 *
 */
public class FeedBackActivity extends Activity {
    private static final String TAG = "FeedBackActivity";

    private static Resources mRes;

    private Context mContext;

    private TextView mPhone;
    private TextView mPhone2;
    private TextView mEmail;
    private TextView mQQ;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            // Both flags are set so that tapping the app icon reaches onOptionsItemSelected as
            // android.R.id.home, which closes this screen.
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        mContext = this;
        mRes = getResources();
        findViewById();
        ctrlClickListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void findViewById() {
        mPhone = (TextView) findViewById(R.id.phone);
        mPhone2 = (TextView) findViewById(R.id.phone2);
        mEmail = (TextView) findViewById(R.id.email);
        mQQ = (TextView) findViewById(R.id.qq);


    }

    private void ctrlClickListener() {
        MyURLSpan.setSpan(this, mPhone);
        MyURLSpan.setSpan(this, mPhone2);
        MyURLSpan.setSpan(this, mEmail);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                // Returning false lets the framework or other handlers process menu items this
                // activity does not handle.
                ret = false;
                break;
        }
        return ret;
    }
}
