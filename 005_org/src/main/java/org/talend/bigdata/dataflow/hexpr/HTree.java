/*
 * Builds, once in the constructor, an index of every HExpr derived from a tagged Avro schema and
 * answers lookups over it. An HFactory subclass fills three views together: fully qualified name
 * to expression, a depth-first pre-order list used for iteration, and each parent's children in
 * schema order. Field queries look through an array to its element node, so an array of records
 * reports the fields of that record.
 */
package org.talend.bigdata.dataflow.hexpr;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.avro.Schema;

/**
 * Managing tree structures over schemas identified by tags (headless expressions)
 */
public class HTree implements Iterable<HExpr> {

    private final String mBaseTag;
    private final Schema mBaseSchema;

    private final HashMap<String, HExpr> mAllExpressions = new HashMap<String, HExpr>();
    private final ArrayList<HExpr> mDfAllExpressions = new ArrayList<HExpr>();
    /**
     * Only parents with at least one child get an entry; getChildren returns an empty list for
     * every other node.
     */
    private final HashMap<HExpr, ArrayList<HExpr>> mChildren = new HashMap<HExpr, ArrayList<HExpr>>();

    public HTree(String tag, Schema schema) {
        mBaseTag = tag;
        mBaseSchema = schema;

        // Register tree and headless expressions
        new HTreeFactory().create(null, tag, schema, false);
    }

    public String getRootTag() {
        return mBaseTag;
    }

    public Schema getRootSchema() {
        return mBaseSchema;
    }

    public List<HExpr> getFields(HExpr expr) {
        if (expr.isArray()) {
            // An array has exactly one child, its element node, so nested arrays recurse until a
            // non-array element is reached.
            return getFields(getChildren(expr).get(0));
        }

        if (!expr.isRecord()) {
            return Collections.emptyList();
        }

        return getChildren(expr);
    }
    
    public List<HExpr> getFieldsPrimitive(HExpr expr) {
        List<HExpr> fields = getFields(expr);
        // An empty result is returned as it is, possibly the immutable empty list, so callers must
        // not add to it.
        if (fields.size() == 0) {
            return fields;
        }

        final ArrayList<HExpr> results = new ArrayList<HExpr>();
        for (HExpr child : fields) {
            if (child.isPrimitive()) {
                results.add(child);
            }
        }

        return results;
    }

    public Iterable<HExpr> getChildrenRecord(HExpr expr) {
        List<HExpr> fields = getFields(expr);
        if (fields.size() == 0) {
            return fields;
        }

        final ArrayList<HExpr> results = new ArrayList<HExpr>();
        for (HExpr child : fields) {
            if (child.isRecord()) {
                results.add(child);
            }
        }

        return results;
    }

    public Iterable<HExpr> getChildrenArray(HExpr expr) {
        List<HExpr> fields = getFields(expr);
        if (fields.size() == 0) {
            return fields;
        }

        final ArrayList<HExpr> results = new ArrayList<HExpr>();
        for (HExpr child : fields) {
            if (child.isArray()) {
                results.add(child);
            }
        }

        return results;
    }

    public HExpr getExpression(String fqName) {
        return mAllExpressions.get(fqName);
    }

    /**
     * Returns the list of children, or an empty list if there are none
     */
    public List<HExpr> getChildren(HExpr hexpr) {
        final ArrayList<HExpr> children = mChildren.get(hexpr);

        return (children != null) ? children : Collections.<HExpr> emptyList();
    }

    @Override
    public Iterator<HExpr> iterator() {
        return mDfAllExpressions.iterator();
    }

    private class HTreeFactory extends HFactory {
        /**
         * Unions are not registered here, because createUnion calls create again on the kept
         * branch and that call registers the one node.
         */
        @Override
        HExpr create(final HExpr parent, final String tag, final Schema schema, final boolean nullable) {
            // createUnion creates, and so registers, the branch it keeps
            if (schema.getType() == Schema.Type.UNION) return super.create(parent, tag, schema, nullable);
            // Depth first traversal, a place holder is reserved before the
            // children are created
            final int pos = mDfAllExpressions.size();
            // The slot is reserved before super.create builds the children. For example, a root
            // record with fields a and b takes slot 0, then a and its subtree follow, then b,
            // which keeps the list in pre-order.
            mDfAllExpressions.add(null);

            final HExpr hexpr = super.create(parent, tag, schema, nullable);

            // A later expression with the same fully qualified name replaces the earlier map
            // entry, while the list keeps both.
            mAllExpressions.put(hexpr.getFullyQualifiedName(), hexpr);
            mDfAllExpressions.set(pos, hexpr);

            // If this is not root, register children
            if (parent != null) {
                ArrayList<HExpr> children = mChildren.get(parent);
                if (children == null) {
                    mChildren.put(parent, children = new ArrayList<HExpr>());
                }

                // Each child is appended when its own create finishes, which follows the field
                // order used by createRecord.
                children.add(hexpr);
            }

            return hexpr;
        }
    }

}
