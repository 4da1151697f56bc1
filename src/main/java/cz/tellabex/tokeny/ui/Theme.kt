/*
 * Builds the app's Material 3 theme from the shared SpendPalette role sets and provides a
 * full-page root surface. TokenyTheme reads the system dark-mode setting, picks the matching role
 * set and converts each packed Long colour into a Compose Color for MaterialTheme. TokenyPage
 * reads its colours from MaterialTheme.colorScheme, so it only shows these palette colours when
 * called inside TokenyTheme.
 */
package cz.tellabex.tokeny.ui

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import cz.tellabex.tokeny.core.SpendPalette
import cz.tellabex.tokeny.core.SpendRoles

/** Sampled-data banner fill/ink, taken from the light palette. */
val SampleBanner = SpendPalette.light.sampleBanner.composeColor()
/**
 * Both banner colours are read once, when the file is initialised, and always come from the light
 * palette, so they stay the same in dark mode.
 */
val SampleBannerInk = SpendPalette.light.sampleBannerInk.composeColor()

/**
 * toInt keeps only the low 32 bits, which Color(Int) reads as ARGB; any higher bits of the Long
 * are dropped.
 */
private fun Long.composeColor() = Color(toInt())

/** Map a [SpendPalette] role palette into a Material [ColorScheme]. */
private fun SpendRoles.toColorScheme(dark: Boolean): ColorScheme {
    // Both branches pass the same twenty roles; the flag only chooses which Material builder
    // supplies defaults for the slots not listed here.
    return if (dark) {
        darkColorScheme(
            primary = primary.composeColor(),
            onPrimary = onPrimary.composeColor(),
            primaryContainer = primaryContainer.composeColor(),
            onPrimaryContainer = onPrimaryContainer.composeColor(),
            secondary = secondary.composeColor(),
            onSecondary = onSecondary.composeColor(),
            secondaryContainer = secondaryContainer.composeColor(),
            onSecondaryContainer = onSecondaryContainer.composeColor(),
            tertiary = tertiary.composeColor(),
            onTertiary = onTertiary.composeColor(),
            background = background.composeColor(),
            onBackground = onBackground.composeColor(),
            surface = surface.composeColor(),
            onSurface = onSurface.composeColor(),
            surfaceVariant = surfaceVariant.composeColor(),
            onSurfaceVariant = onSurfaceVariant.composeColor(),
            error = error.composeColor(),
            onError = onError.composeColor(),
            outline = outline.composeColor(),
            surfaceContainer = surfaceContainer.composeColor(),
        )
    } else {
        // The light builder fills every unlisted slot, such as tertiaryContainer, with its own
        // defaults rather than with palette colours.
        lightColorScheme(
            primary = primary.composeColor(),
            onPrimary = onPrimary.composeColor(),
            primaryContainer = primaryContainer.composeColor(),
            onPrimaryContainer = onPrimaryContainer.composeColor(),
            secondary = secondary.composeColor(),
            onSecondary = onSecondary.composeColor(),
            secondaryContainer = secondaryContainer.composeColor(),
            onSecondaryContainer = onSecondaryContainer.composeColor(),
            tertiary = tertiary.composeColor(),
            onTertiary = onTertiary.composeColor(),
            background = background.composeColor(),
            onBackground = onBackground.composeColor(),
            surface = surface.composeColor(),
            onSurface = onSurface.composeColor(),
            surfaceVariant = surfaceVariant.composeColor(),
            onSurfaceVariant = onSurfaceVariant.composeColor(),
            error = error.composeColor(),
            onError = onError.composeColor(),
            outline = outline.composeColor(),
            surfaceContainer = surfaceContainer.composeColor(),
        )
    }
}

@Composable
fun TokenyTheme(content: @Composable () -> Unit) {
    // This single flag drives both the role-set choice and the builder choice, so a dark role set
    // is never paired with light defaults.
    val dark = isSystemInDarkTheme()
    val roles = if (dark) SpendPalette.dark else SpendPalette.light
    // The scheme is rebuilt on every recomposition of TokenyTheme, because the conversion result
    // is not remembered.
    MaterialTheme(colorScheme = roles.toColorScheme(dark), content = content)
}

/**
 * Root page container. Paints a full-size page surface with the theme's
 * background and content colours.
 */
@Composable
fun TokenyPage(modifier: Modifier = Modifier, content: @Composable () -> Unit) {
    // fillMaxSize is appended after the caller's modifier, so earlier size constraints in that
    // chain still limit the page.
    Surface(
        modifier = modifier.fillMaxSize(),
        color = MaterialTheme.colorScheme.background,
        contentColor = MaterialTheme.colorScheme.onBackground,
        content = content,
    )
}
