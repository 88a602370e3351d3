/*
 * Shows a timed screen that chains ads and may stop the VPN service when none of them loads.
 * onCreate queues three job names, shows a native ad, starts a countdown of duration seconds and
 * runs the rewarded ad. Each rewarded callback removes its job and calls the next step, going from
 * rewarded to rewarded interstitial to interstitial. The interstitial's end then calls
 * calculateToFinish. The jobs list holds ads not yet settled and successJobs holds those that
 * loaded; together they decide whether the screen finishes normally or calls disconnect. The
 * finished flag keeps onPause and onDestroy from disconnecting after a normal finish.
 */
package co.pelnovia.ui

import a2.ProgressTick
import android.os.Bundle
import android.os.RemoteException
import android.util.Log
import android.view.View
import co.bravatra.commonlib.admob.models.NativeObject
import com.google.android.gms.ads.nativead.NativeAdView
import com.google.android.gms.ads.rewarded.RewardItem
import com.v2ray.ang.databinding.ActivityConnectedBinding
import com.v2ray.ang.ui.BaseActivity
import com.v2ray.ang.util.Utils
import java.util.ArrayList
import k4.AppPrefs
import k4.CountDown
import l4.AdLoader
import l4.AdManager
import l4.InterstitialListener
import l4.NativeLoader
import l4.RewardedListener
import m5.RotationAnimator

class ConnectedActivity : BaseActivity() {
    val TAG = "v2rayvpnca"

    /**
     * Screen length in seconds, read from MMKV, with 20 as the default and when storage is
     * unavailable; it also sets the progress bar maximum and the countdown length.
     */
    val duration = AppPrefs.getMmkv()?.decodeInt("connectedActivityDuration", 20) ?: 20

    lateinit var binding: ActivityConnectedBinding
    lateinit var countDown: CountDown
    /**
     * Nothing in this class increments it; calculateToFinish compares it against duration.
     */
    var progressStep = 0

    /**
     * Ad steps not yet settled; filled in onCreate and emptied through removeJob as each step's
     * callbacks fire.
     */
    val jobs: MutableList<String> = ArrayList()
    /**
     * Ad steps whose ad loaded, kept free of duplicates by addToSucceededJob.
     */
    val successJobs: MutableList<String> = ArrayList()
    private var anim: RotationAnimator? = null

    /**
     * Set just before a normal finish() so the checks in onPause and onDestroy skip their
     * disconnect.
     */
    var finished = false

    /**
     * Finishes the screen once every job is settled or the progress reaches duration. If jobs are
     * settled but no ad loaded, or time runs out first, the service is stopped only when the
     * connectedActivityStopOnFail preference is true, which defaults to false. E.g. with duration
     * 20, progressStep 20 and the interstitial still pending, the screen finishes and disconnects
     * only if that flag is set.
     */
    fun calculateToFinish(){
        Log.i( TAG , "finishMe: progressStep:$progressStep  ,  jobs.size:${jobs.size} , successJobs.size:${successJobs.size}")
        if( jobs.isEmpty() ){
            if( successJobs.isEmpty() ){
                if( AppPrefs.getMmkv()?.decodeBool( "connectedActivityStopOnFail" , false ) == true ) {
                    Log.e( TAG , "calculateToFinish: disconnect , admob success is 0" )
                    disconnect()
                }
            }
            finished = true
            finish()
        } else if( progressStep >= duration ){
            if( AppPrefs.getMmkv()?.decodeBool( "connectedActivityStopOnFail" , false ) == true ) {
                Log.e(TAG, "calculateToFinish: disconnect , progress is finished.")
                disconnect()
            }
            finished = true
            finish()
        }
    }

