package com.obvifen.x3dgame;

import android.app.Activity;

/**
 * Stand-in for the game engine's activity, which is not part of this project: a plain Activity
 * with nothing of the engine, so that MainActivity can run.
 */
public class X3DGameActivity extends Activity {
}
