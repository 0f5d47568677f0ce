/*
 * Builds one page of a five-page tutorial: newInstance stores the page index in the argument
 * bundle, and onCreateView reads it back to pick a title string and an image for that index.
 */
package vn.talrolor.locker.intro;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import vn.talrolor.locker.R;

public class FragmentIntro extends Fragment {
    /**
     * Create pages only through this factory, so the index sits in the arguments that the
     * framework restores when it recreates the fragment; onCreateView reads them with no null
     * check.
     */
    public static FragmentIntro newInstance(int position) {
        FragmentIntro fragment = new FragmentIntro();
        Bundle args = new Bundle();
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tut, container, false);
        int position = getArguments().getInt("position");

        TextView title = (TextView) view.findViewById(R.id.tut_title);
        String titleString = getTutTitle(position);
        // Title strings may hold HTML markup, so they are rendered through Html.fromHtml instead
        // of being set as plain text.
        title.setText(Html.fromHtml(titleString));

        ImageView image = (ImageView) view.findViewById(R.id.tut_image);
        image.setImageResource(getTutImage(position));

        return view;
    }

    /**
     * Indices 0 to 4 map to intro_page_1 through intro_page_5; any other index falls through the
     * switch and yields an empty title.
     */
    public String getTutTitle(int position) {
        String title = "";
        switch (position) {
            case 0:
                title = getString(R.string.intro_page_1);
                break;
            case 1:
                title = getString(R.string.intro_page_2);
                break;
            case 2:
                title = getString(R.string.intro_page_3);
                break;
            case 3:
                title = getString(R.string.intro_page_4);
                break;
            case 4:
                title = getString(R.string.intro_page_5);
                break;
        }
        return title;
    }

    public int getTutImage(int position) {
        // Starting from intro_1 covers case 0 and any out-of-range index, so a valid drawable is
        // always returned.
        int imgResId = R.drawable.intro_1;
        switch (position) {
            case 1:
                imgResId = R.drawable.intro_2;
                break;
            case 2:
                imgResId = R.drawable.intro_3;
                break;
            case 3:
                imgResId = R.drawable.intro_4;
                break;
            case 4:
                imgResId = R.drawable.intro_5;
                break;
        }
        return imgResId;
    }
}
