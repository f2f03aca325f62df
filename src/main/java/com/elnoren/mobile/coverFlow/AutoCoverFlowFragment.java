/*
 * Base fragment showing a FancyCoverFlow that advances itself every intervalMillis. A
 * java.util.Timer runs AutoScrollTask on its own thread, and the task posts message 0 to a handler
 * that calls the subclass's scrollNext. Touch-down cancels the task and sets paused, and touch-up
 * schedules a fresh task on the same timer, so auto-scroll resumes a full interval after the
 * finger lifts. The hosting activity must implement OnCoverClickListener. onDestroy cancels the
 * timer and drops pending messages.
 */
package com.elnoren.mobile.coverFlow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.elnoren.mobile.R;

import java.util.Timer;
import java.util.TimerTask;

import androidx.fragment.app.Fragment;

/**
 * 自动轮换图片的碎片
 */
public abstract class AutoCoverFlowFragment extends Fragment implements View.OnTouchListener, AdapterView.OnItemClickListener {

    protected String tag;
    protected FancyCoverFlow coverFlow;
    /**
     * Set while a finger is down, so a tick that fires in that window posts nothing.
     */
    protected boolean paused = false;

    /**
     * Replaced by a new instance on each touch-up because a cancelled TimerTask cannot be
     * scheduled again.
     */
    protected AutoScrollTask scrollTask;
    protected final int intervalMillis = 5000; // 轮换间隔时间
    protected Timer scrollTimer;

    protected View rootView;
    protected int position;

    /**
     * The hosting activity, cast in onAttach.
     */
    protected OnCoverClickListener listener;
    public interface OnCoverClickListener {

        /**
         * 选择RSS频道后的回调方法
         *
         * @param info
         */
        void onCoverSelected(Object info);

        void onCoverClick();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupCoverFlow();

        // A repeated call cancels the earlier timer so two timers don't both drive the flow.
        if (scrollTimer != null) {
            scrollTimer.cancel();
        }
        scrollTimer = new Timer();
        scrollTask = new AutoScrollTask();
        // The first tick comes after 5000 ms, then one every 5000 ms.
        scrollTimer.schedule(scrollTask, intervalMillis, intervalMillis);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_coverflow, null);
        coverFlow = (FancyCoverFlow) rootView.findViewById(R.id.fancyCoverFlow);
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the activity does not implement OnCoverClickListener.
        listener = (OnCoverClickListener) activity;
    }

    private void setupCoverFlow() {
        // Unselected covers keep full alpha, lose all colour saturation and shrink to 60%, with up
        // to 45 degrees of rotation.
        coverFlow.setUnselectedAlpha(1.0f);
        coverFlow.setUnselectedSaturation(0.0f);
        coverFlow.setUnselectedScale(0.6f);
        coverFlow.setMaxRotation(45);
        coverFlow.setScaleDownGravity(0.5f);
        coverFlow.setOnItemClickListener(this);
        coverFlow.setOnTouchListener(this);
    }

    @Override
    public void onDestroy() {
        if (scrollTimer != null) {
            scrollTimer.cancel();
        }
        // Queued scroll messages are removed so scrollNext is not run after destruction.
        handler.removeMessages(0);
        super.onDestroy();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                paused = true;
                // Only the task is cancelled, and the timer stays alive so ACTION_UP can schedule
                // a new task on it.
                if (!scrollTask.isCancelled()) {
                    scrollTask.cancel();
                }
                break;

            case MotionEvent.ACTION_UP:
                paused = false;
                // The check keeps an UP without a matching DOWN from adding a second task to the
                // timer.
                if (scrollTask.isCancelled()) {
                    scrollTask = new AutoScrollTask();
                    scrollTimer.schedule(scrollTask, intervalMillis, intervalMillis);
                }
                break;
        }

        // Returning false leaves the event to the cover flow, so swipes and item clicks still
        // work.
        return false;
    }

    @SuppressLint("HandlerLeak")
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0:
                    scrollNext();
                    break;
            }
        }
    };

    /**
     * Called from the handler for each timer tick that arrives while not paused.
     */
    public abstract void scrollNext();

    class AutoScrollTask extends TimerTask {
        AutoScrollTask() {
            // TimerTask offers no cancelled query of its own, so the flag is kept here for
            // onTouch.
            setCancelled(false);
        }

        @Override
        public void run() {
            if (paused) {
                return;
            }
            // Posting to the handler moves the scroll off the timer thread.
            Message msg = handler.obtainMessage(0);
            msg.sendToTarget();
        }

        @Override
        public boolean cancel() {
            // The cancellation is recorded for onTouch whatever super.cancel returns.
            setCancelled(true);
            return super.cancel();
        }

        private boolean cancelled;

        public boolean isCancelled() {
            return cancelled;
        }

        public void setCancelled(boolean cancelled) {
            this.cancelled = cancelled;
        }
    }
}
