/*
 * Rotates through a fixed set of banners, skipping any app whose package is already installed.
 * init filters the full list once against the package manager. getNextBanner returns the banner at
 * a shared index and wraps that index to zero when it has run past the end. onAdShown advances the
 * index after a banner finishes loading. The index and the filtered list are process-wide state
 * shared by every banner view, so getNextBanner returns null until init has added something.
 */
package com.tellavio.library.playads

import android.content.Context
import com.tellavio.library.playads.models.BannerData
import com.tellavio.library.playads.utils.Constants.AppNames
import com.tellavio.library.playads.utils.Constants.AssetURL
import com.tellavio.library.playads.utils.Constants.PackageNames
import com.tellavio.library.playads.utils.Utility

object PlayAd {
    /**
     * Only ever incremented, by onAdShown; it is wrapped back to 0 when read, not when
     * incremented.
     */
    private var bannerIndex = 0

    private val allBannerAdsList = arrayListOf(
        BannerData(3,
            AppNames.APP_CAVE_CRUISE,
            PackageNames.CAVE_CRUISE,
            htmlUrl = null,
            baseUrl = AssetURL.CAVE_CRUISE_BANNER
        ),
        BannerData(
            2,
            AppNames.APP_WHATSMOCK,
            PackageNames.WHATSMOCK,
            htmlUrl = null,
            baseUrl = AssetURL.WHATSMOCK_BANNER
        ),
        BannerData(
            4,
            AppNames.APP_FUNSTA,
            PackageNames.FUNSTA,
            htmlUrl = null,
            baseUrl = AssetURL.FUNSTA_BANNER
        )
    )

    /**
     * Keeps the order of allBannerAdsList, minus the entries whose package is installed.
     */
    private val selectedBannerAdsList = arrayListOf<BannerData>()

    fun init(context: Context) {
        for (bannerData in allBannerAdsList) {
            val isInstalled = Utility.isPackageInstalled(bannerData.appPackage, context.packageManager)
            if (!isInstalled) {
                selectedBannerAdsList.add(bannerData)
            }
        }
    }

    fun getNextBanner(): BannerData? {
        if (selectedBannerAdsList.isEmpty()) {
            return null
        }

        // Example: with two selected banners, two onAdShown calls leave the index at 2, so it
        // resets to 0 and the first banner repeats.
        if (bannerIndex >= selectedBannerAdsList.size) {
            bannerIndex = 0
        }

        return selectedBannerAdsList[bannerIndex]
    }

    fun onAdShown(banner: BannerData) {
        bannerIndex += 1
    }
}
