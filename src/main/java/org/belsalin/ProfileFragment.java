/*
 * Profile tab container that fills R.id.fragments_container with one child screen at a time. On
 * first creation it picks either the logged-in screen or the sign-in options from the stored
 * "is_logged" value. Its public open methods let those children swap in the login, registration or
 * either profile screen, each replacing whatever is shown.
 */
package org.belsalin;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.pelrirel.period28.Consts;
import org.pelrirel.period28.R;
import org.prinevik.LoginFragment;
import org.prinevik.RegisterFragment;

public class ProfileFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings_tab_profile, container, false);
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("user_profile_data",
                Context.MODE_PRIVATE);
        // 2 marks a user logged in online. A recreated fragment keeps the child screen it had.
        if (savedInstanceState != null) {
            return view;
        } else if (sharedPreferences.getInt("is_logged", Consts.NOT_LOGGED_VALUE) == Consts.LOGGED_USER) {
            openCurrentUserFragment();
        } else {

            openAnonymFragment();
        }

        return view;
    }

    public void openCurrentUserFragment() {
        Fragment fragment = new ProfileCurrentLoggedUserFragment();
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        // The tag lets the shown child be looked up later by name. None of these transactions are
        // added to the back stack, so the back key does not return to the previous child.
        fragmentTransaction.replace(R.id.fragments_container, fragment, "currentUser");
        fragmentTransaction.commit();
    }

    public void openAnonymFragment() {
        Fragment fragment = new ProfileAnonymSignMethods();
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragments_container, fragment, "anonymUser");
        fragmentTransaction.commit();
    }


    public void openLoginFragment() {
        Fragment loginFragment = new LoginFragment();
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.fragments_container, loginFragment);
        transaction.commit();
    }

    public void openRegisterFragment() {
        Fragment registerFragment = new RegisterFragment();
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.fragments_container, registerFragment);
        transaction.commit();
    }

}
