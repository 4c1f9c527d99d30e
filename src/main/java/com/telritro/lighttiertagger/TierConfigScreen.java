/*
 * Builds a three-tab settings screen for the tier tagger, whose widgets write straight into the
 * shared Config from LightTierTagger.config(). method_25426 adds the tab bar, a Done button and
 * only the selected tab's widgets. The render method draws headers at heights that must match
 * those widget rows. On the tier tab, the player's own entry is read from the API cache or queued,
 * and typing in the search field arms a debounce that method_25393 checks each tick. After a 350
 * ms pause it starts a background thread, which writes volatile result fields that rendering
 * reads. method_25419 saves the config before switching back to the parent.
 */
package com.telritro.lighttiertagger;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_357;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5250;
import net.minecraft.class_5676;

public class TierConfigScreen extends class_437 {

    /**
     * Width of the centred content column; every tab lays out its widgets and headers inside it.
     */
    private static final int CONTENT_WIDTH = 360;
    private static final int ROW_H = 22;
    private static final int ROW_GAP = 8;
    private static final int SECTION_GAP = 18;
    private static final int HEADER_H = 14;
    private static final int TAB_BUTTON_W = 96;
    private static final int TAB_BUTTON_H = 20;
    private static final int TITLE_Y = 14;
    private static final int TAB_BAR_Y = 36;
    private static final int CONTENT_Y_START = 68;
    private static final int BUTTON_W_HALF = 176;

    private enum Tab { DISPLAY, ICONS, TIER }

    private final class_437 parent;
    private Tab currentTab = Tab.DISPLAY;

    /**
     * Centres the content column, e.g. a screen width of 480 gives (480 - 360) / 2 = 60.
     */
    private int contentLeft() { return (this.field_22789 - CONTENT_WIDTH) / 2; }

    /**
     * The field responder writes pendingQuery and lastTypeTime, and method_25393 reads them on the
     * tick; the search thread writes the volatile result fields while rendering reads them.
     */
    private class_342 searchField;
    private String pendingQuery = "";
    private long lastTypeTime;
    private volatile String searchResultText = "";
    private volatile class_2561 searchResultLine;
    private volatile Thread searchThread;

    /**
     * Written by startSelfLookup and by each tick's cache re-poll, read by renderTierContent;
     * volatile because these threads differ.
     */
    private volatile TierApi.Entry selfEntry;
    private volatile UUID selfUuid;
    private volatile String selfName = "";

