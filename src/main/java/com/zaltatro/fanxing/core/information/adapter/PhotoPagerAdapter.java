/*
 * Gives the ViewPager one PhotoDetailFragment per entry of photos. The entity goes through the
 * fragment's arguments, and the shared image loader is passed by a setter. setPhotos swaps the
 * list and notifies the pager. Because getItemPosition answers POSITION_NONE for every page, the
 * pager drops each existing page and builds it again with getItem.
 */
package com.zaltatro.fanxing.core.information.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.zaltatro.fanxing.core.common.image.FadeInImageLoader;
import com.zaltatro.fanxing.core.information.activity.PhotoDetailFragment;
import com.zaltatro.fanxing.core.protocol.photo.entity.PhotoInfoEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * One PhotoDetailFragment per photo (argument "photo"). A new list rebuilds every page.
 */
public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
    private FadeInImageLoader imageLoader;
    private List<PhotoInfoEntity> photos = new ArrayList<PhotoInfoEntity>();

    public PhotoPagerAdapter(FragmentManager fm, FadeInImageLoader imageLoader) {
        super(fm);
        this.imageLoader = imageLoader;
    }

    public final void setPhotos(List<PhotoInfoEntity> photos) {
        // A null list becomes an empty one, so getCount and getItem never dereference null.
        this.photos = photos == null ? new ArrayList<PhotoInfoEntity>() : photos;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        PhotoDetailFragment fragment = new PhotoDetailFragment();
        Bundle args = new Bundle();
        // Stored with putSerializable under the key photo, so the entity has to be Serializable.
        args.putSerializable("photo", photos.get(position));
        fragment.setArguments(args);
        // The loader is set on the fragment and not kept in the arguments Bundle, so it is not
        // part of what the Bundle carries.
        fragment.setImageLoader(imageLoader);
        return fragment;
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Without this, notifyDataSetChanged would leave the existing fragments in place and they
        // would keep showing the photos of the old list.
        return POSITION_NONE;
    }
}
