/*
 * Turns tier ranking data into styled text for display. formatTag picks one kit's ranking from an
 * entry, or the lowest-score ranking when "highest" is selected, then hands it to formatRanking.
 * formatRanking builds the label, colored by tier, with an optional kit glyph in front. Kit names
 * map to display names, and glyphs come from the config or the default icon table and are drawn in
 * a separate icon font.
 */
package com.telritro.lighttiertagger;

import java.util.Map;

import net.minecraft.class_11719;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_2960;
import net.minecraft.class_5250;

public final class TierFormat {

    private TierFormat() {}

    /**
     * Glyphs are drawn in the "lighttiertagger:icons" font, and ICON_STYLE applies that font only
     * to glyph text.
     */
    private static final class_11719 ICON_FONT =
        new class_11719.class_11721(class_2960.method_60655("lighttiertagger", "icons"));
    public static final class_2583 ICON_STYLE = class_2583.field_24360.method_27704(ICON_FONT);

    public static String prettyKit(String kit) {
        return switch (kit) {
            case "highest" -> "Highest";
            case "pot" -> "Pot";
            case "nethop" -> "Nethpot";
            case "smp" -> "SMP";
            case "uhc" -> "UHC";
            // Unknown kits get their first letter capitalised, e.g. "axe" becomes "Axe"; an empty
            // kit string throws here.
            default -> kit.substring(0, 1).toUpperCase() + kit.substring(1);
        };
    }

    public static String kitGlyph(String kit) {
        Config cfg = LightTierTagger.config();
        // Falls back to the built-in default table when no config is loaded.
        String item = cfg == null ? Icons.DEFAULT_KIT_ICON.get(kit) : cfg.iconFor(kit);
        return Icons.glyph(item);
    }

    public static class_2561 formatTag(TierApi.Entry entry, String selectedKit, boolean showIcon) {
        if (entry == null) return null;
        String kitToShow = selectedKit;
        TierApi.KitRanking r;

        if ("highest".equals(selectedKit)) {
            String bestKit = null;
            TierApi.KitRanking best = null;
            // The best ranking is the one with the lowest score
            for (Map.Entry<String, TierApi.KitRanking> kv : entry.rankings.entrySet()) {
                // Strict less-than keeps the first kit seen on ties, so the result depends on the
                // map's iteration order.
                if (best == null || kv.getValue().score() < best.score()) {
                    best = kv.getValue();
                    bestKit = kv.getKey();
                }
            }
            // An entry with no rankings produces no tag.
            if (best == null) return null;
            r = best;
            kitToShow = bestKit;
        } else {
            r = entry.rankings.get(selectedKit);
            if (r == null) return null;
        }

        // Under "highest", kitToShow is the winning kit, so the glyph matches the kit the tier
        // came from.
        return formatRanking(r, kitToShow, showIcon);
    }

    public static class_2561 formatRanking(TierApi.KitRanking r, String kit, boolean showIcon) {
        if (r == null) return null;
        class_5250 out = class_2561.method_43473();
        if (showIcon) {
            // The separating space is appended without ICON_STYLE, so it uses the normal font.
            out.method_10852(class_2561.method_43470(kitGlyph(kit)).method_27696(ICON_STYLE))
               .method_10852(class_2561.method_43470(" "));
        }
        class_2583 tierStyle = class_2583.field_24360.method_36139(colorForTier(r.tier)).method_10982(true);
        if (r.retired) tierStyle = tierStyle.method_10978(true);
        out.method_10852(class_2561.method_43470(r.label()).method_27696(tierStyle));
        return out;
    }

    public static int colorForTier(int tier) {
        return switch (tier) {
            case 1 -> 0xC36BFF;
            case 2 -> 0x5BE6E6;
            case 3 -> 0xFFC83D;
            case 4 -> 0xC8C8C8;
            case 5 -> 0xB87333;
            // Tiers outside 1 to 5 fall back to grey.
            default -> 0xAAAAAA;
        };
    }
}
