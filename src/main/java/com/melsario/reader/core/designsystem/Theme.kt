/*
 * Defines the app's color constants, three Material 3 color schemes built from them (light, sepia
 * and dark), and a typography set sized by one scale factor. MelsarioTheme picks a scheme from the
 * theme mode and builds the typography from the font scale preset. It then publishes that scale
 * and the data-saver flag as composition locals and wraps the content in MaterialTheme. Content
 * inside reads colors and text styles through MaterialTheme, and the scale and flag through
 * LocalFontScale and LocalDataSaver.
 */
package com.melsario.reader.core.designsystem

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.melsario.reader.core.model.FontScalePreset
import com.melsario.reader.core.model.ThemeMode

// ---------------------------------------------------------------------------
// Brand colors and the light / sepia / dark reading palettes.
// ---------------------------------------------------------------------------

// Brand seed colors.
val MelsarioNavy = Color(0xFF123B66)
/**
 * The navy, crimson and royal blue seeds feed the primary, secondary and tertiary roles of the
 * light and sepia schemes, while the dark scheme uses its own lighter values for those roles.
 */
val MelsarioNavyDark = Color(0xFF0C2744)
val MelsarioCrimson = Color(0xFFD71920)
val MelsarioCrimsonDark = Color(0xFFB7141A)
val MelsarioRoyalBlue = Color(0xFF2468A0)
val MelsarioGold = Color(0xFFFBBF24)

// --- Light Palette ---
val WebsiteWarmCreamBg = Color(0xFFFFF9F0)        // #fff9f0
val WebsiteMenuBarBg = Color(0xFFF8FAFC)          // #f8fafc
val WebsiteCardWhite = Color(0xFFFFFFFF)          // #ffffff
val WebsiteBorderSlate = Color(0xFFE2E8F0)        // #e2e8f0
val WebsiteBodySlate = Color(0xFF334155)          // #334155
val WebsiteMetaSlate = Color(0xFF64748B)          // #64748b
/**
 * No color scheme here holds these three breaking-bar colors, so MaterialTheme.colorScheme does
 * not expose them and they do not change with the theme mode.
 */
val BreakingBarPinkBg = Color(0xFFFFF0F1)         // #fff0f1
val BreakingBarPinkBorder = Color(0xFFFFCCD5)     // #ffccd5
val BreakingBarMaroonText = Color(0xFF800000)     // #800000

// --- Sepia Palette ---
val SepiaPaperBg = Color(0xFFF4ECD8)              // #f4ecd8
/**
 * SepiaColors reads these values for its background, surface, text and outline roles.
 */
val SepiaCardSurface = Color(0xFFFAF3E3)          // #faf3e3
val SepiaBorderLine = Color(0xFFD8CBB3)           // #d8cbb3
val SepiaInkText = Color(0xFF2C221E)              // #2c221e
val SepiaMutedText = Color(0xFF6B5B4D)            // #6b5b4d

// --- Dark Palette ---
val DarkBg = Color(0xFF0B1524)                    // #0b1524
/**
 * DarkColors reads these values, and DarkBorderLine serves as both its outline and its
 * secondaryContainer.
 */
val DarkPanelSurface = Color(0xFF112238)          // #112238
val DarkBorderLine = Color(0xFF1E3A5F)            // #1e3a5f
val DarkInkText = Color(0xFFF1F5F9)               // #f1f5f9
val DarkMutedText = Color(0xFF94A3B8)             // #94a3b8

// Premium Reader Accents (Light)
val AnalogyBgLight = Color(0xFFEFF6FF)            // #eff6ff
/**
 * This has the same value as MelsarioRoyalBlue but is a separate value, so changing the brand
 * color leaves it as it is.
 */
val AnalogyBorderLight = Color(0xFF2468A0)
/**
 * Like the other accent values, this is a plain constant outside any scheme, so choosing between a
 * Light and a Dark accent is not done by MelsarioTheme.
 */
val KeyPointsBgLight = Color(0xFFFEF2F2)          // #fef2f2
/**
 * This has the same value as MelsarioCrimson but is kept apart from the brand color.
 */
val KeyPointsBorderLight = Color(0xFFD71920)
val UpdateBgLight = Color(0xFFFFFBEB)             // #fffbeb
val UpdateBorderLight = Color(0xFFD97706)

