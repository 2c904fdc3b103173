/*
 * Single call that passes control on to the next stage of a filter chain.
 */
package com.lenovo.lps.userservice.serveragent.chain;

import java.io.IOException;

import javax.servlet.ServletException;

public interface Chain {
	
	public void doFilter() throws IOException, ServletException;

}
