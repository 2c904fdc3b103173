/*
 * Holds one visit-tracking record: a row id, a session id, first, previous and current view times
 * in milliseconds, and a visit count. EventDao.addSessionVisits creates it once. On each later
 * call it moves the current view into previous, stamps the current time and adds one visit.
 * saveEvent copies these fields into every event.
 */
package com.lenovo.lps.reaper.sdk.db;

import java.io.Serializable;

/**
 * Session record: id, session id, view times and visit count.
 */
public class Session implements Serializable{

    private long Id;
    private int sessionId;
    private long firstView;
    private long previousView;
    private long currentView;
    /**
     * Starts at 1, so even the empty fallback Session counts as one visit.
     */
    private int visits = 1;

    public Session() {

    }

    public Session(long Id) {
        this.Id = Id;
    }

    public Session(long Id, int sessionId, long firstView, long previousView, long currentView, int visits) {
        this.Id = Id;
        this.sessionId = sessionId;
        this.firstView = firstView;
        this.previousView = previousView;
        this.currentView = currentView;
        this.visits = visits;
    }
    
    public Session(int sessionId, long firstView, long previousView, long currentView, int visits) {
        // The row id comes from the clock, so two sessions built in the same millisecond share an
        // id.
        this.Id = System.currentTimeMillis();
        this.sessionId = sessionId;
        this.firstView = firstView;
        this.previousView = previousView;
        this.currentView = currentView;
        this.visits = visits;
    }

    public long getId() {
        return Id;
    }

    public void setId(long Id) {
        this.Id = Id;
    }

    public int getSessionId() {
        return sessionId;
    }

    public void setSessionId(int sessionId) {
        this.sessionId = sessionId;
    }

    public long getFirstView() {
        return firstView;
    }

    public void setFirstView(long firstView) {
        this.firstView = firstView;
    }

    public long getPreviousView() {
        return previousView;
    }

    public void setPreviousView(long previousView) {
        this.previousView = previousView;
    }

    public long getCurrentView() {
        return currentView;
    }

    public void setCurrentView(long currentView) {
        this.currentView = currentView;
    }

    public int getVisits() {
        return visits;
    }

    public void setVisits(int visits) {
        this.visits = visits;
    }

}
