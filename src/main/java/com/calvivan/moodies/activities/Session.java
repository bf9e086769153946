/*
 * Serializable record of one stored session as read and written by MoodiesDatabaseManager; pin
 * holds the text selected or unselected, and isPinSelected is true only for selected, so a null
 * pin counts as unpinned.
 */
package com.calvivan.moodies.activities;

import com.calvivan.moodies.objects.Mood;

import java.io.Serializable;
import java.util.List;

public class Session implements Serializable {
	public String pin;
	public String name;
	public String thumb;
	public String startTime;
	public int session_id;
	public List<Mood> moods;
	public boolean selected;

    public static final String PIN_SELECTED = "selected";
    public static final String PIN_UNSELECTED = "unselected";

    public List<Mood> getMoods(){
        return moods;
    }

    public boolean isPinSelected(){
        return PIN_SELECTED.equals(pin);
    }

    public void setPinSelected(boolean selected){
        pin = selected ? PIN_SELECTED : PIN_UNSELECTED;
    }
	
}
