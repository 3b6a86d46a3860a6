/*
 * Writes the listed tables of the Room database into a password-encrypted stream, and loads such a
 * stream back into an empty installation. Export writes a plain header of magic, 16-byte salt and
 * 12-byte nonce. It follows that with an AES-GCM body holding the database version and, per table,
 * the column count, column names and type-tagged rows. Each row is preceded by true, and each
 * table ends with false. Restore reads the same layout in the same table order inside one Room
 * transaction, so a failed check rolls back rows already inserted.
 */
package com.raltalio.app.core.backup

import android.content.ContentValues
import android.database.Cursor
import androidx.room.withTransaction
import com.raltalio.app.core.db.AppDatabase
import com.raltalio.app.core.model.UserRole
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.CipherInputStream
import javax.crypto.CipherOutputStream
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec
import kotlin.text.Charsets

class WorkspaceBackup(private val db: AppDatabase) {

  /**
   * Only an active OWNER with a tenant may export, and only when exactly one tenant row exists;
   * all reads run inside one transaction.
   */
  suspend fun export(ownerId: String, password: String, output: OutputStream) {
    require(password.length >= 12) { "Use at least 12 characters for the backup password." }
    db.withTransaction {
      val owner = db.userDao().byId(ownerId)
      check(owner?.role == UserRole.OWNER && owner.active && owner.tenantId != null) {
        "Only the workspace owner can make a backup."
      }
      check(db.tenantDao().count() == 1) { "Backups require a single workspace." }
      // A fresh random salt and nonce per export keep the key and GCM nonce pair from repeating
      // across backups.
      val salt = ByteArray(16).also(random::nextBytes)
      val nonce = ByteArray(12).also(random::nextBytes)
      // Plain header (magic, salt, nonce); everything after it is AES-GCM encrypted.
      output.write(magic); output.write(salt); output.write(nonce)
      // The size limit counts the ciphertext and 16-byte tag, not the 45-byte header.
      CipherOutputStream(LimitedOutputStream(output), cipher(Cipher.ENCRYPT_MODE, password, salt, nonce))
        .use { encrypted ->
          val data = DataOutputStream(encrypted.buffered())
          val database = db.openHelper.writableDatabase
          // Restore rejects a backup whose version differs from the installed schema version.
          data.writeInt(database.version)
          tables.forEach { table ->
            database.query("SELECT * FROM `$table`").use { cursor ->
              data.writeInt(cursor.columnCount)
              val names = cursor.columnNames
              names.forEach(data::writeUTF)
              while (cursor.moveToNext()) {
                data.writeBoolean(true)
                for (column in names.indices) {
                  // The tag byte reuses the Cursor FIELD_TYPE constants; float and blob columns
                  // abort the export.
                  when (val type = cursor.getType(column)) {
                    Cursor.FIELD_TYPE_NULL -> data.writeByte(type)
                    Cursor.FIELD_TYPE_INTEGER -> data.writeByte(type).also { data.writeLong(cursor.getLong(column)) }
                    Cursor.FIELD_TYPE_STRING -> {
                      val value = cursor.getString(column).toByteArray(Charsets.UTF_8)
                      // Strings above 8,388,608 bytes are refused, matching the restore check; the
                      // length is written as an Int because writeUTF caps at 65,535 bytes.
                      check(value.size <= MAX_FIELD_BYTES) { "A record is too large to back up." }
                      data.writeByte(type)
                      data.writeInt(value.size)
                      data.write(value)
                    }
                    else -> error("Unsupported backup field type")
                  }
                }
              }
              data.writeBoolean(false)
            }
          }
          // use closes only the cipher stream, so the buffered bytes must be flushed first or they
          // would be lost before the final block and tag are written.
          data.flush()
        }
    }
  }

