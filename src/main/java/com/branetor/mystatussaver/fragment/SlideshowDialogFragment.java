package com.branetor.mystatussaver.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.branetor.mystatussaver.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Full-screen viewer: a pager over the "files" argument, one image a page, opening at "position".
 */
public class SlideshowDialogFragment extends DialogFragment {
    private ArrayList<File> images = new ArrayList<>();
    private ViewPager viewPager;

    public static SlideshowDialogFragment newInstance() {
        return new SlideshowDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate because the dialog takes its theme when it is created: full screen with
        // no title bar.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @SuppressWarnings("unchecked")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The pager is the whole view; it is inflated unattached because the dialog attaches it.
        viewPager = (ViewPager) inflater.inflate(R.layout.fragment_slideshow, container, false);
        // A copy: the grid empties the list it handed over when it reloads.
        images = new ArrayList<>((ArrayList<File>) getArguments().getSerializable("files"));
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page object is its ImageView itself, as returned by instantiateItem.
                return view == object;
            }

            @Override
            public int getItemPosition(Object object) {
                // Every page is rebuilt after notifySliderAdapter, since the list may have changed.
                return POSITION_NONE;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(container.getContext());
                // Glide shows the placeholder until the file loads and ties the load to the
                // activity's lifecycle.
                Glide.with(getActivity()).load(images.get(position)).placeholder(R.drawable.images).into(imageView);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Jumps without animation; ViewPager clamps a position outside 0..count-1, and a missing
        // "position" gives 0.
        viewPager.setCurrentItem(getArguments().getInt("position"), false);
        return viewPager;
    }

    /**
     * Shows the given list; on an instance whose view does not exist yet it only keeps the list.
     */
    public void notifySliderAdapter(ArrayList<File> files) {
        // Keeps the caller's list itself, where onCreateView keeps a copy.
        images = files;
        if (viewPager != null) {
            // Since getItemPosition gives POSITION_NONE, every page is rebuilt from the new list,
            // and pages past its size go.
            viewPager.getAdapter().notifyDataSetChanged();
        }
    }
}
