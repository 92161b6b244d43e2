package com.melsario.reader.feature.settings;

import androidx.compose.foundation.BorderStrokeKt;
import androidx.compose.foundation.lazy.LazyItemScope;
import androidx.compose.foundation.shape.RoundedCornerShapeKt;
import androidx.compose.material3.CardColors;
import androidx.compose.material3.CardDefaults;
import androidx.compose.material3.CardKt;
import androidx.compose.material3.MaterialTheme;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.State;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.compose.ui.graphics.Shape;
import androidx.compose.ui.unit.Dp;

import com.melsario.reader.core.model.UserSettings;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

/** Notifications card: breaking news and district push toggles. */
final class NotificationsCardItem implements Function3 {
    private final SettingsViewModel viewModel;
    private final State<UserSettings> settings;

    NotificationsCardItem(SettingsViewModel viewModel, State<UserSettings> settings) {
        this.viewModel = viewModel;
        this.settings = settings;
    }

    @Override
    public Object invoke(Object p1, Object p2, Object p3) {
        // The arguments must be a LazyItemScope, a Composer and a Number of change flags, or the
        // casts throw.
        invoke((LazyItemScope) p1, (Composer) p2, ((Number) p3).intValue());
        return Unit.INSTANCE;
    }

    public final void invoke(LazyItemScope itemScope, Composer composer, int changed) {
        ComposerKt.sourceInformation(composer,
                "C269@12997L11,269@12955L62,270@13077L11,271@13112L2588,267@12861L2839:SettingsScreen.kt#k5wtky");
        // Skip when nothing relevant changed since the last composition
        if ((changed & 0x11) == 16 && composer.getSkipping()) {
            composer.skipToGroupEnd();
            return;
        }
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(2018728480, changed, -1,
                    "com.melsario.reader.feature.settings.SettingsScreen.<anonymous>.<anonymous>.<anonymous> (SettingsScreen.kt:267)");
        }
        // The 6 dp corners and 1 dp outline border are repeated in the data saver card, so change
        // both to keep the cards matching.
        Shape shape = (Shape) RoundedCornerShapeKt.RoundedCornerShape_0680j_4(Dp.constructor_impl(6));
        // The container colour is read from the theme surface on each composition, so the card
        // follows theme changes.
        CardColors colors = CardDefaults.INSTANCE.cardColors_ro_MJ88(MaterialTheme.INSTANCE.getColorScheme(composer,
                MaterialTheme.$stable).getSurface_0d7_KjU(), 0L, 0L, 0L, composer, CardDefaults.$stable << 12, 14);
        // The card body receives the State holder, not its value, so both push toggles read the
        // current settings inside the body.
        CardKt.Card(null, shape, colors, null,
                BorderStrokeKt.BorderStroke_cXLIe8U(Dp.constructor_impl(1),
                        MaterialTheme.INSTANCE.getColorScheme(composer, MaterialTheme.$stable).getOutline_0d7_KjU()),
                (Function3) ComposableLambdaKt.rememberComposableLambda(-741185774, true,
                        new NotificationsCardContent(viewModel, settings), composer, 54),
                composer, 196608, 9);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
    }
}
