/*
 * Runs a word-spelling game. Each round shows the picture for a word, lays the word's letters out
 * as shuffled draggable boxes, and drives in a train with one wagon per letter for the player to
 * fill. createScenario builds a round: it sizes the level, picks the picture, builds the letter
 * panel and assembles the train. The train's arrival then enables touch. When checkWordIsCompleted
 * accepts the word, coins are adjusted and the train departs, and the departure's end starts the
 * next round through startWordPlay. Level, box counts, word index and the hint and train flags
 * live in the companion object, so onDestroy resets them. Ads load only after billing reports no
 * matching purchase, and RxBus events from the settings dialogs restyle or reconfigure the screen.
 */
package com.alvilix.androiditwt

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.app.Activity
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator
import android.widget.Toast

import androidx.annotation.IntDef
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.Guideline
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.dynamicanimation.animation.SpringForce
import androidx.interpolator.view.animation.FastOutSlowInInterpolator

import com.android.billingclient.api.Purchase
import com.blankj.utilcode.util.ScreenUtils
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.reward.RewardedVideoAd
import com.ilmasoft.aspectratioimageview.AspectRatioImageView
import com.alvilix.billing.BillingManager
import com.alvilix.dialogs.InAppDialog
import com.alvilix.dialogs.SettingsDialog
import com.alvilix.events.RxBus
import com.alvilix.events.RxEvent
import com.alvilix.models.DabaModel
import com.alvilix.models.LetterModel
import com.alvilix.utils.AdMobHelper
import com.alvilix.utils.AdTimer
import com.alvilix.utils.AssetData
import com.alvilix.utils.AssetDecoder
import com.alvilix.utils.BGMediaPlayerManager
import com.alvilix.utils.CoinsManager
import com.alvilix.utils.Constants
import com.alvilix.utils.LevelManager
import com.alvilix.utils.MediaPlayerManager
import com.alvilix.utils.MyUtils
import com.alvilix.utils.PowerMenuUtils
import com.alvilix.utils.SettingsManager
import com.alvilix.utils.TrainMediaPlayerManager
import com.skydoves.powermenu.OnMenuItemClickListener
import com.skydoves.powermenu.PowerMenu
import com.skydoves.powermenu.PowerMenuItem

import io.github.inflationx.calligraphy3.CalligraphyUtils
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import java.util.ArrayList
import java.util.Collections

import kotlin.annotation.AnnotationRetention

import org.apache.commons.lang3.StringUtils

/**
 * Implements View.OnClickListener for the top-bar buttons and
 * BillingManager.BillingUpdatesListener, whose purchase callback decides whether any ads get
 * loaded.
 */
class WordsTrainPlay : BaseActivity(), View.OnClickListener, BillingManager.BillingUpdatesListener {
    override fun onConsumeFinished(token: String?, result: Int) {}

    /**
     * Holds every RxBus subscription made in registerSettingEvents so that onDestroy can dispose
     * of all of them at once.
     */
    private lateinit var disposables: CompositeDisposable
    /**
     * Alphabet strings from resources; playLetterSound uses a letter's lowercase position in this
     * list to pick its sound asset.
     */
    private lateinit var abcList: MutableList<String>
    /**
     * Posts EnableAdsRunnable after adTimer.initialTime seconds; onDestroy clears it so no ad step
     * runs after the activity is gone.
     */
    private val adHandler = Handler()
    /**
     * Letter box width in pixels, set to a tenth of the screen width by setLetterBoxHW. Box height
     * is 0.8 of it and wagons are this width plus grid_1. Example: a 1080 px screen gives 108 px
     * wide, 86 px high boxes.
     */
    var bWidth: Int = 0
    private lateinit var billingManager: BillingManager
    /**
     * Kept apart from adHandler so that clearing one ad schedule leaves the other in place.
     */
    private val videoAdHandler = Handler()
    internal lateinit var coinManager: CoinsManager
    /**
     * Characters of the current word in spelling order, from allWordsList[index]; wagon i expects
     * word[i].
     */
    internal lateinit var word: CharArray
    private lateinit var levelManager: LevelManager
    /**
     * Runs the self-reposting smoke loops; removeCallbacksAndMessages(null) on it is what stops
     * them.
     */
    private var smokeHandler = Handler()
    // screen Height
    var screenHeight = 0
    // screen width
    var screenWidth = 0

    /**
     * Random order of 1..totalBoxes: panel slot i shows word[wordIndexList[i] - 1]. Example: for
     * "CAT" with [2, 3, 1] the panel reads A, T, C.
     */
    private lateinit var wordIndexList: MutableList<Int>
    /**
     * Letter boxes in panel order, each tagged with its LetterModel; rebuilt each round by
     * initializeLettersPanel.
     */
    internal lateinit var lettersList: MutableList<AppCompatButton>
    /**
     * Wagons in spelling order, each tagged with a DabaModel holding the expected letter and
     * whatever box was dropped on it.
     */
    internal lateinit var dabbasList: MutableList<AspectRatioImageView>
    /**
     * Words whose length equals totalBoxes, shuffled; correctAnsCount indexes into it to choose
     * the next word.
     */
    private lateinit var wordsList: MutableList<String>
    private lateinit var wordsModelList: MutableList<LetterModel>
    /**
     * Shuffled colours. A letter's colour is chosen by word.indexOf(letter), so a repeated letter
     * always takes the colour of its first occurrence.
     */
    internal lateinit var colorsList: MutableList<Int>
    internal lateinit var adTimer: AdTimer
    /**
     * Full word list; a word's position here is also the asset index for its picture and sound.
     */
    private lateinit var allWordsList: MutableList<String>

    /**
     * Half-width of the square around a wagon inside which a drop counts; bWidth / 4, e.g. 27 px
     * for 108 px boxes.
     */
    var dragdistance: Int = 0
    private lateinit var mSettingsManager: SettingsManager
    /**
     * Assigned in setEnvironment before registerListeners runs, which onClick's !! on the level
     * button depends on.
     */
    var levelMenu: PowerMenu? = null
    /**
     * Carries the delayed runHint; level changes clear it so a pending hint cannot run against the
     * new word.
     */
    private val mHandler = Handler()
    var dX: Float = 0f
    var dY: Float = 0f
    /**
     * Last value drawn by numberPresentInArray.
     */
    var mNumber: Int = 0
    private lateinit var mInterstitialAd: InterstitialAd
    /**
     * Assigned by loadVideoAd only on the not-purchased path, hence the isInitialized check in
     * initializeVideoAdsTask.
     */
    private lateinit var mRewardedVideoAd: RewardedVideoAd

    val clickListener = View.OnClickListener {
        val toast = Toast.makeText(this@WordsTrainPlay, "clicked", Toast.LENGTH_SHORT)
        toast.show()
    }

    /**
     * One shared listener that addTouchListeners attaches to every letter box, so dragging is
     * possible only between the train's arrival and a correct answer or a hint.
     */
    val touchListener = TouchListener(this)

    /**
     * Scans the purchase list for the one SKU this activity matches. A hit hides the remove-ads
     * and video buttons and sets isPurchased. Without it, the banner, interstitial and rewarded
     * video are loaded and the ad timer starts. A null list throws at the !!. Because isPurchased
     * is in the companion object, it stays true until onDestroy resets it.
     */
    override fun onPurchasesUpdated(purchases: List<Purchase>?) {
        for (purchase in purchases!!) {
            Log.e("Tiitle", "SKU: " + purchase.sku)
            when (purchase.sku) {
                "com.alvilix.androiditwt.producta" -> {
                    findViewById<View>(R.id.remove_ads).visibility = View.GONE
                    findViewById<View>(R.id.ad_button).visibility = View.GONE

                    isPurchased = true
                }
            }
        }
        if (!isPurchased) {
            //Show Banner
            AdMobHelper.loadBanner(findViewById(R.id.adView), BannerAdListener(this))

            loadInterstitialAd()

            loadVideoAd()

            // initialTime is in seconds; scheduleAdTimer turns it into milliseconds, e.g. 60
            // becomes 60000 ms.
            val time = adTimer.initialTime
            scheduleAdTimer(time, EnableAdsRunnable)
        }

    }



    /**
     * The 1000L literal makes the product a Long, so the seconds are converted to milliseconds
     * without Int overflow; 90 gives 90000 ms.
     */
    fun scheduleAdTimer(time: Int, runnable: Runnable) {
        adHandler.postDelayed(runnable, time * 1000L)
    }

    fun scheduleVideoAdTimer(time: Int, runnable: Runnable) {
        videoAdHandler.postDelayed(runnable, time * 1000L)
    }

