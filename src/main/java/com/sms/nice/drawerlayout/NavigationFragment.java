package com.sms.nice.drawerlayout;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.sms.nice.R;
import com.sms.nice.util.BubbleUtil;

/**
 * The side drawer's list of entries. The screen that holds it hears when it is attached and which
 * entry was chosen, by position; the order is the one MainActivity.onSidebarItemSelected reads.
 */
public class NavigationFragment extends Fragment {

    public enum NavigationMode {
        MAIN_ACTIVITY
    }

    public interface NavigationAttachListener {
        void onNavigationAttached(NavigationFragment fragment);

        NavigationMode getNavigationMode();

        void onItemSelected(int position);
    }

    /**
     * Positions here are what onItemSelected reports. Reordering an entry changes which action the
     * holding screen runs for it.
     */
    private static final int[] ENTRIES = {R.string.nav_settings, R.string.nav_theme_store,
            R.string.nav_private_box, R.string.nav_snap_message, R.string.nav_favourites,
            R.string.nav_blocker, R.string.nav_app_lock, R.string.nav_rate};
    /**
     * Used while bubble mode is on. Its order differs from ENTRIES, so one position can mean
     * different entries in the two modes.
     */
    private static final int[] BUBBLE_MODE_ENTRIES = {R.string.nav_settings, R.string.nav_theme_store,
            R.string.nav_snap_message, R.string.nav_app_lock, R.string.nav_blocker,
            R.string.nav_rate, R.string.nav_favourites, R.string.nav_rate};

    private NavigationAttachListener listener;
    private ArrayAdapter<String> adapter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // An activity that doesn't implement the listener gets no callbacks, and clicks are
        // ignored.
        if (activity instanceof NavigationAttachListener) {
            listener = (NavigationAttachListener) activity;
            listener.onNavigationAttached(this);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so clicks after detaching don't reach an activity that is gone.
        listener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(getActivity());
        list.setBackgroundColor(getResources().getColor(R.color.drawer_background));
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onItemSelected(position);
                }
            }
        });
        refresh();
        return list;
    }

    /** Lists the entries again, in the order of the current side-menu mode. */
    public void refresh() {
        // Does nothing before onCreateView or after detaching; onCreateView fills the list itself.
        if (adapter == null || getActivity() == null) {
            return;
        }
        adapter.clear();
        for (int entry : BubbleUtil.isBubbleEnabled(getActivity()) ? BUBBLE_MODE_ENTRIES : ENTRIES) {
            adapter.add(getString(entry));
        }
    }
}
