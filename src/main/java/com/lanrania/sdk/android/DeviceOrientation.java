/*
 * The four ways the device can be held; the order of their ordinals is Up, Left, Right,
 * UpSideDown.
 */
package com.lanrania.sdk.android;

/**
 * How the device is held: upright, turned to the left (counterclockwise) or to the right
 * (clockwise), or upside down.
 */
public enum DeviceOrientation {
    Up, Left, Right, UpSideDown
}
