package com.example.game;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.KeyEvent;

import com.dh.usdk.function.webview.manager.DhWebViewManager;
import com.solrolix.CustomerService;
import com.solrolix.Utils;
import com.unity3d.player.UnityPlayer;

/**
 * The game's part in the example: an Activity with the game's GLSurfaceView, handed to the SDK's
 * static bridges as a game does at start-up.
 */
public class GameActivity extends Activity {
    public GLSurfaceView surfaceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        surfaceView = new GameSurfaceView(this);
        setContentView(surfaceView);
        UnityPlayer.currentActivity = this;
        Utils.init(this, surfaceView);
        CustomerService.init(this, surfaceView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utils.onResume();
    }

    @Override
    protected void onPause() {
        Utils.onPause();
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return DhWebViewManager.getInstance().onKeyDown(this, keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        Utils.onDestroy();
        super.onDestroy();
    }

    /**
     * Stands for the game's render thread: events queued for it run at once, on the caller's
     * thread, since the example draws nothing.
     */
    public static class GameSurfaceView extends GLSurfaceView {
        public GameSurfaceView(Context context) {
            super(context);
        }

        @Override
        public void queueEvent(Runnable r) {
            r.run();
        }
    }
}
