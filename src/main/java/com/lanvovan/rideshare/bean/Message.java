/*
 * Plain holder of a push notification's fields; PushUtils.push turns it into the push payload,
 * with message becoming the alert text and subject the title.
 */
package com.lanvovan.rideshare.bean;

/**
 * A notification sent by push between driver and passenger. Status uses the codes of
 * RideSearchRequestRow.
 */
public class Message {
  private String from;
  private String to;
  private String subject;
  /**
   * Sent as the payload's "status" number; 0 until set.
   */
  private int status;
  private String message;

  public String getFrom() {
    return from;
  }

  public void setFrom(String from) {
    this.from = from;
  }

  public String getTo() {
    return to;
  }

  public void setTo(String to) {
    this.to = to;
  }

  public String getSubject() {
    return subject;
  }

  public void setSubject(String subject) {
    this.subject = subject;
  }

  public int getStatus() {
    return status;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  public String getMessage() {
    return message;
  }

  public void setMessage(String message) {
    this.message = message;
  }
}
