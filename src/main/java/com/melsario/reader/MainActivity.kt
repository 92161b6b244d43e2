/*
 * Hosts the app's single Compose screen tree. The activity turns push-notification taps and
 * validated app links into pending state, and the shell composable consumes that state by
 * navigating to an article route. Settings come in as a flow from the settings store and set the
 * theme. The masthead actions write back to that store, so the next emission restyles the screen.
 * A NavHost maps string routes to small destination wrappers that connect each feature screen's
 * callbacks to the nav controller, while the header and bottom bar hide on article routes and a
 * blocking dialog appears when the repository reports a forced update.
 */
package com.melsario.reader

import android.Manifest
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.Contrast
import androidx.compose.material.icons.filled.FormatSize
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.melsario.reader.core.data.MelsarioRepository
import com.melsario.reader.core.data.UserSettingsDataStore
import com.melsario.reader.core.designsystem.MelsarioCrimson
import com.melsario.reader.core.designsystem.MelsarioGold
import com.melsario.reader.core.designsystem.MelsarioNavy
import com.melsario.reader.core.designsystem.MelsarioTheme
import com.melsario.reader.core.designsystem.currentHindiDateString
import com.melsario.reader.core.model.FontScalePreset
import com.melsario.reader.core.model.ThemeMode
import com.melsario.reader.core.model.UserSettings
import com.melsario.reader.core.security.SafeUrlValidator
import com.melsario.reader.feature.article.ArticleScreen
import com.melsario.reader.feature.bookmarks.BookmarksScreen
import com.melsario.reader.feature.home.HomeScreen
import com.melsario.reader.feature.local.LocalNewsScreen
import com.melsario.reader.feature.neighbourly.NeighbourlyScreen
import com.melsario.reader.feature.reels.ReelsScreen
import com.melsario.reader.feature.report.CitizenReportScreen
import com.melsario.reader.feature.search.SearchScreen
import com.melsario.reader.feature.settings.SettingsScreen
import com.melsario.reader.feature.shorts.ShortsFlipScreen
import com.melsario.reader.push.MelsarioMessagingService
import com.melsario.reader.push.TopicSubscriptionManager
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Hilt fills the three injected fields during super.onCreate, so nothing in onCreate may read them
 * before that call returns.
 */
@AndroidEntryPoint
class MainActivity : Hilt_MainActivity() {

    @Inject lateinit var repository: MelsarioRepository
    @Inject lateinit var settingsDataStore: UserSettingsDataStore
    @Inject lateinit var topicSubscriptionManager: TopicSubscriptionManager

    /**
     * Held as Compose state on the activity so a write from onNewIntent recomposes the running
     * shell without recreating it. The shell resets it to null once it has navigated. A plain
     * field like this is not written to savedInstanceState.
     */
    private val pendingArticleIdState = mutableStateOf<Int?>(null)
    /**
     * Holds a validated link path until the shell has resolved it to an article id through the
     * repository.
     */
    private val pendingAppLinkPathState = mutableStateOf<String?>(null)

