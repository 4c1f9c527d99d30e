// Stand-in for Minecraft's PlayerListHud (intermediary class_355): the tab list.
package net.minecraft;

/**
 * Shows only the profile name; Minecraft also applies display names and teams.
 */
public class class_355 {
    /** The name the tab list draws for an entry. */
    public class_2561 method_1918(class_640 entry) { return class_2561.method_43470(entry.method_2966().name()); }
}
