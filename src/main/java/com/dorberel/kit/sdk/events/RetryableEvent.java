/*
 * Wraps an event together with a retry count, both exposed to Gson under fixed JSON names, so a
 * stored event keeps how many times it has been retried.
 */
package com.dorberel.kit.sdk.events;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public final class RetryableEvent<T> {
  @SerializedName("retry_count")
  @Expose
  private int retryCount = 0;

  @SerializedName("event")
  @Expose
  private T event;

  public RetryableEvent(final T event) {
    this(event, 0);
  }

  public RetryableEvent(final T event, final int retryCount) {
    this.retryCount = retryCount;
    this.event = event;
  }

  /**
   * Package-private, so only classes in this package can raise the count.
   */
  void incrementRetryCount() {
    retryCount++;
  }

  public final int getRetryCount() {
    return retryCount;
  }

  public final T getEvent() {
    return event;
  }

  /**
   * Two wrappers are equal only when both the retry count and the event match; the type argument
   * cannot be compared because of erasure.
   */
  @Override
  public final boolean equals(final Object o) {
    if (!(o instanceof RetryableEvent)) {
      return false;
    }

    RetryableEvent<?> other = (RetryableEvent)o;
    return Objects.equals(retryCount, other.retryCount) &&
            Objects.equals(event, other.event);
  }
}