    /**
     * The incoming intent is parsed before setContent, so the very first composition already sees
     * any pending article or link.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        // Handle cold-start intent (push notification tap OR App Link)
        handleIncomingIntent(intent)

        setContent {
            // Until the store emits, the screen renders with the given initial settings.
            // Collection pauses while the lifecycle is below STARTED.
            val settings by settingsDataStore.settingsFlow.collectAsStateWithLifecycle(
                initialValue = UserSettings(true)
            )
            // Starts false, so the update dialog stays hidden until the repository check below has
            // answered.
            var forceUpdateRequired by remember { mutableStateOf(false) }

            // Settings observation on startup
            LaunchedEffect(Unit) {
                // Reads the first emitted settings directly, because the collected value above may
                // still be the initial placeholder. The force-update check runs only after this
                // sync has returned.
                topicSubscriptionManager.syncWithSettings(settingsDataStore.settingsFlow.first())
                forceUpdateRequired = repository.isForceUpdateRequired()
            }

            // Theme mode, font preset and data-saver flag are passed positionally, so each
            // settings change re-themes the whole tree.
            MelsarioTheme(
                settings.themeMode,
                settings.fontScalePreset,
                settings.dataSaverEnabled
            ) {
                // The state holders themselves are passed, not their values, so MainContent reads
                // them during its own recomposition.
                MainContent(
                    settings = settings,
                    forceUpdateRequired = forceUpdateRequired,
                    pendingArticleIdState = pendingArticleIdState,
                    pendingAppLinkPathState = pendingAppLinkPathState,
                    // A failed lookup yields null instead of throwing
                    resolveAppLinkPath = { path -> repository.resolveAppLinkPath(path).getOrNull() },
                    onCompleteOnboarding = {
                        settingsDataStore.setOnboardingCompleted(true)
                    }
                )
            }
        }
    }

    /**
     * A new intent delivered to a running instance goes through the same parsing, and the shell
     * reacts through the pending state fields.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIncomingIntent(intent)
    }

    /**
     * Hands the activity's repository and settings store to the shell; the masthead actions step
     * through the enum entries in declaration order and wrap around.
     */
    @Composable
    private fun MainContent(
        settings: UserSettings,
        forceUpdateRequired: Boolean,
        pendingArticleIdState: MutableState<Int?>,
        pendingAppLinkPathState: MutableState<String?>,
        resolveAppLinkPath: suspend (String) -> Int?,
        onCompleteOnboarding: suspend () -> Unit,
    ) {
        // Each cycle callback computes from the settings captured in this composition. For
        // example, with three entries and ordinal 2, (2 + 1) % 3 = 0 selects the first entry. Two
        // taps made before the store emits both start from the same old value.
        MelsarioReaderAppShell(
            settings = settings,
            repository = repository,
            forceUpdateRequired = forceUpdateRequired,
            pendingArticleId = pendingArticleIdState.value,
            pendingAppLinkPath = pendingAppLinkPathState.value,
            onConsumePendingArticleId = { pendingArticleIdState.value = null },
            onConsumePendingAppLinkPath = { pendingAppLinkPathState.value = null },
            onResolveAppLinkPath = resolveAppLinkPath,
            onCompleteOnboarding = onCompleteOnboarding,
            onCycleTheme = {
                val modes = ThemeMode.entries
                settingsDataStore.setThemeMode(modes[(settings.themeMode.ordinal + 1) % modes.size])
            },
            onCycleFontScale = {
                val presets = FontScalePreset.entries
                settingsDataStore.setFontScalePreset(presets[(settings.fontScalePreset.ordinal + 1) % presets.size])
            },
            onToggleDataSaver = { settingsDataStore.setDataSaverEnabled(!settings.dataSaverEnabled) },
            onOpenExternalUrl = { url -> SafeUrlValidator.openInCustomTab(this, url) },
        )
    }

    /**
     * A push article id takes priority, and an intent that carries a valid one returns before any
     * app-link handling.
     */
    private fun handleIncomingIntent(intent: Intent?) {
        if (intent == null) return

        // Push notification tap
        val articleId = intent.getIntExtra(MelsarioMessagingService.EXTRA_PUSH_ARTICLE_ID, 0)
        // getIntExtra yields 0 when the extra is absent, so only a positive id counts as a push
        // tap.
        if (articleId > 0) {
            pendingArticleIdState.value = articleId
            // The extra is removed only after the id is stored, so the same intent object does not
            // produce a second navigation if it is handled again.
            intent.removeExtra(MelsarioMessagingService.EXTRA_PUSH_ARTICLE_ID)
            return
        }

        // App Link intent
        if (intent.action == Intent.ACTION_VIEW) {
            // Only the validated path string is kept here. Turning it into an article id is left
            // to the repository, called from the shell.
            val path = SafeUrlValidator.extractValidatedAppLinkPath(
                intent.data,
                "newsreader.example"
            )
            // A null path leaves any earlier pending path in place. The link is cleared, like the
            // push extra above, so recreation does not open the same article again.
            if (path != null) pendingAppLinkPathState.value = path
            intent.data = null
        }
    }
}