    public TierConfigScreen(class_437 parent) {
        super(class_2561.method_43470("Light Tier Tagger"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        // Three tabs plus two gaps are 96*3 + 8*2 = 304 wide, so a 480-wide screen gives tabX 88,
        // then 192 and 296 for the other two.
        int tabsTotalW = TAB_BUTTON_W * 3 + ROW_GAP * 2;
        int tabX = (this.field_22789 - tabsTotalW) / 2;
        this.method_37063(makeTabButton(tabX, TAB_BAR_Y, "Display", Tab.DISPLAY));
        this.method_37063(makeTabButton(tabX + TAB_BUTTON_W + ROW_GAP, TAB_BAR_Y, "Icons", Tab.ICONS));
        this.method_37063(makeTabButton(tabX + (TAB_BUTTON_W + ROW_GAP) * 2, TAB_BAR_Y, "Your Tier", Tab.TIER));

        // Done is 120 wide, centred by starting 60 left of the middle, and sits 30 above the
        // bottom edge.
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Done"), b -> method_25419())
            .method_46434(this.field_22789 / 2 - 60, this.field_22790 - 30, 120, 20).method_46431());

        // Only the current tab's widgets are added, so switching tabs depends on this method
        // running again.
        switch (currentTab) {
            case DISPLAY -> buildDisplayTab();
            case ICONS -> buildIconsTab();
            case TIER -> buildTierTab();
        }
    }

    private class_4185 makeTabButton(int x, int y, String label, Tab t) {
        // The selected tab is marked with a "> " prefix, field_1054 formatting and bold.
        boolean selected = currentTab == t;
        class_5250 c = selected
                ? class_2561.method_43470("> " + label).method_27692(class_124.field_1054)
                    .method_27694(s -> s.method_10982(true))
                : class_2561.method_43470(label);
        // The click stores the tab before calling method_41843, so the switch in method_25426
        // picks the new builder.
        return class_4185.method_46430(c, b -> { currentTab = t; method_41843(); })
            .method_46434(x, y, TAB_BUTTON_W, TAB_BUTTON_H).method_46431();
    }

    private void buildDisplayTab() {
        Config cfg = LightTierTagger.config();
        int x = contentLeft();
        // The first row sits under the section header: 68 + 14 + 4 = 86.
        int y = CONTENT_Y_START + HEADER_H + 4;
        this.method_37063(class_5676.method_32614(cfg.enabled)
            .method_32617(x, y, BUTTON_W_HALF, 20, class_2561.method_43470("Enabled"),
                (btn, v) -> cfg.enabled = v));
        this.method_37063(class_5676.method_32614(cfg.showInTab)
            .method_32617(x + BUTTON_W_HALF + ROW_GAP, y, BUTTON_W_HALF, 20, class_2561.method_43470("Show in Tab"),
                (btn, v) -> cfg.showInTab = v));
        y += ROW_H;
        this.method_37063(class_5676.method_32614(cfg.showAboveHead)
            .method_32617(x, y, BUTTON_W_HALF, 20, class_2561.method_43470("Show Above Head"),
                (btn, v) -> cfg.showAboveHead = v));
        this.method_37063(class_5676.method_32614(cfg.showKitIcon)
            .method_32617(x + BUTTON_W_HALF + ROW_GAP, y, BUTTON_W_HALF, 20, class_2561.method_43470("Show Kit Icon"),
                (btn, v) -> { cfg.showKitIcon = v; cfg.formatVersion++; }));

        // From the second row at 108, this jumps 36 + 14 + 8 = 58 to 166, leaving room for the
        // "Tier" header drawn at 148.
        y += SECTION_GAP * 2 + HEADER_H + 8;

        // Cycles through Config.KITS starting from cfg.selectedKit, showing each value through
        // TierFormat.prettyKit.
        class_5676<String> kitBtn = class_5676.method_32606(s -> class_2561.method_43470(TierFormat.prettyKit(s)),
                cfg.selectedKit)
            .method_32620(Config.KITS)
            .method_32617(x, y, BUTTON_W_HALF, 20, class_2561.method_43470("Kit"),
                (btn, v) -> { cfg.selectedKit = v; cfg.formatVersion++; });
        this.method_37063(kitBtn);
        // The slider starts at the stored cacheHours and writes its own value back.
        this.method_37063(new HourSlider(x + BUTTON_W_HALF + ROW_GAP, y, BUTTON_W_HALF, 20, cfg.cacheHours));

        // Another 58-pixel jump puts the URL box at 224, below the "Advanced" header at 206.
        y += SECTION_GAP * 2 + HEADER_H + 8;
        class_342 apiBox = new class_342(this.field_22793, x, y, CONTENT_WIDTH, 20, class_2561.method_43470("Primary API URL"));
        apiBox.method_1880(200);
        apiBox.method_1852(cfg.apiBaseUrl == null ? Config.DEFAULT_API_BASE : cfg.apiBaseUrl);
        apiBox.method_47404(class_2561.method_43470(Config.DEFAULT_API_BASE));
        // A null or blank entry falls back to DEFAULT_API_BASE, so the primary URL is never stored
        // empty; other input is trimmed.
        apiBox.method_1863(s -> cfg.apiBaseUrl = (s == null || s.isBlank())
            ? Config.DEFAULT_API_BASE : s.trim());
        this.method_37063(apiBox);

        // The backup box sits 26 lower, at 250.
        y += ROW_H + 4;
        class_342 backupBox = new class_342(this.field_22793, x, y, CONTENT_WIDTH, 20, class_2561.method_43470("Backup API URL"));
        backupBox.method_1880(200);
        backupBox.method_1852(cfg.backupApiUrl == null ? Config.DEFAULT_BACKUP_API : cfg.backupApiUrl);
        backupBox.method_47404(class_2561.method_43470(Config.DEFAULT_BACKUP_API + "  (blank to disable)"));
        // Unlike the primary URL, blank input is kept as typed after trimming, and null becomes
        // "", matching the "blank to disable" placeholder.
        backupBox.method_1863(s -> cfg.backupApiUrl = (s == null) ? "" : s.trim());
        this.method_37063(backupBox);
    }

    private void buildIconsTab() {
        Config cfg = LightTierTagger.config();
        int x = contentLeft();
        int y = CONTENT_Y_START + HEADER_H + 4;

        // row advances only for kits that get a button, so skipping "highest" leaves no hole; e.g.
        // the fourth button (row 3) lands in column 1, row 1, at x + 184 and y + 22.
        int row = 0;
        for (String kit : Config.KITS) {
            if ("highest".equals(kit)) continue;
            int col = row % 2;
            int rIdx = row / 2;
            int bx = x + col * (BUTTON_W_HALF + ROW_GAP);
            int by = y + rIdx * ROW_H;

            String currentIcon = cfg.iconFor(kit);
            String prettyKit = TierFormat.prettyKit(kit);
            // The label joins the pretty kit name, the item's glyph in ICON_STYLE and the item's
            // pretty name; each click steps through Icons.ITEMS and stores the pick with
            // cfg.setIcon.
            class_5676<String> iconBtn = class_5676.method_32606(item -> class_2561.method_43473()
                    .method_10852(class_2561.method_43470(prettyKit + ": "))
                    .method_10852(class_2561.method_43470(Icons.glyph(item)).method_27696(TierFormat.ICON_STYLE))
                    .method_10852(class_2561.method_43470(" " + Icons.prettyItem(item))), currentIcon)
                .method_32620(Icons.ITEMS)
                .method_32617(bx, by, BUTTON_W_HALF, 20, class_2561.method_43470(prettyKit),
                    (btn, v) -> cfg.setIcon(kit, v));
            this.method_37063(iconBtn);
            row++;
        }
    }

    private void buildTierTab() {
        // Runs each time this tab is built, so the cache is re-read or a lookup is queued on every
        // visit.
        startSelfLookup();

        // 68 + 14 + 4 + 66 + 18 = 170, which places the field just under the "Search Another
        // Player" header drawn at 152.
        int y = CONTENT_Y_START + HEADER_H + 4 + (ROW_H * 3) + SECTION_GAP;
        int x = contentLeft();
        searchField = new class_342(this.field_22793, x, y, CONTENT_WIDTH, 20, class_2561.method_43470("Search"));
        searchField.method_1880(16);
        searchField.method_47404(class_2561.method_43470("Enter a player's name..."));
        // Each edit restarts the debounce clock and clears the shown result, so an old answer
        // disappears while the user types.
        searchField.method_1863(s -> {
            pendingQuery = (s == null) ? "" : s.trim();
            lastTypeTime = System.currentTimeMillis();
            searchResultText = "";
            searchResultLine = null;
        });
        this.method_37063(searchField);
    }

    /**
     * Takes the name and UUID from method_1548 and uses the cached entry, or queues a fetch when
     * there is none. Any exception is swallowed, which leaves the fields as they were and the tab
     * showing "Loading...".
     */
    private void startSelfLookup() {
        try {
            class_310 mc = class_310.method_1551();
            if (mc.method_1548() != null) {
                selfName = mc.method_1548().method_1676();
                selfUuid = mc.method_1548().method_44717();
                if (selfUuid != null) {
                    selfEntry = LightTierTagger.api().getCached(selfUuid);
                    if (selfEntry == null) LightTierTagger.api().queue(selfUuid);
                }
            }
        } catch (Exception ignored) {}
    }

    @Override
    public void method_25393() {
        super.method_25393();
        // Work happens only on the tier tab; the self entry is re-polled each tick until the
        // queued lookup fills the cache.
        if (currentTab == Tab.TIER) {
            if (selfUuid != null && selfEntry == null) {
                selfEntry = LightTierTagger.api().getCached(selfUuid);
            }
            // Start the search once typing has paused for a moment
            if (!pendingQuery.isEmpty() && System.currentTimeMillis() - lastTypeTime > 350) {
                // Clearing the query before the call fires each pause once; e.g. a last keystroke
                // at t starts one search on the first tick after t + 350 ms.
                String q = pendingQuery;
                pendingQuery = "";
                runSearch(q);
            }
        }
    }

    /**
     * Sets "Searching..." at once on the calling thread. The worker then resolves the name, reads
     * or queues the cache, and writes either a message or a summary plus kit line.
     */
    private void runSearch(String name) {
        searchResultText = "Searching...";
        searchResultLine = null;
        Thread t = new Thread(() -> {
            Optional<UUID> idOpt = LightTierTagger.api().resolveName(name);
            if (Thread.currentThread() != searchThread) return; // a newer search took over
            if (idOpt.isEmpty()) {
                searchResultText = "Player \"" + name + "\" not found.";
                return;
            }
            UUID id = idOpt.get();
            TierApi.Entry cached = LightTierTagger.api().getCached(id);
            if (cached == null) {
                LightTierTagger.api().queue(id);
                // Polls every 150 ms for up to 6000 ms, about 40 attempts; an interrupt ends the
                // thread without writing any result.
                long start = System.currentTimeMillis();
                // Poll the cache until the queued lookup lands or the wait runs out
                for (; cached == null && System.currentTimeMillis() - start < 6000; cached = LightTierTagger.api().getCached(id)) {
                    try { Thread.sleep(150); } catch (InterruptedException ie) { return; }
                }
            }
            if (Thread.currentThread() != searchThread) return; // a newer search took over
            if (cached == null) {
                searchResultText = "Lookup timed out.";
                return;
            }
            // An entry with no rankings gets a text-only message and no kit line.
            if (cached.rankings.isEmpty()) {
                searchResultText = "\"" + cached.name + "\" is not ranked.";
                searchResultLine = null;
                return;
            }
            // The summary reads like "Name  -  Rank #N  -  P pts  -  Region", with the per-kit
            // line drawn beneath it.
            searchResultText = cached.name
                    + "  -  Rank #" + cached.overall
                    + "  -  " + cached.points + " pts"
                    + "  -  " + cached.region;
            searchResultLine = buildKitLine(cached);
        }, "LightTierTagger-Search");
        // searchThread is assigned before start, so each worker's identity check sees the newest
        // thread, and only the latest search writes results.
        searchThread = t;
        // As a daemon, a pending search does not keep the JVM running.
        t.setDaemon(true);
        t.start();
    }

    /**
     * Joins formatted rankings in Config.KITS order, skipping "highest" and any kit absent from
     * the entry. first stops a separator before the first item, and an entry with no matching kits
     * yields an empty line.
     */
    private class_2561 buildKitLine(TierApi.Entry entry) {
        class_5250 line = class_2561.method_43473();
        boolean first = true;
        for (String kit : Config.KITS) {
            if ("highest".equals(kit)) continue;
            TierApi.KitRanking r = entry.rankings.get(kit);
            if (r == null) continue;
            if (!first) line.method_10852(class_2561.method_43470("  ").method_27692(class_124.field_1063));
            line.method_10852(TierFormat.formatRanking(r, kit, true));
            first = false;
        }
        return line;
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float partialTick) {
        // The base render runs first, so the title, divider and tab text are drawn over it.
        super.method_25394(g, mouseX, mouseY, partialTick);

        g.method_27534(this.field_22793, class_2561.method_43470("Light Tier Tagger")
                .method_27692(class_124.field_1065)
                .method_27694(s -> s.method_10982(true)),
            this.field_22789 / 2, TITLE_Y, 0xFFFFFFFF);

        // The divider sits at 36 + 20 + 8 = 64, just under the tab bar, and extends 6 pixels past
        // each side of the content column.
        int divY = TAB_BAR_Y + TAB_BUTTON_H + 8;
        g.method_25294(contentLeft() - 6, divY,
                contentLeft() + CONTENT_WIDTH + 6, divY + 1, 0x40FFFFFF);

        switch (currentTab) {
            case DISPLAY -> renderDisplayHeaders(g);
            case ICONS -> renderIconsHeader(g);
            case TIER -> renderTierContent(g);
        }
    }

    /**
     * Draws the bold label with a 1-pixel rule 9 pixels lower across the full content width.
     */
    private void sectionHeader(class_332 g, String label, int y) {
        int x = contentLeft();
        class_2561 header = class_2561.method_43470(label)
                .method_27692(class_124.field_1065)
                .method_27694(s -> s.method_10982(true));
        g.method_27535(this.field_22793, header, x, y, 0xFFFFFFFF);
        int lineY = y + 9;
        g.method_25294(x, lineY, x + CONTENT_WIDTH, lineY + 1, 0x55FFC83D);
    }

    /**
     * These offsets must match buildDisplayTab: "Tier" lands at 68 + 14 + 22 + 8 + 36 = 148 and
     * "Advanced" at 148 + 14 + 11 + 15 + 18 = 206, each 18 above its widgets at 166 and 224.
     */
    private void renderDisplayHeaders(class_332 g) {
        int y = CONTENT_Y_START;
        sectionHeader(g, "Display", y);
        y += HEADER_H + ROW_H + 8 + SECTION_GAP * 2;
        sectionHeader(g, "Tier", y);
        y += HEADER_H + ROW_H / 2 + 15 + SECTION_GAP;
        sectionHeader(g, "Advanced", y);
    }

    private void renderIconsHeader(class_332 g) {
        int y = CONTENT_Y_START;
        sectionHeader(g, "Kit Icons", y);
        // The hint uses a fixed height rather than one derived from the number of icon rows.
        int hintY = 182;
        g.method_27535(this.field_22793, class_2561.method_43470("Click a button to cycle through item icons.")
            .method_27692(class_124.field_1063), contentLeft(), hintY, 0xFFFFFFFF);
    }

    /**
     * The own-tier block shows "Loading...", "not ranked" or a summary with a kit line. The search
     * result goes at 152 + 14 + 4 + 20 + 6 = 196, below the search field.
     */
    private void renderTierContent(class_332 g) {
        int x = contentLeft();
        int y = CONTENT_Y_START;
        // The player's name is appended only once startSelfLookup has found one.
        sectionHeader(g, "Your Tier" + (selfName.isEmpty() ? "" : " (" + selfName + ")"), y);
        y += HEADER_H + 4;
        if (selfEntry == null) {
            g.method_27535(this.field_22793, class_2561.method_43470("Loading...")
                .method_27692(class_124.field_1080), x, y, 0xFFFFFFFF);
        } else if (selfEntry.rankings.isEmpty()) {
            g.method_27535(this.field_22793, class_2561.method_43470("You are not ranked.")
                .method_27692(class_124.field_1080), x, y, 0xFFFFFFFF);
        } else {
            g.method_27535(this.field_22793, class_2561.method_43470("Rank #" + selfEntry.overall
                + "  -  " + selfEntry.points + " pts"
                + "  -  " + selfEntry.region)
                .method_27692(class_124.field_1080), x, y, 0xFFFFFFFF);
            y += HEADER_H;
            g.method_27535(this.field_22793, buildKitLine(selfEntry), x, y, 0xFFFFFFFF);
        }

        int searchHeaderY = CONTENT_Y_START + (ROW_H * 3) + SECTION_GAP;
        sectionHeader(g, "Search Another Player", searchHeaderY);
        int rsy = searchHeaderY + HEADER_H + 4 + 20 + 6;
        if (!searchResultText.isEmpty()) {
            g.method_27535(this.field_22793, class_2561.method_43470(searchResultText)
                .method_27692(class_124.field_1080), x, rsy, 0xFFFFFFFF);
            if (searchResultLine != null) {
                g.method_27535(this.field_22793, searchResultLine, x, rsy + HEADER_H, 0xFFFFFFFF);
            }
        }
    }

    @Override
    public void method_25419() {
        // Saving happens before switching screens, so the Done button and this close path both
        // keep the edits.
        LightTierTagger.saveConfig();
        class_310.method_1551().method_1507(parent);
    }

    /**
     * Maps 1 to 24 hours onto the slider's 0 to 1 value as (h - 1) / 23. For 6 hours that is 5/23,
     * about 0.217, and round(0.217 * 23) + 1 gives 6 back. The constructor calls method_25346 so
     * the label is built from that value.
     */
    private static class HourSlider extends class_357 {
        HourSlider(int x, int y, int w, int h, int initial) {
            super(x, y, w, h, class_2561.method_43470("Cache: " + initial + "h"),
                (initial - 1) / 23.0);
            method_25346();
        }
        @Override protected void method_25346() {
            int hours = (int) Math.round(field_22753 * 23) + 1;
            method_25355(class_2561.method_43470("Cache: " + hours + "h"));
        }
        @Override protected void method_25344() {
            int hours = (int) Math.round(field_22753 * 23) + 1;
            // Each change writes the rounded hour count straight into the shared config, which is
            // saved later when the screen closes.
            LightTierTagger.config().cacheHours = hours;
        }
    }
}
