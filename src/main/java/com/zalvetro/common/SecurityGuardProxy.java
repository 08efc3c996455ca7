/*
 * Bridges SecurityProvider calls to a security library reached purely through reflection, so this
 * class compiles and loads without that library on the classpath. initialize resolves the manager
 * class and runs the library's initializer. Each other method lazily obtains the manager instance
 * with the stored context, asks it for a component (static data store, secure signature or static
 * data encryption), looks up the component method by name and parameter types, and invokes it.
 * Caught reflection failures are logged and turn into an empty string rather than an exception, so
 * callers cannot tell a failure from an empty result.
 */
package com.zalvetro.common;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

final class SecurityGuardProxy implements SecurityProvider {
	/**
	 * Set by the first successful Class.forName in initialize; a later initialize skips the setup
	 * block whenever this is non-null.
	 */
	private Class securityGuardManagerClass = null;
	/**
	 * Manager instance, created from appContext by whichever component method runs first and
	 * shared by all later calls.
	 */
	private Object sgInstance = null;
	/**
	 * Context handed to the manager's getInstance; stored by initialize, so it is null until
	 * initialize runs.
	 */
	private Context appContext = null;
	/**
	 * Once true, initialize returns at once without replacing the stored context.
	 */
	private boolean initialized = false;

	/**
	 * The SecurityBox argument is accepted but not kept.
	 */
	SecurityGuardProxy(SecurityBox securityBox) {
	}

	@Override
	public final boolean initialize(Context context) {
		Log.d("SecurityBox", "initialize: " + context);
		if (this.initialized == true) {
			return true;
		}
		this.appContext = context;
		if (securityGuardManagerClass == null) {
			try {
				// Steps run in order: load the manager class, call its static getInitializer, then
				// call initialize(Context) on the result through the initializer interface,
				// because the concrete initializer type is not known here.
				securityGuardManagerClass = Class.forName("com.alibaba.wireless.security.open.SecurityGuardManager");
				Method getInitializerMethod = securityGuardManagerClass.getMethod("getInitializer");
				Object initializer = getInitializerMethod.invoke(null);
				Class initializerClass = Class.forName("com.alibaba.wireless.security.open.initialize.IInitializeComponent");
				Method initializeMethod = initializerClass.getMethod("initialize", Context.class);
				initializeMethod.invoke(initializer, context);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				return false;
			} catch (NoSuchMethodException e) {
				// A missing method returns false without printing a stack trace, unlike the other
				// failures.
				return false;
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				return false;
			} catch (InvocationTargetException e) {
				e.printStackTrace();
				return false;
			}
		}
		this.initialized = true;

		return true;
	}

