package com.telritro.lighttiertagger;

import net.fabricmc.api.ClientModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * LightTierTagger - entry point.
 *
 * Fetches tier data from a tier API and shows a compact tier tag in the player
 * list plus a floating nametag above the head. Config lives at
 * config/lighttiertagger.json (editable via Mod Menu); /playertier looks up a player.
 */
public class LightTierTagger implements ClientModInitializer {
    public static final String MOD_ID = "lighttiertagger";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    private static Config config;
    private static final TierApi API = new TierApi();

    @Override
    public void onInitializeClient() {
        config = ConfigManager.load();
        API.start();
        PlayerTierCommand.register();
    }

    public static Config config() { return config; }
    public static TierApi api() { return API; }
    public static void saveConfig() { ConfigManager.save(config); }
}
