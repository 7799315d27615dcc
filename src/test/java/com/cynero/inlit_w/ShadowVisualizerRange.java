/*
 * Replaces Visualizer's static getCaptureSizeRange under Robolectric, so callers get a fixed
 * two-element range.
 */
package com.cynero.inlit_w;

import android.media.audiofx.Visualizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVisualizer;

/**
 * Robolectric's Visualizer shadow leaves the static native getCaptureSizeRange() returning null;
 * this gives the range Android documents (128 to 1024 bytes). Registered in robolectric.properties.
 */
@Implements(Visualizer.class)
public class ShadowVisualizerRange extends ShadowVisualizer
{
	/**
	 * Index 0 is the minimum and index 1 the maximum; each call returns a new array.
	 */
	@Implementation
	protected static int[] getCaptureSizeRange()
	{
		return new int[] {128, 1024};
	}
}
