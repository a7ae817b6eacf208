/*
 * Declares the backend calls as suspending Retrofit POSTs, covering chat, image input, search,
 * image generation and a two-step PayPal payment. Each call takes a full address through @Url,
 * which takes the place of the Retrofit base URL, plus a body serialized by the configured
 * converter. Every call returns Response<T> rather than T. A non-2xx status therefore comes back
 * as a response whose code the caller has to check, not as a thrown HttpException.
 */
package fr.torrevo.ia.zenith.horizon.app.data.network

import fr.torrevo.ia.zenith.horizon.app.data.model.ChatRequest
import fr.torrevo.ia.zenith.horizon.app.data.model.ChatResponse
import fr.torrevo.ia.zenith.horizon.app.data.model.GenImageRequest
import fr.torrevo.ia.zenith.horizon.app.data.model.GenImageResponse
import fr.torrevo.ia.zenith.horizon.app.data.model.MiaSearchRequest
import fr.torrevo.ia.zenith.horizon.app.data.model.MiaSearchResponse
import fr.torrevo.ia.zenith.horizon.app.data.model.PaypalCaptureRequest
import fr.torrevo.ia.zenith.horizon.app.data.model.PaypalCaptureResponse
import fr.torrevo.ia.zenith.horizon.app.data.model.PaypalCreateOrderRequest
import fr.torrevo.ia.zenith.horizon.app.data.model.PaypalCreateOrderResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Url

/** Fonctions du backend ; chaque appel passe son adresse complète dans url. */
interface MiaApi {
    /**
     * chat and vision share ChatRequest and ChatResponse; at the HTTP level they differ only by
     * the address the caller passes.
     */
    @POST
    suspend fun chat(@Url url: String, @Body request: ChatRequest): Response<ChatResponse>

    @POST
    suspend fun vision(@Url url: String, @Body request: ChatRequest): Response<ChatResponse>

    @POST
    suspend fun search(@Url url: String, @Body request: MiaSearchRequest): Response<MiaSearchResponse>

    @POST
    suspend fun genImage(@Url url: String, @Body request: GenImageRequest): Response<GenImageResponse>

    @POST
    suspend fun createPaypalOrder(
        @Url url: String,
        @Body request: PaypalCreateOrderRequest
    ): Response<PaypalCreateOrderResponse>

    @POST
    suspend fun capturePaypalOrder(
        @Url url: String,
        @Body request: PaypalCaptureRequest
    ): Response<PaypalCaptureResponse>
}
