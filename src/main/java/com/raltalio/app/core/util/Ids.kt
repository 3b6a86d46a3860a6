package com.raltalio.app.core.util

import java.util.UUID

/** Random local ID: the prefix, an underscore and the first 20 hex characters of a UUID. */
fun newId(prefix: String): String =
    "${prefix}_${UUID.randomUUID().toString().replace("-", "").take(20)}"
