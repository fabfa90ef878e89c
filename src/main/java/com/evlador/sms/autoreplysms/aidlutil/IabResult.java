package com.evlador.sms.autoreplysms.aidlutil;

/**
 * The outcome of a billing call: its response code and a message describing it.
 */
public class IabResult {
	int mResponse;
	String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		mMessage = message;
	}

	public String getMessage() {
		return mMessage;
	}
}
