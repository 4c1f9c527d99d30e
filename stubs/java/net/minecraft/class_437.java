// Stand-in for Minecraft's Screen (intermediary class_437): its size, its widgets, and the clicks the client hands it.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_437 {
    protected final class_2561 title;
    public int field_22789;
    public int field_22790;
    protected class_327 field_22793;
    private final List<class_339> children = new ArrayList<>();
    private class_339 focused;

    protected class_437(class_2561 title) { this.title = title; }

    protected void method_25426() {}

    protected <T extends class_339> T method_37063(T widget) {
        children.add(widget);
        return widget;
    }

    protected void method_41843() {
        children.clear();
        focused = null;
        method_25426();
    }

    public void method_25393() {}

    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        for (class_339 w : children) w.render(g);
    }

    public void method_25419() { class_310.method_1551().method_1507(null); }

    void init(int width, int height) {
        field_22789 = width;
        field_22790 = height;
        field_22793 = new class_327();
        method_41843();
    }

    /** A left click: the widget under the point takes focus and the click. */
    public void click(double x, double y) {
        focused = null;
        for (class_339 w : List.copyOf(children)) {
            if (w.isMouseOver(x, y)) {
                focused = w;
                w.onClick(x, y);
                return;
            }
        }
    }

    public class_339 focused() { return focused; }
}
