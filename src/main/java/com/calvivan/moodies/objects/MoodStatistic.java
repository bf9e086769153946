/*
 * Marker-typed holder for a package-private list of Mood objects.
 */
package com.calvivan.moodies.objects;

import java.util.List;

public class MoodStatistic implements MoodMarker{
    List<Mood> mMoods;
}
