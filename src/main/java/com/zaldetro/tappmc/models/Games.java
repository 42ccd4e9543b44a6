/*
 * Plain data holder: each setter stores its value as given and each getter returns it, with no
 * parsing and no checks. Dates arrive and stay as text. The two long timestamps are separate
 * fields that nothing here derives from that text, so both stay 0 until a caller sets them.
 */
package com.zaldetro.tappmc.models;

/**
 * One happy-hour game from the game list service. The timestamps are set only for games kept for
 * the overlap check, with extendedTime included in the end.
 */
public class Games {
    private String gameId;
    private String gameName;
    private String phase;
    private String phaseId;
    private String startDate;
    private String endDate;
    /**
     * A long, so large goals are held without narrowing; the game list shows it with a dollar
     * sign, as in $300.
     */
    private long goalValue;
    private int extendedTime;
    private int workPlanCount;
    /**
     * Kept as an int flag rather than a boolean, exactly as set.
     */
    private int isCurrent;
    /**
     * Left at 0 unless set; nothing here ties it to startDate or checks it against timestampEnd.
     */
    private long timestampStart;
    private long timestampEnd;

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public void setPhase(String phase) {
        this.phase = phase;
    }

    public String getPhaseId() {
        return phaseId;
    }

    public void setPhaseId(String phaseId) {
        this.phaseId = phaseId;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public long getGoalValue() {
        return goalValue;
    }

    public void setGoalValue(long goalValue) {
        this.goalValue = goalValue;
    }

    public int getExtendedTime() {
        return extendedTime;
    }

    public void setExtendedTime(int extendedTime) {
        this.extendedTime = extendedTime;
    }

    public int getWorkPlanCount() {
        return workPlanCount;
    }

    public void setWorkPlanCount(int workPlanCount) {
        this.workPlanCount = workPlanCount;
    }

    public int getIsCurrent() {
        return isCurrent;
    }

    public void setIsCurrent(int isCurrent) {
        this.isCurrent = isCurrent;
    }

    public long getTimestampStart() {
        return timestampStart;
    }

    public void setTimestampStart(long timestampStart) {
        this.timestampStart = timestampStart;
    }

    public long getTimestampEnd() {
        return timestampEnd;
    }

    public void setTimestampEnd(long timestampEnd) {
        this.timestampEnd = timestampEnd;
    }
}
