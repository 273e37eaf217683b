// Stand-in for Minecraft's ClientPacketListener: the client's connection, which hands commands to the server.
package net.minecraft.client.multiplayer;

import java.util.function.Consumer;

public final class ClientPacketListener {
    private final Consumer<String> server;

    public ClientPacketListener(Consumer<String> server) {
        this.server = server;
    }

    public void sendCommand(String command) {
        server.accept(command);
    }
}
