package com.telritro.lighttiertagger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import java.util.UUID;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import org.junit.jupiter.api.Test;

/** The rules the jobs rest on: reading the tier JSON, and choosing and styling the tag. */
class RulesTest {

    @Test
    void bulkPagesReadBothShapesAndSkipAMalformedEntry() throws Exception {
        FabricLoader.getInstance().gameDir = Client.gameDir("{\"apiBaseUrl\": \"BASE/tiers/data\", \"backupApiUrl\": \"\"}");
        new LightTierTagger().onInitializeClient();
        TierApi api = LightTierTagger.api();

        TierApi.Entry alice = lookup(api, "11111111-1111-1111-1111-111111111111"); // "rankings"
        assertEquals("HT1", alice.rankings.get("sword").label());
        assertFalse(alice.rankings.get("sword").retired);
        assertEquals("LT2", alice.rankings.get("axe").label());
        assertTrue(alice.rankings.get("axe").retired);

        TierApi.Entry bob = lookup(api, "22222222-2222-2222-2222-222222222222"); // "kitRanks" and "kitRetired"
        assertEquals(2, bob.overall);
        assertEquals("HT1", bob.rankings.get("pot").label());
        assertEquals("LT2", bob.rankings.get("sword").label());
        assertFalse(bob.rankings.get("sword").retired);
        assertTrue(bob.rankings.get("uhc").retired);

        // Carol stands after the entry with no uuid on the same page
        assertTrue(lookup(api, "33333333-3333-3333-3333-333333333333").rankings.isEmpty());
    }

    @Test
    void aFailedRefetchKeepsTheCachedTier() throws Exception {
        FabricLoader.getInstance().gameDir = Client.gameDir(ClientTest.PER_PLAYER);
        new LightTierTagger().onInitializeClient();
        TierApi api = LightTierTagger.api();
        UUID dave = UUID.fromString("44444444-4444-4444-4444-444444444444");
        assertEquals("HT4", lookup(api, dave.toString()).rankings.get("vanilla").label());

        LightTierTagger.config().apiBaseUrl = "http://127.0.0.1:9/api"; // closed port: the request fails
        api.queue(dave); // as a stale entry is queued again
        for (int i = 0; i < 10 && api.getCached(dave) != null; i++) Thread.sleep(100);
        assertNotNull(api.getCached(dave));
    }

    private static TierApi.Entry lookup(TierApi api, String uuid) throws InterruptedException {
        UUID id = UUID.fromString(uuid);
        api.queue(id);
        for (int i = 0; i < 100 && api.getCached(id) == null; i++) Thread.sleep(100);
        return api.getCached(id);
    }

    @Test
    void highestPicksTheBestTierAndAMissingKitShowsNothing() {
        TierApi.Entry e = new TierApi.Entry(UUID.randomUUID(), "Bob", 0, 0, "", Map.of(
                "sword", new TierApi.KitRanking(2, 1, false),
                "pot", new TierApi.KitRanking(1, 0, false),
                "uhc", new TierApi.KitRanking(1, 1, false)));
        assertEquals("\uE003 HT1", TierFormat.formatTag(e, "highest", true).getString());
        assertEquals("LT2", TierFormat.formatTag(e, "sword", false).getString());
        assertNull(TierFormat.formatTag(e, "mace", true));
    }

    @Test
    void theTierSetsTheColourAndRetiredIsItalic() {
        class_2561 retired = TierFormat.formatRanking(new TierApi.KitRanking(2, 1, true), "axe", false);
        class_2583 style = retired.getSiblings().get(0).getStyle();
        assertEquals(new class_2583(0x5BE6E6, true, true, null), style);
        class_2561 active = TierFormat.formatRanking(new TierApi.KitRanking(5, 0, false), "axe", false);
        assertEquals(new class_2583(0xB87333, true, null, null), active.getSiblings().get(0).getStyle());
    }
}
