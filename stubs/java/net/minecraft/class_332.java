// Stand-in for Minecraft's DrawContext (intermediary class_332): no renderer; what is drawn is written as lines.
package net.minecraft;

import java.io.PrintStream;

public class class_332 {
    private final PrintStream out;

    public class_332(PrintStream out) { this.out = out; }

    public void method_27534(class_327 renderer, class_2561 text, int centerX, int y, int color) {
        out.println("text centred " + centerX + "," + y + ": " + text.getString());
    }

    public void method_27535(class_327 renderer, class_2561 text, int x, int y, int color) {
        out.println("text " + x + "," + y + ": " + text.getString());
    }

    /** A filled rectangle: nothing to write. */
    public void method_25294(int x1, int y1, int x2, int y2, int color) {}

    void line(String s) { out.println(s); }
}
