/*
 * Process-wide holder of three JSON payloads kept as strings. The update methods ignore null and
 * store the serialized text, and each Json getter parses the stored string again on every read.
 * Empty or unparsable text reads back as a new empty JSONObject, so the getters never return null.
 * Each read returns a separate object, so editing it leaves the stored data unchanged.
 */
package com.dh.usdk.function.webview.manager

import org.json.JSONObject

object DhWebViewData {


    //用于当做WebVie保存数据
    var webUserData = ""

    var webGameData = ""

    var webURLData = ""


    /**
     * Stores a snapshot, so later changes to the passed object are not reflected here.
     */
    fun updateUserData(jsonObject: JSONObject?) {
        if (null == jsonObject)
            return
        val stringData = jsonObject.toString()
        webUserData = stringData
    }


    fun updateWebGameData(jsonObject: JSONObject?) {
        if (null == jsonObject)
            return
        val stringData = jsonObject.toString()
        webGameData = stringData
    }

    fun updateWebURLData(jsonObject: JSONObject?) {
        if (null == jsonObject)
            return
        val stringData = jsonObject.toString()
        webURLData = stringData
    }


    val webUserJson: JSONObject get() {
        return stringToJson(webUserData)
    }

    val webGameJson: JSONObject get() {
        return stringToJson(webGameData)
    }

    val webURLJson: JSONObject get() {
        return stringToJson(webURLData)
    }

    private fun stringToJson(data: String): JSONObject {
        return if (data.isEmpty())
            return JSONObject()
        else {
            return try {
                return JSONObject(data)
            } catch (e: Exception) {
                e.printStackTrace()
                JSONObject()
            }
        }
    }
}
