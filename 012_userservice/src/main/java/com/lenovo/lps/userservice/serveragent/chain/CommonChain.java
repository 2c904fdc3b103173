/*
 * Holds a servlet request, response and filter chain so that doFilter can later hand the request
 * and response to the next filter through the Chain call. Values come from the three-argument
 * constructor or the synchronized setters. The chain field must be non-null by the time doFilter
 * runs, because it is invoked without a check, while request and response are passed on as they
 * are.
 */
package com.lenovo.lps.userservice.serveragent.chain;

import com.lenovo.lps.log.Log;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public class CommonChain implements Chain {
	
	private Log log = Log.getInstance(CommonChain.class);
	
	private ServletRequest request;
	private ServletResponse response;
	private FilterChain chain;
	
	public CommonChain () {
		
	}
	
	public CommonChain (ServletRequest request, ServletResponse response, FilterChain chain) {
		this.request = request;
		this.response = response;
		this.chain = chain;
	}
	
	public synchronized void setRequest (ServletRequest request) {
		this.request = request;
	}
	
	public synchronized void setResponse (ServletResponse response) {
		this.response = response;
	}
	
	public synchronized void setChain (FilterChain chain) {
		this.chain = chain;
	}

	public void doFilter() throws IOException, ServletException {
		
		log.debug("[## USS ##] CommonChain...[request:"+this.request+"]," +
				"[response:"+this.response+"]," +
						"[chain:"+this.chain+"]");
		
		chain.doFilter(request, response);
	}
}
