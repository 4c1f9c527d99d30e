/*
 * Wraps the class_355 method that turns a class_640 into text for display. When the config is
 * loaded and enabled with showInTab set, the tier tag for the id from info.method_2966() is
 * chained before the returned text with a one-space literal between. Any missing piece along the
 * way leaves the original text as is.
 */
package com.telritro.lighttiertagger.mixin;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.telritro.lighttiertagger.Config;
import com.telritro.lighttiertagger.LightTierTagger;
import com.telritro.lighttiertagger.TierApi;

import net.minecraft.class_2561;
import net.minecraft.class_355;
import net.minecraft.class_640;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_355.class)
public class PlayerTabOverlayMixin {

    @ModifyReturnValue(method = "method_1918(Lnet/minecraft/class_640;)Lnet/minecraft/class_2561;",
            at = @At("RETURN"))
    private class_2561 lighttiertagger$prependTier(class_2561 original, class_640 info) {
        Config cfg = LightTierTagger.config();
        if (cfg == null || !cfg.enabled || !cfg.showInTab) return original;
        // Both info and its method_2966 result are checked because the id is read from the latter,
        // and a null there would throw before the lookup.
        if (info == null || info.method_2966() == null) return original;

        // Hours become milliseconds with a one-hour floor, so cacheHours 0 still gives 3,600,000.
        long maxAge = Math.max(1, cfg.cacheHours) * 3600_000L;
        TierApi.Entry entry = LightTierTagger.api().getOrQueue(info.method_2966().id(), maxAge);
        if (entry == null) return original;

        // The tag depends on the chosen kit and the icon flag; a null tag keeps the original text.
        class_2561 tag = entry.cachedTag(cfg.selectedKit, cfg.showKitIcon);
        if (tag == null) return original;

        return class_2561.method_43473()
                .method_10852(tag)
                .method_10852(class_2561.method_43470(" "))
                .method_10852(original);
    }
}
