// Stand-in for Minecraft's CyclingButtonWidget (intermediary class_5676) and its builder: a click moves to the next value.
package net.minecraft;

import java.util.Collection;
import java.util.List;
import java.util.function.Function;

public class class_5676<T> extends class_339 {
    private final class_2561 label;
    private final List<T> values;
    private final Function<T, class_2561> valueToText;
    private final class_5679<T> callback;
    private T value;

    class_5676(int x, int y, int w, int h, class_2561 label, class_5677<T> b, class_5679<T> callback) {
        super(x, y, w, h, label);
        this.label = label;
        this.values = b.values;
        this.valueToText = b.valueToText;
        this.callback = callback;
        this.value = b.initial;
        showValue();
    }

    public static class_5677<Boolean> method_32614(boolean initial) {
        // Uses literal ON and OFF texts, where Minecraft uses its translated on and off texts.
        return new class_5677<Boolean>(v -> class_2561.method_43470(v ? "ON" : "OFF"), initial).method_32620(List.of(true, false));
    }

    public static <T> class_5677<T> method_32606(Function<T, class_2561> valueToText, T initial) {
        return new class_5677<>(valueToText, initial);
    }

    /**
     * Always steps forward, unlike Minecraft, where a click with Shift held steps back to the
     * previous value.
     */
    @Override protected void onClick(double mouseX, double mouseY) {
        value = values.get((values.indexOf(value) + 1) % values.size());
        showValue();
        callback.onValueChange(this, value);
    }

    private void showValue() {
        method_25355(class_2561.method_43473().method_10852(label).method_10852(class_2561.method_43470(": "))
                .method_10852(valueToText.apply(value)));
    }

    public interface class_5679<T> {
        void onValueChange(class_5676<T> button, T value);
    }

    public static class class_5677<T> {
        private final Function<T, class_2561> valueToText;
        private final T initial;
        private List<T> values = List.of();

        class_5677(Function<T, class_2561> valueToText, T initial) {
            this.valueToText = valueToText;
            this.initial = initial;
        }

        public class_5677<T> method_32620(Collection<T> values) {
            this.values = List.copyOf(values);
            return this;
        }

        public class_5676<T> method_32617(int x, int y, int w, int h, class_2561 label, class_5679<T> callback) {
            return new class_5676<>(x, y, w, h, label, this, callback);
        }
    }
}
