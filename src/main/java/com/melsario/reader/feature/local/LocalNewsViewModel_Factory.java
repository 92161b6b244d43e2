/*
 * Builds LocalNewsViewModel objects for Dagger from three providers: the repository, the user
 * settings store and the topic subscription manager. Each get call asks all three for an instance,
 * left to right, and passes them to newInstance, which calls the constructor with the arguments in
 * that same order.
 */
package com.melsario.reader.feature.local;

import com.melsario.reader.core.data.MelsarioRepository;
import com.melsario.reader.core.data.UserSettingsDataStore;
import com.melsario.reader.push.TopicSubscriptionManager;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class LocalNewsViewModel_Factory implements Factory<LocalNewsViewModel> {
  private final Provider<MelsarioRepository> repositoryProvider;

  private final Provider<UserSettingsDataStore> settingsDataStoreProvider;

  private final Provider<TopicSubscriptionManager> topicManagerProvider;

  public LocalNewsViewModel_Factory(Provider<MelsarioRepository> repositoryProvider,
      Provider<UserSettingsDataStore> settingsDataStoreProvider,
      Provider<TopicSubscriptionManager> topicManagerProvider) {
    this.repositoryProvider = repositoryProvider;
    this.settingsDataStoreProvider = settingsDataStoreProvider;
    this.topicManagerProvider = topicManagerProvider;
  }

  @Override
  public LocalNewsViewModel get() {
    // Dependencies are fetched anew on every call; whether they are shared objects is decided by
    // each provider's own scope, not here.
    return newInstance(repositoryProvider.get(), settingsDataStoreProvider.get(), topicManagerProvider.get());
  }

  // Only stores the three providers; none of them is called until get runs, so creating the
  // factory builds no dependencies.
  public static LocalNewsViewModel_Factory create(Provider<MelsarioRepository> repositoryProvider,
      Provider<UserSettingsDataStore> settingsDataStoreProvider,
      Provider<TopicSubscriptionManager> topicManagerProvider) {
    return new LocalNewsViewModel_Factory(repositoryProvider, settingsDataStoreProvider, topicManagerProvider);
  }

  // Lets callers that already hold the three dependencies skip the providers entirely; the
  // argument order has to match the constructor's.
  public static LocalNewsViewModel newInstance(MelsarioRepository repository,
      UserSettingsDataStore settingsDataStore, TopicSubscriptionManager topicManager) {
    return new LocalNewsViewModel(repository, settingsDataStore, topicManager);
  }
}
