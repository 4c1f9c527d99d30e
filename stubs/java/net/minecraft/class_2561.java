// Stand-in for Minecraft's Text (intermediary class_2561): a literal with a style and appended siblings.
package net.minecraft;

import java.util.List;

public interface class_2561 {
    static class_5250 method_43470(String text) { return new class_5250(text); }

    static class_5250 method_43473() { return new class_5250(""); }

    /** The stand-in's own: the plain text, siblings included, as it would be drawn. */
    String getString();

    class_2583 getStyle();

    List<class_2561> getSiblings();
}
