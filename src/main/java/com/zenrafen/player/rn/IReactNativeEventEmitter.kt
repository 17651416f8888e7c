/*
 * Contract for sending a named event with optional payload to JavaScript.
 */
package com.zenrafen.player.rn

interface IReactNativeEventEmitter {
    fun sendJSEvent(eventName: String?, payload: Any?)
}
