/*
 * Holds one venture: its type, start and finish time strings and the day numbers (1 to 28) marked
 * done. VentureActivity converts lists of these to and from JSON with Gson, so the field names
 * become the stored keys. getDoneDays hands out the live list, which callers edit in place.
 */
package com.fenvilia.FLSSync.tabs.user.venture;

import com.fenvilia.FLSSync.util.Common;

import java.util.ArrayList;
import java.util.List;

public class Venture {

    private VentureType ventureType;
    private String ventureFinished;
    private String ventureStarted;
    List<Integer> doneDays;

    public Venture(VentureType ventureType) {
        this.ventureType = ventureType;
        // A null finish time means the venture is still running; the fragment locks the grid once
        // it is set.
        this.ventureFinished = null;
        this.ventureStarted = Common.getCurrentTime();
        this.doneDays = new ArrayList<>();
    }

    public VentureType getVentureType() {
        return ventureType;
    }

    public void setVentureType(VentureType ventureType) {
        this.ventureType = ventureType;
    }

    public String getVentureStarted() {
        return ventureStarted;
    }

    public void setVentureStarted(String ventureStarted) {
        this.ventureStarted = ventureStarted;
    }

    public String getVentureFinished() {
        return ventureFinished;
    }

    public void setVentureFinished(String ventureFinished) {
        this.ventureFinished = ventureFinished;
    }

    public List<Integer> getDoneDays() {
        return doneDays;
    }

    public void setDoneDays(List<Integer> doneDays) {
        this.doneDays = doneDays;
    }

}
