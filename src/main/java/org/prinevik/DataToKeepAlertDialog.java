/*
 * Asks the user whether to keep the server's data or the device's data, or to cancel the sign-in.
 * Both keep buttons hide this dialog and open an AreYouSureDialog as a child fragment, with the
 * choice in the boolean argument "isSelectedServer". Cancel removes the stored identity from
 * "user_profile_data", sets the not-logged value, logs out through LoginManager, switches
 * MainActivity to its signed-out UI and dismisses the dialog.
 */
package org.prinevik;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.facebook.login.LoginManager;

import org.pelrirel.period28.Consts;
import org.pelrirel.period28.MainActivity;
import org.pelrirel.period28.R;

public class DataToKeepAlertDialog extends DialogFragment implements View.OnClickListener {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Inflated with a null parent because AlertDialog.Builder supplies the container through
        // setView.
        RelativeLayout dialog = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.data_to_keep_dialog, null);

        Button keepServerBtn = (Button) dialog.findViewById(R.id.keep_server_button);
        keepServerBtn.setOnClickListener(this);

        Button keepLocalBtn = (Button) dialog.findViewById(R.id.keep_local_button);
        keepLocalBtn.setOnClickListener(this);

        Button cancelBtn = (Button) dialog.findViewById(R.id.cancel_login_button);
        cancelBtn.setOnClickListener(this);

        builder.setView(dialog);


        return builder.create();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Nothing is shown when a fragment with the same tag is already attached, so repeated
        // calls do not stack duplicate dialogs.
        if (manager.findFragmentByTag(tag) == null) {
            super.show(manager, tag);
        }
    }

    @Override
    public void onClick(View v) {
        AreYouSureDialog areYouSureDialog = new AreYouSureDialog();
        Bundle b = new Bundle();
        switch (v.getId()) {
            case R.id.keep_server_button:
                b.putBoolean("isSelectedServer", true);
                areYouSureDialog.setArguments(b);
                // hide() rather than dismiss() keeps this fragment alive, because the confirmation
                // dialog lives in its child fragment manager.
                getDialog().hide();
                areYouSureDialog.show(getChildFragmentManager(), "areYouSure");
                break;
            case R.id.keep_local_button:
                b.putBoolean("isSelectedServer", false);
                areYouSureDialog.setArguments(b);
                getDialog().hide();
                areYouSureDialog.show(getChildFragmentManager(), "areYouSure");
                break;
            case R.id.cancel_login_button:
                // Removes the keys that SignInAsyncTask.saveLoginDataToPrefs writes, plus the
                // launch counter; other keys in this file stay.
                SharedPreferences sp = getActivity().getSharedPreferences("user_profile_data", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.remove("user_id");
                editor.remove("user_id_md5");
                editor.remove("user_email");
                editor.putInt("is_logged", Consts.NOT_LOGGED_VALUE);
                editor.remove("launchesCounter");
                editor.apply();
                LoginManager.getInstance().logOut();
                ((MainActivity) getActivity()).showSignedOutUI();
                getDialog().dismiss();
                break;
        }
    }

}
