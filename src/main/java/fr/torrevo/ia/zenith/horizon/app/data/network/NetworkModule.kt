package fr.torrevo.ia.zenith.horizon.app.data.network

import java.util.concurrent.TimeUnit
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/** Client HTTP unique de l'app et API Retrofit du backend. */
object NetworkModule {

    /**
     * When this system property holds a base address (e.g. "http://127.0.0.1:8080"), every request
     * goes to that scheme, host and port instead, keeping its path and query.
     */
    const val BACKEND_URL_PROPERTY = "mia.backend.url"

    private val httpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .addInterceptor { chain ->
                val request = chain.request()
                val target = System.getProperty(BACKEND_URL_PROPERTY)?.toHttpUrlOrNull()
                if (target == null) {
                    chain.proceed(request)
                } else {
                    val url = request.url.newBuilder()
                        .scheme(target.scheme)
                        .host(target.host)
                        .port(target.port)
                        .build()
                    chain.proceed(request.newBuilder().url(url).build())
                }
            }
            // Model replies and image generation take longer than OkHttp's 10 s default.
            .readTimeout(60, TimeUnit.SECONDS)
            .build()
    }

    val api: MiaApi by lazy {
        // Every MiaApi call passes its full address through @Url; the base URL is never used.
        Retrofit.Builder()
            .baseUrl("https://backend.example/")
            .client(httpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(MiaApi::class.java)
    }

    fun getClient(): OkHttpClient = httpClient
}
