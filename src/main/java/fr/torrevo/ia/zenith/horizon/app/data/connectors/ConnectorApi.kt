/*
 * Connector backend calls, each posting a JSON body to a caller-given URL with Firebase auth
 * headers and returning the raw Retrofit response.
 */
package fr.torrevo.ia.zenith.horizon.app.data.connectors

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Url

/**
 * Appels vers les fonctions backend des connecteurs. Auth Firebase et App Check passés
 * en en-têtes.
 */
interface ConnectorApi {

    /**
     * Non-2xx replies come back as an unsuccessful Response with a null body instead of throwing,
     * while network failures still throw.
     */
    @POST
    suspend fun authorize(
        @Url url: String,
        @Header("Authorization") authorization: String,
        @Header("X-Firebase-AppCheck") appCheck: String?,
        @Body request: ConnectorAuthorizeRequest
    ): Response<ConnectorAuthorizeResponse>

    /**
     * When appCheck is null, Retrofit leaves that header off the request.
     */
    @POST
    suspend fun status(
        @Url url: String,
        @Header("Authorization") authorization: String,
        @Header("X-Firebase-AppCheck") appCheck: String?,
        @Body request: ConnectorStatusRequest
    ): Response<ConnectorStatusResponse>

    /**
     * Replies are parsed into the generic ConnectorActionResponse rather than a
     * disconnect-specific type.
     */
    @POST
    suspend fun disconnect(
        @Url url: String,
        @Header("Authorization") authorization: String,
        @Header("X-Firebase-AppCheck") appCheck: String?,
        @Body request: ConnectorDisconnectRequest
    ): Response<ConnectorActionResponse>
}
