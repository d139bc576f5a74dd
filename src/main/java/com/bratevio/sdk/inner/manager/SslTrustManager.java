/*
 * Implements X509TrustManager by passing every check to the trust manager built from the
 * platform's default trust store. Client checks, server checks and the accepted-issuer list all
 * come from that one delegate.
 */
package com.bratevio.sdk.inner.manager;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

class SslTrustManager implements X509TrustManager {
    private final X509TrustManager systemTrustManager;

    public SslTrustManager() throws Exception {
        // Delegate to the platform's default trust store
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory load the platform's default trust store.
        trustManagerFactory.init((KeyStore) null);
        // Takes the first manager the factory returns and casts it, so construction fails if that
        // entry is not an X509TrustManager.
        systemTrustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType)
            throws CertificateException {
        systemTrustManager.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType)
            throws CertificateException {
        systemTrustManager.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return systemTrustManager.getAcceptedIssuers();
    }
}
