package com.melsario.reader.core.di;

import android.content.Context;

import androidx.room.Room;

import com.melsario.reader.BuildConfig;
import com.melsario.reader.core.database.MelsarioDatabase;
import com.melsario.reader.core.network.MelsarioApiService;
import com.melsario.reader.core.security.DatabaseKeyManager;

import dagger.Module;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.qualifiers.ApplicationContext;
import dagger.hilt.components.SingletonComponent;

import javax.inject.Singleton;

import kotlin.Unit;
import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonKt;
import okhttp3.CertificatePinner;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.kotlinx.serialization.KotlinSerializationConverterFactory;

/**
 * Application-wide bindings: JSON, HTTP client, the API service and the Room database.
 */
@Module
@InstallIn(SingletonComponent.class)
public final class AppModule {
  private AppModule() {
  }

  /**
   * The system property melsario.api.base_url points the app at another server (a local one in
   * development and tests); without it the built-in host is used.
   */
  static String apiBaseUrl() {
    return System.getProperty("melsario.api.base_url", BuildConfig.API_BASE_URL);
  }

  @Provides
  @Singleton
  static Json provideJson() {
    return JsonKt.Json(Json.Default, builder -> {
      builder.setIgnoreUnknownKeys(true);
      builder.setEncodeDefaults(true);
      return Unit.INSTANCE;
    });
  }

  /** Connections to the API host must present one of the pinned certificates. */
  @Provides
  @Singleton
  static OkHttpClient provideOkHttpClient() {
    return new OkHttpClient.Builder()
        .certificatePinner(new CertificatePinner.Builder().add(BuildConfig.API_HOST, BuildConfig.CERT_PINS_SHA256).build())
        .build();
  }

  @Provides
  @Singleton
  static MelsarioApiService provideApiService(OkHttpClient okHttpClient, Json json) {
    return new Retrofit.Builder()
        .baseUrl(apiBaseUrl())
        .client(okHttpClient)
        .addConverterFactory(KotlinSerializationConverterFactory.create(json, MediaType.get("application/json")))
        .build()
        .create(MelsarioApiService.class);
  }

  @Provides
  @Singleton
  static MelsarioDatabase provideDatabase(@ApplicationContext Context context, DatabaseKeyManager keyManager) {
    return Room.databaseBuilder(context, MelsarioDatabase.class, MelsarioDatabase.NAME)
        .openHelperFactory(keyManager.createSqlCipherSupportFactory())
        .build();
  }
}