    private fun showInterstitial(){
        // Several rewarded callbacks can each call this in turn; once onEnd has removed the job,
        // later calls return here.
        if ( !jobs.contains( INTERSTITIAL ) ){
            Log.i( TAG , "showInterstitial: already executed , return" )
            return
        }

        Log.i( TAG , "showInterstitial exec!" )
        val adLoader = AdLoader.getInstance()
        val listener = object : InterstitialListener {
            override fun onEnd(closed: Boolean) {
                Log.i( TAG , "showInterstitial: jobs.size=${jobs.size}" )
                // Only onEnd removes the job and triggers calculateToFinish; onLoad just records
                // success.
                removeJob( INTERSTITIAL )
                calculateToFinish()
            }

            override fun onLoad() {
                addToSucceededJob( INTERSTITIAL )
            }
        }
        if ( !adLoader.isAdsDisabled() ) {
            AdManager.getInterstitialManager().showInterstitial( "connected_activity" , listener )
        }
    }

    private fun showNative(){

        // Hidden until a native ad arrives, so disabled ads or a failed load leave the area
        // invisible.
        binding.nativePlaceLayout.visibility = View.GONE

        val adLoader = AdLoader.getInstance()
        if ( !adLoader.isAdsDisabled() ) {
            NativeLoader.getInstance().loadNative( "connected_activity" ) { ad ->
                if (ad is NativeObject) {
                    // A NativeObject without a nativeAd returns from the callback and leaves the
                    // layout hidden.
                    val nativeAd = ad.nativeAd ?: return@loadNative
                    val adView = NativeAdView(this)
                    adView.setNativeAd(nativeAd)
                    adView.isSelected = true
                    adView.callToActionView = binding.btnSeeAd
                    binding.root.addView(adView)
                    binding.txtTitle.text = nativeAd.headline
                    binding.txtDescription.text = nativeAd.body
                    if (nativeAd.images.isNotEmpty()) {
                        val drawable = nativeAd.images[0].drawable
                        if( drawable != null )
                            binding.image.setImageDrawable( drawable )
                    }
                    // If reading callToAction throws RemoteException, the error is logged and the
                    // button text is set from null.
                    binding.btnSeeAd.text = try {
                        nativeAd.callToAction
                    } catch (e: RemoteException) {
                        Log.e(TAG, "", e)
                        null
                    }
                    binding.txtLabel.text = "Ad"
                    binding.nativePlaceLayout.visibility = View.VISIBLE
                }
            }
        }

    }

    private fun showRewardedInterstitial() {

        // Reached from more than one rewarded callback; once this job is removed, later calls
        // return here.
        if ( !jobs.contains( REWARD_INTERSTITIAL ) ){
            Log.i( TAG , "showRewardedInterstitial: already executed , return" )
            return
        }

        Log.i( TAG , "showRewardedInterstitial: exec!" )
        val adLoader = AdLoader.getInstance()
        val options = getServerSideVerificationOptions()
        val listener = object : RewardedListener {
            override fun onUserEarnedReward(reward: RewardItem) {
                removeJob( REWARD_INTERSTITIAL )
                Log.i( TAG , "showRewardedInterstitial >  onUserEarnedReward: ${reward.amount}"  )
                showInterstitial()
            }

            override fun onAdDismissed() {
                removeJob( REWARD_INTERSTITIAL )
                Log.i( TAG , "showRewardedInterstitial > onAdDismissed: " )
                showInterstitial()
            }

            override fun onFail(error: Any?) {
                removeJob( REWARD_INTERSTITIAL )
                Log.e( TAG , "showRewardedInterstitial > onFail: " )
                showInterstitial()
            }

            // Marks success and removes the job at once, so repeat calls return early while the ad
            // shows; the dismiss, reward or fail callback then moves on to showInterstitial.
            override fun onLoad() {
                addToSucceededJob( REWARD_INTERSTITIAL )
                removeJob( REWARD_INTERSTITIAL )
            }
        }
        if ( !adLoader.isAdsDisabled() ) {
            AdManager.getRewardedInterstitialManager().showRewardedInterstitial( "connected_activity" , options , listener )
        }
    }

