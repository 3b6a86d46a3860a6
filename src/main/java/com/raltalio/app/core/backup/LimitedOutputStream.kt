/*
 * Caps bytes passed to the wrapped stream at MAX_BACKUP_BYTES, throwing IllegalStateException
 * before any write that would exceed it.
 */
package com.raltalio.app.core.backup

import java.io.FilterOutputStream
import java.io.OutputStream

internal class LimitedOutputStream(output: OutputStream) : FilterOutputStream(output) {
  private var remaining = WorkspaceBackup.MAX_BACKUP_BYTES

  override fun write(value: Int) {
    check(remaining-- > 0) { "This workspace exceeds the supported backup size." }
    out.write(value)
  }

  override fun write(bytes: ByteArray, offset: Int, length: Int) {
    // Checks before writing, so an oversized chunk writes nothing.
    check(length <= remaining) { "This workspace exceeds the supported backup size." }
    out.write(bytes, offset, length); remaining -= length
  }

  /**
   * Flushes but leaves the wrapped stream open for the caller.
   */
  override fun close() = flush()
}
