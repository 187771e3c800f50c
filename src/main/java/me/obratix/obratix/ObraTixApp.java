package me.obratix.obratix;

import android.app.Application;
import android.util.Log;

import com.google.firebase.database.FirebaseDatabase;

import app.search.OkHttpExecutor;

import okhttp3.OkHttpClient;

import xd.HttpConfig;

public final class ObraTixApp extends Application {
  @Override
  public final void onCreate() {
    super.onCreate();
    // Install the HTTP client, built on a default OkHttp builder.
    HttpConfig.install(new OkHttpExecutor(new OkHttpClient.Builder()));
    // Enable Firebase persistence.
    try {
      // A failure here is only logged, so the app still starts, just without persistence.
      FirebaseDatabase.getInstance().setPersistenceEnabled(true);
    } catch (Exception e) {
      Log.e("ObraTixApp", "onCreate - Error enabling Firebase persistence", e);
    }
  }
}
