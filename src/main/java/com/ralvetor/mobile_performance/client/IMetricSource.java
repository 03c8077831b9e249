/*
 * Declares how a metric source is started, stopped and told of profile changes.
 */
package com.ralvetor.mobile_performance.client;

public interface IMetricSource
{
  void startListening();
  void stopListening();
  void onProfileChanged();
}
