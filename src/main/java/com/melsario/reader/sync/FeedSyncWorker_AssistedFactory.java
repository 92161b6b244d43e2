/*
 * Assisted factory type that builds a FeedSyncWorker from the context and worker parameters
 * supplied at run time.
 */
package com.melsario.reader.sync;

import androidx.hilt.work.WorkerAssistedFactory;

import dagger.assisted.AssistedFactory;

@AssistedFactory
public interface FeedSyncWorker_AssistedFactory extends WorkerAssistedFactory<FeedSyncWorker> {
}
