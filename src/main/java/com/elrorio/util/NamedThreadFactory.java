/*
 * Builds threads whose names come from formatting a pattern with a counter that starts at zero,
 * then hands each new thread to a ThreadPolicy. The AtomicInteger gives concurrent newThread calls
 * distinct numbers.
 */
package com.elrorio.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class NamedThreadFactory implements ThreadFactory {

  private final String namePattern;
  private final ThreadPolicy priority;
  private final AtomicInteger counter;

  public static ThreadFactory create(String namePattern) {
    return new NamedThreadFactory(namePattern, ThreadPolicy.DEFAULT);
  }

  public static ThreadFactory createWithOtherPolicy(String namePattern) {
    return new NamedThreadFactory(namePattern, ThreadPolicy.OTHER);
  }

  public NamedThreadFactory(String namePattern, ThreadPolicy priority) {
    Checks.checkNotNull((Object) namePattern);
    this.namePattern = namePattern;
    this.counter = new AtomicInteger(0);
    Checks.checkNotNull(priority);
    this.priority = priority;
  }

  public Thread newThread(Runnable r) {
    // For example, "worker-%d" yields worker-0, then worker-1. A pattern with no format specifier
    // gives every thread the same name.
    String thrName = String.format(namePattern, counter.getAndIncrement());
    Thread thr = new Thread(r, thrName);
    priority.apply(thr);
    return thr;
  }
}
