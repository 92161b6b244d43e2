/*
 * Lists the bottom bar tabs. Each entry pairs a NavHost route with a label and an icon, and
 * declaration order sets the order of the items in the bar.
 */
package com.melsario.reader

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.AddCircleOutline
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.VideoLibrary
import androidx.compose.ui.graphics.vector.ImageVector

/** Top-level destinations */
internal enum class TopLevelDest(val route: String, val labelHi: String, val icon: ImageVector) {
    /**
     * HOME's route is the NavHost start destination, which tab switches pop back to.
     */
    HOME("home", "मुख्य पृष्ठ", Icons.Default.Home),
    REELS("reels", "स्थानीय रील", Icons.Default.VideoLibrary),
    NEIGHBOURLY("neighbourly", "पड़ोस", Icons.Default.People),
    REPORT("report", "ख़बर भेजें", Icons.Default.AddCircleOutline),
    SETTINGS("settings", "प्रोफ़ाइल", Icons.Default.AccountCircle)
}
