package com.calvilin.radserver3;

/**
 * RADIUSStats
 *
 * The RADIUSStats class encapsulates RADIUS server usage statistics.
 *
 */
public class RADIUSStats {

    /** Request calls, authentication check **/
    public int totalAccess;

    /** Request calls, proxy access request **/
    public int totalProxyAccess;

    /** Authentication succeeded request **/
    public int totalSucceeded;

    /** Authentication failed request **/
    public int totalFailed;

    /** Proxy authentication response received **/
    public int totalProxyResponse;

    /** Malformed data request received **/
    public int malformed;

    /** High water mark of requests **/
    public int highWaterPackets;

    /** Data requests dropped out of session handlers **/
    public int totalDropped;
}
