/*
 * Callback told 1 when a permission is held, 0 otherwise.
 */
package com.daldelin.flashlight;

interface MyListener {
    void update(int permission);
}
