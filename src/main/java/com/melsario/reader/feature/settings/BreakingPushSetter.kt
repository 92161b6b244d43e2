package com.melsario.reader.feature.settings

import kotlin.jvm.internal.FunctionReferenceImpl

class BreakingPushSetter(receiver: Any) :
    FunctionReferenceImpl(
        1,
        receiver,
        SettingsViewModel::class.java,
        "setBreakingPush",
        "setBreakingPush(Z)V",
        0,
    ),
    Function1<Boolean, Unit> {
    /**
     * Passes the toggle value to setBreakingPush on the bound view model.
     */
    override fun invoke(p1: Boolean) {
        (receiver as SettingsViewModel).setBreakingPush(p1)
    }
}
