// Stand-in for the Google Cast community package's options provider (see README): keeps the
// receiver application id that the app sets; the Cast framework that reads it needs Play
// services, which this host lacks.
package com.reactnative.googlecast;

public class GoogleCastOptionsProvider {
  private static String receiverId;

  public static void setReceiverId(String receiverId) {
    GoogleCastOptionsProvider.receiverId = receiverId;
  }
}
