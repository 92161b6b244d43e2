/*
 * Supplies MelsarioApp with its HiltWorkerFactory. create wraps a provider, and injectMembers
 * fetches one factory from it and passes it to injectWorkerFactory, which stores it on the
 * instance.
 */
package com.melsario.reader;

import androidx.hilt.work.HiltWorkerFactory;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class MelsarioApp_MembersInjector implements MembersInjector<MelsarioApp> {
  private final Provider<HiltWorkerFactory> workerFactoryProvider;

  public MelsarioApp_MembersInjector(Provider<HiltWorkerFactory> workerFactoryProvider) {
    this.workerFactoryProvider = workerFactoryProvider;
  }

  public static MembersInjector<MelsarioApp> create(
      Provider<HiltWorkerFactory> workerFactoryProvider) {
    return new MelsarioApp_MembersInjector(workerFactoryProvider);
  }

  @Override
  public void injectMembers(MelsarioApp instance) {
    // The provider is queried only here, at injection time, so one factory is obtained for each
    // injectMembers call.
    injectWorkerFactory(instance, workerFactoryProvider.get());
  }

  // This method assigns the field directly, so MelsarioApp.workerFactory must stay non-private.
  public static void injectWorkerFactory(MelsarioApp instance, HiltWorkerFactory workerFactory) {
    instance.workerFactory = workerFactory;
  }
}
