/*
 * A FileProvider subclass that adds no behavior of its own.
 */
package com.baijiahulian.maodou.rnlib

import androidx.core.content.FileProvider

class PictureProvider : FileProvider() {
}
