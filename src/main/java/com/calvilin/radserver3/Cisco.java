/*
 * Holds Cisco Vendor-Specific attribute numbers under vendor id 9 as plain int constants. Creating
 * an instance registers this class's name with VendorSpecific under that id, so the constants need
 * no instance but the registration does.
 */
package com.calvilin.radserver3;

/**
 * This class provides all of the supported Cisco Vendor-Specific Attributes.
 */
public class Cisco {
    public static final int VENDORID = 9;

    /**
     * Several constants here share the value 1, so a received attribute number of 1 cannot tell
     * cisco_avpair, subscriber or the h323 ivr and remote-id names apart.
     */
    public static final int cisco_avpair            = 1;
	public static final int ciscoav = 1;
	public static final int subscriber = 1;
	public static final int Cisco_Enc          = 36;
	public static final int Cisco_NAS_port   = 2;

	public static final int avpair = cisco_avpair;

    public static final int h323_ivr_in	           = 1;
    public static final int h323_ivr_out               = 1;
    public static final int h323_incoming_conf_id      = 35;
    public static final int h323_credit_amount	       = 101;
    public static final int h323_credit_time	       = 102;
    public static final int h323_return_code	       = 103;
    public static final int h323_prompt_id	           = 104;
    public static final int h323_time_and_day	       = 105;
    public static final int h323_redirect_number       = 106;
    public static final int h323_preferred_lang        = 107;
    public static final int h323_redirect_ip_address   = 108;
    public static final int h323_billing_model         = 109;
    public static final int h323_currency_type         = 110;
    /**
     * Both names map to attribute 33 and are interchangeable.
     */
    public static final int h323_gw_id	               = 33;
    public static final int h323_gateway_id            = 33;
    public static final int h323_conf_id	           = 24;
    public static final int h323_call_type             = 27;
    public static final int h323_call_origin           = 26;
    public static final int h323_remote_address        = 23;
    public static final int h323_voice_quality         = 31;
    public static final int h323_remote_id             = 1;
    public static final int h323_setup_time            = 25;
    public static final int h323_connect_time          = 28;
    public static final int h323_disconnect_time       = 29;
    public static final int h323_disconnect_cause      = 30;

    /**
     * Registration happens on each construction, not at class load, so code relying on
     * VendorSpecific knowing this vendor must create a Cisco first.
     */
    public Cisco() {
	VendorSpecific.addVendor(this.getClass().getName(), VENDORID);
    }
}
