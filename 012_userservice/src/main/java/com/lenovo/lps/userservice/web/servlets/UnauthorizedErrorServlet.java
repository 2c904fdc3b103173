package com.lenovo.lps.userservice.web.servlets;

import com.lenovo.lps.log.Log;
import com.lenovo.lps.userservice.model.Fault;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.datatype.DatatypeFactory;

/**
 * Writes an XML error response built from the request's "fault" attribute,
 * containing the error code and a timestamp.
 * 
 */
public class UnauthorizedErrorServlet extends HttpServlet {
	private static final long serialVersionUID = 6212179392904572625L;

	/**
	 * Created on the first call to getTimestamp and then reused.
	 */
	private static DatatypeFactory dtFactory = null;

	private static Log log = Log.getInstance(UnauthorizedErrorServlet.class);
	
	/**
	 * SimpleDateFormat is not thread-safe, and this single instance is shared by every request
	 * thread, so it formats under its lock.
	 */
	private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	
	/**
	 * Constructor of the object.
	 */
	public UnauthorizedErrorServlet() {
		super();
	}

	/**
	 * Destruction of the servlet. <br>
	 */
	public void destroy() {
		super.destroy();
	}

	/**
	 * The doGet method of the servlet. <br>
	 * 
	 * This method is called when a form has its tag value method equals to
	 * get.
	 * 
	 * @param request
	 *            the request send by the client to the server
	 * @param response
	 *            the response send by the server to the client
	 * @throws ServletException
	 *             if an error occurred
	 * @throws IOException
	 *             if an error occurred
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// Without a fault the reply is an empty text/plain body.
		if (request.getAttribute("fault") != null) {
			response.setContentType("text/xml; charset=UTF-8");
			// to disable the caching mechanism.
			response.setHeader("Cache-Control", "no-cache");
			Fault fault = (Fault) request.getAttribute("fault");
			StringBuffer bufStr = new StringBuffer(256);
			bufStr.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			bufStr.append("\n<Error>");
			// The error id is appended without XML escaping, so it must not contain markup
			// characters.
			bufStr.append("\n<Code>").append(fault.getErrorId()).append("</Code>");
			bufStr.append("\n<Timestamp>").append(getTimestamp()).append("</Timestamp>");
			bufStr.append("\n</Error>");
			response.getWriter().write(bufStr.toString());
		} else {
			response.setContentType("text/plain; charset=UTF-8");
			// to disable the caching mechanism.
			response.setHeader("Cache-Control", "no-cache");
		}
	}

	/**
	 * The doPost method of the servlet. <br>
	 * 
	 * This method is called when a form has its tag value method equals to
	 * post.
	 * 
	 * @param request
	 *            the request send by the client to the server
	 * @param response
	 *            the response send by the server to the client
	 * @throws ServletException
	 *             if an error occurred
	 * @throws IOException
	 *             if an error occurred
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {

		doGet(request, response);
	}

	/**
	 * Initialization of the servlet. <br>
	 * 
	 * @throws ServletException
	 *             if an error occure
	 */
	public void init() throws ServletException {
	}

	private static String getTimestamp() {
		if(dtFactory==null){
			try {
				dtFactory = DatatypeFactory.newInstance();
			} catch (Exception ee) {
				// A failure is only logged at debug level; the timestamp is still produced because
				// sdf does the formatting.
				log
					.debug(ee);
			}
		}
		GregorianCalendar gc = new GregorianCalendar();
		return getTimestamp(gc);
	}

	private static String getTimestamp(GregorianCalendar gc){
		// zone offset at this instant, including daylight saving, in whole hours
		int offset = gc.getTimeZone().getOffset(gc.getTimeInMillis());
		// Integer division drops any half-hour part, so +05:30 gives 5 and is written "+05:00".
		offset = offset / 3600000;
		
		String tz = getTZ(offset);
		String ss;
		synchronized (sdf) {
			ss = sdf.format(gc.getTime());
		}
		return ss+tz;		
	}
	
	/**
	 * Formats whole hours as an ISO 8601 offset: 0 gives "Z", 9 gives "+09:00", 12 gives "+12:00",
	 * -1 gives "-01:00", -12 gives "-12:00".
	 */
	public static String getTZ(int offset){
		if(offset==0)
			return "Z";
		
		String tz = null;
		if(offset>0){
			if(offset>9)
				tz = "+"+offset;
			else
				tz = "+0"+offset;					
		}else{
			if(offset<-9)
				tz =""+ offset;
			else
				tz = "-0"+(-1*offset);
		}
		
		return tz +":00";
	}
	
	
	public static void main(String[] args) {
		
		System.out.println(
				getTZ(0)
		);
		
		System.out.println(
				getTZ(1)
		);		
		System.out.println(
				getTZ(9)
		);
		System.out.println(
				getTZ(10)
		);
		System.out.println(
				getTZ(12)
		);
		System.out.println(
				getTZ(-1)
		);
		System.out.println(
				getTZ(-9)
		);
		System.out.println(
				getTZ(-10)
		);
		System.out.println(
				getTZ(-12)
		);
		System.out.println(
				getTimestamp()
		);

		GregorianCalendar gc = new GregorianCalendar();
		System.out.println(
		getTimestamp(gc)
		);
		
	}
	
}
