/*
 * Settings tab that holds one child fragment at a time in settings_fragments_container, tagged
 * "frag". Creating the view always puts a ListViewFragment there, and switchToFragment replaces it
 * with any other fragment.
 */
package org.pelrirel.period28;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.belsalin.ListViewFragment;

public class SettingsTabFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings_fragment, container, false);

        // The transaction runs later, after the returned view is attached, so the container exists
        // by then.
        loadListViewFragment();

        return view;
    }


    public void switchToFragment(Fragment f) {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.settings_fragments_container, f, "frag");
        // A plain commit throws IllegalStateException if called after the state is saved.
        // loadListViewFragment's commitAllowingStateLoss allows that case, but its change can be
        // lost on restore.
        fragmentTransaction.commit();
    }

    public void loadListViewFragment() {

        ListViewFragment f = new ListViewFragment();
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.settings_fragments_container, f, "frag");
        fragmentTransaction.commitAllowingStateLoss();
    }
}
