/*
 * Checks that the SSLContext returned by SSlSocketFactory.getSocketFactory for one PEM certificate
 * trusts exactly that certificate, by making a real HTTPS request to a MockWebServer presenting it
 * and another to one presenting a different certificate.
 */
package com.torbelor.gzscitechpark;

import com.torbelor.gzscitechpark.http.manager.SSlSocketFactory;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import static org.junit.Assert.*;

public class SSlSocketFactoryTest {

    /** 以server证书提供HTTPS，client能否完成一次请求 */
    private static boolean trusts(SSLContext client, HeldCertificate server) throws IOException {
        try (MockWebServer https = new MockWebServer()) {
            // The false argument means the server does not ask for a client certificate, so only
            // the client's trust decides the handshake.
            https.useHttps(new HandshakeCertificates.Builder().heldCertificate(server).build().sslSocketFactory(), false);
            https.enqueue(new MockResponse());
            HttpsURLConnection connection = (HttpsURLConnection) https.url("/").url().openConnection();
            connection.setSSLSocketFactory(client.getSocketFactory());
            return connection.getResponseCode() == 200;
        } catch (javax.net.ssl.SSLHandshakeException e) {
            return false;
        }
    }

    @Test
    public void trustsExactlyTheGivenCertificates() throws IOException {
        // Both certificates name localhost with fresh keys, so host-name checks pass for each and
        // only trust in the exact certificate tells them apart.
        HeldCertificate trusted = new HeldCertificate.Builder().addSubjectAlternativeName("localhost").build();
        HeldCertificate other = new HeldCertificate.Builder().addSubjectAlternativeName("localhost").build();
        SSLContext context = SSlSocketFactory.getSocketFactory(new ByteArrayInputStream(trusted.certificatePem().getBytes()));
        assertTrue(trusts(context, trusted));
        assertFalse(trusts(context, other));
    }
}
