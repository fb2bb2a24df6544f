/*
 * Shows the three rows of the settings tab's root list. On a tap it builds the screen for the
 * tapped row and passes it to the parent fragment's switchToFragment.
 */
package org.belsalin;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.pelrirel.period28.R;
import org.pelrirel.period28.SettingsTabFragment;

/**
 * The settings tab's root list: Profile, Settings and Notifications, each opening its screen in
 * the tab.
 */
public class ListViewFragment extends ListFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The order here must match the positions in onListItemClick: 0 profile, 1 settings, 2
        // notifications.
        String[] items = {getString(R.string.profile), getString(R.string.settings),
                getString(R.string.notifications)};
        setListAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, items));
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Fragment fragment;
        switch (position) {
            case 0:
                fragment = new ProfileFragment();
                break;
            case 1:
                fragment = new SettingsFragment();
                break;
            // Any position beyond 1 opens notifications, so a row added to the array would open it
            // too until it gets its own case.
            default:
                fragment = new NotificationsFragment();
                break;
        }
        ((SettingsTabFragment) getParentFragment()).switchToFragment(fragment);
    }
}
