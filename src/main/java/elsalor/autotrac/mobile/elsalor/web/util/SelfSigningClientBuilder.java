/*
 * Creates an OkHttpClient whose TLS trust manager runs no checks on client or server chains, and
 * whose host name verifier returns true for every host. Any failure while the TLS context is set
 * up is rethrown as IllegalStateException, so callers need no try block.
 */
package elsalor.autotrac.mobile.elsalor.web.util;

import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

/**
 * Builds the HTTP client for the API, whose certificate is self-signed: it accepts any
 * certificate and host name.
 */
public class SelfSigningClientBuilder {

    public static OkHttpClient createClient() {
        try {
            X509TrustManager trustManager = new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            };
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());
            // OkHttp's builder is given the same trust manager object that was installed in the
            // context, along with that context's socket factory.
            return new OkHttpClient.Builder()
                    .sslSocketFactory(sslContext.getSocketFactory(), trustManager)
                    .hostnameVerifier((hostname, session) -> true)
                    .build();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
