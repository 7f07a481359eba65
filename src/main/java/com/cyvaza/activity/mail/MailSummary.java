/*
 * Plain holder of four public strings with no behaviour.
 */
package com.cyvaza.activity.mail;

public class MailSummary {

	public MailSummary() {

	}

	public String first;
	public String second;
	public String third;
	public String fourth;
}
