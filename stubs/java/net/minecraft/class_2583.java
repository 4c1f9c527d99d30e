// Stand-in for Minecraft's Style (intermediary class_2583): colour, bold, italic and font, each unset when null.
package net.minecraft;

public record class_2583(Integer color, Boolean bold, Boolean italic, class_11719 font) {
    public static final class_2583 field_24360 = new class_2583(null, null, null, null);

    public class_2583 method_27704(class_11719 f) { return new class_2583(color, bold, italic, f); }

    public class_2583 method_36139(int rgb) { return new class_2583(rgb, bold, italic, font); }

    public class_2583 method_10982(Boolean b) { return new class_2583(color, b, italic, font); }

    public class_2583 method_10978(Boolean i) { return new class_2583(color, bold, i, font); }

    class_2583 withParent(class_2583 p) {
        return new class_2583(color != null ? color : p.color, bold != null ? bold : p.bold,
                italic != null ? italic : p.italic, font != null ? font : p.font);
    }
}
