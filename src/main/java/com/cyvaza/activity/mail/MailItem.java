package com.cyvaza.activity.mail;

/**
 * One row of the unread, inbox and sent lists. Two rows are equal when their msgId is, so a mail
 * opened in one tab is found in the other tab's list.
 */
public class MailItem {
	public String fromUid;
	public String msgId;
	public String msgIdDisplay;
	public String subject;
	/** 0 unread, 1 read, 2 replied. */
	public int toStatus;
	/** 1 once read (from toStatus, then set when the mail is opened). */
	public int readFlag;
	/** "1" once read, as readFlag. */
	public String readState;
	public String nickname;
	public String detail;
	public String readFree;
	public int rudeType;
	public String content;
	/** Ticked for deletion. */
	public boolean selected;
	/** The row's checkbox shows (edit mode). */
	public boolean checked;
	public int layoutMode, lineCount, marginTop, marginLeft, marginRight, textWidth, marginBottom;
	public int checkState, displayMode, offsetX, paddingLeft, paddingTop, width, offsetY;
	public int displayState, displayPage, paddingRight, contentWidth;

	@Override
	public boolean equals(Object o) {
		return o instanceof MailItem && msgId != null && msgId.equals(((MailItem) o).msgId);
	}

	@Override
	public int hashCode() {
		return msgId == null ? 0 : msgId.hashCode();
	}
}
