/*
 * Registers a client-side /playertier command that takes one word as a player name, prints a
 * "looking up" line at once, then resolves and reports the player's tiers on a daemon thread. That
 * thread resolves the name to a UUID through TierApi.resolveName and reads the TierApi cache. If
 * nothing is cached, it queues the UUID and polls the cache until an entry appears or six seconds
 * pass. Each chat message from the thread is handed to class_310.method_1551().execute rather than
 * sent directly. A ranked player gets two lines: a header with rank, points and region, and one
 * line listing each ranked kit.
 */
package com.telritro.lighttiertagger;

import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.Optional;
import java.util.UUID;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_5250;

/**
 * Client command: /playertier <name>
 *
 * Looks up a player by name via Mojang -> UUID, then reads the tier data and
 * prints a formatted breakdown to chat. Runs the network request on a worker
 * thread so we never block the render thread.
 */
public final class PlayerTierCommand {
    private PlayerTierCommand() {}

    public static void register() {
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> dispatcher.register(
                ClientCommandManager.literal("playertier")
                        .then(ClientCommandManager.argument("player", StringArgumentType.word())
                                .executes(c -> {
                                    String name = StringArgumentType.getString(c, "player");
                                    FabricClientCommandSource src = c.getSource();
                                    src.sendFeedback(class_2561.method_43470("Looking up tier for ").method_27692(class_124.field_1080)
                                            .method_10852(class_2561.method_43470(name).method_27692(class_124.field_1054))
                                            .method_10852(class_2561.method_43470("...").method_27692(class_124.field_1080)));
                                    lookupAsync(name, src);
                                    // The command reports 1 straight away; the lookup result
                                    // arrives later from the thread started in lookupAsync.
                                    return 1;
                                }))));
    }

    private static void lookupAsync(String name, FabricClientCommandSource src) {
        Thread t = new Thread(() -> {
            Optional<UUID> idOpt = LightTierTagger.api().resolveName(name);
            if (idOpt.isEmpty()) {
                // An empty Optional covers a blank name, a non-200 reply and any request or parse
                // failure, so all of these are reported as not found.
                class_310.method_1551().execute(() -> src.sendError(class_2561.method_43470("Player \"" + name + "\" not found.")));
                return;
            }
            UUID id = idOpt.get();

            TierApi.Entry entry = LightTierTagger.api().getCached(id);
            if (entry == null) {
                // queue() hands the UUID to TierApi's workers, and in bulk mode it may also start
                // a bulk refresh; this thread only watches the cache for the result.
                LightTierTagger.api().queue(id);
                long start = System.currentTimeMillis();
                // Polls every 150 ms for up to 6000 ms, which is roughly 40 checks before giving
                // up.
                while (entry == null && System.currentTimeMillis() - start < 6000) {
                    try {
                        Thread.sleep(150);
                    } catch (InterruptedException ie) {
                        // An interrupt ends the lookup silently, with no message sent to the
                        // player.
                        return;
                    }
                    entry = LightTierTagger.api().getCached(id);
                }
            }

            // getCached gives null both while nothing is stored and when the stored result itself
            // is null, so a player with no tier data also reaches this branch after the full wait.
            if (entry == null) {
                class_310.method_1551().execute(() -> src.sendError(class_2561.method_43470("Lookup timed out for " + name + ".")));
                return;
            }

            // Copied to a local that is never reassigned so the lambdas below can capture it.
            TierApi.Entry found = entry;
            if (entry.rankings.isEmpty()) {
                class_310.method_1551().execute(() -> src.sendFeedback(class_2561.method_43470("\"" + found.name + "\" is not ranked.").method_27692(class_124.field_1080)));
                return;
            }

            class_310.method_1551().execute(() -> {
                src.sendFeedback(buildHeader(found));
                src.sendFeedback(buildKitLine(found));
            });
        }, "LightTierTagger-Cmd");
        t.setDaemon(true);
        t.start();
    }

    private static class_2561 buildHeader(TierApi.Entry e) {
        return class_2561.method_43470(e.name)
                .method_27692(class_124.field_1054)
                .method_27694(s -> s.method_10982(true))
                .method_10852(class_2561.method_43470("  -  Rank #" + e.overall + "  -  " + e.points + " pts  -  " + e.region)
                        .method_27692(class_124.field_1080));
    }

    /** One line with every ranked kit, skipping the virtual "highest" kit. */
    private static class_2561 buildKitLine(TierApi.Entry e) {
        class_5250 out = class_2561.method_43473();
        boolean first = true;
        // Walking Config.KITS rather than the rankings map keeps the kits in that fixed order;
        // kits the player lacks and any ranking keys not in KITS are left out.
        for (String kit : Config.KITS) {
            if ("highest".equals(kit)) continue;
            TierApi.KitRanking r = e.rankings.get(kit);
            if (r == null) continue;
            // The two-space separator goes before every printed kit except the first.
            if (!first) out.method_10852(class_2561.method_43470("  ").method_27692(class_124.field_1063));
            out.method_10852(TierFormat.formatRanking(r, kit, true));
            first = false;
        }
        return out;
    }
}
