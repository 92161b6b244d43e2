package com.melsario.reader.feature.settings

import kotlin.jvm.internal.FunctionReferenceImpl

class DistrictPushSetter(receiver: Any) :
    FunctionReferenceImpl(
        1,
        receiver,
        SettingsViewModel::class.java,
        "setDistrictPush",
        "setDistrictPush(Z)V",
        0,
    ),
    Function1<Boolean, Unit> {
    /**
     * Passes the toggle value to setDistrictPush on the bound view model.
     */
    override fun invoke(p1: Boolean) {
        (receiver as SettingsViewModel).setDistrictPush(p1)
    }
}
