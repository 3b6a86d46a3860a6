package com.raltalio.app.core.repo

import com.raltalio.app.core.model.UserRole

/** Input for creating a new user. */
data class NewUserInput(
    val name: String,
    val phone: String,
    val email: String,
    val role: UserRole,
    val pin: String,
)
