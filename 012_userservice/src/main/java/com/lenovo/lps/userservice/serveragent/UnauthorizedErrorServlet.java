/*
 * Renders a Fault found in the request attribute "fault" as a small XML error document holding its
 * error id and a timestamp with a UTC offset. GET and POST are handled the same way, and nothing
 * is written when the attribute is absent. The timestamp joins the local time, formatted by a
 * shared SimpleDateFormat, with a whole-hour offset built by getTZ.
 */
package com.lenovo.lps.userservice.serveragent;

import com.lenovo.lps.log.Log;
import com.lenovo.lps.userservice.model.Fault;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class UnauthorizedErrorServlet extends HttpServlet
{	
    private static final Log log = Log.getInstance(UnauthorizedErrorServlet.class);
    
    /**
     * SimpleDateFormat is not thread-safe, and this shared static instance is used by every
     * request thread, so it formats under its lock.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
     
	@Override
	public void destroy() 
	{
        super.destroy();
	}	

	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response)throws ServletException, IOException 
	{
        Fault fault = (Fault) request.getAttribute("fault");
        
        log.debug( fault==null? "fault is null" : "Error Code : " + fault.getErrorId());
        
        // With no fault, the servlet returns before setting headers or writing a body, so the
        // response stays empty.
        if (fault==null)
        {
            return;
            
        }        
        
        response.setContentType("text/xml; charset=UTF-8");
         
        response.setHeader("Cache-Control","no-cache"); 

        
        StringBuffer bufStr = new StringBuffer(256);
        
        bufStr.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");    
        bufStr.append("\n<Error>");
        bufStr.append("\n<Code>").append(fault.getErrorId()).append("</Code>");
        bufStr.append("\n<Timestamp>").append(getTimestamp()).append("</Timestamp>");
        bufStr.append("\n</Error>");
        
        response.getWriter().write(bufStr.toString());
	}

	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException 
	{
		doGet(request, response);
	}


    @Override
    public void init() throws ServletException {
    }
    
    /**
     * A new GregorianCalendar holds the current instant in the JVM's default time zone, which is
     * the zone both the offset and the formatted time come from.
     */
    private static String getTimestamp()
    {
    	GregorianCalendar gc = new GregorianCalendar();
    	    	
    	return getTimestamp(gc);
    	
    }

    private static String getTimestamp(GregorianCalendar gc)
    {
    	String tz;
    	// The offset at this instant includes daylight saving, as the local wall-clock time sdf
    	// prints does.
    	int offset = gc.getTimeZone().getOffset(gc.getTimeInMillis());
    	
    	// Integer division drops any part of an hour toward zero: -12600000 ms (-3:30) becomes -3
    	// and prints as -03:00.
    	offset = offset / 3600000;
    	tz = getTZ(offset);
    	String ss;
    	synchronized (sdf)
    	{
    		ss = sdf.format(gc.getTime()) ;
    	}
    	    	
    	return ss + tz;
    }
    
    /**
     * Builds a sign, two digits and ":00": 0 gives "Z", 8 gives "+08:00", 10 gives "+10:00", -5
     * gives "-05:00" and -11 gives "-11:00".
     */
    public static String getTZ(int offset)
    {
    	
    	if( offset == 0 )
    	{
    		return "Z";
    	}
    	
    	String tz = null;
    	
    	if( offset > 0 )
    	{
    		if( offset > 9 )
    		{
    			tz = "+" + offset;
    		}
    		else
    		{
    			tz = "+0" + offset;
    		}
    	}
    	else
    	{
    		if( offset < -9 )
    		{
    			// A negative value of two digits already carries its minus sign when concatenated.
    			tz = "" + offset;
    		}
    		else
    		{
    			// Single-digit negatives are negated so the zero can sit between the sign and the
    			// digit.
    			tz = "-0" + ( -1 * offset );
    		}
    	}
    	
    	return tz + ":00";
    }
    
}
