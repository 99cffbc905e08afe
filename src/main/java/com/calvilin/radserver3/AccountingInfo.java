package com.calvilin.radserver3;

/**
 * An Accounting-Request handed to the {@link AccountingImpl}, and its response's attributes.
 */
public class AccountingInfo extends PacketInfo
{
	/**
	 * This constructor is package-private, so only this package creates these objects.
	 */
	AccountingInfo(RADIUSSession rs, G g)
	{
		super(rs, g);
	}
}