/**
 * Draws two rows: a status strip with the date, district badge and data-saver toggle, then the
 * wordmark row with four icon actions. All clicks are forwarded to the caller.
 */
@Composable
private fun WebsiteHeaderMasthead(
    settings: UserSettings,
    onSearchClick: () -> Unit,
    onCycleThemeClick: () -> Unit,
    onCycleFontClick: () -> Unit,
    onToggleDataSaverClick: () -> Unit,
    onDistrictBadgeClick: () -> Unit,
    onProfileClick: () -> Unit,
) {
    // Remembered without keys, so the date string is computed once and stays the same for as long
    // as this masthead remains composed.
    val dateLabel = remember { currentHindiDateString() }
    // Edge-to-edge drawing puts content under the status bar, so only the inset's top value is
    // applied to pad the navy strip down.
    val statusBarTop = WindowInsets.statusBars.asPaddingValues()
    Column(modifier = Modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(MelsarioNavy)
                .padding(top = statusBarTop.calculateTopPadding())
                .padding(horizontal = 14.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = dateLabel,
                color = Color(0xFFE2E8F0),
                style = MaterialTheme.typography.labelMedium,
            )
            Row(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // A null or blank district name falls back to the fixed prompt label, and tapping
                // the badge goes to the local news route.
                Text(
                    text = settings.selectedDistrictName?.takeIf { it.isNotBlank() } ?: "जिला चुनें",
                    modifier = Modifier.clickable(onClick = onDistrictBadgeClick),
                    color = MelsarioGold,
                    style = MaterialTheme.typography.labelMedium,
                )
                // Both the label and the colour switch with the current data-saver flag. The tap
                // flips it through the caller's callback.
                Text(
                    text = if (settings.dataSaverEnabled) "डेटा सेवर: चालू" else "डेटा सेवर",
                    modifier = Modifier.clickable(onClick = onToggleDataSaverClick),
                    color = if (settings.dataSaverEnabled) Color(0xFF4ADE80) else Color(0xFFCBD5E1),
                    style = MaterialTheme.typography.labelMedium,
                )
            }
        }

        Surface(
            modifier = Modifier.fillMaxWidth(),
            color = MaterialTheme.colorScheme.surface,
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 14.dp, vertical = 10.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The wordmark is two spans with the same size and weight, and they differ only in
                // colour.
                Text(
                    text = buildAnnotatedString {
                        withStyle(
                            SpanStyle(
                                color = MaterialTheme.colorScheme.onBackground,
                                fontSize = 24.sp,
                                fontWeight = FontWeight.ExtraBold,
                            ),
                        ) {
                            append("प्रकाशन")
                        }
                        withStyle(
                            SpanStyle(
                                color = MelsarioCrimson,
                                fontSize = 24.sp,
                                fontWeight = FontWeight.ExtraBold,
                            ),
                        ) {
                            append("News")
                        }
                    },
                )

                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Each content description embeds the current preset or mode label, so screen
                    // readers announce the active choice along with the action.
                    WebsiteNavActionButton(
                        onClick = onCycleFontClick,
                        contentDescription = "अक्षर आकार (${settings.fontScalePreset.labelHi})",
                        icon = Icons.Filled.FormatSize,
                    )
                    WebsiteNavActionButton(
                        onClick = onCycleThemeClick,
                        contentDescription = "पठन मोड (${settings.themeMode.labelHi})",
                        icon = Icons.Filled.Contrast,
                    )
                    WebsiteNavActionButton(
                        onClick = onSearchClick,
                        contentDescription = "खोजें",
                        icon = Icons.Filled.Search,
                    )
                    // The icon is the same in both login states and only the description changes.
                    // The caller routes this click to the settings destination either way.
                    WebsiteNavActionButton(
                        onClick = onProfileClick,
                        contentDescription = if (settings.isLoggedIn) "प्रोफ़ाइल" else "लॉगिन",
                        icon = Icons.Filled.AccountCircle,
                    )
                }
            }
        }

    }
}

