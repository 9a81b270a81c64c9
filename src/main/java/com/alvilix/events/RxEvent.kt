/*
 * Defines the payload classes posted on RxBus; listeners select one by its class, so each kind of
 * event needs its own type.
 */
package com.alvilix.events

class RxEvent {

    data class FontEvent(val fontName: String)
    data class VolumeEvent(val volume: Int)
    data class TrainSoundEvent(val on: Boolean)
    data class SoundHintEvent(val hint: Boolean)
    data class ImageHintEvent(val hint: Boolean)
    data class SoundEvent(val sound: Int)
    data class WTTextChangeEvent(val textStyle: Int)
    data class AppPurchaseEvent(val name: String)
    /**
     * The video ad dialog's watch button publishes this with true.
     */
    data class VideoAdEvent(val ad: Boolean)
    data class StartInAppEvent(val start: Boolean)
    data class LevelUnlockedEvent(val level: Int)
    data class AppClickEvent(val name: String)
}
