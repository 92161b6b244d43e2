/*
 * Implements the assisted factory by passing the two run-time arguments to FeedSyncWorker_Factory,
 * which supplies the repository itself; the static helpers wrap one implementation in a provider.
 */
package com.melsario.reader.sync;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

public final class FeedSyncWorker_AssistedFactory_Impl implements FeedSyncWorker_AssistedFactory {
  private final FeedSyncWorker_Factory delegateFactory;

  FeedSyncWorker_AssistedFactory_Impl(FeedSyncWorker_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public FeedSyncWorker create(Context p0, WorkerParameters p1) {
    // Context and parameters pass through unchanged; the repository comes from the delegate.
    return delegateFactory.get(p0, p1);
  }

  public static Provider<FeedSyncWorker_AssistedFactory> create(
      FeedSyncWorker_Factory delegateFactory) {
    return InstanceFactory.create(new FeedSyncWorker_AssistedFactory_Impl(delegateFactory));
  }

  /**
   * Wraps a single instance in the same way as create, typed as Dagger's own Provider interface.
   */
  public static dagger.internal.Provider<FeedSyncWorker_AssistedFactory> createFactoryProvider(
      FeedSyncWorker_Factory delegateFactory) {
    return InstanceFactory.create(new FeedSyncWorker_AssistedFactory_Impl(delegateFactory));
  }
}
