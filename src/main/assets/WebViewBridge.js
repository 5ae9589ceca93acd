/* Page side of the URL-scheme bridge (native: com.lantelor.common.webview.jsbridge.BridgeImpl).
   Pages call WebViewJavascriptBridge.callHandler(name, data, callback) and
   registerHandler(name, handler); init(handler) sets the handler for unknown names.
   Native loads this as one javascript: URL, which drops line breaks: block comments only,
   every statement ends with a semicolon. */
(function () {
    if (window.WebViewJavascriptBridge) {
        return;
    }
    var queue = [];
    var handlers = {};
    var callbacks = {};
    var nextId = 1;
    var defaultHandler = null;
    var frame = document.createElement('iframe');
    frame.style.display = 'none';
    document.documentElement.appendChild(frame);

    function send(message, callback) {
        if (callback) {
            var callbackId = 'js_cb_' + (nextId++) + '_' + new Date().getTime();
            callbacks[callbackId] = callback;
            message.callbackId = callbackId;
        }
        queue.push(message);
        frame.src = 'yy://__QUEUE_MESSAGE__/';
    }

    function fetchQueue() {
        var text = JSON.stringify(queue);
        queue = [];
        frame.src = 'yy://return/_fetchQueue/' + encodeURIComponent(text);
    }

    function handleMessageFromNative(message) {
        if (message.responseId) {
            var callback = callbacks[message.responseId];
            delete callbacks[message.responseId];
            if (callback) {
                callback(message.responseData);
            }
            return;
        }
        var callbackId = message.callbackId;
        var answer = function (data) {
            if (callbackId) {
                send({ responseId: callbackId, responseData: data });
            }
        };
        var handler = handlers[message.handlerName] || defaultHandler;
        if (handler) {
            handler(message.data, answer);
        }
    }

    var bridge = {
        init: function (handler) {
            defaultHandler = handler;
        },
        registerHandler: function (name, handler) {
            handlers[name] = handler;
        },
        callHandler: function (name, data, callback) {
            send({ handlerName: name, data: data }, callback);
        },
        _fetchQueue: fetchQueue,
        _handleMessageFromNative: handleMessageFromNative
    };
    window.WebViewJavascriptBridge = bridge;
    var event = document.createEvent('Events');
    event.initEvent('WebViewJavascriptBridgeReady', false, false);
    event.bridge = bridge;
    document.dispatchEvent(event);
})();
