/*
 * Builds a message schema and a record holding two items, then prints every expression in the
 * traverser's tree. It reads fixed paths from the record, then hands in each element of the items
 * list and reads that element's fields. Values stay cached until a reset, so each element is
 * preceded by a reset of the array's expression.
 */
package examples;

import java.util.Arrays;
import java.util.List;

import org.apache.avro.Schema;
import org.apache.avro.SchemaBuilder;
import org.apache.avro.generic.GenericData;
import org.apache.avro.generic.GenericRecord;
import org.apache.avro.generic.IndexedRecord;
import org.talend.bigdata.dataflow.hexpr.AvroObjectTraverser;
import org.talend.bigdata.dataflow.hexpr.HExpr;

/** 005_org: reads paths of an Avro record through a small traverser. */
public class HexprExample {

    static class Traverser extends AvroObjectTraverser {
        Traverser(Schema schema) {
            super("root", schema);
        }

        void read(IndexedRecord record) {
            setRootValueInternal(record);
        }

        /**
         * arrayPath names the array; its element shares that path, so the element's fields are
         * then read as arrayPath/name and arrayPath/qty.
         */
        void next(String arrayPath, Object element) {
            // forget what was read of the previous element
            reset(getHExpr(arrayPath));
            setInternalNext(getHExpr(arrayPath), element);
        }

        /**
         * Absent arrays read as empty lists, absent records as null, and other absent values as
         * (none).
         */
        @Override
        protected List<?> handleUnknownArray(HExpr parent, HExpr expr) {
            return List.of();
        }

        @Override
        protected IndexedRecord handleUnknownRecord(HExpr parent, HExpr expr) {
            return null;
        }

        @Override
        protected Object handleUnknownData(HExpr parent, HExpr expr) {
            return "(none)";
        }
    }

    public static void main(String[] args) {
        Schema item = SchemaBuilder.record("Item").fields().requiredString("name").requiredInt("qty").endRecord();
        Schema header = SchemaBuilder.record("Header").fields().requiredLong("createdAt").optionalString("id").endRecord();
        Schema body = SchemaBuilder.record("Body").fields().name("items").type().array().items(item).noDefault()
                .optionalString("note").endRecord();
        Schema schema = SchemaBuilder.record("Message").fields().name("header").type(header).noDefault()
                .name("body").type(body).noDefault().endRecord();

        GenericRecord h = new GenericData.Record(header);
        h.put("createdAt", 1700000000000L);
        h.put("id", "order-7");
        GenericRecord pen = new GenericData.Record(item);
        pen.put("name", "pen");
        pen.put("qty", 3);
        GenericRecord ink = new GenericData.Record(item);
        ink.put("name", "ink");
        ink.put("qty", 1);
        GenericRecord b = new GenericData.Record(body);
        b.put("items", Arrays.asList(pen, ink));
        GenericRecord message = new GenericData.Record(schema);
        message.put("header", h);
        message.put("body", b);

        Traverser t = new Traverser(schema);
        System.out.print("expressions:");
        // Parents come before children, and the array path appears twice, once for the array and
        // once for its element record, as in root/body/items root/body/items.
        for (HExpr e : t) {
            System.out.print(" " + e.getFullyQualifiedName());
        }
        System.out.println();
        t.read(message);
        for (String path : new String[] { "root/header/createdAt", "root/header/id", "root/body/note", "root/body/items" }) {
            // note was never set, so it prints (none); items prints the list of both records.
            System.out.println(path + " = " + t.get(path));
        }
        // get returns Object, hence the cast; this loop prints pen with 3, then ink with 1.
        for (Object element : (List<?>) t.get("root/body/items")) {
            t.next("root/body/items", element);
            System.out.println("root/body/items/name = " + t.get("root/body/items/name")
                    + ", root/body/items/qty = " + t.get("root/body/items/qty"));
        }
    }
}
