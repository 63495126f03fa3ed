// Stand-in for the school domain's HTTPS hosts (tv., sso. and www.{domain}) and the way to them: an
// HTTPS proxy on 127.0.0.1 that answers each CONNECT with TLS itself, under a certificate made for
// those names, and passes the requests on to the API stand-in.
package com.welnoto.ischool.standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

public class DomainHosts {
    private static final char[] PASS = "standin".toCharArray();
    private final ServerSocket mProxy = new ServerSocket(0, 50, java.net.InetAddress.getByName("127.0.0.1"));
    private final int mApiPort;
    private final SSLContext mServer = SSLContext.getInstance("TLS");
    private final SSLContext mClient = SSLContext.getInstance("TLS");

    public DomainHosts(ApiServer api, String domain) throws Exception {
        mApiPort = URI.create(api.getBaseUrl()).getPort();
        File file = File.createTempFile("standin", ".p12");
        file.delete();
        file.deleteOnExit();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-keystore", file.getPath(), "-storepass", new String(PASS), "-alias", "standin", "-keyalg", "RSA",
                "-dname", "CN=" + domain, "-ext", "SAN=dns:tv." + domain + ",dns:sso." + domain + ",dns:www." + domain,
                "-validity", "2").redirectErrorStream(true).start();
        keytool.getInputStream().readAllBytes();
        keytool.waitFor();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            keys.load(in, PASS);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASS);
        mServer.init(keyManagers.getKeyManagers(), null, null);
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        trusted.setCertificateEntry("standin", keys.getCertificate("standin"));
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(trusted);
        mClient.init(null, trustManagers.getTrustManagers(), null);
    }

    /**
     * Starts the proxy and sends this JVM's HTTPS through it, trusting its certificate, as a device
     * set up for the stand-in does.
     */
    public void start() {
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(mProxy.getLocalPort()));
        HttpsURLConnection.setDefaultSSLSocketFactory(mClient.getSocketFactory());
        daemon(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        final Socket client = mProxy.accept();
                        daemon(new Runnable() {
                            @Override
                            public void run() {
                                tunnel(client);
                            }
                        });
                    }
                } catch (IOException e) {
                    // stopped
                }
            }
        });
    }

    public void stop() throws IOException {
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        mProxy.close();
    }

    private void tunnel(Socket client) {
        try (Socket c = client; final Socket api = new Socket("127.0.0.1", mApiPort)) {
            InputStream in = client.getInputStream();
            for (int state = 0; state < 4; ) {
                int b = in.read();
                if (b < 0) {
                    return;
                }
                state = b == (state % 2 == 0 ? '\r' : '\n') ? state + 1 : (b == '\r' ? 1 : 0);
            }
            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            final SSLSocket tls = (SSLSocket) mServer.getSocketFactory().createSocket(client, null, client.getPort(), false);
            tls.setUseClientMode(false);
            daemon(new Runnable() {
                @Override
                public void run() {
                    try (Socket closing = api) {
                        tls.getInputStream().transferTo(api.getOutputStream());
                    } catch (IOException e) {
                        // closed
                    }
                }
            });
            api.getInputStream().transferTo(tls.getOutputStream());
        } catch (IOException e) {
            // the connection ended
        }
    }

    private static void daemon(Runnable runnable) {
        Thread thread = new Thread(runnable, "stand-in domain hosts");
        thread.setDaemon(true);
        thread.start();
    }
}