/**
 * A 36dp clickable outlined surface with an 18dp centred icon. The icon's description serves as
 * the button's accessibility label.
 */
@Composable
private fun WebsiteNavActionButton(onClick: () -> Unit, contentDescription: String, icon: ImageVector) {
    Surface(
        onClick = onClick,
        modifier = Modifier.size(36.dp),
        shape = RoundedCornerShape(6.dp),
        color = MaterialTheme.colorScheme.surface,
        contentColor = MaterialTheme.colorScheme.onBackground,
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline),
    ) {
        Row(
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                imageVector = icon,
                contentDescription = contentDescription,
                modifier = Modifier.size(18.dp),
            )
        }
    }
}

/**
 * Owns the nav controller and the coroutine scope for suspending callbacks. Pending navigation
 * arrives as plain values, and each one is cleared through its consume callback, so the caller
 * keeps ownership of that state.
 */
@Composable
fun MelsarioReaderAppShell(
    settings: UserSettings,
    repository: MelsarioRepository,
    forceUpdateRequired: Boolean,
    pendingArticleId: Int?,
    pendingAppLinkPath: String?,
    onConsumePendingArticleId: () -> Unit,
    onConsumePendingAppLinkPath: () -> Unit,
    onResolveAppLinkPath: suspend (String) -> Int?,
    onCompleteOnboarding: suspend () -> Unit,
    onCycleTheme: suspend () -> Unit,
    onCycleFontScale: suspend () -> Unit,
    onToggleDataSaver: suspend () -> Unit,
    onOpenExternalUrl: (String) -> Unit,
) {
    val nav = rememberNavController()
    val backStackEntry by nav.currentBackStackEntryAsState()
    // This is the destination's route pattern, such as "article/{articleId}", not the filled-in
    // path.
    val route = backStackEntry?.destination?.route
    val scope = rememberCoroutineScope()

    // The permission result is ignored. The request is made only for its system prompt.
    val notificationPermissionLauncher =
        rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {}

    // Consuming before navigating sets the key to null, and the restarted effect then returns at
    // once. For example, a tap carrying id 42 navigates to "article/42" exactly once.
    LaunchedEffect(pendingArticleId) {
        val articleId = pendingArticleId ?: return@LaunchedEffect
        if (articleId > 0) {
            onConsumePendingArticleId()
            nav.navigate("article/$articleId")
        }
    }

    LaunchedEffect(pendingAppLinkPath) {
        val path = pendingAppLinkPath ?: return@LaunchedEffect
        if (path.isBlank()) return@LaunchedEffect
        // This suspends inside the effect. If pendingAppLinkPath changes meanwhile, the effect
        // restarts and this resolve is cancelled, so the path is consumed only once it resolved.
        // A path that resolves to null or a non-positive id is dropped without navigating and is
        // not retried.
        val articleId = onResolveAppLinkPath(path)
        onConsumePendingAppLinkPath()
        if (articleId != null && articleId > 0) {
            nav.navigate("article/$articleId")
        }
    }

    // A null route before the first back stack entry becomes an empty string, so the bars show.
    // Any article route, matched by its pattern, hides both bars.
    val showBars = (route ?: "").startsWith("article/").not()

    // The scaffold's padding is passed to the NavHost so screen content is not drawn under the
    // header or the bottom bar.
    Scaffold(
        topBar = {
            if (showBars) {
                // The suspending settings actions are launched in the composition scope, and those
                // jobs are cancelled if the shell leaves composition. launchSingleTop keeps
                // repeated taps on search, local or profile from stacking duplicate entries.
                WebsiteHeaderMasthead(
                    settings = settings,
                    onSearchClick = {
                        nav.navigate("search") { launchSingleTop = true }
                    },
                    onCycleThemeClick = { scope.launch { onCycleTheme() } },
                    onCycleFontClick = { scope.launch { onCycleFontScale() } },
                    onToggleDataSaverClick = { scope.launch { onToggleDataSaver() } },
                    onDistrictBadgeClick = {
                        nav.navigate("local") { launchSingleTop = true }
                    },
                    onProfileClick = {
                        nav.navigate(TopLevelDest.SETTINGS.route) { launchSingleTop = true }
                    },
                )
            }
        },
        bottomBar = {
            if (showBars) {
                Column {
                    HorizontalDivider(thickness = 1.dp, color = MaterialTheme.colorScheme.outline)
                    NavigationBar(
                        containerColor = MaterialTheme.colorScheme.surface,
                        tonalElevation = 0.dp,
                    ) {
                        // Takes the current route so it can mark the matching tab as selected.
                        BottomNavItems(route = route, nav = nav)
                    }
                }
            }
        },
    ) { padding ->
        NavHost(
            navController = nav,
            startDestination = TopLevelDest.HOME.route,
            modifier = Modifier.padding(padding),
        ) {
            // Routes that are not enum entries ("local", "shorts", "search", "bookmarks") are
            // reachable only through callbacks and never get a bottom bar item.
            composable(TopLevelDest.HOME.route) {
                HomeDestination(
                    nav = nav,
                    onOpenExternalUrl = onOpenExternalUrl,
                )
            }
            composable(TopLevelDest.REELS.route) { ReelsDestination(nav = nav) }
            composable(TopLevelDest.REPORT.route) { ReportDestination(settings = settings, repository = repository, nav = nav) }
            composable(TopLevelDest.NEIGHBOURLY.route) { NeighbourlyDestination(settings = settings, repository = repository, nav = nav) }
            composable("local") { LocalDestination(nav = nav) }
            composable("shorts") { ShortsDestination(nav = nav) }
            composable("search") { SearchDestination(nav = nav) }
            composable("bookmarks") { BookmarksDestination(nav = nav) }
            composable(TopLevelDest.SETTINGS.route) { SettingsDestination(nav = nav) }
            // The typed argument makes the route match only when an integer follows the slash.
            composable(
                "article/{articleId}",
                arguments = listOf(navArgument("articleId") { type = NavType.IntType }),
            ) {
                ArticleDestination(nav = nav)
            }
        }
    }

    // Notification permission is only requested at runtime on Android 13+.
    LaunchedEffect(Unit) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Launched once when the shell first composes, on API levels where the permission
            // exists.
            notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }

    // The dialog is drawn over whichever screen is current. Its empty dismiss handler keeps back
    // presses and outside taps from closing it, so it stays as long as the flag is true.
    if (forceUpdateRequired) {
        AlertDialog(
            onDismissRequest = {},
            title = { UpdateDialogTitle() },
            text = { UpdateDialogText() },
            confirmButton = {
                TextButton(onClick = { onOpenExternalUrl("https://play.google.com/store/apps/details?id=com.melsario.reader") }) {
                    UpdateButtonLabel()
                }
            },
        )
    }
}

