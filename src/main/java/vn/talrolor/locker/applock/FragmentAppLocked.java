/*
 * A tab listing the locked apps from ApplockActivity's listLockedApp. Tapping a row toggles its
 * ispick flag, and the unlock button is enabled only while at least one row is picked. Pressing it
 * passes the picked indices to ApplockActivity.unlockApp, which moves the items and rebuilds the
 * tabs.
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

public class FragmentAppLocked extends Fragment implements View.OnClickListener {


    ApplockActivity activity;
    private AppPickerAdapter adapter;

    private Button unlock;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The fragment assumes its host is ApplockActivity; in any other host this cast throws.
        activity = (ApplockActivity) getActivity();

        View view = inflater.inflate(R.layout.fragment_applock_locked, container, false);

        ListView listView = (ListView) view.findViewById(R.id.list_app);

        unlock = (Button) view.findViewById(R.id.unlock);
        // The adapter wraps the activity's own list, so the items unlockApp leaves behind are what
        // this view shows once it is rebuilt.
        adapter = new AppPickerAdapter(activity, activity.listLockedApp);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                AppDetail item = (AppDetail) parent
                        .getItemAtPosition(position);
                // The flag lives on the shared AppDetail, so the pick persists until unlockApp
                // clears it while moving the item.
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
     * The click listener is attached only once something is picked; with zero picks the button is
     * disabled, so it cannot fire with an empty selection.
     */
    private void updateDoneButtonStatus() {
        int totalpick = adapter.getTotalPick();
        if (totalpick > 0) {
            unlock.setClickable(true);
            unlock.setEnabled(true);
            unlock.setOnClickListener(this);
        } else {
            unlock.setClickable(false);
            unlock.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        activity.unlockApp(adapter.getListIndexPickedApp());
    }
}
