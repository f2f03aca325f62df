/*
 * Concrete cover flow that fills its list with RSS channels fetched by RssChannelTask and advances
 * by sending a right d-pad key. Channels arrive one at a time through onUpdateProgress, are
 * appended to channelList and have their images fetched into the cache file when it is missing.
 * onPostExecute then refreshes the adapter once. Item clicks map the adapter position back into
 * the list by modulo and report the channel to the activity's listener.
 */
package com.elnoren.mobile.coverFlow;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.mobile.rss.RssChannelTask;
import com.gartetor.cache.ImageCache;
import com.gartetor.image.loader.ImageLoader;
import com.gartetor.image.loader.ImageLoadingListener;
import com.gartetor.image.loader.LoadingException;
import com.gartetor.task.TaskCallback;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 轮换显示RSS频道图片的碎片
 */
public class RssCoverFlowFragment extends AutoCoverFlowFragment {

    private CoverFlowAdapter<RssChannelInfo> adapter;
    private List<RssChannelInfo> channelList;
    private RssChannelTask loadTask;
    private ImageLoader imageLoader = ImageLoader.getInstance();

    public static RssCoverFlowFragment newInstance() {

        // A new fragment has no arguments yet, so an empty Bundle is attached; an existing one
        // would be kept.
        Bundle args = null;
        RssCoverFlowFragment fragment = new RssCoverFlowFragment();
        args = fragment.getArguments();
        if (args == null) {
            args = new Bundle();
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        channelList = new ArrayList<RssChannelInfo>();
        // The adapter holds channelList itself, so changes to the list show up after
        // notifyDataSetChanged.
        adapter = new CoverFlowAdapter<RssChannelInfo>(getActivity(), channelList, 1);
        coverFlow.setAdapter(adapter);
        // Runs after super, so coverFlow is already configured and the timer started before the
        // adapter is attached and loading begins.
        loadChannels();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * 加载频道列表
     */
    public void loadChannels() {
        loadTask = new RssChannelTask(new TaskCallback() {

            @Override
            public void onPreExecute() {
                // Clearing before the task runs makes a reload replace the list instead of
                // appending to it.
                channelList.clear();
            }

            @Override
            public void onPostExecute(Object result) {
                adapter.notifyDataSetChanged();
                // With three or more channels the selection moves, animated, to index 1; with one
                // or two it stays where the adapter put it.
                if (channelList.size() > 2) {
                    coverFlow.setSelection(1, true);
                }
            }

            @Override
            public void onUpdateProgress(Object progress) {
                // Each progress value is one channel. It is added without notifying the adapter,
                // which refreshes in onPostExecute or when an image finishes.
                RssChannelInfo info = (RssChannelInfo) progress;
                channelList.add(info);
                cacheChannelImage(info);
            }
        });
        loadTask.execute(new String[]{ApiUrls.getCoverChannelsUrl()});
    }

    private void cacheChannelImage(final RssChannelInfo info) {

        // The cache path is derived from the image url, and an empty path means nothing is
        // fetched.
        final String imagePath = ImageCache.getCachePath(info.getImgUrl());
        if (!StringUtils2.isEmpty(imagePath)) {
            File file = new File(imagePath);
            // Only a missing file triggers a download; a failed load writes nothing, so a later
            // load tries again.
            if (!file.exists()) {
                imageLoader.loadImage(info.getImgUrl(), new ImageLoadingListener() {
                    @Override
                    public void onStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onFailed(String imageUri, View view, LoadingException e) {

                    }

                    @Override
                    public void onCancelled(String imageUri, View view) {

                    }

                    @Override
                    public void onComplete(String imageUri, View view, Bitmap loadedImage) {
                        // On success the bitmap is saved to the cache path and the flow is laid
                        // out and refreshed so the cover is redrawn.
                        if (loadedImage != null) {
                            ActivityUtils.saveBitmap(loadedImage, imagePath);
                            coverFlow.requestLayout();
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onDestroy() {
        // An unfinished channel load is cancelled before the base class stops the timer.
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions can run past the list size; modulo maps them back, so position 7 with 3
        // channels selects index 1. An empty list leaves 0, which the size check then rejects.
        int realPosition = 0;
        if (channelList.size() > 0) { // 无限循环
            realPosition = position % channelList.size();
        }

        if (realPosition < channelList.size()) {
            RssChannelInfo info = (RssChannelInfo) channelList.get(realPosition);
            if (info != null && listener != null) {
                listener.onCoverSelected(info);
            }
        }
    }

    @Override
    public void scrollNext() {
        // An empty list does nothing; otherwise a right d-pad press advances the flow one cover
        // with its key-driven transition.
        if (channelList.size() > 0) {
            coverFlow.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null); // 切换效果
        }
    }
}
