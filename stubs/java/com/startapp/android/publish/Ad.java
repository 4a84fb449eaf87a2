package com.startapp.android.publish;

/**
 * Stand-in for the StartApp SDK's Ad (an ad service no registry serves).
 */
public class Ad {
}
