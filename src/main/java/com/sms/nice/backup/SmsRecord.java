/*
 * Holds one text message as plain strings, with one field per column and a getter and setter for
 * each, with no checks or conversion, so numeric columns such as date or read stay in text form.
 */
package com.sms.nice.backup;

public class SmsRecord {

	/**
	 * Package-private fields named after the columns XmlBackup reads, with reply_path_present and
	 * error_code in camel case; each is null until set.
	 */
	String address;
	String person;
	String date;
	String protocol;
	String read;
	String status;
	String type;
	String replyPathPresent; 
	String body;
	String locked;
	String errorCode;
	String seen;
	
	/**
	 * Builds an empty record; every field stays null until its setter is called.
	 */
	public SmsRecord() {
		super();
	}

	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getPerson() {
		return person;
	}
	public void setPerson(String person) {
		this.person = person;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getProtocol() {
		return protocol;
	}
	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}
	public String getRead() {
		return read;
	}
	public void setRead(String read) {
		this.read = read;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getReplyPathPresent() {
		return replyPathPresent;
	}
	public void setReplyPathPresent(String replyPathPresent) {
		this.replyPathPresent = replyPathPresent;
	}
	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getLocked() {
		return locked;
	}
	public void setLocked(String locked) {
		this.locked = locked;
	}
	public String getErrorCode() {
		return errorCode;
	}
	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}
	public String getSeen() {
		return seen;
	}
	public void setSeen(String seen) {
		this.seen = seen;
	}

}
