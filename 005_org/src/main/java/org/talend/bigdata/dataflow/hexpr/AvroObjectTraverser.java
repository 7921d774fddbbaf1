package org.talend.bigdata.dataflow.hexpr;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.avro.Schema;
import org.apache.avro.generic.IndexedRecord;
import org.bellanor.apache.commons.collections.IteratorUtils;

/**
 * Utility tool when parsing one node using a headless expression
 * 
 * @example:
 *          Object startFrom = traverser.get("root/header/createdAt")
 * @example:
 *          IndexedRecord body = traverser.get("root/body");
 */
public abstract class AvroObjectTraverser implements Iterable<HExpr> {

    /** All potentials avro tag contents */
    private final HashMap<HExpr, Object> mData = new HashMap<HExpr, Object>();
    /**
     * Record values by expression; setRootValueInternal stores the root record here, and
     * getRootValue reads it back.
     */
    private final HashMap<HExpr, IndexedRecord> mRecords = new HashMap<HExpr, IndexedRecord>();

    /**
     * Arrays get their own map because get() looks them up separately from records and plain data.
     */
    private final HashMap<HExpr, List<?>> mArrays = new HashMap<HExpr, List<?>>();

    /** The structure */
    protected final HTree mTree;

    public AvroObjectTraverser(String tag, Schema schema) {
        mTree = new HTree(tag, schema);
    }

    @Override
    public Iterator<HExpr> iterator() {
        return mTree.iterator();
    }

    /**
     * Removes all buffered data
     */
    public void reset() {
        mArrays.clear();
        mData.clear();
        mRecords.clear();
    }

    /**
     * Removes the buffered data of every expression below the given one
     */
    protected void reset(HExpr expr) {
        final String fq = expr.getFullyQualifiedName();
        
        // The three key sets are walked as one; removing through the chain removes the entry from
        // whichever map the key came from.
        final Iterator<HExpr> i = IteratorUtils.chainedIterator(Arrays.asList(new Iterator[] {
        		mArrays.keySet().iterator(),
        		mRecords.keySet().iterator(),
        		mData.keySet().iterator()}));
        while(i.hasNext()) {
        	final HExpr cached = i.next();
        	// The same fully qualified name (an array element) or a name below it; the given
        	// expression keeps its own cached value.
        	if ((cached.getFullyQualifiedName().equals(fq) || cached.getFullyQualifiedName().startsWith(fq + "/"))
        			&& (cached != expr)) {
        		i.remove();
        	}
        }
    }

    /**
     * Returns the model schema
     */
    public Schema getRootSchema() {
        return mTree.getRootSchema();
    }

    public HExpr getRootHExpr() {
        return mTree.getExpression(mTree.getRootTag());
    }

    public Object get(String accessor) {
        return get(mTree.getExpression(accessor));
    }

    public HExpr getHExpr(String accessor) {
        return mTree.getExpression(accessor);
    }

    public IndexedRecord getRootValue() {
        return mRecords.get(getRootHExpr());
    }

    /**
     * Every cached value came from the old root, so all maps are cleared before the new root is
     * stored.
     */
    protected void setRootValueInternal(IndexedRecord record) {
        // FIXME: this is not really a good idea to reset everything
        reset();

        // Then put the value as buffered
        mRecords.put(getRootHExpr(), record);
    }

    protected void setInternalNext(HExpr expr, Object value) {
        // The value is stored for the first child only; for an array that is its element
        // expression. An expression without children throws IndexOutOfBoundsException.
        final HExpr child = mTree.getChildren(expr).get(0);

        if (value instanceof IndexedRecord) {
            mRecords.put(child, (IndexedRecord) value);
        } else {
            mData.put(child, value);
        }
    }

    /**
     * Resolves the parent first, recursing up to the root, then caches the result. A cached null
     * counts as a miss, so a null result is looked up again on every call.
     */
    public Object get(HExpr expr) {
        final HExpr exprParent = expr.getParent();

        // Root is already loaded
        if (exprParent == null) {
            return getRootValue();
        }

        // Arrays have a dedicated cache as they have a dedicated naming
        if (expr.isArray()) {
            List<?> array = mArrays.get(expr);

            if (array != null) {
                return array;
            }

            final String fieldName = expr.getName();

            // TODO: can look for other parents eg array ?
            if (exprParent.isRecord() && (fieldName != null)) {
                // The parent's value is cast to a record; an array is fetched from a record field
                // by its position in the parent schema.
                final IndexedRecord container = (IndexedRecord) get(exprParent);
                // Get field from parent and cast it
                array = (List<?>) container.get(
                        exprParent.getSchema().getField(fieldName).pos());

                // Deal with unknown values
                if (array == null) {
                    array = handleUnknownArray(exprParent, expr);
                }

                mArrays.put(expr, array);

                return array;
            }

            throw new UnsupportedOperationException(
                    "TODO: can't fetch " + expr.getClass().getSimpleName() + "[" + expr.getName() + "] from parent "
                            + exprParent.getClass().getSimpleName());
        } else if (expr.isRecord()) {
            IndexedRecord record = mRecords.get(expr);

            // Already parsed ...
            if (record != null) {
                return record;
            }

            final String fieldName = expr.getName();

            if (exprParent.isRecord() && (fieldName != null)) {
                final IndexedRecord container = (IndexedRecord) get(exprParent);

                // Get field from parent and cast it
                record = (IndexedRecord) container.get(exprParent.getSchema().getField(expr.getName()).pos());
            } else {
                // Under an array, nothing is read here: the value comes from the cache, filled by
                // setInternalNext, or else from handleUnknownRecord.
                if (!exprParent.isArray()) {
                    throw new UnsupportedOperationException(
                            "TODO: can't fetch " + expr.getClass().getSimpleName() + "[" + expr.getName()
                                    + "] from parent " + exprParent.getClass().getSimpleName());
                }
            }

            // Deal with unknown values
            if (record == null) {
                record = handleUnknownRecord(exprParent, expr);
            }

            // Store for reuse
            mRecords.put(expr, record);

            return record;
        } else {
            Object data = mData.get(expr);

            // Already parsed ...
            if (data != null) {
                return data;
            }

            final String fieldName = expr.getName();

            if (exprParent.isRecord() && (fieldName != null)) {
                final IndexedRecord container = (IndexedRecord) get(exprParent);

                // Get field from parent and cast it
                data = container.get(exprParent.getSchema().getField(fieldName).pos());
            } else {
                // As for records, array elements come only from the cache or from
                // handleUnknownData.
                if (!exprParent.isArray()) {
                    throw new UnsupportedOperationException(
                            "TODO: can't fetch " + expr.getClass().getSimpleName() + "[" + expr.getName()
                                    + "] from parent " + exprParent.getClass().getSimpleName());
                }
            }

            // Deal with unknown values
            if (data == null) {
                data = handleUnknownData(exprParent, expr);
            }

            // Store for reuse
            mData.put(expr, data);

            return data;
        }
    }

    /**
     * Allows to fill-in missing values that are absent from the record
     */
    protected abstract List<?> handleUnknownArray(HExpr parent, HExpr expr);

    protected abstract IndexedRecord handleUnknownRecord(HExpr parent, HExpr expr);

    protected abstract Object handleUnknownData(HExpr parent, HExpr expr);

    @Override
    public String toString() {
        // Concatenating onto "" makes a null root value print as "null" instead of throwing.
        return "" + getRootHExpr() + ": " + getRootValue();
    }
}
