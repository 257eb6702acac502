package com.jalmetro.call.http

/**
 * The one error type that requests end with (see RxUtils.exceptionTransformer), so callers can cast.
 */
class ResponseThrowable(val code: Int, override val message: String, cause: Throwable? = null) :
    Exception(message, cause)
