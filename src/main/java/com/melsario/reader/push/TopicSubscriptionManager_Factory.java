/*
 * Creates TopicSubscriptionManager objects through its no-argument constructor. create returns one
 * shared factory held in a lazily loaded holder class, while each get call builds a new manager.
 */
package com.melsario.reader.push;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class TopicSubscriptionManager_Factory implements Factory<TopicSubscriptionManager> {
  @Override
  public TopicSubscriptionManager get() {
    return newInstance();
  }

  public static TopicSubscriptionManager_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static TopicSubscriptionManager newInstance() {
    return new TopicSubscriptionManager();
  }

  private static final class InstanceHolder {
    private static final TopicSubscriptionManager_Factory INSTANCE = new TopicSubscriptionManager_Factory();
  }
}
