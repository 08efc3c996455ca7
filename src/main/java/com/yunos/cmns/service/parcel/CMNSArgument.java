/*
 * Tagged value that carries one argument or result across binder: an int type tag plus a boxed
 * value. Boolean, int, long, short, byte and char are all stored and sent as a Long, and the typed
 * getters narrow on the way out. writeToParcel writes the tag, then a payload specific to that
 * tag, and fromParcel reads them back in the same order. Lists and maps nest further CMNSArgument
 * values, and listeners travel as binders rebuilt through CallAPIListenerStub.asInterface. Getters
 * cast without checking the tag, so callers test with the isX methods first.
 */
package com.yunos.cmns.service.parcel;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.yunos.cmns.service.listener.CallAPIListenerStub;
import com.yunos.cmns.service.listener.ICMNSCallAPIListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class CMNSArgument implements Parcelable {

	/**
	 * Tags written to the parcel must match on both sides. ERROR through CALLAPI_LISTENER run from
	 * 0 to 14 with no gaps, which isUnknownType relies on.
	 */
	private static final int ERROR = 0;

	private static final int NULL = 1;

	private static final int VOID = 2;

	private static final int BOOLEAN = 3;

	private static final int INTEGER = 4;

	private static final int LONG = 5;

	private static final int SHORT = 6;

	private static final int BYTE = 7;

	private static final int CHAR = 8;

	private static final int FLOAT = 9;

	private static final int DOUBLE = 10;

	private static final int STRING = 11;

	private static final int LIST = 12;

	private static final int MAP = 13;

	private static final int CALLAPI_LISTENER = 14;

	/**
	 * UNKNOWN marks unsupported objects; writeToParcel still sends this tag, with no payload.
	 */
	private static final int UNKNOWN = -1;

	/**
	 * Parcel typed-array and typed-list reads use this creator, which delegates to fromParcel.
	 */
	public static final Parcelable.Creator CREATOR = new CMNSArgumentCreator();

	@SuppressWarnings("boxing")
	private int type = UNKNOWN;
	
	/**
	 * Holds a Long for integral tags, a Float, a Double, a String for ERROR and STRING, a List, a
	 * Map or an ICMNSCallAPIListener. It is null for NULL, VOID and UNKNOWN.
	 */
	@SuppressWarnings("boxing")
	private Object value = null;

	
	
	public static CMNSArgument fromNull() {
		return new CMNSArgument(NULL, null);
	}

	public static CMNSArgument fromVoid() {
		return new CMNSArgument(VOID, null);
	}

	/**
	 * Uses the raw constructor because the public one would tag a String as STRING rather than
	 * ERROR.
	 */
	public static CMNSArgument fromError(final String error) {
		return new CMNSArgument(ERROR, error);
	}

	/**
	 * Goes through the public constructor, so 7 is stored as 7L under the INTEGER tag.
	 */
	public static CMNSArgument fromInteger(final int i) {
		return new CMNSArgument(i);
	}

	public static CMNSArgument fromListener(final ICMNSCallAPIListener listener) {
		return new CMNSArgument(listener);
	}

	public static CMNSArgument fromString(final String string) {
		return new CMNSArgument(string);
	}

	/**
	 * A null parcel is logged and yields an argument with the default UNKNOWN tag and no value.
	 */
	public static CMNSArgument fromParcel(final Parcel source) {
		CMNSArgument arg = new CMNSArgument();
		if (source == null) {
			Log.e("[cmns] arg", "parcel is null");
		} else {
			// The payload read must match what writeToParcel wrote for this tag, or every later
			// read from the parcel is misaligned.
			arg.type = source.readInt();
			switch (arg.type) {
				case UNKNOWN:
					Log.e("[cmns] arg", "unknown argument type");
					break;
				case ERROR:
					arg.value = source.readString();
					break;
				case NULL:
				case VOID:
					break;
				case BOOLEAN:
				case INTEGER:
				case LONG:
				case SHORT:
				case BYTE:
				case CHAR:
					// Every integral tag is read as an 8-byte long and autoboxed to Long, which is
					// what the getters cast to.
					arg.value = source.readLong();
					break;
				case FLOAT:
					arg.value = Float.valueOf(source.readFloat());
					break;
				case DOUBLE:
					arg.value = Double.valueOf(source.readDouble());
					break;
				case STRING:
					arg.value = source.readString();
					break;
				case LIST: {
					List result = new ArrayList();
					// Each element is rebuilt through CREATOR, so the list holds CMNSArgument
					// values.
					source.readTypedList(result, CMNSArgument.CREATOR);
					arg.value = result;
					break;
				}
				case MAP: {
					Map result = new HashMap();
					// The CMNSArgument class loader lets the bundle instantiate the nested
					// parcelables.
					Bundle bundle = source.readBundle(CMNSArgument.class.getClassLoader());
					if (bundle != null) {
						boolean succeed = true;
						for (String key : bundle.keySet()) {
							Parcelable parcelable = bundle.getParcelable(key);
							if (!(parcelable instanceof CMNSArgument)) {
								Log.e("[cmns] arg", "map value is not CMNSArgument");
								succeed = false;
								break;
							}
							result.put(key, parcelable);
						}

						// leave the value unset when any map value is invalid
						if (!succeed) {
							break;
						}
					}
					arg.value = result;
					break;
				}
				case CALLAPI_LISTENER:
					// The binder is wrapped: in the same process the local listener comes back,
					// otherwise a proxy; a null binder gives a null value.
					arg.value = CallAPIListenerStub.asInterface(source.readStrongBinder());
					break;
				default:
					Log.e("[cmns] arg", "unsupport argument type");
					break;
			}
		}
		
		// return object
		return arg;
	}



	@SuppressWarnings("boxing")
	private CMNSArgument(final int type, final Object value) {
		this.type = type;
		this.value = value;
	}

	@SuppressWarnings("boxing")
	public CMNSArgument(final Object value) {
		if (value == null) {
			this.type = CMNSArgument.NULL;
		} else {
			if (value instanceof Integer) {
				this.type = CMNSArgument.INTEGER;
				this.value = (long)((Integer)value).intValue();
			} else {
				if (value instanceof Void) {
					this.type = CMNSArgument.VOID;
				} else {
					if (value instanceof Boolean) {
						this.type = CMNSArgument.BOOLEAN;
						this.value = ((Boolean) value).booleanValue() ? 1L : 0L;
					} else {
						if (value instanceof Long) {
							this.type = CMNSArgument.LONG;
							this.value = value;
						} else {
							if (value instanceof Short) {
								this.type = CMNSArgument.SHORT;
								this.value = (long)((Short)value).shortValue();
							} else {
								if (value instanceof Byte) {
									this.type = CMNSArgument.BYTE;
									this.value = (long)((Byte)value).byteValue();
								} else {
									if (value instanceof Character) {
										this.type = CMNSArgument.CHAR;
										this.value = (long)((Character)value).charValue();
									} else {
										if (value instanceof Float) {
											this.type = CMNSArgument.FLOAT;
											this.value = value;
										} else {
											if (value instanceof Double) {
												this.type = CMNSArgument.DOUBLE;
												this.value = value;
											} else {
												if (value instanceof String) {
													this.type = CMNSArgument.STRING;
													this.value = value;
												} else {
													// Elements and map values are not checked here.
													// writeToParcel later casts map keys to String and
													// values to Parcelable, and the reading side
													// rebuilds them as CMNSArgument.
													if (value instanceof List) {
														this.type = CMNSArgument.LIST;
														this.value = value;
													} else {
														if (value instanceof Map) {
															this.type = CMNSArgument.MAP;
															this.value = value;
														} else {
															if (value instanceof ICMNSCallAPIListener) {
																this.type = CMNSArgument.CALLAPI_LISTENER;
																this.value = value;
															} else {
																this.type = CMNSArgument.UNKNOWN;
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}

	private CMNSArgument() {

	}



	@Override
	public final boolean equals(final Object obj) {
		if (!(obj instanceof CMNSArgument)) {
			return false;
		}
		CMNSArgument argument = (CMNSArgument)obj;
		if (this.type == (argument.type)) {
			if (this.value == null || argument.value == null) {
				return (this.value == null && argument.value == null);
			}
			return this.value.equals(argument.value);
		} else {
			return false;
		}
	}





	public final boolean isUnknownType() {
		// True for UNKNOWN (-1) and for any unrecognized tag that fromParcel read.
		if (this.type < 0 || (this.type > (CMNSArgument.CALLAPI_LISTENER))) {
			return true;
		}
		return false;
	}
	
	public final boolean isError() {
		if (this.type == CMNSArgument.ERROR) {
			return true;
		}
		return false;
	}

	public final boolean isNull() {
		if (this.type == CMNSArgument.NULL) {
			return true;
		}
		return false;
	}

	public final boolean isVoid() {
		if (this.type == CMNSArgument.VOID) {
			return true;
		}
		return false;
	}

	public final boolean isBoolean() {
		if (this.type == CMNSArgument.BOOLEAN) {
			return true;
		}
		return false;
	}

	public final boolean isInteger() {
		if (this.type == CMNSArgument.INTEGER) {
			return true;
		}
		return false;
	}

	public final boolean isLong() {
		if (this.type == CMNSArgument.LONG) {
			return true;
		}
		return false;
	}

	public final boolean isShort() {
		if (this.type == CMNSArgument.SHORT) {
			return true;
		}
		return false;
	}

	public final boolean isByte() {
		if (this.type == CMNSArgument.BYTE) {
			return true;
		}
		return false;
	}

	public final boolean isChar() {
		if (this.type == CMNSArgument.CHAR) {
			return true;
		}
		return false;
	}

	public final boolean isFloat() {
		if (this.type == CMNSArgument.FLOAT) {
			return true;
		}
		return false;
	}

	public final boolean isDouble() {
		if (this.type == CMNSArgument.DOUBLE) {
			return true;
		}
		return false;
	}

	public final boolean isString() {
		if (this.type == CMNSArgument.STRING) {
			return true;
		}
		return false;
	}

	public final boolean isList() {
		if (this.type == CMNSArgument.LIST) {
			return true;
		}
		return false;
	}

	public final boolean isMap() {
		if (this.type == CMNSArgument.MAP) {
			return true;
		}
		return false;
	}

	public final boolean isListener() {
		if (this.type == CMNSArgument.CALLAPI_LISTENER) {
			return true;
		}
		return false;
	}



	/**
	 * Casts without checking the tag; it is meaningful only when isError is true.
	 */
	public final String errorValue() {
		return ((String)(this.value));
	}

	@SuppressWarnings("boxing")
	public final boolean booleanValue() {
		if (((Long)(this.value)).intValue() != 0) {
			return true;
		}
		return false;
	}

	@SuppressWarnings("boxing")
	public final int integerValue() {
		return ((Long)(this.value)).intValue();
	}

	@SuppressWarnings("boxing")
	public final long longValue() {
		return ((Long)(this.value));
	}

	@SuppressWarnings("boxing")
	public final short shortValue() {
		return ((Long)(this.value)).shortValue();
	}

	@SuppressWarnings("boxing")
	public final byte byteValue() {
		return ((Long)(this.value)).byteValue();
	}

	@SuppressWarnings("boxing")
	public final char charValue() {
		return (char)((Long)(this.value)).intValue();
	}

	/**
	 * Throws ClassCastException unless the tag is FLOAT, since other kinds hold other boxed types.
	 */
	public final float floatValue() {
		return ((Float)(this.value)).floatValue();
	}

	public final double doubleValue() {
		return ((Double)(this.value)).doubleValue();
	}

	public final String stringValue() {
		return ((String)(this.value));
	}

	@SuppressWarnings("rawtypes")
	public final List listValue() {
		return ((List)(this.value));
	}

	@SuppressWarnings("rawtypes")
	public final Map mapValue() {
		return ((Map)(this.value));
	}

	public final ICMNSCallAPIListener listenerValue() {
		return ((ICMNSCallAPIListener)(this.value));
	}




	@Override
	public final int describeContents() {
		return 0;
	}

	@SuppressWarnings("unchecked")
	@Override
	public final void writeToParcel(final Parcel dest, final int flags) {
		// The tag is always written first, even for UNKNOWN, so the reader always finds one int.
		dest.writeInt(this.type);
		
		switch (this.type) {
			case UNKNOWN:
				Log.e("[cmns] arg", "write unknown argument type");
				break;
			case ERROR:
				dest.writeString((String)(this.value));
				break;
			case NULL:
			case VOID:
				break;
			case BOOLEAN:
			case INTEGER:
			case LONG:
			case SHORT:
			case BYTE:
			case CHAR:
				dest.writeLong((Long)(this.value));
				break;
			case FLOAT:
				dest.writeFloat(((Float)(this.value)).floatValue());
				break;
			case DOUBLE:
				dest.writeDouble(((Double)(this.value)).doubleValue());
				break;
			case STRING:
				dest.writeString((String)(this.value));
				break;
			case LIST: {
				List vec = (List)(this.value);
				// writeTypedList writes the count, then each element's own tag and payload.
				dest.writeTypedList(vec);
				break;
			}
			case MAP: {
				Map map = (Map)(this.value);
				Bundle bundle = new Bundle();
				Object obj;
				// The body takes each key, and the update clause then stores that key's value.
				// Keys are cast to String and values to Parcelable; an empty map gives an empty
				// bundle.
				for (Iterator iterator = map.keySet().iterator(); iterator.hasNext(); bundle.putParcelable((String)obj,
						(Parcelable)map.get(obj)))
					obj = iterator.next();

				dest.writeBundle(bundle);
				break;
			}
			case CALLAPI_LISTENER:
				// Sends the listener's binder: the stub itself for a local listener, the remote
				// binder for a proxy.
				dest.writeStrongBinder(((ICMNSCallAPIListener)(this.value)).asBinder());
				break;
			default:
				// A tag outside the known set, possible after fromParcel reads an unrecognized
				// int, goes out as the bare tag.
				Log.d("[cmns] arg", "unsupport argument type");
				break;
		}
		
	}

}
