/*
 * Defines light and dark colour roles as ARGB longs and measures the contrast between pairs of
 * them. contrastRatio turns each colour into relative luminance, linearizing each channel through
 * contrastRatioChannel, then divides the lighter value by the darker one with a 0.05 offset on
 * each. contrastChecks pairs one mode's roles with the minimum ratio each pairing must reach, and
 * rgbHex formats a colour without its alpha.
 */
package cz.tellabex.tokeny.core

/** The light and dark colour roles, as ARGB values. */
object SpendPalette {
    /**
     * Arguments are positional, so each value binds to the SpendRoles parameter in the same
     * position; swapping two lines swaps those roles.
     */
    val light = SpendRoles(
        0xFF6D28D9,
        0xFFFFFFFF,
        0xFFEDE9FE,
        0xFF2E1065,
        0xFF4C1D95,
        0xFFFFFFFF,
        0xFFEDE9FE,
        0xFF2E1065,
        0xFFB45309,
        0xFFFFFFFF,
        0xFFB91C1C,
        0xFFFFFFFF,
        0xFFD4C8E6,
        0xFFF7F4FB,
        0xFF1C1430,
        0xFFFFFFFF,
        0xFF1C1430,
        0xFFEDE9FE,
        0xFF4C3D63,
        0xFFFFFFFF,
        0xFFF59E0B,
        0xFF1A1203,
    )

    /**
     * Keeps the same argument order as light, so each role means the same thing in both modes.
     */
    val dark = SpendRoles(
        0xFFC4B5FD,
        0xFF2E1065,
        0xFF4C1D95,
        0xFFEDE9FE,
        0xFFDDD6FE,
        0xFF2E1065,
        0xFF4C1D95,
        0xFFEDE9FE,
        0xFFFBBF24,
        0xFF1A1203,
        0xFFFCA5A5,
        0xFF450A0A,
        0xFF4C3D63,
        0xFF120E1A,
        0xFFF5F3FF,
        0xFF1C1626,
        0xFFF5F3FF,
        0xFF2A2238,
        0xFFD4C8E6,
        0xFF1C1626,
        0xFFF59E0B,
        0xFF1A1203,
    )
}

/** Linearizes one sRGB channel. */
private fun contrastRatioChannel(value: Int): Double {
    val c = value / 255.0
    // Small values follow the linear segment and the rest follow the 2.4 power curve; 255 gives c
    // = 1, which maps to exactly 1.
    return if (c <= 0.04045) c / 12.92 else Math.pow((c + 0.055) / 1.055, 2.4)
}

/** Relative luminance of an ARGB colour; alpha is ignored. */
private fun contrastRatioLuminance(argb: Long): Double {
    // Bits 16–23, 8–15 and 0–7 hold red, green and blue; the alpha byte is never read.
    val r = contrastRatioChannel(((argb shr 16) and 0xFF).toInt())
    val g = contrastRatioChannel(((argb shr 8) and 0xFF).toInt())
    val b = contrastRatioChannel((argb and 0xFF).toInt())
    // The weights sum to 1, so white gives 1.0 and black gives 0.0.
    return 0.2126 * r + 0.7152 * g + 0.0722 * b
}

fun contrastRatio(foreground: Long, background: Long): Double {
    val a = contrastRatioLuminance(foreground)
    val b = contrastRatioLuminance(background)
    // Choosing lighter and darker makes the result independent of argument order.
    val lighter = maxOf(a, b)
    val darker = minOf(a, b)
    // White on black gives 1.05 / 0.05 = 21 and identical colours give 1, so results span 1 to 21.
    return (lighter + 0.05) / (darker + 0.05)
}

/** Every series, mark and text pairing of one mode, with the floor it must clear. */
fun contrastChecks(roles: SpendRoles, mode: String): List<ContrastCheck> = listOf(
    ContrastCheck("$mode page text", roles.onBackground, roles.background, 4.5),
    ContrastCheck("$mode section title on page", roles.onSurface, roles.background, 4.5),
    ContrastCheck("$mode card text", roles.onSurface, roles.surface, 4.5),
    ContrastCheck("$mode caption on page", roles.onSurfaceVariant, roles.background, 4.5),
    ContrastCheck("$mode caption on card", roles.onSurfaceVariant, roles.surface, 4.5),
    ContrastCheck("$mode nav unselected", roles.onSurfaceVariant, roles.surfaceContainer, 4.5),
    ContrastCheck("$mode text button", roles.primary, roles.background, 4.5),
    ContrastCheck("$mode filled button", roles.onPrimary, roles.primary, 4.5),
    ContrastCheck("$mode import banner", roles.onPrimaryContainer, roles.primaryContainer, 4.5),
    ContrastCheck("$mode nav selected", roles.onSecondaryContainer, roles.secondaryContainer, 4.5),
    ContrastCheck("$mode sample banner", roles.sampleBannerInk, roles.sampleBanner, 4.5),
    // Marks are graphics, not running text, so 3:1 is the floor.
    ContrastCheck("$mode chart bar", roles.primary, roles.background, 3.0),
    ContrastCheck("$mode budget bar", roles.tertiary, roles.surface, 3.0),
    ContrastCheck("$mode over-budget bar", roles.error, roles.surface, 3.0),
)

/** "#RRGGBB" for an ARGB colour; the alpha is dropped. */
fun rgbHex(color: Long): String = "#%06X".format(color and 0xFFFFFF)
