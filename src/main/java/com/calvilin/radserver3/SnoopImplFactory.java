/*
 * Creates SnoopImpl instances, so callers can plug in their own packet-snooping implementation.
 */
package com.calvilin.radserver3;

public interface SnoopImplFactory {
    public SnoopImpl createSnoopImpl( );

}