  suspend fun restore(password: String, input: InputStream) {
    // Not buffered, so reading the header consumes exactly 45 bytes and leaves input at the
    // ciphertext.
    val header = DataInputStream(input)
    val actualMagic = ByteArray(magic.size); header.readFully(actualMagic)
    require(actualMagic.contentEquals(magic)) { "Choose a Raltalio workspace backup." }
    val salt = ByteArray(16).also(header::readFully)
    val nonce = ByteArray(12).also(header::readFully)
    // The key is derived as in export; a wrong password or altered magic fails GCM authentication.
    CipherInputStream(LimitedInputStream(input), cipher(Cipher.DECRYPT_MODE, password, salt, nonce)).use { encrypted ->
      val data = DataInputStream(encrypted.buffered())
      db.withTransaction {
        // Checked inside the transaction, so restore only runs when no tenant row exists.
        check(db.tenantDao().count() == 0) { "Restore is available on an empty installation." }
        val database = db.openHelper.writableDatabase
        require(data.readInt() == database.version) {
          "Install the same Raltalio database version to restore this backup."
        }
        tables.forEach { table ->
          val schema = database.query("SELECT * FROM `$table` LIMIT 0").use { it.columnNames.toSet() }
          val columnCount = data.readInt()
          check(columnCount == schema.size) { "The backup has an unexpected schema." }
          val columns = List(columnCount) { data.readUTF() }
          check(columns.toSet() == schema) { "The backup has an unexpected schema." }
          while (data.readBoolean()) {
            val values = ContentValues(schema.size)
            columns.forEach { column ->
              when (data.readUnsignedByte()) {
                Cursor.FIELD_TYPE_NULL -> values.putNull(column)
                Cursor.FIELD_TYPE_INTEGER -> values.put(column, data.readLong())
                Cursor.FIELD_TYPE_STRING -> {
                  val size = data.readInt()
                  // A negative or oversized length is rejected before the array is allocated.
                  check(size in 0..MAX_FIELD_BYTES) { "The backup contains an invalid field." }
                  val string = ByteArray(size).also(data::readFully)
                  values.put(column, String(string, Charsets.UTF_8))
                }
                else -> error("The backup contains an invalid field type.")
              }
            }
            // A -1 insert result is turned into an error, which rolls back the whole restore.
            if (database.insert(table, android.database.sqlite.SQLiteDatabase.CONFLICT_ABORT,
                values) == -1L) error("Could not insert a backup record.")
          }
        }
        // Any byte after the last table's end marker rejects the backup.
        check(data.read() == -1) { "The backup contains unexpected data." }
        // Exactly one tenant row must exist, and its id must have an active OWNER user.
        val tenantId = database.query("SELECT id FROM tenants").use { tenants ->
          check(tenants.count == 1 && tenants.moveToFirst()) { "The backup must contain one workspace." }
          tenants.getString(0)
        }
        check(db.userDao().activeForTenant(tenantId!!).any { user -> user.role == UserRole.OWNER }) {
          "The backup has no active workspace owner."
        }
      }
    }
  }

  /**
   * Derives a 256-bit key with PBKDF2-HMAC-SHA256 over 600,000 iterations, then sets up AES-GCM
   * with a 128-bit tag and the header nonce. The magic is bound as associated data.
   */
  private fun cipher(mode: Int, password: String, salt: ByteArray, nonce: ByteArray): Cipher {
    val chars = password.toCharArray()
    val spec = PBEKeySpec(chars, salt, 600_000, 256)
    val key = try {
      SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).encoded
    } finally {
      // Clears the spec's copy of the password even when key derivation throws.
      spec.clearPassword()
    }
    return try {
      Cipher.getInstance("AES/GCM/NoPadding").apply {
        init(mode, SecretKeySpec(key, "AES"), GCMParameterSpec(128, nonce))
        updateAAD(magic)
      }
    } finally {
      // Zeroes the derived key bytes once the cipher has been initialised.
      key.fill(0)
    }
  }

  internal companion object {
    /**
     * Its 17 bytes plus salt and nonce make the 45-byte header.
     */
    private val magic = "RALTALIO-BACKUP-1".toByteArray(Charsets.US_ASCII)
    /**
     * 32 shl 20 = 33,554,432 bytes; both limited streams use this value.
     */
    const val MAX_BACKUP_BYTES = 32 shl 20
    /**
     * 8 shl 20 = 8,388,608 bytes per string field, checked on both export and restore.
     */
    const val MAX_FIELD_BYTES = 8 shl 20
    private val random = SecureRandom()
    /**
     * The stream carries no table names, so export and restore must walk this exact list in the
     * same order.
     */
    private val tables = listOf("plans", "tenants", "subscriptions", "users", "warehouse",
      "products", "stock_items", "stock_movements", "customers", "orders", "order_items", "customer_ledger",
      "returns", "return_items", "sr_profiles")
  }
}
