/*
 * The two environment names, debug and production, as strings.
 */
package com.zenrafen.player

object CONVIVA_ENV {
    const val DEBUG = "debug"
    const val PROD = "production"
}
