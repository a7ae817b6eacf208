/*
 * Builds one Retrofit ConnectorApi for the connector calls, reusing NetworkModule's HTTP client
 * and parsing JSON with Gson.
 */
package fr.torrevo.ia.zenith.horizon.app.data.connectors

import fr.torrevo.ia.zenith.horizon.app.data.network.NetworkModule
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/** Client Retrofit dédié aux appels des connecteurs. */
object ConnectorNetwork {

    val api: ConnectorApi by lazy {
        // This is created on first access, and an absolute @Url argument replaces this base URL.
        Retrofit.Builder()
            .baseUrl("https://api.example/")
            .client(NetworkModule.getClient())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ConnectorApi::class.java)
    }
}
