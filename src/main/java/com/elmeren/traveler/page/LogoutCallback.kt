package com.elmeren.traveler.page

import app.net.HttpCallback

/**
 * Adds nothing to HttpCallback; the logout response is not read here.
 */
class LogoutCallback : HttpCallback()