    /**
     * Ignores duplicates, so a step that reports a load more than once counts once.
     */
    private fun addToSucceededJob( job : String ){
        if ( !successJobs.contains( job ) ){
            Log.i( TAG , "addToSucceededJob: $job" )
            successJobs.add(job)
        }
    }

    /**
     * Only stops the VPN service through Utils; the activity is not finished here.
     */
    fun disconnect(){
        Utils.stopVService( this )
    }

    private fun initChronometer(){
        binding.checkProgressBar.setMax( duration )
        // Duration is converted to milliseconds for CountDown, e.g. 20 seconds gives 20000.
        countDown = CountDown(duration.toLong() *1000 , ProgressTick( 4 , this ) )
        countDown.start()
    }



    private fun removeJob(job : String){
        Log.i( TAG , "removeJob: $job" )
        jobs.remove(job)
    }

    /**
     * First step of the chain, called from onCreate; every terminal callback removes REWARD and
     * moves on to showRewardedInterstitial.
     */
    private fun showRewarded(){

        Log.i( TAG , "showRewarded: exec!" )
        AdLoader.getInstance().showRewarded(
                "connected_activity",
                getServerSideVerificationOptions(),
                object : RewardedListener {
                    override fun onUserEarnedReward(reward: RewardItem) {
                        removeJob( REWARD )
                        Log.i( TAG , "showRewarded >  onUserEarnedReward: ${reward.amount}"  )
                        showRewardedInterstitial()
                    }

                    override fun onAdDismissed() {
                        removeJob( REWARD )
                        Log.i( TAG , "showRewarded > onAdDismissed: " )
                        showRewardedInterstitial()
                    }

                    override fun onFail(error: Any?) {
                        removeJob( REWARD )
                        Log.e( TAG , "showRewarded > onFail: " )
                        showRewardedInterstitial()
                    }

                    override fun onLoad() {
                        removeJob( REWARD )
                        addToSucceededJob( REWARD )
                    }
                }
        )

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // All three jobs must be queued before the chain starts, or the guards in the show methods
        // would return at once.
        jobs.add( INTERSTITIAL )
        jobs.add( REWARD )
        jobs.add( REWARD_INTERSTITIAL )
        Log.i( TAG , "onCreate: $duration" )
        binding = ActivityConnectedBinding.inflate(layoutInflater)
        setContentView(binding.root)
        showNative()
        initChronometer()
        initGoogleReview()
        showRewarded()
    }



    override fun onDestroy() {
        Log.i( TAG , "onDestroy: " )
        super.onDestroy()
        anim?.stop()
        // Cancels the countdown so it stops ticking once the screen is gone.
        countDown.cancel()

        // Stops the service when the screen closes early with jobs pending and no ad loaded, e.g.
        // jobs still holding "reward" while successJobs is empty.
        if( !finished && !jobs.isEmpty() && successJobs.isEmpty() ){
            Log.e( TAG , "onDestroy: disconnect : jobs.size${jobs.size} successJobs.size:${successJobs.size}" )
            disconnect()
        }
    }

    override fun onPause() {
        Log.i( TAG , "onPause: " )
        super.onPause()
        // Leaving the screen before any ad loads both disconnects and closes it; once one ad has
        // loaded, pausing, e.g. for a full-screen ad, keeps the screen open.
        if( !finished && !jobs.isEmpty() && successJobs.isEmpty() ){
            Log.e( TAG , "onPause: disconnect : jobs.size${jobs.size} successJobs.size:${successJobs.size}" )
            disconnect()
            finish()
        }
    }

    override fun onStop() {
        super.onStop()
        Log.i( TAG , "onStop: " )
    }

    /**
     * Job names used as entries in jobs and successJobs.
     */
    companion object {
        private const val INTERSTITIAL = "interstitial"
        private const val REWARD = "reward"
        private const val REWARD_INTERSTITIAL = "interstitial_reward"
    }

}
