/*
 * Represents an operation as loading, success with data, failure with a message, or a caught
 * exception; the Nothing cases fit any ResultData<T>.
 */
package com.tellavio.socialfake.tikjoke.model

sealed class ResultData<out T>{
    data class Loading(val nothing: Void? = null) : ResultData<Nothing>()
    data class Success<T>(val data: T) : ResultData<T>()
    data class Failed(val message: String? = null) : ResultData<Nothing>()
    data class Exception(val nothing: String? = null, val exception: kotlin.Exception? = null) : ResultData<Nothing>()
}
