/*
 * Keeps a concurrent UUID-to-result cache of player tier data and fills it from HTTP JSON APIs,
 * choosing bulk or per-player fetching by whether the configured base URL ends in /tiers/data.
 * Callers go through getOrQueue or queue; the inFlight set keeps each UUID in the queue at most
 * once, and two daemon worker threads drain it. In bulk mode a separate thread pages through the
 * whole list and writes every player into the cache, while workers only wait for their UUID to
 * appear; otherwise workers request /profile/<id> from the primary base. Either way a worker may
 * then try the backup base before storing the outcome, including a null that means no data. Queued
 * UUIDs are only processed after start has created the workers.
 */
package com.telritro.lighttiertagger;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.class_2561;

/**
 * HTTP client + lookup cache for the tier system.
 *
 * Supports TWO API modes, detected from the configured base URL:
 *
 * - **Bulk mode** ({@code .../tiers/data}): paginated requests return ALL
 *   players including their full {@code rankings} map. We fetch once, cache
 *   everything, and refresh on a schedule.
 * - **Per-player mode**: a {@code /profile/<uuid>} request per player through
 *   a worker pool.
 *
 * Mode picks the request shape; the rest of the code doesn't care.
 */
public class TierApi {

    /**
     * One client serves the Mojang, profile and bulk requests; each request below sets its own
     * overall timeout on top of this 8 s connect limit.
     */
    private final HttpClient http = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(8))
            .followRedirects(HttpClient.Redirect.NORMAL)
            .build();

    /** Cached lookup result for one player with the time it was stored. */
    public static final class CacheEntry {
        public final Entry data;       // null = not found or lookup failed
        /**
         * Wall-clock milliseconds at store time; getOrQueue compares it with maxAgeMs to decide on
         * a refetch.
         */
        public final long timestamp;
        CacheEntry(Entry data, long ts) { this.data = data; this.timestamp = ts; }
    }

    public static final class Entry {
        public final UUID uuid;
        public final String name;
        public final int points;
        public final int overall;
        public final String region;
        public final Map<String, KitRanking> rankings;

        Entry(UUID uuid, String name, int points, int overall, String region,
              Map<String, KitRanking> rankings) {
            this.uuid = uuid;
            this.name = name;
            this.points = points;
            this.overall = overall;
            this.region = region;
            this.rankings = rankings;
        }

        /** Ranking for a specific kit, or the best-scoring one when kit = "highest". */
        public KitRanking rankingFor(String kit) {
            // Picks the ranking with the lowest score, retired ones included; ties go to the first
            // met in the map's iteration order, and an empty map yields null. Example: HT2 scores
            // 4 and LT1 scores 3, so LT1 is returned.
            if ("highest".equals(kit)) {
                KitRanking best = null;
                for (KitRanking r : rankings.values()) {
                    if (best == null || r.score() < best.score()) best = r;
                }
                return best;
            }
            // Null when the player has no ranking for this kit.
            return rankings.get(kit);
        }

        /** Lazily-built tier component, cached and keyed by (kit, showIcon, formatVersion). */
        private volatile String tagCacheKey;
        private volatile class_2561 tagCache;

        /**
         * Rebuilds only when kit, showIcon or the config's formatVersion changed, so
         * Config.setIcon's increment invalidates every entry's tag. Example: kit "sword" with an
         * icon at version 3 gives the key "sword+:3".
         */
        public class_2561 cachedTag(String kit, boolean showIcon) {
            // Before the config is loaded the version counts as 0.
            int ver = LightTierTagger.config() == null ? 0 : LightTierTagger.config().formatVersion;
            String key = (kit == null ? "" : kit) + (showIcon ? "+" : "-") + ":" + ver;
            if (key.equals(tagCacheKey)) return tagCache;
            class_2561 built = TierFormat.formatTag(this, kit, showIcon);
            // tagCache is stored before tagCacheKey; the other order would let a reader match the
            // new key while still getting the old tag.
            tagCache = built;
            tagCacheKey = key;
            return built;
        }
    }

    public static final class KitRanking {
        public final int tier;
        public final int pos;      // 0 = HT, 1 = LT
        public final boolean retired;

        KitRanking(int tier, int pos, boolean retired) {
            this.tier = tier;
            this.pos = pos;
            this.retired = retired;
        }

        public String label() {
            // Any pos other than 0 is labelled LT.
            return (pos == 0 ? "HT" : "LT") + tier;
        }

        /** Lower = better. */
        public int score() {
            // Example: HT1 = 2, LT1 = 3, HT2 = 4, so each tier's HT ranks just above its LT and
            // both rank above the next tier.
            return tier * 2 + pos;
        }
    }

    /** Number of worker threads draining the queue. */
    private static final int WORKER_COUNT = 2;
    /** Pause each worker takes after handling one player. */
    private static final long REQUEST_INTERVAL_MS = 80;

    /**
     * Also holds entries whose data is null, recording that a lookup found nothing.
     */
    private final Map<UUID, CacheEntry> cache = new ConcurrentHashMap<>();
    /**
     * Keys are lowercased names; entries are never removed.
     */
    private final Map<String, UUID> nameToUuid = new ConcurrentHashMap<>();
    private final BlockingQueue<UUID> queue = new LinkedBlockingQueue<>();
    /**
     * Holds each UUID from the moment it is queued until a worker finishes with it.
     */
    private final Set<UUID> inFlight = ConcurrentHashMap.newKeySet();

    /**
     * True while the bulk thread runs; workers stop waiting for the cache once it turns false.
     */
    private final AtomicBoolean bulkRefreshing = new AtomicBoolean(false);
    /**
     * Starting at 0 means the first triggerBulkRefresh call always passes the interval check.
     */
    private volatile long lastBulkRefresh = 0L;
    private volatile boolean started = false;

    // -------- Endpoints --------

    private static final String MOJANG_URL = System.getProperty("lighttiertagger.mojangApi", "https://api.mojang.com/users/profiles/minecraft/");

    /**
     * Reads the config on every call, so a changed apiBaseUrl affects the next request and can
     * switch modes; a null or blank value falls back to the default.
     */
    private String apiBase() {
        Config c = LightTierTagger.config();
        String base = c == null || c.apiBaseUrl == null || c.apiBaseUrl.isBlank()
                ? Config.DEFAULT_API_BASE : c.apiBaseUrl;
        return trimSlash(base);
    }

    /** Backup per-player endpoint; empty when none is configured. */
    private String backupBase() {
        Config c = LightTierTagger.config();
        // Before the config is loaded the default backup is used, while a blank configured value
        // turns the backup off.
        if (c == null) return Config.DEFAULT_BACKUP_API;
        String b = c.backupApiUrl;
        if (b == null || b.isBlank()) return ""; // empty = no backup configured
        return trimSlash(b);
    }

    private boolean hasBackup() {
        return !backupBase().isEmpty();
    }

    private static String trimSlash(String s) {
        // Removes one trailing slash only.
        return s.endsWith("/") ? s.substring(0, s.length() - 1) : s;
    }

    private static boolean isBulkUrl(String base) {
        // The suffix check ignores case.
        return base.toLowerCase(Locale.ROOT).endsWith("/tiers/data");
    }

    private boolean isBulkMode() {
        return isBulkUrl(apiBase());
    }

    // -------- Lifecycle --------

    public void start() {
        // Later calls return without starting more workers.
        if (started) return;
        started = true;
        for (int i = 0; i < WORKER_COUNT; i++) {
            Thread t = new Thread(this::workerLoop, "LightTierTagger-Worker-" + i);
            t.setDaemon(true);
            t.start();
        }
        if (isBulkMode()) triggerBulkRefresh();
    }

    // -------- Public queries --------

    public Entry getCached(UUID id) {
        CacheEntry e = cache.get(id);
        // Null for an uncached UUID and for a cached miss alike; isCached tells the two apart.
        return e == null ? null : e.data;
    }

    public boolean isCached(UUID uuid) {
        return cache.containsKey(uuid);
    }

    /**
     * Returns cached data even when stale and queues a refresh once it is older than maxAgeMs; an
     * unknown UUID is queued and null returned. Example: maxAgeMs 60000 with an entry stored 90 s
     * ago returns the old data and queues a refetch.
     */
    public Entry getOrQueue(UUID uuid, long maxAgeMs) {
        if (uuid == null) return null;
        CacheEntry e = cache.get(uuid);
        long now = System.currentTimeMillis();
        if (e != null) {
            if (now - e.timestamp > maxAgeMs) queue(uuid);
            return e.data;
        }
        queue(uuid);
        return null;
    }

    public void queue(UUID uuid) {
        if (uuid == null) return;
        // In bulk mode every queue call asks for a bulk refresh, which triggerBulkRefresh drops
        // unless the cacheHours interval has passed and none is running.
        if (isBulkMode()) triggerBulkRefresh();
        // add returns false while the UUID is already queued or being handled, so it is not
        // offered twice.
        if (inFlight.add(uuid)) queue.offer(uuid);
    }

    /** Blocking name -> UUID lookup with a shared cache keyed by lowercase name. */
    public Optional<UUID> resolveName(String name) {
        if (name == null || name.isBlank()) return Optional.empty();
        // Lowercasing lets different spellings of a name share one cache entry, while the request
        // still uses the name as typed.
        String key = name.toLowerCase(Locale.ROOT);
        UUID cached = nameToUuid.get(key);
        if (cached != null) return Optional.of(cached);
        try {
            HttpRequest req = HttpRequest.newBuilder(URI.create(MOJANG_URL + name))
                    .header("Accept", "application/json")
                    .timeout(Duration.ofSeconds(10))
                    .GET()
                    .build();
            HttpResponse<String> resp = http.send(req, HttpResponse.BodyHandlers.ofString());
            // A non-200 reply is not cached, so the next call for that name tries the request
            // again.
            if (resp.statusCode() != 200) return Optional.empty();
            JsonObject o = JsonParser.parseString(resp.body()).getAsJsonObject();
            // parseUuid accepts both the dashed and the 32-character form.
            UUID id = parseUuid(o.get("id").getAsString());
            nameToUuid.put(key, id);
            return Optional.of(id);
        } catch (Exception ex) {
            return Optional.empty();
        }
    }

    // -------- Worker loop --------

    private void workerLoop() {
        while (true) {
            UUID uuid;
            try {
                // Blocks until a UUID is queued.
                uuid = queue.take();
            } catch (InterruptedException ie) {
                return;
            }
            try {
                Entry result = null;
                boolean failed = false;

                // The mode is checked again for each UUID, so a config change applies from the
                // next one.
                if (isBulkMode()) {
                    // In bulk mode the worker just waits for its target cache slot to
                    // fill up as the refresh thread paginates through the full list.
                    long deadline = System.currentTimeMillis() + 8_000;
                    // Stops as soon as the entry has data, once no bulk refresh is running, or
                    // after 8 s; a player absent from the bulk list therefore ends with a null
                    // result.
                    while (System.currentTimeMillis() < deadline) {
                        CacheEntry e = cache.get(uuid);
                        if (e != null && e.data != null) { result = e.data; break; }
                        if (!bulkRefreshing.get()) break;
                        try { Thread.sleep(150); } catch (InterruptedException ie) { return; }
                    }
                } else {
                    // Per-player mode: hit the primary.
                    try { result = fetchProfile(apiBase(), uuid); } catch (Exception ex) { failed = true; }
                }
                // Either mode: fall back to a per-player backup if nothing was found.
                if (result == null && hasBackup() && !isBulkUrl(backupBase())) {
                    try { result = fetchProfile(backupBase(), uuid); } catch (Exception ex) { failed = true; }
                }
                // A failed request keeps what was cached before.
                if (result == null && failed) result = getCached(uuid);

                // A null result is stored too, so a player without data counts as cached until
                // maxAgeMs has passed.
                cache.put(uuid, new CacheEntry(result, System.currentTimeMillis()));
            } catch (Exception ex) {
                LightTierTagger.LOGGER.debug("tier fetch failed for {}: {}", uuid, ex.toString());
            } finally {
                // Runs even after an exception, so the UUID can be queued again later.
                inFlight.remove(uuid);
            }
            // Space out requests so we don't thrash the server.
            try { Thread.sleep(REQUEST_INTERVAL_MS); } catch (InterruptedException ie) { return; }
        }
    }

    private Entry fetchProfile(String base, UUID uuid) throws Exception {
        // The profile path uses the UUID's 32 hex characters without dashes.
        String id = uuid.toString().replace("-", "");
        HttpRequest req = HttpRequest.newBuilder(URI.create(base + "/profile/" + id))
                .header("Accept", "application/json")
                .timeout(Duration.ofSeconds(12))
                .GET().build();
        HttpResponse<String> resp = http.send(req, HttpResponse.BodyHandlers.ofString());
        // A 404 means no data and returns null; any other non-200 throws, which makes the worker
        // count the lookup as failed.
        if (resp.statusCode() == 404) return null;
        if (resp.statusCode() != 200) throw new RuntimeException("HTTP " + resp.statusCode());
        return parseProfile(JsonParser.parseString(resp.body()).getAsJsonObject());
    }

    // -------- Bulk refresh --------

    private static final int PAGE_SIZE = 100;
    private static final int MAX_LEADERBOARD_PAGES = 50;

    private void triggerBulkRefresh() {
        long now = System.currentTimeMillis();
        // A cacheHours below 1 counts as 1; the default of 6 gives 21,600,000 ms.
        long interval = Math.max(1, LightTierTagger.config().cacheHours) * 3_600_000L;
        if (now - lastBulkRefresh < interval) return;
        // Only the caller that flips the flag from false to true starts a thread, so at most one
        // bulk refresh runs at a time.
        if (!bulkRefreshing.compareAndSet(false, true)) return;

        Thread t = new Thread(() -> {
            try {
                doBulkRefresh();
            } catch (Throwable ex) {
                LightTierTagger.LOGGER.warn("Bulk tier refresh failed", ex);
            } finally {
                bulkRefreshing.set(false);
                // Also set after a failed refresh, so the next attempt waits a full interval.
                lastBulkRefresh = System.currentTimeMillis();
            }
        }, "LightTierTagger-Bulk");
        t.setDaemon(true);
        t.start();
    }

    private void doBulkRefresh() throws Exception {
        int offset = 0;
        int pagesFetched = 0;
        // One timestamp is shared by every entry written during this refresh.
        long now = System.currentTimeMillis();
        // Caps the refresh at 50 pages; with the default step that is offsets 0 through 4900.
        while (pagesFetched++ < MAX_LEADERBOARD_PAGES) {
            HttpRequest req = HttpRequest.newBuilder(
                            URI.create(apiBase() + "?offset=" + offset))
                    .header("Accept", "application/json")
                    .timeout(Duration.ofSeconds(15))
                    .GET().build();
            HttpResponse<String> resp = http.send(req, HttpResponse.BodyHandlers.ofString());
            if (resp.statusCode() != 200) break;

            JsonObject root = JsonParser.parseString(resp.body()).getAsJsonObject();
            JsonArray players = root.has("players") && root.get("players").isJsonArray()
                    ? root.getAsJsonArray("players") : null;
            if (players == null || players.size() == 0) break;

            for (JsonElement el : players) {
                if (!el.isJsonObject()) continue;
                Entry e = parseProfile(el.getAsJsonObject());
                // Players already cached are overwritten; those missing from the list keep their
                // older entries.
                if (e != null) cache.put(e.uuid, new CacheEntry(e, now));
            }

            boolean hasMore = root.has("hasMore") && root.get("hasMore").getAsBoolean();
            if (!hasMore) break;
            // Uses the server's nextOffset when present, otherwise advances by 100, so 200 becomes
            // 300.
            int next = root.has("nextOffset") ? root.get("nextOffset").getAsInt() : offset + PAGE_SIZE;
            // An offset that does not move forward ends the loop instead of fetching the same page
            // again.
            if (next <= offset) break;
            offset = next;
        }
        LightTierTagger.LOGGER.info("Bulk tier refresh complete: {} cached", cache.size());
    }

    // -------- JSON parsing (shared by both API modes) --------

    /** Parses one player's object. Returns null if required fields are missing or malformed. */
    private static Entry parseProfile(JsonObject o) {
        try {
            // Missing or malformed uuid or name throws here, and the catch below turns that into a
            // null profile.
            UUID id = parseUuid(o.get("uuid").getAsString());
            String name = o.get("name").getAsString();

            int points = o.has("points") && !o.get("points").isJsonNull() ? o.get("points").getAsInt() : 0;
            int overall = 0;
            // Takes "overall" first, then "rank", and otherwise leaves 0.
            if (o.has("overall") && !o.get("overall").isJsonNull()) overall = o.get("overall").getAsInt();
            else if (o.has("rank") && !o.get("rank").isJsonNull()) overall = o.get("rank").getAsInt();
            String region = o.has("region") && !o.get("region").isJsonNull() ? o.get("region").getAsString() : "";

            Map<String, KitRanking> rankings = new HashMap<>();
            if (o.has("rankings") && o.get("rankings").isJsonObject()) {
                for (Map.Entry<String, JsonElement> kv : o.getAsJsonObject("rankings").entrySet()) {
                    KitRanking r = parseRanking(kv.getValue());
                    if (r != null) rankings.put(kv.getKey(), r);
                }
            }
            // Fallback: per-kit "HT1"/"LT1" string map + a kitRetired map.
            if (rankings.isEmpty() && o.has("kitRanks") && o.get("kitRanks").isJsonObject()) {
                JsonObject retiredMap = o.has("kitRetired") && o.get("kitRetired").isJsonObject()
                        ? o.getAsJsonObject("kitRetired") : new JsonObject();
                for (Map.Entry<String, JsonElement> kv : o.getAsJsonObject("kitRanks").entrySet()) {
                    KitRanking r = parseLegacyRanking(kv.getValue(),
                            retiredMap.has(kv.getKey()) && retiredMap.get(kv.getKey()).getAsBoolean());
                    if (r != null) rankings.put(kv.getKey(), r);
                }
            }

            return new Entry(id, name, points, overall, region, rankings);
        } catch (Exception e) {
            return null;
        }
    }

    private static KitRanking parseRanking(JsonElement el) {
        if (!el.isJsonObject()) return null;
        JsonObject r = el.getAsJsonObject();
        if (!r.has("tier")) return null;
        // A non-numeric tier throws, which parseProfile catches, so the whole profile comes back
        // null.
        int tier = r.get("tier").getAsInt();
        // A missing pos is read as 0, that is HT.
        int pos = r.has("pos") ? r.get("pos").getAsInt() : 0;
        boolean retired = r.has("retired") && r.get("retired").getAsBoolean();
        return new KitRanking(tier, pos, retired);
    }

    /** Parses "HT1"/"LT5" style strings. */
    private static KitRanking parseLegacyRanking(JsonElement el, boolean retired) {
        if (!el.isJsonPrimitive()) return null;
        String s = el.getAsString();
        // At least three characters: a two-letter prefix plus one digit or more.
        if (s == null || s.length() < 3) return null;
        int tier;
        // Example: "HT1" becomes "1" after the two-letter prefix, giving tier 1.
        try { tier = Integer.parseInt(s.substring(2).trim()); } catch (Exception ex) { return null; }
        // Only an uppercase H as the first letter gives HT; any other first letter is read as LT,
        // so "LT5" gives pos 1 and tier 5.
        int pos = s.charAt(0) == 'H' ? 0 : 1;
        return new KitRanking(tier, pos, retired);
    }

    private static UUID parseUuid(String s) {
        if (s.contains("-")) return UUID.fromString(s);
        // Splits a 32-character id into 8-4-4-4-12 groups; a shorter string throws, which every
        // caller catches.
        return UUID.fromString(s.substring(0, 8) + "-" + s.substring(8, 12) + "-" +
                s.substring(12, 16) + "-" + s.substring(16, 20) + "-" + s.substring(20));
    }
}
