/*
 * Serializable record of one analysed mood segment: temper level, primary and secondary result
 * text with their meta groups, timing, a vote and an AnalysisTemper. Fields are filled by the full
 * constructor or left at defaults by the empty one. They are then read through getters or
 * directly, since most fields are public. Times are kept as integers and turned into whole seconds
 * only when read, by getTime and getTotalTime. The vote is a plain string that the agree, disagree
 * and unspecified helpers write and the two is-methods test.
 */
package com.calvivan.moodies.objects;

import com.ValnoZa.comm.data.response.AnalysisTemper;

import java.io.Serializable;

public class Mood implements Serializable,MoodMarker {
    public int tempLevel;
    public String primaryResult;
    public String seconderyResult;
    public int startTime;
    public int duration;
    public String primaryMetaGroup;
    String seconderyMetaGroup;
    private String voteAgree;
    /**
     * Neither constructor sets id or sess_id; they stay 0 until assigned directly through these
     * public fields.
     */
    public long id;
    public int sess_id;
    public String voteUrl;
    /**
     * A non-transient field, so serializing a Mood also writes this object.
     */
    private AnalysisTemper mAnalysisTemper;

    public Mood(int tempLevel,
                String moodDiscription,
                String secondery,
                int startTime,
                int duration,
                String primaryMetaGroup,
                String seconderyMetaGroup, String votes, String voteUrl, AnalysisTemper analysisTemper) {
        this.tempLevel = tempLevel;
        this.primaryResult = moodDiscription;
        this.seconderyResult = secondery;
        this.startTime = startTime;
        this.duration = duration;
        this.primaryMetaGroup = primaryMetaGroup;
        this.seconderyMetaGroup = seconderyMetaGroup;
        this.voteAgree = votes;
        this.voteUrl = voteUrl;
        mAnalysisTemper= analysisTemper;
    }

    /**
     * Leaves every field at its Java default: null strings and references, zero numbers.
     */
    public Mood() {
    }

    public AnalysisTemper getAnalysisTemper() {
        return mAnalysisTemper;
    }

    public void setAnalysisTemper(AnalysisTemper analysisTemper) {
        mAnalysisTemper = analysisTemper;
    }

    public String getVoteUrl() {
        return voteUrl;
    }

    public String getPrimaryMetaGroup() {
        return primaryMetaGroup;
    }

    public void setPrimaryMetaGroup(String primaryMetaGroup) {
        this.primaryMetaGroup = primaryMetaGroup;
    }

    public String getVote() {
        return voteAgree;
    }

    public void setVote(String choice) {
        this.voteAgree = choice;
    }

    public String getSeconderyMetaGroup() {
        return seconderyMetaGroup;
    }

    public void setSeconderyMetaGroup(String seconderyMetaGroup) {
        this.seconderyMetaGroup = seconderyMetaGroup;
    }

    public int getTempLevel() {
        return tempLevel;
    }

    public void setTempLevel(int tempLevel) {
        this.tempLevel = tempLevel;
    }

    public String getPrimaryResult() {
        return this.primaryResult;
    }

    public void setPrimaryResult(String primaryResult) {
        this.primaryResult = primaryResult;
    }

    public String getSeconderyResult() {
        return seconderyResult;
    }

    public void setSeconderyResult(String seconderyResult) {
        this.seconderyResult = seconderyResult;
    }

    public String getTime() {
        // Divides by 1000 with integer division, then splits into minutes and seconds; for example
        // startTime 125999 gives 125 seconds and returns "02:05".
        int time = startTime / 1000;
        int minutes = time / 60;
        int seconds = time % 60;
        return String.format("%02d:%02d", minutes, seconds);
    }

    public int getStartTime() {
        return startTime;
    }

    public int getTotalTime() {
        // Sums before dividing, so the end point is truncated only once; for example startTime
        // 125000 and duration 4500 give 129.
        return (startTime + duration) / 1000;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public boolean isVoteAgree() {
        // Constant-first equals returns false when no vote is set, including the null vote left by
        // the empty constructor.
        return "agree".equals(getVote());
    }

    public boolean isVoteDisagree() {
        return "disagree".equals(getVote());
    }

    public void setVoteAgree() {
        setVote("agree");
    }

    public void setVoteDisagree() {
        setVote("disagree");
    }

    public void setVoteUnspecified() {
        // The empty string matches neither "agree" nor "disagree", so both is-methods return false
        // afterwards.
        setVote("");
    }

    @Override
    public String toString() {
        return "Mood{" +
                "tempLevel=" + tempLevel +
                ", primaryResult='" + primaryResult + '\'' +
                ", seconderyResult='" + seconderyResult + '\'' +
                ", primaryMetaGroup='" + primaryMetaGroup + '\'' +
                ", voteAgree='" + voteAgree + '\'' +
                ", seconderyMetaGroup='" + seconderyMetaGroup + '\'' +
                ", startTime=" + startTime +
                ", duration=" + duration +
                ", id=" + id +
                ", sess_id=" + sess_id +
                ", voteUrl='" + voteUrl + '\'' +
                ", mAnalysisTemper=" + mAnalysisTemper +
                '}';
    }
}
