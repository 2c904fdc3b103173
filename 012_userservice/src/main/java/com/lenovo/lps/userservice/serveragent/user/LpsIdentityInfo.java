/*
 * Static lookups for the identity behind a request. The request forms return objects already
 * stored as the lpsst and lpsust request attributes. The string forms validate a raw ticket
 * through AbsAuthenFilter and convert the result, returning null when validation yields nothing.
 */
package com.lenovo.lps.userservice.serveragent.user;

import com.lenovo.lps.userservice.serveragent.AbsAuthenFilter;
import com.lenovo.lps.userservice.ticket.TicketInfo;

import javax.servlet.ServletRequest;

public class LpsIdentityInfo {

	public static PidTicketInfo getPidTicketInfo(ServletRequest request){
		return (PidTicketInfo)request.getAttribute("lpsst");
	}

	public static PidTicketInfo getPidTicketInfo(String lpsst){
		TicketInfo st = AbsAuthenFilter.validateLPSST(lpsst);
		if(st != null){
			return AbsAuthenFilter.toPidTicketInfo(st);
		}
		return null;
	}

	public static UserTicketInfo getUserTicketInfo(ServletRequest request){
		return (UserTicketInfo)request.getAttribute("lpsust");
	}

	public static UserTicketInfo getUserTicketInfo(String lpsust){
		TicketInfo ust = AbsAuthenFilter.validateLPSUST(lpsust);
		if(ust != null){
			return AbsAuthenFilter.toUserTicketInfo(ust);
		}
		return null;
	}
}
