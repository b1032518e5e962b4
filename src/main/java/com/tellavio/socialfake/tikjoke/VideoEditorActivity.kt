/*
 * Records one video of at most 30 seconds with CameraView into a file whose path is chosen in
 * onCreate, and hands that path back as the VIDEO_PATH result. The record button steps through
 * three states: start recording, stop recording, and, after a take, save and finish. While a take
 * exists, the flash icon acts as a discard button that deletes the file so the same path can be
 * recorded again. The camera is opened in onResume and closed in onPause. A java.util.Timer counts
 * seconds off the main thread, and a main-looper Handler writes the count to the timer label.
 */
package com.tellavio.socialfake.tikjoke

import android.content.Intent
import android.media.CamcorderProfile
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.otaliastudios.cameraview.CameraListener
import com.otaliastudios.cameraview.CameraView
import com.otaliastudios.cameraview.VideoResult
import com.otaliastudios.cameraview.controls.Mode
import com.tellavio.socialfake.tikjoke.model.MediaData
import com.tellavio.socialfake.tikjoke.utils.ImageHelper
import com.tellavio.socialfake.tikjoke.utils.Utility
import java.io.File
import java.util.Timer
import java.util.TimerTask

class VideoEditorActivity: AppCompatActivity(), View.OnClickListener {

    enum class VideoQuality{
        FullHD,
        HD,
        SD
    }
    companion object{
        /**
         * Fallback bitrate of 2,400,000 bits per second, used when the high-quality camcorder
         * profile can't be read.
         */
        const val VIDEO_BITRATE = (2400 * 1000)
        /**
         * Given in milliseconds, so 30 seconds; the timer label is capped at the same 30.
         */
        const val MAX_RECORD_TIME = 30000
    }

    private var mTargetVideoBitRate = VIDEO_BITRATE
    /**
     * Set once CameraView reports a finished take and cleared by discardVideo; it turns the record
     * and flash buttons into save and discard.
     */
    private var isVideoTaken = false


    private val cameraListener = object: CameraListener(){
        // Reached whichever way the recording was stopped, whether by the record button or by a
        // back press.
        override fun onVideoTaken(result: VideoResult) {
            super.onVideoTaken(result)
            onVideoRecorded()
        }

        override fun onVideoRecordingStart() {
            super.onVideoRecordingStart()
            // The flip button stays hidden for the length of a take.
            findViewById<ImageView>(R.id.ivFlipCamera).visibility = View.GONE
            startTimer()
        }

        override fun onVideoRecordingEnd() {
            super.onVideoRecordingEnd()
            findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_editor)
        try {
            // A null path makes !! throw, which lands in the catch. Returning there keeps initUI
            // from running and videoPath from being read while uninitialised.
            videoPath = ImageHelper.getFilePath(applicationContext, Utility.getRandomVideoName(), null, MediaData.ImageType.REEL_VIDEO, true)!!
        }catch (ignored: Exception){
            finish()
            return
        }
        // Must come before initUI, which copies mTargetVideoBitRate into the camera view only
        // once.
        initVideoQuality()
        initUI()
    }

