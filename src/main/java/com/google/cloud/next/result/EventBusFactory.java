package com.google.cloud.next.result;

/**
 * The factory is shared through INSTANCE, but every get returns a new EventBus, so no bus is
 * shared through it.
 */
public final class EventBusFactory implements d.d.c_2<EventBus> {
  private static final EventBusFactory INSTANCE = new EventBusFactory();

  @Override
  public EventBus get() {
    return newEventBus();
  }

  public static EventBusFactory create() {
    return INSTANCE;
  }

  public static EventBus newEventBus() {
    return new EventBus();
  }
}
