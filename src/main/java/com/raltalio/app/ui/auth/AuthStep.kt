/*
 * Enumerates three auth steps, declared in order: PHONE, ACCOUNT, PIN.
 */
package com.raltalio.app.ui.auth

internal enum class AuthStep { PHONE, ACCOUNT, PIN }
