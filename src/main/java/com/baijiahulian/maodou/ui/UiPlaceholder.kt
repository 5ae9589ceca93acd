/*
 * Declares an empty final class with no members.
 */
package com.baijiahulian.maodou.ui

class UiPlaceholder
