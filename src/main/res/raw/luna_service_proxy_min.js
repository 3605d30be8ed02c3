/*
 * Served for MashupService.js, mockPalmService.js, lunaProxyService.js and mockPalmServiceBridge.js:
 * PalmServiceBridge on top of the phone's __MashUp_LunaService bridge. Responses come back through
 * __MashUp_LunaServiceCallback(id, response, subscribed); it returns the id when no call waits for
 * it, and the phone then cancels that id.
 */
(function () {
	var service = window.__MashUp_LunaService;
	var pending = {};

	window.__MashUp_LunaServiceCallback = function (id, response, subscribed) {
		var callback = pending[id];
		if (!callback) {
			return id;
		}
		if (!subscribed) {
			delete pending[id];
		}
		callback(JSON.stringify(response));
	};

	function PalmServiceBridge() {
		this.id = null;
		this.onservicecallback = null;
	}

	PalmServiceBridge.prototype.call = function (uri, params) {
		var self = this;
		var slash = uri.lastIndexOf('/');
		this.cancel();
		this.id = service.call(uri.substring(0, slash), uri.substring(slash + 1), params || '{}');
		if (this.id) {
			pending[this.id] = function (message) {
				if (self.onservicecallback) {
					self.onservicecallback(message);
				}
			};
		}
		return this.id;
	};

	PalmServiceBridge.prototype.cancel = function () {
		if (this.id) {
			delete pending[this.id];
			service.cancel(this.id);
			this.id = null;
		}
	};

	window.PalmServiceBridge = PalmServiceBridge;
})();
