// Stand-in for the com.warkiz.widget library's SeekParams, what OnSeekChangeListener.onSeeking gets;
// the app reads none of it.
package com.warkiz.widget;

/**
 * Empty here, unlike the library's, which carries the progress.
 */
public class SeekParams {
}
