// Stand-in for the https side of the app's servers: the JVM's https proxy on loopback. It answers
// CONNECT for any host with a certificate made here for the hosts the app names over https, which
// the JVM is told to trust (its trust store becomes this certificate), and hands the decrypted
// stream to the stand-in serving that host: the mattress cloud for *.51aijia.ren, else the
// CloudServer. So the app's https URLs stay as they are and nothing leaves the machine.
package cloud;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

public class TlsTunnel {

    private static final String HOSTS = "dns:dev.fbeecloud.com,dns:app.vendor.example,dns:api.vendor.example,dns:app.smarthome.example,dns:api.smarthome.example,dns:app.homecloud.example,dns:app.example,dns:app.iot-vendor.example,dns:api.51aijia.ren,dns:msg.51aijia.ren";
    private static final char[] PASSWORD = "stand-in".toCharArray();
    private static ServerSocket server;
    private static SSLContext serverContext;
    private static int cloudPort;

    /** Starts the tunnel once and makes it the JVM's https proxy; https requests then reach cloudPort's server. */
    public static synchronized void start(int cloudPort) throws Exception {
        if (server != null) {
            return;
        }
        TlsTunnel.cloudPort = cloudPort;
        File store = File.createTempFile("stand-in", ".p12");
        store.delete();
        store.deleteOnExit();
        Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                "-genkeypair", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30", "-alias", "stand-in",
                "-dname", "CN=stand-in", "-ext", "SAN=" + HOSTS, "-storetype", "PKCS12",
                "-keystore", store.getPath(), "-storepass", new String(PASSWORD)).redirectErrorStream(true).start();
        keytool.getInputStream().readAllBytes();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        KeyStore keys = KeyStore.getInstance("PKCS12", "SUN");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, PASSWORD);
        }
        // Robolectric puts its Conscrypt provider first, whose elliptic-curve parameters the JDK's
        // TLS classes can't take when they set themselves up, once: they are set up here without it,
        // and the tunnel and the default context use the JDK's TLS only.
        Provider conscrypt = Security.getProvider("Conscrypt");
        Security.removeProvider("Conscrypt");
        try {
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            kmf.init(keys, PASSWORD);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
            tmf.init(keys);
            serverContext = SSLContext.getInstance("TLS", "SunJSSE");
            serverContext.init(kmf.getKeyManagers(), null, null);
            SSLContext client = SSLContext.getInstance("TLS", "SunJSSE");
            client.init(null, tmf.getTrustManagers(), null);
            SSLEngine hello = client.createSSLEngine("app.vendor.example", 443);
            hello.setUseClientMode(true);
            hello.getSession();
            hello.wrap(ByteBuffer.allocate(0), ByteBuffer.allocate(hello.getSession().getPacketBufferSize()));
            // Clients that build their trust from the JVM's settings (OkHttp) and those that take
            // the default context (HttpsURLConnection) both trust this certificate only.
            System.setProperty("javax.net.ssl.trustStore", store.getPath());
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            System.setProperty("javax.net.ssl.trustStorePassword", new String(PASSWORD));
            SSLContext.setDefault(client);
            HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());
        } finally {
            if (conscrypt != null) {
                Security.insertProviderAt(conscrypt, 1);
            }
        }

        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.getLocalPort()));
        Thread accept = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        final Socket socket = server.accept();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                tunnel(socket);
                            }
                        }, "tls-tunnel").start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        }, "tls-tunnel-accept");
        accept.setDaemon(true);
        accept.start();
    }

    /** Reads the CONNECT request, then relays the decrypted stream to the host's stand-in. */
    private static void tunnel(Socket socket) {
        try {
            InputStream in = socket.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            while (!head.toString(StandardCharsets.ISO_8859_1).endsWith("\r\n\r\n")) {
                int b = in.read();
                if (b < 0) {
                    socket.close();
                    return;
                }
                head.write(b);
            }
            String[] request = head.toString(StandardCharsets.ISO_8859_1).split("\r\n")[0].split(" ");
            String host = request[1].substring(0, request[1].lastIndexOf(':'));
            OutputStream out = socket.getOutputStream();
            if (!request[0].equals("CONNECT")) {
                out.write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                socket.close();
                return;
            }
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            SSLSocket tls = (SSLSocket) serverContext.getSocketFactory().createSocket(socket, null, socket.getPort(), true);
            tls.setUseClientMode(false);
            // the cloud is wherever the JVM's http proxy points now (a test may swap it)
            int port = host.endsWith(".51aijia.ren") ? MattressCloud.port(host) : Integer.getInteger("http.proxyPort", cloudPort);
            Socket backend = new Socket(InetAddress.getLoopbackAddress(), port);
            relay(backend.getInputStream(), tls.getOutputStream(), backend, tls);
            relay(tls.getInputStream(), backend.getOutputStream(), tls, backend);
        } catch (Throwable e) {
            e.printStackTrace();
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static void relay(final InputStream from, final OutputStream to, final Socket a, final Socket b) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buf = new byte[8192];
                try {
                    for (int n; (n = from.read(buf)) > 0; ) {
                        to.write(buf, 0, n);
                        to.flush();
                    }
                } catch (IOException ignored) {
                }
                try {
                    a.close();
                    b.close();
                } catch (IOException ignored) {
                }
            }
        }, "tls-relay").start();
    }
}
