// Stand-in for Minecraft's TextRenderer (intermediary class_327): there is no renderer; screens only hand it on.
package net.minecraft;

public class class_327 {}
