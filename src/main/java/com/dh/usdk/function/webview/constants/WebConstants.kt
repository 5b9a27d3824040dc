/*
 * Collects shared string keys, the two orientation codes and, in the nested Method object,
 * method-name strings. @JvmField exposes each one as a static field, so Java code reads it without
 * a getter.
 */
package com.dh.usdk.function.webview.constants

object WebConstants {
    @JvmField
    val NATIVE_METHOD = "native_method"

    @JvmField
    val WEB_ATTRIBUTES = "web_attributes"

    @JvmField
    val GAME_ORI = "game_ori"

    @JvmField
    val WEB_ORI = "web_ori"

    @JvmField
    val THEME_COLOR = "theme_color"

    @JvmField
    val WEB_MESSAGE = "web_message"


    /**
     * Portrait is 1 and landscape 0, the same codes that setOrientation in IWebViewAttributes
     * documents.
     */
    @JvmField
    val ORIENTATION_PORTRAIT = 1

    @JvmField
    val ORIENTATION_LANDSCAPE = 0

    object Method {
        @JvmField
        val ON_DESTROY = "destroy"

        @JvmField
        val ON_HIDE = "hide"

        @JvmField
        val GET_GAME_INFO = "getGameInfo"

        /**
         * The value is getRoleInfo, not getUserInfo, so match incoming names against the string
         * rather than the constant name.
         */
        @JvmField
        val GET_USER_INFO = "getRoleInfo"

        @JvmField
        val GET_URL_INFO = "getUrlInfo"

        @JvmField
        val SET_THEME_COLOR = "setThemeColor"

        @JvmField
        val GET_SCREEN_RECT = "getScreenRect"

        @JvmField
        val GET_GAME_DATA = "getGameData"

        @JvmField
        val SET_BACK_ACTION = "setBackAction"

        @JvmField
        val CALL_SHARE = "callShare"

        @JvmField
        val SET_IMAGE_MAX_COUNT = "setImageMaxCount"

        @JvmField
        val ON_KEY_BOARD_HEIGHT = "onKeyBoardHeight"

    }
}
