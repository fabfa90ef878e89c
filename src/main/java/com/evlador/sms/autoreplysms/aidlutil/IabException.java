/*
 * Checked exception that carries an IabResult; each constructor funnels into the (IabResult,
 * Exception) one, which takes the result's message as the exception message and keeps the result
 * for getResult.
 */
package com.evlador.sms.autoreplysms.aidlutil;

public class IabException extends Exception {
	IabResult mResult;

	public IabException(IabResult mResult) {
		this(mResult, null);
	}

	public IabException(int response, String message) {
		this(new IabResult(response, message));
	}

	public IabException(IabResult r, Exception cause) {
		super(r.getMessage(), cause);
		mResult = r;
	}

	public IabException(int response, String message, Exception cause) {
		this(new IabResult(response, message), cause);
	}

	// Returns the IabResult of this error.
	public IabResult getResult() {
		return mResult;
	}
}
