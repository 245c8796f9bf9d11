/*
 * The bridge between the onboarding pages and the app, put into each page when it has loaded
 * (OnboardingUtils.getNativeBridgeJS). A page sends a command with $.pp().call(name, data, done):
 * the app's ppAndroid.methodCall gets the command name, the data as JSON and the name of the
 * callback that done is kept under; the app answers with javascript:$.pp().c(callback, result).
 * The app joins the lines of this file and puts it in a double-quoted string: no double quotes,
 * no line comments, and a semicolon after each statement.
 */
(function (w) {
    var count = 0;
    var bridge = {
        call: function (name, data, done) {
            var callback = '';
            if (typeof done === 'function') {
                count += 1;
                callback = 'ppcb' + count;
                w[callback] = done;
            }
            w.ppAndroid.methodCall(name, data === undefined ? '' : JSON.stringify(data), callback);
        },
        c: function (callback, result) {
            if (typeof callback === 'function') {
                callback(result);
            }
        }
    };
    w.$ = w.$ || {};
    w.$.pp = function () {
        return bridge;
    };
})(this);
