/*
 * Gives reflection-driven Thrift serialization to subclasses that pass their public field names to
 * the constructor, where each name becomes a Field holding the reflected member, its wire id and
 * its position. read and write walk those Fields, map each declared Java type to a Thrift type
 * with typeOf, and move values through readValue and writeValue, which recurse into nested
 * structs. Whether a field goes on the wire is decided by isSet, which treats null as absent and
 * uses successIsSet for an int success field. Function and AsyncFunction adapt a handler call to
 * Thrift's processors by reading params from field 0 of the args struct. The two functions
 * overloads key them by method name.
 */
package com.mivinex.ott.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.apache.thrift.AsyncProcessFunction;
import org.apache.thrift.ProcessFunction;
import org.apache.thrift.TApplicationException;
import org.apache.thrift.TBase;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TDeserializer;
import org.apache.thrift.TException;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.TSerializer;
import org.apache.thrift.async.AsyncMethodCallback;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TMap;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * Base of the hand-written Thrift structs (the services' _args and _result classes and the search
 * results). A subclass names its public fields in id order: "success" is field 0, the others are
 * 1, 2 and so on. They are read and written as the Thrift compiler's code does, for the types that
 * the services use: int (i32), String, Map<String, String>, List<Map<String, String>> and structs.
 */
public abstract class ThriftStruct implements TBase<ThriftStruct, ThriftStruct.Field> {

	/**
	 * Wire id and position of one declared field: read and write use the id on the wire, while get
	 * and set use the index.
	 */
	public static class Field implements TFieldIdEnum {
		private final java.lang.reflect.Field field;
		private final short id;
		private final int index;

		private Field(java.lang.reflect.Field field, short id, int index) {
			this.field = field;
			this.id = id;
			this.index = index;
		}

		public short getThriftFieldId() {
			return id;
		}

		public String getFieldName() {
			return field.getName();
		}
	}

	/**
	 * Kept in the order the names were given, so fields[i] has index i.
	 */
	private final Field[] fields;
	// An int has no null, so this marks an int result present, as the generated isset bit does.
	private boolean successIsSet;

	/**
	 * Each name must be a public field of the subclass, or construction fails with
	 * IllegalArgumentException. A name other than success gets its position plus one as its id,
	 * and success gets 0 at any position, so names ("params") give params id 1.
	 */
	protected ThriftStruct(String... names) {
		fields = new Field[names.length];
		for (int i = 0; i < names.length; i++) {
			try {
				fields[i] = new Field(getClass().getField(names[i]), (short) (names[i].equals("success") ? 0 : i + 1), i);
			} catch (NoSuchFieldException e) {
				throw new IllegalArgumentException(e);
			}
		}
	}

	public void setSuccessIsSet(boolean value) {
		successIsSet = value;
	}