	@Override
	public final String getAppKeyByIndex(int keyNo, String authCode) {
		String appKey = "";
		try {
			// Lazily creates the shared manager instance; the same block recurs in each component
			// method.
			if (sgInstance == null) {
				Method getInstanceMethod = securityGuardManagerClass.getMethod("getInstance", Context.class);
				sgInstance = getInstanceMethod.invoke(null, this.appContext);
			}
			Method getStaticDataStoreCompMethod = securityGuardManagerClass.getMethod("getStaticDataStoreComp");
			Object sdsComp = getStaticDataStoreCompMethod.invoke(sgInstance);
			Class securityStaticDataStoreCompClass = Class.forName("com.alibaba.wireless.security.open.staticdatastore.IStaticDataStoreComponent");
			// The method is resolved on the component interface rather than on the runtime class
			// of sdsComp; keyNo is boxed for invoke and unboxed to match the int parameter.
			Method getAppKeyByIndexMethod = securityStaticDataStoreCompClass.getMethod("getAppKeyByIndex", int.class, String.class);
			Log.d("SecurityBox", "index: " + keyNo);
			Log.d("SecurityBox", "sdsComp: " + sdsComp);
			appKey = (String) getAppKeyByIndexMethod.invoke(sdsComp, keyNo, authCode);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			// The wrapped target exception is logged too, since it carries the library's own
			// failure rather than a reflection problem.
			Log.d("SecurityBox", "InvocationTargetException: " + e.getTargetException().toString());
			e.getTargetException().printStackTrace();
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		// Stays the empty string if any caught exception occurred before the assignment.
		return appKey;
	}

	@Override
	public final String getExtraData(String key, String authCode) {
		String result = "";
		try {
			if (sgInstance == null) {
				Method getInstanceMethod = securityGuardManagerClass.getMethod("getInstance", Context.class);
				sgInstance = getInstanceMethod.invoke(null, this.appContext);
			}
			// Same lookup path as getAppKeyByIndex, but calls getExtraData(String, String) on the
			// static data store component.
			Method getStaticDataStoreCompMethod = securityGuardManagerClass.getMethod("getStaticDataStoreComp");
			Object sdsComp = getStaticDataStoreCompMethod.invoke(sgInstance);
			Class securityStaticDataStoreCompClass = Class.forName("com.alibaba.wireless.security.open.staticdatastore.IStaticDataStoreComponent");
			Method getExtraDataMethod = securityStaticDataStoreCompClass.getMethod("getExtraData", String.class, String.class);
			result = (String) getExtraDataMethod.invoke(sdsComp, key, authCode);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public final String getMD5Sign(String appKey, String filePath, String input) {
		HashMap<String, String> map = new HashMap<String, String>();
		// The input travels under the single map key INPUT with the fixed request type 4; for
		// example input "abc" gives the map {INPUT=abc}.
		map.put("INPUT", input);
		return signRequest(map, appKey, filePath, 4);
	}

	private String signRequest(HashMap paramMap, String appKey, String filePath, int signType) {
		String sign = "";
		try {
			if (sgInstance == null) {
				Method getInstanceMethod = securityGuardManagerClass.getMethod("getInstance", Context.class);
				sgInstance = getInstanceMethod.invoke(null, this.appContext);
			}
			Method getSecureSignatureCompMethod = securityGuardManagerClass.getMethod("getSecureSignatureComp");
			Object secureSignatureComp = getSecureSignatureCompMethod.invoke(sgInstance);
			// The parameter context is built by reflection: a no-argument instance whose appKey,
			// paramMap and requestType fields are written directly, so those fields must be
			// declared on that exact class and accessible.
			Class securityGuardParamContextClass = Class.forName("com.alibaba.wireless.security.open.SecurityGuardParamContext");
			Object securityGuardParamContext = securityGuardParamContextClass.newInstance();
			Field appKeyField = securityGuardParamContext.getClass().getDeclaredField("appKey");
			appKeyField.set(securityGuardParamContext, appKey);
			Field paramMapField = securityGuardParamContext.getClass().getDeclaredField("paramMap");
			paramMapField.set(securityGuardParamContext, paramMap);
			Field requestTypeField = securityGuardParamContext.getClass().getDeclaredField("requestType");
			requestTypeField.setInt(securityGuardParamContext, signType);
			// Unlike the other methods, signRequest is looked up on the component's runtime class,
			// with the parameter context class and the file path string as its parameter types.
			Method signRequestMethod = secureSignatureComp.getClass().getMethod("signRequest", new Class[] { securityGuardParamContextClass, String.class });
			sign = (String) signRequestMethod.invoke(secureSignatureComp, new Object[] { securityGuardParamContext, filePath });
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return sign;
	}

	@Override
	public final String encryptString(String secretKey, String data, String authCode) {
		// Passes the fixed algorithm code 16; decryptString passes the same code, keeping the two
		// paths paired.
		return staticEncrypt(16, secretKey, data, authCode);
	}

	private String staticEncrypt(int algorithm, String key, String data, String authCode) {
		String result = "";
		try {
			if (sgInstance == null) {
				Method getInstanceMethod = securityGuardManagerClass.getMethod("getInstance", Context.class);
				sgInstance = getInstanceMethod.invoke(null, this.appContext);
			}
			Method getStaticDataEncryptCompMethod = securityGuardManagerClass.getMethod("getStaticDataEncryptComp");
			Object staticDataEncryptComp = getStaticDataEncryptCompMethod.invoke(sgInstance);
			Class securityStaticDataEncryptCompClass = Class.forName("com.alibaba.wireless.security.open.staticdataencrypt.IStaticDataEncryptComponent");
			// staticSafeEncrypt is resolved on the encryption component interface with parameter
			// types (int, String, String, String); the algorithm is boxed with Integer.valueOf for
			// invoke.
			Method staticSafeEncrytMethod = securityStaticDataEncryptCompClass.getMethod("staticSafeEncrypt", new Class[] { int.class, String.class, String.class, String.class });
			result = (String) staticSafeEncrytMethod.invoke(staticDataEncryptComp, new Object[] { Integer.valueOf(algorithm), key, data, authCode });
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			Log.d("SecurityBox", "InvocationTargetException: " + e.getTargetException().toString());
			e.getTargetException().printStackTrace();
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public final String decryptString(String key, String encryptedData, String authCode) {
		return staticDecrypt(16, key, encryptedData, authCode);
	}

	private String staticDecrypt(int algorithm, String key, String decryptData, String authCode) {
		// The algorithm and the encrypted input are logged before the call.
		Log.d("SecurityBox", "algorithm: " + algorithm);
		Log.d("SecurityBox", "decryptData: " + decryptData);
		String result = "";
		try {
			if (sgInstance == null) {
				Method getInstanceMethod = securityGuardManagerClass.getMethod("getInstance", Context.class);
				sgInstance = getInstanceMethod.invoke(null, this.appContext);
			}
			Method getStaticDataEncryptCompMethod = securityGuardManagerClass.getMethod("getStaticDataEncryptComp");
			Object staticDataEncryptComp = getStaticDataEncryptCompMethod.invoke(sgInstance);
			Class securityStaticDataEncryptCompClass = Class.forName("com.alibaba.wireless.security.open.staticdataencrypt.IStaticDataEncryptComponent");
			// Mirrors staticEncrypt, calling staticSafeDecrypt with the same argument order:
			// algorithm, key, data, auth code.
			Method staticSafeDecryptMethod = securityStaticDataEncryptCompClass.getMethod("staticSafeDecrypt", new Class[] { int.class, String.class, String.class, String.class });
			result = (String) staticSafeDecryptMethod.invoke(staticDataEncryptComp, new Object[] { Integer.valueOf(algorithm), key, decryptData, authCode });
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			Log.d("SecurityBox", "InvocationTargetException: " + e.getTargetException().toString());
			e.getTargetException().printStackTrace();
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return result;
	}
}
