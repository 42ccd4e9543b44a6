/*
 * Mutable holder for one building's id, display name and time zone, all kept as plain strings;
 * setters store values unchecked, so each field stays null until set.
 */
package com.zaldetro.tappmc.models;

/**
 * One building from the building list service.
 */
public class BuildingModel {
    private String buildingId;
    private String buildingName;
    /**
     * Zone id text; the sign-in tests expect values such as America/New_York to be saved exactly
     * as given.
     */
    private String timeZone;

    public String getBuildingId() {
        return buildingId;
    }

    public void setBuildingId(String buildingId) {
        this.buildingId = buildingId;
    }

    public String getBuildingName() {
        return buildingName;
    }

    public void setBuildingName(String buildingName) {
        this.buildingName = buildingName;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }
}
