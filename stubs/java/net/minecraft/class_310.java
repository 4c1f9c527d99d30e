// Stand-in for Minecraft's MinecraftClient (intermediary class_310): the session, the open screen and the client thread's tasks.
package net.minecraft;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class class_310 {
    private static class_310 instance;
    private final class_320 session;
    public class_437 currentScreen;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public class_310(class_320 session) {
        this.session = session;
        instance = this;
    }

    public static class_310 method_1551() { return instance; }

    public class_320 method_1548() { return session; }

    /** Queues a task for the client thread. */
    public void execute(Runnable task) { tasks.add(task); }

    /** Host-only: the client thread runs the queued tasks. */
    public void runTasks() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
    }

    /** Opens a screen (null closes it) at 960x540 scaled pixels and initialises it. */
    public void method_1507(class_437 screen) {
        currentScreen = screen;
        if (screen != null) screen.init(960, 540);
    }
}