// Premium Reader Accents (Dark)
val AnalogyBgDark = Color(0xFF172554)
val AnalogyBorderDark = Color(0xFF60A5FA)
val KeyPointsBgDark = Color(0xFF3B1219)
val KeyPointsBorderDark = Color(0xFFF87171)
val UpdateBgDark = Color(0xFF3B2506)
/**
 * This has the same value as MelsarioGold but is kept apart from the brand color.
 */
val UpdateBorderDark = Color(0xFFFBBF24)

// Verdict colors
val VerdictTrueGreen = Color(0xFF2B9348)
/**
 * No scheme holds the verdict colors, so each one keeps the same value in every theme mode.
 */
val VerdictMisleadingAmber = Color(0xFFE85D04)
/**
 * This has the same value as MelsarioCrimson. Changing the brand color does not change this
 * verdict color.
 */
val VerdictFakeRed = Color(0xFFD71920)

/**
 * Roles not set here, such as error and the display styles' colors, keep the defaults of
 * lightColorScheme.
 */
private val WebsiteLightColors = lightColorScheme(
    primary = MelsarioCrimson,
    onPrimary = Color.White,
    primaryContainer = Color(0xFFFEF2F2),
    onPrimaryContainer = MelsarioCrimsonDark,

    secondary = MelsarioNavy,
    onSecondary = Color.White,
    secondaryContainer = Color(0xFFE6EEF8),
    onSecondaryContainer = MelsarioNavy,

    tertiary = MelsarioRoyalBlue,
    onTertiary = Color.White,

    background = WebsiteWarmCreamBg,
    onBackground = MelsarioNavy,

    surface = WebsiteCardWhite,
    onSurface = WebsiteBodySlate,

    surfaceVariant = WebsiteMenuBarBg,
    onSurfaceVariant = WebsiteMetaSlate,

    outline = WebsiteBorderSlate,
)

/**
 * Sepia is built on lightColorScheme because its paper background is light, so unset roles take
 * the light defaults. ThemeMode.SYSTEM never selects this scheme.
 */
private val SepiaColors = lightColorScheme(
    primary = MelsarioCrimson,
    onPrimary = Color.White,
    primaryContainer = Color(0xFFF5DFDF),
    onPrimaryContainer = MelsarioCrimsonDark,

    secondary = MelsarioNavy,
    onSecondary = Color.White,
    secondaryContainer = Color(0xFFE4D9C3),
    onSecondaryContainer = SepiaInkText,

    tertiary = MelsarioRoyalBlue,
    onTertiary = Color.White,

    background = SepiaPaperBg,
    onBackground = SepiaInkText,

    surface = SepiaCardSurface,
    onSurface = SepiaInkText,

    surfaceVariant = Color(0xFFEBE0C8),
    onSurfaceVariant = SepiaMutedText,

    outline = SepiaBorderLine,
)

/**
 * Roles not set here fall back to the darkColorScheme defaults, not to the light ones.
 */
private val DarkColors = darkColorScheme(
    primary = Color(0xFFFF6B6B),
    onPrimary = Color(0xFF450A0A),
    primaryContainer = MelsarioCrimson,
    onPrimaryContainer = Color.White,

    secondary = Color(0xFF93C5FD),
    onSecondary = MelsarioNavyDark,
    secondaryContainer = DarkBorderLine,
    onSecondaryContainer = Color.White,

    tertiary = Color(0xFF60A5FA),
    onTertiary = Color(0xFF0A192F),

    background = DarkBg,
    onBackground = DarkInkText,

    surface = DarkPanelSurface,
    onSurface = DarkInkText,

    surfaceVariant = Color(0xFF172C46),
    onSurfaceVariant = DarkMutedText,

    outline = DarkBorderLine,
)

/**
 * This holds the same scale that built the typography, so text sized outside the theme styles can
 * match it. Reads outside MelsarioTheme get 1.0f. Because it is static, a new value recomposes
 * the whole subtree it is provided to.
 */
val LocalFontScale = staticCompositionLocalOf { 1.0f }
/**
 * Reads outside MelsarioTheme get false.
 */
val LocalDataSaver = staticCompositionLocalOf { false }

/**
 * Each style multiplies both fontSize and lineHeight by the same scale, so their ratio stays
 * fixed. For example, with scale 1.2, bodyLarge becomes 16.5 × 1.2 = 19.8sp with a lineHeight of
 * 28 × 1.2 = 33.6sp. Styles not listed, such as labelSmall and the display styles, keep the
 * Typography defaults and are not scaled.
 */
