/*
 * Serves "page" bridge calls by forwarding them to the hosting web view: closing the page, showing
 * or hiding a loading indicator, returning stored page or basic info and hiding the soft keyboard.
 * Each action returns a string at once, and unknown actions return "".
 */
package com.torverel.jsbridge.plugin

import android.content.Context
import android.os.IBinder
import android.view.inputmethod.InputMethodManager
import com.torverel.jsbridge.JsPlugin
import com.torverel.jsbridge.JsPluginParam

class PagePlugin : JsPlugin {
    override fun getGroup(): String  = "page"

    override fun handle(param: JsPluginParam): String {
        val action = param.action
        return when (action) {
            "getPageInfo" -> getPageInfo(param)
            "getBasicInfo" -> getBasicInfo(param)
            "showLoading" -> showLoading(param)
            "hideLoading" -> hideLoading(param)
            "closePage" -> closePage(param)
            "hideKeyboard" -> hideKeyboard(param)
            else -> ""
        }
    }

    private fun closePage(param: JsPluginParam): String{
        param.jsWebView.closePage()
        return "true"
    }

    private fun showLoading(param: JsPluginParam):String{
        // The raw arguments string is passed through unparsed.
        param.jsWebView.showLoading(param.arguments);
        return "true"
    }

    private fun hideLoading(param: JsPluginParam):String{
        param.jsWebView.hideLoading()
        return "true"
    }


    private fun getPageInfo(param: JsPluginParam): String {
        // Falls back to "{}" when the web view holds no pageInfo, so the page always gets a JSON
        // object string.
        return param.jsWebView.getParam("pageInfo") ?: "{}"
    }

    private fun getBasicInfo(param: JsPluginParam): String {
        return param.jsWebView.getParam("basicInfo") ?: "{}"
    }

    private fun hideKeyboard(param: JsPluginParam): String {
        // Null when no activity is attached, in which case hideKeyboard does nothing but still
        // returns "true".
        val imm = param.jsWebView.activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        var activity = param.jsWebView.activity;
        var windowToken:IBinder?=null;
        if(activity!=null){
            // Stays null when no view has focus, and that null token is still handed to
            // hideSoftInputFromWindow.
            windowToken = activity.currentFocus?.windowToken
        }
        imm?.hideSoftInputFromWindow(windowToken, 0)
        return "true"
    }
}
