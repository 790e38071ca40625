package com.cyrinia.feedbinreader.content;

import android.content.ContentResolver;

/**
 * Static helpers that act on the provider's data through a ContentResolver.
 */
public class FeedbinContentProviderDebug {

  private static final String TAG = FeedbinContentProviderDebug.class.getSimpleName();

  public static void deleteAllReadabilityContent(ContentResolver resolver) {
  }

  public static void cleanAllEntries(ContentResolver resolver) {
  }

}
