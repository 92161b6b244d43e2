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

/** Settings card holding the font scale chips and the data saver toggle. */
final class DataSaverCardItem implements Function3 {
    private final SettingsViewModel viewModel;
    private final State<UserSettings> settings;

    DataSaverCardItem(SettingsViewModel viewModel, State<UserSettings> settings) {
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
                "C201@9655L11,201@9613L62,202@9735L11,203@9770L3014,199@9519L3265:SettingsScreen.kt#k5wtky");
        // Skip when nothing relevant changed since the last composition
        if ((changed & 0x11) == 16 && composer.getSkipping()) {
            composer.skipToGroupEnd();
            return;
        }
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(2008957919, changed, -1,
                    "com.melsario.reader.feature.settings.SettingsScreen.<anonymous>.<anonymous>.<anonymous> (SettingsScreen.kt:199)");
        }
        // The 6 dp corners and 1 dp outline border are repeated in the notifications card, so
        // change both to keep the cards matching.
        Shape shape = (Shape) RoundedCornerShapeKt.RoundedCornerShape_0680j_4(Dp.constructor_impl(6));
        // The container colour is read from the theme surface on each composition, so the card
        // follows theme changes.
        CardColors colors = CardDefaults.INSTANCE.cardColors_ro_MJ88(MaterialTheme.INSTANCE.getColorScheme(composer,
                MaterialTheme.$stable).getSurface_0d7_KjU(), 0L, 0L, 0L, composer, CardDefaults.$stable << 12, 14);
        // The card body receives the State holder, not its value, so settings are read inside the
        // body where the chips and toggle are drawn.
        CardKt.Card(null, shape, colors, null,
                BorderStrokeKt.BorderStroke_cXLIe8U(Dp.constructor_impl(1),
                        MaterialTheme.INSTANCE.getColorScheme(composer, MaterialTheme.$stable).getOutline_0d7_KjU()),
                (Function3) ComposableLambdaKt.rememberComposableLambda(-750956335, true,
                        new DataSaverCardContent(viewModel, settings), composer, 54),
                composer, 196608, 9);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
    }
}
