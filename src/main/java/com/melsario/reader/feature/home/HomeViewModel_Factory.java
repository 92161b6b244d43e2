/*
 * Builds HomeViewModel objects for Dagger from two providers, one for the repository and one for
 * the user settings store. Each get call fetches one of each and hands them to newInstance, which
 * passes them to the constructor in that order.
 */
package com.melsario.reader.feature.home;

import com.melsario.reader.core.data.MelsarioRepository;
import com.melsario.reader.core.data.UserSettingsDataStore;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class HomeViewModel_Factory implements Factory<HomeViewModel> {
  private final Provider<MelsarioRepository> repositoryProvider;

  private final Provider<UserSettingsDataStore> settingsDataStoreProvider;

  public HomeViewModel_Factory(Provider<MelsarioRepository> repositoryProvider,
      Provider<UserSettingsDataStore> settingsDataStoreProvider) {
    this.repositoryProvider = repositoryProvider;
    this.settingsDataStoreProvider = settingsDataStoreProvider;
  }

  @Override
  public HomeViewModel get() {
    // The repository provider is queried before the settings provider because Java evaluates
    // arguments left to right, and each call asks both providers again.
    return newInstance(repositoryProvider.get(), settingsDataStoreProvider.get());
  }

  // Wraps the given providers without calling them, so nothing is built until get runs.
  public static HomeViewModel_Factory create(Provider<MelsarioRepository> repositoryProvider,
      Provider<UserSettingsDataStore> settingsDataStoreProvider) {
    return new HomeViewModel_Factory(repositoryProvider, settingsDataStoreProvider);
  }

  public static HomeViewModel newInstance(MelsarioRepository repository,
      UserSettingsDataStore settingsDataStore) {
    return new HomeViewModel(repository, settingsDataStore);
  }
}
