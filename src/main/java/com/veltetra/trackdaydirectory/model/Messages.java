package com.veltetra.trackdaydirectory.model;

/**
 * The in-app message sent by the server; a new timestamp means a message not shown yet.
 */
public class Messages {

	private String message;
	private String messageType;
	private String messageTimestamp;

	public Messages(String message, String messageType, String messageTimestamp) {
		this.message = message;
		this.messageType = messageType;
		this.messageTimestamp = messageTimestamp;
	}

	public String getMessage() {
		return message;
	}

	public String getMessageTimestamp() {
		return messageTimestamp;
	}
}
