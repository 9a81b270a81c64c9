package com.alvilix.events

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 *
 * This is the Rxjava version of an EventBus.
 *
 *
 * RxBus is usefull when you need to tell something to another component, like an Activity or Fragment, without having the need to setup a listener for it.
 *
 *
 * Any subscriber (Fragment or Activity eg) can listen to these events with [RxBus.listen].
 *
 */
object RxBus {

    /**
     * A PublishSubject delivers only events published after subscription, so a listener that
     * subscribes late misses earlier events.
     */
    private val publisher = PublishSubject.create<Any>()

    fun publish(event: Any) {
        publisher.onNext(event)
    }

    // Listen should return an Observable and not the publisher
    // Using ofType we filter only events that match that class type
    fun <T> listen(eventType: Class<T>): Observable<T> =
        publisher.ofType(eventType)
}
