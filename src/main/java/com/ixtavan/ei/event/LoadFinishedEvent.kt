package com.ixtavan.ei.event

/**
 * Posted on the EventBus when a page's script reports that it has finished loading.
 */
class LoadFinishedEvent
