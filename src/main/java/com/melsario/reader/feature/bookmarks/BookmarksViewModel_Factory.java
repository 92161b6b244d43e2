/*
 * Builds BookmarksViewModel objects for Dagger. The factory holds a provider of the repository,
 * and each get call pulls a repository from it and passes it through newInstance to the view model
 * constructor.
 */
package com.melsario.reader.feature.bookmarks;

import com.melsario.reader.core.data.MelsarioRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class BookmarksViewModel_Factory implements Factory<BookmarksViewModel> {
  private final Provider<MelsarioRepository> repositoryProvider;

  public BookmarksViewModel_Factory(Provider<MelsarioRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public BookmarksViewModel get() {
    // A repository is requested from the provider on every call, so whether instances are shared
    // depends on how that provider is scoped.
    return newInstance(repositoryProvider.get());
  }

  public static BookmarksViewModel_Factory create(
      Provider<MelsarioRepository> repositoryProvider) {
    return new BookmarksViewModel_Factory(repositoryProvider);
  }

  public static BookmarksViewModel newInstance(MelsarioRepository repository) {
    return new BookmarksViewModel(repository);
  }
}
