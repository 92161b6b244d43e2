/*
 * Fills three fields of an already constructed MainActivity from dependency providers. The
 * constructor or create only stores the providers, and injectMembers later takes one value from
 * each in a fixed order (repository, settings store, topic subscription manager) and hands it to
 * the matching static setter. Each setter writes its field directly, and it can also be called on
 * its own with a ready value, bypassing the providers.
 */
package com.melsario.reader;

import com.melsario.reader.core.data.MelsarioRepository;
import com.melsario.reader.core.data.UserSettingsDataStore;
import com.melsario.reader.push.TopicSubscriptionManager;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  // The providers are held unresolved, and nothing is fetched until injectMembers runs.
  private final Provider<MelsarioRepository> repositoryProvider;

  private final Provider<UserSettingsDataStore> settingsDataStoreProvider;

  private final Provider<TopicSubscriptionManager> topicSubscriptionManagerProvider;

  public MainActivity_MembersInjector(Provider<MelsarioRepository> repositoryProvider,
      Provider<UserSettingsDataStore> settingsDataStoreProvider,
      Provider<TopicSubscriptionManager> topicSubscriptionManagerProvider) {
    this.repositoryProvider = repositoryProvider;
    this.settingsDataStoreProvider = settingsDataStoreProvider;
    this.topicSubscriptionManagerProvider = topicSubscriptionManagerProvider;
  }

  public static MembersInjector<MainActivity> create(
      Provider<MelsarioRepository> repositoryProvider,
      Provider<UserSettingsDataStore> settingsDataStoreProvider,
      Provider<TopicSubscriptionManager> topicSubscriptionManagerProvider) {
    return new MainActivity_MembersInjector(repositoryProvider, settingsDataStoreProvider, topicSubscriptionManagerProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    // Every injectMembers call invokes get() on each provider again, so a second injection may
    // assign different objects unless those bindings are scoped.
    injectRepository(instance, repositoryProvider.get());
    injectSettingsDataStore(instance, settingsDataStoreProvider.get());
    injectTopicSubscriptionManager(instance, topicSubscriptionManagerProvider.get());
  }

  public static void injectRepository(MainActivity instance, MelsarioRepository repository) {
    // Because the field is assigned directly, repository in MainActivity must be visible from this
    // package and cannot be private.
    instance.repository = repository;
  }

  public static void injectSettingsDataStore(MainActivity instance,
      UserSettingsDataStore settingsDataStore) {
    instance.settingsDataStore = settingsDataStore;
  }

  public static void injectTopicSubscriptionManager(MainActivity instance,
      TopicSubscriptionManager topicSubscriptionManager) {
    instance.topicSubscriptionManager = topicSubscriptionManager;
  }
}
