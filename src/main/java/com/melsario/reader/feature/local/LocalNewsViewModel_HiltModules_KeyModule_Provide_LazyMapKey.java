package com.melsario.reader.feature.local;

import dagger.internal.KeepFieldType;

public final class LocalNewsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.melsario.reader.feature.local.LocalNewsViewModel";

  @KeepFieldType
  LocalNewsViewModel keepFieldType;
}
