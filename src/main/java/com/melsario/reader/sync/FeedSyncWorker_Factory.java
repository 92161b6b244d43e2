/*
 * Builds FeedSyncWorker instances by combining the context and parameters given on each call with
 * a repository taken from an injected provider; newInstance holds the actual constructor call.
 */
package com.melsario.reader.sync;

import android.content.Context;

import androidx.work.WorkerParameters;

import com.melsario.reader.core.data.MelsarioRepository;

import javax.inject.Provider;

public final class FeedSyncWorker_Factory {
  private final Provider<MelsarioRepository> repositoryProvider;

  public FeedSyncWorker_Factory(Provider<MelsarioRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  public FeedSyncWorker get(Context appContext, WorkerParameters workerParams) {
    // The provider is queried on every call, so whether workers share a repository depends on how
    // that binding is scoped.
    return newInstance(appContext, workerParams, repositoryProvider.get());
  }

  public static FeedSyncWorker_Factory create(Provider<MelsarioRepository> repositoryProvider) {
    return new FeedSyncWorker_Factory(repositoryProvider);
  }

  public static FeedSyncWorker newInstance(Context appContext, WorkerParameters workerParams,
      MelsarioRepository repository) {
    return new FeedSyncWorker(appContext, workerParams, repository);
  }
}
