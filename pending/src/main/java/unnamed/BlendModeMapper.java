/*
 * Translates an int blend-mode value into Android drawing constants. Each static method compares
 * the input against the BlendModeValue companion constants in turn and returns the first match.
 * When nothing matches, it falls back to SRC_OVER. toBlendMode covers the full BlendMode set and
 * needs API 29. toPorterDuffMode covers the smaller set that PorterDuff.Mode can express and has
 * no API annotation. No state is kept, so the result depends only on the argument.
 */
package unnamed;

import android.graphics.BlendMode;
import android.graphics.PorterDuff;
import android.os.Build;

import androidx.annotation.RequiresApi;

import org.jetbrains.annotations.NotNull;

/**
 * Holder for static methods only; it has no fields.
 */
public final class BlendModeMapper {
    /**
     * Annotated for API 29 (Q) because android.graphics.BlendMode exists only from that level, so
     * callers on older devices have to branch to toPorterDuffMode instead.
     */
    @RequiresApi(Build.VERSION_CODES.Q)
    @NotNull
    public static final BlendMode toBlendMode(int mode) {
        // The tests run top to bottom and the first equal constant wins, so if two companion
        // getters ever returned the same value, the earlier branch would decide. The chain covers
        // twenty-nine values, each mapped to the BlendMode of the same name.
        if (BlendModeValue.areEqual(mode, BlendModeValue.Companion.getClear())) {
            return BlendMode.CLEAR;
        } else if (BlendModeValue.areEqual(mode, BlendModeValue.Companion.getSrc())) {
            return BlendMode.SRC;
        } else if (BlendModeValue.areEqual(mode, BlendModeValue.Companion.getDst())) {
            return BlendMode.DST;
        } else if (BlendModeValue.areEqual(mode, BlendModeValue.Companion.getSrcOver())) {
            return BlendMode.SRC_OVER;
        } else if (BlendModeValue.areEqual(mode, BlendModeValue.Companion.getDstOver())) {
            return BlendMode.DST_OVER;
        } else if (BlendModeValue.areEqual(mode, BlendModeValue.Companion.getSrcIn())) {
            return BlendMode.SRC_IN;
        } else if (BlendModeValue.areEqual(mode, BlendModeValue.Companion.getDstIn())) {
            return BlendMode.DST_IN;
        } else if (BlendModeValue.areEqual(mode, BlendModeValue.Companion.getSrcOut())) {
            return BlendMode.SRC_OUT;
        } else if (BlendModeValue.areEqual(mode, BlendModeValue.Companion.getDstOut())) {
            return BlendMode.DST_OUT;
        } else if (BlendModeValue.areEqual(mode, BlendModeValue.Companion.getSrcAtop())) {
            return BlendMode.SRC_ATOP;
        } else if (BlendModeValue.areEqual(mode, BlendModeValue.Companion.getDstAtop())) {
            return BlendMode.DST_ATOP;
        } else if (BlendModeValue.areEqual(mode, BlendModeValue.Companion.getXor())) {
            return BlendMode.XOR;
        } else if (BlendModeValue.areEqual(mode, BlendModeValue.Companion.getPlus())) {
            return BlendMode.PLUS;
        } else if (BlendModeValue.areEqual(mode, BlendModeValue.Companion.getModulate())) {
            // Here Modulate and Multiply stay separate, each going to its own BlendMode constant,
            // which is not how the PorterDuff path below treats them.
            return BlendMode.MODULATE;
        } else if (BlendModeValue.areEqual(mode, BlendModeValue.Companion.getScreen())) {
            return BlendMode.SCREEN;
        } else if (BlendModeValue.areEqual(mode, BlendModeValue.Companion.getOverlay())) {
            return BlendMode.OVERLAY;
        } else if (BlendModeValue.areEqual(mode, BlendModeValue.Companion.getDarken())) {
            return BlendMode.DARKEN;
        } else if (BlendModeValue.areEqual(mode, BlendModeValue.Companion.getLighten())) {
            return BlendMode.LIGHTEN;
        } else if (BlendModeValue.areEqual(mode, BlendModeValue.Companion.getColorDodge())) {
            return BlendMode.COLOR_DODGE;
        } else if (BlendModeValue.areEqual(mode, BlendModeValue.Companion.getColorBurn())) {
            return BlendMode.COLOR_BURN;
        } else if (BlendModeValue.areEqual(mode, BlendModeValue.Companion.getHardLight())) {
            return BlendMode.HARD_LIGHT;
        } else if (BlendModeValue.areEqual(mode, BlendModeValue.Companion.getSoftLight())) {
            return BlendMode.SOFT_LIGHT;
        } else if (BlendModeValue.areEqual(mode, BlendModeValue.Companion.getDifference())) {
            return BlendMode.DIFFERENCE;
        } else if (BlendModeValue.areEqual(mode, BlendModeValue.Companion.getExclusion())) {
            return BlendMode.EXCLUSION;
        } else if (BlendModeValue.areEqual(mode, BlendModeValue.Companion.getMultiply())) {
            return BlendMode.MULTIPLY;
        } else if (BlendModeValue.areEqual(mode, BlendModeValue.Companion.getHue())) {
            return BlendMode.HUE;
        } else if (BlendModeValue.areEqual(mode, BlendModeValue.Companion.getSaturation())) {
            return BlendMode.SATURATION;
        } else if (BlendModeValue.areEqual(mode, BlendModeValue.Companion.getColor())) {
            return BlendMode.COLOR;
        } else if (BlendModeValue.areEqual(mode, BlendModeValue.Companion.getLuminosity())) {
            return BlendMode.LUMINOSITY;
        }
        // Any int not matched above, for example a value outside the companion set, becomes
        // SRC_OVER rather than raising an error.
        return BlendMode.SRC_OVER;
    }

