/*
 * Registers the FeedSyncWorker assisted factory in a string-keyed map of worker factories, keyed
 * by the worker's fully qualified class name.
 */
package com.melsario.reader.sync;

import androidx.hilt.work.WorkerAssistedFactory;
import androidx.work.ListenableWorker;

import dagger.Binds;
import dagger.multibindings.IntoMap;
import dagger.multibindings.StringKey;

@dagger.Module
public interface FeedSyncWorker_HiltModule {
  @Binds
  @IntoMap
  @StringKey("com.melsario.reader.sync.FeedSyncWorker")
  WorkerAssistedFactory<? extends ListenableWorker> bind(FeedSyncWorker_AssistedFactory factory);
}
