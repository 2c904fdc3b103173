/*
 * Servlet that handles a client logout by adding the caller's lpsst ticket to the blacklist, with
 * GET routed to POST. Only action=logout together with agent=client is accepted; any other
 * combination is logged and gets status 400. The ticket's ttl and issue date are not read from the
 * ticket itself but from a request attribute named ticketMap, which must already be set when this
 * servlet runs.
 */
package com.lenovo.lps.userservice.serveragent.servlet;

import com.lenovo.lps.log.Log;
import com.lenovo.lps.userservice.model.BlackList;
import com.lenovo.lps.userservice.model.BlackObj;

import java.io.IOException;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LogOut extends HttpServlet {

	private static final long serialVersionUID = 4139198047740253687L;
	private static Log log = Log.getInstance(LogOut.class);

	public void destroy() {
		super.destroy();
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		doPost(request, response);
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		try {
			BlackObj o = new BlackObj();
			String lpsst = request.getParameter("lpsst");
			String action = request.getParameter("action");
			String agent = request.getParameter("agent");

			if ("logout".equals(action) && "client".equals(agent)) {
				// A missing ticketMap makes map.get throw here, and the catch below turns that
				// into a 500 response.
				Map<String,Object> map = (Map<String,Object>)request.getAttribute("ticketMap");
				
				o.setLpsst(lpsst);
				o.setTtl((Integer) map.get("ttl"));
				o.setGenerationTime((Long) map.get("issueDate"));
				BlackList.add(o);
			} else {
				log.debug("[## USS ##] [logout:"+action+"][clietn:"+agent+"]");
				response.setStatus(400);
			}
		} catch (Exception e) {
			response.sendError(500);
			e.printStackTrace();
		}
	}

	public void init() throws ServletException {
	}
}
