package com.dh.usdk.support.ualbum

/**
 * What the album offers: bit 1 images, bit 0x10 videos, bit 0x100 a camera entry first; and how
 * many items may be checked at once.
 */
class UAlbumConfig @JvmOverloads constructor(val type: Int, val maxCount: Int = 9)
