package com.lenovo.lps.userservice.web;

import com.lenovo.lps.userservice.serveragent.user.PidTicketInfo;
import com.lenovo.lps.userservice.serveragent.user.UserTicketInfo;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Writes the identity from the "lpsst" or "lpsust" request attribute as plain text, printing both
 * blocks when both are present.
 */
public class SampleServlet extends HttpServlet {
	private static final long serialVersionUID = 2211316608533421634L;

	/**
	 * Constructor of the object.
	 */
	public SampleServlet() {
		super();
	}

	/**
	 * The doGet method of the servlet. <br>
	 * 
	 * This method is called when a form has its tag value method equals to
	 * get.
	 * 
	 * @param req
	 *            the request send by the client to the server
	 * @param resp
	 *            the response send by the server to the client
	 * @throws ServletException
	 *             if an error occurred
	 * @throws IOException
	 *             if an error occurred
	 */
	protected void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		// GET and POST are handled the same way.
		doPost(req, resp);
	}

	/**
	 * The doPost method of the servlet. <br>
	 * 
	 * This method is called when a form has its tag value method equals to
	 * post.
	 * 
	 * @param req
	 *            the request send by the client to the server
	 * @param resp
	 *            the response send by the server to the client
	 * @throws ServletException
	 *             if an error occurred
	 * @throws IOException
	 *             if an error occurred
	 */
	protected void doPost(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		// The attribute must already hold a PidTicketInfo, or the cast throws ClassCastException.
		PidTicketInfo pid = (PidTicketInfo) req.getAttribute("lpsst");
		if (pid != null) {
			PrintWriter out = resp.getWriter();
			out.println("found PidTicketInfo\nuserId=" + pid.getID());
			out.println("deviceId=" + pid.getDeviceID());
		}
		// The attribute must already hold a UserTicketInfo; with neither attribute set the
		// response body stays empty.
		UserTicketInfo usr = (UserTicketInfo) req.getAttribute("lpsust");
		if (usr != null) {
			PrintWriter out = resp.getWriter();
			out.println("found UserTicketInfo\nuserId=" + usr.getID());
			out.println("deviceId=" + usr.getDeviceID());
			out.println("credentialsType=" + usr.getCredentialType());
			out.println("getBindPID=" + usr.getBindPID());
		}

	}

}
