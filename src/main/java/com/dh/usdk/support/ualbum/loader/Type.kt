package com.dh.usdk.support.ualbum.loader

/**
 * Kind of an album entry: an image, a video (AUDIO) or the camera entry.
 */
enum class Type {
    PIC,
    AUDIO,
    CAMERA
}
