package vn.talrolor.locker.image;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * One page of ImageViewerActivity: shows the private image file set by setAsset, fitted to the
 * screen.
 */
public class FragmentImageViewer extends Fragment {

    private static final String KEY_ASSET = "asset";

    public void setAsset(String path) {
        Bundle args = new Bundle();
        args.putString(KEY_ASSET, path);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView image = new ImageView(getActivity());
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Glide.with(this).load(getArguments().getString(KEY_ASSET)).into(image);
        return image;
    }
}
