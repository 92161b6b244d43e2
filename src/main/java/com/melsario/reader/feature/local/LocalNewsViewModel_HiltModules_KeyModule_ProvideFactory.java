/*
 * Wraps KeyModule's key-set entry as a Dagger Factory of Boolean. get forwards to the static
 * provide, which returns KeyModule's constant true, and create hands out a single shared factory.
 */
package com.melsario.reader.feature.local;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class LocalNewsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static LocalNewsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return LocalNewsViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    /**
     * The nested holder builds the shared factory the first time create reads it, relying on JVM
     * class initialization for thread safety.
     */
    private static final LocalNewsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new LocalNewsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
