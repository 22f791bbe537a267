/*
 * Holds the page-side bridge script as one string, wrapped in a function that runs at once and
 * returns early if window.JsBridge already exists, so running it twice keeps the first object and
 * its pending callbacks. Calls to native go through callNative, which picks either a synchronous
 * call or an asynchronous call tagged with an id. Replies arrive through callBack, and pushed
 * events arrive through receive. The named helpers only fix the action name and pass an empty
 * string when there is no parameter. The field is a var, so the text can be replaced before use.
 */
package com.torverel.jsbridge

/**
 * 核心JS代码
 */
object JsString {

    /**
     * With no callBack, callNative returns AndroidApp.syncFun(action, param) directly. With one,
     * mIndex is incremented first, so the first asynchronous call gets id "id_1" and the next gets
     * "id_2". The callback is stored under that id, and AndroidApp.aSyncFun receives the id.
     * callBack(id, data) then calls onResult on the stored object and deletes the entry, so each
     * id answers once and an unknown or repeated id is ignored. receive forwards only when
     * notify.receive is set. requestPermission, takePhoto and upLoadFile are the only helpers that
     * take a callback.
     */
    var js = "(function () {\n" +
            "\n" +
            "    if (window.JsBridge) {\n" +
            "        return\n" +
            "    }\n" +
            "    window.JsBridge = {\n" +
            "        mIndex: 0,\n" +
            "        /**\n" +
            "         * 回调集合\n" +
            "         */\n" +
            "        callBackIds: {},\n" +
            "        /**\n" +
            "         * 接收透传\n" +
            "         */\n" +
            "        notify: {},\n" +
            "\n" +
            "        onInit() {\n" +
            "            // eslint-disable-next-line no-undef\n" +
            "            AndroidApp.onInit();\n" +
            "        },\n" +
            "\n" +
            "        /**\n" +
            "         *回调\n" +
            "         * @param callBackId\n" +
            "         * @param data\n" +
            "         */\n" +
            "        callBack(callBackId, data) {\n" +
            "            var call = this.callBackIds[callBackId]\n" +
            "            if (!!call) {\n" +
            "                call.onResult && call.onResult(data)\n" +
            "                delete this.callBackIds[callBackId]\n" +
            "            }\n" +
            "        },\n" +
            "        /**\n" +
            "         *透传\n" +
            "         * @param action\n" +
            "         * @param data\n" +
            "         */\n" +
            "        receive(action, data) {\n" +
            "            this.notify && this.notify.receive && this.notify.receive(action, data)\n" +
            "        },\n" +
            "        /**\n" +
            "         * 调原生方法\n" +
            "         * @param action\n" +
            "         * @param param\n" +
            "         * @param callBack\n" +
            "         */\n" +
            "        callNative(action, param, callBack) {\n" +
            "            // 同步方法\n" +
            "            if (!callBack) {\n" +
            "                // eslint-disable-next-line no-undef\n" +
            "                return AndroidApp.syncFun(action, param);\n" +
            "            }\n" +
            "            this.mIndex++;\n" +
            "            var id = \"id_\" + this.mIndex;\n" +
            "            this.callBackIds[id] = callBack\n" +
            "            // eslint-disable-next-line no-undef\n" +
            "            AndroidApp.aSyncFun(action, param, id);\n" +
            "        },\n" +
            "\n" +
            "        // **********************************************************************************\n" +
            "\n" +
            "        getPlatform() {\n" +
            "            return this.callNative(\"getPlatform\", \"\")\n" +
            "        },\n" +
            "\n" +
            "        getUUid() {\n" +
            "            return this.callNative(\"getUUid\", \"\")\n" +
            "        },\n" +
            "\n" +
            "        saveKeyValue(param) {\n" +
            "            return this.callNative(\"saveKeyValue\", param)\n" +
            "        },\n" +
            "        \n" +
            "        getKeyValue(key) {\n" +
            "            return this.callNative(\"getKeyValue\", key)\n" +
            "        },\n" +
            "\n" +
            "        closePage() {\n" +
            "            return this.callNative(\"closePage\", \"\")\n" +
            "        },\n" +
            "\n" +
            "        hasPermission(param) {\n" +
            "            return this.callNative(\"hasPermission\", param)\n" +
            "        },\n" +
            "\n" +
            "        requestPermission(param, callBack) {\n" +
            "            return this.callNative(\"requestPermission\", param, callBack)\n" +
            "        },\n" +
            "\n" +
            "        showCameraView(param) {\n" +
            "            return this.callNative(\"showCameraView\", param)\n" +
            "        },\n" +
            "\n" +
            "        hideCameraView(param) {\n" +
            "            return this.callNative(\"hideCameraView\", param)\n" +
            "        },\n" +
            "\n" +
            "        startAudioRecord() {\n" +
            "            return this.callNative(\"startAudioRecord\", \"\")\n" +
            "        },\n" +
            "\n" +
            "        stopAudioRecord() {\n" +
            "            return this.callNative(\"stopAudioRecord\", \"\")\n" +
            "        },\n" +
            "\n" +
            "        startVideoRecord() {\n" +
            "            return this.callNative(\"startVideoRecord\", \"\")\n" +
            "        },\n" +
            "\n" +
            "        stopVideoRecord() {\n" +
            "            return this.callNative(\"stopVideoRecord\", \"\")\n" +
            "        },\n" +
            "\n" +
            "        toMeetingPage(param) {\n" +
            "            return this.callNative(\"toMeetingPage\", param)\n" +
            "        },\n" +
            "\n" +
            "        takePhoto(param, callBack) {\n" +
            "            return this.callNative(\"takePhoto\", param, callBack)\n" +
            "        },\n" +
            "\n" +
            "        upLoadFile(param, callBack) {\n" +
            "            return this.callNative(\"upLoadFile\", param, callBack)\n" +
            "        }\n" +
            "\n" +
            "    }\n" +
            "\n" +
            "\n" +
            "})()"
}
