/*
 * Runs a title screen where a train engine leaves and returns around a separate play screen.
 * Tapping start disables both buttons, animates the title, the more-apps button and the cloud off
 * screen, and slides the engine left while a repeating smoke loop and a departure sound play. When
 * the engine animation ends it launches WordsTrainPlay for a result, and a RESULT_OK reply plays
 * the reverse arrival scene, which re-enables the buttons when it finishes. Both smoke loops share
 * smokeHandler and keep rescheduling themselves until a train animation's end listener clears that
 * handler. The companion flags trainArriving and trainDeparting gate onBackPressed while the train
 * moves.
 */
package com.alvilix.androiditwt

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.app.Activity
import android.content.Intent
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.ViewCompat
import androidx.interpolator.view.animation.FastOutSlowInInterpolator

import com.blankj.utilcode.util.ScreenUtils
import com.ilmasoft.aspectratioimageview.AspectRatioImageView
import com.galvivia.captchadialog.CaptchaDialog
import com.alvilix.models.AdsTimeModel
import com.alvilix.moreapps.MoreApps
import com.alvilix.events.RxBus
import com.alvilix.events.RxEvent
import com.alvilix.moreapps.utils.MyHttpClient
import com.alvilix.utils.AdTimer
import com.alvilix.utils.AssetData
import com.alvilix.utils.Constants
import com.alvilix.utils.LocaleManager
import com.alvilix.utils.MediaPlayerManager
import com.alvilix.utils.MyUtils
import com.alvilix.utils.Network
import com.alvilix.utils.SettingsManager
import com.alvilix.utils.VolumeControl
import com.loopj.android.http.AsyncHttpResponseHandler
import com.loopj.android.http.RequestParams
import com.vorlonsoft.android.rate.AppRate
import com.vorlonsoft.android.rate.OnClickButtonListener

import cz.msebera.android.httpclient.Header

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import org.jetbrains.anko.doAsync

/**
 * Implements View.OnClickListener itself, so registerListeners can hand this to both buttons and
 * onClick tells them apart by view id.
 */
class WordsTrain : BaseActivity(), View.OnClickListener {
    lateinit var assetData: AssetData
    private lateinit var disposables: CompositeDisposable
    lateinit var mSettingsManager: SettingsManager
    /**
     * Shared by engineSmoke and engineArrivalSmoke; removeCallbacksAndMessages(null) on it stops
     * whichever loop is running, which the two train animation end listeners and onDestroy rely
     * on.
     */
    private var smokeHandler = Handler()
    /**
     * Window in milliseconds for the double-press exit in onBackPressed.
     */
    private val TIME_DELAY = 1000
    /**
     * Time of the last handled back press; it starts at 0, so the first press always shows the
     * toast, because 0 + 1000 is far below the current time.
     */
    private var back_pressed: Long? = 0L
    /**
     * True only after checkBGVolumeSetting has lowered the volume, so resetBGVolume restores
     * nothing otherwise.
     */
    private var volumeLowered = false

    /**
     * Both sizes are read once in onCreate: screenHeight sets how far smoke rises (a quarter of
     * it) and screenWidth sets the engine's start x on arrival.
     */
    var screenHeight = 0
    var screenWidth = 0

    companion object {
        /**
         * Because these flags live in the companion object, they are shared by every instance of
         * this activity, not held per instance; onDestroy clears both.
         */
        private var trainArriving = false
        private var trainDeparting = false
    }

    /**
     * Matched in onActivityResult to recognise the reply from WordsTrainPlay.
     */
    private var REQUEST_CODE = 99

    /**
     * start_button begins the departure sequence; more_apps opens MoreApps only after the captcha
     * dialog reports a match, and a mismatch just returns.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.start_button -> disappearScene()
            R.id.more_apps -> {
                val dialog = CaptchaDialog(this, object : CaptchaDialog.CapchaDialogInterface {
                    override fun captchaMatched(matched: Boolean) {
                        if (!matched) {
                            return
                        }
                        val intent = Intent(this@WordsTrain, MoreApps::class.java)
                        // setPackage limits resolution of the intent to this app's own package.
                        intent.`package` = this@WordsTrain.packageName
                        intent.putExtra("langCode", "it")
                        this@WordsTrain.startActivity(intent)
                    }
                })
                dialog.show()
            }
        }
    }

    /**
     * Buttons are disabled first so a second tap cannot restart the sequence mid-animation. The
     * animators then start together and run in parallel, and only trainAnim's end listener moves
     * on to the play screen and stops the smoke loop started by engineSmoke.
     */
    fun disappearScene(){
        disableButton()
        titleDisappearAnim()
        moreAppsDisappear()
        cloudDisappear()
        trainAnim()
        engineSmoke()

    }
    /**
     * Reverse of disappearScene, run when WordsTrainPlay returns RESULT_OK. The buttons stay
     * disabled until trainAppearAnim's end listener enables them, and trainArriving is set here so
     * back presses are ignored from the first frame.
     */
    fun appearScene(){
        trainArriving = true
        titleAppearAnim()
        moreAppsAppear()
        cloudAppear()
        trainAppearAnim()
        engineArrivalSmoke()
        playArrivalSound()
    }


