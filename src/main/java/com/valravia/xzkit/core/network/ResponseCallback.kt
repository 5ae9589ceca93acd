package com.valravia.xzkit.core.network

/**
 * Adds no members of its own beyond those of Task.
 */
interface ResponseCallback : Task
