/*
 * A tab listing the apps that are not locked, from ApplockActivity's listUnlockApp. Tapping a row
 * toggles its ispick flag, and the lock button is enabled only while something is picked. Pressing
 * it hands the picked indices to ApplockActivity.lockApp, which stores the packages, moves the
 * items to the locked list and switches to the locked tab.
 */
package vn.talrolor.locker.applock;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import vn.talrolor.locker.R;
import vn.talrolor.locker.applock.adapter.AppPickerAdapter;
import vn.talrolor.locker.applock.model.AppDetail;

public class FragmentAppUnlock extends Fragment implements View.OnClickListener{

    ApplockActivity activity;

    private AppPickerAdapter adapter;

    private Button lock;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The fragment assumes its host is ApplockActivity; in any other host this cast throws.
        activity = (ApplockActivity) getActivity();

        View view = inflater.inflate(R.layout.fragment_applock_select_app, container, false);

        ListView listView = (ListView) view.findViewById(R.id.list_app);

        lock = (Button) view.findViewById(R.id.lock_app);
        // The adapter wraps the activity's list directly, so lockApp's removals are what this view
        // shows once the pager rebuilds it.
        adapter = new AppPickerAdapter(activity, activity.listUnlockApp);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                AppDetail item = (AppDetail) parent
                        .getItemAtPosition(position);
                // Tapping a picked row again unpicks it; the row is redrawn and the button state
                // is recomputed.
                item.ispick = !item.ispick;
                adapter.notifyDataSetChanged();
                updateDoneButtonStatus();
            }

        });
        listView.setAdapter(adapter);

        updateDoneButtonStatus();

        return view;
    }

    /**
     * The listener is attached only when the pick count is above zero, and with no picks the
     * button is disabled, so lockApp is never reached from here with an empty selection.
     */
    private void updateDoneButtonStatus() {
        int totalpick = adapter.getTotalPick();
        if (totalpick > 0) {
            lock.setClickable(true);
            lock.setEnabled(true);
            lock.setOnClickListener(FragmentAppUnlock.this);
        } else {
            lock.setClickable(false);
            lock.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        // The indices refer to positions in listUnlockApp, which is the list lockApp removes from.
        activity.lockApp(adapter.getListIndexPickedApp());
    }
}
