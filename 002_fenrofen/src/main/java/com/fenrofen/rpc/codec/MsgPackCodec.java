/*
 * Converts beans to MessagePack values and answers back into beans by reflection over declared
 * fields. toValue recurses: null becomes nil, strings stay strings, any Number becomes an integer,
 * Headers become pair arrays, and any other object becomes a map of its fields. fromValue goes the
 * other way for int, String and Headers fields only, and key builds the map key both directions
 * share.
 */
package com.fenrofen.rpc.codec;

import com.fenrofen.rpc.Headers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.msgpack.value.Value;
import org.msgpack.value.ValueFactory;

/**
 * Beans become MessagePack maps keyed by their property names (Uri, TLSCipher, RequestID, ...),
 * Headers become arrays of [name, value] pairs.
 */
public class MsgPackCodec {

    public static Value toValue( Object o ) throws IllegalAccessException {
        if (o == null) return ValueFactory.newNil();
        if (o instanceof String) return ValueFactory.newString( (String) o );
        // longValue drops any fraction, so 2.7 is sent as 2.
        if (o instanceof Number) return ValueFactory.newInteger( ((Number) o).longValue() );
        if (o instanceof Headers) {
            List<Value> pairs = new ArrayList<Value>();
            for (String[] header : (Headers) o) {
                pairs.add( ValueFactory.newArray( toValue( header[0] ), toValue( header[1] ) ) );
            }
            return ValueFactory.newArray( pairs );
        }
        Map<Value, Value> map = new LinkedHashMap<Value, Value>();
        for (Field f : o.getClass().getDeclaredFields()) {
            // Needed because the bean fields are private.
            f.setAccessible( true );
            map.put( ValueFactory.newString( key( f ) ), toValue( f.get( o ) ) );
        }
        return ValueFactory.newMap( map );
    }

    public static <T> T fromValue( T target, Value value ) throws IllegalAccessException {
        Map<Value, Value> map = value.asMapValue().map();
        for (Field f : target.getClass().getDeclaredFields()) {
            Value v = map.get( ValueFactory.newString( key( f ) ) );
            // An absent or nil key leaves the field at its current value, so the bean's defaults
            // survive a partial answer.
            if (v == null || v.isNilValue()) continue;
            f.setAccessible( true );
            if (f.getType() == int.class) {
                f.setInt( target, v.asIntegerValue().toInt() );
            } else if (f.getType() == String.class) {
                f.set( target, v.asStringValue().asString() );
            } else if (f.getType() == Headers.class) {
                Headers headers = new Headers();
                // Each element must be an array of two strings; anything else throws a runtime
                // type-cast exception.
                for (Value pair : v.asArrayValue()) {
                    headers.addHeader( pair.asArrayValue().get( 0 ).asStringValue().asString(),
                            pair.asArrayValue().get( 1 ).asStringValue().asString() );
                }
                f.set( target, headers );
            }
        }
        return target;
    }

    private static String key( Field f ) {
        // Upper-cases only the first letter: uri gives Uri, while TLSCipher and WAFResponse stay
        // unchanged.
        return Character.toUpperCase( f.getName().charAt( 0 ) ) + f.getName().substring( 1 );
    }
}
