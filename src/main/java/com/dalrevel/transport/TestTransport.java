/*
 * A transport named "test" that sends nothing: it prints the number, text and transactional flag
 * to standard output and always reports success.
 */
package com.dalrevel.transport;

public class TestTransport extends SwivelTransport {
	public TestTransport(String instanceID) {
		super(instanceID);
		super.registerConfig();
	}

	@Override
	public String getName() {
		return "test";
	}

	@Override
	protected boolean sendMessageText(String mobile, String message,
			boolean isTransactional) {
		System.out.println("Send: " + mobile + ", " + message + ", "
				+ isTransactional);
		return true;
	}

}
