package velbeto.dribbbleapp;

import org.junit.After;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;

import host.Host;

/**
 * AppTestCase whose server port is free before each test's server starts and after each test:
 * StandInServer.stop() returns before the closed socket has let go of the port, so the base's
 * stop-and-restart on the same port can fail with "Address already in use".
 */
public abstract class PortSafeAppTestCase extends AppTestCase {

    @Override
    public void setUpApp() throws Exception {
        awaitPortFree();
        super.setUpApp();
    }

    @After
    public void freePort() throws Exception {
        awaitPortFree();
    }

    private static void awaitPortFree() throws Exception {
        Host.startServers().stop();
        InetAddress host = InetAddress.getByName(new URL(Host.sServer.url()).getHost());
        pump(() -> {
            try (ServerSocket socket = new ServerSocket(Host.sServer.getPort(), 1, host)) {
                return true;
            } catch (IOException e) {
                return false;
            }
        });
    }
}
