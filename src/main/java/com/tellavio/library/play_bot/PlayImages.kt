/*
 * Loads drawable resource ids from eight typed-array resources and serves random picks or shuffled
 * lists of them. init copies the male, female, couples, kids, lifestyle and scenery ids into four
 * pooled lists, then recycles those six arrays. The promo and landscape arrays stay open and are
 * read directly on every promo call. init must run first, and it clears the lists at its start, so
 * a repeated init rebuilds them rather than appending.
 */
package com.tellavio.library.play_bot

import android.content.Context
import android.content.res.TypedArray

object PlayImages  : PlayBase(){

    private val userImages = ArrayList<Int>()
    private val maleUserImages = ArrayList<Int>()
    private val femaleUserImages = ArrayList<Int>()
    private val mediaImages = ArrayList<Int>()
    private lateinit var maleImages: TypedArray
    private lateinit var femaleImages: TypedArray
    private lateinit var couplesImages: TypedArray
    private lateinit var kidsImages: TypedArray
    private lateinit var lifestyleImages: TypedArray
    private lateinit var sceneryImages: TypedArray
    private lateinit var promoImages: TypedArray
    private lateinit var landscapeImages: TypedArray
    override fun init(context: Context) {
        userImages.clear()
        maleUserImages.clear()
        femaleUserImages.clear()
        mediaImages.clear()
        // Promo and landscape stay in use after init, so only a repeated init releases them.
        if (::promoImages.isInitialized) { promoImages.recycle(); landscapeImages.recycle() }
        maleImages = context.resources.obtainTypedArray(R.array.male_users)
        femaleImages = context.resources.obtainTypedArray(R.array.female_users)
        couplesImages = context.resources.obtainTypedArray(R.array.couples)
        kidsImages = context.resources.obtainTypedArray(R.array.kids)
        lifestyleImages = context.resources.obtainTypedArray(R.array.lifestyle)
        sceneryImages = context.resources.obtainTypedArray(R.array.sceneries)
        promoImages = context.resources.obtainTypedArray(R.array.promo)
        landscapeImages = context.resources.obtainTypedArray(R.array.landscape)
        // The male pool holds male, couples and kids ids, so couples and kids ids appear in both
        // gender pools.
        for(i in 0 until maleImages.length()){
            // getResourceId returns 0 for an entry that is not a resource reference, and that 0 is
            // stored like any other id.
            val drawable = maleImages.getResourceId(i, 0)
            maleUserImages.add(drawable)
        }
        for(i in 0 until couplesImages.length()){
            val drawable = couplesImages.getResourceId(i, 0)
            maleUserImages.add(drawable)
        }
        for(i in 0 until kidsImages.length()){
            val drawable = kidsImages.getResourceId(i, 0)
            maleUserImages.add(drawable)
        }
        for(i in 0 until femaleImages.length()){
            val drawable = femaleImages.getResourceId(i, 0)
            femaleUserImages.add(drawable)
        }
        for(i in 0 until couplesImages.length()){
            val drawable = couplesImages.getResourceId(i, 0)
            femaleUserImages.add(drawable)
        }
        for(i in 0 until kidsImages.length()){
            val drawable = kidsImages.getResourceId(i, 0)
            femaleUserImages.add(drawable)
        }
        // The general user pool takes all four people arrays, holding each couples and kids id
        // once.
        for( i in 0 until maleImages.length() ){
            val drawable = maleImages.getResourceId(i, 0)
            userImages.add(drawable)
        }
        for( i in 0 until femaleImages.length()){
            val drawable = femaleImages.getResourceId(i, 0)
            userImages.add(drawable)
        }
        for(i in 0 until couplesImages.length()){
            val drawable = couplesImages.getResourceId(i, 0)
            userImages.add(drawable)
        }
        for(i in 0 until kidsImages.length()){
            val drawable = kidsImages.getResourceId(i, 0)
            userImages.add(drawable)
        }
        // The media pool leaves out the single-gender arrays and adds lifestyle and scenery.
        for(i in 0 until couplesImages.length()){
            val drawable = couplesImages.getResourceId(i, 0)
            mediaImages.add(drawable)
        }
        for( i in 0 until kidsImages.length()){
            val drawable = kidsImages.getResourceId(i, 0)
            mediaImages.add(drawable)
        }
        for( i in 0 until lifestyleImages.length()){
            val drawable = lifestyleImages.getResourceId(i, 0)
            mediaImages.add(drawable)
        }
        for(i in 0 until sceneryImages.length()){
            val drawable = sceneryImages.getResourceId(i, 0)
            mediaImages.add(drawable)
        }
        // These six arrays are no longer needed once their ids sit in the lists. Promo and
        // landscape stay open because later calls read them directly.
        listOf(maleImages, femaleImages, couplesImages, kidsImages, lifestyleImages, sceneryImages).forEach { it.recycle() }
    }

    fun getRandomImages(count: Int) : List<Int>{
        val list = arrayListOf<Int>()
        for (i in 1..count){
            // Each slot gets an even coin flip, where 0 picks media and 1 picks user. With a count
            // of 0 or less the range 1..count is empty, so an empty list is returned.
            val types = (0..1).random()
            list.add( if(types == 0) getRandomMediaImage() else getRandomUserImage() )
        }
        return list
    }
    fun getRandomUserImage(isMale: Boolean) : Int{
        // Kotlin's IntRange.random throws when the chosen list is empty, since the range 0..-1 has
        // no values.
        return if(isMale) maleUserImages[(0..maleUserImages.size-1).random()] else femaleUserImages[(0..femaleUserImages.size-1).random()]
    }

    fun getRandomPromoImageLandscape() : Int {
        // Reads the still-open promo array, so this fails if init has not run.
        return promoImages.getResourceId((0..promoImages.length()-1).random(), 0)
    }

    fun getPromoImagesLandscape(isPromo: Boolean) : ArrayList<Int> {
        val list = ArrayList<Int>()
        // With isPromo false the landscape array is used. The ids go into a fresh list, so the
        // shuffle never reorders the resource array.
        val images = if(isPromo) promoImages else landscapeImages
        for(i in 0 until images.length()){
            val drawable = images.getResourceId(i, 0)
            list.add(drawable)
        }
        list.shuffle()
        return list
    }

    fun getRandomUserImage() : Int{
        return userImages[(0..userImages.size-1).random()]
    }

    fun getRandomMediaImage() : Int{
        return mediaImages[(0..mediaImages.size-1).random()]
    }

}
