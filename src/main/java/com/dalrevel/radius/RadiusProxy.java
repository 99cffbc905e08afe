/*
 * Decides, for each Access-Request, whether to forward it to a peer. A request is redirected only
 * when its username is non-empty, local authentication does not handle that user, peer
 * authentication does, and PeerManager finds a peer for the user. In that case the peer's name is
 * set as the transparent proxy. Every other request passes through unchanged. Responses and log
 * objects are only traced.
 */
package com.dalrevel.radius;

import com.dalrevel.logging.PINsafeLogger;
import com.dalrevel.peer.Peer;
import com.dalrevel.peer.PeerAuth;
import com.dalrevel.peer.PeerManager;
import com.dalrevel.user.LocalAuth;
import com.calvilin.radserver3.AccessDropException;
import com.calvilin.radserver3.AccessRejectException;
import com.calvilin.radserver3.LogImpl;
import com.calvilin.radserver3.ProxyImpl;
import com.calvilin.radserver3.ProxyInfo;

public class RadiusProxy extends ProxyImpl
{
	/**
	 * Standard SW logger object
	 */
	private static final PINsafeLogger logger = PINsafeLogger.getLogger(RadiusProxy.class);

	@Override
	public void changeRequest(ProxyInfo pi) throws AccessDropException, AccessRejectException
	{
		logger.debugEntering(pi);

        // Request type 1 is an Access-Request
        if (pi.getRequestType() == 1)
        {
            String username = pi.getName();

            // Local handling wins, so a user known both locally and to a peer is never proxied.
            if (username.length() > 0 && !LocalAuth.handlesUser(username) && PeerAuth.handlesUser(username))
            {
                Peer p = PeerManager.getUserPeer(username);
                
                if(p != null)
                {
                    pi.setTransparentProxy(p.getName());
                }
            }
        }
		logger.debugLeaving();

	}

	@Override
	public void changeResponse(ProxyInfo pi) throws AccessDropException, AccessRejectException
	{
		logger.debugEntering();
		logger.debugLeaving(pi);

	}

	@Override
	public void logs(LogImpl svrLog, LogImpl dbgLog)
	{
		logger.debugEntering(svrLog, dbgLog);
		logger.debugLeaving();

	}
}
