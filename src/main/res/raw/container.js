/*
 * Runs a web app inside a loaded sunstone container page. WebAppManager fills the String.format
 * arguments: 1 launch params (a JSON object), 2 title, 3 app base path, 4 container CSS,
 * 5 container JS, 6 Enyo bundle version, 7 the app's own page, which is loaded instead
 * when the container cannot run the app.
 */
(function (params, title, basePath, css, js, enyoBundleVersion, url) {
	var fallback = function () {
		window.location.replace(url);
	};
	var toUrl = function (path) {
		return (path.indexOf('://') !== -1) ? path : 'file://' + (path.charAt(0) === '/' ? path : basePath + '/' + path);
	};
	try {
		document.title = title;
		window.launchParams = params;
		var head = document.getElementsByTagName('head')[0];
		var link = document.createElement('link');
		link.rel = 'stylesheet';
		link.href = toUrl(css);
		head.appendChild(link);
		var script = document.createElement('script');
		script.src = toUrl(js);
		script.onerror = fallback;
		script.onload = function () {
			var e = document.createEvent('Event');
			e.initEvent('webOSLaunch', true, true);
			e.detail = params;
			e.enyoBundleVersion = enyoBundleVersion;
			document.dispatchEvent(e);
		};
		head.appendChild(script);
	} catch (err) {
		fallback();
	}
})(%1$s, '%2$s', '%3$s', '%4$s', '%5$s', '%6$s', '%7$s');
