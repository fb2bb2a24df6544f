/*
 * Stand-in for Google Play services (not the real library): only the members Period28 calls, enough
 * for its Google+ sign-in to run end to end with an account that the device holds.
 */
package com.google.android.gms.common;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * The stand-in account screen: a button for each Google account on the device; the one tapped
 * becomes the default account. Back cancels.
 */
public class AccountPickerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        for (final Account account : AccountManager.get(this).getAccountsByType(GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE)) {
            Button button = new Button(this);
            button.setText(account.name);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GoogleApiClient.setDefaultAccountName(account.name);
                    setResult(RESULT_OK);
                    finish();
                }
            });
            layout.addView(button);
        }
        setContentView(layout);
    }
}
