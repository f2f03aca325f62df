package com.android.common;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.elnoren.mobile.app.ActivityLauncher;

/**
 * Fragment that loads its data off the main thread: {@link #load()} runs
 * {@link #doInBackground()} on a worker thread and hands the result to {@link #loadSuccess(Object)}
 * on the main thread, while the fragment is still added.
 */
public abstract class BaseHttpLoadFragment extends Fragment {

    /**
     * Bound to the main looper, so results are delivered on the UI thread whichever thread calls
     * load().
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    protected abstract Object doInBackground();

    protected abstract void loadSuccess(Object result);

    /**
     * Each call starts its own thread; two loads give two loadSuccess calls, in the order they
     * finish.
     */
    protected void load() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Object result = doInBackground();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A fragment removed meanwhile drops the result, so loadSuccess may use
                        // the activity and views.
                        if (isAdded()) {
                            loadSuccess(result);
                        }
                    }
                });
            }
        }).start();
    }

    /** Opens an activity, or a fragment class in a container activity. */
    public void startFragment(Intent intent) {
        ActivityLauncher.start(getActivity(), intent);
    }

    /** Leaves the hosting screen. */
    public void onBackPressed() {
        getActivity().onBackPressed();
    }
}
