/*
 * Wraps a Comet event and its filter chain so that doFilter forwards the event down that chain
 * through the same Chain call used for plain servlet requests. The fields come from the
 * two-argument constructor or the synchronized setters. The chain must be set before doFilter,
 * which calls it directly and would fail on null.
 */
package com.lenovo.lps.userservice.serveragent.chain;

import com.lenovo.lps.log.Log;

import java.io.IOException;

import javax.servlet.ServletException;

import org.apache.catalina.CometEvent;
import org.apache.catalina.CometFilterChain;

public class CometChain implements Chain {

	private Log log = Log.getInstance(CometChain.class);
	
	private CometEvent event;
	private CometFilterChain cometFilterChain;
	
	public CometChain () {
	}
	
	public CometChain (CometEvent event, CometFilterChain cometFilterChain) {
		this.event = event;
		this.cometFilterChain = cometFilterChain;
	}
	
	public synchronized void setEvent (CometEvent event) {
		this.event = event;
	}
	
	public synchronized void setCometFilterChain (CometFilterChain cometFilterChain) {
		this.cometFilterChain = cometFilterChain;
	}
	
	public void doFilter() throws IOException, ServletException {
		
		log.debug("[## USS ##] CometChain...[event:"+this.event+"]," +
				"[cometFilterChain:"+this.cometFilterChain+"]");
		
		cometFilterChain.doFilterEvent(event);
	}
}
