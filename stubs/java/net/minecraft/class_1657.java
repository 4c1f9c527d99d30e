// Stand-in for Minecraft's PlayerEntity (intermediary class_1657): a player in the world, by its profile.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.util.UUID;

public class class_1657 {
    private final GameProfile profile;

    public class_1657(GameProfile profile) { this.profile = profile; }

    /** The name drawn above the player's head. */
    public class_2561 method_5476() { return class_2561.method_43470(profile.name()); }

    public UUID method_5667() { return profile.id(); }
}
