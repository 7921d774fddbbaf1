/*
 * Tests reading a record by path through a traverser built on the shared message schema. A
 * subclass exposes the protected root setter and records the path of every value it is asked to
 * supply. The tests cover plain reads, caching until a reset, handing in array elements, and the
 * fallbacks for absent values.
 */
package org.talend.bigdata.dataflow.hexpr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.List;

import org.apache.avro.Schema;
import org.apache.avro.SchemaBuilder;
import org.apache.avro.generic.GenericRecord;
import org.apache.avro.generic.IndexedRecord;
import org.junit.Test;

public class AvroObjectTraverserTest {

    /** A caller's traverser: it counts and names what it is asked to fill in. */
    static class Traverser extends AvroObjectTraverser {
        /**
         * Holds fully qualified names in call order; a path asked for twice appears twice.
         */
        final List<String> unknown = new ArrayList<String>();

        Traverser() {
            this(Schemas.MESSAGE);
        }

        Traverser(Schema schema) {
            super("root", schema);
        }

        void setRoot(IndexedRecord record) {
            setRootValueInternal(record);
        }

        @Override
        protected List<?> handleUnknownArray(HExpr parent, HExpr expr) {
            unknown.add(expr.getFullyQualifiedName());
            // An empty list stands in for an absent array, so callers can still iterate over it.
            return List.of();
        }

        @Override
        protected IndexedRecord handleUnknownRecord(HExpr parent, HExpr expr) {
            unknown.add(expr.getFullyQualifiedName());
            return null;
        }

        @Override
        protected Object handleUnknownData(HExpr parent, HExpr expr) {
            unknown.add(expr.getFullyQualifiedName());
            return "?";
        }
    }

    @Test
    public void readsValuesByPath() {
        Traverser t = new Traverser();
        GenericRecord message = Schemas.message(42L, "m-1", Schemas.item("pen", 2));
        t.setRoot(message);

        // The path resolves from the root through header to the field, here the long 42.
        assertEquals(42L, t.get("root/header/createdAt"));
        assertEquals("m-1", t.get("root/header/id").toString());
        // assertSame shows that the traverser returns the record object held by the message, not a
        // copy.
        assertSame(message.get("body"), t.get("root/body"));
        assertEquals(List.of(Schemas.item("pen", 2)), t.get("root/body/items"));
        assertSame(message, t.get("root"));

        // array elements are handed in by the caller and read under the element's path
        t.setInternalNext(t.getHExpr("root/body/items"), Schemas.item("ink", 7));
        // Once the element is handed in, its fields are read under the array's path plus the field
        // name, giving ink and 7.
        assertEquals("ink", t.get("root/body/items/name").toString());
        assertEquals(7, t.get("root/body/items/qty"));
        // absent or null values go to the caller
        assertEquals("?", t.get("root/body/note"));
        // Only note was never set, so it alone reached handleUnknownData.
        assertEquals(List.of("root/body/note"), t.unknown);
    }

    @Test
    public void cachesUntilTheRootOrABranchIsReset() {
        Traverser t = new Traverser();
        GenericRecord message = Schemas.message(1L, "a");
        t.setRoot(message);
        assertEquals("a", t.get("root/header/id").toString());

        // cached: a change in the record is not seen
        ((GenericRecord) message.get("header")).put("id", "b");
        ((GenericRecord) message.get("header")).put("createdAt", 2L);
        // Both header fields were changed, but id still reads a because the first read was cached.
        assertEquals("a", t.get("root/header/id").toString());

        // reset(expr) clears what lies below the expression, not the expression itself
        HExpr header = t.getHExpr("root/header");
        t.reset(header);
        // After the reset of header, both changed fields are read again and give b and 2.
        assertEquals("b", t.get("root/header/id").toString());
        assertEquals(2L, t.get("root/header/createdAt"));

        // a new root clears everything
        t.setRoot(Schemas.message(3L, "c"));
        assertEquals("c", t.get("root/header/id").toString());
        t.reset();
        // reset with no argument also drops the root value itself.
        assertNull(t.getRootValue());
    }

    @Test
    public void resetKeepsASiblingWhoseNameStartsWithTheSameText() {
        Traverser t = new Traverser(SchemaBuilder.record("Order").fields().name("item").type(Schemas.ITEM).noDefault()
                .name("items").type().array().items(Schemas.ITEM).noDefault().endRecord());
        // Hands in an element of root/items, then resets root/item, a sibling whose name is a text
        // prefix of root/items; the element must still be readable afterwards.
        t.setInternalNext(t.getHExpr("root/items"), Schemas.item("ink", 7));
        t.reset(t.getHExpr("root/item"));
        assertEquals("ink", t.get("root/items/name").toString());
    }

    @Test
    public void anArrayOrRecordMissingFromItsParentGoesToTheCaller() {
        Traverser t = new Traverser();
        GenericRecord message = Schemas.message(1L, null);
        ((GenericRecord) message.get("body")).put("items", null);
        t.setRoot(message);
        // items was put as null, so handleUnknownArray supplies the empty list and records the
        // path.
        assertEquals(List.of(), t.get("root/body/items"));
        // an element record that was not handed in
        assertNull(t.get(t.mTree.getChildren(t.getHExpr("root/body/items")).get(0)));
        // The array and its element record share one name, so the two fallback calls record
        // root/body/items twice.
        assertEquals(List.of("root/body/items", "root/body/items"), t.unknown);
    }
}
