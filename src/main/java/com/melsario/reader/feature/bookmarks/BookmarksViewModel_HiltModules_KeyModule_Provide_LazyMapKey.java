package com.melsario.reader.feature.bookmarks;

import dagger.internal.KeepFieldType;

public final class BookmarksViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.melsario.reader.feature.bookmarks.BookmarksViewModel";

  @KeepFieldType
  BookmarksViewModel keepFieldType;
}
