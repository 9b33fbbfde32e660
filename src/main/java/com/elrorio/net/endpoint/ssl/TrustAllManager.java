/*
 * Implements X509TrustManager with check methods that return without throwing, so every client and
 * server chain passes, and reports an empty accepted-issuer list. SslContexts installs it when
 * skipCertificateCheck is true.
 */
package com.elrorio.net.endpoint.ssl;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * No-op implementation of {@link X509TrustManager} that accepts all certificates.
 */
public class TrustAllManager implements X509TrustManager {

    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }

    public void checkClientTrusted(X509Certificate[] chain, String authType) {
    }

    public void checkServerTrusted(X509Certificate[] chain, String authType) {
    }
}
