// Stand-in for Play services' SMS retriever client (see README): starting the retriever succeeds
// at once, through the real Task; the retriever's broadcast comes from the SMS side (tests).
package com.google.android.gms.auth.api.phone;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SmsRetrieverClient {
  public Task<Void> startSmsRetriever() {
    return Tasks.forResult(null);
  }
}
