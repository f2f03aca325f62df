/*
 * Takes over the open live room in a window over other apps when started with the "flag" extra set
 * to "live". It registers itself as LivePlayerManager's current player, along with a callback that
 * starts playback when the player is prepared. If the player was released, it pulls the live
 * again, then shows a TextureView overlay that the shared player draws into. Tapping the overlay,
 * or calling switchLive, opens LiveActivity and stops the service. onDestroy then unregisters the
 * service, releases the player when no view still uses it, and removes the window.
 */
package com.elnoren.mobile.live;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.view.Surface;

/**
 * Keeps a live playing in a small window over other apps after its room was left ("flag" "live",
 * with the room's LiveParams and sub title): the shared player draws into the window, and a tap
 * on the window opens the room again.
 */
public class LiveService extends Service implements LivePlayerManager.LivePlayer {

    private WindowManager windowManager;
    private TextureView floatView;
    private LiveParams liveParams;
    /**
     * Starts each prepare that finishes while this callback is registered, including the re-pull
     * made in onStartCommand.
     */
    private final PlayerCallback playerCallback = new PlayerCallback() {
        @Override
        public void onPrepared() {
            LivePlayerManager.getInstance().getPlayer().start();
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start command that arrives while the window is already shown does nothing, so only one
        // window exists.
        if (intent != null && "live".equals(intent.getStringExtra("flag")) && floatView == null) {
            final LiveParams params = intent.getParcelableExtra(LiveActivity.EXTRA_LIVE_PARAMS);
            liveParams = params;
            LivePlayerManager manager = LivePlayerManager.getInstance();
            // As the current player this service makes LiveHelper report window mode 1, and
            // LiveMediaPlayer.switchLive calls land here.
            manager.setCurrentPlayer(this);
            manager.addPlayerCallback(playerCallback);
            // The room's view released the player if it closed first: pull the live again.
            if (manager.getPlayer() == null && params.getPullUrl() != null) {
                // init builds a new player and its listeners, because none exists at this point.
                manager.init(this);
                try {
                    manager.getPlayer().setDataSource(params.getPullUrl().getRtmpPullUrl());
                    manager.getPlayer().prepareAsync();
                    manager.setStarted(true);
                } catch (Exception e) {
                    // If setting the source or preparing throws, the service stops itself, and
                    // onDestroy unregisters it.
                    stopSelf();
                }
            }
            final String subTitle = intent.getStringExtra(LiveActivity.EXTRA_SUB_TITLE);
            windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            floatView = new TextureView(this);
            floatView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                public void onSurfaceTextureAvailable(SurfaceTexture texture, int w, int h) {
                    if (LivePlayerManager.getInstance().getPlayer() != null) {
                        // The player draws into a Surface wrapping this texture; no surface is set
                        // while there is no player.
                        LivePlayerManager.getInstance().getPlayer().setSurface(new Surface(texture));
                    }
                }

                public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int w, int h) {
                }

                public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                    // Returning true lets the TextureView release the SurfaceTexture itself.
                    return true;
                }

                public void onSurfaceTextureUpdated(SurfaceTexture texture) {
                }
            });
            floatView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent room = new Intent(LiveService.this, LiveActivity.class);
                    room.putExtra(LiveActivity.EXTRA_LIVE_PARAMS, params);
                    room.putExtra(LiveActivity.EXTRA_SUB_TITLE, subTitle);
                    // Tells the room that it is being reopened from the float window.
                    room.putExtra(LiveActivity.EXTRA_FROM_FLOAT_VIEW, true);
                    room.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(room);
                    stopSelf();
                }
            });
            // The window is 320x180 raw pixels, anchored bottom-end. TYPE_APPLICATION_OVERLAY
            // needs the overlay permission, and FLAG_NOT_FOCUSABLE leaves key input to the app
            // underneath.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams(320, 180,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            lp.gravity = Gravity.END | Gravity.BOTTOM;
            windowManager.addView(floatView, lp);
        }
        // START_NOT_STICKY means the system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public LiveParams getLiveParams() {
        return liveParams;
    }

    /** Another live opens in the room; the window closes. */
    @Override
    public void switchLive(LiveParams params, String subTitle) {
        Intent room = new Intent(this, LiveActivity.class);
        room.putExtra(LiveActivity.EXTRA_LIVE_PARAMS, params);
        room.putExtra(LiveActivity.EXTRA_SUB_TITLE, subTitle);
        room.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(room);
        stopSelf();
    }

    @Override
    public void onDestroy() {
        LivePlayerManager manager = LivePlayerManager.getInstance();
        manager.removePlayerCallback(playerCallback);
        // The current player is cleared only if it is still this service, so a room that took over
        // in the meantime stays registered. The player is released only when no callback remains,
        // meaning no other view shows it.
        if (manager.getCurrentPlayer() == this) {
            manager.setCurrentPlayer(null);
            if (manager.isReleasable()) {
                manager.release();
            }
        }
        // floatView is null when no start command ever created the window, so there is nothing to
        // remove.
        if (floatView != null) {
            windowManager.removeView(floatView);
            floatView = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }
}