/**
 * Adds one item per enum entry in declaration order. Selection compares exact routes, so on routes
 * outside the enum no tab is highlighted.
 */
@Composable
private fun RowScope.BottomNavItems(route: String?, nav: NavHostController) {
    TopLevelDest.entries.forEach { dest ->
        NavigationBarItem(
            selected = route == dest.route,
            onClick = {
                nav.navigate(dest.route) {
                    // Trims the stack back to the start destination before pushing the tab, so
                    // back from any tab returns to home and not to earlier tabs.
                    popUpTo(nav.graph.findStartDestination().id)
                    launchSingleTop = true
                }
            },
            icon = { Icon(dest.icon, contentDescription = null) },
            label = { Text(dest.labelHi) },
        )
    }
}

/**
 * Has no launchSingleTop, so opening related articles stacks them and back steps through each one
 * in turn.
 */
private fun NavHostController.openArticle(articleId: Int) = navigate("article/$articleId")

/**
 * hiltViewModel scopes each destination's view model to its own back stack entry, so the view
 * model lives as long as that entry.
 */
@Composable
private fun HomeDestination(nav: NavHostController, onOpenExternalUrl: (String) -> Unit) {
    HomeScreen(
        viewModel = hiltViewModel(),
        onArticleClick = nav::openArticle,
        onExternalUrlClick = onOpenExternalUrl,
        onOpenShortsFlip = { nav.navigate("shorts") { launchSingleTop = true } },
        onOpenReels = { nav.navigate(TopLevelDest.REELS.route) { launchSingleTop = true } },
        onDistrictClick = { nav.navigate("local") { launchSingleTop = true } },
    )
}

