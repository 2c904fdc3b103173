/*
 * Serializes ticket data into XML and writes it through a caller-supplied Writer. Each public
 * method builds a new DOM document and then runs an identity Transformer with UTF-8 encoding to
 * stream it out. A document has either a TicketInfos root holding one TicketInfo element per
 * non-null ticket, or a LoginResponse root holding one. Every TicketInfo element comes from the
 * same helper, so both formats share its child order of Realm, Name, optional Value and TTL. The
 * public methods flush and close the writer, so a writer can take only one document.
 */
package com.lenovo.lps.userservice.ticket.ticketout;

import com.lenovo.lps.userservice.ticket.TicketInfo;

import java.io.IOException;
import java.io.Writer;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

/**
 * Ticket Out XML 文档格式
 */
public class TicketOutput {

	private Document ticketToDocument(TicketInfo[] tickets)
			throws ParserConfigurationException {
		Document doc = null;
		doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.newDocument();
		// With a null array no root element is added, so the transform writes a document that has
		// no elements.
		if (doc != null && tickets != null) {
			// 设置Document的根元素，element节点
			Element rootElement = doc.createElement("TicketInfos");
			doc.appendChild(rootElement);

			for (int i = 0; i < tickets.length; i++) {
				TicketInfo ticket = tickets[i];
				// Null entries are skipped, so the output can hold fewer TicketInfo elements than
				// the array has slots.
				if (ticket != null) {
					// 元素->子元素，element节点
					rootElement.appendChild(createTicketInfoElement(doc, ticket));
				}
			}
		}
		return doc;
	}

	/**
	 * 生成登录TGT响应文档
	 * 
	 * @param ticketTGT
	 * @return
	 * @throws ParserConfigurationException
	 */
	private Document LoginTGTResponseToDocument(TicketInfo ticketTGT)
			throws ParserConfigurationException {
		Document doc = null;
		doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.newDocument();
		// A null ticket leaves this document empty as well, with no LoginResponse root.
		if (doc != null && ticketTGT != null) {
			// 设置Document的根元素，element节点
			Element rootElement = doc.createElement("LoginResponse");
			doc.appendChild(rootElement);
			rootElement.appendChild(createTicketInfoElement(doc, ticketTGT));
		}
		return doc;
	}

	/**
	 * 封装了向Document文档中实际添加元素动作
	 * @param doc
	 * @param ticket
	 * @return
	 */
	private Element createTicketInfoElement(Document doc, TicketInfo ticket) {
		// 根下创建子元素，element节点
		Element ticketElement = doc.createElement("TicketInfo");

		// element节点，子元素，Realm
		Element realmElement = doc.createElement("Realm");
		// 创建子元素值，text节点，realm值
		Text realmText = doc.createTextNode(ticket.getRealm());
		// 将realm值装入Realm节点
		realmElement.appendChild(realmText);
		// 将Realm节点装入ticketElement节点
		ticketElement.appendChild(realmElement);

		// element节点，子元素，Name Type
		Element ticketChildElement = doc.createElement("Name");
		// 创建子元素值节点
		Text ticketChileTextNode = null;
		// The Name text comes from two fields. A realm pid of 0 gives a granting-ticket name and
		// any other pid gives a service-ticket name. A category of 2 picks the "lps" form and any
		// other category picks the "lpsu" form. For example, pid 0 with category 2 gives "lpstgt",
		// and pid 5 with category 1 gives "lpsust".
		if (ticket.getRealmPid() == 0) {
			if (ticket.getCategory() == 2) {
				ticketChileTextNode = doc.createTextNode("lpstgt");
			} else {
				ticketChileTextNode = doc.createTextNode("lpsutgt");
			}
		} else {
			if (ticket.getCategory() == 2) {
				ticketChileTextNode = doc.createTextNode("lpsst");
			} else {
				ticketChileTextNode = doc.createTextNode("lpsust");
			}
		}
		// 将tiketName/ticketType节点装入ticketElement节点
		ticketElement.appendChild(ticketChildElement);
		// 将ticketName/ticketType值装入ticketName/ticketType节点
		ticketChildElement.appendChild(ticketChileTextNode);

		// element节点，子元素，Value
		String value = ticket.getValue();
		// The Value element is left out entirely when the value is null or empty. Readers must
		// therefore treat a missing Value as no value.
		if ((value != null) && (!"".equals(value))) {
			ticketChildElement = doc.createElement("Value");
			// 创建子元素值节点
			ticketChileTextNode = doc.createTextNode(value);

			// 将ticketValue节点装入ticketElement节点
			ticketElement.appendChild(ticketChildElement);
			// 将ticketValue值装入ticketValue节点
			ticketChildElement.appendChild(ticketChileTextNode);
		}

		// element节点，子元素，TTL
		ticketChildElement = doc.createElement("TTL");
		// TTL is always written, as the decimal text of the int.
		int nTTL = ticket.getTtl();
		// 创建子元素值节点
		ticketChileTextNode = doc.createTextNode(String.valueOf(nTTL));

		// 将ticketTTL节点装入ticketElement节点
		ticketElement.appendChild(ticketChildElement);
		// 将ticketTTL值装入ticketTTL节点
		ticketChildElement.appendChild(ticketChileTextNode);
		return ticketElement;
	}

	/**
	 * The single ticket is wrapped in a one-element array and sent through the TicketInfos format.
	 * The writer is closed when this returns.
	 */
	public void output(TicketInfo ticket, int nAccountType, Writer out)
			throws IOException, TransformerException,
			ParserConfigurationException {
		TicketInfo[] tickets = new TicketInfo[1];
		tickets[0] = ticket;
		output(tickets, out);
	}

	public void output(TicketInfo[] tickets, Writer out) throws IOException,
			TransformerException, ParserConfigurationException {
		Transformer trans = TransformerFactory.newInstance().newTransformer();
		trans.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		Source source = new DOMSource(ticketToDocument(tickets));
		Result result = new StreamResult(out);
		trans.transform(source, result);
		// The writer is flushed and then closed here. Callers must not write to it afterward or
		// pass the same writer to a second output call.
		out.flush();
		out.close();
	}

	/**
	 * 输出登录TGT响应
	 * 
	 * @param ticket
	 * @param out
	 * @throws IOException
	 * @throws TransformerException
	 * @throws ParserConfigurationException
	 */
	public void outputLoginTGTResponse(TicketInfo ticket, Writer out)
			throws IOException, TransformerException,
			ParserConfigurationException {
		// This path is the same as output except for the root: it has a LoginResponse root and no
		// array handling.
		Transformer trans = TransformerFactory.newInstance().newTransformer();
		trans.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		Source source = new DOMSource(LoginTGTResponseToDocument(ticket));
		Result result = new StreamResult(out);
		trans.transform(source, result);
		out.flush();
		out.close();
	}
}
