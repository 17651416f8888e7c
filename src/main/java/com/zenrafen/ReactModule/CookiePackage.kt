package com.zenrafen.ReactModule

import com.facebook.react.ReactPackage

/**
 * Registered in MainApplication; it supplies no native modules or view managers.
 */
class CookiePackage : ReactPackage
