package com.obvifen.x3dgame.lib;

/**
 * Called back when the user takes the action a dialog offers.
 */
public interface X3DListener {
    void x3dCallback();
}
