/*
 * Backs a list of installed apps, each row showing a pick checkmark. The pick flags live on the
 * AppDetail objects in the list passed to the constructor, which is kept by reference, so the
 * caller's list sees every change. deselectAll, getTotalPick and getListIndexPickedApp all scan
 * that same list.
 */
package vn.talrolor.locker.applock.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import vn.talrolor.locker.R;
import vn.talrolor.locker.applock.ApplockActivity;
import vn.talrolor.locker.applock.model.AppDetail;

public class AppPickerAdapter extends BaseAdapter {
    private List<AppDetail> listApp;
    private ApplockActivity activity;

    public AppPickerAdapter(ApplockActivity activity, List<AppDetail> listApp) {
        this.listApp = listApp;
        this.activity = activity;
    }

    /**
     * notifyDataSetChanged is needed so visible rows redraw their checkmarks after the flags are
     * cleared.
     */
    public void deselectAll() {
        for (AppDetail app : listApp) {
            app.ispick = false;
        }
        notifyDataSetChanged();
    }

    public int getTotalPick() {
        int n = 0;
        for (AppDetail app : listApp) {
            if (app.ispick)
                n++;
        }
        return n;
    }

    /**
     * Returns positions in ascending order; for flags false, true, true it returns [1, 2], and
     * with nothing picked it returns an empty list.
     */
    public List<Integer> getListIndexPickedApp() {
        List<Integer> list = new ArrayList<>();
        for (int idx = 0; idx < listApp.size(); idx++) {
            if (listApp.get(idx).ispick)
                list.add(idx);
        }
        return list;
    }

    @Override
    public int getCount() {
        return listApp.size();
    }

    @Override
    public AppDetail getItem(int position) {
        return listApp.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not stay stable if the list changes order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are recycled: only a new view is inflated and gets a ViewHolder tag, and reused
        // views read their holder back from the tag.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.item_applock_picker, parent, false);
            holder = new ViewHolder();
            holder.cover = (ImageView) convertView.findViewById(R.id.app_cover);
            holder.name = (TextView) convertView.findViewById(R.id.app_name);
            holder.picker = (ImageView) convertView.findViewById(R.id.app_picker);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AppDetail item = getItem(position);
        // The label and icon are loaded from the PackageManager on every bind, and all three views
        // are reset so a recycled row keeps nothing from its previous app.
        holder.name.setText(item.appinfo.loadLabel(activity.getPackageManager()));
        holder.cover.setImageDrawable(item.appinfo.loadIcon(activity.getPackageManager()));
        if (item.ispick)
            holder.picker.setImageResource(R.drawable.item_option_selected);
        else
            holder.picker.setImageResource(R.drawable.item_option_noselect);
        return convertView;
    }

    class ViewHolder {
        public ImageView cover, picker;
        public TextView name;
    }
}
