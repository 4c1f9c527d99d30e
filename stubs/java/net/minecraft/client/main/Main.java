// Stand-in for Minecraft's client main: no game, a client that takes the typed lines of ../shared/JOBS.md on stdin.
package net.minecraft.client.main;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.terraformersmc.modmenu.api.ModMenuApi;
import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1657;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_320;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_355;
import net.minecraft.class_437;
import net.minecraft.class_640;
import net.minecraft.class_7157;

public class Main {
    public static void main(String[] args) throws InterruptedException {
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        String username = "Player";
        String uuid = null;
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].equals("--username")) username = args[++i];
            else if (args[i].equals("--uuid")) uuid = args[++i];
        }
        UUID id = uuid != null ? uuid(uuid)
                : UUID.nameUUIDFromBytes(("OfflinePlayer:" + username).getBytes(StandardCharsets.UTF_8));
        class_310 mc = new class_310(new class_320(username, id));

        CommandDispatcher<FabricClientCommandSource> dispatcher = new CommandDispatcher<>();
        // The callback fires once at start-up, with an empty registry access; Fabric fires it each
        // time a world is joined, with that world's registries.
        ClientCommandRegistrationCallback.EVENT.invoker().register(dispatcher, new class_7157());
        FabricClientCommandSource source = new FabricClientCommandSource() {
            public void sendFeedback(class_2561 message) { out.println("[chat] " + message.getString()); }

            public void sendError(class_2561 message) { out.println("[error] " + message.getString()); }
        };

        class_355 tabList = new class_355();
        List<class_640> entries = new ArrayList<>();
        List<class_1657> players = new ArrayList<>();
        BlockingQueue<Optional<String>> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String l; (l = in.readLine()) != null; ) lines.add(Optional.of(l));
            } catch (IOException ignored) {
            }
            lines.add(Optional.empty());
        }, "stdin");
        reader.setDaemon(true);
        reader.start();

        out.println("Client started as " + username + ".");
        while (true) {
            // A screen tick runs only when the 50 ms poll returns no line, so each input line
            // takes the place of a tick, unlike Minecraft's steady 20 ticks a second.
            Optional<String> next = lines.poll(50, TimeUnit.MILLISECONDS);
            mc.runTasks();
            class_437 screen = mc.currentScreen;
            if (next == null) { // waiting for input: 20 ticks a second
                if (screen != null) screen.method_25393();
                continue;
            }
            if (next.isEmpty()) break;
            String line = next.get().trim();
            String[] w = line.split(" ", 3);
            String rest = line.contains(" ") ? line.substring(line.indexOf(' ') + 1) : "";
            if (line.startsWith("/")) {
                try {
                    dispatcher.execute(line.substring(1), source);
                } catch (CommandSyntaxException e) {
                    source.sendError(class_2561.method_43470(e.getMessage()));
                }
            } else if (w[0].equals("join") && w.length == 3) {
                GameProfile profile = new GameProfile(uuid(w[2]), w[1]);
                entries.add(new class_640(profile));
                players.add(new class_1657(profile));
            } else if (line.equals("tab")) {
                for (class_640 e : entries) out.println("tab: " + tabList.method_1918(e).getString());
            } else if (line.equals("names")) {
                for (class_1657 p : players) out.println("name: " + p.method_5476().getString());
            } else if (line.equals("modmenu")) {
                for (ModMenuApi api : FabricLoader.getInstance().getEntrypoints("modmenu", ModMenuApi.class)) {
                    mc.method_1507(api.getModConfigScreenFactory().create(screen));
                }
            } else if (screen == null && List.of("screen", "click", "type", "clear", "esc").contains(w[0])) {
                out.println("no screen");
            } else if (line.equals("screen")) {
                screen.method_25394(new class_332(out), 0, 0, 0f);
            } else if (w[0].equals("click") && w.length == 3) {
                screen.click(Double.parseDouble(w[1]), Double.parseDouble(w[2]));
            } else if (w[0].equals("type") && screen.focused() instanceof class_342 field) {
                field.type(rest);
            } else if (line.equals("clear") && screen.focused() instanceof class_342 field) {
                field.method_1852("");
            } else if (line.equals("esc")) {
                screen.method_25419();
            } else if (!line.isEmpty()) {
                out.println("unknown input: " + line);
            }
        }
        System.exit(0);
    }

    /** A UUID with or without dashes. */
    private static UUID uuid(String s) {
        return UUID.fromString(s.replaceFirst("^(\\w{8})(\\w{4})(\\w{4})(\\w{4})(\\w{12})$", "$1-$2-$3-$4-$5"));
    }
}