@Composable
private fun ReelsDestination(nav: NavHostController) {
    ReelsScreen(viewModel = hiltViewModel())
}

@Composable
private fun ReportDestination(settings: UserSettings, repository: MelsarioRepository, nav: NavHostController) {
    // After a successful submission, the user lands on home with the stack cleared back to the
    // start destination, so back does not return to the finished form.
    CitizenReportScreen(
        settings = settings,
        repository = repository,
        onSubmitSuccess = {
            nav.navigate(TopLevelDest.HOME.route) {
                popUpTo(nav.graph.findStartDestination().id)
                launchSingleTop = true
            }
        },
    )
}

@Composable
private fun NeighbourlyDestination(settings: UserSettings, repository: MelsarioRepository, nav: NavHostController) {
    NeighbourlyScreen(settings = settings, repository = repository)
}

@Composable
private fun LocalDestination(nav: NavHostController) {
    LocalNewsScreen(viewModel = hiltViewModel(), onArticleClick = nav::openArticle)
}

@Composable
private fun ShortsDestination(nav: NavHostController) {
    ShortsFlipScreen(viewModel = hiltViewModel(), onArticleClick = nav::openArticle)
}

@Composable
private fun SearchDestination(nav: NavHostController) {
    SearchScreen(viewModel = hiltViewModel(), onArticleClick = nav::openArticle)
}

@Composable
private fun BookmarksDestination(nav: NavHostController) {
    BookmarksScreen(viewModel = hiltViewModel(), onArticleClick = nav::openArticle)
}

@Composable
private fun SettingsDestination(nav: NavHostController) {
    SettingsScreen(viewModel = hiltViewModel(), onOpenBookmarks = { nav.navigate("bookmarks") { launchSingleTop = true } })
}

@Composable
private fun ArticleDestination(nav: NavHostController) {
    // Inside NavHost the view model store owner is the article's own back stack entry.
    val entry = LocalViewModelStoreOwner.current as NavBackStackEntry
    // If the entry has no arguments bundle, the id falls back to 0.
    ArticleScreen(
        articleId = entry.arguments?.getInt("articleId") ?: 0,
        viewModel = hiltViewModel(),
        onBackClick = { nav.popBackStack() },
        onRelatedArticleClick = nav::openArticle,
    )
}

/**
 * The dialog's title, body and button label are separate composables passed into the AlertDialog
 * slots.
 */
@Composable
private fun UpdateDialogTitle() {
    Text("नया संस्करण उपलब्ध है")
}

@Composable
private fun UpdateDialogText() {
    Text("यह संस्करण अब समर्थित नहीं है। खबरें पढ़ते रहने के लिए कृपया ऐप अपडेट करें।")
}

@Composable
private fun UpdateButtonLabel() {
    Text("अपडेट करें")
}
