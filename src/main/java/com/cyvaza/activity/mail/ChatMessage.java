/*
 * Holds one chat entry; MailReadHandler fills every field from one JSON array element.
 */
package com.cyvaza.activity.mail;

public class ChatMessage {

	public String fromUid;
	public String toUid;
	public String sendTime;
	public String subject;
	public String content;
	public String toStatus;
}
