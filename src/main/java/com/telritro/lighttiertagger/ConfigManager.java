/*
 * Stores the mod's settings as pretty-printed JSON in the loader's config directory. When the file
 * is missing, unreadable or parses to null, load builds a default Config and saves it.
 */
package com.telritro.lighttiertagger;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

public class ConfigManager {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path PATH = FabricLoader.getInstance().getConfigDir().resolve("lighttiertagger.json");

    public static Config load() {
        try {
            if (Files.exists(PATH)) {
                String s = Files.readString(PATH);
                Config c = GSON.fromJson(s, Config.class);
                // Gson returns null for an empty file, so this check sends that case to the
                // defaults.
                if (c != null) return c;
            }
        } catch (Exception e) {
            LightTierTagger.LOGGER.warn("Failed to load config, using defaults", e);
        }
        Config c = new Config();
        save(c);
        return c;
    }

    public static void save(Config c) {
        try {
            // Overwrites the whole file; I/O failures are logged, not thrown.
            Files.writeString(PATH, GSON.toJson(c));
        } catch (IOException e) {
            LightTierTagger.LOGGER.warn("Failed to save config", e);
        }
    }
}
