package com.melsario.reader.feature.settings

import kotlin.jvm.internal.FunctionReferenceImpl

class DataSaverSetter(receiver: Any) :
    FunctionReferenceImpl(
        1,
        receiver,
        SettingsViewModel::class.java,
        "setDataSaverEnabled",
        "setDataSaverEnabled(Z)V",
        0,
    ),
    Function1<Boolean, Unit> {
    /**
     * Passes the toggle value to setDataSaverEnabled on the bound view model.
     */
    override fun invoke(p1: Boolean) {
        (receiver as SettingsViewModel).setDataSaverEnabled(p1)
    }
}
