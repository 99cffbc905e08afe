/*
 * Carries a pass/fail flag and a message back to callers; the no-argument form starts as failed
 * with an empty message.
 */
package com.dalrevel.thirdParty;

public class SwivelThirdPartyResult {

	Boolean			_result = false;
	String			_message = ""; 

	public SwivelThirdPartyResult() {}
	
	/**
	 * Stores both arguments as given, nulls included.
	 */
	public SwivelThirdPartyResult(Boolean result, String message) {
		_result = result;
		_message = message;
	}
	
	public void setResult(Boolean result) {
		_result = result;
	}
	
	public Boolean getResult() {
		return _result;
	}
	
	public void setMessage(String message) {
		_message = message;
	}
	
	public String getMessage() {
		return _message;
	}
}
