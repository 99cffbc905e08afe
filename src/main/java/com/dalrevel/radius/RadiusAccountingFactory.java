/*
 * Gives the RADIUS server a new RadiusAccounting object on each createAccountingImpl call.
 */
package com.dalrevel.radius;

import com.calvilin.radserver3.AccountingImpl;
import com.calvilin.radserver3.AccountingImplFactory;

public class RadiusAccountingFactory implements AccountingImplFactory
{
	public AccountingImpl createAccountingImpl()
	{
		return new RadiusAccounting();
	}
}
