// Stand-in for Minecraft's TextFieldWidget (intermediary class_342): text up to a maximum length, a placeholder, a listener.
package net.minecraft;

import java.util.function.Consumer;

public class class_342 extends class_339 {
    private String text = "";
    private int maxLength = 32;
    private class_2561 placeholder;
    private Consumer<String> listener;

    public class_342(class_327 renderer, int x, int y, int w, int h, class_2561 message) { super(x, y, w, h, message); }

    /**
     * Longer current text stays; Minecraft cuts it to the new maximum.
     */
    public void method_1880(int max) { maxLength = max; }

    public void method_1852(String s) {
        text = s.length() > maxLength ? s.substring(0, maxLength) : s;
        if (listener != null) listener.accept(text);
    }

    public void method_47404(class_2561 placeholder) { this.placeholder = placeholder; }

    public void method_1863(Consumer<String> listener) { this.listener = listener; }

    /** Characters typed at the end of the text. */
    public void type(String s) { method_1852(text + s); }

    @Override protected String shown() { return text.isEmpty() && placeholder != null ? placeholder.getString() : text; }
}