    /**
     * Uses the same ordered comparison as toBlendMode but over eighteen values only. Any mode
     * outside that list, such as ColorDodge, Hue or Multiply, reaches the SRC_OVER fallback.
     */
    @NotNull
    public final static PorterDuff.Mode toPorterDuffMode(int blendMode) {
        if (BlendModeValue.areEqual(blendMode, BlendModeValue.Companion.getClear())) {
            return PorterDuff.Mode.CLEAR;
        } else if (BlendModeValue.areEqual(blendMode, BlendModeValue.Companion.getSrc())) {
            return PorterDuff.Mode.SRC;
        } else if (BlendModeValue.areEqual(blendMode, BlendModeValue.Companion.getDst())) {
            return PorterDuff.Mode.DST;
        } else if (BlendModeValue.areEqual(blendMode, BlendModeValue.Companion.getSrcOver())) {
            return PorterDuff.Mode.SRC_OVER;
        } else if (BlendModeValue.areEqual(blendMode, BlendModeValue.Companion.getDstOver())) {
            return PorterDuff.Mode.DST_OVER;
        } else if (BlendModeValue.areEqual(blendMode, BlendModeValue.Companion.getSrcIn())) {
            return PorterDuff.Mode.SRC_IN;
        } else if (BlendModeValue.areEqual(blendMode, BlendModeValue.Companion.getDstIn())) {
            return PorterDuff.Mode.DST_IN;
        } else if (BlendModeValue.areEqual(blendMode, BlendModeValue.Companion.getSrcOut())) {
            return PorterDuff.Mode.SRC_OUT;
        } else if (BlendModeValue.areEqual(blendMode, BlendModeValue.Companion.getDstOut())) {
            return PorterDuff.Mode.DST_OUT;
        } else if (BlendModeValue.areEqual(blendMode, BlendModeValue.Companion.getSrcAtop())) {
            return PorterDuff.Mode.SRC_ATOP;
        } else if (BlendModeValue.areEqual(blendMode, BlendModeValue.Companion.getDstAtop())) {
            return PorterDuff.Mode.DST_ATOP;
        } else if (BlendModeValue.areEqual(blendMode, BlendModeValue.Companion.getXor())) {
            return PorterDuff.Mode.XOR;
        } else if (BlendModeValue.areEqual(blendMode, BlendModeValue.Companion.getPlus())) {
            // PorterDuff has no constant named Plus; the additive counterpart used here is ADD.
            return PorterDuff.Mode.ADD;
        } else if (BlendModeValue.areEqual(blendMode, BlendModeValue.Companion.getScreen())) {
            return PorterDuff.Mode.SCREEN;
        } else if (BlendModeValue.areEqual(blendMode, BlendModeValue.Companion.getOverlay())) {
            return PorterDuff.Mode.OVERLAY;
        } else if (BlendModeValue.areEqual(blendMode, BlendModeValue.Companion.getDarken())) {
            return PorterDuff.Mode.DARKEN;
        } else if (BlendModeValue.areEqual(blendMode, BlendModeValue.Companion.getLighten())) {
            return PorterDuff.Mode.LIGHTEN;
        } else if (BlendModeValue.areEqual(blendMode, BlendModeValue.Companion.getModulate())) {
            // Modulate maps to PorterDuff MULTIPLY, since that is the PorterDuff constant chosen
            // for it here.
            return PorterDuff.Mode.MULTIPLY;
        }
        // Shared fallback for every unlisted value, which keeps the return non-null as the
        // annotation states.
        return PorterDuff.Mode.SRC_OVER;
    }
}
