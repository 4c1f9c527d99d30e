package com.telritro.lighttiertagger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Persisted settings. {@code selectedKit} is one of {@link #KITS}; the virtual
 * {@code "highest"} picks the best-scoring kit per player.
 */
public class Config {
    public static final List<String> KITS = List.of(
            "highest", "vanilla", "sword", "axe", "pot", "nethop", "smp", "uhc", "mace");

    /** Default primary API (bulk mode) and default backup API (per-player mode). */
    public static final String DEFAULT_API_BASE  = "https://www.mcpvp.com/tiers/data";
    public static final String DEFAULT_BACKUP_API = "https://mctiers.com/api";

    public boolean enabled       = true;
    /** Show the tag in the player tab/list. */
    public boolean showInTab     = true;
    /** Show the tag as a nametag floating above the player's head. */
    public boolean showAboveHead = true;
    /** Prepend a kit icon next to the tier badge? */
    public boolean showKitIcon   = true;

    /** One of {@link #KITS}. Default = sword. */
    public String selectedKit = "sword";

    /** How often (hours) to re-pull the bulk list. */
    public int cacheHours = 6;

    /**
     * Primary API base. Accepts two URL styles:
     *   - ".../tiers/data"      -> bulk mode, paginated requests pull everything
     *   - anything else         -> per-player mode ({@code <base>/profile/<uuid>})
     */
    public String apiBaseUrl    = DEFAULT_API_BASE;
    /** Per-player API tried when the primary yields no data. Empty = no backup. */
    public String backupApiUrl  = DEFAULT_BACKUP_API;

    /** Per-kit item chosen by the user. Missing entries fall back to {@link Icons#DEFAULT_KIT_ICON}. */
    public Map<String, String> kitIcons = new HashMap<>();

    /** In-memory change stamp used for cache invalidation. Not serialized. */
    public transient int formatVersion = 0;

    public String iconFor(String kit) {
        String v = kitIcons == null ? null : kitIcons.get(kit);
        if (v != null && Icons.ITEMS.contains(v)) return v;
        return Icons.DEFAULT_KIT_ICON.getOrDefault(kit, "diamond_sword");
    }

    public void setIcon(String kit, String item) {
        if (kitIcons == null) kitIcons = new HashMap<>();
        kitIcons.put(kit, item);
        formatVersion++;
    }
}