	public Object get(int index) {
		try {
			return fields[index].field.get(this);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	public void set(int index, Object value) {
		try {
			fields[index].field.set(this, value);
			// Any Integer stored marks the int success present, whatever field it goes into,
			// including the 0 that clear writes.
			successIsSet |= value instanceof Integer;
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * A result's success value; a reply without one fails as a generated client does.
	 */
	public Object success(String method) throws TApplicationException {
		// For an int success this is true only after an Integer was stored through set or after
		// setSuccessIsSet(true); a success of any other type needs a non-null value.
		if (isSet(fields[0])) {
			return get(0);
		}
		throw new TApplicationException(TApplicationException.MISSING_RESULT, method + " failed: unknown result");
	}

	/**
	 * Linear scan. An id that no field has gives null, which read takes as a field to skip.
	 */
	public Field fieldForId(int id) {
		for (Field f : fields) {
			if (f.id == id) {
				return f;
			}
		}
		return null;
	}

	public boolean isSet(Field f) {
		Object value = get(f.index);
		// An int field other than success always counts as set, since its 0 can't be told apart
		// from absent; fields of other types are set when non-null.
		return value instanceof Integer ? f.id != 0 || successIsSet : value != null;
	}

	public Object getFieldValue(Field f) {
		return get(f.index);
	}

	public void setFieldValue(Field f, Object value) {
		set(f.index, value);
	}

	public void clear() {
		for (Field f : fields) {
			set(f.index, f.field.getType() == int.class ? (Object) 0 : null);
		}
		// Must come after the loop, because storing 0 in each int field through set turns
		// successIsSet back on.
		successIsSet = false;
	}

	public ThriftStruct deepCopy() {
		try {
			// Needs a public no-argument constructor. The copy is made by serializing this with
			// TSerializer's default protocol and reading the bytes back, so only fields that isSet
			// reports are carried over.
			ThriftStruct copy = getClass().newInstance();
			new TDeserializer().deserialize(copy, new TSerializer().serialize(this));
			return copy;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public int compareTo(ThriftStruct other) {
		// Structs of different classes order by class name. The same class has the same field
		// list, so fields line up by position; an unset field orders before a set one, and values
		// are compared only when both are set.
		int c = getClass().getName().compareTo(other.getClass().getName());
		for (int i = 0; c == 0 && i < fields.length; i++) {
			c = Boolean.compare(isSet(fields[i]), other.isSet(other.fields[i]));
			if (c == 0 && isSet(fields[i])) {
				c = TBaseHelper.compareTo(get(i), other.get(i));
			}
		}
		return c;
	}

	public void read(TProtocol in) throws TException {
		in.readStructBegin();
		// Reads until the STOP field, accepting fields in any order.
		for (TField f = in.readFieldBegin(); f.type != TType.STOP; f = in.readFieldBegin()) {
			Field field = fieldForId(f.id);
			// A field is kept only if its id is known and its wire type matches the declared type.
			// Anything else is skipped whole, so an unknown or mistyped field doesn't break the
			// read.
			if (field != null && f.type == typeOf(field.field.getType())) {
				set(field.index, readValue(in, field.field.getType()));
			} else {
				TProtocolUtil.skip(in, f.type);
			}
			in.readFieldEnd();
		}
		in.readStructEnd();
	}

	public void write(TProtocol out) throws TException {
		// Fields go out in declaration order with unset ones left out, and a STOP field closes the
		// struct.
		out.writeStructBegin(new TStruct(getClass().getSimpleName()));
		for (Field f : fields) {
			if (isSet(f)) {
				out.writeFieldBegin(new TField(f.getFieldName(), typeOf(f.field.getType()), f.id));
				writeValue(out, get(f.index));
				out.writeFieldEnd();
			}
		}
		out.writeFieldStop();
		out.writeStructEnd();
	}

	private static byte typeOf(Class<?> type) {
		// The declared type decides the wire type, and any class other than int, String, Map and
		// List is taken as a nested ThriftStruct.
		return type == int.class ? TType.I32 : type == String.class ? TType.STRING
				: type == Map.class ? TType.MAP : type == List.class ? TType.LIST : TType.STRUCT;
	}

	private static Object readValue(TProtocol in, Class<?> type) throws TException {
		if (type == int.class) {
			return in.readI32();
		} else if (type == String.class) {
			return in.readString();
		} else if (type == Map.class) {
			TMap map = in.readMapBegin();
			// Map keys and values are always read as strings. A capacity of twice the entry count
			// keeps the map under HashMap's 0.75 load factor, so it doesn't rehash while filling.
			Map<String, String> value = new HashMap<String, String>(2 * map.size);
			for (int i = 0; i < map.size; i++) {
				value.put(in.readString(), in.readString());
			}
			in.readMapEnd();
			return value;
		} else if (type == List.class) {
			TList list = in.readListBegin();
			List<Object> value = new ArrayList<Object>(list.size);
			for (int i = 0; i < list.size; i++) {
				// Every list element is read as a string-to-string map, whatever element type the
				// list header carries.
				value.add(readValue(in, Map.class));
			}
			in.readListEnd();
			return value;
		}
		try {
			// A nested struct type needs a public no-argument constructor, and reflection failures
			// come out as TException.
			ThriftStruct value = (ThriftStruct) type.newInstance();
			value.read(in);
			return value;
		} catch (ReflectiveOperationException e) {
			throw new TException(e);
		}
	}

	@SuppressWarnings("unchecked")
	private static void writeValue(TProtocol out, Object value) throws TException {
		// Dispatch is on the value's runtime class, not on the field's declared type.
		if (value instanceof Integer) {
			out.writeI32((Integer) value);
		} else if (value instanceof String) {
			out.writeString((String) value);
		} else if (value instanceof Map) {
			Map<String, String> map = (Map<String, String>) value;
			out.writeMapBegin(new TMap(TType.STRING, TType.STRING, map.size()));
			for (Map.Entry<String, String> e : map.entrySet()) {
				out.writeString(e.getKey());
				out.writeString(e.getValue());
			}
			out.writeMapEnd();
		} else if (value instanceof List) {
			List<Object> list = (List<Object>) value;
			// The header always declares map elements, which matches what readValue expects back.
			out.writeListBegin(new TList(TType.MAP, list.size()));
			for (Object item : list) {
				writeValue(out, item);
			}
			out.writeListEnd();
		} else {
			((ThriftStruct) value).write(out);
		}
	}

	/**
	 * One method of a Processor: reads its _args, hands params to the handler and answers with the
	 * handler's value as success of its _result.
	 */
	public static class Function<I> extends ProcessFunction<I, ThriftStruct> {
		public interface Call<I> {
			Object call(I iface, Map<String, String> params) throws TException;
		}

		private final Supplier<ThriftStruct> args;
		private final Supplier<ThriftStruct> result;
		private final Call<I> call;

		public Function(String name, Supplier<ThriftStruct> args, Supplier<ThriftStruct> result, Call<I> call) {
			super(name);
			this.args = args;
			this.result = result;
			this.call = call;
		}

		public ThriftStruct getEmptyArgsInstance() {
			return args.get();
		}

		protected boolean isOneway() {
			return false;
		}

		@SuppressWarnings("unchecked")
		public TBase<?, ?> getResult(I iface, ThriftStruct args) throws TException {
			ThriftStruct value = result.get();
			// params is field 0 of the args struct. The handler's return value becomes success,
			// and an Integer return also marks it present through set.
			value.set(0, call.call(iface, (Map<String, String>) args.get(0)));
			return value;
		}
	}

	/**
	 * One method of an AsyncProcessor: reads its _args and starts the handler with params and the
	 * callback that getResultHandler gives.
	 */
	public abstract static class AsyncFunction<I, R> extends AsyncProcessFunction<I, ThriftStruct, R> {
		public interface Start<I, R> {
			void start(I iface, Map<String, String> params, AsyncMethodCallback<R> resultHandler) throws TException;
		}

		private final Supplier<ThriftStruct> args;
		private final Start<I, R> start;

		protected AsyncFunction(String name, Supplier<ThriftStruct> args, Start<I, R> start) {
			super(name);
			this.args = args;
			this.start = start;
		}

		public ThriftStruct getEmptyArgsInstance() {
			return args.get();
		}

		protected boolean isOneway() {
			return false;
		}

		@SuppressWarnings("unchecked")
		public void start(I iface, ThriftStruct args, AsyncMethodCallback<R> resultHandler) throws TException {
			// The callback is handed over unchanged, so the handler's onComplete or onError call
			// decides the reply. It comes from getResultHandler, which a subclass supplies.
			start.start(iface, (Map<String, String>) args.get(0), resultHandler);
		}
	}

	@SafeVarargs
	public static <I> Map<String, ProcessFunction<I, ? extends TBase>> functions(Function<I>... functions) {
		Map<String, ProcessFunction<I, ? extends TBase>> map = new HashMap<String, ProcessFunction<I, ? extends TBase>>();
		for (Function<I> f : functions) {
			// Keyed by method name, so a later function with the same name replaces an earlier
			// one.
			map.put(f.getMethodName(), f);
		}
		return map;
	}

	@SafeVarargs
	public static <I> Map<String, AsyncProcessFunction<I, ? extends TBase, ?>> functions(AsyncFunction<I, ?>... functions) {
		Map<String, AsyncProcessFunction<I, ? extends TBase, ?>> map = new HashMap<String, AsyncProcessFunction<I, ? extends TBase, ?>>();
		for (AsyncFunction<I, ?> f : functions) {
			map.put(f.getMethodName(), f);
		}
		return map;
	}
}
