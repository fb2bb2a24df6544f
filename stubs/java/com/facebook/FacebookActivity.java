/*
 * Stand-in for the Facebook SDK (not the real SDK): only the members Period28 calls, enough for its
 * Facebook sign-in to run end to end against a stand-in login screen and account.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/**
 * The stand-in login screen: one stand-in account to continue with; back cancels.
 */
public class FacebookActivity extends Activity {

    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_EMAIL = "email";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button button = new Button(this);
        button.setText("Continue as Period28 Tester");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra(EXTRA_TOKEN, "fb-token-100001");
                data.putExtra(EXTRA_USER_ID, "100001");
                data.putExtra(EXTRA_NAME, "Period28 Tester");
                data.putExtra(EXTRA_EMAIL, "tester@facebook.example");
                setResult(RESULT_OK, data);
                finish();
            }
        });
        setContentView(button);
    }
}
