/*
 * Describes one banner's app and where its banner content loads from.
 */
package com.tellavio.library.playads.models

data class BannerData(
    val adId: Long,
    val appName: String,
    val appPackage: String,
    val htmlUrl: String?,
    val baseUrl: String?
)
