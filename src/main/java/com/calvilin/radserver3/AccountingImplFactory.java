/*
 * Creates an AccountingImpl, the code that records Accounting-Requests.
 */
package com.calvilin.radserver3;

public interface AccountingImplFactory
{
	public AccountingImpl createAccountingImpl();
}
