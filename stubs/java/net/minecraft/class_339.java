// Stand-in for Minecraft's ClickableWidget (intermediary class_339): a box with a message that takes clicks.
package net.minecraft;

public abstract class class_339 {
    protected final int x;
    protected final int y;
    protected final int width;
    protected final int height;
    private class_2561 message;

    protected class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public void method_25355(class_2561 message) { this.message = message; }

    /**
     * Unlike Minecraft, this ignores whether the widget is active or visible.
     */
    boolean isMouseOver(double mx, double my) { return mx >= x && my >= y && mx < x + width && my < y + height; }

    protected void onClick(double mouseX, double mouseY) {}

    /** What the widget shows: its message. */
    protected String shown() { return message.getString(); }

    void render(class_332 g) { g.line("widget " + x + "," + y + " " + width + "x" + height + ": " + shown()); }
}
