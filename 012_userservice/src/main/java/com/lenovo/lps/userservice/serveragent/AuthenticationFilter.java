/*
 * Guards servlet requests with ticket validation inherited from AbsAuthenFilter. For each request,
 * doFilter first requires the SA configuration to be available and then obtains an error code.
 * handleError uses that code and the inherited allowAnonymous and rejectServiceWhenSubmitWrongST
 * flags to choose one of three outcomes: pass the request down the chain as is, pass it on as an
 * anonymous user, or answer with an error. init hands the filter configuration to the inherited
 * filterInit.
 */
package com.lenovo.lps.userservice.serveragent;

import com.lenovo.lps.userservice.serveragent.user.impl.PidTicketInfoImpl;
import com.lenovo.lps.userservice.serveragent.user.impl.UserTicketInfoImpl;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AuthenticationFilter extends AbsAuthenFilter implements Filter 
{

	@Override
	public void destroy() 
	{
		
	}

	@Override
	public void init(FilterConfig filterConfig) throws ServletException 
	{
		this.filterInit(filterConfig);
	}
	
	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException 
	{		
		
		// When the configuration is not available, the request gets an error and the chain is
		// never called, so no ticket validation runs.
		if (!this.checkSAConfig())
		{
			this.sendLoadSAConfigFailedError((HttpServletResponse)response,(HttpServletRequest)request);
			
			return ;
		}
		
		String errorCode = this.handleTicketValidation(request, response);
		// A null errorCode means validation passed; any other value is a failure code for
		// handleError to judge.
		this.handleError(request, response, errorCode, chain);
		
	}
	
	protected void handleError(ServletRequest request, ServletResponse response, String errorCode, FilterChain chain) throws IOException, ServletException
	{
		log.debug("[## USS_SA ##] [allowAnonymous:"+allowAnonymous+"],[errorCode:"+errorCode+"]");
		
        if (errorCode == null) 
        {
        	log.debug("ST or UST passed validation!");
        	
        	chain.doFilter(request, response);
        } 
        else 
        {
            if(allowAnonymous)
            {
            	boolean bAllowContinueService = false;
            	
            	// With anonymous access on, these two codes always continue; any other code
            	// continues only when rejectServiceWhenSubmitWrongST is false. For example, code
            	// "0999" with that flag false goes on anonymously, and with it true is rejected.
            	if( "0532".equals(errorCode) || "0542".equals(errorCode) )
            	{
            		log.debug("not submit st, allow continue service ");
            		
            		bAllowContinueService = true;
            	}
            	else
            	{
            		if( false == rejectServiceWhenSubmitWrongST )
            		{
            			log.debug("st invalid, but [rejectServiceWhenSubmitWrongST] be set to [false], allow continue service ");
            			
            			bAllowContinueService = true;
            		}
            	}
            	
            	if( bAllowContinueService )
            	{            	
	            	// set an empty pid object to the request. so developer can check the filed "ID" of object in Service end.
					// then just find out the user's current status is in anonymous 
					PidTicketInfoImpl pid = new PidTicketInfoImpl();
					pid.setId(-1);
					request.setAttribute("lpsst",pid);
					
					UserTicketInfoImpl usr = new UserTicketInfoImpl();
					usr.setId(-1);
					request.setAttribute("lpsust",usr);
					
					log.debug("ST or UST not passed validation, but anonymous access allowed. ");
					chain.doFilter(request, response);
					
					// Returning keeps sendErrorInfo from writing an error after the chain has
					// already served the request anonymously.
					return ;
            	}
            }
            
            log.debug("ST or UST not passed validation! The request was rejected!");
            
            this.sendErrorInfo((HttpServletResponse)response,(HttpServletRequest)request,errorCode);
        }
        
	}
}
