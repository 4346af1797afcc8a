package com.google.cloud.next.result;

import dagger.internal.Factory;

/**
 * The factory is shared through INSTANCE, but every get returns a new ErrorEventBus, so no bus is
 * shared through it.
 */
public final class EventBusFactory implements Factory<ErrorEventBus> {
  private static final EventBusFactory INSTANCE = new EventBusFactory();

  @Override
  public ErrorEventBus get() {
    return newEventBus();
  }

  public static EventBusFactory create() {
    return INSTANCE;
  }

  public static ErrorEventBus newEventBus() {
    return new ErrorEventBus();
  }
}
