/*
 * Stand-in for the game engine's player activity, the app's launcher. The engine itself is not
 * part of this program: this activity only shows an empty view, and the engine's calls into the
 * app are played by the example (see README).
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class UnityPlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
    }
}
