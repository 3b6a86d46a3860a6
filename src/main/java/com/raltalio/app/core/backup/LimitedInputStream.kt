/*
 * Caps bytes taken through the array read at MAX_BACKUP_BYTES, throwing IllegalStateException once
 * the input runs past that total.
 */
package com.raltalio.app.core.backup

import java.io.FilterInputStream
import java.io.InputStream
import kotlin.math.min

internal class LimitedInputStream(input: InputStream) : FilterInputStream(input) {
  private var remaining = WorkspaceBackup.MAX_BACKUP_BYTES

  /**
   * Asks for one byte beyond what remains, so input over the limit yields that byte and fails the
   * check instead of ending quietly; with remaining 0, one byte read throws.
   */
  override fun read(bytes: ByteArray, offset: Int, length: Int): Int =
    super.read(bytes, offset, min(length, remaining + 1)).also { count ->
      if (count > 0) { remaining -= count; check(remaining >= 0) { "This backup exceeds the supported file size." } }
    }
}
