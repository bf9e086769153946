/*
 * Empty marker type shared by Mood and MoodStatistic; it declares no methods.
 */
package com.calvivan.moodies.objects;

public interface MoodMarker {
}
