/*
 * Adapts a content provider to the database abstraction, so tables created here read and write
 * rows through the ContentResolver instead of a local SQLite file. newTable hands each table the
 * same ProviderFunction, and the transaction calls are forwarded to it. Between beginTransaction
 * and endTransaction, insert, update and delete are queued as ContentProviderOperations and return
 * 0. setTransactionSuccessful sends the whole queue in one applyBatch to getAuthority(), and
 * endTransaction empties the queue. Outside a transaction each call goes straight to the resolver,
 * and the table-management methods throw UnsupportedOperationException.
 */
package com.obtatec.database.framework;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

import com.obtatec.cloud.gpe.utils.LogUtils;

import java.util.ArrayList;
import java.util.Set;

public class ProviderDatabase extends AbstractDatabase {
	/**
	 * Shared by every table this database creates, so all of them write into one operation queue
	 * and one transaction flag.
	 */
	private ProviderFunction mFunction;
	
	public ProviderDatabase(ProviderFunction function) {
		mFunction = function;
	}

	@Override
	public void close() throws DatabaseException {
		mFunction.close();
	}

	@Override
	public void beginTransaction() {
		mFunction.beginTransaction();
	}

	@Override
	public void setTransactionSuccessful() {
		mFunction.setTransactionSuccessful();
	}

	@Override
	public void endTransaction() {
		mFunction.endTransaction();
	}

	@Override
	Table newTable(TableConfig config) {
		// The base isSupport accepts every config; a subclass can override it to reject some,
		// which makes newTable throw here.
		if (!mFunction.isSupport(config))
			throw new DatabaseRuntimeException("Config is not support! " + config);

		return new SQLTable(mFunction, config);
	}

	@Override
	public void deleteTable(String tableName) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isIndexExist(String tableName, String indexName) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isTableExist(String tableName) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Subclasses supply the authority used for batches and the Uri each table maps to; the
	 * transaction flag and the queue below are the only state.
	 */
	abstract static class ProviderFunction implements DatabaseFunction {
		private static final String TAG = ProviderFunction.class.getSimpleName();

		private Context mContext;
		private boolean mIsTransaction = false;
		private ArrayList<ContentProviderOperation> mOperations = new ArrayList<ContentProviderOperation>();

		public ProviderFunction(Context context) {
			// Keeps the application context rather than the caller's, so holding it for the life
			// of this object does not pin a shorter-lived context.
			mContext = context.getApplicationContext();
		}

		abstract String getAuthority();
		
		abstract Uri getUri(Table table);
		
		boolean isSupport(TableConfig config) {
			return true;
		}
		
		private void beginTransaction() {
			// Transactions do not nest: a second begin without an endTransaction in between
			// throws.
			if (mIsTransaction)
				throw new DatabaseRuntimeException("Database is in transation!");
			
			mIsTransaction = true;
		}
		
		private void setTransactionSuccessful() {
			if (!mIsTransaction)
				throw new DatabaseRuntimeException("Database is not in transation!");
			
			// applyBatch runs the queued operations in the order they were added. Remote or
			// operation failures are rethrown as DatabaseRuntimeException.
			try {
				ContentProviderResult[] results = mContext.getContentResolver()
						.applyBatch(getAuthority(), mOperations);
				for (ContentProviderResult result : results) {
					// Update and delete results carry no uri.
					LogUtils.i(TAG, String.valueOf(result.uri));
				}
			} catch (RemoteException e) {
				throw new DatabaseRuntimeException(e);
			} catch (OperationApplicationException e) {
				throw new DatabaseRuntimeException(e);
			}
		}
		
		private void endTransaction() {
			if (!mIsTransaction)
				throw new DatabaseRuntimeException("Database is not in transation!");

			// Clearing here, not in setTransactionSuccessful, drops the queued operations whether
			// or not the batch was sent.
			mOperations.clear();
			mIsTransaction = false;
		}
		
		private void close() {
			mOperations = null;
		}
		
		@Override
		public final long insert(Table table, ContentValues values) {
			// While a transaction is open the row id is unknown until the batch runs, so 0 is
			// returned and each value is copied into the builder key by key.
			if (mIsTransaction) {
				ContentProviderOperation.Builder builder = ContentProviderOperation
						.newInsert(getUri(table));
				Set<String> keys = values.keySet();
				for (String key : keys) {
					builder.withValue(key, values.get(key));
				}
				mOperations.add(builder.build());
				return 0;
			} else {
				Uri uri = mContext.getContentResolver().insert(getUri(table), values);
				// parseId reads the last path segment of the returned Uri, so ".../items/42" gives
				// 42.
				return ContentUris.parseId(uri);
			}
		}
		
		@Override
		public final int update(Table table, ContentValues values, String selection,
				String[] selectionArgs) {
			if (mIsTransaction) {
				ContentProviderOperation.Builder builder = ContentProviderOperation
						.newUpdate(getUri(table));
				builder.withSelection(selection, selectionArgs);
				Set<String> keys = values.keySet();
				for (String key : keys) {
					builder.withValue(key, values.get(key));
				}
				mOperations.add(builder.build());
				return 0;
			} else {
				return mContext.getContentResolver().update(getUri(table), values,
						selection, selectionArgs);
			}
		}
		
		@Override
		public final int delete(Table table, String selection, String[] selectionArgs) {
			if (mIsTransaction) {
				ContentProviderOperation.Builder builder = ContentProviderOperation
						.newDelete(getUri(table));
				builder.withSelection(selection, selectionArgs);
				mOperations.add(builder.build());
				return 0;
			} else {
				return mContext.getContentResolver().delete(getUri(table), selection,
						selectionArgs);
			}
		}
		
		@Override
		public final Cursor query(Table table, String[] columns, String selection,
				String[] selectionArgs, String groupBy, String having, String sortOrder,
				String limit) {
			// Queries are never queued and run at once, even inside a transaction, so they do not
			// see operations still waiting in the queue. ContentResolver.query takes only columns,
			// selection, arguments and sort order.
			return mContext.getContentResolver().query(getUri(table), columns, selection,
					selectionArgs, sortOrder);
		}
	}

}
