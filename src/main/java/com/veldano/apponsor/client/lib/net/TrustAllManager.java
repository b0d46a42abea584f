package com.veldano.apponsor.client.lib.net;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * Trust manager that always accepts all SSL certificates
 */
final class TrustAllManager implements X509TrustManager {

    /**
     * The class is package-private, so only code in this package can install this manager.
     */
    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return null;
    }

    /**
     * Does nothing, always accepts all certificates
     */
    @Override
    public void checkServerTrusted(final X509Certificate[] x509Certificates, final String s) {
    }

    /**
     * Does nothing, always accepts all certificates
     */
    @Override
    public void checkClientTrusted(final X509Certificate[] x509Certificates, final String s) {
    }
}
