package com.raltalio.app.ui.auth

/**
 * Declaration order sets ordinal and entries order; reordering changes both.
 */
private enum class AuthStep { PHONE, ACCOUNT, PIN }