    /**
     * setContentView must run before registerListeners and the animations, because they look views
     * up by id in this layout; the screen size is cached before any animation reads it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // assetData is assigned on a background thread, so reading it right after onCreate may find
        // it not yet initialized.
        doAsync {
            assetData = AssetData(this@WordsTrain)
        }
        mSettingsManager = SettingsManager(this)
        disposables = CompositeDisposable()
        screenHeight = ScreenUtils.getScreenHeight()
        screenWidth = ScreenUtils.getScreenWidth()
        setContentView(R.layout.activity_words_train)
        registerListeners()
        showRateUsDialog()
        listenEvents()
        // Must run before onDestroy so volumeLowered and soundLevel are ready for resetBGVolume.
        checkBGVolumeSetting()
        getAdsTime()
    }

    /**
     * Does nothing when Network.isAvailable reports no connection. On success the body is parsed
     * as JSON and only the first AdsTimeModel is applied. A null body (the !! throws), a parse
     * error or an exception from doAction is caught and printed, an empty list is ignored, and an
     * HTTP failure is only logged.
     */
    fun getAdsTime() {
        if (Network.isAvailable(this)) {
            val params = RequestParams()
            val targetUrl = getString(R.string.ads_timer_url)
            MyHttpClient.get(this, targetUrl, params, object : AsyncHttpResponseHandler() {
                override fun onSuccess(statusCode: Int, headers: Array<Header>?, responseBody: ByteArray?) {
                    try {
                        val response = String(responseBody!!)
                        val adsTimeModels = AdsTimeModel.parseJson(response)
                        if (adsTimeModels.isNotEmpty()) {
                            doAction(adsTimeModels[0])
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onFailure(statusCode: Int, headers: Array<Header>?, responseBody: ByteArray?, error: Throwable?) {
                    Log.e("Response", "$responseBody $error")
                }
            })
        }
    }

    /**
     * Copies three interstitial delays from the model onto a new AdTimer. A null model or any null
     * delay throws NullPointerException, which the try/catch in getAdsTime absorbs when doAction
     * is called from there.
     */
    fun doAction(model: AdsTimeModel?) {
        val adTimer = AdTimer(this)
        adTimer.failTime = model?.interstitialFailedDelay!!
        adTimer.initialTime = model.interstitialFirstAdDelay!!
        adTimer.secondaryTime = model.interstitialAdDelay!!
    }

    private fun analyticsEvent(app: String?) {
        val params = Bundle()
        params.putString("app_name", app)
    }

    private fun purchaseEvent(app: String?) {
        val params = Bundle()
        params.putString("purchase_details", app)
    }

    /**
     * Both subscriptions go into disposables so onDestroy can dispose them together; each event's
     * name is passed to analyticsEvent or purchaseEvent.
     */
    private fun listenEvents() {
        // More apps clicks
        var disposable: Disposable
        disposable = RxBus.listen(RxEvent.AppClickEvent::class.java).subscribe(Consumer<RxEvent.AppClickEvent> { event -> analyticsEvent(event.name) })
        disposables.add(disposable)
        disposable = RxBus.listen(RxEvent.AppPurchaseEvent::class.java).subscribe(Consumer<RxEvent.AppPurchaseEvent> { event -> purchaseEvent(event.name) })
        disposables.add(disposable)
    }

    fun registerListeners() {
        findViewById<AppCompatImageButton>(R.id.start_button).setOnClickListener(this)
        findViewById<AppCompatImageButton>(R.id.more_apps).setOnClickListener(this)
    }


    /**
     * Registers AppRate's conditions (3 install days, 10 launches, a 3-day remind interval, with a
     * later button) through monitor() before showRateDialogIfMeetsConditions checks them, so the
     * dialog appears only once those conditions hold.
     */
    fun showRateUsDialog() {

        AppRate.with(this)
                .setThemeResId(R.style.AlertDialogTheme)
                .setInstallDays(3)
                .setLaunchTimes(10)
                .setRemindInterval(3)
                .setShowLaterButton(true)
                .setDebug(false)
                .setOnClickButtonListener(object : OnClickButtonListener {
                    override fun onClickButton(which: Byte) {
                        // A which value of -1 opens this package's store page through
                        // MyUtils.openMarket; every other button press is ignored here.
                        if (which == (-1).toByte()) {
                            MyUtils.openMarket(this@WordsTrain, getPackageName())
                        }
                    }
                }).monitor()

        AppRate.showRateDialogIfMeetsConditions(this)

    }

    fun titleDisappearAnim() {
        // Moves the title up by its own height as it fades out; titleAppearAnim animates it back
        // to 0.
        val transYHolder = PropertyValuesHolder.ofFloat("translationY", -findViewById<ConstraintLayout>(R.id.title_container).height.toFloat())
        val alphaHolder = PropertyValuesHolder.ofFloat("alpha", 1f, 0f)
        val disAppearAnim = ObjectAnimator.ofPropertyValuesHolder(findViewById<ConstraintLayout>(R.id.title_container), transYHolder, alphaHolder)
        disAppearAnim.interpolator = FastOutSlowInInterpolator()
        disAppearAnim.duration = 2000L
        disAppearAnim.start()
    }

    fun moreAppsDisappear() {

        var params = findViewById<AppCompatImageButton>(R.id.more_apps).layoutParams as ConstraintLayout.LayoutParams
        // The button shifts right by its right margin plus its width, for example a 16 px margin
        // and a 48 px button give 64 px; moreAppsAppear animates translationX back to 0.
        val transXHolder = PropertyValuesHolder.ofFloat("translationX", (params.rightMargin + findViewById<AppCompatImageButton>(R.id.more_apps).width).toFloat())
        val alphaHolder = PropertyValuesHolder.ofFloat("alpha", 1f, 0f)

        val disAppearAnim = ObjectAnimator.ofPropertyValuesHolder(findViewById<AppCompatImageButton>(R.id.more_apps),  transXHolder, alphaHolder)
        disAppearAnim.interpolator = FastOutSlowInInterpolator()
        disAppearAnim.duration = 2000L
        disAppearAnim.start()
    }

    fun moreAppsAppear() {
        val transXHolder = PropertyValuesHolder.ofFloat("translationX",  0f)
        val alphaHolder = PropertyValuesHolder.ofFloat("alpha",  0f, 1f)

        val appearAnim = ObjectAnimator.ofPropertyValuesHolder(findViewById<AppCompatImageButton>(R.id.more_apps),  transXHolder, alphaHolder)
        appearAnim.interpolator = AccelerateInterpolator()
        appearAnim.duration = 2000L
        appearAnim.start()
    }

    fun cloudDisappear() {

        val params = findViewById<AspectRatioImageView>(R.id.cloud).layoutParams as ConstraintLayout.LayoutParams
        val set = AnimatorSet()
        // The cloud moves left by its left margin plus its width, for example 24 + 200 = 224 px,
        // while alpha steps through 1, 0.5 and 0. The AnimatorSet gives both animators the same
        // 2000 ms and accelerating interpolator.
        val disAppearAnim = ObjectAnimator.ofFloat(findViewById<AspectRatioImageView>(R.id.cloud), "translationX", -(params.leftMargin + findViewById<AspectRatioImageView>(R.id.cloud).width).toFloat())
        val alphaAnim = ObjectAnimator.ofFloat(findViewById<AspectRatioImageView>(R.id.cloud), "alpha", 1f, 0.5f, 0f)
        set.play(disAppearAnim).with(alphaAnim)
        set.interpolator = AccelerateInterpolator()
        set.duration = 2000L
        set.start()
    }

    /**
     * A single-value holder starts from the current translationX, which is where cloudDisappear
     * left it, and ends at 0. OvershootInterpolator carries the cloud briefly past 0 before it
     * settles.
     */
    fun cloudAppear() {
        val transXHolder = PropertyValuesHolder.ofFloat("translationX",  0f)
        val alphaHolder = PropertyValuesHolder.ofFloat("alpha",  0f, 1f)
        val appearAnim = ObjectAnimator.ofPropertyValuesHolder(findViewById<AspectRatioImageView>(R.id.cloud), alphaHolder, transXHolder)
        appearAnim.interpolator = OvershootInterpolator()
        appearAnim.duration = 2000L
        appearAnim.start()
    }

    /**
     * Runs 4000 ms, twice the 2000 ms of titleDisappearAnim, taking translationY from the raised
     * offset back to 0.
     */
    fun titleAppearAnim() {
        val transYHolder = PropertyValuesHolder.ofFloat("translationY", 0f)
        val alphaHolder = PropertyValuesHolder.ofFloat("alpha", 0f, 1f)

        val appearAnim = ObjectAnimator.ofPropertyValuesHolder(findViewById<ConstraintLayout>(R.id.title_container), transYHolder, alphaHolder)
        appearAnim.interpolator = FastOutSlowInInterpolator()
        appearAnim.duration = 4000L
        appearAnim.start()
    }

    /**
     * Self-rescheduling loop: after each SMOKE_ARRIVAL_CLOUD_DURATION it adds a puff at the
     * engine's current x and posts itself again, so it never stops on its own. Only clearing
     * smokeHandler, in trainAppearAnim's end listener or in onDestroy, ends it, and a second call
     * before that would run two interleaved loops.
     */
    fun engineArrivalSmoke() {
        smokeHandler.postDelayed({
            addArrivalCloud(findViewById<AspectRatioImageView>(R.id.train_engine).x)
            engineArrivalSmoke()
        }, Constants.SMOKE_ARRIVAL_CLOUD_DURATION)
    }

    fun disableButton(){
        findViewById<AppCompatImageButton>(R.id.start_button).isEnabled = false
        findViewById<AppCompatImageButton>(R.id.more_apps).isEnabled = false
    }

    /**
     * Called only from the end listener of trainAppearAnim, so the buttons stay inert through
     * departure, the play screen and the whole arrival.
     */
    fun enableButton(){
        findViewById<AppCompatImageButton>(R.id.start_button).isEnabled = true
        findViewById<AppCompatImageButton>(R.id.more_apps).isEnabled = true
    }

    /**
     * Same loop as engineArrivalSmoke but uses the departure interval; it is stopped by
     * trainAnim's end listener.
     */
    fun engineSmoke() {
        smokeHandler.postDelayed({
            addCloud(findViewById<AspectRatioImageView>(R.id.train_engine).x)
            engineSmoke()
        }, Constants.SMOKE_DEPARTURE_CLOUD_DURATION)
    }

    /**
     * Each call adds a new view to root_container; it is removed when its animation ends.
     */
    fun addCloud(x: Float) {
        val cloudView = AspectRatioImageView(this)
        cloudView.setBackgroundResource(R.drawable.engine_smoke)
        cloudView.layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT)
        cloudView.id = View.generateViewId()
        // The view must already be a child of root_container when the ConstraintSet is cloned and
        // applied, so that its bottom-to-engine-top and left-to-container constraints take effect.
        findViewById<ConstraintLayout>(R.id.root_container).addView(cloudView)
        cloudView.alpha = 1f
        val set = ConstraintSet()
        set.clone(findViewById<ConstraintLayout>(R.id.root_container))
        set.connect(cloudView.id, ConstraintSet.BOTTOM, findViewById<AspectRatioImageView>(R.id.train_engine).id, ConstraintSet.TOP)
        set.connect(cloudView.id, ConstraintSet.LEFT, findViewById<ConstraintLayout>(R.id.root_container).id, ConstraintSet.LEFT)
        set.applyTo(findViewById<ConstraintLayout>(R.id.root_container))
        ViewCompat.setElevation(cloudView, resources.getDimension(R.dimen.grid_1))
        // Set after applyTo, so the puff's horizontal position follows the engine's x at post
        // time, while its vertical position still comes from the bottom-to-top constraint.
        cloudView.x = x
        cloudAnim(cloudView)
    }

    /**
     * Each puff rises a quarter of the screen height using integer division, for example 1920 or
     * 1921 both give -480 px. It grows from SMOKE_CLOUD_MIN_SCALE to SMOKE_CLOUD_MAX_SCALE and
     * fades from its current alpha of 1 to 0 over SMOKE_DEPARTURE_ANIM_DURATION. The listener is
     * added after start, which still works because the end callback comes later on the main
     * thread.
     */
    fun cloudAnim(cloudView: AspectRatioImageView) {
        val alphaHolder = PropertyValuesHolder.ofFloat("alpha", 0f)
        val cloudTranslateAnim = ObjectAnimator.ofPropertyValuesHolder(
                cloudView,
                PropertyValuesHolder.ofFloat("translationY", -(screenHeight / 4).toFloat()),
                PropertyValuesHolder.ofFloat("scaleX", Constants.SMOKE_CLOUD_MIN_SCALE, Constants.SMOKE_CLOUD_MAX_SCALE),
                PropertyValuesHolder.ofFloat("scaleY", Constants.SMOKE_CLOUD_MIN_SCALE, Constants.SMOKE_CLOUD_MAX_SCALE),
                alphaHolder
        )
        cloudTranslateAnim.duration = Constants.SMOKE_DEPARTURE_ANIM_DURATION
        cloudTranslateAnim.start()
        cloudTranslateAnim.addListener(CloudArrivalAnimListener(cloudView))
    }

    /**
     * Matches addCloud except that no elevation is set and the x position is nudged right, as
     * shown below.
     */
    fun addArrivalCloud(x: Float) {
        val cloudView = AspectRatioImageView(this)
        cloudView.setBackgroundResource(R.drawable.engine_smoke)
        cloudView.layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT)
        cloudView.id = View.generateViewId()
        findViewById<ConstraintLayout>(R.id.root_container).addView(cloudView)
        cloudView.alpha = 1f
        val set = ConstraintSet()
        set.clone(findViewById<ConstraintLayout>(R.id.root_container))
        set.connect(cloudView.id, ConstraintSet.BOTTOM, findViewById<AspectRatioImageView>(R.id.train_engine).id, ConstraintSet.TOP)
        set.connect(cloudView.id, ConstraintSet.LEFT, findViewById<ConstraintLayout>(R.id.root_container).id, ConstraintSet.LEFT)
        set.applyTo(findViewById<ConstraintLayout>(R.id.root_container))
        // The offset is 1% of the engine width truncated to whole pixels: a 350 px engine gives
        // (3.5).toInt() = 3 px, and any width under 100 px gives no offset.
        cloudView.x = x + (findViewById<AspectRatioImageView>(R.id.train_engine).width * 0.01).toInt()
        cloudArrivalAnim(cloudView)
    }

    /**
     * Differs from cloudAnim only in using SMOKE_ARRIVAL_ANIM_DURATION.
     */
    fun cloudArrivalAnim(cloudView: AspectRatioImageView) {
        val alphaHolder = PropertyValuesHolder.ofFloat("alpha", 0f)
        val cloudTranslateAnim = ObjectAnimator.ofPropertyValuesHolder(
                cloudView,
                PropertyValuesHolder.ofFloat("translationY", -(screenHeight / 4).toFloat()),
                PropertyValuesHolder.ofFloat("scaleX", Constants.SMOKE_CLOUD_MIN_SCALE, Constants.SMOKE_CLOUD_MAX_SCALE),
                PropertyValuesHolder.ofFloat("scaleY", Constants.SMOKE_CLOUD_MIN_SCALE, Constants.SMOKE_CLOUD_MAX_SCALE),
                alphaHolder
        )
        cloudTranslateAnim.duration = Constants.SMOKE_ARRIVAL_ANIM_DURATION
        cloudTranslateAnim.start()
        cloudTranslateAnim.addListener(CloudArrivalAnimListener(cloudView))
    }


    /**
     * Sets trainDeparting so back presses are ignored until startTrainPlay clears it. The engine
     * slides left by a full screen width over DEPARTURE_TRACK_DURATION, and its end listener stops
     * the departure smoke loop before opening the play screen.
     */
    fun trainAnim() {
        trainDeparting = true
        // The completion callback is empty; the move to the play screen is driven by the
        // animation's end, not by the sound.
        playDepartureSound(MediaPlayer.OnCompletionListener {  })
        val trainTranslate = PropertyValuesHolder.ofFloat("translationX", -ScreenUtils.getScreenWidth().toFloat())
        val trainAnim = ObjectAnimator.ofPropertyValuesHolder(findViewById<AspectRatioImageView>(R.id.train_engine), trainTranslate)
        trainAnim.interpolator = AccelerateInterpolator()
        trainAnim.duration = Constants.DEPARTURE_TRACK_DURATION
        trainAnim.start()
        trainAnim.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator?) {}
            override fun onAnimationEnd(animation: Animator?) {
                smokeHandler.removeCallbacksAndMessages(null)
                startTrainPlay()
            }

            override fun onAnimationCancel(animation: Animator?) {}
            override fun onAnimationRepeat(animation: Animator?) {}
        })
    }

    /**
     * Setting x to screenWidth turns translationX into screenWidth minus the engine's left, and
     * that becomes the animation's start value. For example, with left 100 and screenWidth 1080,
     * translationX starts at 980 and eases to 0, the laid-out position. The end listener clears
     * trainArriving, stops the arrival smoke and re-enables the buttons.
     */
    fun trainAppearAnim() {
        trainArriving = true
        findViewById<AspectRatioImageView>(R.id.train_engine).x = screenWidth.toFloat()
        val trainTranslate = PropertyValuesHolder.ofFloat("translationX", 0f)
        val trainAnim = ObjectAnimator.ofPropertyValuesHolder(findViewById<AspectRatioImageView>(R.id.train_engine), trainTranslate)
        trainAnim.interpolator = AccelerateDecelerateInterpolator()
        trainAnim.duration = Constants.ARRIVAL_TRACK_DURATION
        trainAnim.start()
        trainAnim.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator?) {}
            override fun onAnimationEnd(animation: Animator?) {
                trainArriving = false
                smokeHandler.removeCallbacksAndMessages(null)

                enableButton()
            }

            override fun onAnimationCancel(animation: Animator?) {}
            override fun onAnimationRepeat(animation: Animator?) {}
        })
    }

    /**
     * Clears the companion flags, which outlive this instance, then restores the volume, stops any
     * smoke loop still posting and disposes the RxBus subscriptions, all before the superclass
     * call.
     */
    override fun onDestroy() {
        trainArriving = false
        trainDeparting = false
        resetBGVolume()
        smokeHandler.removeCallbacksAndMessages(null)
        disposables.dispose()
        super.onDestroy()
    }

    /**
     * While the train is moving the press is swallowed and back_pressed is not updated.
     */
    override fun onBackPressed() {
        if (!trainArriving && !trainDeparting) {
            // A second back press within TIME_DELAY leaves the screen
            if (back_pressed!! + TIME_DELAY > System.currentTimeMillis()) {
                super.onBackPressed()
            } else {
                Toast.makeText(
                        this, getString(R.string.exit_message),
                        Toast.LENGTH_SHORT
                ).show()
            }
            // Recorded on every handled press. Presses at t=5000 and t=5800 therefore exit, while
            // presses at t=5000 and t=6200 only show the toast twice.
            back_pressed = System.currentTimeMillis()
        }
    }

    /**
     * Clears trainDeparting before leaving and passes the current language as langCode. The play
     * screen starts for a result so onActivityResult can trigger the arrival, and the fade pair
     * replaces the default transition.
     */
    fun startTrainPlay() {
        trainDeparting = false
        val intent = Intent(applicationContext, WordsTrainPlay::class.java)
        intent.putExtra("langCode", LocaleManager.getLanguage(this))
        startActivityForResult(intent, REQUEST_CODE)
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

    /**
     * Stops whatever MediaPlayerManager is playing whenever this activity stops.
     */
    override fun onStop() {
        MediaPlayerManager.getInstance().stop()
        super.onStop()
    }

    /**
     * The departure sound uses AssetData.getTrainSound(1), while playArrivalSound uses index 0 and
     * passes no completion listener.
     */
    fun playDepartureSound(listener: MediaPlayer.OnCompletionListener){
        MediaPlayerManager.getInstance().play(this, AssetData.getTrainSound(1), listener)
    }

    fun playArrivalSound() {
        MediaPlayerManager.getInstance().play(this, AssetData.getTrainSound(0))
    }

    /**
     * Only a RESULT_OK reply carrying REQUEST_CODE starts appearScene.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            appearScene()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Works on STREAM_ALARM with the limit at half the maximum, using integer division. For
     * example, a max of 7 gives a limit of 3, so a current level of 5 is saved to soundLevel and
     * passed down as 3, while a level of 3 or less is left as is.
     */
    fun checkBGVolumeSetting(){
        // If global volume is greater than the limit, set it low
        val maxVolume = VolumeControl.getInstance(this).getMaxLevel(AudioManager.STREAM_ALARM)
        val config_vol_limit = maxVolume/2
        val currentVolume = VolumeControl.getInstance(this).getLevel(AudioManager.STREAM_ALARM)
        if(currentVolume > config_vol_limit){
            mSettingsManager.soundLevel = currentVolume
            volumeLowered = true
            MyUtils.setVolume(this, config_vol_limit)
        }
    }

    fun resetBGVolume(){
        // Restores the level saved by checkBGVolumeSetting, only when it lowered the volume.
        if (volumeLowered) MyUtils.setVolume(this, mSettingsManager.soundLevel)
    }
}
