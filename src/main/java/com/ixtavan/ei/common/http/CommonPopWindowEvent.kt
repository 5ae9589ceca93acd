/*
 * EventBus payload carrying a popup, posted by ResultTransformer.
 */
package com.ixtavan.ei.common.http

import java.io.Serializable

class CommonPopWindowEvent(var w: CommonPopWindow?) : Serializable
