/*
 * Abstract hook that takes request datagrams with a protocol code, plus two logs.
 */
package com.calvilin.radserver3;

import java.net.DatagramPacket;

public abstract class SnoopImpl {
    public abstract void packet(int protocol, DatagramPacket request);
    public abstract void logs(LogImpl svrLog, LogImpl dbgLog);
}