    private fun initUI(){
        findViewById<ImageView>(R.id.ivBack).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivRecord).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivFlipCamera).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivFlash).setOnClickListener(this)

        findViewById<CameraView>(R.id.cameraView).setVideoMaxDuration(MAX_RECORD_TIME)
        findViewById<CameraView>(R.id.cameraView).videoBitRate = mTargetVideoBitRate

        findViewById<CameraView>(R.id.cameraView).addCameraListener(cameraListener)
        findViewById<CameraView>(R.id.cameraView).mode = Mode.VIDEO

        toggleFlash()
    }

    override fun onResume() {
        super.onResume()
        openCloseCamera(open = true)
    }

    override fun onPause() {
        // Paired with onResume so the camera is held only while the activity is in the foreground.
        openCloseCamera(open = false)
        super.onPause()
    }

    override fun onDestroy() {
        stopTimer()
        super.onDestroy()
    }

    private fun openCloseCamera(open: Boolean) { if (open) {
        if (findViewById<CameraView>(R.id.cameraView).isOpened.not()) {
            findViewById<CameraView>(R.id.cameraView).open()
        }
    } else {
        if (findViewById<CameraView>(R.id.cameraView).isOpened) {
            findViewById<CameraView>(R.id.cameraView).close()
        }
    } }

    private fun switchCamera(){
        if (findViewById<CameraView>(R.id.cameraView).isOpened){
            findViewById<CameraView>(R.id.cameraView).toggleFacing()
            toggleFlash()
        }
    }

    override fun onClick(v: View?) {
        when (v?.id){
            R.id.ivBack->{
                onBackPressed()
            }
            R.id.ivRecord->{
                // isVideoTaken is tested first, so after a take the button saves instead of
                // starting another recording.
                when{
                    isVideoTaken->{
                        saveVideo()
                    }
                    findViewById<CameraView>(R.id.cameraView).isTakingVideo->{
                        // The progress bar stays visible until CameraView reports the end of the
                        // recording.
                        findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE
                        findViewById<CameraView>(R.id.cameraView).stopVideo()
                    }
                    else->{
                        startRecording()
                    }
                }
            }
            R.id.ivFlipCamera->{
                switchCamera()
            }
            R.id.ivFlash->{
                if (isVideoTaken){
                    discardVideo()
                }else{
                    toggleFlash()
                }
            }
        }
    }

    private var timer: Timer? = null
    private var elapsedTime = 0
    private var isTimerRunning = false
    /**
     * TimerTask.run executes on the Timer's own thread, so the label is updated through this
     * main-looper handler instead of directly.
     */
    private var mHandler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            findViewById<TextView>(R.id.tvTimer).text =
                elapsedTime.toString()
        }
    }

    private lateinit var videoPath: String

    private fun startTimer() {
        // Clears the count and any timer left over from an earlier take.
        stopTimer()
        resetTimer()
        isTimerRunning = true
        timer = Timer()
        // The first tick comes after one second, then one every second; at a fixed rate, late
        // ticks run back to back to catch up. After three ticks the label shows 3, and from the
        // 31st tick on it stays at 30.
        timer?.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                elapsedTime++
                if (elapsedTime > 30) {
                    elapsedTime = 30
                }
                mHandler.obtainMessage(1).sendToTarget()
            }
        }, 1000, 1000)
    }

    private fun resetTimer() {
        findViewById<TextView>(R.id.tvTimer).text = ""
        elapsedTime = 0
    }

    /**
     * A cancelled Timer can't be rescheduled, so startTimer always builds a new one; cancelling
     * again has no effect.
     */
    private fun stopTimer() {
        timer?.cancel()
    }

    private fun discardVideo(){
        resetTimer()
        isVideoTaken = false
        // Deleting the file lets the next take reuse the same videoPath.
        ImageHelper.deleteFile(videoPath)
        toggleRecordButtonUI(recording = false)
        toggleFlash()
        findViewById<ImageView>(R.id.ivFlipCamera).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.ivFlash).visibility = View.GONE
        findViewById<ImageView>(R.id.ivFlipCamera).visibility = View.VISIBLE
    }

    private fun startRecording(){
        toggleRecordButtonUI(recording = true)
        findViewById<CameraView>(R.id.cameraView).takeVideo(File(videoPath))
    }

    private fun onVideoRecorded(){
        stopTimer()
        isVideoTaken = true
        findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
        findViewById<ImageView>(R.id.ivFlash).setImageResource(R.drawable.ic_outline_close_24)
        findViewById<ImageView>(R.id.ivFlash).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.ivFlipCamera).visibility = View.GONE
        toggleRecordButtonUI(recording = false)
    }

    /**
     * recording is checked before isVideoTaken. Callers set isVideoTaken first, so onVideoRecorded
     * gets the check icon and discardVideo gets the plain record shape.
     */
    private fun toggleRecordButtonUI(recording: Boolean){
        when{
            recording->{
                findViewById<ImageView>(R.id.ivRecord).setBackgroundResource(R.drawable.shape_oval_white)
                findViewById<ImageView>(R.id.ivRecord).setImageResource(R.drawable.ic_stop_48)
            }
            isVideoTaken->{
                findViewById<ImageView>(R.id.ivRecord).setImageResource(R.drawable.ic_check_24)
            }
            else->{
                findViewById<ImageView>(R.id.ivRecord).setImageResource(R.drawable.shape_oval_record_button)
            }
        }
    }

    private fun toggleFlash(){
    }

    private fun saveVideo(){
        setResult(RESULT_OK, Intent().apply {
            putExtra("VIDEO_PATH", videoPath)
        })
        finish()
    }

    private fun initVideoQuality(){
        try {
            // Any failure reading the profile falls back to VIDEO_BITRATE.
            val camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH)
            mTargetVideoBitRate = camcorderProfile.videoBitRate
        }catch (ignored: Exception){
            mTargetVideoBitRate = VIDEO_BITRATE
        }
    }

    /**
     * While recording, back only stops the take and stays on screen; isVideoTaken is set later
     * through onVideoTaken. After a take, back deletes the file before leaving. Exceptions are
     * swallowed, so in every other case back still reaches super.onBackPressed.
     */
    override fun onBackPressed() {
        try {
            when{
                findViewById<CameraView>(R.id.cameraView).isTakingVideo->{
                    findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE
                    findViewById<CameraView>(R.id.cameraView).stopVideo()
                    stopTimer()
                    return
                }
                isVideoTaken->{
                    discardVideo()
                }
            }
        }catch (ignored: Exception){
        }
        super.onBackPressed()
    }
}
