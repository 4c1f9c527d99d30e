package com.telritro.lighttiertagger;

import java.util.List;
import java.util.Map;

/**
 * The 24 selectable kit item icons. Each is a glyph in the mod's icon font.
 */
public final class Icons {
    private Icons() {}

    /** Private-Use-Area codepoint for a glyph = 0xE000 + index in this list. */
    public static final List<String> ITEMS = List.of(
            "end_crystal", "diamond_sword", "diamond_axe", "splash_potion",
            "netherite_chestplate", "diamond_chestplate", "golden_apple", "mace",
            "iron_sword", "iron_axe", "netherite_sword", "netherite_axe",
            "iron_chestplate", "bow", "trident", "totem_of_undying",
            "ender_pearl", "elytra", "fire_charge", "potion", "gold_ingot",
            "enchanted_book", "glistering_melon_slice", "apple");

    /** Default icon per kit. */
    public static final Map<String, String> DEFAULT_KIT_ICON = Map.ofEntries(
            Map.entry("vanilla", "end_crystal"),
            Map.entry("sword",   "diamond_sword"),
            Map.entry("axe",     "diamond_axe"),
            Map.entry("pot",     "splash_potion"),
            Map.entry("nethop",  "netherite_chestplate"),
            Map.entry("smp",     "diamond_chestplate"),
            Map.entry("uhc",     "golden_apple"),
            Map.entry("mace",    "mace"));

    /** The PUA glyph string for an item, or {@code ?} if unknown. */
    public static String glyph(String itemName) {
        int idx = ITEMS.indexOf(itemName);
        if (idx < 0) return "?";
        return String.valueOf((char) (0xE000 + idx));
    }

    /** Prettify an item id for display: {@code splash_potion} -> {@code Splash Potion}. */
    public static String prettyItem(String name) {
        StringBuilder sb = new StringBuilder();
        boolean cap = true;
        for (char c : name.toCharArray()) {
            if (c == '_') { sb.append(' '); cap = true; }
            else if (cap) { sb.append(Character.toUpperCase(c)); cap = false; }
            else sb.append(c);
        }
        return sb.toString();
    }
}
