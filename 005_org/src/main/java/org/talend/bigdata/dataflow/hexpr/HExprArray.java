/*
 * An expression node for an array schema; it differs from HExpr only by answering isArray true.
 */
package org.talend.bigdata.dataflow.hexpr;

import org.apache.avro.Schema;

public class HExprArray extends HExpr {

    HExprArray(HExpr parent, String tag, Schema schema, boolean nullable) {
        super(parent, tag, schema, nullable);
    }

    @Override
    public boolean isArray() {
        return true;
    }
}
