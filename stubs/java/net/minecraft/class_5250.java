// Stand-in for Minecraft's MutableText (intermediary class_5250).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

public class class_5250 implements class_2561 {
    private final String text;
    private class_2583 style = class_2583.field_24360;
    private final List<class_2561> siblings = new ArrayList<>();

    class_5250(String text) { this.text = text; }

    public class_5250 method_10852(class_2561 sibling) { siblings.add(sibling); return this; }

    /**
     * Only the colour of the formatting is kept here; Minecraft's formatted also applies modifiers
     * such as bold, italic or reset.
     */
    public class_5250 method_27692(class_124 formatting) { style = style.method_36139(formatting.color); return this; }

    public class_5250 method_27694(UnaryOperator<class_2583> styler) { style = styler.apply(style); return this; }

    /** Fills in the parts of the style that the given one sets. */
    public class_5250 method_27696(class_2583 s) { style = s.withParent(style); return this; }

    @Override public String getString() {
        StringBuilder sb = new StringBuilder(text);
        for (class_2561 s : siblings) sb.append(s.getString());
        return sb.toString();
    }

    @Override public class_2583 getStyle() { return style; }

    @Override public List<class_2561> getSiblings() { return siblings; }
}
