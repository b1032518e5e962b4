/*
 * Builds a discover screen with a promo image pager a third of the screen tall and four
 * DiscoverView cards that show random hashtags, subtitles, image lists and follower counts. The
 * card data lives in the companion list discoverItems, so it outlives any single fragment
 * instance. onViewCreated builds fresh data only when that list is empty; otherwise it redraws the
 * saved cards. updateUI fills four DiscoverData objects on IO, then on Main replaces the list and
 * calls updateUIWithOldData, which sets each card's adapter through setDiscoverItems and then its
 * title, subtitle and count. Swipe-to-refresh reruns updateUI, and the scan icon opens one of two
 * dialogs at random.
 */
package com.tellavio.socialfake.tikjoke.fragments

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.tellavio.apprate.AppRate
import com.tellavio.library.play_bot.PlayImages
import com.tellavio.socialfake.tikjoke.R
import com.tellavio.socialfake.tikjoke.adapters.DiscoverImagesPagerAdapter
import com.tellavio.socialfake.tikjoke.adapters.DiscoverRecyclerAdapter
import com.tellavio.socialfake.tikjoke.utils.ViewUtils
import com.tellavio.socialfake.tikjoke.utils.formatNumberAsReadableFormat
import com.tellavio.socialfake.tikjoke.views.DiscoverView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DiscoverFragment : BaseFragment(R.layout.fragment_discover), View.OnClickListener {



    companion object {
        @JvmStatic
        fun newInstance(): DiscoverFragment = DiscoverFragment()



        /**
         * Held in the companion, so every instance shares it for the life of the process; index i
         * feeds the card discoverView(i+1).
         */
        val discoverItems = arrayListOf<DiscoverData>()

    }

    /**
     * discoverItem is the list handed to DiscoverRecyclerAdapter, and when it is null the card
     * keeps its current adapter.
     */
    class DiscoverData {
        var hashTag: String = "#SampleStudio"
        var subtitle: String = "TikJokeAwesome"
        var discoverItem: List<Int>? = null
        var followersCount: Long = 0
    }



    /**
     * Pool for getRandomHashTag, where each card draws on its own, so two cards can show the same
     * tag.
     */
    private val hashTags = arrayListOf("SampleStudio", "TikJoke", "TikJokeIsAwesome", "TikJokeLive", "FunWithTikJoke", "ILoveSampleStudio")

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUI()

        // A non-empty list means an earlier instance already built cards, so the same tags and
        // images are shown again, though follower counts are redrawn.
        if (discoverItems.isEmpty()) {
            updateUI()
        } else
            CoroutineScope(Dispatchers.Main).launch {
                updateUIWithOldData()
            }


    }

    /**
     * init the UI
     */
    private fun initUI() {
        val screenHeight = ViewUtils.getScreenHeight()
        // Integer division, so for example a 1920 px screen gives a 640 px pager.
        requireView().findViewById<ViewPager>(R.id.imageViewPager).layoutParams.height = screenHeight / 3

        val discoverImagesAdapter = DiscoverImagesPagerAdapter()
        discoverImagesAdapter.addImages(PlayImages.getPromoImagesLandscape(true))
        requireView().findViewById<ViewPager>(R.id.imageViewPager).adapter = discoverImagesAdapter

        // configure SwipeToRefresh
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setOnRefreshListener {
            updateUI()
            // updateUI returns as soon as its coroutine is launched, so the spinner is hidden
            // before the new data arrives.
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
        }


        // randomly shows either the rate dialog or the follow us dialog

        requireView().findViewById<ImageView>(R.id.ivScan).setOnClickListener {
            activity?.let { context ->
                try {
                    // The dialogs are shown only for an AppCompatActivity, and any other host
                    // makes the tap do nothing.
                    if(context is AppCompatActivity){
                        // The range 0..1 is inclusive, giving each dialog about an even chance.
                        val rand = (0..1).random()
                        if(rand == 0){
                            AppRate.showDialogForced(context, 1, null)
                        }
                        else{
                            showFollowUsDialog()
                        }
                    }
                } catch (e: Exception) {
                }
            }

        }
    }

    /**
     * update the data
     */
    private fun updateUI() {
        val discoverData1 = DiscoverData()
        val discoverData2 = DiscoverData()
        val discoverData3 = DiscoverData()
        val discoverData4 = DiscoverData()


        // The cards are built on IO; the shared list is refilled and the views updated on Main, so
        // two refreshes in a row cannot interleave their clears and adds.
        CoroutineScope(Dispatchers.IO).launch {

            try {
                discoverData1.hashTag = getRandomHashTag()
                discoverData2.hashTag = getRandomHashTag()
                discoverData3.hashTag = getRandomHashTag()
                discoverData4.hashTag = getRandomHashTag()

                // getString needs the fragment to be attached; if it throws here, the catch drops
                // the whole refresh and discoverItems keeps its old contents.
                discoverData1.subtitle = getString(R.string.trending_hashtag)
                discoverData2.subtitle = getString(R.string.trending_hashtag)
                discoverData3.subtitle = getString(R.string.trending_sound)
                discoverData4.subtitle = getString(R.string.trending_hashtag)


                // Image counts per card are 6, 9, 6 and 8.
                discoverData1.discoverItem = PlayImages.getRandomImages(6)
                discoverData2.discoverItem = PlayImages.getRandomImages(9)
                discoverData3.discoverItem = PlayImages.getRandomImages(6)
                discoverData4.discoverItem = PlayImages.getRandomImages(8)


                withContext(Dispatchers.Main) {
                    // The clear, the four adds and the redraw all run in one Main block, so the
                    // list is never seen half filled.
                    discoverItems.clear()
                    discoverItems.add(discoverData1)
                    discoverItems.add(discoverData2)
                    discoverItems.add(discoverData3)
                    discoverItems.add(discoverData4)


                    updateUIWithOldData()
                }

            } catch (e: Exception) {
            }

        }


    }

    suspend fun updateUIWithOldData(){
        // update adapter
        try {
            // Each size check guards its own index, so a shorter list still gets adapters for the
            // cards it covers.
            if (discoverItems.size > 0)
                requireView().findViewById<DiscoverView>(R.id.discoverView1).let {
                    setDiscoverItems(it, discoverItems[0].discoverItem)
                }

            if (discoverItems.size > 1)
                requireView().findViewById<DiscoverView>(R.id.discoverView2).let {
                    setDiscoverItems(it, discoverItems[1].discoverItem)
                }

            if (discoverItems.size > 2)
                requireView().findViewById<DiscoverView>(R.id.discoverView3).let {
                    setDiscoverItems(it, discoverItems[2].discoverItem)
                }



            if (discoverItems.size > 3)
                requireView().findViewById<DiscoverView>(R.id.discoverView4).let {
                    setDiscoverItems(it, discoverItems[3].discoverItem)
                }


            // update data
            if (discoverItems.size > 3) {
            // Both callers already run on Main, so this switch costs nothing there but keeps any
            // other caller safe for view access.
            withContext(Dispatchers.Main) {
                try {

                    requireView().findViewById<DiscoverView>(R.id.discoverView1).let {
                        it.setTitle(discoverItems[0].hashTag)
                        it.setSubTitle(discoverItems[0].subtitle)
                        // A fresh random count is drawn on each redraw and is never stored in
                        // DiscoverData.
                        it.setFollowersCount(getRandomCount())
                    }
                    requireView().findViewById<DiscoverView>(R.id.discoverView2).let {
                        it.setTitle(discoverItems[1].hashTag)
                        it.setSubTitle(discoverItems[1].subtitle)
                        it.setFollowersCount(getRandomCount())
                    }
                    requireView().findViewById<DiscoverView>(R.id.discoverView3).let {
                        it.setTitle(discoverItems[2].hashTag)
                        it.setSubTitle(discoverItems[2].subtitle)
                        it.setFollowersCount(getRandomCount())
                    }
                    requireView().findViewById<DiscoverView>(R.id.discoverView4).let {
                        it.setTitle(discoverItems[3].hashTag)
                        it.setSubTitle(discoverItems[3].subtitle)
                        it.setFollowersCount(getRandomCount())
                    }
                } catch (e: Exception) {
                }
            }
            }
        } catch (e: Exception) { }


    }

    fun getRandomHashTag() = hashTags.random()
    /**
     * Picks an inclusive value from 100000 to 9999999 and passes it to
     * formatNumberAsReadableFormat for display.
     */
    fun getRandomCount() = formatNumberAsReadableFormat((100000L..9999999L).random())

    /**
     * sets the adapter of the discover view on the main thread
     */
    private suspend fun setDiscoverItems(discoverView: DiscoverView, discoverItem: List<Int>?) {
        // The adapter is built and attached on Main because it touches the view.
        withContext(Dispatchers.Main) {

            discoverItem?.let {
                // The fragment itself is passed as the adapter's second argument.
                discoverView.setAdapter(DiscoverRecyclerAdapter(it, this@DiscoverFragment))
            }


        }
    }

    override fun onClick(v: View?) {

    }
}
