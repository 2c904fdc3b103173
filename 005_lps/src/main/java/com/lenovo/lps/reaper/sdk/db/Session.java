/*
 * Plain serializable holder for one visit session row: an id, a session number, the first,
 * previous and current view times, and a visit count. EventDao.addSessionVisits creates or updates
 * it and then copies its values onto each saved event.
 */
package com.lenovo.lps.reaper.sdk.db;

import java.io.Serializable;

public class Session implements Serializable {

    private long Id; //id
    private int sessionId;
    private long firstView;
    private long previousView;
    private long currentView;

    /**
     * Starts at 1, so a Session built with the no-arg constructor, as EventDao uses for fallbacks,
     * reports one visit while its other fields are 0.
     */
    private int visits = 1;

    public Session(){
    }

    public Session(long id){
        this.Id = id;
    }

    /**
     * Uses the current time in milliseconds as the id; two Sessions built in the same millisecond
     * get the same id.
     */
    public Session(int sessionId, long firstView, long previousView, long currentView, int visits){
        this.Id = System.currentTimeMillis();
        this.sessionId = sessionId;
        this.firstView = firstView;
        this.previousView = previousView;
        this.currentView = currentView;
        this.visits = visits;
    }
    
    public Session(long id, int sessionId, long firstView, long previousView, long currentView, int visits){
        this.Id = id;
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
