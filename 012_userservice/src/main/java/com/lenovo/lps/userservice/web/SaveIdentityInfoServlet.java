/*
 * When both tickets are present, the user ticket is read second, so its deviceId, userId and
 * credentialType overwrite the pid ticket's. With neither ticket present, the request is still
 * forwarded with none of these attributes set. POST is handled the same way as GET.
 */
package com.lenovo.lps.userservice.web;

import com.lenovo.lps.userservice.serveragent.user.PidTicketInfo;
import com.lenovo.lps.userservice.serveragent.user.UserTicketInfo;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Copies the identity information from the ticket attributes into request
 * attributes and forwards to the result page.
 * 
 */
public class SaveIdentityInfoServlet extends HttpServlet {

	public void destroy() {
		super.destroy();
	}

	public void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		PidTicketInfo pid = (PidTicketInfo) req.getAttribute("lpsst");
		if (pid != null) {
			req.setAttribute("deviceId", pid.getDeviceID());
			req.setAttribute("userId", pid.getID());
			// Under the servlet API, setting an attribute to null removes it, so a pid ticket
			// alone leaves no credentialType.
			req.setAttribute("credentialType", null);

		}
		UserTicketInfo usr = (UserTicketInfo) req.getAttribute("lpsust");
		if (usr != null) {
			req.setAttribute("deviceId", usr.getDeviceID());
			req.setAttribute("userId", usr.getID());
			req.setAttribute("credentialType", usr.getCredentialType());
			// bindpid comes only from the user ticket, so the page sees it only when lpsust is
			// present.
			req.setAttribute("bindpid", usr.getBindPID());
		}
		
		req.getRequestDispatcher("/simple-result.jsp").forward(req, resp);

	}

	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {

		doGet(request, response);
	}

	public void init() throws ServletException {
	}

}
