package fr.torrevo.ia.zenith.horizon.app.data.network

/**
 * Issue d'un appel au backend : la réponse, un refus local du RateLimiter, une erreur HTTP déjà
 * traduite par ApiErrorMapper, ou une panne réseau.
 */
sealed class ApiResult<out T> {
    data class Success<out T>(val data: T) : ApiResult<T>()
    data object Throttled : ApiResult<Nothing>()
    data class HttpError(val code: Int, val title: String, val message: String) : ApiResult<Nothing>()
    data class NetworkError(val message: String) : ApiResult<Nothing>()
}
