package com.melsario.reader.feature.settings;

import androidx.compose.foundation.layout.FlowRowScope;
import androidx.compose.material3.ChipKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.State;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import com.melsario.reader.core.model.FontScalePreset;
import com.melsario.reader.core.model.UserSettings;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

/** Font scale chip row: one filter chip per font scale preset. */
final class FontScaleChips implements Function3 {
    /**
     * Keeps the State holder rather than a snapshot, so each pass of the row reads the current
     * preset.
     */
    private final SettingsViewModel viewModel;
    private final State<UserSettings> settings;

    FontScaleChips(SettingsViewModel viewModel, State<UserSettings> settings) {
        this.viewModel = viewModel;
        this.settings = settings;
    }

    @Override
    public Object invoke(Object p1, Object p2, Object p3) {
        // The arguments must be a FlowRowScope, a Composer and a Number of change flags, or the
        // casts throw.
        invoke((FlowRowScope) p1, (Composer) p2, ((Number) p3).intValue());
        return Unit.INSTANCE;
    }

    public final void invoke(FlowRowScope flowRowScope, Composer composer, int changed) {
        ComposerKt.sourceInformation(composer, "C*234@11399L40,235@11481L24,232@11266L269:SettingsScreen.kt#k5wtky");
        // Skip when nothing relevant changed since the last composition
        if ((changed & 0x11) == 16 && composer.getSkipping()) {
            composer.skipToGroupEnd();
            return;
        }
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(681024163, changed, -1,
                    "com.melsario.reader.feature.settings.SettingsScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (SettingsScreen.kt:231)");
        }
        SettingsViewModel viewModel = this.viewModel;
        for (FontScalePreset preset : FontScalePreset.getEntries()) {
            // Exactly one chip is selected, the one whose preset equals the stored preset.
            boolean selected = settings.getValue().getFontScalePreset() == preset;
            // Each preset gets its own replace group, so one chip never reads another chip's
            // remembered handler.
            composer.startReplaceGroup(1805961084);
            ComposerKt.sourceInformation(composer, "CC(remember):SettingsScreen.kt#9igjgp");
            // The handler is rebuilt only when the view model instance or the preset differs, so
            // the chip keeps receiving the same callback otherwise.
            boolean invalid = composer.changedInstance(viewModel) | composer.changed(preset);
            Object remembered = composer.rememberedValue();
            Object onClick;
            // An empty slot has never been written, so the first composition always builds the
            // handler.
            if (!invalid && remembered != Composer.Companion_2.getEmpty()) {
                onClick = remembered;
            } else {
                onClick = (Function0<Unit>) () -> {
                    viewModel.setFontScalePreset(preset);
                    return Unit.INSTANCE;
                };
                composer.updateRememberedValue(onClick);
            }
            composer.endReplaceGroup();
            ChipKt.FilterChip(selected, (Function0) onClick,
                    (Function2) ComposableLambdaKt.rememberComposableLambda(72682041, true,
                            new FontScaleChipLabel(preset), composer, 54),
                    null, false, null, null, null, null, null, null, null,
                    composer, 384, 0, 4088);
        }
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
    }
}
