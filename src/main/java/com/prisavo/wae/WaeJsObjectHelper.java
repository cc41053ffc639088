/*
 * Lets page script create and call Java objects by the simple class name of a class in
 * com.prisavo.wae.jsobject. _create checks the page URL against the WaeSettings permissions, makes
 * or reuses the instance and loads its companion script once into WaeSettings.preloadScripts;
 * _createobj then registers the instance in objectPool under its objectId. The _call family finds
 * the object by that id and invokes a public method by reflection, matching on name and argument
 * count and converting string arguments by parameter type. Persistent instances stay in their pool
 * across pages, singleton instances stay until onPageInitialized clears that pool, and destory
 * empties all three pools. _methodList describes a class's methods as a cached array literal.
 */
package com.prisavo.wae;

import android.util.Log;

import com.prisavo.wae.jsobject.WAE.Permission;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class WaeJsObjectHelper {
	/**
	 * One entry of _methodList: method name, parameter count and return type name.
	 */
	class ReturnFunction {
		public String name;
		public int paramsLength;
		public String returnClassType;
	}

	/**
	 * Static cache of _methodList results keyed by full class name, shared by every helper and
	 * never cleared.
	 */
	private static HashMap<String, String> classInfo = new HashMap<String, String>();

	/**
	 * Load states of the page bridge; state starts at START, and _initialized is what moves it to
	 * READY.
	 */
	public static final int START = 0;
	public static final int LOADING = 1;
	public static final int LOADING2 = 2;
	public static final int INITIALIZING = 3;
	public static final int READY = 4;

	private WaeWebView view;
	private Permission permissionObject;

	// persistent objects created by _create are kept in this pool
	public HashMap<String, WaeAbstractJsObject> persistentObjectPool;
	public HashMap<String, WaeAbstractJsObject> singletonObjectPool;
	/**
	 * Set to the thread that last called _createobj.
	 */
	public Thread jsThread = null;
	/**
	 * Objects handed to script, keyed by objectId; emptied only by destory.
	 */
	HashMap<Integer, WaeAbstractJsObject> objectPool = new HashMap<Integer, WaeAbstractJsObject>();
	int state = START;

	public WaeJsObjectHelper(WaeWebView waeWebView) {
		super();
		this.view = waeWebView;
		persistentObjectPool = new HashMap<String, WaeAbstractJsObject>();
		singletonObjectPool = new HashMap<String, WaeAbstractJsObject>();
		permissionObject = new Permission(view);
		// Preloading Permission means it also gets onPageInitialized and is torn down by destory.
		persistentObjectPool.put("WAE.Permission", permissionObject);
	}

	/**
	 * Persistent objects get the page event and are kept; singletons are only dropped from the
	 * pool, not destroyed, so the next _create makes fresh ones.
	 */
	protected void onPageInitialized() {
		for (Map.Entry<String, WaeAbstractJsObject> entry : persistentObjectPool
				.entrySet()) {
			WaeAbstractJsObject obj = entry.getValue();
			if (obj instanceof WaePersistentJsObject) {
				((WaePersistentJsObject) obj).onPageInitialized();
			}
		}
		singletonObjectPool.clear();
	}

	public void _log(String content) {
		Log.d("wae", content);
	}

	/**
	 * Example: a class whose only extra method is String foo(String,int) yields entries such as
	 * "foo" , 2,"java.lang.String", as a flat list of name, count, type triples that also includes
	 * the public methods inherited from Object. An unknown class gives "".
	 */
	public String _methodList(String objectName) {
		String res;
		String fullClassName = "com.prisavo.wae.jsobject." + objectName;
		if (classInfo.containsKey(fullClassName))
			res = classInfo.get(fullClassName);
		else
			try {
				Class<?> rootClass = Class.forName(fullClassName);
				res = "[  ";
				HashMap<String, ReturnFunction> methods = new HashMap<String, ReturnFunction>(
						30);
				// getMethods already includes inherited public methods, so walking up the
				// superclasses only meets names again; the overload rule below decides which one
				// stays.
				while (rootClass != WaeAbstractJsObject.class) {
					System.out.println(rootClass);
					Method[] m = rootClass.getMethods();
					for (int i = 0; i < m.length; i++) {
						String name = m[i].getName();
						Integer paramsSize = m[i].getParameterTypes().length;
						ReturnFunction returnFunction = new ReturnFunction();
						if (!methods.containsKey(name)) {
							returnFunction.name = name;
							returnFunction.paramsLength = paramsSize;
							returnFunction.returnClassType = m[i]
									.getReturnType().getName();
							methods.put(name, returnFunction);
						} else {
							// keep the overload with the most parameters
							if (methods.get(name).paramsLength < paramsSize) {
								returnFunction.name = name;
								returnFunction.paramsLength = paramsSize;
								returnFunction.returnClassType = m[i]
										.getReturnType().getName();
								methods.put(name, returnFunction);
							}
						}
					}
					rootClass = rootClass.getSuperclass();
				}
				for (Map.Entry<String, ReturnFunction> entry : methods.entrySet()) {
					res += "\"" + entry.getKey() + "\" , ";
					res += entry.getValue().paramsLength;
					res += ",";
					res += "\"" + entry.getValue().returnClassType + "\" ,";
				}
				// Drops the comma after the last entry.
				res = res.substring(0, res.length() - 1);
				res += " ]";
				Log.w("wae", res);
				classInfo.put(fullClassName, res);
			} catch (ClassNotFoundException e) {
				res = "";
			}

		return res;
	}

	/**
	 * Returns -1 when permission is denied or creation fails; otherwise the object can be called
	 * with the returned id.
	 */
	public int _createobj(String objectName) {
		System.out.println("_createobj");
		jsThread = Thread.currentThread();
		WaeAbstractJsObject obj = _create(objectName);
		if (obj == null)
			return -1;

		objectPool.put(obj.objectId, obj);
		return obj.objectId;
	}

	/**
	 * These typed wrappers return -1 or false when the call fails or returns another type, which
	 * script cannot tell apart from a real -1 or false.
	 */
	public float _callF(int objectid, String methodName, String[] parameters) {
		Object result = _call(objectid, methodName, parameters);
		if (result instanceof Float)
			return (Float) result;
		else
			return -1;
	}

	public boolean _callB(int objectid, String methodName, String[] parameters) {
		Object result = _call(objectid, methodName, parameters);
		if (result instanceof Boolean)
			return (Boolean) result;
		else
			return false;
	}

	public void _callV(int objectid, String methodName, String[] parameters) {
		_call(objectid, methodName, parameters);
	}

	public int _callI(int objectid, String methodName, String[] parameters) {
		Object result = _call(objectid, methodName, parameters);
		if (result instanceof Integer)
			return (Integer) result;
		else
			return -1;
	}

	public String _callS(int objectid, String methodName, String[] parameters) {
		System.out.println("_callS");
		Object result = _call(objectid, methodName, parameters);
		// A void or failed call gives "", and any other result gives its toString.
		return result == null ? "" : result.toString();
	}

	/**
	 * Returns the invoked method's result, or null when the id is unknown, no method matches, an
	 * argument does not parse or the invocation throws.
	 */
	public Object _call(int objectid, String methodName, String[] parameters) {
		Object result = null;
		ArrayList<String> params = new ArrayList<String>(4);

		if (parameters != null && parameters.length > 0) {
			for (String str : parameters) {
				// Dropping "undefined" lets script omit trailing arguments: ["a","undefined"] has
				// one argument and matches a one-parameter overload. A dropped middle argument
				// shifts the later ones left.
				if (!str.equals("undefined"))
					params.add(str);
			}
		}
		if (objectPool.containsKey(objectid)) {
			WaeAbstractJsObject obj = objectPool.get(objectid);
			Class<?> rootClass = obj.getClass();
			boolean hasCalled = false;
			while (rootClass != WaeAbstractJsObject.class) {
				Method[] methods = rootClass.getMethods();
				for (int i = 0; i < methods.length; i++) {
					// The first method in getMethods order with this name and count wins; that
					// order is not fixed, so overloads with equal counts make the choice
					// unpredictable.
					if (methods[i].getName().equals(methodName)
							&& methods[i].getParameterTypes().length == params
									.size()) {
						hasCalled = true;
						Object args[] = null;
						if (params.size() > 0) {
							args = new Object[params.size()];
							for (int j = 0; j < args.length; j++) {
								Class<?> param = methods[i]
										.getParameterTypes()[j];
								String name = param.getName();
								try {
									// Strings arrive URL-encoded, so "a%20b" and "a+b" both become
									// "a b".
									if (name.contains("String")) {
										try {
											args[j] = URLDecoder.decode(
													params.get(j), "UTF-8");
										} catch (UnsupportedEncodingException e) {
											e.printStackTrace();
										}
									} else if (name.equals("int")
											|| name.contains("Integer")) {
										args[j] = Integer.parseInt(params
												.get(j));
									} else if (name.equals("float")
											|| name.contains("Float")) {
										args[j] = Float.parseFloat(params
												.get(j));
									} else if (name.equals("boolean")
											|| name.contains("Boolean")) {
										// parseBoolean never throws: anything except "true",
										// ignoring case, gives false.
										args[j] = Boolean.parseBoolean(params
												.get(j));
									} else {
										// Other parameter types receive null; a primitive such as
										// long then makes invoke throw IllegalArgumentException,
										// which is caught below, and the result stays null.
										args[j] = null;
										Log.w("wae", "args[j] is null"
												+ param.getName());
									}
								} catch (NumberFormatException e) {
									Log.w("wae", "param format orrur error!");
									// One bad number aborts the call before any method is invoked.
									return result;
								}
							}
						}
						try {
							Log.d("wae", rootClass + " call Method Name :"
									+ methodName + ", Agrument Size is "
									+ params.size());
							result = methods[i].invoke(obj, args);
							return result;
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						} catch (InvocationTargetException e) {
							// Wraps an exception thrown inside the called method; it is printed
							// and null is returned.
							e.printStackTrace();
						}
						// the superclasses hold the same method again: it is not called twice
						return result;
					}
				}
				rootClass = rootClass.getSuperclass();
			}
			// Logged only when the id is known and no method matched; an unknown id returns null
			// silently.
			if (!hasCalled) {
				Log.w("wae", "Method Name :" + methodName
						+ ", Agrument Size is " + params.size()
						+ " ,This Function isn't exits ");
			}
		}
		return result;
	}

	// the page may have the objects that WaeSettings.permissions lists ("*" for all) for the
	// longest URL prefix that its address starts with, else for "default"
	public boolean can(String classname) {
		String url = view.getUrl();
		String prefix = "default";
		for (String key : WaeSettings.s().permissions.keySet()) {
			if (url != null && url.startsWith(key)
					&& (prefix.equals("default") || key.length() > prefix.length()))
				prefix = key;
		}
		// The surrounding commas force whole-name matches, so "Foo" does not match "FooBar";
		// entries with spaces such as "A, B" do not match "B".
		String allowed = "," + WaeSettings.s().permissions.get(prefix) + ",";
		return allowed.contains(",*,") || allowed.contains("," + classname + ",");
	}

	/**
	 * Returns null when permission is denied or the class cannot be loaded or instantiated.
	 */
	public WaeAbstractJsObject _create(String objectName) {
		WaeAbstractJsObject inf = null;
		if (!can(objectName)) {
			Log.v("wae", "permission deny for " + objectName);
			return null;
		}
		Log.v("wae", "Obj Name----> " + objectName);
		Class<WaePersistentJsObject> c = WaePersistentJsObject.class;
		String fullClassName = "com.prisavo.wae.jsobject." + objectName;
		Class<?> theClass;
		try {
			theClass = Class.forName(fullClassName);
			// Persistent classes are reused for the life of this helper, singleton classes until
			// the next onPageInitialized, and any other class gets a new instance on each call.
			if (c.isAssignableFrom(theClass)) {
				Log.v("wae", objectName + " is WaePersistentJsObject!");
				if (!this.persistentObjectPool.containsKey(objectName)) {
					inf = (WaeAbstractJsObject) theClass.newInstance();
					this.persistentObjectPool.put(objectName, inf);
					System.out
							.println("this object isn't in the WaePersistentJsObject pool, will new one");
				} else {
					System.out
							.println("this object is in the WaePersistentJsObject pool");
					inf = this.persistentObjectPool.get(objectName);
				}
			} else if (WaeSingletonJsObject.class.isAssignableFrom(theClass)) {
				Log.v("wae", objectName + " is WaeSingletonJsObject!");
				if (!this.singletonObjectPool.containsKey(objectName)) {
					inf = (WaeAbstractJsObject) theClass.newInstance();
					this.singletonObjectPool.put(objectName, inf);
				} else {
					inf = this.singletonObjectPool.get(objectName);
				}
			} else {
				inf = (WaeAbstractJsObject) theClass.newInstance();
			}
			// Reused instances are also bound to this helper's view again.
			inf.setWebView(this.view);

			// load the companion .js resource of the class once
			boolean classHasInitialized = WaeSettings.s().preloadScripts
					.containsKey(objectName);
			if (!classHasInitialized) {
				String jsPath = "/" + fullClassName.replace(".", "/") + ".js";
				String jscode = "";
				InputStream in = inf.getClass().getResourceAsStream(jsPath);
				if (in != null) {

					try {
						InputStreamReader inputReader = new InputStreamReader(
								in);
						BufferedReader bufReader = new BufferedReader(
								inputReader);
						String line = "";
						while ((line = bufReader.readLine()) != null)
							jscode += line + "\n";
						bufReader.close();
						inputReader.close();
						in.close();
					} catch (Exception e) {
					}

				}
				WaeSettings.s().preloadScripts.put(objectName, jscode);
			}
			return inf;
		} catch (IllegalArgumentException e) {
			Log.v("wae", "create object meet exception !");
			e.printStackTrace();
		} catch (SecurityException e) {
			Log.v("wae", "create object meet exception !");
			e.printStackTrace();
		} catch (InstantiationException e) {
			Log.v("wae", "create object meet exception !");
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			Log.v("wae", "create object meet exception !");
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			Log.v("wae", "create object meet exception !");
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Unknown names give "" rather than null.
	 */
	public String _scripts(String scriptName) {
		String res = WaeSettings.s().preloadScripts.get(scriptName);
		return res == null ? "" : res;
	}

	public int state() {
		return state;
	}

	protected void _initialized() {
		state = READY;
	}

	/**
	 * Negative steps go back and positive steps go forward in the view's history: -1 goes back one
	 * page.
	 */
	public void go(int step) {
		this.view.goBackOrForward(step);
	}

	/**
	 * Destroys persistent, then singleton, then every registered object and clears each pool. An
	 * instance that is both pooled and registered by _createobj has its destory called twice.
	 */
	public void destory() {
		Log.d("wae", this + "will destory ");
		HashMap<String, WaeAbstractJsObject> persistentObjectPool = this.persistentObjectPool;
		for (String persistentObj : persistentObjectPool.keySet()) {
			WaeAbstractJsObject tempWaeAbstractJsObject = persistentObjectPool
					.get(persistentObj);
			tempWaeAbstractJsObject.destory();
		}
		persistentObjectPool.clear();
		HashMap<String, WaeAbstractJsObject> singletonObjectPool = this.singletonObjectPool;
		for (String persistentObj : singletonObjectPool.keySet()) {
			WaeAbstractJsObject tempWaeAbstractJsObject = singletonObjectPool
					.get(persistentObj);
			tempWaeAbstractJsObject.destory();
		}
		singletonObjectPool.clear();
		for (Map.Entry<Integer, WaeAbstractJsObject> entry : objectPool.entrySet()) {
			WaeAbstractJsObject tempWaeAbstractJsObject = entry.getValue();
			tempWaeAbstractJsObject.destory();
		}
		objectPool.clear();
	}
}
