/*
 * One system-mail row, filled by SystemMailLoader, which sets marked to false.
 */
package com.cyvaza.activity.mail;

public class SystemMailItem
{
  public boolean marked;
  public String fromUid;
  public String msgId;
  public String subject;
  public String nickname;
  public int toStatus;
  public boolean hidden = false;
}