    fun initializeVideoAdsTask() {
        // The video is loaded only once billing has reported no purchase.
        if (::mRewardedVideoAd.isInitialized && mRewardedVideoAd.isLoaded) {
            // Background music is paused first so it does not play over the video.
            BGMediaPlayerManager.getInstance().pause()
            mRewardedVideoAd.show()
        }
    }

    /**
     * Shows the interstitial only if it has finished loading; otherwise the call does nothing.
     */
    fun initializeAdsTask() {
        if (mInterstitialAd.isLoaded) {
            BGMediaPlayerManager.getInstance().pause()
            mInterstitialAd.show()
        }
    }

    fun loadInterstitialAd() {
        // Replaces the interstitial reference with a freshly loaded one whose listener is given
        // this activity.
        mInterstitialAd = AdMobHelper.loadInterstitial(this, InterstitialAdListener(this))
    }

    internal fun reloadRewardedVideoAd() {
        // Reloads the same RewardedVideoAd object with the unit id from the string resources.
        mRewardedVideoAd.loadAd(getString(R.string.video_ad_unit), AdRequest.Builder().build())
    }

    private fun loadVideoAd() {
       mRewardedVideoAd = AdMobHelper.loadVideo(this, VideoAdListener(this))
    }

    fun retryAdLoad() {
        // Requests a new ad on the existing interstitial, so loadInterstitialAd must have run
        // first.
        mInterstitialAd.loadAd(AdRequest.Builder().build())
    }

    fun retryBannerAdLoad() {
        findViewById<AdView>(R.id.adView).loadAd(AdRequest.Builder().build())
    }