fun melsarioTypography(scale: Float) = Typography(
    headlineLarge = TextStyle(
        fontFamily = FontFamily.SansSerif,
        fontWeight = FontWeight.ExtraBold,
        fontSize = (25 * scale).sp,
        lineHeight = (36 * scale).sp,
    ),
    headlineMedium = TextStyle(
        fontFamily = FontFamily.SansSerif,
        fontWeight = FontWeight.Bold,
        fontSize = (21 * scale).sp,
        lineHeight = (31 * scale).sp,
    ),
    headlineSmall = TextStyle(
        fontFamily = FontFamily.SansSerif,
        fontWeight = FontWeight.Bold,
        fontSize = (18 * scale).sp,
        lineHeight = (27 * scale).sp,
    ),
    titleLarge = TextStyle(
        fontFamily = FontFamily.SansSerif,
        fontWeight = FontWeight.Bold,
        fontSize = (17 * scale).sp,
        lineHeight = (25 * scale).sp,
    ),
    titleMedium = TextStyle(
        fontFamily = FontFamily.SansSerif,
        fontWeight = FontWeight.Bold,
        fontSize = (15 * scale).sp,
        lineHeight = (22 * scale).sp,
    ),
    titleSmall = TextStyle(
        fontFamily = FontFamily.SansSerif,
        fontWeight = FontWeight.SemiBold,
        fontSize = (13.5f * scale).sp,
        lineHeight = (20 * scale).sp,
    ),
    bodyLarge = TextStyle(
        fontFamily = FontFamily.SansSerif,
        fontWeight = FontWeight.Normal,
        fontSize = (16.5f * scale).sp,
        lineHeight = (28 * scale).sp,
    ),
    bodyMedium = TextStyle(
        fontFamily = FontFamily.SansSerif,
        fontWeight = FontWeight.Normal,
        fontSize = (14.5f * scale).sp,
        lineHeight = (22 * scale).sp,
    ),
    bodySmall = TextStyle(
        fontFamily = FontFamily.SansSerif,
        fontWeight = FontWeight.Normal,
        fontSize = (12.5f * scale).sp,
        lineHeight = (18 * scale).sp,
    ),
    labelLarge = TextStyle(
        fontFamily = FontFamily.SansSerif,
        fontWeight = FontWeight.Bold,
        fontSize = (12.5f * scale).sp,
        lineHeight = (18 * scale).sp,
    ),
    labelMedium = TextStyle(
        fontFamily = FontFamily.SansSerif,
        fontWeight = FontWeight.SemiBold,
        fontSize = (11.5f * scale).sp,
        lineHeight = (16 * scale).sp,
    )
)

/**
 * Each parameter has a default, so a call with only content gives the light scheme, the NORMAL
 * preset and data saver off.
 */
@Composable
fun MelsarioTheme(
    themeMode: ThemeMode = ThemeMode.LIGHT,
    fontScalePreset: FontScalePreset = FontScalePreset.NORMAL,
    dataSaverEnabled: Boolean = false,
    content: @Composable () -> Unit,
) {
    // The when expression covers each ThemeMode value with no else branch, so a new enum value
    // must be added here before the code compiles.
    val colors = when (themeMode) {
        ThemeMode.LIGHT -> WebsiteLightColors
        ThemeMode.SEPIA -> SepiaColors
        ThemeMode.DARK -> DarkColors
        // isSystemInDarkTheme is read during composition, so a change to the system setting
        // recomposes this function and switches the scheme. SYSTEM only chooses between dark and
        // light, never sepia.
        ThemeMode.SYSTEM -> if (isSystemInDarkTheme()) DarkColors else WebsiteLightColors
    }

    // One value feeds both the typography and LocalFontScale, so text sized by hand through the
    // local matches the theme styles.
    val scale = fontScalePreset.scale
    // A new Typography object is built on every recomposition of this function, since the call is
    // not wrapped in remember.
    val typography = melsarioTypography(scale)

    // The locals are provided outside MaterialTheme, so the content passed to MaterialTheme sees
    // both of them along with the colors and typography.
    CompositionLocalProvider(
        LocalFontScale provides scale,
        LocalDataSaver provides dataSaverEnabled
    ) {
        // Only colorScheme and typography are passed, so shapes keep the MaterialTheme defaults.
        MaterialTheme(
            colorScheme = colors,
            typography = typography,
            content = content,
        )
    }
}
