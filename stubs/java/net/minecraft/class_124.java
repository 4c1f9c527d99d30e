// Stand-in for Minecraft's Formatting (intermediary class_124): the colours the mod uses.
package net.minecraft;

public enum class_124 {
    field_1080(0xAAAAAA), // gray
    field_1054(0xFFFF55), // yellow
    field_1063(0x555555), // dark gray
    field_1065(0xFFAA00); // gold

    public final int color;

    class_124(int color) { this.color = color; }
}
