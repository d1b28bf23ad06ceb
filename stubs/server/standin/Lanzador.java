// Starts the stand-in for the company's kbusrest API, the route-list host
// https://resources.transit.example and the reverse geocoder (ServidorStandIn) in its own JVM: an
// HTTPS server inside the Robolectric JVM resets its connections.
package standin;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class Lanzador {

    static final int PUERTO = 8089;

    /**
     * Starts the server unless something already listens on its HTTP port (a port check rather
     * than a static flag, as Robolectric may load this class once per sandbox), waits until its
     * HTTP and HTTPS ports accept connections and returns the base URL of the API and the
     * geocoder. The server stops with this JVM. Paths are taken from the working directory, the
     * project root.
     */
    public static String asegurar() {
        String url = "http://127.0.0.1:" + PUERTO + "/";
        if (escucha(PUERTO)) {
            return url;
        }
        File raiz = new File(System.getProperty("user.dir"));
        File log = new File(raiz, "target/standin.log");
        log.getParentFile().mkdirs();
        ProcessBuilder pb = new ProcessBuilder(
                new File(System.getProperty("java.home"), "bin/java").getPath(), "-Xmx64m",
                "-cp", System.getProperty("java.class.path"), "standin.ServidorStandIn",
                new File(raiz, "stubs/server/ciudad.json").getPath(), String.valueOf(PUERTO),
                new File(raiz, "target/standin.jks").getPath());
        pb.redirectErrorStream(true);
        pb.redirectOutput(ProcessBuilder.Redirect.appendTo(log));
        final Process servidor;
        try {
            servidor = pb.start();
        } catch (IOException e) {
            throw new IllegalStateException("Could not start the stand-in server", e);
        }
        Runtime.getRuntime().addShutdownHook(new Thread(servidor::destroy));
        long limite = System.currentTimeMillis() + 20000;
        while (!escucha(PUERTO) || !escucha(443)) {
            if (!servidor.isAlive() || System.currentTimeMillis() > limite) {
                servidor.destroy();
                throw new IllegalStateException("The stand-in server did not start, see " + log);
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IllegalStateException(e);
            }
        }
        return url;
    }

    static boolean escucha(int puerto) {
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress("127.0.0.1", puerto), 500);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
