package com.raltalio.app.core.model

/** The [Actor] a [Session] stands for. */
fun Session.asActor(): Actor = Actor(userId, userName, role, tenantId)
