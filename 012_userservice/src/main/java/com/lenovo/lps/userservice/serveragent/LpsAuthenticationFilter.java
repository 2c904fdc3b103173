/*
 * Applies the same ticket check as a Tomcat CometFilter, covering both Comet events and ordinary
 * requests. doFilterEvent takes the request and response out of each event, gets an error code
 * from the inherited handleTicketValidation, and hands it to handleError4CommetFilter, which
 * forwards with chain.doFilterEvent. doFilter takes the plain path through
 * handleError4CommonFilter and chain.doFilter. On both paths a null code lets the request through,
 * a code allowed by allowAnonymous lets it through as anonymous with placeholder ticket objects,
 * and anything else gets an error; the paths differ in when the SA configuration is checked.
 */
package com.lenovo.lps.userservice.serveragent;

import com.lenovo.lps.userservice.serveragent.user.impl.PidTicketInfoImpl;
import com.lenovo.lps.userservice.serveragent.user.impl.UserTicketInfoImpl;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.CometEvent;
import org.apache.catalina.CometFilter;
import org.apache.catalina.CometFilterChain;

public class LpsAuthenticationFilter extends AbsAuthenFilter implements CometFilter 
{

    @Override
	public void doFilterEvent(CometEvent event,
			CometFilterChain cometFilterChain) throws IOException, ServletException 
	{
		ServletRequest request = event.getHttpServletRequest();
	
		ServletResponse response = event.getHttpServletResponse();
		
		// Validation runs here before the configuration is checked; the check happens only inside
		// handleError4CommetFilter, unlike doFilter, where it comes first.
		String errorCode = this.handleTicketValidation(request, response);
	
		this.handleError4CommetFilter(request, response, errorCode, event, cometFilterChain);
	}
	
	protected void handleError4CommetFilter(ServletRequest request, ServletResponse response, String errorCode, CometEvent event,CometFilterChain chain) throws IOException, ServletException
	{

        // If the configuration is missing, the event is answered with an error and not forwarded,
        // whatever the error code was.
        if (!this.checkSAConfig())
		{
			this.sendLoadSAConfigFailedError((HttpServletResponse)response,(HttpServletRequest)request);
			
			return ;
		}
        
        log.debug("[## USS_SA ##] [allowAnonymous:"+allowAnonymous+"],[errorCode:"+errorCode+"]");
        
		if (errorCode == null) 
        {
        	log.debug("ST or UST passed validation!");
			
			chain.doFilterEvent(event);

        } 
        else 
        {
        	
            if(allowAnonymous)
            {
            	boolean bAllowContinueService = false;
            	
            	// Same rule as the plain path: these two codes continue whenever anonymous access
            	// is on, and other codes only when rejectServiceWhenSubmitWrongST is false.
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
					// The attributes go on the request taken from the event, and the chain
					// receives that same event, so handlers later in the chain reach them through
					// it.
					request.setAttribute("lpsst",pid);
					
					UserTicketInfoImpl usr = new UserTicketInfoImpl();
					usr.setId(-1);
					request.setAttribute("lpsust",usr);
					
					log.debug("ST or UST not passed validation, but anonymous access allowed. ");
		
					chain.doFilterEvent(event);
					
					// Returning here keeps the error response from being sent after the event has
					// been forwarded.
					return ;
            	}
            }
            
            log.debug("ST or UST not passed validation! The request was rejected!");
            
            this.sendErrorInfo((HttpServletResponse)response,(HttpServletRequest)request,errorCode);
        }
	}

	@Override
	public void destroy(){
	    
	}


    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException 
    {
        // Here the configuration is checked before validation, so a missing configuration stops
        // the request before any ticket is looked at.
        if (!this.checkSAConfig())
		{
			this.sendLoadSAConfigFailedError((HttpServletResponse)response,(HttpServletRequest)request);
			
			return ;
		}
   
		String errorCode = this.handleTicketValidation(request, response);

		this.handleError4CommonFilter(request, response, errorCode, chain);
    }
	
	protected void handleError4CommonFilter(ServletRequest request, ServletResponse response, String errorCode, FilterChain chain) throws IOException, ServletException
	{
	    log.debug("[## USS_SA ##] [allowAnonymous:"+allowAnonymous+"],[errorCode:"+errorCode+"]");
		// Unlike the Comet path, a passing request is forwarded without the success debug line.
		if (errorCode == null) 
        {
        	chain.doFilter(request, response);
        } 
        else 
        {
            if(allowAnonymous)
            {
            	boolean bAllowContinueService = false;
            	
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
					
					return ;
            	}
            }
            
            log.debug("ST or UST not passed validation! The request was rejected!");
            
            // Reached when anonymous access is off, or when the code is not one of the two allowed
            // and rejectServiceWhenSubmitWrongST is true.
            this.sendErrorInfo((HttpServletResponse)response,(HttpServletRequest)request,errorCode);
        }
        
	}

	@Override
	public void init(FilterConfig filterConfig) throws ServletException 
	{
		// init passes the filter configuration to the inherited filterInit, as the plain
		// AuthenticationFilter does.
		this.filterInit(filterConfig);
	}
}
