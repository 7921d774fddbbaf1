package org.talend.bigdata.dataflow.hexpr;

import org.apache.avro.Schema;

/**
 * A headless expression: one node of a schema, named by its path from the root tag
 * ("root/header/createdAt"). Expressions are compared by identity: the tree creates each once.
 */
public abstract class HExpr {

    private final HExpr mParent;
    private final String mTag;
    private final Schema mSchema;
    private final String mFullyQualifiedName;

    HExpr(HExpr parent, String tag, Schema schema, boolean nullable) {
        mParent = parent;
        mTag = tag;
        mSchema = schema;
        // An array element has no tag of its own and takes the array's name
        if (parent == null) {
            mFullyQualifiedName = tag;
        } else if (tag == null) {
            mFullyQualifiedName = parent.getFullyQualifiedName();
        } else {
            mFullyQualifiedName = parent.getFullyQualifiedName() + "/" + tag;
        }
    }

    public HExpr getParent() {
        return mParent;
    }

    public String getName() {
        return mTag;
    }

    public Schema getSchema() {
        return mSchema;
    }

    public String getFullyQualifiedName() {
        return mFullyQualifiedName;
    }

    public boolean isArray() {
        return false;
    }

    public boolean isRecord() {
        return false;
    }

    public boolean isPrimitive() {
        return false;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + mFullyQualifiedName + "]";
    }
}
