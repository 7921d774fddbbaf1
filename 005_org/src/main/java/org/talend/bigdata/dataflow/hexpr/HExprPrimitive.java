/*
 * An expression node for a primitive schema; it differs from HExpr only by answering isPrimitive
 * true.
 */
package org.talend.bigdata.dataflow.hexpr;

import org.apache.avro.Schema;

public class HExprPrimitive extends HExpr {

    HExprPrimitive(HExpr parent, String tag, Schema schema, boolean nullable) {
        super(parent, tag, schema, nullable);
    }

    @Override
    public boolean isPrimitive() {
        return true;
    }
}
