/*
 * Provides an SSL socket factory whose TLS context accepts any certificate chain. The constructor
 * builds a TLS SSLContext with DummyTrustManager as its only trust manager and keeps the resulting
 * factory. Every createSocket and cipher-suite method forwards to that factory. If building the
 * context throws, the JVM default factory is kept instead, so sockets still open but with the
 * default certificate checks.
 */
package com.dalrevel.user;

import com.dalrevel.logging.PINsafeLogger;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.cert.X509Certificate;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509ExtendedTrustManager;

/**
 * SSL socket factory that accepts any server certificate, whoever it was issued to.
 * Named as the JNDI LDAP socket factory (java.naming.ldap.factory.socket) when a repository
 * or third party sets usedummyssl, for directory servers with self-signed certificates.
 *
 */
public class DummySSLSocketFactory extends SSLSocketFactory {

    private static final PINsafeLogger logger = PINsafeLogger.getLogger(DummySSLSocketFactory.class);

    /** Trusts every certificate chain; as an extended trust manager it also skips the host name check. */
    private static class DummyTrustManager extends X509ExtendedTrustManager {
        /**
         * Every check has an empty body, so it returns without throwing and any chain is accepted.
         * JSSE calls the Socket and SSLEngine overloads of an extended trust manager and does
         * endpoint identification inside them, so those are emptied too.
         */
        public void checkClientTrusted(X509Certificate[] chain, String authType) {}
        public void checkClientTrusted(X509Certificate[] chain, String authType, Socket socket) {}
        public void checkClientTrusted(X509Certificate[] chain, String authType, SSLEngine engine) {}
        public void checkServerTrusted(X509Certificate[] chain, String authType) {}
        public void checkServerTrusted(X509Certificate[] chain, String authType, Socket socket) {}
        public void checkServerTrusted(X509Certificate[] chain, String authType, SSLEngine engine) {}
        public X509Certificate[] getAcceptedIssuers() {
            // An empty array names no certificate authorities to a peer asking for a client
            // certificate.
            return new X509Certificate[0];
        }
    }

    private SSLSocketFactory factory;

    public DummySSLSocketFactory() {
        logger.debugEntering();
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            // Null key managers and a null SecureRandom let init use the provider defaults; only
            // trust is replaced.
            context.init(null, new TrustManager[] {new DummyTrustManager()}, null);
            factory = context.getSocketFactory();
        } catch (Exception e) {
            logger.error("LOG_DUMMY_SSL_EXCEPTION", e);
            // Keeps factory non-null so the forwarding methods always have a delegate.
            factory = (SSLSocketFactory)SSLSocketFactory.getDefault();
        }
        logger.debugLeaving();
    }

    /**
     * Called by JNDI to obtain the factory.
     * @return a new DummySSLSocketFactory
     */
    public static SocketFactory getDefault() {
        // JNDI calls this by reflection on the class named in java.naming.ldap.factory.socket;
        // each call builds a fresh context.
        return new DummySSLSocketFactory();
    }

    public Socket createSocket() throws IOException {
        return factory.createSocket();
    }

    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        return factory.createSocket(socket, host, port, autoClose);
    }

    public Socket createSocket(String host, int port) throws IOException {
        return factory.createSocket(host, port);
    }

    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return factory.createSocket(host, port, localHost, localPort);
    }

    public Socket createSocket(InetAddress host, int port) throws IOException {
        return factory.createSocket(host, port);
    }

    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return factory.createSocket(address, port, localAddress, localPort);
    }

    public String[] getDefaultCipherSuites() {
        return factory.getDefaultCipherSuites();
    }

    public String[] getSupportedCipherSuites() {
        return factory.getSupportedCipherSuites();
    }
}
