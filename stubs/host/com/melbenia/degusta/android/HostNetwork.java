package com.melbenia.degusta.android;

import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

import apistub.ApiServer;
import apistub.PusherService;

/**
 * The device network's name resolution: the JVM resolves names through the hosts file that pom.xml names in
 * jdk.net.hosts.file, one per test JVM. This machine serves the real-time service's host
 * (PusherService.HOST, port 443) at the first loopback address where that port is free, so that JVMs running
 * side by side each reach their own stand-in, and localhost is this machine as ever.
 */
final class HostNetwork {
    private HostNetwork() {
    }

    static void serveRealtime(ApiServer server) {
        String hosts = System.getProperty("jdk.net.hosts.file");
        if (hosts == null) {
            return;
        }
        String names = "127.0.0.1 localhost\n";
        for (int i = 1; i <= 16; i++) {
            try {
                InetAddress at = InetAddress.getByAddress(new byte[] {127, 0, 0, (byte) i});
                server.startRealtime(new InetSocketAddress(at, 443));
                names += at.getHostAddress() + " " + PusherService.HOST + "\n";
                break;
            } catch (BindException e) {
                // taken by another JVM's stand-in: the next address
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        try {
            Files.writeString(Paths.get(hosts), names);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
