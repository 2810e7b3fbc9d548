// Stand-in for Minecraft's server: it only knows the thread that runs it, the one that created it.
package net.minecraft.server;

public class MinecraftServer {
    private final Thread serverThread = Thread.currentThread();

    public boolean isSameThread() {
        return Thread.currentThread() == serverThread;
    }
}
