/*
 * Action part of a request, which carries only a numeric action id.
 */
package com.veltefen.messagesdk.entity;

public class Action {
	private int actId;

	public void setActId(int actId) {
		this.actId = actId;
	}
}
