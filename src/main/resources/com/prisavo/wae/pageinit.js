/*
 * WAE page-init script: run by the engine on every page (WaeWebViewClient, after the page has
 * loaded). Defines the global "wae":
 *   wae.create(name)                   -> proxy of a js object ("WAE.Alias", "DATA.Parameters", ...)
 *                                         or null; proxy.id is its object id
 *   proxy.method(args...)              -> iwae._callS/_callI/_callF/_callB/_callV by return type
 *   proxy.addEventListener(type, fn)   -> fn.apply(proxy, args) for each event of that object
 *   wae.addEventListener(id, type, fn), wae.removeEventListener(id, type, fn)
 *   wae.onResume(), wae.onPause()      -> the activity's lifecycle; fire "Resume"/"Pause" on id 0
 *   wae._onMessage(id, type, args)     -> called by MessageManager with the event's argument array
 * When the page defines window.onwaeready(wae), it is called once wae is there.
 */
(function () {
	if (window.wae && window.wae._listeners) {
		return;
	}
	var listeners = {};
	var proxies = {};

	function callerOf(returnType) {
		switch (returnType) {
		case "void": return "_callV";
		case "int": case "java.lang.Integer": return "_callI";
		case "float": case "java.lang.Float": return "_callF";
		case "boolean": case "java.lang.Boolean": return "_callB";
		default: return "_callS";
		}
	}

	function method(id, name, returnType) {
		var caller = callerOf(returnType);
		return function () {
			var params = [];
			for (var i = 0; i < arguments.length; i++) {
				params.push(encodeURIComponent(String(arguments[i])));
			}
			return iwae[caller](id, name, params);
		};
	}

	var wae = {
		_listeners: listeners,

		create: function (name) {
			var id = iwae._createobj(name);
			if (id < 0) {
				return null;
			}
			if (proxies[id]) {
				return proxies[id];
			}
			var obj = {};
			var list = iwae._methodList(name);
			list = list ? JSON.parse(list) : [];
			for (var i = 0; i + 2 < list.length; i += 3) {
				obj[list[i]] = method(id, list[i], list[i + 2]);
			}
			obj.id = id;
			obj.name = name;
			obj.addEventListener = function (type, fn) {
				wae.addEventListener(id, type, fn);
			};
			obj.removeEventListener = function (type, fn) {
				wae.removeEventListener(id, type, fn);
			};
			proxies[id] = obj;
			var script = iwae._scripts(name);
			if (script) {
				new Function("obj", script)(obj);
			}
			return obj;
		},

		addEventListener: function (id, type, fn) {
			var types = listeners[id] || (listeners[id] = {});
			(types[type] || (types[type] = [])).push(fn);
		},

		removeEventListener: function (id, type, fn) {
			var fns = listeners[id] && listeners[id][type];
			for (var i = 0; fns && i < fns.length; i++) {
				if (fns[i] === fn) {
					fns.splice(i, 1);
					return;
				}
			}
		},

		_onMessage: function (id, type, args) {
			var fns = listeners[id] && listeners[id][type];
			if (!fns) {
				return;
			}
			fns = fns.slice(0);
			for (var i = 0; i < fns.length; i++) {
				try {
					fns[i].apply(proxies[id] || wae, args || []);
				} catch (e) {
					console.log(e);
				}
			}
		},

		onResume: function () {
			wae._onMessage(0, "Resume", []);
		},

		onPause: function () {
			wae._onMessage(0, "Pause", []);
		}
	};
	window.wae = wae;
	if (typeof window.onwaeready === "function") {
		window.onwaeready(wae);
	}
})();
