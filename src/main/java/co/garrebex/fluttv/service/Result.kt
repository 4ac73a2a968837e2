/*
 * Pairs a ConnectionErrorCode with an optional, untyped payload that may be null.
 */
package co.garrebex.fluttv.service

data class Result(
    val code: ConnectionErrorCode,
    val data:Any?,
)