    override fun finish() {
        // The result is set before super.finish so that the caller receives RESULT_OK, and the
        // fade transition replaces the default exit animation.
        setResult(Activity.RESULT_OK)
        super.finish()
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

    override fun onResume() {
        // Reapplies the saved background-sound setting each time the screen returns, because
        // onStop stops the player.
        MyUtils.setBackgroundSound(this, mSettingsManager.bgSound)
        super.onResume()

    }

    override fun onStop() {
        BGMediaPlayerManager.getInstance().stop()
         super.onStop()
    }

    /**
     * Home, refresh and hint are ignored while the train is moving, and refresh and hint also
     * while a hint runs, because each of them moves boxes or ends the scene.
     */
    override fun onClick(view: View?) {

        when (view?.id) {
            R.id.home_button -> if (!trainArriving && !trainDeparting) {
                finishPlay()
            }
            R.id.settings_button -> SettingsDialog.show(this)
            R.id.word_image -> imageClicked()
            R.id.refresh_button -> if (!trainDeparting && !trainArriving && !hintEnabled) {
                refreshLetters()
            }
            // The level button toggles the drop-down menu open or closed.
            R.id.level_button -> if (levelMenu!!.isShowing) {
                levelMenu!!.dismiss()
            } else {
                levelMenu!!.showAsDropDown(view)
            }
            R.id.remove_ads -> InAppDialog.show(this)
            R.id.hint_button -> if (!hintEnabled && !trainDeparting && !trainArriving) {
                hintStep1()
            }
            R.id.ad_button -> initializeVideoAdsTask()
        }
    }


    /**
     * Springs every placed box back to its recorded home position and restores its panel look,
     * then empties all wagons. matchedBoxes goes to 0 first because no box stays placed.
     */
    private fun refreshLetters() {
        matchedBoxes = 0
        for (i in lettersList.indices) {
            val box = lettersList[i]
            val model = box.tag as LetterModel
            if (model.isAdjust) {
                model.isAdjust = false
                letterPositionAnim(box, model.initX, model.initY)
                box.setTextColor(colorsList[i])
                box.background = ContextCompat.getDrawable(this, R.drawable.letter_bg_box)
            }
        }
        resetTrainDabba()
    }

    /**
     * Clears the box and dropped-letter references of every occupied wagon; restoring the boxes'
     * looks is left to the caller.
     */
    private fun resetTrainDabba() {

        for (i in dabbasList.indices) {
            val imageView = dabbasList[i]
            val model = imageView.tag as DabaModel
            if (model.isFixed) {
                model.isFixed = false
                model.letterBox = null
                model.letterDropped = null
                Log.d("Boggy Index: ", i.toString())
            }
        }
    }

    fun startWordPlay() {
        // Defers the next round by 100 ms through a fresh Handler. Since that Handler is not one
        // of the fields, onDestroy does not cancel this post.
        Handler().postDelayed({ createScenario() }, 100)
    }

    /**
     * Menu position p selects level p + 1. Without a purchase, positions 0 to 2 are free, position
     * 3 needs levelManager.level4, and position 4 needs both level4 and level5. Otherwise the
     * selection snaps back to the current level and the in-app dialog opens. Example: choosing
     * position 4 with only level4 unlocked leads to the dialog.
     */
    fun initializeLevelsMenu() {
        levelMenu = PowerMenuUtils.getLevelMenu(this, this,
                object : OnMenuItemClickListener<PowerMenuItem> {
                    override fun onItemClick(position: Int, item: PowerMenuItem) {
                        levelMenu?.setSelectedPosition(position) // change selected item
                        levelMenu?.dismiss()
                        if (!isPurchased && position > 2) {
                            if (levelManager.level4 && levelManager.level5) {
                                // A pending hint is cancelled before the level switch so that it
                                // does not run on the new word.
                                if (hintEnabled) mHandler.removeCallbacksAndMessages(null)
                                setSelectedLevel(position + 1)

                                val level_button = findViewById<AppCompatButton>(R.id.level_button)
                                level_button.text = item.title
                            } else {
                                if (levelManager.level4 && position == 3) {
                                    if (hintEnabled) mHandler.removeCallbacksAndMessages(null)
                                    setSelectedLevel(position + 1)
                                    val level_button = findViewById<AppCompatButton>(R.id.level_button)
                                    level_button.text = item.title
                                } else {
                                    levelMenu?.selectedPosition = level - 1 // change selected item
                                    InAppDialog.show(this@WordsTrainPlay)
                                }
                            }

                        } else {
                            if (hintEnabled) mHandler.removeCallbacksAndMessages(null)
                            setSelectedLevel(position + 1)

                            val level_button = findViewById<AppCompatButton>(R.id.level_button)
                            level_button.text = item.title
                        }

                    }
                })
    }


    fun initializeColors() {
        // load the bright colors from the int array resource
        colorsList = resources.getIntArray(R.array.hebrightcolors).toMutableList()

        // shuffle the order of the colors in the list
        Collections.shuffle(colorsList)
    }

    fun initializeWordsList() {
        // Loads the full list once; filterWordsList later narrows it per level.
        allWordsList = resources.getStringArray(R.array.it_words_list).toMutableList()
    }

    /**
     * Keeps only words whose length equals totalBoxes (StringUtils.length counts null as 0), then
     * shuffles them. It must run after initializeLevel has set totalBoxes. Example: MEDIUM gives
     * 4, so only 4-letter words remain.
     */
    fun filterWordsList() {
        wordsList = ArrayList()
        for (word in allWordsList) {
            if (StringUtils.length(word) == totalBoxes) {
                wordsList.add(word)
            }
        }
        Collections.shuffle(wordsList)
    }

    /**
     * Does nothing if the level is unchanged. Otherwise it resets the per-level counters, stops
     * any playing sound, resizes for the new level, refilters the words, and fades the scene out;
     * the fade's end builds the new round.
     */
    fun setSelectedLevel(l: Int) {
        if (l != level) {
            level = l
            // The old word's hint is cut short here, so a new hint can start on the new level.
            hintEnabled = false
            index = 0
            matchedBoxes = 0
            correctAnsCount = 0
            MediaPlayerManager.getInstance().stop()
            initializeLevel()
            filterWordsList()
            changeLevelScene()

        }
    }

    /**
     * Fades the letters, the picture and the train out together over one second. The end of the
     * fade calls startWordPlay, so the new round is built on an empty scene.
     */
    private fun changeLevelScene() {
        val animList = ArrayList<Animator>()
        for (i in lettersList.indices) {
            val anim = ObjectAnimator.ofFloat(lettersList[i], "alpha", 0f)
            animList.add(anim)
        }
        val hide_anim = ObjectAnimator.ofFloat(findViewById(R.id.word_container), "alpha", 0f)

        val train_alpha_anim = ObjectAnimator.ofFloat(findViewById(R.id.train_container), "alpha", 0f)

        animList.add(hide_anim)
        animList.add(train_alpha_anim)
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(animList)
        animatorSet.interpolator = AccelerateInterpolator()
        animatorSet.duration = 1000
        animatorSet.start()
        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animator: Animator) {

            }

            override fun onAnimationEnd(animator: Animator) {
                //Start play again
                startWordPlay()
            }

            override fun onAnimationCancel(animator: Animator) {

            }

            override fun onAnimationRepeat(animator: Animator) {

            }
        })
    }

    fun imageClicked() {
        (findViewById<View>(R.id.word_card) as CardView).bringToFront()
        val scaleX = PropertyValuesHolder.ofFloat(View.SCALE_X, 1.0f, 1.1f, 1.0f)
        val scaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.0f, 1.1f, 1.0f)

        val animator = ObjectAnimator.ofPropertyValuesHolder(findViewById<View>(R.id.word_card), scaleX, scaleY)
        animator.interpolator = AccelerateDecelerateInterpolator()
        animator.duration = 600
        animator.start()
        if (mSettingsManager.soundHint) {
            MediaPlayerManager.getInstance().play(this, AssetData.getObjectSound(index))

        }

    }

    fun showTopBar() {
        // Deferred 100 ms so that the bar has a measured height. Setting y to minus that height
        // puts the bar above the screen, and animating translationY to 0 returns it to its
        // laid-out place while it fades in.
        Handler().postDelayed({
            val top_bar = findViewById<View>(R.id.top_action_bar) as ConstraintLayout
            top_bar.y = -top_bar.height.toFloat()

            val translateY = PropertyValuesHolder.ofFloat("translationY", 0f)
            val alpha = PropertyValuesHolder.ofFloat(View.ALPHA, 0f, 1f)

            val animator = ObjectAnimator.ofPropertyValuesHolder(findViewById<View>(R.id.top_action_bar), translateY, alpha)
            animator.duration = 1500
            animator.interpolator = FastOutSlowInInterpolator()
            animator.start()
        }, 100)

    }

    fun hideTopBarAndWord() {
        disappearWordAnim()
        hideTopBarAnim()
    }

    /**
     * After a one-second delay, slides the bar up by its own height over 1.5 s, with no fade.
     */
    private fun hideTopBarAnim() {
        val translateY = PropertyValuesHolder.ofFloat("translationY", -(findViewById<View>(R.id.top_action_bar) as ConstraintLayout).height.toFloat())


        val animator = ObjectAnimator.ofPropertyValuesHolder(findViewById<View>(R.id.top_action_bar), translateY)
        animator.startDelay = 1000
        animator.interpolator = FastOutSlowInInterpolator()
        animator.duration = 1500
        animator.start()

    }


    /**
     * Fades every letter box and the picture together over one second; the views stay in the
     * layout.
     */
    fun disappearWordAnim() {
        val animList = ArrayList<Animator>()
        for (i in lettersList.indices) {
            val anim = ObjectAnimator.ofFloat(lettersList[i], "alpha", 0f)
            animList.add(anim)
        }

        animList.add(ObjectAnimator.ofFloat(findViewById(R.id.word_container), "alpha", 0f))

        val animatorSet = AnimatorSet()
        animatorSet.playTogether(animList)
        animatorSet.interpolator = AccelerateInterpolator()
        animatorSet.duration = 1000
        animatorSet.start()
    }

    /**
     * Back is ignored while the train moves; otherwise it runs the same departure sequence as the
     * home button instead of closing at once.
     */
    override fun onBackPressed() {
        if (!trainArriving && !trainDeparting) {
            finishPlay()
        }
    }

    fun disappearScene() {
        // isPlayEnded is set first so that finishPlay cannot start a second exit. The activity
        // itself finishes when the final departure animation ends.
        isPlayEnded = true
        hideTopBarAndWord()
        trainFinalDepartureAnim()
    }

    /**
     * Screen size is read before setEnvironment because setLetterBoxHW needs screenWidth. The
     * content view is set before any findViewById. The managers are created before setEnvironment
     * reads the coin count. Ads wait for the billing callback, which is why BillingManager is
     * created last.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        screenHeight = ScreenUtils.getScreenHeight()
        screenWidth = ScreenUtils.getScreenWidth()
        setContentView(R.layout.activity_words_train_play)
        mSettingsManager = SettingsManager(this)
        coinManager = CoinsManager(this)
        levelManager = LevelManager(this)
        disposables = CompositeDisposable()
        adTimer = AdTimer(this)

        setEnvironment()
        showTopBar()
        startWordPlay()

        registerSettingEvents()

        MobileAds.initialize(this)

        billingManager = BillingManager(this, this)


    }

    /**
     * Each subscription goes into disposables. Volume events save and apply the level, sound
     * events toggle background music, image-hint events show or hide the picture, font and text
     * events restyle the boxes, video events show the rewarded ad, in-app events open InApp, and
     * unlock events refresh the coin label.
     */
    private fun registerSettingEvents() {
        var disposable: Disposable
        disposable = RxBus.listen(RxEvent.VolumeEvent::class.java).subscribe {
            mSettingsManager.soundLevel = it.volume
            MyUtils.setVolume(this, it.volume)
        }

        disposables.add(disposable)

        disposable = RxBus.listen(RxEvent.SoundEvent::class.java).subscribe {
            MyUtils.setBackgroundSound(this, it.sound)
        }

        disposables.add(disposable)

        disposable = RxBus.listen(RxEvent.ImageHintEvent::class.java).subscribe {
            if (it.hint) {
                findViewById<View>(R.id.word_container).visibility = View.VISIBLE
            } else {
                findViewById<View>(R.id.word_container).visibility = View.INVISIBLE
            }

        }

        disposables.add(disposable)

        disposable = RxBus.listen(RxEvent.FontEvent::class.java).subscribe {
            changeFont()
        }

        disposables.add(disposable)

        disposable = RxBus.listen(RxEvent.WTTextChangeEvent::class.java).subscribe {
            changeTextStyle()
        }

        disposables.add(disposable)

        disposable = RxBus.listen(RxEvent.VideoAdEvent::class.java).subscribe {
            initializeVideoAdsTask()
        }

        disposables.add(disposable)

        disposable = RxBus.listen(RxEvent.StartInAppEvent::class.java).subscribe {
            startActivity(Intent(this,InApp::class.java))
        }

        disposables.add(disposable)

        disposable = RxBus.listen(RxEvent.LevelUnlockedEvent::class.java).subscribe {
            val coins_button = findViewById<AppCompatButton>(R.id.coins_button)
            coins_button.text = coinManager.coins.toString()
        }

        disposables.add(disposable)
    }

    /**
     * Applies the currently saved font to every letter box in the panel.
     */
    fun changeFont() {
        for (i in lettersList.indices) {
            val letter = lettersList[i]

            CalligraphyUtils.applyFontToTextView(this, letter, "fonts/" + mSettingsManager.font)

        }

    }

    /**
     * Re-cases the text of every box using the current textStyle setting.
     */
    fun changeTextStyle() {
        for (i in lettersList.indices) {
            val letter = lettersList[i]
            val alphabet = letter.text.toString()
            changeTextStyle(letter, alphabet)
        }

    }

    /**
     * textStyle 1 makes the text upper case, 2 makes it lower case, and any other value leaves the
     * box as it is.
     */
    fun changeTextStyle(box: AppCompatButton?, alphabet: String?) {
        if (mSettingsManager.textStyle == 1) {
            box?.text = alphabet?.toUpperCase()
            box?.invalidate()
            box?.requestLayout()
        } else {
            if (mSettingsManager.textStyle == 2) {
                box?.text = alphabet?.toLowerCase()
                box?.invalidate()
                box?.requestLayout()
            }
        }
    }

    /**
     * One-time setup. setLetterBoxHW must run before dragdistance is computed, because with bWidth
     * still 0 every drop distance would be 0.
     */
    fun setEnvironment() {
        lettersList = ArrayList()
        dabbasList = ArrayList()
        abcList = resources.getStringArray(R.array.it_abc).toMutableList()
        initializeColors()
        initializeWordsList()
        filterWordsList()

        initializeLevelsMenu()
        registerListeners()
        setLetterBoxHW()
        val coins_button = findViewById<View>(R.id.coins_button) as AppCompatButton
        coins_button.text = coinManager.coins.toString()
        dragdistance = bWidth / 4

    }

    /**
     * Steps up one level; CHAMPION has no branch, so it stays at 5.
     */
    fun increaseLevel() {
        when (level) {
            EASY -> level = MEDIUM
            MEDIUM -> level = HARD
            HARD -> level = MASTER
            MASTER -> level = CHAMPION
        }
    }

    /**
     * Maps the word at correctAnsCount in the shuffled list back to its position in allWordsList.
     * indexOf returns the first match, so a duplicated word always resolves to its first entry.
     * That index then picks the picture, the sounds and the letters, and the picture container
     * fades back in.
     */
    fun nextWord() {

        // set image
        index = allWordsList.indexOf(wordsList.get(correctAnsCount))
        val imageView = findViewById<View>(R.id.word_image) as AppCompatImageView
        imageView.setImageBitmap(AssetDecoder.convertToBitmap(AssetData.getObjectImage(index)))
        val fade_in = PropertyValuesHolder.ofFloat(View.ALPHA, 1f)
        val animator = ObjectAnimator.ofPropertyValuesHolder(findViewById<View>(R.id.word_container), fade_in)
        animator.interpolator = AccelerateInterpolator()
        animator.duration = 1500
        animator.start()


    }

    fun registerListeners() {
        findViewById<View>(R.id.home_button).setOnClickListener(this)
        findViewById<View>(R.id.settings_button).setOnClickListener(this)
        findViewById<View>(R.id.word_image).setOnClickListener(this)
        findViewById<View>(R.id.refresh_button).setOnClickListener(this)
        findViewById<View>(R.id.level_button).setOnClickListener(this)
        findViewById<View>(R.id.remove_ads).setOnClickListener(this)
        findViewById<View>(R.id.hint_button).setOnClickListener(this)
        findViewById<View>(R.id.ad_button).setOnClickListener(this)

    }

    /**
     * The order matters: initializeLevel sets totalBoxes, nextWord sets index,
     * initializeLettersPanel reads word through index, initializeLettersLocation records positions
     * after layout, and setupTrain builds wagons from word.
     */
    fun createScenario() {
        wordsModelList = ArrayList()
        matchedBoxes = 0
        firstAttempt = true
        hintUsed = false
        initializeLevel()
        nextWord()
        initializeLettersPanel()
        initializeLettersLocation()
        setupTrain()
    }

    /**
     * Slides the train in, starts the arrival smoke and plays the arrival sound. With train sound
     * off, no sound plays and StartTrainCompletionListener is never handed to a player.
     */
    private fun startTrain() {

        trainAppearAnim()
        engineArrivalSmoke()
        playArrivalSound(StartTrainCompletionListener)
    }

    fun playDepartureSound(listener: MediaPlayer.OnCompletionListener) {
        // Plays train sound asset 1 only when train sounds are enabled; otherwise the listener is
        // dropped.
        if (mSettingsManager.trainSound)
            TrainMediaPlayerManager.getInstance().play(this, AssetData.getTrainSound(1), listener)

    }

    fun playArrivalSound(listener: MediaPlayer.OnCompletionListener) {
        if (mSettingsManager.trainSound) {
            TrainMediaPlayerManager.getInstance().play(this, AssetData.getTrainSound(0), listener)
        }
    }

    /**
     * Each run adds a cloud at the train's current x and posts itself again, so clouds follow the
     * moving train until trainAppearAnim's end clears smokeHandler.
     */
    fun engineArrivalSmoke() {
        smokeHandler.postDelayed(object : Runnable {
            override fun run() {
                val train_container = findViewById<View>(R.id.train_container) as ConstraintLayout
                addArrivalCloud(train_container.x)
                engineArrivalSmoke()
            }
        }, Constants.SMOKE_ARRIVAL_CLOUD_DURATION)
    }

    /**
     * The cloud is pinned above the train and to the root's left edge, then moved to the engine's
     * x plus 1% of the train width. Example: an 800 px train gives an 8 px offset.
     */
    fun addArrivalCloud(engineX: Float) {

        val cloudView = AspectRatioImageView(this)
        cloudView.setBackgroundResource(R.drawable.engine_smoke)
        val lp = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT)

        cloudView.layoutParams = lp
        cloudView.id = View.generateViewId()
        (findViewById<View>(R.id.root_container) as ConstraintLayout).addView(cloudView)
        cloudView.alpha = 1f
        val layoutset = ConstraintSet()
        layoutset.clone(findViewById<View>(R.id.root_container) as ConstraintLayout)

        layoutset.connect(cloudView.id, ConstraintSet.BOTTOM, (findViewById<View>(R.id.train_container) as ConstraintLayout).id, ConstraintSet.TOP, 0)
        layoutset.connect(cloudView.id, ConstraintSet.LEFT, (findViewById<View>(R.id.root_container) as ConstraintLayout).id, ConstraintSet.LEFT, 0)


        layoutset.applyTo(findViewById<View>(R.id.root_container) as ConstraintLayout)
        //set initial X Position
        cloudView.x = engineX + ((findViewById<View>(R.id.train_container) as ConstraintLayout).width * 0.01).toInt().toFloat()
        cloudArrivalAnim(cloudView)

    }

    /**
     * The cloud rises a quarter of the screen height while growing and fading; a 1920 px screen
     * gives 480 px.
     */
    fun cloudArrivalAnim(cloudView: AspectRatioImageView) {
        val translateY = PropertyValuesHolder.ofFloat("translationY", -(screenHeight / 4).toFloat())
        val fade_out = PropertyValuesHolder.ofFloat(View.ALPHA, 0.0f)
        val scaleX = PropertyValuesHolder.ofFloat(View.SCALE_X, Constants.SMOKE_CLOUD_MIN_SCALE, Constants.SMOKE_CLOUD_MAX_SCALE)
        val scaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, Constants.SMOKE_CLOUD_MIN_SCALE, Constants.SMOKE_CLOUD_MAX_SCALE)

        val smokeAnim = ObjectAnimator.ofPropertyValuesHolder(cloudView, translateY, scaleX, scaleY, fade_out)
        smokeAnim.duration = Constants.SMOKE_ARRIVAL_ANIM_DURATION
        smokeAnim.start()
        smokeAnim.addListener(CloudArrivalAnimListener(cloudView))
    }

    /**
     * trainArriving blocks the buttons. The train starts at the root's width, just off the right
     * edge, and translationX 0 brings it to its layout spot. The end of the animation clears the
     * flag, stops the smoke and enables dragging, so letters move only once the train has stopped.
     */
    fun trainAppearAnim() {
        trainArriving = true
        val train_container = findViewById<View>(R.id.train_container) as ConstraintLayout
        // set the train visible
        train_container.alpha = 1f

        // set initial X Position
        train_container.x = (findViewById<View>(R.id.root_container) as ConstraintLayout).width.toFloat()


        val translateX = PropertyValuesHolder.ofFloat("translationX", 0f)
        val animator = ObjectAnimator.ofPropertyValuesHolder(findViewById<View>(R.id.train_container), translateX)
        animator.interpolator = AccelerateDecelerateInterpolator()
        animator.duration = Constants.ARRIVAL_TRACK_DURATION
        animator.start()
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animator: Animator) {

            }

            override fun onAnimationEnd(animator: Animator) {

                trainArriving = false
                smokeHandler.removeCallbacksAndMessages(null)
                addTouchListeners()

            }

            override fun onAnimationCancel(animator: Animator) {

            }

            override fun onAnimationRepeat(animator: Animator) {

            }
        })

    }

    fun initializeLettersLocation() {
        // The 100 ms delay lets the boxes take their x and the y from their constraints before
        // those positions are saved as home, used by refresh, eviction from a wagon and hint
        // reset.
        Handler().postDelayed({
            for (i in lettersList.indices) {
                val box = lettersList[i]
                val model = box.tag as LetterModel
                val initX = box.x
                val initY = box.y
                model.initX = initX
                model.initY = initY
            }
        }, 100)
    }


    fun finishPlay() {

        // Guarded so that repeated presses do not start a second exit sequence.
        if (!isPlayEnded) disappearScene()

    }


    /**
     * Builds a random ordering of 1..totalBoxes by redrawing until each draw is new. Example for
     * 3: draws 2, 2, 3, 1 give [2, 3, 1].
     */
    fun createUniqueIndexArray() {
        wordIndexList = ArrayList()
        var i = 1
        while (i <= totalBoxes) {
            while (numberPresentInArray()) {
                // draw again until a new number is added
            }
            i++
        }
    }

    /**
     * Draws from MyUtils.getRandom(1, totalBoxes + 1). It returns false after storing a new number
     * and true for a repeat, which makes the caller draw again.
     */
    fun numberPresentInArray(): Boolean {

        mNumber = MyUtils.getRandom(1, totalBoxes + 1)
        return if (!wordIndexList.contains(mNumber)) {
            wordIndexList.add(mNumber)   //add int to list
            false

        } else {
            true
        }
    }

    /**
     * Removes the last round's boxes and centres the new row: initX = (rootWidth - (bWidth * n +
     * gap * (n - 1))) / 2. Example: 1080 px, 108 px boxes, n = 3, gap 8 gives 370. word.indices
     * matches wordIndexList's size only because the word came from wordsList, which is filtered to
     * totalBoxes letters.
     */
    fun initializeLettersPanel() {

        //get word string
        word = allWordsList[index].toCharArray()

        //Clear previous scene
        for (i in lettersList.indices) {
            (findViewById<View>(R.id.root_container) as ConstraintLayout).removeView(lettersList[i])
        }
        lettersList.clear()

        val gap = resources.getDimension(R.dimen.grid_1).toInt()
        val initX = ((findViewById<View>(R.id.root_container) as ConstraintLayout).width - (bWidth * totalBoxes + gap * (totalBoxes - 1))) / 2
        createUniqueIndexArray()

        // Create the horizontal series of boxes
        for (i in word.indices) {
            // The model keeps the letter and its 0-based spelling position, which is also the
            // index of the wagon it belongs in.
            val letterBox = createLetterBox(word[wordIndexList[i] - 1], wordIndexList[i] - 1)
            // Ids come from the resources named letter1..letterN, one for each panel slot.
            var resId = MyUtils.getResID("letter" + (i + 1), "id", this)
            letterBox.id = resId
            (findViewById<View>(R.id.root_container) as ConstraintLayout).addView(letterBox)
            letterBox.alpha = 0f
            val layoutset = ConstraintSet()
            layoutset.clone(findViewById<View>(R.id.root_container) as ConstraintLayout)

            // Only vertical constraints are set, so the x assigned below is what places the box
            // horizontally.
            layoutset.setDimensionRatio(letterBox.id, "W, 0.8 : 1")
            layoutset.connect(letterBox.id, ConstraintSet.TOP, (findViewById<View>(R.id.letters_top_guideline) as Guideline).id, ConstraintSet.BOTTOM, 0)
            layoutset.connect(letterBox.id, ConstraintSet.BOTTOM, (findViewById<View>(R.id.train_top_guideline) as Guideline).id, ConstraintSet.TOP, 0)


            layoutset.applyTo(findViewById<View>(R.id.root_container) as ConstraintLayout)
            (findViewById<View>(R.id.root_container) as ConstraintLayout).requestLayout()
            (findViewById<View>(R.id.root_container) as ConstraintLayout).invalidate()

            letterBox.x = getAlphabetX(initX, i, gap).toFloat()
            // Add the TextView to the layout
            lettersList.add(i, letterBox)

        }
        val animList = ArrayList<Animator>()
        for (i in lettersList.indices) {
            val anim = ObjectAnimator.ofFloat(lettersList[i], "alpha", 1f)
            animList.add(anim)
        }
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(animList)
        animatorSet.interpolator = AccelerateInterpolator()
        animatorSet.duration = 1500
        animatorSet.start()
    }

    /**
     * Returns initX + i * (bWidth + gap); the index 0 branch yields the same value. Example: 370 +
     * 2 * (108 + 8) = 602.
     */
    fun getAlphabetX(initX: Int, index: Int, gap: Int): Int {
        return if (index == 0) {
            initX
        } else initX + bWidth * index + gap * index

    }

    fun letterPositionAnim(view: View?, x: Float, y: Float) {
        // animateToFinalPosition starts from the view's current value, so a drag can be
        // interrupted mid-flight and retargeted.
        createSpringAnim(view, SpringAnimation.Y).animateToFinalPosition(y)
        createSpringAnim(view, SpringAnimation.X).animateToFinalPosition(x)
    }

    fun letterHintPositionAnim(view: View?, x: Float, y: Float) {
        createHintSpringAnim(view, SpringAnimation.Y).animateToFinalPosition(y)
        createHintSpringAnim(view, SpringAnimation.X).animateToFinalPosition(x)
    }

    fun createSpringAnim(view: View?, property: DynamicAnimation.ViewProperty): SpringAnimation {
        return SpringAnimation(view, property)
                .setSpring(
                        SpringForce()
                                .setStiffness(SpringForce.STIFFNESS_LOW)
                                .setDampingRatio(SpringForce.DAMPING_RATIO_LOW_BOUNCY)
                )
    }

    /**
     * Uses the same spring settings as createSpringAnim; it is kept separate for the moves made by
     * the hint.
     */
    fun createHintSpringAnim(view: View?, property: DynamicAnimation.ViewProperty): SpringAnimation {
        return SpringAnimation(view, property)
                .setSpring(
                        SpringForce()
                                .setStiffness(SpringForce.STIFFNESS_LOW)
                                .setDampingRatio(SpringForce.DAMPING_RATIO_LOW_BOUNCY)
                )
    }



    /**
     * Height is 0.8 of the width. Any textStyle other than 1 gives lower case. Clearing
     * transformationMethod stops the button from forcing capitals. Text autosizes from 12 up to a
     * third of the width, with padding a sixteenth. Example: 108 px gives a maximum of 36 and
     * padding 6.
     */
    fun createLetterBox(letter: Char?, index: Int?): AppCompatButton {
        val letterBox = AppCompatButton(this)
        letterBox.layoutParams = ConstraintLayout.LayoutParams(bWidth, (bWidth * 0.8).toInt())
        val alphabet = if (mSettingsManager.textStyle == 1) {
            letter.toString().toUpperCase()
        } else {
            letter.toString().toLowerCase()
        }
        letterBox.text = alphabet
        letterBox.tag = LetterModel(letter, index)

        letterBox.gravity = Gravity.CENTER
        // word.indexOf finds the first occurrence, so every copy of a repeated letter gets the
        // same colour; the !! means a null letter throws.
        letterBox.setTextColor(colorsList[word.indexOf(letter!!)])
        letterBox.transformationMethod = null
        letterBox.background = ContextCompat.getDrawable(this, R.drawable.letter_bg_box)
        letterBox.setAutoSizeTextTypeUniformWithConfiguration(12, (bWidth / 3.0f).toInt(), 1, 1)
        val padding = (bWidth / 16.0f).toInt()
        letterBox.setPadding(padding, padding, padding, padding)
        CalligraphyUtils.applyFontToTextView(this, letterBox, "fonts/" + mSettingsManager.font)
        return letterBox
    }



    /**
     * Sends the train and the boxes away with sound and smoke; the end of the departure animation
     * starts the next round.
     */
    private fun setNextWord() {


        trainDepartureAnim()
        playDepartureSound(SetNextWordCompletionListener)
        engineSmoke()
    }
    /**
     * The picture waits three seconds before fading, so it stays visible while the word's sound
     * plays.
     */
    private fun hideWordBox() {
        val fade_out = PropertyValuesHolder.ofFloat(View.ALPHA, 0.0f)
        val hide_word = ObjectAnimator.ofPropertyValuesHolder(findViewById<View>(R.id.word_container), fade_out)

        hide_word.duration = 1000
        hide_word.startDelay = 3000
        hide_word.interpolator = AccelerateInterpolator()
        hide_word.start()

    }

    /**
     * Same self-reposting loop as engineArrivalSmoke, at the departure interval;
     * trainDepartureAnim's end stops it, and onDestroy clears it after the final departure.
     */
    fun engineSmoke() {
        smokeHandler.postDelayed(object : Runnable {
            override fun run() {
                val train_container = findViewById<View>(R.id.train_container) as ConstraintLayout
                addCloud(train_container.getX())
                engineSmoke()
            }
        }, Constants.SMOKE_DEPARTURE_CLOUD_DURATION)
    }

    /**
     * Unlike the arrival cloud, this one starts exactly at the engine's x with no offset.
     */
    fun addCloud(engineX: Float) {

        val cloud = AspectRatioImageView(this)
        cloud.setBackgroundResource(R.drawable.engine_smoke)
        val lp = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT)

        cloud.setLayoutParams(lp)
        cloud.setId(View.generateViewId())
        (findViewById<View>(R.id.root_container) as ConstraintLayout).addView(cloud)
        cloud.alpha = 1f
        val layoutset = ConstraintSet()
        layoutset.clone(findViewById<View>(R.id.root_container) as ConstraintLayout)

        layoutset.connect(cloud.id, ConstraintSet.BOTTOM, (findViewById<View>(R.id.train_container) as ConstraintLayout).id, ConstraintSet.TOP, 0)
        layoutset.connect(cloud.id, ConstraintSet.LEFT, (findViewById<View>(R.id.root_container) as ConstraintLayout).id, ConstraintSet.LEFT)


        layoutset.applyTo(findViewById<View>(R.id.root_container) as ConstraintLayout)
        //set initial X Position
        cloud.x = engineX
        cloudAnim(cloud)

    }

    /**
     * Same motion as cloudArrivalAnim, but with the departure duration; both use
     * CloudArrivalAnimListener.
     */
    fun cloudAnim(cloudView: AspectRatioImageView) {
        val translateY = PropertyValuesHolder.ofFloat("translationY", -(screenHeight / 4).toFloat())
        val fade_out = PropertyValuesHolder.ofFloat(View.ALPHA, 0.0f)
        val scaleX = PropertyValuesHolder.ofFloat(View.SCALE_X, Constants.SMOKE_CLOUD_MIN_SCALE, Constants.SMOKE_CLOUD_MAX_SCALE)
        val scaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, Constants.SMOKE_CLOUD_MIN_SCALE, Constants.SMOKE_CLOUD_MAX_SCALE)

        val smokeAnim = ObjectAnimator.ofPropertyValuesHolder(cloudView, translateY, scaleX, scaleY, fade_out)
        smokeAnim.duration = Constants.SMOKE_DEPARTURE_ANIM_DURATION
        smokeAnim.start()
        smokeAnim.addListener(CloudArrivalAnimListener(cloudView))
    }


    /**
     * Every box's translationX goes to -(rootWidth - its current x) and the train's goes to
     * -rootWidth, all accelerating together. Example: a 1080 px root and a box at x 600 give a
     * target of -480. The end clears the flag, queues the next round and stops the smoke.
     */
    fun trainDepartureAnim() {
        trainDeparting = true
        val animList = ArrayList<Animator>()
        for (i in lettersList.indices) {
            val translate_anim = ObjectAnimator.ofFloat(lettersList[i], "translationX", -((findViewById<View>(R.id.root_container) as ConstraintLayout).width.toFloat() - lettersList[i].x))
            animList.add(translate_anim)
        }

        val translate_anim = ObjectAnimator.ofFloat(findViewById(R.id.train_container), "translationX", -(findViewById<View>(R.id.root_container) as ConstraintLayout).width.toFloat())
        animList.add(translate_anim)

        val animatorSet = AnimatorSet()
        animatorSet.playTogether(animList)
        animatorSet.interpolator = AccelerateInterpolator()
        animatorSet.duration = Constants.DEPARTURE_TRACK_DURATION
        animatorSet.start()
        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animator: Animator) {

            }

            override fun onAnimationEnd(animator: Animator) {
                trainDeparting = false
                startWordPlay()
                smokeHandler.removeCallbacksAndMessages(null)
            }

            override fun onAnimationCancel(animator: Animator) {

            }

            override fun onAnimationRepeat(animator: Animator) {

            }
        })
    }

    /**
     * Moves only the train, by the full screen width, then finishes the activity; the boxes are
     * already fading out through hideTopBarAndWord.
     */
    fun trainFinalDepartureAnim() {
        trainDeparting = true
        engineSmoke()
        playDepartureSound(TrainFinalDepartureCompletionListener)
        val translate_anim = ObjectAnimator.ofFloat(findViewById(R.id.train_container), "translationX", -ScreenUtils.getScreenWidth().toFloat())
        translate_anim.interpolator = AccelerateInterpolator()
        translate_anim.duration = Constants.DEPARTURE_TRACK_DURATION
        translate_anim.start()
        translate_anim.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animator: Animator) {

            }

            override fun onAnimationEnd(animator: Animator) {

                trainDeparting = false
                finish()


            }

            override fun onAnimationCancel(animator: Animator) {

            }

            override fun onAnimationRepeat(animator: Animator) {

            }
        })
    }

    /**
     * Frees the first occupied wagon whose dropped model equals thisModel and stops there. It
     * clears only isFixed and letterDropped, and letterBox keeps pointing at the box.
     */
    internal fun resetDabba(thisModel: LetterModel) {
        for (i in dabbasList.indices) {
            val imageView = dabbasList[i]
            val model = imageView.tag as DabaModel
            val droppedModel = model.letterDropped
            if (model.isFixed) {
                // Frees the dabba that holds this very letter box; a repeated letter sits in
                // another dabba and stays there.
                if (droppedModel == thisModel) {
                    // make the dabba's position free
                    model.isFixed = false
                    model.letterDropped = null
                    return
                }
            }
            Log.d("Reset Boggy Index: ", i.toString())
        }
    }


    /**
     * The wagon's position is moved into root coordinates by adding the train container's left and
     * top, and a drop is a hit when the box lies within dragdistance on both axes. Example: a
     * wagon at 200 in a train whose left is 50 accepts x between 223 and 277 when dragdistance is
     * 27. A miss returns false.
     */
    fun checkMatchDaba(`object`: View?, dropTarget: View?): Boolean {
        val x = `object`!!.x
        val y = `object`.y

        val train_container = findViewById<View>(R.id.train_container) as ConstraintLayout

        val dropCenterX = dropTarget!!.getX() + train_container.left
        val dropCenterY = dropTarget.getY() + train_container.top
        //check dropped dabba lies in drag distance
        if (x > dropCenterX - dragdistance && x < dropCenterX + dragdistance && y > dropCenterY - dragdistance && y < dropCenterY + dragdistance) {

            val dabaModel = dropTarget.tag as DabaModel

            val letterModel = `object`.tag as LetterModel


            // Dropping a box back on the wagon it already fills counts as a hit and changes
            // nothing.
            if (letterModel == dabaModel.letterDropped) {
                return true
            }
            // Net effect on matchedBoxes: a new box on an empty wagon adds 1. A box moved between
            // wagons, or a new box evicting another, adds 0. A moved box that evicts another
            // subtracts 1.
            matchedBoxes++
            if (dabaModel.isFixed) {
                // Reset the previous letter box

                matchedBoxes--
                if ((`object`.tag as LetterModel).isAdjust) {
                    matchedBoxes--
                    resetDabba(`object`.tag as LetterModel)
                }

                // The evicted box is marked unplaced, given back its panel colours and sprung
                // home.
                val lettersModel = dabaModel.letterBox?.tag as LetterModel
                lettersModel.isAdjust = false

                // show old letter box from train
                dabaModel.letterBox!!.setTextColor(colorsList[word.indexOf(lettersModel.letter!!)])
                dabaModel.letterBox!!.background = ContextCompat.getDrawable(this, R.drawable.letter_bg_box)
                letterPositionAnim(dabaModel.letterBox, lettersModel.initX, lettersModel.initY)
            } else {
                if ((`object`.tag as LetterModel).isAdjust) {
                    matchedBoxes--
                    resetDabba(`object`.tag as LetterModel)
                }
            }
            (`object`.tag as LetterModel).isAdjust = true
            dabaModel.isFixed = true
            dabaModel.letterBox = `object` as AppCompatButton
            dabaModel.letterDropped = letterModel
            val left = train_container.left
            val top = train_container.top

            // Right-aligns the box in the wagon: wagonX + left + (wagonWidth - boxWidth), where
            // the width difference equals grid_1, e.g. 8 px.
            letterPositionAnim(`object`, dropTarget.getX() + left + (dropTarget.width - `object`.width), dropTarget.getY() + top)
            `object`.setTextColor(ContextCompat.getColor(this, android.R.color.white))
            val color = colorsList[word.indexOf(letterModel.letter!!)]
            `object`.setBackground(ColorDrawable(color))
            return true
        }

        return false
    }

    fun playLetterSound(letter: String, listener: MediaPlayer.OnCompletionListener) {
        // A letter missing from abcList makes indexOf return -1, and that value is what is passed
        // to getABCSound.
        MediaPlayerManager.getInstance().play(this, AssetData.getABCSound(abcList.indexOf(letter.toLowerCase())), listener)
    }

    /**
     * Compares letters rather than boxes, so copies of a repeated letter are interchangeable here.
     * The as cast requires every wagon to hold a letter, and an empty wagon throws. The first
     * wrong check of a round costs 5 * level coins.
     */
    internal fun checkWordIsCompleted() {
        var correct = true
        for (i in dabbasList.indices) {
            val imageView = dabbasList[i]
            val dabaModel = imageView.tag as DabaModel
            val missingLetter = dabaModel.letter
            val droppedLetter = (dabaModel.letterDropped as LetterModel).letter
            if (missingLetter != droppedLetter) {
                correct = false
            }
        }

        if (!correct) {
            if (firstAttempt) {
                // Example: a wrong word at HARD costs 15 coins.
                updateCoins(-5 * level)
                firstAttempt = false
            }

            MediaPlayerManager.getInstance().play(this, AssetData.getSadSound(MyUtils.getRandom(0, 5)))
        } else {
            // Dragging is turned off so the solved word cannot be disturbed while the train
            // leaves.
            removeTouchListeners()
            //all boxes are correct, play the word and then a happy sound
            MediaPlayerManager.getInstance().play(this, AssetData.getObjectSound(index), object : MediaPlayer.OnCompletionListener {
                override fun onCompletion(mediaPlayer: MediaPlayer) {
                    MediaPlayerManager.getInstance().play(this@WordsTrainPlay, AssetData.getHappySound(MyUtils.getRandom(0, 5)))
                }
            })
            correctEvaluation()

            hideWordBox()
            // correctEvaluation may already have raised the level, so this check uses the new one.
            // With no purchase at level 4 or 5, the train leaves whenever level4 is unlocked.
            // Otherwise the dialog opens, the train stays, and touches remain off.
            if (!isPurchased && level > 3) {
                if (levelManager.level5 && levelManager.level4) {
                    setNextWord()
                    return
                }
                if (levelManager.level4) {
                    setNextWord()
                } else
                    InAppDialog.show(this)
            } else {
                setNextWord()
            }

        }
    }

    /**
     * Reattached after each arrival and after hintStep2; every box shares the same listener.
     */
    private fun addTouchListeners() {
        for (i in lettersList.indices) {
            val letter = lettersList[i]
            letter.setOnTouchListener(touchListener)
        }

    }

    private fun removeTouchListeners() {
        for (i in lettersList.indices) {
            val letter = lettersList[i]
            letter.setOnTouchListener(null)
        }
    }


    /**
     * Awards 10 * level coins, e.g. 30 at HARD, at the level being finished. Once every word of
     * the level has been used, the count restarts at 0 and the level steps up. At CHAMPION the
     * count drops back to size - 1 so that nextWord stays in range on the reshuffled list.
     */
    private fun correctEvaluation() {
        //Check the index of current word and increase active index
        //for next word
        correctAnsCount++

        coinBubbleAnim(10 * level)
        if (wordsList.size <= correctAnsCount) {
            if (level == 5) {
                correctAnsCount--
            } else
                correctAnsCount = 0

            increaseLevel()
            initializeLevel()
            filterWordsList()
        }
    }

    /**
     * Clears the container, adds the engine, then chains totalBoxes wagons. It waits for one
     * global layout so the views have sizes before startTrain positions them, and the listener
     * removes itself so this happens only once.
     */
    fun setupTrain() {
        resetTrain()
        //add engine
        val engine = addTrainEngine()
        //add compartments
        for (i in 0 until totalBoxes) {
            addDabba(i, engine)
        }
        (findViewById<View>(R.id.train_container) as ConstraintLayout).invalidate()
        (findViewById<View>(R.id.train_container) as ConstraintLayout).requestLayout()
        val vto = (findViewById<View>(R.id.train_container) as ConstraintLayout).viewTreeObserver
        vto.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                (findViewById<View>(R.id.train_container) as ConstraintLayout).viewTreeObserver.removeOnGlobalLayoutListener(this)
                startTrain()
            }
        })
    }

    private fun resetTrain() {
        (findViewById<View>(R.id.train_container) as ConstraintLayout).alpha = 0f
        dabbasList.clear()
        (findViewById<View>(R.id.train_container) as ConstraintLayout).removeAllViews()

    }

    /**
     * Each wagon is tagged with its expected letter word[i] and index i, is bWidth + grid_1 wide,
     * and is chained to the right of the previous wagon or of the engine. Wagons must be added in
     * order because wagon i reads dabbasList[i - 1].
     */
    private fun addDabba(i: Int, engine: AspectRatioImageView) {

        val dabba_i = AspectRatioImageView(this)
        dabba_i.id = MyUtils.getResID("train_dabba" + (i + 1), "id", this)
        dabba_i.setAspectRatioEnabled(true)
        dabba_i.setDominantMeasurement(0)
        dabba_i.setBackgroundResource(R.drawable.train_dabba)
        dabba_i.tag = DabaModel(word[i], i)
        (findViewById<View>(R.id.train_container) as ConstraintLayout).addView(dabba_i)
        val layoutset = ConstraintSet()
        layoutset.clone(findViewById<View>(R.id.train_container) as ConstraintLayout)
        layoutset.constrainWidth(dabba_i.id, bWidth + resources.getDimension(R.dimen.grid_1).toInt())
        if (i > 0) {
            val beforeDabba = dabbasList[i - 1]
            layoutset.connect(dabba_i.id, ConstraintSet.LEFT, beforeDabba.id, ConstraintSet.RIGHT, 0)
        } else {
            layoutset.connect(dabba_i.id, ConstraintSet.LEFT, engine.id, ConstraintSet.RIGHT, 0)
        }
        layoutset.connect(dabba_i.id, ConstraintSet.BOTTOM, (findViewById<View>(R.id.train_container) as ConstraintLayout).id, ConstraintSet.BOTTOM, 0)
        layoutset.applyTo(findViewById<View>(R.id.train_container) as ConstraintLayout)
        dabbasList.add(dabba_i)
    }

    /**
     * The engine stretches from top to bottom of the container; the wagons are aligned to its
     * bottom edge.
     */
    private fun addTrainEngine(): AspectRatioImageView {
        val engine = AspectRatioImageView(this)
        engine.id = MyUtils.getResID("train_engine", "id", this)
        engine.setAspectRatioEnabled(true)
        engine.setDominantMeasurement(1)
        engine.setBackgroundResource(R.drawable.train_engine)
        (findViewById<View>(R.id.train_container) as ConstraintLayout).addView(engine)
        val layoutset = ConstraintSet()
        layoutset.clone(findViewById<View>(R.id.train_container) as ConstraintLayout)
        layoutset.connect(engine.id, ConstraintSet.TOP, (findViewById<View>(R.id.train_container) as ConstraintLayout).id, ConstraintSet.TOP, 0)
        layoutset.connect(engine.id, ConstraintSet.BOTTOM, (findViewById<View>(R.id.train_container) as ConstraintLayout).id, ConstraintSet.BOTTOM, 0)
        layoutset.applyTo(findViewById<View>(R.id.train_container) as ConstraintLayout)
        (findViewById<View>(R.id.train_container) as ConstraintLayout).requestLayout()
        (findViewById<View>(R.id.train_container) as ConstraintLayout).invalidate()

        return engine
    }

    override fun onBillingClientSetupFinished()
    {

    }

    /**
     * Cancels every field Handler, releases billing and the subscriptions, then resets the
     * companion state that outlives this instance, so the next launch starts at EASY with 3 boxes.
     */
    override fun onDestroy() {
        adHandler.removeCallbacksAndMessages(null)
        videoAdHandler.removeCallbacksAndMessages(null)
        mHandler.removeCallbacksAndMessages(null)
        smokeHandler.removeCallbacksAndMessages(null)
        billingManager.destroy()
        disposables.dispose()
        matchedBoxes = 0
        index = 0
        totalBoxes = 3
        correctAnsCount = 0
        isPlayEnded = false
        trainDeparting = false
        trainArriving = false
        isPurchased = false
        shouldShowAds = false
        hintEnabled = false
        firstAttempt = true
        hintUsed = false

        isVideoRewarded = false

        level = EASY

        super.onDestroy()

    }

    /**
     * totalBoxes equals level + 2, from 3 at EASY to 7 at CHAMPION, and the button label and menu
     * selection follow; any other value leaves all three unchanged.
     */
    fun initializeLevel() {

        when (level) {
            EASY -> {
                totalBoxes = 3
                findViewById<AppCompatButton>(R.id.level_button).text = getString(R.string.level1)
                levelMenu?.selectedPosition = 0
            }
            MEDIUM -> {
                totalBoxes = 4
                findViewById<AppCompatButton>(R.id.level_button).text = getString(R.string.level2)
                levelMenu?.selectedPosition = 1
            }
            HARD -> {
                totalBoxes = 5
                findViewById<AppCompatButton>(R.id.level_button).text = getString(R.string.level3)
                levelMenu?.selectedPosition = 2
            }
            MASTER -> {
                totalBoxes = 6
                findViewById<AppCompatButton>(R.id.level_button).text = getString(R.string.level4)
                levelMenu?.selectedPosition = 3
            }
            CHAMPION -> {
                totalBoxes = 7
                findViewById<AppCompatButton>(R.id.level_button).text = getString(R.string.level5)
                levelMenu?.selectedPosition = 4
            }

        }
    }

    /**
     * A tenth of the screen width, so seven boxes fill 70% of the width plus the gaps.
     */
    fun setLetterBoxHW() {
        bWidth = (screenWidth / 10)

    }

    /**
     * The balance itself changes only when the bubble animation ends.
     */
    internal fun updateCoins(coinsPlus: Int) {
        coinBubbleAnim(coinsPlus)
    }

    /**
     * Shows "- 15" or "+30". After one second the bubble rises by its own height and fades, and
     * only then is the coin total changed and the label refreshed. Moving y back down by the
     * height returns the bubble to its starting spot.
     */
    private fun coinBubbleAnim(coinsPlus: Int) {

        findViewById<AppCompatTextView>(R.id.coins_bubble).text = if (coinsPlus < 0) "- " + (-coinsPlus) else "+$coinsPlus"
        ViewCompat.setElevation(findViewById(R.id.coins_bubble), resources.getDimension(R.dimen.grid_1))
        findViewById<AppCompatTextView>(R.id.coins_bubble).alpha = 1f
        val translateY = PropertyValuesHolder.ofFloat("translationY", 0f, -findViewById<AppCompatTextView>(R.id.coins_bubble).height.toFloat())
        val fade = PropertyValuesHolder.ofFloat(View.ALPHA, 1.0f, 0.0f)

        val coins_bubble_anim = ObjectAnimator.ofPropertyValuesHolder(findViewById<View>(R.id.coins_bubble), translateY, fade)
        coins_bubble_anim.duration = Constants.COIN_BUBBLE_ANIM_DURATION
        coins_bubble_anim.startDelay = 1000
        coins_bubble_anim.start()
        coins_bubble_anim.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animator: Animator) {

            }

            override fun onAnimationEnd(animator: Animator) {
                // Re-set the Coins_bubble text
                coinManager.coins = coinManager.coins + coinsPlus
                val coins_button = findViewById<AppCompatButton>(R.id.coins_button)
                coins_button.text = coinManager.coins.toString()
                findViewById<AppCompatTextView>(R.id.coins_bubble).y += findViewById<AppCompatTextView>(R.id.coins_bubble).height.toFloat()
            }

            override fun onAnimationCancel(animator: Animator) {

            }

            override fun onAnimationRepeat(animator: Animator) {

            }
        })

    }

    /**
     * Needs more than one coin. It charges 5 * level only on the first hint of a round. Boxes
     * sitting in the wrong wagon are sprung to their own wagon, and unplaced boxes are sprung in
     * with the filled look. No model is updated, so the moves are visual until hintStep2 undoes
     * them.
     */
    private fun hintStep1() {
        if (coinManager.coins > 1) {
            hintEnabled = true
            if (!hintUsed) {
                updateCoins(-5 * level)
                hintUsed = true
            }
            for (i in dabbasList.indices) {
                val imageView = dabbasList[i]
                val model = imageView.tag as DabaModel
                val droppedModel = model.letterDropped
                if (model.isFixed) {
                    val index = model.index
                    // This compares spelling positions, so a copy of a repeated letter sitting in
                    // its twin's wagon still counts as misplaced here.
                    if (index != droppedModel!!.index) {
                        fixToCorrectBoggy(model.letterBox)
                    }
                }
            }

            for (i in lettersList.indices) {
                val box = lettersList[i]
                val model = box.tag as LetterModel
                if (!model.isAdjust) {
                    fixLetterToBoggy(box)
                }
            }
            mHandler.postDelayed(Runnable { runHint() }, 600)
        } else {
            val toast = Toast.makeText(this, getString(R.string.no_coin_for_hint), Toast.LENGTH_LONG)
            toast.show()
        }

    }

    /**
     * The model's index is the box's spelling position, which selects its own wagon; the box is
     * right-aligned there as in checkMatchDaba.
     */
    private fun fixLetterToBoggy(box: AppCompatButton) {
        val model = box.tag as LetterModel
        val index = model.index
        val imageView = dabbasList[index!!]
        val train_container = findViewById<View>(R.id.train_container) as ConstraintLayout
        val left = train_container.left
        val top = train_container.top

        letterHintPositionAnim(box, left + imageView.getX() + (imageView.width - box.width), top + imageView.getY())
        box.setTextColor(ContextCompat.getColor(this, android.R.color.white))
        val color = colorsList[word.indexOf(model.letter!!)]
        box.setBackground(ColorDrawable(color))


    }

    /**
     * Moves without restyling, because a box already in a wagon has the filled look.
     */
    private fun fixToCorrectBoggy(box: AppCompatButton?) {
        val model = box?.tag as LetterModel
        val index = model.index
        val imageView = dabbasList[index!!]
        val train_container = findViewById<View>(R.id.train_container) as ConstraintLayout
        val left = train_container.left
        val top = train_container.top

        letterHintPositionAnim(box, left + imageView.x + (imageView.width - box.width), top + imageView.y)

    }

    private fun runHint() {
        // Dragging is off while the hint plays.
        removeTouchListeners()
        // hintIndex lets HintScaleAnimListener step through the word's letters in order.
        hintIndex = 0
        hintNextLetter(hintIndex)
    }

    /**
     * letterIndex is a spelling position, and the box showing it is found by looking up
     * letterIndex + 1 in wordIndexList. Example: "CAT" with [2, 3, 1] and letterIndex 0 (C) gives
     * slot 2.
     */
    internal fun hintNextLetter(letterIndex: Int) {
        val alphabet = word[letterIndex].toString()
        val boxNumber = wordIndexList.indexOf(letterIndex + 1)

        val hintLetter = lettersList[boxNumber]

        hintScaleAnim(hintLetter, alphabet)

    }

    private fun hintScaleAnim(box: AppCompatButton, alphabet: String) {
        (findViewById<View>(R.id.word_card) as CardView).bringToFront()
        val scaleX = PropertyValuesHolder.ofFloat(View.SCALE_X, 1.0f, 1.2f, 1.0f)
        val scaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.0f, 1.2f, 1.0f)

        val animator = ObjectAnimator.ofPropertyValuesHolder(box, scaleX, scaleY)
        animator.interpolator = AccelerateDecelerateInterpolator()
        animator.duration = 600
        animator.start()


        playLetterSound(alphabet, HintScaleAnimListener(this))

    }

    /**
     * Undoes the hint: unplaced boxes return home in their panel style, and boxes recorded in
     * wagons return to those wagons. It then clears hintEnabled and re-enables dragging.
     */
    internal fun hintStep2() {
        for (i in lettersList.indices) {
            val box = lettersList[i]
            val model = box.tag as LetterModel
            if (!model.isAdjust) {
                resetHintLetters(box)
            }
        }

        for (i in dabbasList.indices) {
            val imageView = dabbasList[i]
            val model = imageView.tag as DabaModel
            if (model.isFixed) {
                resetToFixedBoggy(imageView)
            }
        }

        hintEnabled = false
        addTouchListeners()
    }

    private fun resetHintLetters(box: AppCompatButton) {
        val model = box.tag as LetterModel
        letterHintPositionAnim(box, model.initX, model.initY)
        box.setTextColor(colorsList[word.indexOf(model.letter!!)])
        box.background = ContextCompat.getDrawable(this, R.drawable.letter_bg_box)

    }

    /**
     * Springs the box recorded in this wagon back to its right-aligned spot; the !! requires that
     * an occupied wagon has a box.
     */
    private fun resetToFixedBoggy(boggy: AspectRatioImageView) {
        val model = boggy.tag as DabaModel
        val box = model.letterBox
        val train_container = findViewById<View>(R.id.train_container) as ConstraintLayout
        val left = train_container.left
        val top = train_container.top
        letterHintPositionAnim(box, left + boggy.x + (boggy.width - box!!.width), top + boggy.y)
    }

    /**
     * Lets lint restrict level to the five constants; SOURCE retention means nothing is checked at
     * run time.
     */
    @IntDef(EASY, MEDIUM, HARD, MASTER, CHAMPION)
    @Retention(AnnotationRetention.SOURCE)
    annotation class Levels

    /**
     * State here is shared by every instance and outlives the activity, which is why onDestroy
     * resets it by hand.
     */
    companion object {

        // level of the game
        const val EASY = 1
        const val MEDIUM = 2
        const val HARD = 3
        const val MASTER = 4
        const val CHAMPION = 5

        @Levels
        var level: Int = EASY

        // number of matched boxes
        var matchedBoxes = 0

        // number of letter boxes
        var totalBoxes = 3

        /**
         * Position in wordsList of the current word; it is reset to 0 on a level change.
         */
        var correctAnsCount = 0

        internal var isPurchased = false
        internal var shouldShowAds = false
        internal var isVideoRewarded = false
        /**
         * True from hintStep1 until hintStep2 or a level change; it blocks refresh and a second
         * hint.
         */
        private var hintEnabled = false
        /**
         * Only the first wrong check of a round costs coins.
         */
        private var firstAttempt = true
        /**
         * A hint is charged once per round.
         */
        private var hintUsed = false
        /**
         * Position in the word of the letter the hint is currently playing.
         */
        internal var hintIndex = 0

        // Current object index
        internal var index = 0

        // train movement state
        internal var trainArriving = false
        /**
         * Either flag blocks the home, refresh and hint buttons and the back key.
         */
        internal var trainDeparting = false
        /**
         * Set once the exit sequence starts so that finishPlay does not run it again.
         */
        private var isPlayEnded = false


    }
}
