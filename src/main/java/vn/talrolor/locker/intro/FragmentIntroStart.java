/*
 * First-run page: the five tutorial pages in a swipeable pager with a dot indicator, and a start
 * button that opens FragmentIntroSetPassword on the back stack, so its back button returns here.
 */
package vn.talrolor.locker.intro;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import me.relex.circleindicator.CircleIndicator;

import vn.talrolor.locker.R;

public class FragmentIntroStart extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_intro_start, container, false);
        ViewPager viewpager = (ViewPager) view.findViewById(R.id.viewpager);
        viewpager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return FragmentIntro.newInstance(position);
            }

            @Override
            public int getCount() {
                return 5;
            }
        });
        ((CircleIndicator) view.findViewById(R.id.pager_indicator)).setViewPager(viewpager);
        view.findViewById(R.id.start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((IntroActivity) getActivity()).replaceContent(new FragmentIntroSetPassword(), true);
            }
        });
        return view;
    }
}
