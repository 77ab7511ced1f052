/*
 * Single-method interface: activate takes and returns nothing, so lambdas fit.
 */
package com.S.O.S.k.events;

public interface Binder {
  void activate();
}
