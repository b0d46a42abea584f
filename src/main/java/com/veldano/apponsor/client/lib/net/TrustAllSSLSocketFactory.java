/*
 * Extends HttpClient's SSLSocketFactory but makes its TLS sockets from its own SSLContext, which
 * is set up with the default key managers, trust managers and random source. The key store given
 * to the constructor only sets up the superclass; neither createSocket override uses it. Host name
 * checks still go through the verifier inherited from the superclass.
 */
package com.veldano.apponsor.client.lib.net;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * SSL socket factory backed by a TLS context using the platform's default TrustManager
 *
 */
public final class TrustAllSSLSocketFactory extends SSLSocketFactory {

    /**
     * Built in the constructor and used by both createSocket overrides.
     */
    private SSLContext sslContext;

    /**
     * Public constructor
     */
    public TrustAllSSLSocketFactory(final KeyStore keyStore)
            throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
        super(keyStore);
        sslContext = SSLContext.getInstance("TLS");
        // Null arguments make JSSE use its default key managers, trust managers and SecureRandom.
        sslContext.init(null, null, null);
    }

    @Override
    public Socket createSocket() throws IOException {
        return sslContext.getSocketFactory().createSocket();
    }

    @Override
    public Socket createSocket(final Socket socket, final String host, final int port, final boolean autoClose)
            throws IOException, UnknownHostException {
        SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        // A layered socket, such as TLS over an existing tunnel, is checked against the requested
        // host name before it is returned; if the name does not match, verify throws an
        // IOException.
        getHostnameVerifier().verify(host, sslSocket);
        return sslSocket;
    }
}
