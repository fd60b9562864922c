// Stand-in servers' shared listener: the code's fixed server names (stubs/hosts, given to the JVM
// as jdk.net.hosts.file) all map to one loopback address, served here on port 80; each stand-in
// server adds its paths to it.
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class Port80 {
    private static HttpServer sServer;

    public static synchronized HttpServer get() throws IOException {
        if (sServer == null) {
            InetAddress address = InetAddress.getByName("sl.ucenter.example");
            sServer = HttpServer.create(new InetSocketAddress(address, 80), 0);
            sServer.start();
        }
        return sServer;
    }
}
