/*
 * Answers session requests by choosing between a local reply and a peer reply, which concrete
 * subclasses render through the abstract write methods. Both HTTP entry points set UTF-8 decoding,
 * tag log output with the client address through the log4j diagnostic context, and hand off to
 * processRequest. A sessionid parameter takes priority over username, and with neither present
 * writeLocal gets two nulls. The subclass's allowUsername answer decides whether a locally handled
 * user may start a session by name alone.
 */
package com.dalrevel.session;

import com.dalrevel.config.LanguageStore;
import com.dalrevel.logging.PINsafeLogger;
import com.dalrevel.peer.PeerAuth;
import com.dalrevel.user.LocalAuth;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.NDC;

public abstract class SessionServlet extends HttpServlet {
    private static final PINsafeLogger logger = PINsafeLogger.getLogger(SessionServlet.class);
    /**
     * Subclass switch: when false, a locally handled username is refused a session start and the
     * log records that username requests are disabled.
     */
    protected abstract boolean allowUsername();
    
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // The encoding must be set before any parameter is read, or parameters would be decoded
        // with the container's default.
        request.setCharacterEncoding("UTF8");
        NDC.push(request.getRemoteAddr());
        logger.debugEntering(request, response);
        processRequest(request, response);
        logger.debugLeaving(null);
        NDC.clear();
    }
    
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        request.setCharacterEncoding("UTF8");
        NDC.push(request.getRemoteAddr());
        logger.debugEntering(request, response);
        processRequest(request, response);
        logger.debugLeaving(null);
        NDC.clear();
    }
    
    protected void processRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        logger.debugEntering(request, response);
        if(request.getParameter("sessionid") != null) {
            String sessionID = request.getParameter("sessionid");
            // Looks the session up in two steps, from session ID to username and then from
            // username to session, so sessions are keyed by user.
            String sessionUser = SessionQueue.getUsername(sessionID);
            Session sesh = SessionQueue.getSession(sessionUser);
            if(sesh != null) {
                // Exact class comparison: only a LocalSession itself goes to writeLocal, and any
                // other session type is cast to PeerSession.
                if(sesh.getClass() == LocalSession.class) {
                    writeLocal(response, sessionUser, (LocalSession)sesh);
                } else {
                    writePeer(response, sessionUser, (PeerSession)sesh);
                }
            } else {
                // When no session is found, the local writer is called with a null session and
                // whatever username the lookup returned.
                writeLocal(response, sessionUser, null);
            }
        } else {
            if(request.getParameter("username") != null) {
                String username = request.getParameter("username");
                // Local users are tried before peer users, so a name that both handlers accept is
                // treated as local.
                if(LocalAuth.handlesUser(username)) {
                    if(allowUsername()) {
                        String sessionID = null;
                        LocalAuth auth = new LocalAuth();
                        sessionID = auth.sessionStart(request.getRemoteAddr(), username, null);
                        // A non-empty session ID marks success, and the session object is then
                        // fetched from the queue so the writer can use it.
                        if(sessionID.length() > 0) {
                            logger.info("LOG_SESSION_START_PASS", username);
                            LocalSession sesh = null;
                            try {
                                sesh = (LocalSession)SessionQueue.getSession(username);
                            } catch (Exception e) {;}
                            writeLocal(response, username, sesh);
                        } else {
                            logger.info("LOG_SESSION_START_ERROR", username, LanguageStore.getPhrase(auth.getError()));
                            writeLocal(response, username, null);
                        }
                    } else {
                        logger.info("LOG_SESSION_START_ERROR", username, LanguageStore.getPhrase("LOG_USERNAME_SC_REQUEST_DISABLED"));
                        writeLocal(response, username, null);
                    }
                } else {
                    if(PeerAuth.handlesUser(username)) {
                        // Peer users get the two-argument writePeer, with no session object.
                        writePeer(response, username);
                    } else {
                        if(allowUsername()) {
                            logger.info("LOG_SESSION_START_ERROR", username, LanguageStore.getPhrase("AGENT_ERROR_NO_USER_DATA"));
                        } else {
                            logger.info("LOG_SESSION_START_ERROR", username, LanguageStore.getPhrase("LOG_USERNAME_SC_REQUEST_DISABLED"));
                        }
                        writeLocal(response, username, null);
                    }
                }
            } else {
                writeLocal(response, null, null);
            }
        }
    }
    
    protected abstract void writeLocal(HttpServletResponse response, String username, LocalSession sesh) throws IOException;
    protected abstract void writePeer(HttpServletResponse response, String username, PeerSession sesh) throws IOException;
    protected abstract void writePeer(HttpServletResponse response, String username) throws IOException;
}
