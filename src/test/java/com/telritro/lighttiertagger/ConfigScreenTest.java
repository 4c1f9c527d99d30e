package com.telritro.lighttiertagger;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.Gson;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;

/** The Mod Menu config screen, opened, clicked and typed in through the stand-in client (960x540). */
class ConfigScreenTest {

    @Test
    void displayTabChangesWhatTheTagsShowAndWhereTheyComeFrom() throws Exception {
        Path game = Client.gameDir("{\"apiBaseUrl\": \"BASE/none\", \"backupApiUrl\": \"\"}");
        try (Client client = new Client(game)) {
            client.send("join Alice " + ClientTest.ALICE);
            client.send("modmenu");
            client.send("click 400 232"); // primary API URL
            client.send("clear");
            client.send("type " + Client.BASE + "/api");
            client.until("tab", "tab: \uE001 HT1 Alice");
            client.send("click 350 175"); // kit: sword -> axe
            client.until("tab", "tab: \uE002 LT2 Alice");
            client.send("click 570 117"); // show kit icon
            client.until("tab", "tab: LT2 Alice");
            client.send("click 570 95"); // show in tab
            client.until("tab", "tab: Alice");
            client.send("click 569 175"); // cache slider
            client.send("screen");
            client.expect("widget 484,166 176x20: Cache: 12h");
            client.send("click 480 520"); // Done
            client.send("screen");
            client.expect("no screen");
        }
        Config saved = new Gson().fromJson(Files.readString(game.resolve("config/lighttiertagger.json")), Config.class);
        assertEquals(Client.BASE + "/api", saved.apiBaseUrl);
        assertEquals("axe", saved.selectedKit);
        assertEquals(12, saved.cacheHours);
    }

    @Test
    void escapeSavesAndTheNextStartReadsIt() throws Exception {
        Path game = Client.gameDir(ClientTest.PER_PLAYER);
        try (Client client = new Client(game)) {
            client.send("modmenu");
            client.send("click 340 95"); // enabled
            client.send("esc");
            client.send("screen");
            client.expect("no screen");
        }
        try (Client client = new Client(game)) {
            client.send("modmenu");
            client.send("screen");
            client.expect("widget 300,86 176x20: Enabled: OFF");
        }
    }

    @Test
    void iconsTabCyclesAKitIconAndTheTagFollows() throws Exception {
        try (Client client = new Client(Client.gameDir(ClientTest.PER_PLAYER))) {
            client.send("join Alice " + ClientTest.ALICE);
            client.until("tab", "tab: \uE001 HT1 Alice");
            client.send("modmenu");
            client.send("click 480 45"); // Icons tab
            client.send("click 570 95"); // sword: diamond_sword -> diamond_axe
            client.send("screen");
            client.expect("widget 484,86 176x20: Sword: Sword: \uE002 Diamond Axe");
            client.send("tab");
            client.expect("tab: \uE002 HT1 Alice");
        }
    }

    @Test
    void yourTierTabShowsOwnTierAndSearchesAfterTypingPauses() throws Exception {
        try (Client client = new Client(Client.gameDir(ClientTest.PER_PLAYER), "--username", "Alice", "--uuid", ClientTest.ALICE)) {
            client.send("modmenu");
            client.send("click 580 45"); // Your Tier tab
            client.until("screen", "text 300,86: Rank #1  -  320 pts  -  EU");
            client.send("click 400 178"); // search field
            client.send("type Bob");
            client.until("screen", "text 300,196: Bob  -  Rank #2  -  210 pts  -  NA");
            client.expect("text 300,210: \uE001 LT2  \uE003 HT1  \uE006 LT3");

            // a slower search started before the last one leaves its result alone
            client.send("click 380 45"); // Display tab: a primary that finds no one
            client.send("click 400 232");
            client.send("clear");
            client.send("type " + Client.BASE + "/none");
            client.send("click 580 45");
            client.send("click 400 178");
            client.send("type Carol"); // "Lookup timed out." after 6 seconds
            client.until("screen", "text 300,196: Searching...");
            client.send("clear");
            client.send("type Bob");
            client.until("screen", "text 300,196: Bob  -  Rank #2");
            Thread.sleep(6000);
            client.send("screen");
            client.expect("text 300,196: Bob  -  Rank #2");
        }
    }
}
