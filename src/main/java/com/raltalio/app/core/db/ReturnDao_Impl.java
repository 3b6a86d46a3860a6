/*
 * Stores and reads sales returns and their line items in two SQLite tables, `returns` and
 * `return_items`, through Room. Writes go through two insertion adapters built once in the
 * constructor, and each write runs inside its own transaction on the database's transaction
 * executor. Reads come in two forms: a suspending call that runs its query once, or a Flow that
 * reruns its query whenever Room reports a change to the table it names. Every SalesReturn is
 * rebuilt by the same name-based column lookup and the same shared converter instance, while the
 * aggregate queries return per-item or per-order sums read by column position. The database passed
 * to the constructor is the only shared state, and no rows are cached between calls.
 */
package com.raltalio.app.core.db;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.raltalio.app.core.model.ReturnReason;
import com.raltalio.app.core.model.ReturnSettlement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/**
 * Implements ReturnDao with raw SQL strings and positional binds, so the column names in these
 * strings must match the tables. A renamed or dropped column is only caught when a query runs,
 * through getColumnIndexOrThrow or a failing insert.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ReturnDao_Impl implements ReturnDao {
  // The one database that every statement here is prepared against and every transaction begins
  // on. Its change tracking also decides when each Flow below reruns its query.
  private final RoomDatabase __db;

  // Writes one `returns` header per insert call. The adapter keeps one compiled statement and
  // rebinds it for each entity, so createQuery and bind below must stay in step.
  private final EntityInsertionAdapter<SalesReturn> __insertionAdapterOfSalesReturn;

  // Writes `return_items` rows. insertItems hands it a whole list, and it binds and runs the same
  // compiled statement once per element.
  private final EntityInsertionAdapter<ReturnItem> __insertionAdapterOfReturnItem;

  // A single converter instance serves the header bind and every header read. The reason and
  // settlement text written by this class is therefore turned back into values by the same mapping
  // code.
  private final Converters __converters = new Converters();

  // Only wires the two adapters to the given database. No SQL runs here, and nothing is read until
  // one of the query methods is called.
  public ReturnDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSalesReturn = new EntityInsertionAdapter<SalesReturn>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // INSERT OR REPLACE means a header that collides with an existing row on a key or unique
        // constraint deletes that row and writes this one in its place. Re-inserting the same
        // return therefore overwrites all 21 columns instead of failing. The 21 placeholders
        // correspond one to one with bind positions 1 to 21.
        return "INSERT OR REPLACE INTO `returns` (`id`,`tenantId`,`returnNo`,`orderId`,`orderNo`,`customerId`,`customerNameSnapshot`,`warehouseId`,`reason`,`settlement`,`note`,`netPaise`,`taxPaise`,`totalPaise`,`refundPaise`,`restockQty`,`damagedQty`,`damageCostPaise`,`createdAt`,`createdBy`,`createdByName`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Bind positions are 1-based and follow the column list in createQuery exactly. Adding or
      // reordering a column means changing both places with the same index, or values land in the
      // wrong columns without any error.
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final SalesReturn entity) {
        statement.bindString(1, entity.getId());
        statement.bindString(2, entity.getTenantId());
        statement.bindString(3, entity.getReturnNo());
        statement.bindString(4, entity.getOrderId());
        statement.bindString(5, entity.getOrderNo());
        statement.bindString(6, entity.getCustomerId());
        statement.bindString(7, entity.getCustomerNameSnapshot());
        statement.bindString(8, entity.getWarehouseId());
        // The reason is stored as the converter's text. A null result is bound as SQL NULL instead
        // of being passed to bindString. Every read path below turns a null conversion back into
        // an IllegalStateException.
        final String _tmp = __converters.returnReasonToString(entity.getReason());
        if (_tmp == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, _tmp);
        }
        // The settlement follows the same pattern as the reason, at position 10. The read paths
        // reject a null conversion of this column in the same way.
        final String _tmp_1 = __converters.returnSettlementToString(entity.getSettlement());
        if (_tmp_1 == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, _tmp_1);
        }
        statement.bindString(11, entity.getNote());
        // Money is bound as whole paise through bindLong, with no rounding or scaling here. For
        // example, a net amount of 1250 paise is stored as the integer 1250 and read back
        // unchanged with getLong.
        statement.bindLong(12, entity.getNetPaise());
        statement.bindLong(13, entity.getTaxPaise());
        statement.bindLong(14, entity.getTotalPaise());
        statement.bindLong(15, entity.getRefundPaise());
        // The quantities are ints widened to long for binding. They are read back with getInt, so
        // a stored value is only meaningful within int range.
        statement.bindLong(16, entity.getRestockQty());
        statement.bindLong(17, entity.getDamagedQty());
        statement.bindLong(18, entity.getDamageCostPaise());
        // createdAt is stored as a plain long. The list queries sort on it in descending order,
        // and observeCreditedSince compares it with >= against a caller-supplied bound.
        statement.bindLong(19, entity.getCreatedAt());
        statement.bindString(20, entity.getCreatedBy());
        statement.bindString(21, entity.getCreatedByName());
      }
    };
    this.__insertionAdapterOfReturnItem = new EntityInsertionAdapter<ReturnItem>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // The same INSERT OR REPLACE rule applies to line items: a conflicting row is replaced as
        // a whole. The 14 placeholders match bind positions 1 to 14.
        return "INSERT OR REPLACE INTO `return_items` (`id`,`returnId`,`orderId`,`orderItemId`,`tenantId`,`productId`,`productName`,`sku`,`qty`,`restockQty`,`damagedQty`,`unitPricePaise`,`taxPercent`,`creditPaise`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Positions again mirror the column list in createQuery. returnId (position 2) and orderId
      // (position 3) are the columns the item and aggregate queries filter on, so binding them to
      // the wrong slots would hide rows from those queries.
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final ReturnItem entity) {
        statement.bindString(1, entity.getId());
        statement.bindString(2, entity.getReturnId());
        statement.bindString(3, entity.getOrderId());
        statement.bindString(4, entity.getOrderItemId());
        statement.bindString(5, entity.getTenantId());
        statement.bindString(6, entity.getProductId());
        statement.bindString(7, entity.getProductName());
        statement.bindString(8, entity.getSku());
        // qty is the column summed per order item by returnedByItem and its Flow variants.
        statement.bindLong(9, entity.getQty());
        statement.bindLong(10, entity.getRestockQty());
        statement.bindLong(11, entity.getDamagedQty());
        statement.bindLong(12, entity.getUnitPricePaise());
        // taxPercent is kept as a whole-number integer and read back with getInt.
        statement.bindLong(13, entity.getTaxPercent());
        // creditPaise is the per-line amount that creditedByItem adds up for each order item.
        statement.bindLong(14, entity.getCreditPaise());
      }
    };
  }

  // CoroutinesRoom.execute with true runs the callable on the database's transaction executor and
  // suspends the caller until it finishes. The kotlin Unit it returns is the result the suspending
  // interface expects.
  @Override
  public Object insert(final SalesReturn document, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The order of steps matters. The transaction opens before the insert,
        // setTransactionSuccessful runs only after the insert returns, and endTransaction in the
        // finally block commits or, if the insert threw, rolls back.
        __db.beginTransaction();
        try {
          __insertionAdapterOfSalesReturn.insert(document);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // All items in the list are written inside one transaction, so a failure on any element rolls
  // back every row from this call. An empty list commits with no change. This transaction is
  // separate from the one in insert, and nothing in this class joins a header and its items into a
  // single commit.
  @Override
  public Object insertItems(final List<ReturnItem> items,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // The adapter iterates the list and executes the shared statement once per item, with
          // the same replace-on-conflict rule for each row.
          __insertionAdapterOfReturnItem.insert(items);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // Emits every return of one tenant, newest first, when collection starts and again after each
  // change to `returns`. The query object is bound here once, outside the callable, and reused for
  // every rerun. Example: three returns with createdAt 300, 100 and 200 arrive as 300, 200, 100.
  // Rows with equal createdAt have no defined relative order.
  @Override
  public Flow<List<SalesReturn>> observeForTenant(final String tenantId) {
    final String _sql = "SELECT * FROM returns WHERE tenantId = ? ORDER BY createdAt DESC";
    // The query object comes from Room's pool, sized for one argument. It is released in finalize
    // rather than after each run, because the Flow needs it again every time the table changes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, tenantId);
    // Only writes to `returns` retrigger this query. Inserting items into `return_items` does not
    // cause a new emission.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"returns"}, new Callable<List<SalesReturn>>() {
      @Override
      @NonNull
      public List<SalesReturn> call() throws Exception {
        // The cursor is not copied and no cancellation signal is passed. The finally block below
        // closes it on every run, including when the mapping throws.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Each column index is found by name once per run, before the loop, so the column order
          // of SELECT * does not matter. A missing column throws IllegalArgumentException and the
          // run produces no list.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTenantId = CursorUtil.getColumnIndexOrThrow(_cursor, "tenantId");
          final int _cursorIndexOfReturnNo = CursorUtil.getColumnIndexOrThrow(_cursor, "returnNo");
          final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "orderId");
          final int _cursorIndexOfOrderNo = CursorUtil.getColumnIndexOrThrow(_cursor, "orderNo");
          final int _cursorIndexOfCustomerId = CursorUtil.getColumnIndexOrThrow(_cursor, "customerId");
          final int _cursorIndexOfCustomerNameSnapshot = CursorUtil.getColumnIndexOrThrow(_cursor, "customerNameSnapshot");
          final int _cursorIndexOfWarehouseId = CursorUtil.getColumnIndexOrThrow(_cursor, "warehouseId");
          final int _cursorIndexOfReason = CursorUtil.getColumnIndexOrThrow(_cursor, "reason");
          final int _cursorIndexOfSettlement = CursorUtil.getColumnIndexOrThrow(_cursor, "settlement");
          final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
          final int _cursorIndexOfNetPaise = CursorUtil.getColumnIndexOrThrow(_cursor, "netPaise");
          final int _cursorIndexOfTaxPaise = CursorUtil.getColumnIndexOrThrow(_cursor, "taxPaise");
          final int _cursorIndexOfTotalPaise = CursorUtil.getColumnIndexOrThrow(_cursor, "totalPaise");
          final int _cursorIndexOfRefundPaise = CursorUtil.getColumnIndexOrThrow(_cursor, "refundPaise");
          final int _cursorIndexOfRestockQty = CursorUtil.getColumnIndexOrThrow(_cursor, "restockQty");
          final int _cursorIndexOfDamagedQty = CursorUtil.getColumnIndexOrThrow(_cursor, "damagedQty");
          final int _cursorIndexOfDamageCostPaise = CursorUtil.getColumnIndexOrThrow(_cursor, "damageCostPaise");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfCreatedBy = CursorUtil.getColumnIndexOrThrow(_cursor, "createdBy");
          final int _cursorIndexOfCreatedByName = CursorUtil.getColumnIndexOrThrow(_cursor, "createdByName");
          // The list is presized to the cursor's row count. A tenant with no returns yields an
          // empty list, never null.
          final List<SalesReturn> _result = new ArrayList<SalesReturn>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final SalesReturn _item;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpTenantId;
            _tmpTenantId = _cursor.getString(_cursorIndexOfTenantId);
            final String _tmpReturnNo;
            _tmpReturnNo = _cursor.getString(_cursorIndexOfReturnNo);
            final String _tmpOrderId;
            _tmpOrderId = _cursor.getString(_cursorIndexOfOrderId);
            final String _tmpOrderNo;
            _tmpOrderNo = _cursor.getString(_cursorIndexOfOrderNo);
            final String _tmpCustomerId;
            _tmpCustomerId = _cursor.getString(_cursorIndexOfCustomerId);
            final String _tmpCustomerNameSnapshot;
            _tmpCustomerNameSnapshot = _cursor.getString(_cursorIndexOfCustomerNameSnapshot);
            final String _tmpWarehouseId;
            _tmpWarehouseId = _cursor.getString(_cursorIndexOfWarehouseId);
            final ReturnReason _tmpReason;
            final String _tmp;
            // A SQL NULL is checked with isNull first, so the converter receives null instead of
            // whatever getString would return for that column.
            if (_cursor.isNull(_cursorIndexOfReason)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfReason);
            }
            final ReturnReason _tmp_1 = __converters.stringToReturnReason(_tmp);
            // A null conversion aborts the whole run with IllegalStateException. No partial list
            // is emitted, and the exception reaches the Flow's collector. A single header that
            // converts to null therefore blocks the tenant's entire list.
            if (_tmp_1 == null) {
              throw new IllegalStateException("Expected NON-NULL 'com.raltalio.app.core.model.ReturnReason', but it was NULL.");
            } else {
              _tmpReason = _tmp_1;
            }
            final ReturnSettlement _tmpSettlement;
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfSettlement)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfSettlement);
            }
            final ReturnSettlement _tmp_3 = __converters.stringToReturnSettlement(_tmp_2);
            // Settlement is guarded the same way, with its own message naming ReturnSettlement, so
            // the failing column can be read from the exception.
            if (_tmp_3 == null) {
              throw new IllegalStateException("Expected NON-NULL 'com.raltalio.app.core.model.ReturnSettlement', but it was NULL.");
            } else {
              _tmpSettlement = _tmp_3;
            }
            final String _tmpNote;
            _tmpNote = _cursor.getString(_cursorIndexOfNote);
            final long _tmpNetPaise;
            // The four money columns come back as long paise, matching the bindLong writes, so
            // amounts keep their exact integer value.
            _tmpNetPaise = _cursor.getLong(_cursorIndexOfNetPaise);
            final long _tmpTaxPaise;
            _tmpTaxPaise = _cursor.getLong(_cursorIndexOfTaxPaise);
            final long _tmpTotalPaise;
            _tmpTotalPaise = _cursor.getLong(_cursorIndexOfTotalPaise);
            final long _tmpRefundPaise;
            _tmpRefundPaise = _cursor.getLong(_cursorIndexOfRefundPaise);
            final int _tmpRestockQty;
            // restockQty and damagedQty are read with getInt, matching the int fields of the
            // model.
            _tmpRestockQty = _cursor.getInt(_cursorIndexOfRestockQty);
            final int _tmpDamagedQty;
            _tmpDamagedQty = _cursor.getInt(_cursorIndexOfDamagedQty);
            final long _tmpDamageCostPaise;
            _tmpDamageCostPaise = _cursor.getLong(_cursorIndexOfDamageCostPaise);
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final String _tmpCreatedBy;
            _tmpCreatedBy = _cursor.getString(_cursorIndexOfCreatedBy);
            final String _tmpCreatedByName;
            _tmpCreatedByName = _cursor.getString(_cursorIndexOfCreatedByName);
            // Arguments follow SalesReturn's constructor order, not the column order of the
            // cursor. Changing the model's constructor means changing this call and the five
            // matching calls below.
            _item = new SalesReturn(_tmpId,_tmpTenantId,_tmpReturnNo,_tmpOrderId,_tmpOrderNo,_tmpCustomerId,_tmpCustomerNameSnapshot,_tmpWarehouseId,_tmpReason,_tmpSettlement,_tmpNote,_tmpNetPaise,_tmpTaxPaise,_tmpTotalPaise,_tmpRefundPaise,_tmpRestockQty,_tmpDamagedQty,_tmpDamageCostPaise,_tmpCreatedAt,_tmpCreatedBy,_tmpCreatedByName);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed per run. The bound statement stays alive for the next
          // emission.
          _cursor.close();
        }
      }

      // Returns the pooled query object when this callable is garbage-collected. That happens only
      // once the Flow, and the callable it holds, are no longer reachable.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Same mapping as observeForTenant, but capped by LIMIT. Example: with five returns and limit 3,
  // the three newest by createdAt are emitted, and limit 0 gives an empty list. SQLite treats a
  // negative LIMIT as no limit, so every row is returned in that case.
  @Override
  public Flow<List<SalesReturn>> observeRecent(final String tenantId, final int limit) {
    final String _sql = "SELECT * FROM returns WHERE tenantId = ? ORDER BY createdAt DESC LIMIT ?";
    // Two arguments are bound, in order: the tenant first, then the limit.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindString(_argIndex, tenantId);
    _argIndex = 2;
    // The int limit widens to long for bindLong. The statement keeps this bound value for every
    // rerun of the Flow.
    _statement.bindLong(_argIndex, limit);
    // Reruns on any change to `returns`. The newest-first cap is applied again each time, so a
    // newly inserted return pushes the oldest one out of the window.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"returns"}, new Callable<List<SalesReturn>>() {
      @Override
      @NonNull
      public List<SalesReturn> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTenantId = CursorUtil.getColumnIndexOrThrow(_cursor, "tenantId");
          final int _cursorIndexOfReturnNo = CursorUtil.getColumnIndexOrThrow(_cursor, "returnNo");
          final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "orderId");
          final int _cursorIndexOfOrderNo = CursorUtil.getColumnIndexOrThrow(_cursor, "orderNo");
          final int _cursorIndexOfCustomerId = CursorUtil.getColumnIndexOrThrow(_cursor, "customerId");
          final int _cursorIndexOfCustomerNameSnapshot = CursorUtil.getColumnIndexOrThrow(_cursor, "customerNameSnapshot");
          final int _cursorIndexOfWarehouseId = CursorUtil.getColumnIndexOrThrow(_cursor, "warehouseId");
          final int _cursorIndexOfReason = CursorUtil.getColumnIndexOrThrow(_cursor, "reason");
          final int _cursorIndexOfSettlement = CursorUtil.getColumnIndexOrThrow(_cursor, "settlement");
          final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
          final int _cursorIndexOfNetPaise = CursorUtil.getColumnIndexOrThrow(_cursor, "netPaise");
          final int _cursorIndexOfTaxPaise = CursorUtil.getColumnIndexOrThrow(_cursor, "taxPaise");
          final int _cursorIndexOfTotalPaise = CursorUtil.getColumnIndexOrThrow(_cursor, "totalPaise");
          final int _cursorIndexOfRefundPaise = CursorUtil.getColumnIndexOrThrow(_cursor, "refundPaise");
          final int _cursorIndexOfRestockQty = CursorUtil.getColumnIndexOrThrow(_cursor, "restockQty");
          final int _cursorIndexOfDamagedQty = CursorUtil.getColumnIndexOrThrow(_cursor, "damagedQty");
          final int _cursorIndexOfDamageCostPaise = CursorUtil.getColumnIndexOrThrow(_cursor, "damageCostPaise");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfCreatedBy = CursorUtil.getColumnIndexOrThrow(_cursor, "createdBy");
          final int _cursorIndexOfCreatedByName = CursorUtil.getColumnIndexOrThrow(_cursor, "createdByName");
          final List<SalesReturn> _result = new ArrayList<SalesReturn>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final SalesReturn _item;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpTenantId;
            _tmpTenantId = _cursor.getString(_cursorIndexOfTenantId);
            final String _tmpReturnNo;
            _tmpReturnNo = _cursor.getString(_cursorIndexOfReturnNo);
            final String _tmpOrderId;
            _tmpOrderId = _cursor.getString(_cursorIndexOfOrderId);
            final String _tmpOrderNo;
            _tmpOrderNo = _cursor.getString(_cursorIndexOfOrderNo);
            final String _tmpCustomerId;
            _tmpCustomerId = _cursor.getString(_cursorIndexOfCustomerId);
            final String _tmpCustomerNameSnapshot;
            _tmpCustomerNameSnapshot = _cursor.getString(_cursorIndexOfCustomerNameSnapshot);
            final String _tmpWarehouseId;
            _tmpWarehouseId = _cursor.getString(_cursorIndexOfWarehouseId);
            final ReturnReason _tmpReason;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfReason)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfReason);
            }
            final ReturnReason _tmp_1 = __converters.stringToReturnReason(_tmp);
            if (_tmp_1 == null) {
              throw new IllegalStateException("Expected NON-NULL 'com.raltalio.app.core.model.ReturnReason', but it was NULL.");
            } else {
              _tmpReason = _tmp_1;
            }
            final ReturnSettlement _tmpSettlement;
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfSettlement)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfSettlement);
            }
            final ReturnSettlement _tmp_3 = __converters.stringToReturnSettlement(_tmp_2);
            if (_tmp_3 == null) {
              throw new IllegalStateException("Expected NON-NULL 'com.raltalio.app.core.model.ReturnSettlement', but it was NULL.");
            } else {
              _tmpSettlement = _tmp_3;
            }
            final String _tmpNote;
            _tmpNote = _cursor.getString(_cursorIndexOfNote);
            final long _tmpNetPaise;
            _tmpNetPaise = _cursor.getLong(_cursorIndexOfNetPaise);
            final long _tmpTaxPaise;
            _tmpTaxPaise = _cursor.getLong(_cursorIndexOfTaxPaise);
            final long _tmpTotalPaise;
            _tmpTotalPaise = _cursor.getLong(_cursorIndexOfTotalPaise);
            final long _tmpRefundPaise;
            _tmpRefundPaise = _cursor.getLong(_cursorIndexOfRefundPaise);
            final int _tmpRestockQty;
            _tmpRestockQty = _cursor.getInt(_cursorIndexOfRestockQty);
            final int _tmpDamagedQty;
            _tmpDamagedQty = _cursor.getInt(_cursorIndexOfDamagedQty);
            final long _tmpDamageCostPaise;
            _tmpDamageCostPaise = _cursor.getLong(_cursorIndexOfDamageCostPaise);
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final String _tmpCreatedBy;
            _tmpCreatedBy = _cursor.getString(_cursorIndexOfCreatedBy);
            final String _tmpCreatedByName;
            _tmpCreatedByName = _cursor.getString(_cursorIndexOfCreatedByName);
            _item = new SalesReturn(_tmpId,_tmpTenantId,_tmpReturnNo,_tmpOrderId,_tmpOrderNo,_tmpCustomerId,_tmpCustomerNameSnapshot,_tmpWarehouseId,_tmpReason,_tmpSettlement,_tmpNote,_tmpNetPaise,_tmpTaxPaise,_tmpTotalPaise,_tmpRefundPaise,_tmpRestockQty,_tmpDamagedQty,_tmpDamageCostPaise,_tmpCreatedAt,_tmpCreatedBy,_tmpCreatedByName);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Filters by orderId alone, with no tenant condition. The result is every return raised against
  // one order, newest first. An order with no returns emits an empty list.
  @Override
  public Flow<List<SalesReturn>> observeForOrder(final String orderId) {
    final String _sql = "SELECT * FROM returns WHERE orderId = ? ORDER BY createdAt DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, orderId);
    // Reruns after any change to `returns`, including changes to other orders, so a collector can
    // receive an identical list again.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"returns"}, new Callable<List<SalesReturn>>() {
      @Override
      @NonNull
      public List<SalesReturn> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTenantId = CursorUtil.getColumnIndexOrThrow(_cursor, "tenantId");
          final int _cursorIndexOfReturnNo = CursorUtil.getColumnIndexOrThrow(_cursor, "returnNo");
          final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "orderId");
          final int _cursorIndexOfOrderNo = CursorUtil.getColumnIndexOrThrow(_cursor, "orderNo");
          final int _cursorIndexOfCustomerId = CursorUtil.getColumnIndexOrThrow(_cursor, "customerId");
          final int _cursorIndexOfCustomerNameSnapshot = CursorUtil.getColumnIndexOrThrow(_cursor, "customerNameSnapshot");
          final int _cursorIndexOfWarehouseId = CursorUtil.getColumnIndexOrThrow(_cursor, "warehouseId");
          final int _cursorIndexOfReason = CursorUtil.getColumnIndexOrThrow(_cursor, "reason");
          final int _cursorIndexOfSettlement = CursorUtil.getColumnIndexOrThrow(_cursor, "settlement");
          final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
          final int _cursorIndexOfNetPaise = CursorUtil.getColumnIndexOrThrow(_cursor, "netPaise");
          final int _cursorIndexOfTaxPaise = CursorUtil.getColumnIndexOrThrow(_cursor, "taxPaise");
          final int _cursorIndexOfTotalPaise = CursorUtil.getColumnIndexOrThrow(_cursor, "totalPaise");
          final int _cursorIndexOfRefundPaise = CursorUtil.getColumnIndexOrThrow(_cursor, "refundPaise");
          final int _cursorIndexOfRestockQty = CursorUtil.getColumnIndexOrThrow(_cursor, "restockQty");
          final int _cursorIndexOfDamagedQty = CursorUtil.getColumnIndexOrThrow(_cursor, "damagedQty");
          final int _cursorIndexOfDamageCostPaise = CursorUtil.getColumnIndexOrThrow(_cursor, "damageCostPaise");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfCreatedBy = CursorUtil.getColumnIndexOrThrow(_cursor, "createdBy");
          final int _cursorIndexOfCreatedByName = CursorUtil.getColumnIndexOrThrow(_cursor, "createdByName");
          final List<SalesReturn> _result = new ArrayList<SalesReturn>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final SalesReturn _item;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpTenantId;
            _tmpTenantId = _cursor.getString(_cursorIndexOfTenantId);
            final String _tmpReturnNo;
            _tmpReturnNo = _cursor.getString(_cursorIndexOfReturnNo);
            final String _tmpOrderId;
            _tmpOrderId = _cursor.getString(_cursorIndexOfOrderId);
            final String _tmpOrderNo;
            _tmpOrderNo = _cursor.getString(_cursorIndexOfOrderNo);
            final String _tmpCustomerId;
            _tmpCustomerId = _cursor.getString(_cursorIndexOfCustomerId);
            final String _tmpCustomerNameSnapshot;
            _tmpCustomerNameSnapshot = _cursor.getString(_cursorIndexOfCustomerNameSnapshot);
            final String _tmpWarehouseId;
            _tmpWarehouseId = _cursor.getString(_cursorIndexOfWarehouseId);
            final ReturnReason _tmpReason;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfReason)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfReason);
            }
            final ReturnReason _tmp_1 = __converters.stringToReturnReason(_tmp);
            if (_tmp_1 == null) {
              throw new IllegalStateException("Expected NON-NULL 'com.raltalio.app.core.model.ReturnReason', but it was NULL.");
            } else {
              _tmpReason = _tmp_1;
            }
            final ReturnSettlement _tmpSettlement;
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfSettlement)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfSettlement);
            }
            final ReturnSettlement _tmp_3 = __converters.stringToReturnSettlement(_tmp_2);
            if (_tmp_3 == null) {
              throw new IllegalStateException("Expected NON-NULL 'com.raltalio.app.core.model.ReturnSettlement', but it was NULL.");
            } else {
              _tmpSettlement = _tmp_3;
            }
            final String _tmpNote;
            _tmpNote = _cursor.getString(_cursorIndexOfNote);
            final long _tmpNetPaise;
            _tmpNetPaise = _cursor.getLong(_cursorIndexOfNetPaise);
            final long _tmpTaxPaise;
            _tmpTaxPaise = _cursor.getLong(_cursorIndexOfTaxPaise);
            final long _tmpTotalPaise;
            _tmpTotalPaise = _cursor.getLong(_cursorIndexOfTotalPaise);
            final long _tmpRefundPaise;
            _tmpRefundPaise = _cursor.getLong(_cursorIndexOfRefundPaise);
            final int _tmpRestockQty;
            _tmpRestockQty = _cursor.getInt(_cursorIndexOfRestockQty);
            final int _tmpDamagedQty;
            _tmpDamagedQty = _cursor.getInt(_cursorIndexOfDamagedQty);
            final long _tmpDamageCostPaise;
            _tmpDamageCostPaise = _cursor.getLong(_cursorIndexOfDamageCostPaise);
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final String _tmpCreatedBy;
            _tmpCreatedBy = _cursor.getString(_cursorIndexOfCreatedBy);
            final String _tmpCreatedByName;
            _tmpCreatedByName = _cursor.getString(_cursorIndexOfCreatedByName);
            _item = new SalesReturn(_tmpId,_tmpTenantId,_tmpReturnNo,_tmpOrderId,_tmpOrderNo,_tmpCustomerId,_tmpCustomerNameSnapshot,_tmpWarehouseId,_tmpReason,_tmpSettlement,_tmpNote,_tmpNetPaise,_tmpTaxPaise,_tmpTotalPaise,_tmpRefundPaise,_tmpRestockQty,_tmpDamagedQty,_tmpDamageCostPaise,_tmpCreatedAt,_tmpCreatedBy,_tmpCreatedByName);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Filters by customerId alone, with no tenant condition. The result is every return recorded for
  // that customer, newest first.
  @Override
  public Flow<List<SalesReturn>> observeForCustomer(final String customerId) {
    final String _sql = "SELECT * FROM returns WHERE customerId = ? ORDER BY createdAt DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, customerId);
    // Like the other list Flows, this one is keyed only to the `returns` table, and the statement
    // bound above is reused for each rerun.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"returns"}, new Callable<List<SalesReturn>>() {
      @Override
      @NonNull
      public List<SalesReturn> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTenantId = CursorUtil.getColumnIndexOrThrow(_cursor, "tenantId");
          final int _cursorIndexOfReturnNo = CursorUtil.getColumnIndexOrThrow(_cursor, "returnNo");
          final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "orderId");
          final int _cursorIndexOfOrderNo = CursorUtil.getColumnIndexOrThrow(_cursor, "orderNo");
          final int _cursorIndexOfCustomerId = CursorUtil.getColumnIndexOrThrow(_cursor, "customerId");
          final int _cursorIndexOfCustomerNameSnapshot = CursorUtil.getColumnIndexOrThrow(_cursor, "customerNameSnapshot");
          final int _cursorIndexOfWarehouseId = CursorUtil.getColumnIndexOrThrow(_cursor, "warehouseId");
          final int _cursorIndexOfReason = CursorUtil.getColumnIndexOrThrow(_cursor, "reason");
          final int _cursorIndexOfSettlement = CursorUtil.getColumnIndexOrThrow(_cursor, "settlement");
          final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
          final int _cursorIndexOfNetPaise = CursorUtil.getColumnIndexOrThrow(_cursor, "netPaise");
          final int _cursorIndexOfTaxPaise = CursorUtil.getColumnIndexOrThrow(_cursor, "taxPaise");
          final int _cursorIndexOfTotalPaise = CursorUtil.getColumnIndexOrThrow(_cursor, "totalPaise");
          final int _cursorIndexOfRefundPaise = CursorUtil.getColumnIndexOrThrow(_cursor, "refundPaise");
          final int _cursorIndexOfRestockQty = CursorUtil.getColumnIndexOrThrow(_cursor, "restockQty");
          final int _cursorIndexOfDamagedQty = CursorUtil.getColumnIndexOrThrow(_cursor, "damagedQty");
          final int _cursorIndexOfDamageCostPaise = CursorUtil.getColumnIndexOrThrow(_cursor, "damageCostPaise");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfCreatedBy = CursorUtil.getColumnIndexOrThrow(_cursor, "createdBy");
          final int _cursorIndexOfCreatedByName = CursorUtil.getColumnIndexOrThrow(_cursor, "createdByName");
          final List<SalesReturn> _result = new ArrayList<SalesReturn>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final SalesReturn _item;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpTenantId;
            _tmpTenantId = _cursor.getString(_cursorIndexOfTenantId);
            final String _tmpReturnNo;
            _tmpReturnNo = _cursor.getString(_cursorIndexOfReturnNo);
            final String _tmpOrderId;
            _tmpOrderId = _cursor.getString(_cursorIndexOfOrderId);
            final String _tmpOrderNo;
            _tmpOrderNo = _cursor.getString(_cursorIndexOfOrderNo);
            final String _tmpCustomerId;
            _tmpCustomerId = _cursor.getString(_cursorIndexOfCustomerId);
            final String _tmpCustomerNameSnapshot;
            _tmpCustomerNameSnapshot = _cursor.getString(_cursorIndexOfCustomerNameSnapshot);
            final String _tmpWarehouseId;
            _tmpWarehouseId = _cursor.getString(_cursorIndexOfWarehouseId);
            final ReturnReason _tmpReason;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfReason)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfReason);
            }
            final ReturnReason _tmp_1 = __converters.stringToReturnReason(_tmp);
            if (_tmp_1 == null) {
              throw new IllegalStateException("Expected NON-NULL 'com.raltalio.app.core.model.ReturnReason', but it was NULL.");
            } else {
              _tmpReason = _tmp_1;
            }
            final ReturnSettlement _tmpSettlement;
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfSettlement)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfSettlement);
            }
            final ReturnSettlement _tmp_3 = __converters.stringToReturnSettlement(_tmp_2);
            if (_tmp_3 == null) {
              throw new IllegalStateException("Expected NON-NULL 'com.raltalio.app.core.model.ReturnSettlement', but it was NULL.");
            } else {
              _tmpSettlement = _tmp_3;
            }
            final String _tmpNote;
            _tmpNote = _cursor.getString(_cursorIndexOfNote);
            final long _tmpNetPaise;
            _tmpNetPaise = _cursor.getLong(_cursorIndexOfNetPaise);
            final long _tmpTaxPaise;
            _tmpTaxPaise = _cursor.getLong(_cursorIndexOfTaxPaise);
            final long _tmpTotalPaise;
            _tmpTotalPaise = _cursor.getLong(_cursorIndexOfTotalPaise);
            final long _tmpRefundPaise;
            _tmpRefundPaise = _cursor.getLong(_cursorIndexOfRefundPaise);
            final int _tmpRestockQty;
            _tmpRestockQty = _cursor.getInt(_cursorIndexOfRestockQty);
            final int _tmpDamagedQty;
            _tmpDamagedQty = _cursor.getInt(_cursorIndexOfDamagedQty);
            final long _tmpDamageCostPaise;
            _tmpDamageCostPaise = _cursor.getLong(_cursorIndexOfDamageCostPaise);
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final String _tmpCreatedBy;
            _tmpCreatedBy = _cursor.getString(_cursorIndexOfCreatedBy);
            final String _tmpCreatedByName;
            _tmpCreatedByName = _cursor.getString(_cursorIndexOfCreatedByName);
            _item = new SalesReturn(_tmpId,_tmpTenantId,_tmpReturnNo,_tmpOrderId,_tmpOrderNo,_tmpCustomerId,_tmpCustomerNameSnapshot,_tmpWarehouseId,_tmpReason,_tmpSettlement,_tmpNote,_tmpNetPaise,_tmpTaxPaise,_tmpTotalPaise,_tmpRefundPaise,_tmpRestockQty,_tmpDamagedQty,_tmpDamageCostPaise,_tmpCreatedAt,_tmpCreatedBy,_tmpCreatedByName);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Emits the single return with this id, or null when no row matches, for example before the
  // header has been inserted. Because it reruns after any change to `returns`, not only to this
  // row, a collector can see the same value more than once.
  @Override
  public Flow<SalesReturn> observeById(final String id) {
    final String _sql = "SELECT * FROM returns WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, id);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"returns"}, new Callable<SalesReturn>() {
      @Override
      @Nullable
      public SalesReturn call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTenantId = CursorUtil.getColumnIndexOrThrow(_cursor, "tenantId");
          final int _cursorIndexOfReturnNo = CursorUtil.getColumnIndexOrThrow(_cursor, "returnNo");
          final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "orderId");
          final int _cursorIndexOfOrderNo = CursorUtil.getColumnIndexOrThrow(_cursor, "orderNo");
          final int _cursorIndexOfCustomerId = CursorUtil.getColumnIndexOrThrow(_cursor, "customerId");
          final int _cursorIndexOfCustomerNameSnapshot = CursorUtil.getColumnIndexOrThrow(_cursor, "customerNameSnapshot");
          final int _cursorIndexOfWarehouseId = CursorUtil.getColumnIndexOrThrow(_cursor, "warehouseId");
          final int _cursorIndexOfReason = CursorUtil.getColumnIndexOrThrow(_cursor, "reason");
          final int _cursorIndexOfSettlement = CursorUtil.getColumnIndexOrThrow(_cursor, "settlement");
          final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
          final int _cursorIndexOfNetPaise = CursorUtil.getColumnIndexOrThrow(_cursor, "netPaise");
          final int _cursorIndexOfTaxPaise = CursorUtil.getColumnIndexOrThrow(_cursor, "taxPaise");
          final int _cursorIndexOfTotalPaise = CursorUtil.getColumnIndexOrThrow(_cursor, "totalPaise");
          final int _cursorIndexOfRefundPaise = CursorUtil.getColumnIndexOrThrow(_cursor, "refundPaise");
          final int _cursorIndexOfRestockQty = CursorUtil.getColumnIndexOrThrow(_cursor, "restockQty");
          final int _cursorIndexOfDamagedQty = CursorUtil.getColumnIndexOrThrow(_cursor, "damagedQty");
          final int _cursorIndexOfDamageCostPaise = CursorUtil.getColumnIndexOrThrow(_cursor, "damageCostPaise");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfCreatedBy = CursorUtil.getColumnIndexOrThrow(_cursor, "createdBy");
          final int _cursorIndexOfCreatedByName = CursorUtil.getColumnIndexOrThrow(_cursor, "createdByName");
          final SalesReturn _result;
          // moveToFirst is false on an empty result, which selects the null branch. If several
          // rows shared an id, only the first one returned would be mapped.
          if (_cursor.moveToFirst()) {
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpTenantId;
            _tmpTenantId = _cursor.getString(_cursorIndexOfTenantId);
            final String _tmpReturnNo;
            _tmpReturnNo = _cursor.getString(_cursorIndexOfReturnNo);
            final String _tmpOrderId;
            _tmpOrderId = _cursor.getString(_cursorIndexOfOrderId);
            final String _tmpOrderNo;
            _tmpOrderNo = _cursor.getString(_cursorIndexOfOrderNo);
            final String _tmpCustomerId;
            _tmpCustomerId = _cursor.getString(_cursorIndexOfCustomerId);
            final String _tmpCustomerNameSnapshot;
            _tmpCustomerNameSnapshot = _cursor.getString(_cursorIndexOfCustomerNameSnapshot);
            final String _tmpWarehouseId;
            _tmpWarehouseId = _cursor.getString(_cursorIndexOfWarehouseId);
            final ReturnReason _tmpReason;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfReason)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfReason);
            }
            final ReturnReason _tmp_1 = __converters.stringToReturnReason(_tmp);
            if (_tmp_1 == null) {
              throw new IllegalStateException("Expected NON-NULL 'com.raltalio.app.core.model.ReturnReason', but it was NULL.");
            } else {
              _tmpReason = _tmp_1;
            }
            final ReturnSettlement _tmpSettlement;
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfSettlement)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfSettlement);
            }
            final ReturnSettlement _tmp_3 = __converters.stringToReturnSettlement(_tmp_2);
            if (_tmp_3 == null) {
              throw new IllegalStateException("Expected NON-NULL 'com.raltalio.app.core.model.ReturnSettlement', but it was NULL.");
            } else {
              _tmpSettlement = _tmp_3;
            }
            final String _tmpNote;
            _tmpNote = _cursor.getString(_cursorIndexOfNote);
            final long _tmpNetPaise;
            _tmpNetPaise = _cursor.getLong(_cursorIndexOfNetPaise);
            final long _tmpTaxPaise;
            _tmpTaxPaise = _cursor.getLong(_cursorIndexOfTaxPaise);
            final long _tmpTotalPaise;
            _tmpTotalPaise = _cursor.getLong(_cursorIndexOfTotalPaise);
            final long _tmpRefundPaise;
            _tmpRefundPaise = _cursor.getLong(_cursorIndexOfRefundPaise);
            final int _tmpRestockQty;
            _tmpRestockQty = _cursor.getInt(_cursorIndexOfRestockQty);
            final int _tmpDamagedQty;
            _tmpDamagedQty = _cursor.getInt(_cursorIndexOfDamagedQty);
            final long _tmpDamageCostPaise;
            _tmpDamageCostPaise = _cursor.getLong(_cursorIndexOfDamageCostPaise);
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final String _tmpCreatedBy;
            _tmpCreatedBy = _cursor.getString(_cursorIndexOfCreatedBy);
            final String _tmpCreatedByName;
            _tmpCreatedByName = _cursor.getString(_cursorIndexOfCreatedByName);
            // Builds the one result directly instead of adding it to a list. The argument order is
            // the same as in the list queries.
            _result = new SalesReturn(_tmpId,_tmpTenantId,_tmpReturnNo,_tmpOrderId,_tmpOrderNo,_tmpCustomerId,_tmpCustomerNameSnapshot,_tmpWarehouseId,_tmpReason,_tmpSettlement,_tmpNote,_tmpNetPaise,_tmpTaxPaise,_tmpTotalPaise,_tmpRefundPaise,_tmpRestockQty,_tmpDamagedQty,_tmpDamageCostPaise,_tmpCreatedAt,_tmpCreatedBy,_tmpCreatedByName);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // One-shot version of observeById. It suspends until the query has run once and resolves to the
  // matching return or null. Execute with false means it does not run inside a transaction.
  @Override
  public Object byId(final String id, final Continuation<? super SalesReturn> continuation) {
    final String _sql = "SELECT * FROM returns WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, id);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // The cancellation signal is handed to execute, so the run is tied to the calling coroutine.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<SalesReturn>() {
      @Override
      @Nullable
      public SalesReturn call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTenantId = CursorUtil.getColumnIndexOrThrow(_cursor, "tenantId");
          final int _cursorIndexOfReturnNo = CursorUtil.getColumnIndexOrThrow(_cursor, "returnNo");
          final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "orderId");
          final int _cursorIndexOfOrderNo = CursorUtil.getColumnIndexOrThrow(_cursor, "orderNo");
          final int _cursorIndexOfCustomerId = CursorUtil.getColumnIndexOrThrow(_cursor, "customerId");
          final int _cursorIndexOfCustomerNameSnapshot = CursorUtil.getColumnIndexOrThrow(_cursor, "customerNameSnapshot");
          final int _cursorIndexOfWarehouseId = CursorUtil.getColumnIndexOrThrow(_cursor, "warehouseId");
          final int _cursorIndexOfReason = CursorUtil.getColumnIndexOrThrow(_cursor, "reason");
          final int _cursorIndexOfSettlement = CursorUtil.getColumnIndexOrThrow(_cursor, "settlement");
          final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
          final int _cursorIndexOfNetPaise = CursorUtil.getColumnIndexOrThrow(_cursor, "netPaise");
          final int _cursorIndexOfTaxPaise = CursorUtil.getColumnIndexOrThrow(_cursor, "taxPaise");
          final int _cursorIndexOfTotalPaise = CursorUtil.getColumnIndexOrThrow(_cursor, "totalPaise");
          final int _cursorIndexOfRefundPaise = CursorUtil.getColumnIndexOrThrow(_cursor, "refundPaise");
          final int _cursorIndexOfRestockQty = CursorUtil.getColumnIndexOrThrow(_cursor, "restockQty");
          final int _cursorIndexOfDamagedQty = CursorUtil.getColumnIndexOrThrow(_cursor, "damagedQty");
          final int _cursorIndexOfDamageCostPaise = CursorUtil.getColumnIndexOrThrow(_cursor, "damageCostPaise");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfCreatedBy = CursorUtil.getColumnIndexOrThrow(_cursor, "createdBy");
          final int _cursorIndexOfCreatedByName = CursorUtil.getColumnIndexOrThrow(_cursor, "createdByName");
          final SalesReturn _result;
          if (_cursor.moveToFirst()) {
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpTenantId;
            _tmpTenantId = _cursor.getString(_cursorIndexOfTenantId);
            final String _tmpReturnNo;
            _tmpReturnNo = _cursor.getString(_cursorIndexOfReturnNo);
            final String _tmpOrderId;
            _tmpOrderId = _cursor.getString(_cursorIndexOfOrderId);
            final String _tmpOrderNo;
            _tmpOrderNo = _cursor.getString(_cursorIndexOfOrderNo);
            final String _tmpCustomerId;
            _tmpCustomerId = _cursor.getString(_cursorIndexOfCustomerId);
            final String _tmpCustomerNameSnapshot;
            _tmpCustomerNameSnapshot = _cursor.getString(_cursorIndexOfCustomerNameSnapshot);
            final String _tmpWarehouseId;
            _tmpWarehouseId = _cursor.getString(_cursorIndexOfWarehouseId);
            final ReturnReason _tmpReason;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfReason)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfReason);
            }
            final ReturnReason _tmp_1 = __converters.stringToReturnReason(_tmp);
            if (_tmp_1 == null) {
              throw new IllegalStateException("Expected NON-NULL 'com.raltalio.app.core.model.ReturnReason', but it was NULL.");
            } else {
              _tmpReason = _tmp_1;
            }
            final ReturnSettlement _tmpSettlement;
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfSettlement)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfSettlement);
            }
            final ReturnSettlement _tmp_3 = __converters.stringToReturnSettlement(_tmp_2);
            if (_tmp_3 == null) {
              throw new IllegalStateException("Expected NON-NULL 'com.raltalio.app.core.model.ReturnSettlement', but it was NULL.");
            } else {
              _tmpSettlement = _tmp_3;
            }
            final String _tmpNote;
            _tmpNote = _cursor.getString(_cursorIndexOfNote);
            final long _tmpNetPaise;
            _tmpNetPaise = _cursor.getLong(_cursorIndexOfNetPaise);
            final long _tmpTaxPaise;
            _tmpTaxPaise = _cursor.getLong(_cursorIndexOfTaxPaise);
            final long _tmpTotalPaise;
            _tmpTotalPaise = _cursor.getLong(_cursorIndexOfTotalPaise);
            final long _tmpRefundPaise;
            _tmpRefundPaise = _cursor.getLong(_cursorIndexOfRefundPaise);
            final int _tmpRestockQty;
            _tmpRestockQty = _cursor.getInt(_cursorIndexOfRestockQty);
            final int _tmpDamagedQty;
            _tmpDamagedQty = _cursor.getInt(_cursorIndexOfDamagedQty);
            final long _tmpDamageCostPaise;
            _tmpDamageCostPaise = _cursor.getLong(_cursorIndexOfDamageCostPaise);
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final String _tmpCreatedBy;
            _tmpCreatedBy = _cursor.getString(_cursorIndexOfCreatedBy);
            final String _tmpCreatedByName;
            _tmpCreatedByName = _cursor.getString(_cursorIndexOfCreatedByName);
            _result = new SalesReturn(_tmpId,_tmpTenantId,_tmpReturnNo,_tmpOrderId,_tmpOrderNo,_tmpCustomerId,_tmpCustomerNameSnapshot,_tmpWarehouseId,_tmpReason,_tmpSettlement,_tmpNote,_tmpNetPaise,_tmpTaxPaise,_tmpTotalPaise,_tmpRefundPaise,_tmpRestockQty,_tmpDamagedQty,_tmpDamageCostPaise,_tmpCreatedAt,_tmpCreatedBy,_tmpCreatedByName);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Unlike the Flows, this statement is used exactly once. The cursor is closed and the
          // pooled query object is released together in the finally block, and neither may be
          // touched afterwards.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Emits every line item of one return, sorted by productName, and reruns only after changes to
  // `return_items`. A return with no items emits an empty list.
  @Override
  public Flow<List<ReturnItem>> observeItems(final String returnId) {
    final String _sql = "SELECT * FROM return_items WHERE returnId = ? ORDER BY productName";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, returnId);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"return_items"}, new Callable<List<ReturnItem>>() {
      @Override
      @NonNull
      public List<ReturnItem> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are looked up by name just as for headers. ReturnItem needs no converter
          // because all of its fields are plain text or numbers.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfReturnId = CursorUtil.getColumnIndexOrThrow(_cursor, "returnId");
          final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "orderId");
          final int _cursorIndexOfOrderItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "orderItemId");
          final int _cursorIndexOfTenantId = CursorUtil.getColumnIndexOrThrow(_cursor, "tenantId");
          final int _cursorIndexOfProductId = CursorUtil.getColumnIndexOrThrow(_cursor, "productId");
          final int _cursorIndexOfProductName = CursorUtil.getColumnIndexOrThrow(_cursor, "productName");
          final int _cursorIndexOfSku = CursorUtil.getColumnIndexOrThrow(_cursor, "sku");
          final int _cursorIndexOfQty = CursorUtil.getColumnIndexOrThrow(_cursor, "qty");
          final int _cursorIndexOfRestockQty = CursorUtil.getColumnIndexOrThrow(_cursor, "restockQty");
          final int _cursorIndexOfDamagedQty = CursorUtil.getColumnIndexOrThrow(_cursor, "damagedQty");
          final int _cursorIndexOfUnitPricePaise = CursorUtil.getColumnIndexOrThrow(_cursor, "unitPricePaise");
          final int _cursorIndexOfTaxPercent = CursorUtil.getColumnIndexOrThrow(_cursor, "taxPercent");
          final int _cursorIndexOfCreditPaise = CursorUtil.getColumnIndexOrThrow(_cursor, "creditPaise");
          final List<ReturnItem> _result = new ArrayList<ReturnItem>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ReturnItem _item;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpReturnId;
            _tmpReturnId = _cursor.getString(_cursorIndexOfReturnId);
            final String _tmpOrderId;
            _tmpOrderId = _cursor.getString(_cursorIndexOfOrderId);
            final String _tmpOrderItemId;
            _tmpOrderItemId = _cursor.getString(_cursorIndexOfOrderItemId);
            final String _tmpTenantId;
            _tmpTenantId = _cursor.getString(_cursorIndexOfTenantId);
            final String _tmpProductId;
            _tmpProductId = _cursor.getString(_cursorIndexOfProductId);
            final String _tmpProductName;
            _tmpProductName = _cursor.getString(_cursorIndexOfProductName);
            final String _tmpSku;
            _tmpSku = _cursor.getString(_cursorIndexOfSku);
            final int _tmpQty;
            _tmpQty = _cursor.getInt(_cursorIndexOfQty);
            final int _tmpRestockQty;
            _tmpRestockQty = _cursor.getInt(_cursorIndexOfRestockQty);
            final int _tmpDamagedQty;
            _tmpDamagedQty = _cursor.getInt(_cursorIndexOfDamagedQty);
            final long _tmpUnitPricePaise;
            _tmpUnitPricePaise = _cursor.getLong(_cursorIndexOfUnitPricePaise);
            final int _tmpTaxPercent;
            _tmpTaxPercent = _cursor.getInt(_cursorIndexOfTaxPercent);
            final long _tmpCreditPaise;
            _tmpCreditPaise = _cursor.getLong(_cursorIndexOfCreditPaise);
            // Arguments follow ReturnItem's constructor order. Changing that constructor means
            // updating this call and the matching call in items.
            _item = new ReturnItem(_tmpId,_tmpReturnId,_tmpOrderId,_tmpOrderItemId,_tmpTenantId,_tmpProductId,_tmpProductName,_tmpSku,_tmpQty,_tmpRestockQty,_tmpDamagedQty,_tmpUnitPricePaise,_tmpTaxPercent,_tmpCreditPaise);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Suspending counterpart of observeItems, but without ORDER BY, so the order of the rows is
  // whatever SQLite returns, not sorted by name.
  @Override
  public Object items(final String returnId,
      final Continuation<? super List<ReturnItem>> continuation) {
    final String _sql = "SELECT * FROM return_items WHERE returnId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, returnId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<ReturnItem>>() {
      @Override
      @NonNull
      public List<ReturnItem> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfReturnId = CursorUtil.getColumnIndexOrThrow(_cursor, "returnId");
          final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "orderId");
          final int _cursorIndexOfOrderItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "orderItemId");
          final int _cursorIndexOfTenantId = CursorUtil.getColumnIndexOrThrow(_cursor, "tenantId");
          final int _cursorIndexOfProductId = CursorUtil.getColumnIndexOrThrow(_cursor, "productId");
          final int _cursorIndexOfProductName = CursorUtil.getColumnIndexOrThrow(_cursor, "productName");
          final int _cursorIndexOfSku = CursorUtil.getColumnIndexOrThrow(_cursor, "sku");
          final int _cursorIndexOfQty = CursorUtil.getColumnIndexOrThrow(_cursor, "qty");
          final int _cursorIndexOfRestockQty = CursorUtil.getColumnIndexOrThrow(_cursor, "restockQty");
          final int _cursorIndexOfDamagedQty = CursorUtil.getColumnIndexOrThrow(_cursor, "damagedQty");
          final int _cursorIndexOfUnitPricePaise = CursorUtil.getColumnIndexOrThrow(_cursor, "unitPricePaise");
          final int _cursorIndexOfTaxPercent = CursorUtil.getColumnIndexOrThrow(_cursor, "taxPercent");
          final int _cursorIndexOfCreditPaise = CursorUtil.getColumnIndexOrThrow(_cursor, "creditPaise");
          final List<ReturnItem> _result = new ArrayList<ReturnItem>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ReturnItem _item;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpReturnId;
            _tmpReturnId = _cursor.getString(_cursorIndexOfReturnId);
            final String _tmpOrderId;
            _tmpOrderId = _cursor.getString(_cursorIndexOfOrderId);
            final String _tmpOrderItemId;
            _tmpOrderItemId = _cursor.getString(_cursorIndexOfOrderItemId);
            final String _tmpTenantId;
            _tmpTenantId = _cursor.getString(_cursorIndexOfTenantId);
            final String _tmpProductId;
            _tmpProductId = _cursor.getString(_cursorIndexOfProductId);
            final String _tmpProductName;
            _tmpProductName = _cursor.getString(_cursorIndexOfProductName);
            final String _tmpSku;
            _tmpSku = _cursor.getString(_cursorIndexOfSku);
            final int _tmpQty;
            _tmpQty = _cursor.getInt(_cursorIndexOfQty);
            final int _tmpRestockQty;
            _tmpRestockQty = _cursor.getInt(_cursorIndexOfRestockQty);
            final int _tmpDamagedQty;
            _tmpDamagedQty = _cursor.getInt(_cursorIndexOfDamagedQty);
            final long _tmpUnitPricePaise;
            _tmpUnitPricePaise = _cursor.getLong(_cursorIndexOfUnitPricePaise);
            final int _tmpTaxPercent;
            _tmpTaxPercent = _cursor.getInt(_cursorIndexOfTaxPercent);
            final long _tmpCreditPaise;
            _tmpCreditPaise = _cursor.getLong(_cursorIndexOfCreditPaise);
            _item = new ReturnItem(_tmpId,_tmpReturnId,_tmpOrderId,_tmpOrderItemId,_tmpTenantId,_tmpProductId,_tmpProductName,_tmpSku,_tmpQty,_tmpRestockQty,_tmpDamagedQty,_tmpUnitPricePaise,_tmpTaxPercent,_tmpCreditPaise);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor and statement are released after the single run, so each call acquires and
          // binds a fresh query object.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Totals the returned quantity per order item across all returns of one order. Example: item A
  // returned with qty 2 in one return and qty 3 in another gives (A, 5). An item that was never
  // returned has no row at all, not a row with zero.
  @Override
  public Object returnedByItem(final String orderId,
      final Continuation<? super List<ReturnedItemQty>> continuation) {
    // The CAST forces the summed value to an integer so that getInt reads it directly. The
    // grouping leaves at most one row per orderItemId.
    final String _sql = "\n"
            + "        SELECT orderItemId, CAST(SUM(qty) AS INTEGER) AS qty\n"
            + "        FROM return_items WHERE orderId = ?\n"
            + "        GROUP BY orderItemId\n"
            + "        ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, orderId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<ReturnedItemQty>>() {
      @Override
      @NonNull
      public List<ReturnedItemQty> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<ReturnedItemQty> _result = new ArrayList<ReturnedItemQty>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ReturnedItemQty _item;
            final String _tmpOrderItemId;
            // Values are read by position: index 0 is orderItemId and index 1 is the summed qty.
            // This depends on the column order in the SELECT above.
            _tmpOrderItemId = _cursor.getString(0);
            final int _tmpQty;
            // The summed quantity is narrowed to int by getInt.
            _tmpQty = _cursor.getInt(1);
            _item = new ReturnedItemQty(_tmpOrderItemId,_tmpQty);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Totals the credited paise per order item across all returns of one order. Example: credits of
  // 4000 and 1500 paise on item A give (A, 5500). COALESCE turns a group whose credit values are
  // all NULL into 0 instead of a null sum.
  @Override
  public Object creditedByItem(final String orderId,
      final Continuation<? super List<ReturnedItemCredit>> continuation) {
    final String _sql = "\n"
            + "        SELECT orderItemId, CAST(COALESCE(SUM(creditPaise), 0) AS INTEGER) AS creditPaise\n"
            + "        FROM return_items WHERE orderId = ?\n"
            + "        GROUP BY orderItemId\n"
            + "        ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, orderId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<ReturnedItemCredit>>() {
      @Override
      @NonNull
      public List<ReturnedItemCredit> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<ReturnedItemCredit> _result = new ArrayList<ReturnedItemCredit>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ReturnedItemCredit _item;
            final String _tmpOrderItemId;
            // Read by position, as in returnedByItem: index 0 is orderItemId and index 1 is the
            // credited total in paise.
            _tmpOrderItemId = _cursor.getString(0);
            final long _tmpCreditPaise;
            // The total is read as long so that large paise sums are not narrowed to int.
            _tmpCreditPaise = _cursor.getLong(1);
            _item = new ReturnedItemCredit(_tmpOrderItemId,_tmpCreditPaise);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Tenant-wide version of the returned-quantity sum. Rows are grouped by orderItemId only, so
  // each row totals that item across every return the tenant holds. The Flow reruns after any
  // change to `return_items`.
  @Override
  public Flow<List<ReturnedItemQty>> observeReturnedByItem(final String tenantId) {
    final String _sql = "\n"
            + "        SELECT orderItemId, CAST(SUM(qty) AS INTEGER) AS qty\n"
            + "        FROM return_items WHERE tenantId = ?\n"
            + "        GROUP BY orderItemId\n"
            + "        ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, tenantId);
    // Because only `return_items` is observed, a header insert alone does not refresh these
    // totals. Only item writes do.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"return_items"}, new Callable<List<ReturnedItemQty>>() {
      @Override
      @NonNull
      public List<ReturnedItemQty> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<ReturnedItemQty> _result = new ArrayList<ReturnedItemQty>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ReturnedItemQty _item;
            final String _tmpOrderItemId;
            _tmpOrderItemId = _cursor.getString(0);
            final int _tmpQty;
            _tmpQty = _cursor.getInt(1);
            _item = new ReturnedItemQty(_tmpOrderItemId,_tmpQty);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // The same SQL as returnedByItem, delivered as a Flow that reruns whenever `return_items`
  // changes, for views that must track returns as they are recorded.
  @Override
  public Flow<List<ReturnedItemQty>> observeReturnedByItemForOrder(final String orderId) {
    final String _sql = "\n"
            + "        SELECT orderItemId, CAST(SUM(qty) AS INTEGER) AS qty\n"
            + "        FROM return_items WHERE orderId = ?\n"
            + "        GROUP BY orderItemId\n"
            + "        ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, orderId);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"return_items"}, new Callable<List<ReturnedItemQty>>() {
      @Override
      @NonNull
      public List<ReturnedItemQty> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<ReturnedItemQty> _result = new ArrayList<ReturnedItemQty>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ReturnedItemQty _item;
            final String _tmpOrderItemId;
            _tmpOrderItemId = _cursor.getString(0);
            final int _tmpQty;
            _tmpQty = _cursor.getInt(1);
            _item = new ReturnedItemQty(_tmpOrderItemId,_tmpQty);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Sums header totalPaise (not refundPaise) per order for one tenant. Example: order O1 with
  // returns totalling 10000 and 2500 paise gives (O1, 12500). Orders with no returns do not
  // appear.
  @Override
  public Flow<List<OrderCredit>> observeCreditedByOrder(final String tenantId) {
    final String _sql = "\n"
            + "        SELECT orderId, CAST(COALESCE(SUM(totalPaise), 0) AS INTEGER) AS creditedPaise\n"
            + "        FROM returns WHERE tenantId = ?\n"
            + "        GROUP BY orderId\n"
            + "        ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, tenantId);
    // This Flow watches `returns`, not `return_items`, because the sum is taken from the header's
    // own total.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"returns"}, new Callable<List<OrderCredit>>() {
      @Override
      @NonNull
      public List<OrderCredit> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<OrderCredit> _result = new ArrayList<OrderCredit>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final OrderCredit _item;
            final String _tmpOrderId;
            _tmpOrderId = _cursor.getString(0);
            final long _tmpCreditedPaise;
            // The credited total is read from position 1 as long paise, after orderId at position
            // 0.
            _tmpCreditedPaise = _cursor.getLong(1);
            _item = new OrderCredit(_tmpOrderId,_tmpCreditedPaise);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // COUNT(*) always produces exactly one row, so a tenant with no returns gets 0 from the query
  // itself. The else branch is only a fallback for an empty cursor.
  @Override
  public Object count(final String tenantId, final Continuation<? super Integer> continuation) {
    final String _sql = "SELECT COUNT(*) FROM returns WHERE tenantId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, tenantId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      @Nullable
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          if (_cursor.moveToFirst()) {
            final int _tmp;
            _tmp = _cursor.getInt(0);
            _result = _tmp;
          } else {
            _result = 0;
          }
          return _result;
        } finally {
          _cursor.close();
          // The statement is released after this single run, in the same way as the other
          // suspending reads.
          _statement.release();
        }
      }
    }, continuation);
  }

  // Sums totalPaise for one tenant over returns created at or after `since`, inclusive. Example:
  // with since 1000 and returns of 3000 at 999, 2000 at 1000 and 500 at 1500, the result is 2500.
  // The Flow reruns after each change to `returns`.
  @Override
  public Flow<Long> observeCreditedSince(final String tenantId, final long since) {
    // With no GROUP BY the aggregate always returns one row, even when nothing matches. COALESCE
    // then turns that row's null SUM into 0.
    final String _sql = "\n"
            + "        SELECT COALESCE(SUM(totalPaise), 0) FROM returns\n"
            + "        WHERE tenantId = ? AND createdAt >= ?\n"
            + "        ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindString(_argIndex, tenantId);
    _argIndex = 2;
    // `since` is the second bound argument and is compared against the same long createdAt values
    // the inserts store.
    _statement.bindLong(_argIndex, since);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"returns"}, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Long _result;
          if (_cursor.moveToFirst()) {
            final long _tmp;
            _tmp = _cursor.getLong(0);
            _result = _tmp;
          } else {
            // Only reached if the cursor has no row. The same zero comes back when no rows match,
            // through COALESCE.
            _result = 0L;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Reports no converter classes for the database to supply, because the Converters used here is
  // constructed directly in this class's own field.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
